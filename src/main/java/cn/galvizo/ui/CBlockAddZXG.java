/*
 * Lets the user view, reorder, add to and delete from the goods list held in CGlobal.g_vZXG. Typed
 * input or the add button starts a search in a dialog hosting CBlockSearch, and a draggable
 * ymListView shows the list with a two-step delete control on each row. Changes are either applied
 * locally or sent to a server: callers fill m_vZXG with goods IDs and set m_nOperation, then
 * WriteData serialises the request and ReadData parses the reply, drops the IDs that failed, and
 * applies the rest through UpdatelocalZXG. m_vtViewZXG is the on-screen copy of the list; dragging
 * reorders it and sets m_bNeedToUpdateZXG, after which checkSaveZXGOperation asks whether to write
 * it back.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.ymListView;
import cn.galvizo.data.CGoods;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CBlockAddZXG extends CBlock {
	
	/**
	 * Goods IDs for the pending request. WriteData sends each one, ReadData removes any ID the
	 * server reports as failed, and UpdatelocalZXG applies the IDs that are left.
	 */
	public Vector<Integer> m_vZXG = new Vector<Integer>();
	/**
	 * On-screen copy of g_vZXG, kept index-aligned with m_listItem. A drag reorders it, and it
	 * reaches g_vZXG only when the user confirms the save dialog.
	 */
	protected Vector<CGoodsName> m_vtViewZXG = new Vector<CGoodsName>();
	/**
	 * Names matched by index to m_vZXG. UpdatelocalZXG takes the name at the same index for a
	 * newly added entry and uses "" when there is none.
	 */
	public Vector<String> m_vtStrName = new Vector<String>();
	/**
	 * 1 adds and 2 deletes in UpdatelocalZXG. UploadAllGoods and OverWriteAllGoods(CBlock) set 0,
	 * which changes nothing locally. The value is sent as a short and also picks the alert title
	 * and message.
	 */
	private short				m_nOperation = 1;
	/**
	 * 0 means no single goods was given; InitAddZXG then marks the exchange done instead of
	 * queuing an ID.
	 */
	private int					m_nGoodsID;
	private String				m_strGoodsName = "";
	
	protected EditText        	m_edtInput = null;
	protected TextView			m_tvAddTextView = null;
	protected TextView			m_tvDelTextView = null;
	protected ImageView			m_ImgAdd = null;
	
	/**
	 * Added to CGlobal.g_FontSize for the two title TextViews.
	 */
	protected static int		m_nTitleFontSizeDiff = 5;
	
	protected ymListView		m_ymListView = null;
	protected ZXGListAdapter 	m_zxgListAdapter = null;
	protected ArrayList<HashMap<String, Object>> m_listItem = new ArrayList<HashMap<String, Object>>();
	
	protected AlertDialog 		m_SearchResultDialog = null;
	protected CBlockSearch		m_blockSearch = null;
	/**
	 * Prefixes checked by IsNeedSearch: a 3- or 4-digit input that starts with any of them is
	 * refused as matching too many goods, for example "6001" or "3005".
	 */
	protected static String[] 	m_strInvalidateCode = {"600", "000", "002", "900", "500", "300", "010", "020", "030", "040", "050", "060", "070", "080", "090"};
	
	public CBlockAddZXG( Context context ) {
		super( context );
	}
	
	public CBlockAddZXG( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}


    /**
     * Accepts only another CBlockAddZXG; any other block returns false without calling super.
     * m_bSocketed is carried over only when super.OnReSume succeeds.
     */
    public boolean OnReSume(CBlock block) {
		boolean bLabel = false;
		
		if(block instanceof CBlockAddZXG)
		{
			bLabel = super.OnReSume(block);
			if(bLabel)
			{
				m_bSocketed = ((CBlockAddZXG)block).m_bSocketed;
			}
		}
		
		return bLabel;
	}
 
	public void InitBlock() {
		super.InitBlock();
		
		Activity rActivity = ( Activity ) getContext();
		if( rActivity != null )
		{
			m_tvAddTextView = ( TextView ) getViewById(R.id.addzxg_addtextview);
			if(m_tvAddTextView != null)
			{	
				m_tvAddTextView.setTextSize(CGlobal.g_FontSize + m_nTitleFontSizeDiff);
				m_tvAddTextView.setTextColor( CGlobal.g_rgbHighlight );
				m_tvAddTextView.setText("添加自选");
			}
			
			m_tvDelTextView = ( TextView ) getViewById(R.id.delzxg_textview);
			if(m_tvDelTextView != null)
			{	
				m_tvDelTextView.setTextSize(CGlobal.g_FontSize + m_nTitleFontSizeDiff);
				m_tvDelTextView.setTextColor( CGlobal.g_rgbHighlight );
				m_tvDelTextView.setText("删除自选");
			}
			
			m_edtInput = ( EditText ) getViewById(R.id.addzxg_inputedt);			
			if( m_edtInput != null )
			{
				/* 限制EditText 的数值长度格式为最多6长度. */
				m_edtInput.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 6 ) } );
				/* 设置为单行输入模式. */
				m_edtInput.setSingleLine();
				m_edtInput.setHint("请输入拼音或股票代码");
				// Every touch opens the custom input box and re-registers its OK handler, which
				// hides the box and runs OnAddClick. Returning true consumes the event, so the
				// EditText's own touch handling does not run and focus is requested by hand.
				m_edtInput.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) 
					{
						OnYmEditInputMethod(m_edtInput, 6);
	    				m_ymEditBox.setOnOkClickListener(new OnClickListener() {
							public void onClick(View v) {
								HideYmEditInput();
								OnAddClick();
								v.setPressed(false);
							}
	    				});
	    				
	    				v.requestFocus();
	    				return true;
	    			}
		        });
				// Searches automatically once the text is exactly 4 all-text characters or exactly
				// 6 digits, for example at the sixth digit of "123456". The box is not cleared on
				// this path, so the input stays visible while the dialog searches.
				m_edtInput.addTextChangedListener( new TextWatcher() {
					public void afterTextChanged( Editable s ) {
						if(s.toString() != null && s.toString().length() == 4)
						{	
							  if(CGlobal.IsAllText(s.toString()))
							  {
								  HideYmEditInput();
								  AddResearch();	
							  }
						}
						else if(s.toString() != null && s.toString().length() == 6)
						{		
							  if(CGlobal.IsAllNum(s.toString()))
							  {
							      HideYmEditInput();
							      AddResearch();
							  }
						}
					}

					public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
					
					public void onTextChanged( CharSequence s, int start, int before, int count ) {}
				});
			}
			
			// 添加按钮到自选表
			m_ImgAdd = ( ImageView ) getViewById( R.id.e_addimg );
			if( m_ImgAdd != null )
			{	
				m_ImgAdd.setClickable(true);
				m_ImgAdd.setFocusable(true);
				m_ImgAdd.setOnClickListener( new OnClickListener() {
					public void onClick( View v ) {
						OnAddClick();
					}
				});
			}
		
			// Builds the list view and fills it from g_vZXG.
			SetContentView();
		}
	}
	
	/**
	 * Does nothing; requests start only through RequestUpdateZXG or UploadGoods.
	 */
	public void RequestData()
	{
		
	}
	
	/**
	 * 添加的按钮事件函数
	 */
	protected void OnAddClick()
	{
		AddResearch();
		ReSetInput();
	}
	
	/**
	 * 重置输入词
	 */
	protected void ReSetInput()
	{
		if( m_edtInput != null )
		{
			m_edtInput.setText( "" );
		}
	}
	
	/**
	 * 判断自选是否改变
	 * @return true 改变
	 * @return false 未改变
	 */
	protected boolean checkSaveZXGOperation()
	{
		if(!m_bNeedToUpdateZXG)
			return false;
		
		// 弹出保存自选对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Save replaces the contents of g_vZXG with m_vtViewZXG in the new order. It then uploads
		// the whole list when a user name is set and the login type is nonzero, and otherwise
		// saves through UpdatelocalZXG.
		builder.setTitle("温馨提示").setMessage("您的自选有更新，是否保存？").setCancelable(false).setPositiveButton("保存",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	if(m_bNeedToUpdateZXG)
		        		{
			        		CGlobal.g_vZXG.removeAllElements();
			        		
			    			int nSize = m_vtViewZXG.size();
			    			for(int i = 0; i < nSize; i++)
			    			{
			    				CGlobal.g_vZXG.addElement(m_vtViewZXG.elementAt(i));
			    			}
			    		
			    			if(CGlobal.m_strUserName.length() > 0 && CGlobal.m_sLogin_Type != 0)
			    			{
	    					    // 上传自选到服务器
				    			UploadAllGoods();
			    			}
			    			else
			    			{
		     					UpdatelocalZXG();
			    			}
		        			m_bNeedToUpdateZXG = false;
		        		}
		            }
		        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            // Cancel discards the reorder by reloading m_vtViewZXG from g_vZXG and
		            // redrawing.
		            public void onClick(DialogInterface dialog, int id) {
		            	if(dialog!=null)
		            		dialog.dismiss();
		            	
		            	if(m_vtViewZXG != null)
		            	{
		            		m_vtViewZXG.removeAllElements();
		            		int nSize = CGlobal.g_vZXG.size();
		            		for(int i = 0;i < nSize;i++)
			            	{
			            		m_vtViewZXG.addElement(CGlobal.g_vZXG.elementAt(i));
			            	}
		            	}
		            	
			    		SetContentView();
			    		m_bNeedToUpdateZXG = false;
		            }
		        });
		AlertDialog alert = builder.create();
		alert.show();
		
		return true;
	}
	
	/**
	 * 重新查询
	 * 请求前，判断合法性
	 */
	protected void AddResearch()
	{
		String strCode = m_edtInput.getText().toString();
		if( strCode.length() >= 6 )
		{
			if( CGlobal.IsAllNum( strCode ) )
			{
				int nID = Integer.valueOf( strCode );
				if(VerifyIsZXG(nID ))
					return;
				
				// Clears the done flag so the upcoming exchange is treated as pending.
				m_bSocketed = false;
			}
			
			OnReSearchZXG( strCode );	
		}
		else if(strCode.length() == 0){
			m_edtInput.requestFocus();
			ShowAlert("添加自选","请点击左边股票输入框，输入拼音或股票代码。", "确定");
		}
		else
		{
			/* 判断输入是否需要查询*/
			if( IsNeedSearch( strCode ) )
			{
				OnReSearchZXG( strCode );	
			}
			else 
			{
				ShowAlert("添加自选", strCode+"匹配股票较多，请重新输入。", "确定");
			}
		}
	}
	
	/**
	 * Traced: any single character returns false, as do "12", "6001" (prefix "600") and "0301"
	 * (prefix "030"). "601", two or more letters such as "ab", and any five-character input return
	 * true.
	 */
	protected boolean IsNeedSearch(String strNameCode)
	{
		if(strNameCode.length() < 5 && (CGlobal.IsAllNum( strNameCode ) || strNameCode.length() <= 1))
		{
			if(strNameCode.length() >= 3 && strNameCode.length() <= 4)
			{
				for(int i=0; i<m_strInvalidateCode.length; i++)
		    	{
		    		if(strNameCode.startsWith(m_strInvalidateCode[i]))
		    		{
		    			return false;
		    		}
		    	}
				return true;
			}
			return false;
		}
		
		return true;
	}

	/**
	 * 添加自选单只股票
	 * 修改自选
	 * @param nGoodsID
	 * @param strGoodsName
	 * @param isAdd true添加，false 删除
	 */
	protected void AddOnlyOneZXG(int nGoodsID, String strGoodsName, boolean isAdd )
	{
		m_bSocketed = false;
		if(m_vtStrName == null)
			m_vtStrName = new Vector<String>();
		else
			m_vtStrName.removeAllElements();
		
		m_vtStrName.addElement(strGoodsName);
		m_strGoodsName = strGoodsName;
		if(isAdd)
		{
			InitAddZXG((CBlock)null, (short)1, nGoodsID);
		}else{
			if(m_vZXG != null)
				m_vZXG.removeAllElements();	
		}
	}

	/**
	 * 判断是否是自选
	 * @param  nCode 股票ID
	 * @return true 是自选
	 * @return false 不是自选
	 */
	protected boolean VerifyIsZXG(int nCode)
	{
		if( CGlobal.FindGoods( CGlobal.g_vZXG, nCode ) >= 0 )
		{
			ShowAlert("添加自选", nCode+"已是您自选，请重新添加。", "确定");
			return true;
		}
		
		return false;
	}
	
	/**
	 * 创建添加自选对话框
	 * @param strInput 用户输入
	 */
	protected void OnReSearchZXG( String strInput )
	{
		if( m_SearchResultDialog == null || m_blockSearch == null)
		{
			m_blockSearch = new CBlockSearch(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			m_blockSearch.setLayoutParams(params);
			m_blockSearch.setOrientation( android.widget.LinearLayout.VERTICAL );
			m_blockSearch.m_blockAdd = this;
			
			// Built on CStock.m_instance rather than this view's context.
			m_SearchResultDialog = new AlertDialog.Builder( CStock.m_instance )
				.setTitle("添加自选")
				.setView( m_blockSearch )
				.setPositiveButton("完成", new DialogInterface.OnClickListener() 
			{				
				public void onClick( DialogInterface dialog, int whichButton ) 
				{			
					if( m_vZXG != null )
						m_vZXG.removeAllElements();
					
					if(m_blockSearch.m_pGN != null 
							&& m_blockSearch.m_pGN.length > 0 
							&& m_blockSearch.nSelectedLinePostin < m_blockSearch.m_pGN.length)
					{
						CGoodsName goods = m_blockSearch.m_pGN[m_blockSearch.nSelectedLinePostin];
						AddOnlyOneZXG( goods.m_nGoodsID, goods.m_strName, true);
						m_blockSearch.nSelectedLinePostin = 0;
					}
					
					if(m_vZXG != null && m_vZXG.size() > 0 && !VerifyIsZXG(m_vZXG.elementAt( 0 )))
					{
						if(CGlobal.m_strUserName.length() > 0 && CGlobal.m_sLogin_Type != 0)
						{ 
							RequestUpdateZXG();
						}
						else
						{
							saveZXG(m_vZXG.elementAt( 0 ), m_strGoodsName, (short)1 );
							SetContentView();
						}
					}
					
					dialog.dismiss();
				}	
			} )
			.create();
			
			m_blockSearch.m_SearchResultDialog = m_SearchResultDialog;
		}
		
		m_blockSearch.m_bAddZxg = true;
		// Array size and copy length are both the character count. For ASCII letters and digits
		// each character is one byte, so "abc" becomes the 3 bytes of "ABC".
		m_blockSearch.m_pbSearchInput = new byte[strInput.length()];
		m_blockSearch.m_bSocketed = false;
		String strText = strInput;
		if(! CGlobal.IsAllNum(strText))
		{
			strText = strText.toUpperCase();
		}
		System.arraycopy( strText.getBytes(), 0, m_blockSearch.m_pbSearchInput, 0, strText.length() );
	
		m_blockSearch.RequestData();
	}
	
	public void Size()
	{
		super.Size();
	}

	/**
	 * Rows show goods from m_list, which is the same list object as m_listItem. A row tap opens
	 * CBlockPicCur for that goods, and each row carries its own pair of delete listeners.
	 */
	protected class ZXGListAdapter extends SimpleAdapter
	{
		protected int m_ngravity = Gravity.CENTER;
		protected int m_nTextColor = CGlobal.g_rgbText;
		protected List<? extends Map<String, Object>> m_list = null;
		
		public ZXGListAdapter(Context context,
				List<? extends Map<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			m_list = data;
		}
		
		/**
		 * Inflates a fresh row on every call when the context is an Activity, so listeners and
		 * delete state are never shared between recycled rows.
		 */
		public View getView(int int_Position, View convertView, ViewGroup viewGroup) {
			Context context = getContext();
			if(context instanceof Activity) { 
				Activity activity = (Activity)context;
				convertView = activity.getLayoutInflater().inflate(R.layout.czxg_list, viewGroup, false);
			}
			
			View view = convertView;
			if(view instanceof LinearLayout) {
				LinearLayout lineView = (LinearLayout)view;
				
				HashMap<String, Object> map = null;
				if(m_list != null && m_list.size() > int_Position) {
					map = (HashMap<String, Object>)m_list.get(int_Position);
				}
				
				if(map != null) {
					CGoodsName rGoods = (CGoodsName)map.get("zxg_goods");
					String strGoodsName = rGoods.m_strName;
					int nGoodsCode = rGoods.m_nGoodsID;
					
					CGoods rgoods = new CGoods();
					CField rfield = new CField(null);
					
					rgoods.m_nGoodsID = nGoodsCode;
					// The code text comes from a CField whose m_sID is -2, valued by
					// CGoods.GetValue for that ID.
					rfield.m_sID = (short)-2;
					rfield.m_lValue = rgoods.GetValue(rfield.m_sID);
				
					TextView rTvCode = (TextView)lineView.findViewById(R.id.zxg_code);
					rTvCode.setTextColor(CGlobal.g_rgbNameCode);
					rTvCode.setTextSize(CGlobal.g_FontSize);
					rTvCode.setText(rfield.GetString());
					
					TextView rTvName = (TextView)lineView.findViewById(R.id.zxg_name);
					rTvName.setTextColor(CGlobal.g_rgbText);
					rTvName.setTextSize(CGlobal.g_FontSize);
					rTvName.setText(strGoodsName);
					
			    	ImageView rImgDelCancel = (ImageView)lineView.findViewById(R.id.delete_buttoncancel);					    	
			    	ImageButton rImgDelOk = (ImageButton)lineView.findViewById(R.id.delete_buttonok);
			    	DeleteListener rDelListenere = new DeleteListener(lineView, rGoods);
			    	DeleteShowListener rDelIsShowListener = new DeleteShowListener(rImgDelOk, rDelListenere);
			    	rDelListenere.SetDeleteShowListener(rDelIsShowListener);
			    	if(rImgDelCancel != null)
			    		rImgDelCancel.setOnClickListener(rDelIsShowListener);
			    	
			    	if(rImgDelOk != null)
			    	{
			    		rImgDelOk.setOnClickListener(rDelListenere);
			    		
			    		// Restores the confirm state on a freshly inflated row when the goods was
			    		// already marked, so a pending delete survives ShowZXG or scrolling.
			    		if(rGoods != null && rGoods.m_bWillDelete)
			    		{
			    			rImgDelOk.performClick();
			    		}
			    	}
			    	
			    	final Integer nGoodsID = nGoodsCode;
					final String strName = strGoodsName;
			    	
					lineView.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
			    			// When the save dialog is raised instead, navigation waits for the
			    			// user's choice.
			    			if(!checkSaveZXGOperation())	
			    			{
								CBlockPicCur block = ( CBlockPicCur ) SwitchBlock( R.layout.cstock_piccur, R.id.c_block );
								
								// The L2 permission result is passed straight to InitPicCur.
								if(CGlobal.HasL2Permission())
		    					{
									block.InitPicCur(CBlockAddZXG.this, true);
		     					}
		     					else
		     					{
		     						block.InitPicCur(CBlockAddZXG.this, false);
		     					}
								block.SetGoods(new CGoods(nGoodsID.intValue(), strName));
								AddBlock( block ); 
			    			}
			    			
			    		}
			       });
				}
			}
			
			return view;
		}
		
		public void SetGravity(int ngravity) {
			m_ngravity = ngravity;
		}
		
		public void SetTextColor(int nColor) {
			m_nTextColor = nColor;	
		}
	}
	
	/**
	 * Moves the item at the same indexes in m_vtViewZXG and m_listItem, keeping the two lists
	 * aligned. For example, from 0 to 2 on [A,B,C,D] gives [B,C,A,D]. Out-of-range indexes or from
	 * == to are ignored. Only the pending-save flag is set; g_vZXG is untouched.
	 */
	protected ymListView.DragListener OnDrag = new ymListView.DragListener() {
		public void drag(int from, int to) {
			Vector<CGoodsName> vtZXG = m_vtViewZXG;
			int nSize = vtZXG.size();
			
			if(from >= 0 && from < nSize
					&& to >= 0 && to < nSize
					&& m_listItem != null && from != to) {
				CGoodsName rGoodsName = vtZXG.remove(from);
				vtZXG.insertElementAt(rGoodsName, to);
				
				HashMap<String, Object> map = m_listItem.remove(from);
				m_listItem.add(to, map);
				
				m_zxgListAdapter.notifyDataSetChanged();
				
				m_bNeedToUpdateZXG = true;
			}
		}
	};
	
	/**
	 * The list view is created and added only once; later calls just refill it and reset the
	 * title.
	 */
	public void SetContentView()
	{		
		if(m_ymListView == null) {
			m_ymListView = createOneymListView();
			m_ymListView.setDragListener(OnDrag);
			
			addView( m_ymListView ); 
		}
		
		ShowZXG();
		ReSetTitle();
	}
	
	public void ReSetTitle()
	{
		SetTitleView("自选股管理");
	}
	
	/**
	 * Reloads m_vtViewZXG from g_vZXG, which drops any unsaved reorder, then rebuilds one map per
	 * goods under the key "zxg_goods".
	 */
	protected void ShowZXG() {
		if(m_ymListView == null || m_vtViewZXG == null)
			return;

		m_vtViewZXG.removeAllElements();
		int nSize = CGlobal.g_vZXG.size();
		
		if(m_vtViewZXG.size() == 0)
		{
			for(int i = 0;i < nSize;i++)
			{
				m_vtViewZXG.addElement(CGlobal.g_vZXG.elementAt(i));
			}
		}
		
		// The existing list is cleared rather than replaced, because the adapter keeps the
		// reference it was built with.
		if(m_listItem == null) 
			m_listItem = new ArrayList<HashMap<String, Object>>();
		else
			m_listItem.clear();
		
		nSize = m_vtViewZXG.size();
		for(int i = 0;i < nSize;i++) {
			CGoodsName rGoods = m_vtViewZXG.elementAt(i);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("zxg_goods", rGoods);
			
			m_listItem.add(map);
		}
		
		if(m_zxgListAdapter == null)
			m_zxgListAdapter = new ZXGListAdapter(getContext(), m_listItem, R.layout.czxg_list, new String[]{"zxg_name", "zxg_code"}, new int[]{R.id.zxg_name, R.id.zxg_code});
		
		m_zxgListAdapter.notifyDataSetChanged();
		m_ymListView.setAdapter(m_zxgListAdapter);
	}
	
	/**
	 * Starts the socket exchange; the progress dialog appears only if the exchange is still
	 * pending afterwards. ReadData's final post dismisses it. Callers must clear m_bSocketed
	 * themselves beforehand.
	 */
	public void RequestUpdateZXG()
	{				
		StartSocket();	
		
		if(!m_bSocketed)
		{
			if(m_progress == null)
				InitProgressDialog();
			m_progress.setMessage(m_strRequestInfo);
	    	m_progress.show(); 		
		}
	}

	/**
	 * Operation 1 or 2 sets the progress text; other values leave it unchanged. An ID of 0 marks
	 * the exchange done, so GetDataType returns 0, and calls InitData. Any other ID becomes the
	 * only entry in m_vZXG.
	 */
	public void InitAddZXG(CBlock blockBack, short nOperation, int nGoodsID)
	{
		m_blockBack = blockBack;		
		m_strOK = "确定";
		m_nOperation = nOperation;
		m_nGoodsID = nGoodsID;
		m_bShowKBButton = false;
		if(nOperation == 1)
		{
			m_strRequestInfo = "正在添加自选";
		}else if(nOperation == 2)
		{
			m_strRequestInfo = "正在删除自选";	
		}
		
		if(m_nGoodsID == 0)
		{
			m_bSocketed = true;
			InitData();
		}
		else
		{
			m_vZXG.removeAllElements();
			m_vZXG.addElement(new Integer(m_nGoodsID));	
		}
	}
	
	protected void InitData()
	{
	}
	
	protected void OnDraw( Canvas canvas )
	{
	}
	
	public void keyPressed ( int keyCode )
	{	
	}
	
	protected boolean OnMouseUp( int x, int y )
	{
		return false;
	}
	
	/**
	 * Reply layout: an int status and a string. A negative status shows that string. Otherwise
	 * come an int date, an int time and an int count, followed by that many entries of int ID, int
	 * code and string. Every path ends the socket thread and returns true, and all UI work is
	 * posted to handlers.
	 */
	public boolean ReadData( final DataInputStream dis, CThreadSocket ts )
	{		
		try
		{
			int nError = dis.readInt();
			final String strError = CGlobal.ReadString(dis);
			if( nError < 0)
			{
				// Alerts go to m_blockBack when one is set, and otherwise to
				// CStockManager.stock.m_block.
				if(m_blockBack != null)
        		{
					m_blockBack.m_handler.post(new Runnable() {			
						
						public void run() 
						{
        				   m_blockBack.ShowAlert(strError, "确定");
						}
					});
        		}
				else if(CStockManager.stock.m_block != null)
				{
					CStockManager.stock.m_block.m_handler.post(new Runnable() {
						public void run() 
						{
							CStockManager.stock.m_block.ShowAlert(strError, "确定");
						}
					});
				}
			}
			else
			{
				int nData = dis.readInt();
				final int nTime = dis.readInt();
				int size = dis.readInt();
				if( size > 0 )
				{
					String errInfo = "";
					for( int i = 0; i < size; i++ )
					{
						int n = dis.readInt();
						// Removes only the first matching ID; the break keeps the loop from
						// running on after the vector has shifted.
						for( int j = 0; j < m_vZXG.size(); j++ )
						{
							Integer id = ( Integer ) m_vZXG.elementAt( j );
							if(id.intValue() == n )
							{
								m_vZXG.removeElementAt( j );
								break;
							}
						}
						int err = dis.readInt();
						String str = CGlobal.ReadString(dis);
						// A code of 1 replaces the server text with a fixed message.
						if( err == 1 )
						{
							str = "匹配不正确，请重新输入。";
						}
						errInfo += ( n + "  " + str + "\n" );
					}
					
					final String strMessage = errInfo;
					if(m_blockBack != null)
	        		{
						m_blockBack.m_handler.post(new Runnable() {			
							
							public void run() 
							{
								String strTitle;
								if(m_nOperation == 1)
								{
									strTitle = "添加自选";
								}else if(m_nOperation == 2)
								{
									strTitle = "删除自选";
								}
								else
									strTitle = "更新自选";
								
								m_blockBack.ShowAlert(strTitle, strMessage, "确定");
							}
						});
	        	
	        		}
					else if(CStockManager.stock.m_block != null)
					{
						CStockManager.stock.m_block.m_handler.post(new Runnable() {
							public void run() 
							{
								String strTitle;
								if(m_nOperation == 1)
								{
									strTitle = "添加自选";
								}else if(m_nOperation == 2)
								{
									strTitle = "删除自选";
								}
								else
									strTitle = "更新自选";
								
				        		CStockManager.stock.m_block.ShowAlert(strTitle, strMessage, "确定");
							}
						});
					}
				}
				
				// Posted after the failure alerts. It applies the surviving IDs, empties m_vZXG
				// and redraws, all on the handler's thread.
				m_handler.post(new Runnable() {			
					
					public void run() 
					{
						UpdatelocalZXG( );

						m_vZXG.removeAllElements();
						ShowZXG();
					}
				});
				
				// Only a reply with no failed entries stores the date and time into both the local
				// and server globals and requests a settings save.
				if( size == 0 )
				{
					CGlobal.g_nLocalZXGDate = nData;
					CGlobal.g_nLocalZXGTime = nTime;
					CGlobal.g_nServerZXGDate = nData;
					CGlobal.g_nServerZXGTime = nTime;
					CGlobal.g_bWantSaveSets = true;
					if(m_blockBack != null)
	        		{
						m_blockBack.m_handler.post(new Runnable() {			
							
							public void run() 
							{
								String strMessage = "";
								if(m_nOperation == 1)
								{
									strMessage = "自选添加成功";
								}else if(m_nOperation == 2)
								{
									strMessage = "自选删除成功";
								}else if(m_nOperation == 0)
								{
									strMessage = "自选更新成功";
								}
								
								
								// A CBlockGrid back block with m_sGroup 12 is reloaded and redrawn
								// before the success alert.
								if(m_blockBack instanceof CBlockGrid 
										&& ((CBlockGrid)m_blockBack).m_sGroup == 12)
								{
									m_blockBack.InitData();
									m_blockBack.SetContentView();
								}
								
								m_blockBack.ShowAlert(strMessage, "确定");
							}
						});
	        		}
					else if(CStockManager.stock.m_block != null)
					{
						CStockManager.stock.m_block.m_handler.post(new Runnable() {
							public void run() 
							{
				        		  String strMessage = "";
				  				  if(m_nOperation == 1)
								  {
				  					strMessage = "自选添加成功";
								  }else if(m_nOperation == 2)
								  {
				  					strMessage = "自选删除成功";
								  }else if(m_nOperation == 0)
								  {
				  					strMessage = "自选更新成功";
								  }
				  				  
				  				  if(CStockManager.stock.m_block instanceof CBlockGrid 
				  						&& ((CBlockGrid)CStockManager.stock.m_block).m_sGroup == 12)
				  				  {
				  						CStockManager.stock.m_block.InitData();
				  						CStockManager.stock.m_block.SetContentView();
				  				  }
				  				  
				  				  CStockManager.stock.m_block.ShowAlert(strMessage, "确定");
							}
						});
					}
				}
				
			}
			
			// Marks this exchange finished and tells the socket thread to stop; an exception does
			// the same in the catch below.
			m_bSocketed = true;
			ts.m_bExit = true;
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
			m_bSocketed = true;
			ts.m_bExit = true;
			m_handler.post(new Runnable() {
				public void run() 
				{
					ShowAlert("数据读取失败，请重试。", "确定");
				}
			});
		}
		
		// Posted on success and on exception alike, so the progress dialog closes and the input is
		// cleared either way.
		m_handler.post(new Runnable() {			
			
			public void run() 
			{
				if(m_progress != null)
		    		m_progress.dismiss();
			
				if(m_edtInput != null)
				{
					m_edtInput.setText("");
				}
			}
		});
 		
		return true;	
	}

    /**
     * Request layout: user name string, two int zeros, the short operation, an int count, then one
     * int per goods ID. Write exceptions are swallowed.
     */
    public void WriteData( DataOutputStream dos )
	{		
		try
		{
			CGlobal.WriteString(dos, CGlobal.m_strUserName);
			dos.writeInt( 0 );
			dos.writeInt( 0 );
			dos.writeShort( m_nOperation );
			dos.writeInt( m_vZXG.size() );	
			for( int i = 0; i < m_vZXG.size(); i++ )
			{
				Integer id = ( Integer ) m_vZXG.elementAt( i );
				int n = id.intValue();
				dos.writeInt( n );
			}
		}
		catch( Exception e )
		{
		
		}	    
	}
	
	/**
	 * 4 + 4 + 2 + 4 = 14 fixed bytes, matching WriteData; with 3 IDs this gives the name length +
	 * 14 + 12.
	 */
	public int GetDataLength()
	{
		return CGlobal.GetWriteLength(CGlobal.m_strUserName) + 7 * 2 + m_vZXG.size() * 4;
	}

	/**
	 * 3003 while an exchange is pending, 0 once m_bSocketed is set.
	 */
	public short GetDataType()
	{
    	return m_bSocketed ? (short)0 : (short)3003;
	} 
    
    /**
     * Clears every m_bWillDelete mark so no row reopens in confirm state, then cancels the dialog
     * and destroys the search block.
     */
    public void OnDestroy() {
		super.OnDestroy();
		
		if(CGlobal.g_vZXG != null)
		{
			for(int i = 0; i < CGlobal.g_vZXG.size(); i++)
			{
				CGlobal.g_vZXG.elementAt(i).m_bWillDelete = false;
			}
		}
		
		if(m_SearchResultDialog != null)
		{
			m_SearchResultDialog.cancel();
			m_SearchResultDialog = null;
		}
		
		if(m_blockSearch != null)
		{
			m_blockSearch.OnDestroy();
			m_blockSearch = null;
		}
		
		if(m_vtViewZXG != null)
			m_vtViewZXG.removeAllElements();
	}

	
    /**
     * For each ID, operation 1 appends a CGoodsName if the ID is absent, and operation 2 removes
     * it if present. A repeated ID under operation 1 is added only once. The list is then copied
     * into m_vtViewZXG (but not into m_listItem) and saved under "ZXG".
     */
    private void UpdatelocalZXG()
    {
    	if(m_vZXG != null && CGlobal.g_vZXG != null)
    	{
    		int nFound = 0;
    		Integer id;
    		String strGoodsName = "";
    		for( int i = 0; i < m_vZXG.size(); i++ )
			{
				id = ( Integer ) m_vZXG.elementAt( i );
				
				nFound = CGlobal.FindGoods(CGlobal.g_vZXG, id);
				strGoodsName = "";
				
				if( m_vtStrName != null && m_vtStrName.size() > i)
				{
					strGoodsName = m_vtStrName.elementAt(i);
				}
				
				if( nFound < 0 && m_nOperation == 1)
				{
					CGoodsName gn = new CGoodsName(id, strGoodsName );
					CGlobal.g_vZXG.addElement( gn );
					if(m_zxgListAdapter != null) {
						m_zxgListAdapter.notifyDataSetChanged();
					}
				}
				else if( nFound >= 0 && m_nOperation == 2)
				{
					CGlobal.g_vZXG.removeElementAt( nFound );
				}
			}
		
    		if(m_vtViewZXG != null)
    		{	
    			m_vtViewZXG.removeAllElements();	
    			
    			int nSize = CGlobal.g_vZXG.size();
    			for(int i = 0; i < nSize; i++)
    			{
    				m_vtViewZXG.addElement(CGlobal.g_vZXG.elementAt(i));
    			}
    		}
    		
			CStock.m_instance.SaveGoodsName( "ZXG", CGlobal.g_vZXG );
    	}
    }

    /**
     * Unlike RequestUpdateZXG, marks the exchange pending itself before starting the socket.
     */
    public void UploadGoods()
    {
		m_bSocketed = false;
		StartSocket();			
		
		if(!m_bSocketed)
		{
			if(m_progress == null)
				InitProgressDialog();
			m_progress.setMessage(m_strRequestInfo);
	    	m_progress.show(); 		
		}
    }
    
    /**
     * Sends every ID in g_vZXG with operation 0. Clearing m_blockBack routes the result alerts to
     * CStockManager.stock.m_block.
     */
    public void UploadAllGoods()
    {
		m_nOperation = 0;
		m_blockBack = null;
		m_vZXG.removeAllElements();
		for( int i = 0; i < CGlobal.g_vZXG.size(); i++ )
		{
			CGoodsName gn = ( CGoodsName ) CGlobal.g_vZXG.elementAt( i );
			m_vZXG.addElement(new Integer( gn.m_nGoodsID ));	
		}  
		UploadGoods();   	
    }
	
	/**
	 * A null vGN changes only the operation and back block and sends nothing. Otherwise m_vZXG is
	 * replaced by a new vector of vGN's IDs.
	 */
	public void OverWriteAllGoods(CBlock blockBack, Vector vGN, short nOperation)
	{
		m_nOperation = nOperation;
		m_blockBack = blockBack;
		if(vGN != null)
    	{
			if(m_vZXG != null)
			{
				m_vZXG.removeAllElements();
				m_vZXG = null;
			}	
			
			m_vZXG = new Vector<Integer>();
			for( int i = 0; i < vGN.size(); i++ )
	    	{
	    		CGoodsName gn = ( CGoodsName ) vGN.elementAt( i );
	    		m_vZXG.addElement(new Integer( gn.m_nGoodsID ));	
	    	}
	    	UploadGoods();
    	}
	}
	
	/**
	 * Same as UploadAllGoods, but keeps the caller's block for the result alerts.
	 */
	public void OverWriteAllGoods(CBlock blockBack)
	{
		m_nOperation = 0;
		m_blockBack = blockBack;
		m_vZXG.removeAllElements();	
		for( int i = 0; i < CGlobal.g_vZXG.size(); i++ )
		{
			CGoodsName gn = ( CGoodsName ) CGlobal.g_vZXG.elementAt( i );
			m_vZXG.addElement(new Integer( gn.m_nGoodsID ));	
		}  
		UploadGoods();   
	}
	
	public void BeforeDelete()
	{
		super.BeforeDelete();
		
	}
	
	/**
	 * Two-step delete: the first click marks the row, swaps the images and lets the cancel button
	 * undo it. The second click deletes, through the server when logged in and locally otherwise.
	 */
	class DeleteListener implements OnClickListener
	{
		public boolean m_delete = false;
		public CGoodsName m_rGoods = null;
		public ImageView m_tvText = null;
		protected LinearLayout m_lineView = null;
		DeleteShowListener m_deleteshow = null;
		public DeleteListener(LinearLayout lineView, CGoodsName rGoods)
		{
			m_lineView = lineView;
			if(lineView != null)
				m_tvText = (ImageView)lineView.findViewById(R.id.delete_buttoncancel);
			
			m_rGoods = rGoods;
		}
		
		public void SetDeleteShowListener(DeleteShowListener deleteshow)
		{
			m_deleteshow = deleteshow;
		}

		public void onClick(View v) {
			if(!m_delete)
			{
				m_delete = true;
				if(m_tvText != null)
				{
					m_tvText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle));
					m_tvText.setImageResource(R.drawable.delete_jian);
				}
				
				if(m_deleteshow != null)
					m_deleteshow.m_bshow = true;
				
				((ImageButton)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_zxg));
				((ImageButton)v).setImageDrawable(null);
				
				if(m_rGoods != null)
					m_rGoods.m_bWillDelete = true;
			}
			else
			{
				if(CGlobal.m_strUserName.length() > 0 && CGlobal.m_sLogin_Type != 0)
				{ 
					m_delete = false;
					m_bSocketed = false;
					if(m_rGoods != null)
					{
						// 发送自选删除请求
						InitAddZXG((CBlock)null, (short)2, m_rGoods.m_nGoodsID);
						// The request goes out first; ShowZXG runs before the reply, so the row
						// stays until ReadData applies the removal and redraws.
						RequestUpdateZXG(); 
						
						ShowZXG();
					}
				}
				else
				{
					if(m_rGoods != null)
					{
						saveZXG(m_rGoods.m_nGoodsID, (short)2);		
						ShowZXG();
					}
				}
			}
		}
	};

	/**
	 * Acts only after the delete button has marked the row. It clears the mark on both the
	 * listener and the goods, and restores the minus button.
	 */
	class DeleteShowListener implements OnClickListener
	{
		public boolean m_bshow = false;
		DeleteListener m_delete = null;
		ImageButton m_imgbutton = null;
		public DeleteShowListener(ImageButton rImgButton, DeleteListener delete)
		{
			m_imgbutton = rImgButton;
			m_delete = delete;
		}

		public void onClick(View v) {
			if(m_bshow)
			{
				m_bshow = false;
				v.setBackgroundDrawable(null);
				if(v instanceof ImageView)
				{
					((ImageView)v).setImageDrawable(null);
				}
				m_delete.m_delete = false;
				if(m_delete.m_rGoods != null)
    				m_delete.m_rGoods.m_bWillDelete = false;
				
				m_imgbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle));
				m_imgbutton.setImageResource(R.drawable.ic_btn_round_minus);
			}
			
		}
	}
	
	
}
