/*
 * Letter variant of the edit box: its Init inflates the letter keyboard layout into m_keyBoard
 * before delegating to the base Init, which returns early unless that keyboard is already set.
 */
package cn.galvizo.ctrl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import cn.galvizo.l2.R;

/**
 * 字母输入框
 * */
class ymEditBoxLetter extends ymEditBox {
	public ymEditBoxLetter(Context context) {
		super(context);
	}
	
	public ymEditBoxLetter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初始化模块
	 * @param bCreateEditText	:是否创建编辑框
	 * */
	@Override
	public void Init(boolean bCreateEditText){
		m_keyBoard = (ViewGroup) ((Activity)getContext()).getLayoutInflater().
			inflate(R.layout.edt_letter, null);
		super.Init(bCreateEditText);
	}
}
