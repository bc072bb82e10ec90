/*
 * Provides an on-screen keyboard control, stacked vertically under an optional single-line text
 * field, with stock, number and letter layouts. createEditBox picks a subclass by type. Each
 * subclass inflates its keyboard layout into m_keyBoard and then calls the base Init, which wires
 * every key found in that layout and adds the field and keyboard as children. Key presses go to
 * onClick, which inserts the key's label at the cursor, deletes a character, or swaps the layout,
 * keeping the text within m_nMaxLen. changeKeyBoard rebinds the key fields, so they refer to the
 * keyboard currently shown.
 */
package cn.galvizo.ctrl;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvizo.l2.R;

/**
 * 创建一个编辑框提供功能输入
 * 输入控制:个股\数字\字母
 * 
 * */
public class ymEditBox extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Type codes for createEditBox; any other value gets the letter keyboard, the same as
	 * TYPE_LETTER.
	 */
	public static final int TYPE_STOCK  = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_LETTER = 2;
	
	protected EditText  m_edtText;      //输入框
	protected ViewGroup m_keyBoard;     //键盘
	
	protected TextView	m_btnOk;        //确定按钮
	protected TextView	m_btnDelete;    //删除按钮
	
	/**
	 * Kept so that InitKeyBoard can re-attach it to the OK key each time a keyboard is inflated,
	 * because a swapped-in layout has a fresh OK button.
	 */
	protected OnClickListener m_onOkListener = null; //确定按钮监听 
	
	protected int m_nType = TYPE_STOCK;
	
	public ymEditBox(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public ymEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * 创建一个EditBox类
	 * @param context	:上下文
	 * @param type		:类型 TYPE_STOCK  = 0:显示个股输入框 TYPE_NUMBER = 1:数字输入框 TYPE_LETTER = 2:字母输入框
	 * @param strName	:标题
	 * @param bCreateEditText	:是否创建编辑框
	 * */
	public static ymEditBox createEditBox(Context context, final int type, String strName, boolean bCreateEditText){
		ymEditBox result = null;
		// Each branch builds a subclass whose Init inflates that subclass's own keyboard layout.
		if (type == TYPE_STOCK) {
			result = createStockEditBox(context, strName); 
		}else if (type == TYPE_NUMBER){
			result = createNumberEditBox(context, strName);
		}else if (type == TYPE_LETTER){
			result = createLetterEditBox(context, strName);
		}else {
			result = createLetterEditBox(context, strName);
		}
		if (result != null) {
			// Init must run after construction, because the constructors only set the orientation;
			// the keyboard and the optional field are built here.
			result.Init(bCreateEditText);
		}
		return result;
	}
	
	protected static ymEditBoxStock createStockEditBox(Context context, String strName){
		return new ymEditBoxStock(context);
	}
	
	protected static ymEditBoxNumber createNumberEditBox(Context context, String strName){
		return new ymEditBoxNumber(context);
	}
	
	protected static ymEditBoxLetter createLetterEditBox(Context context, String strName){
		return new ymEditBoxLetter(context);
	}
	
	/**
	 * Key views looked up by id in the current keyboard; a field is null when the current layout
	 * has no such key.
	 */
	protected TextView  m_Letter_0;
	protected TextView  m_Letter_1;
	protected TextView  m_Letter_2;
	protected TextView  m_Letter_3;
	protected TextView  m_Letter_4;
	protected TextView  m_Letter_5;
	protected TextView  m_Letter_6;
	protected TextView  m_Letter_7;
	protected TextView  m_Letter_8;
	protected TextView  m_Letter_9;//数字键盘
	protected TextView	m_Letter_600;
	protected TextView	m_Letter_601;
	protected TextView	m_Letter_000;
	protected TextView	m_Letter_300;
	
	/**
	 * Switch keys: m_btn123 sits on the letter layout and leads to the stock layout, while
	 * m_btnabc sits on the stock layout and leads to the letter layout.
	 */
	protected TextView	m_btn123 = null;
	protected TextView m_btnabc = null;
	protected TextView  m_Letter_A = null;
	protected TextView  m_Letter_B = null;
	protected TextView  m_Letter_C = null;
	protected TextView  m_Letter_D = null;
	protected TextView  m_Letter_E = null;
	protected TextView  m_Letter_F = null;
	protected TextView  m_Letter_G = null;
	protected TextView  m_Letter_H = null;
	protected TextView  m_Letter_I = null;
	protected TextView  m_Letter_J = null;
	protected TextView  m_Letter_K = null;
	protected TextView  m_Letter_L = null;
	protected TextView  m_Letter_M = null;
	protected TextView  m_Letter_N = null;
	protected TextView  m_Letter_O = null;
	protected TextView  m_Letter_P = null;
	protected TextView  m_Letter_Q = null;
	protected TextView  m_Letter_R = null;
	protected TextView  m_Letter_S = null;
	protected TextView  m_Letter_T = null;
	protected TextView  m_Letter_U = null;
	protected TextView  m_Letter_V = null;
	protected TextView  m_Letter_W = null;
	protected TextView  m_Letter_X = null;
	protected TextView  m_Letter_Y = null;
	protected TextView  m_Letter_Z = null;//字母键盘
	
	/**
	 * 初始化模块
	 * @param bCreateEditText	:是否创建编辑框
	 * */
	protected void Init(boolean bCreateEditText){
		// Returns without building anything unless a subclass has already inflated m_keyBoard, so
		// a plain ymEditBox made by either constructor stays empty.
		if (m_keyBoard == null) return;
		
		InitKeyBoard();
		// Clearing the children first keeps a repeated Init from adding the keyboard twice.
		removeAllViews();
		
		// The cast needs an Activity context for its layout inflater; any other Context throws
		// ClassCastException.
		Activity context = (Activity) getContext();
		// The field is created only when none was supplied through setEditText and the caller
		// asked for one; with no field at all, onClick ignores every key.
		if (m_edtText == null && bCreateEditText) {//创建编辑框
			m_edtText = (EditText) context.getLayoutInflater().inflate(R.layout.edt_input, null);
			// The filter caps the text of this created field at MAX_LENGTH (12) characters,
			// including text set in code, so raising m_nMaxLen above 12 does not lengthen it.
			m_edtText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
			m_edtText.setMaxLines(1);
			// Returning true consumes every touch, so taps never reach the field's own handling
			// and text arrives only through this keyboard's keys.
			m_edtText.setOnTouchListener( new OnTouchListener() {//过滤鼠标
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					} );
			
			// Added before the keyboard, so in this vertical layout the field sits on top.
			addView(m_edtText);
		}
		
		if (m_keyBoard != null) {//添加键盘
			addView(m_keyBoard);
		}
	}
	
	/**
	 * 转换键盘
	 * @param btn	:被点击的切换按键
	 * */
	public void changeKeyBoard( View btn ){
		if( btn == null ){
			return;
		}
		Activity context = (Activity) getContext();
		// 先将键盘移除
		removeView(m_keyBoard);
		// Both layouts fill the parent; the old keyboard has already been detached, so only one
		// keyboard is a child at a time.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The pressed key decides the new layout: the 123 key loads the stock keyboard and the abc
		// key loads the letter keyboard, and the opposite switch key is looked up so the next
		// press can switch back.
		if( btn.equals(m_btn123) ){ // 切换到个股键盘
			m_keyBoard = (ViewGroup) context.getLayoutInflater().inflate(R.layout.edt_stock, null);
			m_keyBoard.setLayoutParams(params);
			addView(m_keyBoard); // 进行stock键盘的添加
			m_btnabc = (TextView) m_keyBoard.findViewById(R.id.edt_abc);
		}else if( btn.equals(m_btnabc) ){
			m_keyBoard = (ViewGroup) context.getLayoutInflater().inflate(R.layout.edt_letter, null);
			m_keyBoard.setLayoutParams(params);
			addView(m_keyBoard); // 进行字母键盘的添加
			m_btn123 = (TextView) m_keyBoard.findViewById(R.id.edt_123);
		}
		
		// Rebinds every key field to the new layout; keys absent from it become null, and the
		// stored OK listener is attached again.
		InitKeyBoard();
	}
	
	/**
	 * 初始化键盘
	 * */
	private void InitKeyBoard(){
		// 数字键点击事件
		m_Letter_0  = (TextView) m_keyBoard.findViewById(R.id.letter_0);
		// Each lookup searches only m_keyBoard; a missing key leaves its field null and is
		// skipped, which lets this one method serve the stock, number and letter layouts.
		if( m_Letter_0 != null ) m_Letter_0.setOnClickListener( this );
		m_Letter_1  = (TextView) m_keyBoard.findViewById(R.id.letter_1);
		if( m_Letter_1 != null ) m_Letter_1.setOnClickListener( this );
		m_Letter_2  = (TextView) m_keyBoard.findViewById(R.id.letter_2);
		if( m_Letter_2 != null ) m_Letter_2.setOnClickListener( this );
		m_Letter_3  = (TextView) m_keyBoard.findViewById(R.id.letter_3);
		if( m_Letter_3 != null ) m_Letter_3.setOnClickListener( this );
		m_Letter_4  = (TextView) m_keyBoard.findViewById(R.id.letter_4);
		if( m_Letter_4 != null ) m_Letter_4.setOnClickListener( this );
		m_Letter_5  = (TextView) m_keyBoard.findViewById(R.id.letter_5);
		if( m_Letter_5 != null ) m_Letter_5.setOnClickListener( this );
		m_Letter_6  = (TextView) m_keyBoard.findViewById(R.id.letter_6);
		if( m_Letter_6 != null ) m_Letter_6.setOnClickListener( this );
		m_Letter_7  = (TextView) m_keyBoard.findViewById(R.id.letter_7);
		if( m_Letter_7 != null ) m_Letter_7.setOnClickListener( this );
		m_Letter_8  = (TextView) m_keyBoard.findViewById(R.id.letter_8);
		if( m_Letter_8 != null ) m_Letter_8.setOnClickListener( this );
		m_Letter_9  = (TextView) m_keyBoard.findViewById(R.id.letter_9);
		if( m_Letter_9 != null ) m_Letter_9.setOnClickListener( this );
		
		// These keys are treated like digits: onClick inserts whatever label they carry.
		m_Letter_600  = (TextView) m_keyBoard.findViewById(R.id.letter_600);
		if( m_Letter_600 != null ) m_Letter_600.setOnClickListener( this );
		m_Letter_000  = (TextView) m_keyBoard.findViewById(R.id.letter_000);
		if( m_Letter_000 != null ) m_Letter_000.setOnClickListener( this );
		m_Letter_300  = (TextView) m_keyBoard.findViewById(R.id.letter_300);
		if( m_Letter_300 != null ) m_Letter_300.setOnClickListener( this );
	
		// 字母键点击
		m_Letter_A = (TextView) m_keyBoard.findViewById(R.id.letter_a);
		if( m_Letter_A != null ) m_Letter_A.setOnClickListener( this );
		m_Letter_B = (TextView) m_keyBoard.findViewById(R.id.letter_b);
		if( m_Letter_B != null ) m_Letter_B.setOnClickListener( this );
		m_Letter_C = (TextView) m_keyBoard.findViewById(R.id.letter_c);
		if( m_Letter_C != null ) m_Letter_C.setOnClickListener( this );
		m_Letter_D = (TextView) m_keyBoard.findViewById(R.id.letter_d);
		if( m_Letter_D != null ) m_Letter_D.setOnClickListener( this );
		m_Letter_E = (TextView) m_keyBoard.findViewById(R.id.letter_e);
		if( m_Letter_E != null ) m_Letter_E.setOnClickListener( this );
		m_Letter_F = (TextView) m_keyBoard.findViewById(R.id.letter_f);
		if( m_Letter_F != null ) m_Letter_F.setOnClickListener( this );
		m_Letter_G = (TextView) m_keyBoard.findViewById(R.id.letter_g);
		if( m_Letter_G != null ) m_Letter_G.setOnClickListener( this );
		m_Letter_H = (TextView) m_keyBoard.findViewById(R.id.letter_h);
		if( m_Letter_H != null ) m_Letter_H.setOnClickListener( this );
		m_Letter_I = (TextView) m_keyBoard.findViewById(R.id.letter_i);
		if( m_Letter_I != null ) m_Letter_I.setOnClickListener( this );
		m_Letter_J = (TextView) m_keyBoard.findViewById(R.id.letter_j);
		if( m_Letter_J != null ) m_Letter_J.setOnClickListener( this );
		m_Letter_K = (TextView) m_keyBoard.findViewById(R.id.letter_k);
		if( m_Letter_K != null ) m_Letter_K.setOnClickListener( this );
		m_Letter_L = (TextView) m_keyBoard.findViewById(R.id.letter_l);
		if( m_Letter_L != null ) m_Letter_L.setOnClickListener( this );
		m_Letter_M = (TextView) m_keyBoard.findViewById(R.id.letter_m);
		if( m_Letter_M != null ) m_Letter_M.setOnClickListener( this );
		m_Letter_N = (TextView) m_keyBoard.findViewById(R.id.letter_n);
		if( m_Letter_N != null ) m_Letter_N.setOnClickListener( this );
		m_Letter_O = (TextView) m_keyBoard.findViewById(R.id.letter_o);
		if( m_Letter_O != null ) m_Letter_O.setOnClickListener( this );
		m_Letter_P = (TextView) m_keyBoard.findViewById(R.id.letter_p);
		if( m_Letter_P != null ) m_Letter_P.setOnClickListener( this );
		m_Letter_Q = (TextView) m_keyBoard.findViewById(R.id.letter_q);
		if( m_Letter_Q != null ) m_Letter_Q.setOnClickListener( this );
		m_Letter_R = (TextView) m_keyBoard.findViewById(R.id.letter_r);
		if( m_Letter_R != null ) m_Letter_R.setOnClickListener( this );
		m_Letter_S = (TextView) m_keyBoard.findViewById(R.id.letter_s);
		if( m_Letter_S != null ) m_Letter_S.setOnClickListener( this );
		m_Letter_T = (TextView) m_keyBoard.findViewById(R.id.letter_t);
		if( m_Letter_T != null ) m_Letter_T.setOnClickListener( this );
		m_Letter_U = (TextView) m_keyBoard.findViewById(R.id.letter_u);
		if( m_Letter_U != null ) m_Letter_U.setOnClickListener( this );
		m_Letter_V = (TextView) m_keyBoard.findViewById(R.id.letter_v);
		if( m_Letter_V != null ) m_Letter_V.setOnClickListener( this );
		m_Letter_W = (TextView) m_keyBoard.findViewById(R.id.letter_w);
		if( m_Letter_W != null ) m_Letter_W.setOnClickListener( this );
		m_Letter_X = (TextView) m_keyBoard.findViewById(R.id.letter_x);
		if( m_Letter_X != null ) m_Letter_X.setOnClickListener( this );
		m_Letter_Y = (TextView) m_keyBoard.findViewById(R.id.letter_y);
		if( m_Letter_Y != null ) m_Letter_Y.setOnClickListener( this );
		m_Letter_Z = (TextView) m_keyBoard.findViewById(R.id.letter_z);
		if( m_Letter_Z != null ) m_Letter_Z.setOnClickListener( this );
		
		// 辅助键点击事件	
		m_btn123 = (TextView) m_keyBoard.findViewById(R.id.edt_123);
		if( m_btn123 != null ) m_btn123.setOnClickListener( this );
		m_btnabc = (TextView) m_keyBoard.findViewById(R.id.edt_abc);
		if( m_btnabc != null ) m_btnabc.setOnClickListener( this );
		
		m_btnDelete = (TextView) m_keyBoard.findViewById(R.id.edt_delete);
		if( m_btnDelete != null ) m_btnDelete.setOnClickListener( this );
		m_btnOk = (TextView) m_keyBoard.findViewById(R.id.edt_ok);
		// The OK key is not given this object as its listener; it is bound only to m_onOkListener,
		// and only when one has been set.
		if( m_btnOk != null && m_onOkListener != null ) m_btnOk.setOnClickListener(m_onOkListener);
	}
	
	@Override
	public void onClick(View view) {
		// With no field there is nothing to edit, so every key, including the switch keys, does
		// nothing.
		if( m_edtText == null ){
			return; // 编辑器为空，直接返回
		}
		TextView btnView = (TextView) view;
		if( view.equals(m_btn123) || view.equals(m_btnabc) ){
			// 转换键盘
			changeKeyBoard(view);
		}else if( view.equals(m_btnDelete) ) {
			onDelete();
		}else if( !view.equals(m_btnOk) )
		{	
			//确定按钮不输入字符，其他普通按钮输入按键文字
			String strInput = btnView.getText().toString(); // 获取按键文字
			// OK presses insert nothing here; every other key inserts its full label at the
			// cursor.
			UpdateText( strInput );
		}
	}
	
	/**
	 * 更新输入框内容
	 * @param strInput :要插入到光标处的字符串
	 */
	public void UpdateText( String strInput ){
		if( m_edtText == null ){
			return;
		}
		String  strEdtText1 = "";   // 第一部分字符串
		String  strEdtText2 = "";   // 第二部分字符串
		// The text is split at the selection end, and the input is placed between the two halves.
		int nPos = m_edtText.getSelectionEnd(); // 获取到光标所在的Index + 1的位置
		if( m_edtText != null && m_edtText.getText() != null ){
			String strText = m_edtText.getText().toString();
			strEdtText1 = strText.substring(0, nPos);  // 获取到光标前面的字符
			strEdtText2 = strText.substring(nPos, strText.length());  // 获取到光标后面的字符
		}
		
		String strResult = strEdtText1 + strInput + strEdtText2; // 合并在一起
		// Insertion happens only for non-empty input and only when the joined text fits m_nMaxLen;
		// e.g. with a limit of 6, text 60000 plus input 600 gives length 8, so the text is left
		// unchanged. A null input is rejected here too, even though the concatenation above turned
		// it into the characters null.
		if( strInput != null && !strInput.equals("") && strResult.length() <= m_nMaxLen  ){
			m_edtText.setText(strResult);
			Editable rEdtText = m_edtText.getEditableText(); 
			int nSize = 0;  // 光标所有位置
			if( rEdtText != null ){
				strResult = rEdtText.toString(); 
			}else{
				strResult = "";
			}
			// The cursor moves to the end of the whole text, not to just after the inserted part:
			// inserting 5 into 12|3 yields 1253 with the cursor after the 3.
			nSize = strResult.length(); // 总字符长度
			int nSelection = nSize; // 设置光标位置
			m_edtText.setSelection( nSelection );
			
		}
	}
	
	/**
	 * Triggers whatever click listener the current OK key has; does nothing if the layout has no
	 * OK key.
	 */
	public void onOK(){
		if( m_btnOk != null){
			m_btnOk.performClick();
		}
	}
	
	/**
	 * Default for m_nMaxLen and the limit of the length filter on a created field.
	 */
	private static final int MAX_LENGTH = 12;
	public void onDelete(){
		if( m_edtText == null ){
			return;
		}
		String  strEdtText = m_edtText.getText().toString(); //  获取到整个字符串
		String  strEdtText1 = "";   // 第一部分字符串
		String  strEdtText2 = "";   // 第二部分字符串
		// Deletes the single character before the cursor: text 600 with the cursor at 2 becomes
		// 60, and the cursor then goes to the end.
		int nPos = m_edtText.getSelectionEnd(); // 获取到光标所在的Index + 1的位置
		if( m_edtText != null ){
			String strText = strEdtText;
			// At the start of the text nPos-1 is negative, so the left part stays empty and the
			// right part is the whole text; the text is unchanged, but the cursor still jumps to
			// the end.
			if (nPos-1 >=0)
				strEdtText1 = strText.substring(0, nPos-1);  // 获取到光标前面的字符
			if( strEdtText1 == null ){
				strEdtText1 = "";
			}
			strEdtText2 = strText.substring(nPos, strText.length());  // 获取到光标后面的字符
			if( strEdtText2 == null ){
				strEdtText2 = "";
			}
		}
		
		String strResult = strEdtText1 + strEdtText2; // 表示合并在一起
		// The shortened text is written back only when it fits m_nMaxLen; e.g. 8 characters under
		// a limit of 6 become 7 and are left as they were.
		if( strResult != null && strResult.length() <= m_nMaxLen ){
			m_edtText.setText(strResult);
			int nSelection = 0;  // 光标所在位置
			if( strResult.length() <= m_nMaxLen ){
				nSelection = strResult.length(); // 设置光标的位置在字符串的最后
			}else{
				nSelection = MAX_LENGTH;
			}
			m_edtText.setSelection(nSelection);  // 设置光标
		}
	}
	
	/**
	 * 获取EditBox内容
	 * */
	public String getData(){
		// Null when no field was created or supplied, so callers must check the result before
		// using it.
		return (m_edtText != null) ? m_edtText.getText().toString() : null;
	}
	
	/**
	 * Limit checked by UpdateText and onDelete; it is separate from the length filter on a created
	 * field.
	 */
	protected int m_nMaxLen = MAX_LENGTH;//最大长度
	/**
	 * Lets a caller supply its own field, for example after createEditBox with bCreateEditText
	 * false. This field is not added to the layout and gets no filter or touch listener here, and
	 * the keys act only once a field is set.
	 */
	public void setEditText( EditText  rEditText, int nMaxLen ){
		m_edtText = rEditText;
		m_nMaxLen = nMaxLen;
	}
	public void setMaxLen( int len ){
		m_nMaxLen = len;
	}
	public EditText getEditText() {
		return m_edtText;
	}
	/**
	 * 设置确定按钮监听
	 * @param lis
	 */
	public void setOnOkClickListener( OnClickListener lis ){
		// A null listener is ignored, so an OK listener can be replaced but not cleared.
		if( lis == null ){
			return;
		}
		if( m_btnOk != null){
			m_btnOk.setOnClickListener(lis);
		}
		// Stored so that InitKeyBoard applies it again after a keyboard switch or a later Init.
		m_onOkListener = lis;
	}
	
	/**
	 * Drops the keyboard, its key children and the field reference; afterwards onClick and
	 * UpdateText do nothing because the field is null.
	 */
	public void onDestroy(){
		if( m_keyBoard != null ){
			m_keyBoard.removeAllViews();
			m_keyBoard = null;
		}
		m_edtText = null;
		removeAllViews();	
	}
}
