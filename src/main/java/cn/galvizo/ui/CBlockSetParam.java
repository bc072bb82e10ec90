/*
 * Lets the user edit the numeric parameters of nine technical indicators inside a dialog, then
 * write them back to a global table. InitSetParam copies CGlobal.m_pnParam into a local array and
 * picks the spinner row for the requested indicator type. Each spinner change calls ResetView to
 * show one to three input rows and fills them from the local copy. Touching an input opens the
 * custom ymEditBox, and its OK button runs OnOkEvent, which stores the typed values and copies all
 * 30 slots back to CGlobal.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.ctrl.ymEditBox;
import cn.galvizo.l2.R;

//股票数据(选股)相关--设置参数
public class CBlockSetParam extends CBlock
{
	//指标
	protected int m_nIndSize = 7 ;	  //技术指标个数
	protected int m_nIndCurrent = 0 ;	 //当前选择指标
	private int m_nCurrent = 0 ;
	//设置参数
	private String[] m_pstrName = {"K线均线参数", "成交量均线参数", "MACD参数", "KDJ参数", "RSI参数", "WR参数", "VR参数", "资金流变", "大单比率"};
	/**
	 * Number of parameters each indicator uses, in the same order as m_pstrName; ResetView shows
	 * this many rows and OnOkEvent reads this many fields.
	 */
	private int m_pnSize[] = { 3, 2, 3, 3, 2, 1, 1, 1, 2 };
	/**
	 * Indicator type codes in spinner order; InitSetParam searches this array to turn the caller's
	 * type into a spinner position.
	 */
	private short[] m_sParamId = {32767, 2, 3, 
			4, 5, 6, 7, 8, 10};
	//指标参数
	private int m_pnParam[] = new int[30];
	
	protected Dialog m_dialog = null;
	protected TextView m_tvTitle = null;
	
	protected TextView m_tvParamSelect = null;
	protected Spinner m_selBox = null;
	protected LinearLayout m_llSelBox = null;
	
	protected TextView m_tvParam1Tv = null;
	protected EditText m_edtParam1Edt = null;
	protected TextView m_tvParam2Tv = null;
	protected EditText m_edtParam2Edt = null;
	protected TextView m_tvParam3Tv = null;
	protected EditText m_edtParam3Edt = null;
	
	protected LinearLayout m_llparamnum1content = null;
	protected LinearLayout m_llparamnum2content = null;
	protected LinearLayout m_llparamnum3content = null;
   
	//==================
	// 构建函数
	//==================	
	public CBlockSetParam(Context context)
	{
		super(context);
		LoadCardUi();
	}

	//==================
	// 构建函数
	//==================	
	public CBlockSetParam(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LoadCardUi();
	}

	//============================================================
	// 初始化对象
	//============================================================	 
	@Override
	public void InitBlock() {}
	
	/**
	 * 大小改变
	 */
	@Override
	public void Size()
	{
	}

	//==================
	// 绘图函数
	//==================
	@Override
	protected void OnDraw(Canvas canvas)
	{
	}

	//=========================================================
	//发送请求
	//=========================================================
	@Override
	public void RequestData()
	{
	}

	//============================================================
	// 键盘事件
	//============================================================
	@Override
	public void keyPressed( int keyCode )
	{
	}
	
    private void LoadCardUi()
    {
    	setOrientation(LinearLayout.VERTICAL);
    	m_strRequestInfo = "" ;
    	// The context is cast to Activity to reach its layout inflater, so this block must be
    	// created from an Activity context or the cast throws.
    	Activity rActivity = (Activity) getContext();
    	if( rActivity != null ){
	        View view = rActivity.getLayoutInflater().inflate(R.layout.cstock_setparam, null);
	        
	        m_tvParamSelect = (TextView) view.findViewById(R.id.e_paramselecttv);
	        m_llSelBox = (LinearLayout) view.findViewById(R.id.e_selectstr);
	        m_selBox = (Spinner) view.findViewById(R.id.e_selbox);
	        
	        m_tvParam1Tv = (TextView) view.findViewById(R.id.e_paramnum1tv);
	        m_edtParam1Edt = (EditText) view.findViewById(R.id.e_paramnum1edt);
	        // The listener returns true to consume the touch, so the custom ymEditBox is used for
	        // input (type 1, at most 6 characters).
	        m_edtParam1Edt.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	v.requestFocus();
	            	OnYmEditInputMethod(m_edtParam1Edt, 1, 6);
	            	return true;
	            }
	          });
	        m_tvParam2Tv = (TextView) view.findViewById(R.id.e_paramnum2tv);
	        m_edtParam2Edt = (EditText) view.findViewById(R.id.e_paramnum2edt);
	        m_edtParam2Edt.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	v.requestFocus();
	            	OnYmEditInputMethod(m_edtParam2Edt, 1, 6);
	            	return true;
	            }
	          });
	        m_tvParam3Tv = (TextView) view.findViewById(R.id.e_paramnum3tv);
	        m_edtParam3Edt = (EditText) view.findViewById(R.id.e_paramnum3edt);
	        m_edtParam3Edt.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	v.requestFocus();
	            	OnYmEditInputMethod(m_edtParam3Edt, 1, 6);
	            	return true;
	            }
	          });
	        
	        m_llparamnum1content = (LinearLayout) view.findViewById(R.id.e_paramnum1content);
	        m_llparamnum2content = (LinearLayout) view.findViewById(R.id.e_paramnum2content);
	        m_llparamnum3content = (LinearLayout) view.findViewById(R.id.e_paramnum3content);
	        
	        // The rows and labels found above are kept in fields so that ResetView can later
	        // detach them and re-add them to their row containers.
	        this.addView(view);
    	}
    }
    
	protected boolean OnMouseUp(int x, int y) {
		return false;
	}
    
    @Override
    protected void HideYmEditInput(){
    	// The box is detached only when it exists, so this is harmless before the first input.
    	if(m_ymEditBox!=null)
    		this.removeView(m_ymEditBox);
    }
    
    //显示输入法
    @Override
    public void OnYmEditInputMethod(EditText rEditText,int nType, int nLen){
    	// The box is removed first because it is re-added at the end, and adding a view that still
    	// has a parent throws.
    	HideYmEditInput() ;
    	// The box is created once and reused; later calls only rebind it to the touched EditText.
    	if( m_ymEditBox == null ){
    		m_ymEditBox = cn.galvizo.ctrl.ymEditBox.createEditBox(this.getContext(), nType, "", false) ;
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		m_ymEditBox.setLayoutParams(params);
    	}
    	// OK saves the values with OnOkEvent and then closes the dialog passed to InitSetParam.
    	m_ymEditBox.setOnOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HideYmEditInput() ;
				OnOkEvent();
				if(m_dialog!=null)
					m_dialog.dismiss();
				v.setPressed(false);
			}
		});
    	if( m_ymEditBox != null )
    		m_ymEditBox.setEditText(rEditText, nLen);
    	this.addView(m_ymEditBox);
    }
    
    //确认事件---返回值
	public void OnOkEvent()
	{
		// Sets a global flag asking for the settings to be saved.
		CGlobal.g_bWantSaveSets = true;
		// Only the fields shown for the current indicator are read. An empty field keeps its
		// previous value. For example, with MACD (position 2, three parameters), slots 6, 7 and 8
		// are updated.
		for( int i=0; i<m_pnSize[m_nIndCurrent]; i++ ){
			String strvalue = "";
			if( i==0 ){
				if(m_edtParam1Edt.getText()!=null){
					strvalue = m_edtParam1Edt.getText().toString();{
						if(strvalue!=null&&strvalue.length()!=0){
							m_pnParam[m_nIndCurrent*3 + i] = Integer.valueOf(strvalue);
						}
					}
				}
			}else if( i==1 ){
				if(m_edtParam2Edt.getText()!=null){
					strvalue = m_edtParam2Edt.getText().toString();{
						if(strvalue!=null&&strvalue.length()!=0){
							m_pnParam[m_nIndCurrent*3 + i] = Integer.valueOf(strvalue);
						}
					}
				}
			}else if ( i==2 ){
				if(m_edtParam3Edt.getText()!=null){
					strvalue = m_edtParam3Edt.getText().toString();{
						if(strvalue!=null&&strvalue.length()!=0){
							m_pnParam[m_nIndCurrent*3+i] = Integer.valueOf(strvalue);
						}
					}
				}
			}
		}
		// The whole local array, including indicators that were not edited, replaces the global
		// table.
		for( int m=0; m<30; m++ ){
			CGlobal.m_pnParam[m] = m_pnParam[m];
		}
	}

	//取消事件---删除栈
	public void OnCancelEvent()
	{
		// Removes this block through the stock manager.
		CStockManager.stock.DelBlock();
	}
	
	//初始数据
	public void InitSetParam(CBlock blockBack, short sIndType,Dialog dialog)
	{
		m_blockBack = blockBack;
		m_dialog = dialog;
		m_strBlockTitle = "设置指标参数" ;
		short sPos = 0 ;
		// Edits go into a local copy, so the global table changes only when OnOkEvent runs.
		for( int i=0; i<30; i++ ){
			m_pnParam[i] = CGlobal.m_pnParam[i];
		}
		// For example, type 5 matches index 4 (RSI). A type that is not in the list leaves the
		// position at 0.
		for( int i=0; i<m_sParamId.length; i++ ){
			if( sIndType == m_sParamId[i] ){
				sPos = ( short ) i ;
				break ;
			}
		}
		
		//初始化 大小
		if( m_tvTitle != null ){
			m_tvTitle.setTextSize(CGlobal.g_FontSize);
			m_tvTitle.setTextColor(CGlobal.g_rgbText);	
			m_tvTitle.setText(m_strBlockTitle);
		}
		m_tvParamSelect.setText("参数名:");
		m_tvParamSelect.setTextSize(CGlobal.g_FontSize-3);
		m_tvParamSelect.setTextColor(CGlobal.g_rgbText);	
		m_tvParam1Tv.setText("指标参数1:");
		m_tvParam1Tv.setTextSize(CGlobal.g_FontSize-3);
		m_tvParam1Tv.setTextColor(CGlobal.g_rgbText);	
		m_tvParam2Tv.setText("指标参数2:");
		m_tvParam2Tv.setTextSize(CGlobal.g_FontSize-3);
		m_tvParam2Tv.setTextColor(CGlobal.g_rgbText);	
		m_tvParam3Tv.setText("指标参数3:");
		m_tvParam3Tv.setTextSize(CGlobal.g_FontSize-3);
		m_tvParam3Tv.setTextColor(CGlobal.g_rgbText);	
	
		if (m_selBox != null){
			// Selects the indicator for the requested type.
			m_selBox.setSelection(sPos);
			m_selBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The spinner position indexes m_pnSize and the three-slot blocks of
					// m_pnParam, so the spinner entries must keep the same order as m_sParamId.
					m_nIndCurrent = position ;
					ResetView(m_pnSize[m_nIndCurrent]) ;
					for( int i=0; i<m_pnSize[m_nIndCurrent]; i++ ){
						if( i==0 ){
							m_edtParam1Edt.setText(""+m_pnParam[m_nIndCurrent*3 + i]);
						}else if ( i==1 ){
							m_edtParam2Edt.setText(""+m_pnParam[m_nIndCurrent*3 + i]);
						}else if ( i==2 ){
							m_edtParam3Edt.setText(""+m_pnParam[m_nIndCurrent*3 + i]);
						}
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
		m_strOK = "保存";
		m_bShowKBButton = false;
	}
	
	/**
	 * Clears all three row containers and refills the first nSize of them. For example, nSize 2
	 * shows rows 1 and 2 and leaves row 3 empty. Removing the views first keeps a row from being
	 * added twice.
	 */
	public void ResetView(int nSize){
		if( m_llparamnum1content != null ){
			m_llparamnum1content.removeAllViews() ;
			if( nSize >= 1 ){
				m_llparamnum1content.addView(m_tvParam1Tv);
				m_llparamnum1content.addView(m_edtParam1Edt);
			}
		}
		if( m_llparamnum2content != null ){
			m_llparamnum2content.removeAllViews() ;
			if( nSize >= 2 ){
				m_llparamnum2content.addView(m_tvParam2Tv);
				m_llparamnum2content.addView(m_edtParam2Edt);
			}
		}
		if( m_llparamnum3content != null ){
			m_llparamnum3content.removeAllViews() ;
			if( nSize >= 3 ){
				m_llparamnum3content.addView(m_tvParam3Tv);
				m_llparamnum3content.addView(m_edtParam3Edt);
			}
		}
	}
}
