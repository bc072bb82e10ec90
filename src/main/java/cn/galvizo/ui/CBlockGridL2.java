/*
 * Shows a ranking grid of up to 50 goods with Level-2 indicator columns, three of which are
 * visible at a time in a window that can be shifted sideways. InitGridL2 sets the group, type,
 * column set and sort id. InitBlock then builds the views and calls RequestData, which starts the
 * socket. Over that socket WriteData sends the request and ReadData decodes the reply into the
 * reusable m_pLine pool, then posts SetContentView to the UI thread. Groups 12 and 13 are filled
 * from local lists in InitData instead of from the server. Paging moves m_nOffset, column
 * scrolling moves m_nFirstColumn, and the chosen sort id is kept per type in local storage.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.BitEncode.BitStream;
import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.CGoods;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.data.DataReader;
import cn.galvizo.data.DataWriter;
import cn.galvizo.data.LocalData;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * m_pLine is a fixed pool of m_nMaxLine reusable CGoods objects. m_nLine says how many of them
 * hold current rows, so row loops are bounded by m_nLine and not by the array length.
 */
public class CBlockGridL2 extends CBlock{
	public final static int MenuID_GNBK=1003;
	public final static int MenuID_HYBK=1004;
	public final static int MenuID_DQBK=1005;
	public final static int MenuID_ALLBK=1006;
	public static boolean m_bAddZXG = false;
	/**
	 * Ranking ids that OnInput("07") cycles through, via m_psPM_ID. SetCurrentSortID falls back to
	 * its first entry.
	 */
	public static short[] m_psPML2ID = {20,21,22,24,25}; //排名编号 与名称对应
	/**
	 * Groups 14, 15, 16 and 18 are block rankings and 17 is a separate type. 12 and 13 are local
	 * lists, and 11 shows market tabs. Negative values come from BK2Group drilling into one block,
	 * and they make WriteData also send m_strGroup.
	 */
	protected short m_sGroup=0;
	/**
	 * 0 for ordinary groups, 1 for block groups, 2 for group 17. It indexes m_arrSortID and is
	 * sent in every request.
	 */
	protected byte m_bType=0;
	protected String m_strGroup="";
	/**
	 * Filled only for groups 12 and 13 by InitData, and sent as the explicit id list in WriteData.
	 * It is cleared whenever the group changes.
	 */
	protected int[] m_pnGoodsID=null;
	/**
	 * Capacity of the row pool. ReadData clamps the decoded row count to this value.
	 */
	private int m_nMaxLine=50;
	private int m_nLine=0;
	/**
	 * Index of the selected row within the current page, not within m_nTotal.
	 */
	private int m_nCurrent=0;
	private CGoods[] m_pLine=null;
	
	/**
	 * The sign carries direction: a positive id shows "↓" in the header and a negative id shows
	 * "↑". SetCurrentSortID negates the id when the same column is chosen twice.
	 */
	protected short m_sSortID=0; //当前排名
	protected short[] m_psPM_ID=null; //排名编号
	
	/**
	 * Echoed to the server in each request. InitData and the offset-overrun path in ReadData reset
	 * it to 0.
	 */
	private int m_nValueTime=0;

	/**
	 * First index into m_psID shown in the three visible indicator columns. m_nLastColumn is
	 * derived from it as m_nFirstColumn+m_column-1 in updateGridTitle.
	 */
	private int m_nFirstColumn=0;
	private int m_nLastColumn=0;
	
	/**
	 * Row count reported by the server, or the local list size for groups 12 and 13. It drives
	 * paging and the wrap tests in OnKeyDown.
	 */
	private int m_nTotal=0;
	/**
	 * Position of the current page's first row within m_nTotal. It is sent as a short in
	 * WriteData.
	 */
	public int m_nOffset=0;
	private int m_column = 3;//指标栏个数

	/**
	 * Parallel to m_pstrName: indicator ids and header texts for every column, both visible and
	 * hidden.
	 */
	private short[] m_psID=null;
	private String[] m_pstrName=null;
	
	/**
	 * Set when InitData seeds an empty favourites list for a logged-in user. The next cancel key
	 * clears it and consumes the key instead of leaving.
	 */
	private boolean m_bSaveZXG=false;
	
	/**
	 * Stays 1 in this class, so each page step equals m_nLinesPerPage rows.
	 */
	private int m_nPages=1;
	
	/**
	 * Saved sort id per m_bType (index 0 for goods, 1 for blocks, 2 for group 17). It is loaded by
	 * LoadSortId and written by SaveSortId.
	 */
	private short[] m_arrSortID = {20,21,0}; 
	private short[] m_psL2ID = {20,21,22,24,25}; //排名编号 与名称对应
	private String[] m_pstrL2Name = {"当日买","5日买","连续买","10日增仓","20日增仓"};
	
	protected ListView  m_listview  = null;
	protected LinearLayout  m_columnTitle = null;
	protected LinearLayout  m_rListFooterView = null;
	protected GridListAdapter m_listAdapter = null;
	protected ArrayList<HashMap<String, Object>> m_listItem = null;
	
	protected TextView m_tvLeftColumn=null;
	protected TextView m_tvPrePage=null;
	protected TextView m_tvNumPage=null;
	protected TextView m_tvNextPage=null;
	protected TextView m_tvRightColumn=null;
	
	protected GestureDetector m_gesturedetector;
	/**
	 * Block currently shown in m_frame by the group 11 tabs. InitBlock starts it as this grid, and
	 * each tab replaces it.
	 */
	protected CBlock m_blockcontent = null;
	
	public CBlockGridL2(Context context)
	{
		super(context);
		m_gesturedetector = new GestureDetector(new GestureListener());
	}
	
