/*
 * Builds and drives a phone-number login screen as a CBlock. InitLogin picks the button labels and
 * title from global user state; InitBlock then rebuilds a scrolling column (title, username and
 * password fields, a button row) and chooses a hint message. Child views are created once and
 * reused, while their containers are emptied and refilled on every rebuild, so InitBlock can run
 * repeatedly. One OnLogin listener serves both login and cancel: login checks the input, writes
 * the credentials and a reset session into CGlobal and issues the base-class data request; cancel
 * calls DelBlock on the shared CStockManager.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

// 登录
public class CBlockLogin extends CBlock {
	/**
	 * Title text for m_tvTitle; InitLogin sets it again before each use.
	 */
	private String			m_strTitle		= "用户登录"; 
	
	protected ScrollView	m_scrollContent	= null;
	protected LinearLayout	m_layoutContent	= null;
	protected TextView		m_tvTitle		= null;
	protected TextView		m_tvUserName	= null;
	protected TextView		m_tvPassWord	= null;
	protected EditText		m_edtUsername	= null;
	protected EditText		m_edtPassword	= null;
	protected LinearLayout	m_layoutButton	= null;
	protected TextView		m_tvLogin		= null;
	protected TextView		m_tvRegister	= null;
	protected TextView		m_tvCancel		= null;
	protected TextView		m_tvMessage		= null;
	/**
	 * Hint text chosen by SetTextArray from the current username field and login state.
	 */
	protected String		m_strMessage	= null;

	public CBlockLogin(Context context) {
		super(context);
	}

	public CBlockLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * SetContentView reads m_strOK and m_strCancel, so these labels only appear if this runs
	 * before the view is built.
	 */
	public void InitLogin(CBlock blockBack) {
		m_blockBack = blockBack;
		m_strCancel = "取消";
		
		// An 11-character saved name or a non-null IMEI gives the login label; with neither (for
		// example an empty name and a null IMEI) the OK button reads as exit. length() is called
		// directly, so m_strUserName must be non-null here.
		if(CGlobal.m_strUserName.length()==11)
			m_strOK = "登录";
		
		else if(CGlobal.m_strIMeiNum!=null)
			m_strOK = "登录";
		
		else
			m_strOK = "退出";
		m_strTitle = "用户登录";
		Size();
	}

	public void RequestData() {

	}

	/**
	 * The message step runs last because it reads the username field that SetContentView creates
	 * and prefills.
	 */
	public void InitBlock() {
		super.InitBlock();
		SetContentView();
		SetTextArray();
	}

	public void SetContentView() {
		// Detaching everything first matters because the cached views are added again below, and
		// adding a view that still has a parent throws IllegalStateException.
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		
		if (m_scrollContent == null) {
			m_scrollContent = new ScrollView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_scrollContent.setLayoutParams(params);
		} else {
			// Emptying the reused containers frees their cached children (title, fields, button
			// row) to be re-added in the same order.
			m_scrollContent.removeAllViewsInLayout();
		}
		
		if (m_layoutContent == null) {
			m_layoutContent = new LinearLayout(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_layoutContent.setLayoutParams(params);
			m_layoutContent.setOrientation(LinearLayout.VERTICAL);
		} else {
			m_layoutContent.removeAllViewsInLayout();
		}
		
		if (m_tvTitle == null) {
			m_tvTitle = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_tvTitle.setLayoutParams(params);
			m_tvTitle.setTextSize(CGlobal.g_FontSize);
			m_tvTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape4));
		}
		m_tvTitle.setText(m_strTitle);
		m_layoutContent.addView(m_tvTitle);

		if (m_tvUserName == null) {
			m_tvUserName = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_tvUserName.setLayoutParams(params);
			m_tvUserName.setTextSize(CGlobal.g_FontSize);
			m_tvUserName.setTextColor(CGlobal.g_rgbText);
			m_tvUserName.setText("用户名：");
		}
		m_layoutContent.addView(m_tvUserName);
		
		// The cast requires the hosting Context to be an Activity, whose inflater supplies the
		// edt_input field; it is inflated with no root, so layout params are set by hand.
		Activity context = (Activity) getContext();
		if (m_edtUsername == null) {
			m_edtUsername = (EditText) context.getLayoutInflater().inflate(R.layout.edt_input, null);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_edtUsername.setLayoutParams(params);
			// The 11-character cap matches the phone-number length that the login check and hint
			// messages expect.
			m_edtUsername.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			m_edtUsername.setTextSize(CGlobal.g_FontSize);
			m_edtUsername.setMaxLines(1);
			
			if(null != CGlobal.m_strUserName && CGlobal.m_strUserName.length() > 0)
				m_edtUsername.setText(CGlobal.m_strUserName);
			
			// Returning true consumes the touch, so the EditText's own touch handling does not
			// run; focus is requested here and input goes through OnYmEditInputMethod with limits
			// 1 and 11, matching the length filter.
			m_edtUsername.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					OnYmEditInputMethod(m_edtUsername, 1, 11);
					return true;
				}
			});
		}
		m_layoutContent.addView(m_edtUsername);

		if (m_tvPassWord == null) {
			m_tvPassWord = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_tvPassWord.setLayoutParams(params);
			m_tvPassWord.setTextColor(CGlobal.g_rgbText);
			m_tvPassWord.setTextSize(CGlobal.g_FontSize);
			m_tvPassWord.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			m_tvPassWord.setText("密  码：");
		}
		m_layoutContent.addView(m_tvPassWord);
		if (m_edtPassword == null) {
			m_edtPassword = (EditText) context.getLayoutInflater().inflate(R.layout.edt_input, null);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_edtPassword.setLayoutParams(params);
			m_edtPassword.setTextSize(CGlobal.g_FontSize);
			m_edtPassword.setMaxLines(1);
			
			if(null != CGlobal.m_strPassword && CGlobal.m_strPassword.length() > 0)
				m_edtPassword.setText(CGlobal.m_strPassword);
			// Caps the password at 6 characters and masks it; the prefill above is applied before
			// this filter is installed.
			m_edtPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			m_edtPassword.setTransformationMethod(new PasswordTransformationMethod());
			
			m_edtPassword.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					OnYmEditInputMethod(m_edtPassword, 1, 6);
					return true;
				}
			});
		}
		m_layoutContent.addView(m_edtPassword);

		if (m_layoutButton == null) {
			m_layoutButton = new LinearLayout(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_layoutButton.setLayoutParams(params);
		} else
			m_layoutButton.removeAllViewsInLayout();
		if (m_tvLogin == null) {
			m_tvLogin = new Button(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Each button gets weight 1, so the row is shared equally between two or three
			// buttons.
			params.weight = 1.0f;
			m_tvLogin.setLayoutParams(params);
			m_tvLogin.setOnClickListener(new OnLogin());
		}
		m_layoutButton.addView(m_tvLogin);
		m_tvLogin.setText(m_strOK);
		// The register button appears only when MustLogin() is false and no login has succeeded;
		// otherwise the row holds just login and cancel.
		if(!MustLogin() && CGlobal.m_bLogined == false){
			if (m_tvRegister == null) {
				m_tvRegister = new Button(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				m_tvRegister.setLayoutParams(params);
				m_tvRegister.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						StartSocket();
					}
				});
			}
			m_layoutButton.addView(m_tvRegister);
			m_tvRegister.setText("注册");
		}
		
		if (m_tvCancel == null) {
			m_tvCancel = new Button(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			m_tvCancel.setLayoutParams(params);
			// Cancel shares the OnLogin listener, which tells the buttons apart by view identity.
			m_tvCancel.setOnClickListener(new OnLogin());
		}
		m_layoutButton.addView(m_tvCancel);
		m_tvCancel.setText(m_strCancel);

		m_layoutContent.addView(m_layoutButton);
		
		m_scrollContent.addView(m_layoutContent);
		addView(m_scrollContent);
	}
	
	public void Size() {
		super.Size();
	}

	@Override
	protected void OnDraw(Canvas canvas) {
	}

	/**
	 * The login path calls this because this class's own RequestData is empty; it goes straight to
	 * the base-class request.
	 */
	private void RequestLoginData() {
		super.RequestData();
	}

	public short GetDataType() {
		return 101;
	}

	public void keyPressed(int keyCode) {
	}

	protected boolean OnMouseUp(int x, int y) {
		return false;
	}

	public void BeforeDelete() {
		super.BeforeDelete();
	}

	/**
	 * A name of 1 to 10 characters gets the 11-digit prompt; an empty or full-length name gets the
	 * default notice, which is replaced by the SMS hint when the login type is non-zero or a
	 * registration has happened.
	 */
	private void SetTextArray() {
		if (m_edtUsername.getText().length() < 11 && m_edtUsername.getText().length()> 0) {
			m_strMessage = "请输入正确的11位手机号码";
			
		} else if (m_edtUsername.getText().length() < 6 && m_edtUsername.getText().length() > 0) {
			m_strMessage ="请输入正确的11位手机号码";
		}else{
			m_strMessage ="历史版本用户如果您已获取手机操盘手的密码，请填写手机号及密码登陆，现有版本无需填写，请点击登录直接使用软件。";
			
			if(CGlobal.m_sLogin_Type != 0 || CGlobal.m_bRegister == true)
				m_strMessage = "如果您尚未获取密码或忘记密码，请编辑短信发送A到106900000000";
		}
	}
	
	/**
	 * Handles both the login and the cancel button.
	 */
	class OnLogin implements OnClickListener {
		public void onClick(View v) {
			if (v.equals(m_tvLogin)) {
				
				String strUserName = m_edtUsername.getText().toString().trim();
				int nUserNameLen = strUserName.length();
				// For example, a 7-character entry shows an alert and returns without storing
				// anything; with the 11-character filter, no length above 11 reaches either
				// branch.
				if(nUserNameLen < 11 && nUserNameLen > 0){
					ShowAlert("温馨提示", "您输入的手机号有错误，请重新输入。", "确定");
					return;
				}else if(nUserNameLen == 11 || nUserNameLen == 0){
					// An empty password is rejected only for an 11-digit name; an empty name
					// continues with whatever password is present.
					if(nUserNameLen == 11 && m_edtPassword.getText().toString().length() == 0){
						ShowAlert("温馨提示", "您输入的密码为空，请重新输入。", "确定");
						return;
					}
					
					CGlobal.m_strUserName = strUserName;
					CGlobal.m_strPassword = m_edtPassword.getText().toString().trim();
					
					
					// An empty name logs in as a free user identified by the device IMEI, with
					// login type 0.
					if(CGlobal.m_strUserName.length()==0){// 登陆按钮－>输入为空时，切换到免费用户
						CGlobal.m_strIMeiNum = CStock.m_instance.getIMeiNum();
						CGlobal.m_sLogin_Type = 0;
					}else{
						// Moving from login type 0 to a phone account reloads settings first; the
						// credentials are written again afterwards, so the typed values are what
						// stay in CGlobal.
						if(CGlobal.m_sLogin_Type == 0)
							CStock.m_instance.loadSetting();
						CGlobal.m_strUserName = strUserName;
						CGlobal.m_strPassword = m_edtPassword.getText().toString().trim();
					}
					// The sync flag is true only for the empty-name free user and false for a
					// phone login.
					if(nUserNameLen==0)
						CBlockReadZXG.m_nSynchronized = true;
					else
						CBlockReadZXG.m_nSynchronized = false;
					// Clearing the logged-in flag and session id before the request means it
					// always starts from a logged-out state.
					CGlobal.m_bLogined = false;
					CGlobal.m_nSessionID = 0;
					if(CStockManager.stock.m_blockMenu!=null)
						CStockManager.stock.m_blockMenu.m_bJustIO=true;
					RequestLoginData();
				}
			}
			else 
				if (v.equals(m_tvCancel)){
					
				//结束界面 界面栈
				CStockManager mgr = CStockManager.stock;
				// Cancel leaves CGlobal untouched, so any text typed on this screen is discarded.
				mgr.DelBlock();
				
			}
			if (m_edtPassword != null && m_edtUsername != null) {
			}
		}
	}
}
