/*
 * Builds a screen where the user types an 11-character phone number and sends it to the server as
 * a friend recommendation, then shows the server's result for each number in an alert. InitContact
 * creates the widgets and SetContentView arranges them, so InitContact must run before
 * SetContentView or only an empty container appears. Pressing OK puts the number into m_vRecCaller
 * and calls StartQuestData. WriteData, GetDataLength and GetDataType describe the outgoing
 * request, and ReadData parses the reply and posts the alert through m_handler. m_bSocketed is
 * shared state: it selects request type 1903 until a reply has been read, and 0 after that.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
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
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class CBlockRecommend extends CBlock {
	protected ScrollView m_scrollContent = null;
	protected LinearLayout m_layoutContent = null;
	protected TextView m_tvInfo = null;
	protected TextView m_tvContent = null;
	protected EditText m_edtTelphone = null;
	protected LinearLayout m_buttonlayout = null;
	// 确定
	protected Button m_okButton = null;
	// 取消
	protected Button m_cancelButton = null;
	// 推荐
	private final static int Const_MenuId_Recommend = 100;
	private final static int Const_MenuId_SelContact = 101;
	private final static int Const_MenuId_Recommend_Declaration = 102;
	private final static int Const_MenuId_QueryAward = 103;

	/**
	 * Numbers to recommend. The OK handler clears the vector before adding, so it holds one number
	 * per request; WriteData sends the entries in order and GetDataLength sums their encoded
	 * lengths.
	 */
	private Vector<String> m_vRecCaller;

	public CBlockRecommend(Context context) {
		super(context);
		m_vRecCaller = new Vector<String>();
	}

	public CBlockRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_vRecCaller = new Vector<String>();
	}

	/**
	 * Resumes only when the block is also a CBlockRecommend and the base resume succeeds, then
	 * reruns InitContact with that block's back block.
	 */
	public boolean OnReSume(CBlock block) {
		if (block instanceof CBlockRecommend) {
			if (super.OnReSume(block)) {
				InitContact(block.m_blockBack);
				return true;
			}
		}
		return false;
	}

	/**
	 * Left empty so a call to RequestData sends nothing; the request goes out only through
	 * StartQuestData, after the OK button has filled m_vRecCaller.
	 */
	public void RequestData() {

	}

	public void StartQuestData() {
		super.RequestData();
	}

	/**
	 * Each widget is created only while its field is null, so repeated calls keep the existing
	 * widgets and their typed text; only m_blockBack is replaced on every call.
	 */
	public void InitContact(CBlock blockback) {
		m_blockBack = blockback;
		if (m_layoutContent == null) {
			m_layoutContent = new LinearLayout(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			m_layoutContent.setLayoutParams(layoutParams);
			m_layoutContent.setOrientation(LinearLayout.VERTICAL);
		}
		if (m_scrollContent == null) {
			m_scrollContent = new ScrollView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			m_scrollContent.setLayoutParams(layoutParams);
		}
		if (m_tvInfo == null) {
			m_tvInfo = new TextView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			m_tvInfo.setLayoutParams(layoutParams);
		}
		if (m_edtTelphone == null) {
			Activity activity = (Activity) getContext();
			m_edtTelphone = (EditText) activity.getLayoutInflater().inflate(
					R.layout.edt_input, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The length filter caps input at 11 characters, and the OK handler rejects anything
			// shorter, so only exactly 11 characters are sent.
			m_edtTelphone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			m_edtTelphone.setLayoutParams(layoutParams);
			// Returning true consumes the touch, so the edit box's default touch handling does not
			// run; focus is requested here and input is handed to OnYmEditInputMethod.
			m_edtTelphone.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocus();
					OnYmEditInputMethod(m_edtTelphone, 1, 11);
					return true;
				}
			});
		}
		if (m_tvContent == null) {
			m_tvContent = new TextView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			m_tvContent.setLayoutParams(layoutParams);
		}
		if (m_okButton == null) {
			m_okButton = new Button(getContext());
			m_okButton.setText("确定");
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			m_okButton.setLayoutParams(layoutParams);
			m_okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (m_edtTelphone.getText().length() < 11) {
						ShowAlert("温馨提示", "您输入的手机号有错误，请重新输入", "确定");
					} else {
						// Resetting m_bSocketed makes GetDataType return 1903 again for the new
						// request. Clearing the vector first means that one 11-character entry is
						// written as a count of 1 followed by that string.
						m_bSocketed = false;
						m_vRecCaller.removeAllElements();
						m_vRecCaller.addElement(m_edtTelphone.getText()
								.toString());
						StartQuestData();
					}
				}
			});
		}
		if (m_cancelButton == null) {
			m_cancelButton = new Button(getContext());
			m_cancelButton.setText("退出");
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			m_cancelButton.setLayoutParams(layoutParams);
			m_cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CStockManager.stock.DelBlock();
				}
			});
		}
		if (m_buttonlayout == null) {
			m_buttonlayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			m_buttonlayout.setLayoutParams(layoutParams);
			m_buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	/**
	 * Returns false when the current layout has no subtitle bar; otherwise it rebuilds both tabs
	 * from scratch.
	 */
	public boolean SetSubTitleBar() {
		CSubTitleBar subTitleBar = (CSubTitleBar) getViewById(R.id.cstock_subtitle);
		if (subTitleBar == null)
			return false;
		subTitleBar.ClearData();
		TextView tabTitle = createOneSubTitle("系统功能");
		tabTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CBlockList block = createBlockList();
				block.InitXTGNMenu();
				v.requestFocus();
			}
		});
		subTitleBar.AddSubTitle(tabTitle);

		tabTitle = createOneSubTitle("推荐好友");
		tabTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With login type 0, a registration tip is shown instead of the page. Otherwise a
				// new block is built, and its widgets are created before SetContentView so the
				// page is not empty.
				if (CGlobal.m_sLogin_Type == 0) {
					String newsInfo = "通过推荐好友功能，您可将软件推荐给好友使用，被推荐者注册并登陆后，可获积分奖励。"
							+ "\n"
							+ "推荐的朋友越多，使用的次数越多，获得的积分也就越多！积分还能在操盘手网站上兑换各类奖品，使用本功能需先进行注册。";
					OperationTip(null, 1, newsInfo, (short) 1, "");
				} else {
					CBlockRecommend block = (CBlockRecommend) SwitchBlock(
							R.layout.cstock_recommend, R.id.c_block);
					block.InitContact(m_blockBack);
					AddBlock(block);
					block.SetContentView();
					m_SubTitleBar.SetSelected(v);
				}
			}
		});
		subTitleBar.AddSubTitle(tabTitle);

		subTitleBar.setPadding(0, 1, 0, 1);
		subTitleBar.ShowSubTitle();
		return true;
	}

	public void InitBlock() {
		super.InitBlock();
		// 设置页眉列
		SetSubTitleBar();
		// 设置其它界面
		SetContentView();
	}

	/**
	 * Every call detaches all children and re-adds them in a fixed order: info text, phone box,
	 * hint text, button row. Detaching first matters because Android refuses to add a view that
	 * still has a parent. Nothing is added when m_scrollContent is null.
	 */
	public void SetContentView() {
		this.removeAllViews();
		this.setOrientation(LinearLayout.VERTICAL);
		if (m_scrollContent != null) {
			m_scrollContent.removeAllViews();
			if (m_layoutContent != null)
				m_layoutContent.removeAllViews();
			if (m_tvInfo != null) {
				m_tvInfo.setTextSize(CGlobal.g_FontSize);
				m_tvInfo.setText("请输入您想推荐好友的手机号码，按确定键推荐。");
				m_layoutContent.addView(m_tvInfo);
			}
			if (m_edtTelphone != null)
				m_layoutContent.addView(m_edtTelphone);
			if (m_tvContent != null) {
				m_tvContent.setTextSize(CGlobal.g_FontSize);
				m_tvContent
						.setText("\n"
								+ "输入后请从菜单中选择“推荐用户”，我们将发送一条短信到对方，推荐其使用操盘手软件。" + "\n");
				m_layoutContent.addView(m_tvContent);
			}
			if (m_buttonlayout != null) {
				m_buttonlayout.removeAllViews();
				if (m_okButton != null && m_cancelButton != null) {
					m_buttonlayout.addView(m_okButton);
					m_buttonlayout.addView(m_cancelButton);
				}
				m_layoutContent.addView(m_buttonlayout);
			}

			m_scrollContent.addView(m_layoutContent);
			this.addView(m_scrollContent);
		}
	}

	/**
	 * The reply holds an int, a heading string, three more ints, a count n, then n records of
	 * number, error code and message. Each record becomes a line such as "推荐<number>: <message>".
	 * If ts.m_bExit is already set, nothing is parsed and rResult stays null, so only the progress
	 * dialog is cancelled. The method returns true in every case.
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		String rResult = null;
		try {

			m_bDoLogin = false;
			if (!ts.m_bExit) {
				int i = 0;
				String skey;
				i = dis.readInt();
				skey = CGlobal.ReadString(dis);
				skey += "\n" + "推荐结果:" + "\n";
				i = dis.readInt();
				i = dis.readInt();
				i = dis.readInt();
				int n = dis.readInt();// 推荐人数
				for (int j = 0; j < n; j++) {
					String m = CGlobal.ReadString(dis);// 给手机号
					i = dis.readInt();// 推荐错误号
					String errinfo = CGlobal.ReadString(dis);// 推荐错误信息
					skey += "推荐";
					skey += m;
					skey += ": ";
					skey += errinfo;
					skey += "\r\n";
				}

				rResult = skey;

				// Marking the reply as read switches GetDataType to 0, and m_bExit tells the
				// socket thread this exchange is finished.
				m_bSocketed = true;
				ts.m_bExit = true;
			}

		} catch (Exception e) {
			ts.m_bExit = true;
			rResult = "推荐失败，请稍后重试。";
		}
		// Any read failure replaces the result with a failure notice. The progress dialog is
		// always cancelled. "\r" is dropped so each entry ends with a single newline.
		final String str = rResult == null ? null : rResult.replace("\r", "");
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.cancel();
				if (str != null)
					ShowAlert("温馨提示", str, "确定");
			}// end run
		});

		return true;
	}

	/**
	 * Writes the user name, the number count and each number. Any exception is swallowed, so
	 * m_bDoLogin is set only when every write succeeds.
	 */
	public void WriteData(DataOutputStream dos) {

		try {
			CGlobal.WriteString(dos, CGlobal.m_strUserName);
			int cnt = m_vRecCaller.size();
			dos.writeInt(cnt);
			for (int i = 0; i < cnt; i++) {
				CGlobal.WriteString(dos, m_vRecCaller.elementAt(i));
			}
			m_bDoLogin = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Must match the bytes WriteData produces: the encoded user name, 4 bytes for the writeInt
	 * count, and each encoded number. With one number this is GetWriteLength(name) + 4 +
	 * GetWriteLength(number).
	 */
	public int GetDataLength() {
		int l = 0;
		for (int i = 0; i < m_vRecCaller.size(); i++) {
			l += CGlobal.GetWriteLength(m_vRecCaller.elementAt(i));
		}
		return CGlobal.GetWriteLength(CGlobal.m_strUserName) + 4 + l;
	}

	/**
	 * Type 1903 marks a pending recommendation request; once ReadData has set m_bSocketed, 0 is
	 * returned instead.
	 */
	public short GetDataType() {
		if (m_bSocketed)
			return (short) 0;
		else
			return (short) 1903;
	}
}