	public CBlockGridL2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_gesturedetector = new GestureDetector(new GestureListener());
	}
	/**
	 * Prepares the grid for a group. It picks m_bType and the stored column set from the group,
	 * restores the saved sort id for ordinary ranking groups, rebuilds the row pool and loads
	 * local rows through InitData. SetContentView and RequestData must follow for anything to
	 * appear.
	 */
	public void InitGridL2(CBlock blockBack, short sGroup, String strGroup, short sSortID)
	{
		int i=0;
		m_blockBack=blockBack;
		// Paging and selection reset only on the first call or when the group changes. Reopening
		// the same group keeps m_nOffset and m_nCurrent.
		if (m_sGroup!=sGroup || m_pLine==null)
		{
			m_nLine=0;
			m_nCurrent=0;
			m_pnGoodsID=null;
			m_nValueTime=0;
			
			m_nTotal=0;
			m_nPages=1;
			m_nOffset=0;
			
			m_pLine=new CGoods[m_nMaxLine];
			for (i=0; i<m_nMaxLine; i++)
				m_pLine[i]=new CGoods();
		}
	
		m_sGroup = sGroup;
		m_strGroup=strGroup;
		// An empty name with a non-negative group falls back to the global group-name table.
		// Negative drill-down groups keep the name passed in.
		if (m_strGroup.length()==0 && m_sGroup>=0) m_strGroup=CGlobal.g_pstrGroupName[m_sGroup];
		m_bTitle=false;		
		m_strOK="选项";
		m_strCancel="返回";

		m_sSortID=sSortID;
	
		m_psID=new short[m_psL2ID.length];
		m_pstrName=new String[m_pstrL2Name.length];
		m_psPM_ID=m_psPML2ID;
		// The column-file key follows the same group mapping that UpdateIndexColumn uses to save
		// it: 14, 15, 16 and 18 map to blocks, 17 to funds, and everything else to stocks.
		String strPsName="STOCKColL2";
		if ((sGroup == 14) || (sGroup == 15) 
  				|| (sGroup == 16) || (sGroup == 18)) //板块排名
		{
			strPsName="BKColL2";
			m_bType = 1;
		}
		else if(sGroup==17)
		{
			strPsName="FUNDColL2";	
			m_bType = 2;
		}
		else
		{
			m_bType=0;
		}
		// If no stored column set loads, the default arrays are used directly. When one does load,
		// names are looked up by id, and an id missing from the defaults gets an empty header.
		if(strPsName!=null && !CBlockSetGridColumn.loadPsId(strPsName,m_psID)){
			m_psID=m_psL2ID;
			m_pstrName=m_pstrL2Name;
		}else{
			int nLen=m_psID.length;
			for(int nPs=0;nPs<nLen;nPs++){
				m_pstrName[nPs]=GetPsNameFromId(m_psID[nPs], m_psL2ID, m_pstrL2Name);
			}
		}
		// Groups 11, 12 and 13 keep the sSortID passed in. Every other group uses the stored id
		// for its type; for example, m_bType 1 reads m_arrSortID[1], which is 21 unless storage
		// overrides it.
		if(m_sGroup != 12 && m_sGroup != 11 && m_sGroup != 13){
			LoadSortID(); //读取本地存储排名顺序
	 		m_sSortID = m_arrSortID[m_bType]; 
		}
		
		SetFirstColumn();
		
		m_pLine=new CGoods[m_nMaxLine];
		for (i=0; i<m_nMaxLine; i++)
			m_pLine[i]=new CGoods();
		
		InitPopMenu(m_bType+1); //1:股票 2:板块
		
		InitData();
	}
	/**
	 * Builds the views before the first request so the reply posted by ReadData has a list to
	 * fill. It also records this grid as the initial m_blockcontent.
	 */
	public void InitBlock()
	{
		super.InitBlock();
		SetContentView();
		RequestData();
		m_blockcontent=this;
	}
	
	/**
	 * The progress dialog appears only while m_bSocketed is still false after StartSocket.
	 * ReadData dismisses it when a reply arrives.
	 */
	public void RequestData()
	{
		StartSocket();

		if (m_bSocketed==false)
		{
			if (m_progress == null) InitProgressDialog();
			m_progress.setMessage("正在请求数据...");
			m_progress.show();
		}
	}
	
	/**
	 * Groups 12 and 13 get two list tabs, and group 11 gets three tabs that swap the block in
	 * m_frame. Any other group just gets a cleared bar. Returns false only when there is no bar.
	 */
	protected boolean SetSubTitleBar()
	{
		if (m_SubTitleBar == null) return false;
		m_SubTitleBar.ClearData();
		TextView rPerformView=null;
		TextView rTextView=null;
		if (m_sGroup == 12 || m_sGroup == 13)
		{
			rTextView=createOneSubTitle("我的自选");
			rTextView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// With favourites not yet synchronized and a logged-in user, a
						// CBlockReadZXG fetches them first. Otherwise this grid reloads itself as
						// group 12.
						if (CBlockReadZXG.m_nSynchronized==false && CGlobal.m_sLogin_Type>0)
						{
							CBlockReadZXG rBlock=new CBlockReadZXG(getContext(), CBlockGridL2.this);
							rBlock.RequestData();
						}
						else
						{
							InitGridL2(null, (short)12, "", (short)0);
							SetContentView();
							RequestData();
						}
						m_SubTitleBar.SetSelected(v);
					}
				}
			);
			// rPerformView remembers the tab that matches the current group so that it can be
			// marked selected below.
			if (m_sGroup == 12) rPerformView=rTextView;
			m_SubTitleBar.AddSubTitle(rTextView);
			
			rTextView=createOneSubTitle("最近浏览");
			rTextView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						InitGridL2(null, (short)13, "", (short)0);
						SetContentView();
						RequestData();
						m_SubTitleBar.SetSelected(v);
					}
				}
			);
			if (m_sGroup == 13) rPerformView=rTextView;
			m_SubTitleBar.AddSubTitle(rTextView);
			
			m_SubTitleBar.setPadding(0, 1, 0, 1);
			m_SubTitleBar.ShowSubTitle();
			
			m_SubTitleBar.SetSelected(rPerformView);
			m_rlOptional.setSelected(true);
		}else{
			if (m_sGroup == 11)
			{
				rTextView=createOneSubTitle("大盘分析");
				rTextView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Each market tab takes the current content block out of m_frame. It
							// reuses that block if it is already the wanted class; otherwise it
							// creates one laid out between the subtitle bar and the c_scroll view.
							m_frame.removeView(m_blockcontent);
							CBlockGrid rBlock=null;
							if(m_blockcontent!=null&&m_blockcontent instanceof CBlockGrid){
								if (m_blockcontent instanceof CBlockGrid) rBlock=(CBlockGrid)m_blockcontent;
							}else{
								m_blockcontent=null;
								rBlock=new CBlockGrid(getContext());
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
								params.addRule(RelativeLayout.ABOVE,R.id.c_scroll);
								params.addRule(RelativeLayout.BELOW,R.id.cstock_subtitle);
								rBlock.setLayoutParams(params);
								m_blockcontent=rBlock;
							}
							rBlock.InitGrid(null, (short)11, "", (short)0);
							rBlock.setOrientation(LinearLayout.VERTICAL);
							m_frame.addView(m_blockcontent);
							rBlock.SetContentView();
							rBlock.RequestData();
							m_SubTitleBar.SetSelected(v);
						}
					}
				);
				if (m_sGroup == 11) rPerformView=rTextView;
				m_SubTitleBar.AddSubTitle(rTextView);
				
				rTextView=createOneSubTitle("涨跌排名");
				rTextView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							m_frame.removeView(m_blockcontent);
							CBlockList rBlock=null;
							if(m_blockcontent!=null&&m_blockcontent instanceof CBlockList){
								if (m_blockcontent instanceof CBlockList) rBlock=(CBlockList)m_blockcontent;
							}else{
								m_blockcontent=null;
								rBlock=new CBlockList(getContext());
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
								params.addRule(RelativeLayout.ABOVE,R.id.c_scroll);
								params.addRule(RelativeLayout.BELOW,R.id.cstock_subtitle);
								rBlock.setLayoutParams(params);
								m_blockcontent=rBlock;
							}
							rBlock.InitZDPMMenu();
							rBlock.setOrientation(LinearLayout.VERTICAL);
							rBlock.SetContentView();
							m_frame.addView(m_blockcontent);
							m_SubTitleBar.SetSelected(v);
						}
					}
				);
				if (rPerformView==null) rPerformView=rTextView;
				m_SubTitleBar.AddSubTitle(rTextView);
				
				rTextView=createOneSubTitle("板块监测");
				rTextView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{		
							m_frame.removeView(m_blockcontent);
							CBlockList rBlock=null;
							if(m_blockcontent!=null&&m_blockcontent instanceof CBlockList){
								if (m_blockcontent instanceof CBlockList) rBlock=(CBlockList)m_blockcontent;
							}else{
								m_blockcontent=null;
								rBlock=new CBlockList(getContext());
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
								params.addRule(RelativeLayout.ABOVE,R.id.c_scroll);
								params.addRule(RelativeLayout.BELOW,R.id.cstock_subtitle);
								rBlock.setLayoutParams(params);
								m_blockcontent=rBlock;
							}
							rBlock.InitBKJCMenu();
							rBlock.setOrientation(LinearLayout.VERTICAL);
							rBlock.SetContentView();
							m_frame.addView(m_blockcontent);
							m_SubTitleBar.SetSelected(v);
						}
					}
				);
				if (m_sGroup == 16 || m_sGroup == 14 || m_sGroup == 15) rPerformView=rTextView;
				m_SubTitleBar.AddSubTitle(rTextView);
				
				m_SubTitleBar.setPadding(0, 1, 0, 1);
				m_SubTitleBar.ShowSubTitle();
				// Clicking the chosen tab at once loads its content block into m_frame, so the
				// market view is never left empty.
				rPerformView.performClick();
				m_rlMarket.setSelected(true);
			}
		}
		return true;
	}
	
	/**
	 * Description:  更新表格信息
	 */
	private void updateGridTitle() {
		if(m_columnTitle != null){
			((TextView)m_columnTitle.getChildAt(0)).setText(m_strGroup);
			((TextView)m_columnTitle.getChildAt(0)).setTextColor(CGlobal.g_rgbHighlight);	
			m_nLastColumn=m_nFirstColumn+m_column-1;
			TextView rTextView = null;
			for (int i=m_nFirstColumn; i<=m_nLastColumn; i++)
			{
				rTextView = (TextView)m_columnTitle.getChildAt(i + 1 - m_nFirstColumn);
				if (m_pstrName ==null ||rTextView==null) continue;
				String strTemp=m_pstrName[i];
				rTextView.setBackgroundDrawable(null);
				// The sorted column gets a direction arrow and a highlight shape, and a sort id of
				// -42 replaces the header text entirely. Headers of unsorted columns keep no
				// background.
				if (m_sSortID>0 && i<m_psID.length)
				{
					if (m_sSortID == m_psID[i] || m_sSortID == -m_psID[i])
					{
						strTemp+="↓";
						if(m_sGroup != 11)
							rTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape3));
						else
							rTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape4));					
					}
				}
				else if (m_sSortID<0 && i<m_psID.length)
				{
					if (m_sSortID == m_psID[i] || m_sSortID == -m_psID[i])
					{
						if(m_sSortID==-42) strTemp="跌幅↓";
						else strTemp+="↑";
						if(m_sGroup != 11)
							rTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape3));
						else
							rTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape4));	
					}
				}
				// When more columns lie to the left, the first visible header gets a left arrow
				// and scrolls back on click. When more lie to the right, the last visible header
				// scrolls forward. These listeners replace the sort listener set in
				// createGridTitle.
				if(i == m_nFirstColumn && m_nFirstColumn > 0){
					rTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.left_move),
							null, null, null);
					rTextView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							doMoveToRight();
						}
					});
				}else if(i == m_nLastColumn && m_nLastColumn < m_pstrName.length - 1){
					rTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.right_move), null);
					rTextView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							doMoveToLeft();
						}
					});
				}else{
					rTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
					final int nColumn = i;
					rTextView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Group 11 headers never change the sort. Other headers sort by the
							// column index captured when this listener was set.
							if(m_sGroup!=11){
							SetCurrentSortID(nColumn);
							RequestData();
							}
						}
					});
				}
				rTextView.setText(strTemp);
				rTextView.setTextColor(CGlobal.g_rgbText);
			}

		}
	}
	
	/**
	 * Builds the header and list view once, then refills the row maps from m_pLine on each call.
	 * It is called from the UI thread after ReadData, after paging, after column shifts and after
	 * group switches.
	 */
	public void SetContentView()
	{
		//表格标题
		if(m_columnTitle == null){
			m_columnTitle = createGridTitle(m_column);			
			((LinearLayout)m_columnTitle).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape4));
			addView(m_columnTitle);
		}
		updateGridTitle();
		//表格
		if(m_pLine==null || m_pLine.length==0) return;
		if(m_listview != null){
			BuildListFooter();
		}else{
			m_listview = createOneListView();
			m_listview.setLongClickable(true);  
			// Touches go to the gesture detector for horizontal swipes. Returning false lets the
			// ListView still scroll and handle item clicks.
			m_listview.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_gesturedetector.onTouchEvent(event);
					return false;
				}
				
			});
			
			m_listview.setOnKeyListener(new OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return onKeyDown( keyCode, event);
				}
				
			});
			addView(m_listview);
		}
		
		if(m_listItem == null){
			m_listItem = new ArrayList<HashMap<String, Object>>();
		}
		m_listItem.clear();
		HashMap<String, Object> map = null;
		CField field = new CField(m_paint);
		// Each row map holds the name and code for column 0 and cgrid_column1..3 for indicators
		// m_nFirstColumn..m_nLastColumn. For example, with m_nFirstColumn 2, cgrid_column1 shows
		// m_psID[2].
		for(int i=0;i<m_nLine;i++)
		{
			if(m_pLine[i]==null) continue;
			map = new HashMap<String, Object>();			
			//column0 指标栏
			field.m_nGoodsID=m_pLine[i].m_nGoodsID;
			field.m_nClose=m_pLine[i].m_nClose;
			// Rows without a name show the goods id formatted through field id -2 in the name
			// slot.
			if(m_pLine[i].m_strName == null || m_pLine[i].m_strName.length() == 0){
				field.m_sID = -2;
				field.m_lValue = m_pLine[i].m_nGoodsID;
				map.put("column0_one",field.GetString());
			}
			else
				map.put("column0_one",m_pLine[i].m_strName); //名称
			map.put("column0_onecolor",CGlobal.g_rgbText); //名称颜色
			field.m_sID=-2;
			field.m_lValue=m_pLine[i].GetValue(field.m_sID);
			map.put("column0_two",field.GetString()); //代码
			map.put("column0_twocolor",field.GetColor());
			for(int j=m_nFirstColumn;j<=m_nLastColumn;j++){
				field.m_sID=m_psID[j];
				field.m_lValue=m_pLine[i].GetValue(field.m_sID);
				map.put("cgrid_column"+(j + 1 - m_nFirstColumn), field.GetString());
				map.put("cgrid_column"+(j + 1 - m_nFirstColumn)+"color", field.GetColor());
			}
			m_listItem.add(map);
		}
		// The footer is attached once, before setAdapter, which older Android ListView versions
		// require. Later calls only refresh it through BuildListFooter.
		if(m_rListFooterView == null){
			m_rListFooterView=BuildListFooter();
			m_listview.addFooterView(m_rListFooterView,null,false);
		}
		if(m_listAdapter == null){
			m_listAdapter = new GridListAdapter(getContext(),m_listItem, R.layout.cgrid_list,
					new String[] { "column0_one", "column0_two", "cgrid_column1","cgrid_column2", "cgrid_column3" },
					new int[] { R.id.column0_one, R.id.column0_two, R.id.cgrid_column1, R.id.cgrid_column2, R.id.cgrid_column3});
	
			m_listview.setAdapter(m_listAdapter);
			m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> a, View v, int position, long x)
				{
					// The list position indexes m_pLine directly. The socket is stopped so this
					// grid stops refreshing while the detail block is on top.
					m_nCurrent=position;
					CBlockPicCur rBlock=(CBlockPicCur)SwitchBlock(R.layout.cstock_piccur, R.id.c_block);
					if(CGlobal.HasL2Permission()){
						rBlock.InitPicCur(CBlockGridL2.this,true);
					}else{
						rBlock.InitPicCur(CBlockGridL2.this,false);
					}
					
					if (m_pLine!=null && m_pLine[position]!=null)
						rBlock.SetGoods(m_pLine[position].m_nGoodsID);
					AddBlock(rBlock);
					StopSocket();
				}
			});
		}
		
		m_listAdapter.notifyDataSetChanged();
		m_listview.requestLayout();
		m_listview.invalidate();
		
		
		this.setFocusable(true);	
	}
	/**
	 * Returns the single footer. Page buttons are added only once the total exceeds one page, they
	 * are never removed, and group 12 never gets them.
	 */
	protected LinearLayout BuildListFooter(){
		if(m_rListFooterView==null){
			m_rListFooterView = new LinearLayout(getContext());
			m_rListFooterView.setBackgroundColor(CGlobal.g_rgbBackGround);
		}
		LinearLayout rLayout=m_rListFooterView;
		if(m_sGroup==12){
			return rLayout;
		}
		if(m_nLinesPerPage<m_nTotal && m_tvPrePage==null){
			m_tvPrePage=createOneSubTitle("上一页");
			m_tvPrePage.setTextSize(CGlobal.g_FontSize+5);
			m_tvPrePage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Previous from offset 0 wraps to the tail, and any result below one page
					// snaps to 0. With 45 rows and 20 per page: 0 goes to 25, and 25 goes to 5,
					// which snaps to 0.
					if (m_nOffset==0)
					{
						m_nOffset=m_nTotal-m_nPages*m_nLinesPerPage;
					}
					else
						m_nOffset-=m_nPages*m_nLinesPerPage;
					if (m_nOffset<m_nLinesPerPage) m_nOffset=0;
					InitData();
					RequestData();
				}
			});
			rLayout.addView(m_tvPrePage,0);
		}
		if(m_nLinesPerPage<m_nTotal && m_tvNextPage==null){
			m_tvNextPage=createOneSubTitle("下一页");
			m_tvNextPage.setTextSize(CGlobal.g_FontSize+5);
			m_tvNextPage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Next advances while a further page exists, otherwise it wraps to 0. With 45
					// rows and 20 per page the offsets go 0, 20, 40, then 0.
					if (m_nOffset+m_nPages*m_nLinesPerPage<m_nTotal)
						m_nOffset+=m_nPages*m_nLinesPerPage;
					else m_nOffset=0;
					InitData();
					RequestData();
				}
			});
			rLayout.addView(m_tvNextPage);
		 }
		return rLayout;
	}
	
	/**
	 * Opens a new grid for the tapped block row. The group is negated: for group 18 it is the
	 * row's own group read in ReadData, otherwise the current group. The row name becomes the
	 * group name and the sort is 20.
	 */
	protected void BK2Group(int position)
	{
		m_nCurrent=position;
		CBlockGridL2 rBlock=(CBlockGridL2)SwitchBlock(R.layout.cstock_gridl2, R.id.c_block);
		rBlock.InitGridL2(this, (short)(m_sGroup==18 ? -m_pLine[m_nCurrent].m_sGroup : -m_sGroup), m_pLine[m_nCurrent].m_strName, (short)20);
		rBlock.InitData();
		AddBlock(rBlock);
		rBlock.SetSubTitleBar();
	}
	/**
	 * Groups 12 and 13 reload on resize, because group 13 takes as many entries as m_nLinesPerPage
	 * allows.
	 */
	public void Size()
	{
		super.Size();
		if (m_sGroup == 12 || m_sGroup == 13)  
		{
			InitData();
		}
	}
	
	/**
	 * D-pad left shows earlier columns through doMoveToRight, and D-pad right shows later ones
	 * through doMoveToLeft. Both are consumed even when the window cannot move.
	 */
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		if(nKeyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return doMoveToRight();
		}else if(nKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
			return doMoveToLeft();
		}else{
			return super.onKeyDown(nKeyCode,event);
		}
		
	}
	/**
	 * Shifts the window one column toward the end of m_psID and stops once the last visible column
	 * is the final one. It relies on m_nLastColumn as computed by the previous updateGridTitle.
	 */
	protected boolean doMoveToLeft(){
		int nFirstMove = m_nFirstColumn;
		int nMax = m_psID.length;
		if(m_nLastColumn < nMax - 1){
			m_nFirstColumn ++;
		}
		if(m_nFirstColumn != nFirstMove)	
			SetContentView();
		
		return true;
	}
	protected boolean doMoveToRight(){
		int nFirstMove = m_nFirstColumn;
		if(m_nFirstColumn >0){
			m_nFirstColumn --;
		}
		if(m_nFirstColumn != nFirstMove)	
			SetContentView();

		return true;
	}
	/**
	 * Up and down move the selection. At a page edge they wrap within the page when the whole list
	 * fits on it; otherwise they change page. For example, with offset 20 and 20 rows per page, up
	 * on row 0 gives offset 0 and row 19. A new request starts only if the offset changed.
	 */
	protected void OnKeyDown(int nKeyCode)
	{
		if (nKeyCode==CGlobal.g_nKeyUp || nKeyCode==CGlobal.g_nKeyDown) 
		{
			if (m_nLine<=0) super.OnKeyDown(nKeyCode);
			else
			{
				int nCurrent=m_nCurrent;
				int nOffset=m_nOffset;
                if (nKeyCode==CGlobal.g_nKeyUp)
				{
                	if (m_nCurrent>0)
                	{
                		m_nCurrent--;
                	}
					else if (m_nTotal==m_nLine){
						if(m_nLine>1)
							m_nCurrent=m_nLine-1;
					}
					else 
					{
						if (m_nOffset-m_nPages*m_nLinesPerPage>=0)
						{
							m_nOffset-=m_nPages*m_nLinesPerPage;
							m_nCurrent=m_nLinesPerPage-1;
						}
					}
				}
				else
				{
					if (m_nCurrent<m_nLine-1)
					{
						m_nCurrent++;
					}
					else if (m_nTotal==m_nLine) m_nCurrent=0;
					else 
					{
						if (m_nOffset+m_nPages*m_nLinesPerPage<m_nTotal) 
						{
							m_nOffset+=m_nPages*m_nLinesPerPage;
							m_nCurrent=0;
						}
					}
				}
				
				if (nOffset!=m_nOffset) {InitData();StartSocket();}
			}
		}
		else if (nKeyCode==CGlobal.g_nKeySelect)
		{
			if (m_bOutofTest) return;
			if (m_nCurrent>=0 && m_nCurrent<m_nLine)
			{
				// Type 0 opens a quote for the selected goods and type 1 drills into the block.
				// Type 2 consumes the key without action.
				if (m_bType==0) 
				{
					CBlockQuote rBlock=new CBlockQuote(getContext());
					rBlock.m_blockBack=this;
					rBlock.SetGoods(m_pLine[m_nCurrent].m_nGoodsID);
					AddBlock(rBlock);
				}else if(m_bType==1){
					BK2Group(m_nCurrent);
				}
				return;
			}
			super.OnKeyDown(nKeyCode);
		}
		else if (nKeyCode==CGlobal.g_nKeyOK || nKeyCode==42) // '*'
		{
			if (m_bOutofTest) return;
		}
		else if (nKeyCode==CGlobal.g_nKeyLeft || nKeyCode==CGlobal.g_nKeyRight)
		{
			int nFirstColumn=m_nFirstColumn;
			if (nKeyCode==CGlobal.g_nKeyLeft)
			{
				if (m_nFirstColumn>0) m_nFirstColumn--;
			}
			else
			{
				int nMax=m_psID.length;
    			if (m_nLastColumn<nMax-1) m_nFirstColumn++;
			}
			if (m_nFirstColumn!=nFirstColumn) SetContentView();
		}
		else if (nKeyCode==CGlobal.g_nKeyCancel || nKeyCode==35) // '#'
		{
			// The first cancel after favourites were auto-seeded for a logged-in user is swallowed
			// and the flag cleared. A second cancel reaches the base class.
			if (m_bSaveZXG && CGlobal.m_sLogin_Type!=0 && CGlobal.m_strUserName.length()>0)
			{
				m_bSaveZXG=false;
				return;
			}
			super.OnKeyDown(nKeyCode);
		}
		else super.OnKeyDown(nKeyCode);
	}

	/**
	 * Input "07" steps to the next id in m_psPM_ID, wrapping at the end. An id not in the list,
	 * such as -20, starts at index 0: 22 goes to 24, 25 wraps to 20, and -20 becomes 20.
	 */
	protected void OnInput(String strInput)
	{
		if (strInput.equals("07"))
		{
			int n=-1;
			for (int i=0; i<m_psPM_ID.length; i++)
				if (m_sSortID==m_psPM_ID[i])
				{
					n=i;
					break;
				}
			
			n++;
			if (n>=m_psPM_ID.length) n=0;
			m_sSortID=m_psPM_ID[n];
			m_nOffset=0;
			
			InitData();
			RequestData();
			return;
		}
		
		super.OnInput(strInput);
	}
	
	/**
	 * Clears the row count and value time before every request. Only groups 12 and 13 get rows
	 * here; other groups stay empty until ReadData fills them.
	 */
	protected void InitData()
	{
		m_bOutofTest=false;
		
		m_nValueTime=0;
		m_nLine=0;
				
		if (m_sGroup==12 || m_sGroup==13) 
		{
			Vector<CGoodsName> vGN;
			int nMax;
			
			if (m_sGroup==12)
			{
				// An empty favourites list is seeded with two index entries. For a logged-in user,
				// m_bSaveZXG is set so that cancel handling treats it specially.
				if (CGlobal.g_vZXG.size() == 0)
				{
					CGoodsName gn=new CGoodsName(1, "上证指数");
					CGlobal.g_vZXG.addElement(gn);
					
					gn= new CGoodsName(1399001, "深证成指");
					CGlobal.g_vZXG.addElement(gn);
					
					if (CGlobal.m_sLogin_Type!=0) 
						m_bSaveZXG=true;
				}
				vGN=CGlobal.g_vZXG;
				nMax=m_nMaxLine;
			}
			else
			{
				vGN=CGlobal.g_vZJ;
				nMax=m_nLinesPerPage;
			}
			
			int n=vGN.size();
			int nFirst=0;
			// Keeps the newest nMax entries. For example, 60 favourites with a cap of 50 give
			// nFirst 10, so entries 10–59 fill rows 0–49.
			if (nMax!=0 && n>nMax) nFirst=n-nMax;
			
			m_nTotal=m_nLine=n-nFirst;
			m_pnGoodsID=new int[n-nFirst];

			for (int i=nFirst; i<n; i++)
			{
				CGoodsName gn=(CGoodsName)vGN.elementAt(i);
				int nPos=i-nFirst;
				m_pLine[nPos].m_nGoodsID=m_pnGoodsID[nPos]=gn.m_nGoodsID;
				m_pLine[nPos].m_strName=gn.m_strName;
			}
		}
	}
	
	/**
	 * Runs off the UI thread. Status bit 2 tells the socket thread to exit, and bit 1 means
	 * ranking data follows. The UI refresh is always posted, even after a decode exception, with
	 * whatever rows were filled. Returns false only for an offset overrun.
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		boolean bRet=true;
		try {
			byte bStatus=dis.readByte();
			if ((bStatus&2)!=0) ts.m_bExit=true;
			if ((bStatus&1)!=0)
			{
				BitStream stream=new BitStream(dis);
				byte b=(byte)stream.ReadDWORD(2, true);
				m_nValueTime=stream.ReadDWORD(18, true);
				int nTotal=m_nTotal;
				m_nTotal=stream.DecodeData(BitStream.BC_DAY_NUMBER, null, false);
				//偏移超出总数时退回到最后一页并重新请求
				if (m_nTotal>0 && m_nOffset>=m_nTotal)
				{
					m_nOffset=(m_nTotal-1)/m_nLinesPerPage*m_nLinesPerPage;
					m_nValueTime=0;
					m_threadSocket.m_bIOAgain=true;
					return false;
				}
				m_nLine=stream.DecodeData(BitStream.BC_DAY_NUMBER, null, false);
				// Rows past the pool size are not decoded, so the remainder of the stream is left
				// unread.
				if (m_nLine>m_nMaxLine) m_nLine=m_nMaxLine;
				for (int i=0; i<m_nLine; i++)
				{
					// Fields are read in a fixed order that must match the server: goods id, group
					// (only for group 18), divisor bit, name, two amounts, then three volumes.
					m_pLine[i].m_nGoodsID=stream.ReadDWORD(32, true);
					m_pLine[i].m_nTime=m_nValueTime;
					if (m_sGroup==18) m_pLine[i].m_sGroup=(short)stream.ReadDWORD(16, true);
					// A divisor bit of 0 keeps values as sent. Otherwise both amounts below are
					// divided by 10.
					if ((byte)stream.ReadDWORD(1, true)==0) m_pLine[i].m_nPriceDivide=1;
					else m_pLine[i].m_nPriceDivide=10;
					
					//名称
					int nNum=stream.DecodeData(BitStream.BC_MIN_NUMBER, null, false);
					char[] pcName=new char[nNum];
					for (int j=0; j<nNum; j++)
						pcName[j]=(char)stream.ReadDWORD(16, true);
					m_pLine[i].m_strName=new String(pcName);
					
					XInt32 xTemp=stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
					m_pLine[i].m_lBigAmt=xTemp.GetValue()/m_pLine[i].m_nPriceDivide;
					xTemp=stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
					m_pLine[i].m_lBigAmt5=xTemp.GetValue()/m_pLine[i].m_nPriceDivide;
					xTemp=stream.DecodeXInt32(BitStream.BC_DYNA_ZLZC, null, false);
					m_pLine[i].m_nBigVol=(int)xTemp.GetValue();
					xTemp=stream.DecodeXInt32(BitStream.BC_DYNA_ZLZC, null, false);
					m_pLine[i].m_nBigVol10=(int)xTemp.GetValue();
					xTemp=stream.DecodeXInt32(BitStream.BC_DYNA_ZLZC, null, false);
					m_pLine[i].m_nBigVol20=(int)xTemp.GetValue();
				}
				// Keeps the selection valid when the new page has fewer rows than before.
				if (m_nCurrent<0 || m_nCurrent>=m_nLine) m_nCurrent=0;
			}
		}catch(Exception e){
		}
		m_handler.post(new Runnable()
		{
			public void run()
			{
				if (m_progress!=null) m_progress.dismiss();
				SetContentView();
			}
		});
		return bRet;
	}
	
	/**
	 * Creates nCount+1 header cells; cells at odd positions get weight 0.95, the rest 1. Each
	 * listener adds m_nFirstColumn at click time, so it follows the scrolled window until
	 * updateGridTitle replaces it.
	 */
	private LinearLayout createGridTitle(int nCount){
		LinearLayout rGridTitle = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		rGridTitle.setLayoutParams(params);
		for(int i=0;i<=nCount;i++){
			TextView rTextView = new TextView(getContext());
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			if(i % 2 == 1)
				params.weight = (float) 0.95;
			else
				params.weight = 1;
			params.topMargin = 3;
			params.bottomMargin = 3;
			rTextView.setLayoutParams(params);
			rTextView.setClickable(true);
			rTextView.setTextSize(15);
			rTextView.setGravity(Gravity.CENTER);
			if(i>0){
				final int nOffset = i-1;
				rTextView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(m_sGroup!=11){
						SetCurrentSortID(m_nFirstColumn+nOffset);
						RequestData();
						}
					}
				});
			}
			rGridTitle.addView(rTextView);
		}
		
		return rGridTitle;		
	}
	
	/**
	 * A horizontal fling longer than 160 px and faster than 100 px/s shifts the column window by
	 * one. It returns true only when the window actually moved.
	 */
	class GestureListener implements GestureDetector.OnGestureListener {
		private static final float FLING_MIN_VELOCITY = 100;
		private static final float FLING_MIN_DISTANCE = 160;
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isHandle=false;
        	// A leftward swipe shows earlier columns and a rightward swipe shows later ones,
        	// stopping at either end of m_psID.
        	if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
        		int nFirstColumn=m_nFirstColumn;
    			if (m_nFirstColumn>0) m_nFirstColumn--;
    			if (m_nFirstColumn != nFirstColumn) {SetContentView();isHandle=true;}
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				int nFirstColumn=m_nFirstColumn;
				int nMax=m_psID.length;
    			if (m_nLastColumn<nMax-1) m_nFirstColumn++;
				if (m_nFirstColumn != nFirstColumn){SetContentView();isHandle=true;}
			}
			return isHandle;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	/**
	 * Request layout: int time, byte group, the group name only for negative groups, byte type,
	 * byte sort id, byte page size, short offset, short id count, then one int per id.
	 * GetDataLength must stay in step with this layout.
	 */
	public void WriteData(DataOutputStream dos)
	{
		try {
			m_bOutofTest=false;
			
			dos.writeInt(m_nValueTime);
			
			byte b=(byte)m_sGroup;
			dos.writeByte(b);
			if (m_sGroup<0) CGlobal.WriteString(dos, m_strGroup);
			
			dos.writeByte(m_bType);
			b=(byte)m_sSortID;
			dos.writeByte(b);
			b=(byte)(m_nPages*m_nLinesPerPage);
			dos.writeByte(b);
			dos.writeShort((short)m_nOffset);
			
			short sNum;
			if (m_pnGoodsID!=null) sNum=(short)m_pnGoodsID.length;
			else sNum=0;
			dos.writeShort(sNum);
			for (short s=0; s<sNum; s++) dos.writeInt(m_pnGoodsID[s]);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public int GetDataLength()
	{
		// The fixed part is 4+1+1+1+1+2+2 = 12 bytes, before the optional name and the 4-byte
		// goods ids.
		int nLength=12;
		
		if (m_sGroup<0) nLength+=CGlobal.GetWriteLength(m_strGroup);
		if (m_pnGoodsID!=null) nLength+=m_pnGoodsID.length*4;
		return nLength;
	}
	public short GetDataType(){
		return 22001;
	}
	
	public void SetCurrentSortID(int nColumn)
	{
		short sSortIDSave=m_sSortID;
		// The column index picks from the displayed m_psID. Out-of-range columns fall back to
		// the first entry of m_psPM_ID.
		if (0<=nColumn && nColumn<m_psID.length) m_sSortID=m_psID[nColumn];
		else m_sSortID=m_psPM_ID[0];
		// A new id resets paging and reloads. Picking the same column again negates the id: 20
		// becomes -20, then the next click compares 20 with -20, sees a change and sets 20 again.
		if (sSortIDSave!=m_sSortID)
		{
			m_nOffset=0;
			SetFirstColumn();
			InitData();
		}
		else m_sSortID=(short)-sSortIDSave;
	}
	protected void SetFirstColumn(){};
	protected void InitPopMenu(int nType){};
	public void DynInitMenu()
	{		
	}
	/**
	 * Clones before copying so the shared default arrays are never overwritten. psID and psName
	 * must not be longer than the current column arrays. The column set is saved under the key
	 * that InitGridL2 loads for this group.
	 */
	public void UpdateIndexColumn(short[] psID,String[] psName){
		//保存指标编号和名称
		m_psID=m_psID.clone();
		m_pstrName=m_pstrName.clone();
		for(int i=0;i<psID.length;i++){
			m_psID[i]=psID[i];
			m_pstrName[i]=psName[i];
		}
		//保存列指标文件
		if (m_sGroup == 14 || m_sGroup == 15 || m_sGroup == 16 || m_sGroup == 18)
		{
			CBlockSetGridColumn.savePsId("BKColL2", m_psID);
		}
		else if(m_sGroup == 17)
		{
			CBlockSetGridColumn.savePsId("FUNDColL2", m_psID);
		}
		else
		{
			CBlockSetGridColumn.savePsId("STOCKColL2", m_psID);
		}
	}
	/**
	 * Fills the caller's arrays from the five default ids and names. The caller's arrays must hold
	 * at most five entries.
	 */
	public void GetDefaultCol(short[] psID,String[] psName){
		//取默认指标编号和名称
		short[] sid=m_psL2ID;
		String[] sname=m_pstrL2Name;
		for (int i=0; i<psID.length; i++)
		{
			psID[i]=sid[i];
			psName[i]=sname[i];
		}
	}
	/**
	 * Returns the pool capacity (m_nMaxLine), not the number of filled rows in m_nLine.
	 */
	public int GetCount()
	{
		return m_pLine.length;
	}
	
	/**
	 * Steps the selection forward and wraps to row 0 after the last filled row.
	 */
	public CGoods GetNextGoods()
	{
		m_nCurrent++;
		if (m_nCurrent>=m_nLine) m_nCurrent=0;
		return m_pLine[m_nCurrent];
	}
	
	/**
	 * Steps the selection back and wraps to the last filled row before row 0.
	 */
	public CGoods GetPrevGoods()
	{
		m_nCurrent--;
		if (m_nCurrent<0) m_nCurrent=m_nLine-1;
		return m_pLine[m_nCurrent];
	}
	
	/**
	 * SimpleAdapter binds the texts, then getView applies the colour stored under each cell key
	 * plus "color", falling back to the global text colour. Name and code use a font 3 points
	 * smaller.
	 */
	protected class GridListAdapter extends SimpleAdapter {
		protected int m_ngravity=Gravity.CENTER;
		protected int m_nTextColor=CGlobal.g_rgbText;
		protected List<? extends Map<String, ?>> m_list=null;
		public GridListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			m_list=data;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent){
			View view = super.getView(position, convertView, parent);
			Map<String,Object> map =null;
			if(m_list !=null && m_list.size()>position){
				map=(HashMap<String,Object>)m_list.get(position);
			}
			TextView textview = (TextView)view.findViewById(R.id.column0_one);//名称
			textview.setGravity(m_ngravity);
			textview.setTextColor(CGlobal.g_rgbText);
			if(map!=null){
				Integer color = (Integer)map.get("column0_onecolor");
				if(color!=null){
					textview.setTextColor(color);
				}else{
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize-3);
			
			textview = (TextView)view.findViewById(R.id.column0_two);//代码
			textview.setGravity(m_ngravity);
			if(map!=null){
				Integer color = (Integer)map.get("column0_twocolor");
				if(color!=null){
					textview.setTextColor(color);
				}else{
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize-3);

			textview = (TextView)view.findViewById(R.id.cgrid_column1);
			textview.setGravity(m_ngravity);
			if(map!=null){
				Integer color = (Integer)map.get("cgrid_column1color");
				if(color!=null){
					textview.setTextColor(color);
				}else{
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize);
			
			textview = (TextView)view.findViewById(R.id.cgrid_column2);
			textview.setGravity(m_ngravity);
			if(map!=null){
				Integer color = (Integer)map.get("cgrid_column2color");
				if(color!=null){
					textview.setTextColor(color);
				}else{
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize);
			
			textview = (TextView)view.findViewById(R.id.cgrid_column3);
			textview.setGravity(m_ngravity);
			if(map!=null){
				Integer color = (Integer)map.get("cgrid_column3color");
				if(color!=null){
					textview.setTextColor(color);
				}else{
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize);

			return view;
        }
		
		public void SetGravity(int ngravity){
			m_ngravity = ngravity;
		}

		public void SetTextColor(int nColor){
			m_nTextColor = nColor;
		}
	}
	/**
	 * Linear lookup of an id in psID. It returns a copy of the matching name, or an empty string
	 * when the id is absent.
	 */
	public String GetPsNameFromId(short id,short[] psID,String[] pstrGroupName){
		for(int i=0;i<psID.length;i++){
			if(id == psID[i])
				return new String(pstrGroupName[i]);
		}
		return "";
	}
	
	
	/*排名选择*/
	private boolean SaveSortId()
	{
		LocalData p= LocalData.createLocalData(CStock.m_instance, "emstock.db", "estock");
		String strRecordName = "sortidL2";
		int nSize=m_arrSortID.length;
		if (nSize<=0) return false;
		try {
			p.DeleteData(strRecordName);
			DataWriter rWriter=new DataWriter();
			rWriter.writeString(strRecordName);
			// The int is the byte count written so far plus 4. LoadSortId reads it and discards
			// it.
			rWriter.writeInt(4+rWriter.getBytes().length);
			String strTest="x";
			rWriter.writeString(strTest);
			for (int i=0; i<nSize; i++)
			{
				short id=m_arrSortID[i];
				if (i==m_bType) id=m_sSortID;
				rWriter.writeShort(id);
			}
			rWriter.m_bytOutStream.close();
			p.updateData(strRecordName,rWriter.m_bytOutStream.toByteArray());
			rWriter.Close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			p.CloseData();
		}
		return false;
	}
	private void SaveSortID()
	{
		SaveSortId();
	}
	//读取存储的排名选择
	private boolean LoadSortId()
	{
		if(!LocalData.isInDataBase(CStock.m_instance, "emstock.db"))
			return false;
		LocalData p = null;
		try{
			p= LocalData.createLocalData(CStock.m_instance, "emstock.db", "estock");
			String strRecordName = "sortidL2";
			byte[] data=p.ReadData(strRecordName);
			if(data==null) return false;
			
			DataReader rReader=new DataReader(strRecordName, data);
			rReader.readString();
			rReader.readInt();
			String strTest=rReader.readString();
			short sSortID;
			// With the "x" marker the shorts are read in type order. Any other marker is parsed as
			// the last slot's id and the rest are read in reverse; a non-numeric marker throws and
			// the load returns false.
			if (strTest.equals("x"))
			{
				for (int i=0; i<m_arrSortID.length; i++)
				{
					short id=rReader.readShort();
					m_arrSortID[i]=id;
				}
			}
			else{
				int i=m_arrSortID.length-1;
				sSortID=Short.parseShort(strTest);
				m_arrSortID[i]=sSortID;
				for (--i; i>=0; i--)
				{
					sSortID=rReader.readShort();
					m_arrSortID[i]=sSortID;
				}
			}
		
			rReader.Close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			p.CloseData();
		}
		return false;
	}
	
	private void LoadSortID()
	{
		LoadSortId();
	}
	
	public void BeforeDelete()
	{
		super.BeforeDelete();
		// Only ranking groups save, and only when the current sort differs from the stored slot,
		// matching the groups for which InitGridL2 loads it.
		if(m_sGroup != 12 && m_sGroup != 11 && m_sGroup != 13){ //自选不需要
			if(m_sSortID != m_arrSortID[m_bType])
				SaveSortID();
		}
	}


}
