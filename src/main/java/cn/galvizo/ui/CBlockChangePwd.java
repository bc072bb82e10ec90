/*
 * A password-change form that is inflated from a layout. InitBlock sets text sizes, length limits
 * and masking on the fields, and wires the two buttons. Submit runs isValidateData and then calls
 * the superclass RequestData directly, because this class overrides RequestData with an empty
 * body. WriteData and GetDataLength read the same three trimmed fields, so the declared length
 * matches the bytes written. ReadData parses an error code and message and posts every UI change
 * through m_handler; on success it stores the new password globally and saves settings.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockChangePwd extends CBlock implements View.OnTouchListener {
	/**
	 * Text put into the title view by InitGui.
	 */
	private String m_strTitle = "修改密码";
	
    protected TextView m_tvTitle = null;
	protected TextView m_tvUserName = null;	
	protected TextView m_tvOldPwd = null;
	protected TextView m_tvNewPwd = null;
    protected TextView m_tvReNewPwd = null;
    
    protected EditText m_edtUserName = null;
    protected EditText m_edtOldPwd = null;
    protected EditText m_edtNewPwd = null;
    protected EditText m_edtReNewPwd = null;
    
    protected Button m_btnSubmit = null;
    protected Button m_btnCancel = null;
 	
	public CBlockChangePwd(Context context, AttributeSet attrs) {
		super(context, attrs);	
		InitGui();
	}
	
	protected void InitGui(){
		Context rContext = getContext();
		// Inflation is attached to this block, and it only happens when the context is an
		// Activity; the null checks that follow let setup continue when a view id is not found.
		if(rContext instanceof Activity) {
			((Activity)rContext).getLayoutInflater().inflate(R.layout.cchange_pwd, this, true);
		}	
		//textview设置
		m_tvTitle = (TextView)getViewById(R.id.changpwd_title);
		if (m_tvTitle != null) {
			m_tvTitle.setText( m_strTitle );
			m_tvTitle.setTextSize(CGlobal.g_FontSize);
		}
		
		m_tvUserName = (TextView)getViewById(R.id.changpwd_usertv);
		if (m_tvUserName != null) {
			m_tvUserName.setTextSize(CGlobal.g_FontSize);
		}
		m_tvOldPwd = (TextView)getViewById(R.id.changpwd_oldtv);
		if (m_tvOldPwd != null) {
			m_tvOldPwd.setTextSize(CGlobal.g_FontSize);
		}
		m_tvNewPwd = (TextView)getViewById(R.id.changpwd_newtv);
		if (m_tvNewPwd != null) {
			m_tvNewPwd.setTextSize(CGlobal.g_FontSize);
		}
		m_tvReNewPwd = (TextView)getViewById(R.id.changpwd_renewtv);
		if (m_tvReNewPwd != null) {
			m_tvReNewPwd.setTextSize(CGlobal.g_FontSize);
		}
		
		//edittext初始化
		m_edtUserName = (EditText)getViewById(R.id.changpwd_username);
		m_edtOldPwd = (EditText)getViewById(R.id.changpwd_oldvalue);
		m_edtNewPwd = (EditText)getViewById(R.id.changpwd_newvalue);
		m_edtReNewPwd = (EditText)getViewById(R.id.changpwd_renewvalue);	
		
		//button初始化
		m_btnSubmit = (Button)getViewById(R.id.changpwd_submitbtn);
		m_btnCancel = (Button)getViewById(R.id.changpwd_cancelbtn);		
	}

	@Override         
	public void InitBlock() {
		super.InitBlock();	
		//初始化内容
	    if (m_edtUserName != null) {
	    	m_edtUserName.setTextSize(CGlobal.g_FontSize);
	    	m_edtUserName.setText( CGlobal.m_strUserName );
	    	m_edtUserName.setOnTouchListener(this);
	    	// The 11-character limit matches the upper bound onTouch passes for this field.
	    	m_edtUserName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
	    	m_edtUserName.setMaxLines(1);
	    }
	    
	    Resources res = getContext().getResources();
	    if (m_edtOldPwd != null) {
	    	m_edtOldPwd.setTextSize(CGlobal.g_FontSize);
	    	if (res != null) {
	    		m_edtOldPwd.setHintTextColor( CGlobal.g_rgbGray );
	    	}
	    	m_edtOldPwd.setOnTouchListener(this);
	    	m_edtOldPwd.setMaxLines(1);
	    	// Each password field is capped at 6 characters, the same bound onTouch passes, and is
	    	// masked with PasswordTransformationMethod.
	    	m_edtOldPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	    	m_edtOldPwd.setTransformationMethod(new PasswordTransformationMethod());
	    }
	    
	    if (m_edtNewPwd != null) {
	    	m_edtNewPwd.setTextSize(CGlobal.g_FontSize);
	    	if (res != null) {
	    		m_edtNewPwd.setHintTextColor( CGlobal.g_rgbGray );
	    	}
	    	m_edtNewPwd.setOnTouchListener(this);
	    	m_edtNewPwd.setMaxLines(1);
	    	m_edtNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	    	m_edtNewPwd.setTransformationMethod(new PasswordTransformationMethod());
	    }
	    
	    if (m_edtReNewPwd != null) {
	    	m_edtReNewPwd.setTextSize(CGlobal.g_FontSize);
	    	if (res != null) {
	    		m_edtReNewPwd.setHintTextColor( CGlobal.g_rgbGray );
	    	}
	    	m_edtReNewPwd.setOnTouchListener(this);
	    	m_edtReNewPwd.setMaxLines(1);
	    	m_edtReNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	    	m_edtReNewPwd.setTransformationMethod(new PasswordTransformationMethod());	    	
	    }
	    
	    if (m_btnSubmit != null) {
	    	m_btnSubmit.setOnClickListener(new OnClickListener(){
	    		@Override
	    		public void onClick(View v) {    			
	    			if( isValidateData() ) {
	    				// The qualified super call goes past this class's empty RequestData
	    				// override, so only a passed validation reaches the base request.
	    				CBlockChangePwd.super.RequestData();
	    			}    			
	    		}
	    	});
	    }
	    
	    if (m_btnCancel != null) {
	    	m_btnCancel.setOnClickListener(new OnClickListener(){
	    		@Override
	    		public void onClick(View v) {    			
	    			CStockManager.stock.DelBlock();    			
	    		}
	    	});	
	    }
	}    
	
	@Override
	public void RequestData() {
		
	}
		
	/**
	 * Checks run in order and stop at the first failure with a single alert: user name, old
	 * password, new password, confirmation, then equality. For example, new "123456" and
	 * confirmation "123465" clears both fields and returns false.
	 */
	protected boolean isValidateData() {
		boolean bflag = true;
		//判断用户名
		if( m_edtUserName.getText() == null || m_edtUserName.getText().toString().length() == 0 ) {
			ShowAlert("温馨提示", "请输入用户名", "确定");
			bflag = false;
		} else if( m_edtOldPwd.getText() == null || m_edtOldPwd.getText().toString().length() == 0 ) {
			ShowAlert("温馨提示", "旧密码输入有误，请重新输入", "确定");
			bflag = false;
		} else if( m_edtNewPwd.getText() == null || m_edtNewPwd.getText().toString().length() == 0 ) {
			m_edtNewPwd.setText("");
			ShowAlert("温馨提示", "新密码输入有误，请重新输入", "确定");
			bflag = false;
		} else if( m_edtReNewPwd.getText() == null || m_edtReNewPwd.getText().toString().length() == 0 ) {
			m_edtReNewPwd.setText("");
			ShowAlert("温馨提示", "两次输入的新密码不一致，请重新输入", "确定");
			bflag = false;
		}else if( m_edtNewPwd.getText() != null && m_edtReNewPwd.getText() != null && 
				!m_edtNewPwd.getText().toString().equals( m_edtReNewPwd.getText().toString() ) ) {
			m_edtNewPwd.setText("");
			m_edtReNewPwd.setText("");
			ShowAlert("温馨提示", "两次输入的新密码不一致，请重新输入", "确定");
			bflag = false;
		} 
		return bflag;
	}
	
	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		try {	
			// 密码修改返回数据： 
			// 			短整型（２） 错误代码 
			//      变字符(2)      错误信息描述
			short nError = dis.readShort();			
			final String strError = CGlobal.ReadString(dis);
			// A zero error code picks the tip title and any other code picks the error title; the
			// server's message is shown either way.
			final String strTipTitle = (nError == 0)?"温馨提示":"错误提示";
			final String strMessage = strError;
			if (m_handler != null) {
				m_handler.post(new Runnable() 
				{
					public void run() 
					{
						
						if(m_progress != null)
							m_progress.dismiss();	
						
						if(nError == 0)
						{ 
							// The new password is copied into CGlobal.m_strPassword before the
							// fields are cleared on the next lines; in the other order an empty
							// string would be saved.
							if(m_edtNewPwd.getText() != null)
								CGlobal.m_strPassword = m_edtNewPwd.getText().toString().trim();
							
							if(m_edtOldPwd != null) m_edtOldPwd.setText("");
							if(m_edtNewPwd != null) m_edtNewPwd.setText("");		
							if(m_edtReNewPwd != null) m_edtReNewPwd.setText("");
							// The flag is set before SaveNameSettings is called.
							CGlobal.g_bWantSaveSetting = true;
							CStock.m_instance.SaveNameSettings();
						}					
						ShowAlert(strTipTitle, strMessage, "确定");
					}
				});			
			}

			// Ends the socket exchange once the reply has been parsed, whether or not the server
			// reported an error.
			ts.m_bExit = true;

		} catch (Exception ex) {
			if (ts != null) ts.m_bExit = true;
			if (m_handler != null) {
				m_handler.post(new Runnable() 
				{
					public void run() 
					{
						if(m_progress != null)
							m_progress.dismiss();
						ShowAlert("错误提示", "修改密码失败，请重试", "确定");
					}
				});
			}
			// A parse failure closes the progress dialog, shows a failure alert and returns false.
			return false;
		}
		
		return true;		
	}
			
	@Override
	public void WriteData(DataOutputStream dos) {
		try {
			String strTemp = "";
			if( m_edtUserName.getText() != null ) {
				strTemp = m_edtUserName.getText().toString().trim();
			}	
			// Fields are written in the order user name, old password, new password; the
			// confirmation field is never sent.
			CGlobal.WriteString(dos, strTemp); //用户名
			
			if( m_edtOldPwd.getText() != null ) {
				strTemp = m_edtOldPwd.getText().toString().trim();
			}			
			CGlobal.WriteString(dos, strTemp); //旧密码
			
			if( m_edtNewPwd.getText() != null) {
				strTemp = m_edtNewPwd.getText().toString().trim();
			}
			CGlobal.WriteString(dos, strTemp); //新密码			
		} catch (Exception ex) {
			
		}
	}

	@Override
	public int GetDataLength() {
		int nLen = 0;
		String strTemp = "";
		if( m_edtUserName.getText() != null ) {
			strTemp = m_edtUserName.getText().toString().trim();
		}	
		// Each length comes from the same trimmed text that WriteData writes, keeping the two in
		// step.
		nLen += CGlobal.GetWriteLength(strTemp); //用户名
		if( m_edtOldPwd.getText() != null ) {
			strTemp = m_edtOldPwd.getText().toString().trim();
		}
		nLen += CGlobal.GetWriteLength(strTemp); //旧密码
		if( m_edtNewPwd.getText() != null) {
			strTemp = m_edtNewPwd.getText().toString().trim();
		}
		nLen += CGlobal.GetWriteLength(strTemp); //新密码	
		return nLen;
	}

	@Override
	public short GetDataType() {
		return m_bSocketed ? (short) 0x00 : (short) 0xAF1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each field gets focus and opens the input method with the same upper bound as its length
		// filter.
		if(v.equals(m_edtOldPwd) || v.equals(m_edtNewPwd) || v.equals(m_edtReNewPwd) )
		{
			v.requestFocus();
			OnYmEditInputMethod((EditText)v, 1, 6);
		}
		else if(v.equals(m_edtUserName))
		{
			v.requestFocus();
			OnYmEditInputMethod((EditText)v, 1, 11);
		}
		// Returning true consumes the touch, so the EditText's own touch handling does not run.
		return true;
	}
}
