/*
 * Shows news items for a chosen category and lets the user open any of them. SetInfoSubTitle
 * builds four subtitle tabs and clicks the one matching the given drawable id. Two of those tabs
 * fill the category grid, reset the type with InitListInfo and call RequestData. WriteData sends
 * the type and item count, and ReadData stores the returned items per type in m_tbListInfo. The
 * reply then posts SetContentView, which flattens the table into m_pInfo and adds one clickable
 * row per item. The other two tabs switch to a CBlockInfoTitle block instead.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CScrollTextView;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.data.CInfo;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

//列表资讯信息基类
public class CBlockListInfo extends CBlockGoods {
	// 资讯类型及其名称，按类型升序排列
	protected static short[]			s_psInfoList = {301,302,303,304,305,306,307,308,309,310,311,312,313,314,315,316,317,318,319,320,0};
	/**
	 * Parallel to s_psInfoList, so the title for a type sits at the same index as the type, e.g.
	 * index 4 pairs 305 with "跑马场".
	 */
	protected static String[]	s_pstrInfoTitle = {"今日要闻","交易提示","发行上市","名家点金","跑马场","板块监控","个股点评","行业研究","数据统计",
															"外围股指","黄金石油","基金发行","基金评级","理财产品","资金通报","新手入门","中级培训","高级提升","功能推荐","博士答疑",""};
		
	/**
	 * Left padding in pixels applied to the scrolling item list.
	 */
	protected static int	S_LEFTPADING = (int)(15);
	protected short				m_sInfoType;		//资讯类型
	/**
	 * Number of latest items asked for per type; InitListInfo sets it to 2 for type 1 and 3 for
	 * type 2, and leaves it unchanged for other types.
	 */
	protected int				m_sInfoNum = 2;		//默认最新2条数据
	private CInfo[]				m_pInfo = null;		//资讯记录
	/**
	 * Items read from the server keyed by their type; a second reply for the same type replaces
	 * the earlier array.
	 */
	protected HashMap<Integer,CInfo[]> m_tbListInfo = new HashMap<Integer,CInfo[]>();
	protected String			m_strTitle;			//用户查看列表时的缺省标题
	/**
	 * Holds a drawable resource id, compared in SetInfoSubTitle to choose which tab gets clicked.
	 */
	protected int				m_nInfoIndex;		//表示选中的那个资讯项，对应图片resid

	protected GridView m_GridView = null;		//九宫格的grid
	protected ArrayList< HashMap<String, Object> > m_GridViewItem = new ArrayList<HashMap<String,Object>>();
	
	protected byte	m_bType  = -1;
	
	protected ScrollView m_scrollAllListInfo = null; //单项列表的情况
	protected LinearLayout m_listInfoContent  = null;	//全选单项列表
	public CBlockListInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI();
	}

	public CBlockListInfo(Context context) {
		super(context);
		initGUI();
	}

	/**
	 * Puts the category grid in first and then the scroll view holding the vertical item list. The
	 * null checks keep existing views from being created again.
	 */
	protected void initGUI()
	{
		if(m_GridView == null){
			m_GridView = new GridView(getContext());
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = 10;
		params.bottomMargin = 10;	
		m_GridView.setLayoutParams(params);

		if(m_scrollAllListInfo == null)
		{
			m_scrollAllListInfo = new ScrollView(getContext());
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			m_scrollAllListInfo.setLayoutParams(params1);
			m_scrollAllListInfo.setPadding(S_LEFTPADING,0,0,0);
		}
		
		if(m_listInfoContent == null)
		{
			m_listInfoContent = new LinearLayout(getContext());
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			m_listInfoContent.setLayoutParams(params1);
			m_listInfoContent.setOrientation(LinearLayout.VERTICAL);			
			if(m_scrollAllListInfo != null)
				m_scrollAllListInfo.addView(m_listInfoContent);
		}

		
		addView(m_GridView);
		addView(m_scrollAllListInfo);
	}
	
	@Override
	public void RequestData()
	{
		// m_sInfoType starts at 0, so nothing is requested until InitListInfo sets a positive
		// type.
		if(m_sInfoType>0) //只有当资讯值>0才请求数据
			super.RequestData();
	}
	
	@Override
	public boolean OnReSume(CBlock rBlock)
	{
		boolean bResum = false;
		// Only resumes from another list block, and then rebuilds the tabs with that block's
		// selected index, which also clicks the matching tab again.
		if(rBlock instanceof CBlockListInfo){
			bResum = super.OnReSume(rBlock);
			if(bResum){
				//更新下子标题
				SetInfoSubTitle(((CBlockListInfo)rBlock).m_nInfoIndex);
			}
		}
		return bResum;
	}
	//相应子标题处理函数
	@Override
	protected void InitTitleEvent(){}
	
	//根据资讯ID取得对应的资讯名称
	protected static String GetTypeName(short sType)
	{
		// Binary search that depends on s_psInfoList being ascending and stops after length/2
		// steps. For 305: centre 10 (311) sets nTwo=10, centre 5 (306) sets nTwo=5, centre 2 (303)
		// sets nOne=2, centre 3 (304) sets nOne=3, and centre 4 matches, giving "跑马场". An
		// unmatched type gets "".
		String strName = "";
		int nOne = 0;
		int nTwo = s_psInfoList.length - 1;
		int nCenter = (nOne + nTwo) / 2;
		int n = 0;
		while (sType != s_psInfoList[nCenter])
		{
			if (sType < s_psInfoList[nCenter])
				nTwo = nCenter;
			else if (sType > s_psInfoList[nCenter])
				nOne = nCenter;
			else if (sType == s_psInfoList[nCenter])
				break;
			nCenter = (nOne + nTwo) / 2;
			n++;
			if (n > s_psInfoList.length / 2)
				break;
		}
		if (sType == s_psInfoList[nCenter])
			strName = s_pstrInfoTitle[nCenter];
		return strName;
	}

	
	//初始化对应的资讯列表码流请求
	public void InitListInfo( CBlock blockBack, String strTitle, short sInfoType )
	{
		m_blockBack = blockBack;
		m_bCanSetGoods = false;		
		//初始化标题，资讯
		m_strTitle = strTitle;
		m_sInfoType = sInfoType;
		
		if(m_sInfoType == 1)
			m_sInfoNum = 2;
		else if(m_sInfoType == 2)
			m_sInfoNum = 3;
		
		// Drops items from the previous type, so SetContentView cannot show them after the new
		// reply arrives.
		if(m_tbListInfo!=null)
		{
			//清除上一次记录
			m_tbListInfo.clear();
		}
	
		// Labels for the block's OK and cancel actions, set here as "more" and "back".
		m_strOK		= "更多...";
		m_strCancel	= "返回";
	}

	@Override
	public void InitBlock() {
		super.InitBlock();
		//初始化公共数据
		m_scrollview = (CScrollTextView) getViewById(R.id.c_scroll);
		if (m_scrollview != null)
		{
			m_scrollview.setText(m_strRollDefault);
			m_scrollview.setTextSize(CGlobal.g_FontSize);
			m_scrollview.init(((Activity) getContext()).getWindowManager());
			m_scrollview.startScroll();
			m_scrollview.setFocusable(false);
		}
	}

	//设置内容区显示
	@Override
	public void SetContentView()
	{
		// With no data yet the call returns early and leaves the rows already shown in place.
		if( m_tbListInfo == null || m_tbListInfo.size() == 0 || m_listInfoContent == null )
			return;
		
		m_listInfoContent.removeAllViews();	//清空列表数据
		
		Integer key;
		Set set = m_tbListInfo.keySet();
		Iterator<Integer> it = set.iterator();
		
		String strDefData = "";				//缺省数据
		Vector<CInfo> vtInfo = new Vector<CInfo>();
		
		// HashMap order decides which type's items come first; within a type the server's order is
		// kept.
		while (it.hasNext()) {
			key = it.next();
			CInfo[] pInfo = (CInfo[]) m_tbListInfo.get(key);
			if(pInfo==null)
			{
				continue;
			}
			for (int j = 0; j < pInfo.length; j++) {
				vtInfo.addElement(pInfo[j]);
			}
		}
		
		//拷贝数据源
		int nAllSize = vtInfo.size();
		// Replaces any array set earlier through SetInfoArray whenever the table has data.
		m_pInfo = null;
		if (nAllSize > 0) {
			m_pInfo = new CInfo[nAllSize];
			for (int j = 0; j < nAllSize; j++) {
				m_pInfo[j] = (CInfo) vtInfo.elementAt(j);
			}
		}
		
		//初始化对应的资讯列表
		if(m_pInfo != null){
			//有数据了，构建列表条目
			int nSize = m_pInfo.length;
			for(int i=0; i<nSize; i++)
			{
				// strDefData is empty, so every opened item gets "" as its list name.
				TextView oneline = createOneLineInfo(m_pInfo,i,strDefData);
				if(oneline!=null){
					m_listInfoContent.addView(oneline);
				}
			}
		}			
	}

	protected TextView createOneLineInfo(CInfo[] cInfo, int nPos, String strTitle)
	{
		TextView text = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 5;	
		text.setLayoutParams(params);
		
		text.setTextSize(CGlobal.g_FontSize);
		text.setTextColor(CGlobal.g_rgbMemo);
		//默认显示标题内容
		text.setText(Html.fromHtml("<font color=#d96919>■</font><u style=\"border-bottom:4px solid #000;\">" + cInfo[nPos].m_strTitle + "</u>"));

		final CInfo[] info = cInfo;
		final int nPosition = nPos;
		final String strName = strTitle;
		
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( info != null ){
					// Passes the whole array and the clicked position to the text block, then
					// copies the goods, the title and the selected item before adding it.
					CBlockInfoText blockText = (CBlockInfoText) SwitchBlock(
							R.layout.cstock_infotext, R.id.c_block);
					blockText.InitInfoText( CBlockListInfo.this, info, nPosition, strName );
					blockText.m_goods = m_goods;
					blockText.m_strTitle = info[nPosition].m_strTitle;
					blockText.m_info = info[nPosition];
					blockText.InitData();
					AddBlock(blockText);
				}
			}
		});
		
		return text;
	}

	
	//返回成员变量
	public GridView getGridView(){
		return m_GridView;
	}
	
	protected boolean SetInfoSubTitle( int nIndex )
	{
		// Stored so OnReSume on another list block can pass the same selection on.
		m_nInfoIndex = nIndex;
		CSubTitleBar rsubTitle = m_SubTitleBar;
		
		if(rsubTitle == null)
		{
			//初始化标题
			rsubTitle = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
			m_SubTitleBar = rsubTitle;
		}
		
		// Shows at most 4 tab titles in portrait and 5 in landscape, matching the grid's column
		// counts.
		if( CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT )
		{
			rsubTitle.setMaxLen(4);
		}
		else
		{
			rsubTitle.setMaxLen(5);
		}

		
		if (rsubTitle == null)
			return false;
		rsubTitle.ClearData();
		
		TextView rPerformView = null;
		
		//精品资讯
		TextView rTextView = createOneSubTitle ("精品资讯");
		rTextView.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				InitJPZXMenu();
				// Type 1 selects the featured-news set, which asks for 2 items per type.
				InitListInfo( m_blockBack, "精品资讯", (short) 1 );
				//请求数据
				m_bSocketed = false;
				RequestData();
				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == R.drawable.jpzx)
		{
			rPerformView = rTextView;
		}
		rsubTitle.AddSubTitle(rTextView);		

		
		//股市直播
		rTextView = createOneSubTitle ("股市直播");
		rTextView.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTitle = "股市直播";
				// Type 300 never equals 400, so this tab always opens the title block without the
				// rolling items.
				short sInfoType = 300;
				CBlockInfoTitle blockTitle = (CBlockInfoTitle) SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
				blockTitle.InitInfoTitle(m_blockBack, strTitle , sInfoType );
				if( (sInfoType == 400) && ( m_vRollInfo.size() > 0 ) ){
					blockTitle.SetInfoArray( m_vRollInfo );
					blockTitle.m_bSocketed = true;
					blockTitle.m_bOutofTest = false;
				}
				blockTitle.setOrientation(LinearLayout.VERTICAL);
				AddBlock(blockTitle);
				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == R.drawable.gszb)
		{
			rPerformView = rTextView;
		}
		rsubTitle.AddSubTitle(rTextView);
		
		//操盘精灵
		rTextView = createOneSubTitle ("操盘精灵");
		rTextView.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTitle = "操盘精灵" ;
				short sInfoType = 400;
				CBlockInfoTitle blockTitle = (CBlockInfoTitle) SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
				blockTitle.InitInfoTitle(m_blockBack, strTitle , sInfoType );
				
				// Hands the rolling items already held to the title block and sets its m_bSocketed
				// flag; in this class the same flag makes GetDataType return 0.
				if( (sInfoType == 400) && ( m_vRollInfo.size() > 0 ) ){
					blockTitle.SetInfoArray( m_vRollInfo );
					blockTitle.m_bSocketed = true;
					blockTitle.m_bOutofTest = false;
				}
				blockTitle.setOrientation(LinearLayout.VERTICAL);
				AddBlock(blockTitle);
				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == R.drawable.cpjl)
		{
			rPerformView = rTextView;
		}
		rsubTitle.AddSubTitle(rTextView);	  
		
		//牛博士
		rTextView = createOneSubTitle ("牛博士");
		rTextView.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				InitNPSKTMenu();
				// Type 2 selects the tutorial set, which asks for 3 items per type.
				InitListInfo( m_blockBack, "牛博士", (short) 2 );
				//请求数据
				m_bSocketed = false;
				RequestData();

				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == R.drawable.nbskt)
		{
			rPerformView = rTextView;
		}

		rsubTitle.AddSubTitle(rTextView);
		rsubTitle.setPadding(0, 1, 0, 1);
		rsubTitle.ShowSubTitle();
		
		if(m_rlInfo!=null)
		{
			m_rlInfo.setSelected(true);
		}
		//触发选中项的事件
		rPerformView.performClick();
		return true;
	}
	

	//初始化精品资讯
	protected void InitJPZXMenu()
	{
		// Labels pair with psdata by index, e.g. "资金通报" with 315 and "黄金石油" with 311. Both arrays
		// must keep the same length and order.
		String[] data={ "资金通报", "今日要闻", "交易提示",	
				  		"发行上市", "名家点金", "跑马场", 
				  		"板块监控", "个股点评", "行业研究", 
				  		"数据统计", "外围股指", "基金发行",
				  		"基金评级", "理财产品", "黄金石油" };
		int ngravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		short[] psdata = { 315, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 312, 313, 314, 311 };
		InitGridView(m_GridView, "", ngravity, data, psdata);
	}
	
	//初始化牛博士
	protected void InitNPSKTMenu()
	{
		String[] data = { "新手入门", "中级培训", "高级提升", "功能推荐", "博士答疑" };
		int ngravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		short[] psdata = {316,317,318,319,320};
		InitGridView(m_GridView, "", ngravity, data, psdata);
	}
	
	//gridView初始化函数
	protected void InitGridView( GridView listInfoView, final String strTitle, final int ngravity, final String[] data, final short[] psdata)
	{
		// Both callers pass "" as strTitle.
		final GridView rgridView = listInfoView;	
		if(rgridView == null || m_GridViewItem==null)
			return;
		
	
		//方向不同，重新设置
		if( CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT )
		{
			rgridView.setNumColumns(4);
		}
		else
		{
			rgridView.setNumColumns(5);
		}
		
		// Cleared so the new adapter only sees the current menu's items.
		m_GridViewItem.clear();
		
		for (int i = 0; i < data.length; i++) {
			final int nPosition = i;
			final String rTitle = strTitle;
			final String[] strData = data;
			final short[] sData = psdata;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_name", data[i]);
			map.put("item_id", i);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					// Sends a single category to OnInfoEvent as one-element name and type arrays,
					// with index 0.
					OnInfoEvent(rTitle,new String[]{strData[nPosition]},new short[]{sData[nPosition]},0);
				}
			};
			map.put("item_listener", listener);
			m_GridViewItem.add(map);
		}
		
		rgridView.setVerticalSpacing(6);
		rgridView.setAdapter(new GridViewList(getContext()));
	}
	

	//继承CBlockGoods的方法
	@Override
	public short GetDataType() {
		// Returns 0 once a reply has been read, and 1603, the list request, while data is still
		// needed.
		return m_bSocketed ? (short) 0 : (short) 1603; //1603为资讯列表
	}

	@Override
	public int GetDataLength() {
		// Two shorts from WriteData, 2 bytes each.
		return 4;
	}

	@Override
	public void WriteData(DataOutputStream dos) {
		try {
			dos.writeShort (m_sInfoType);
			dos.writeShort (m_sInfoNum	);	// 获取最新数据条数
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		try {
			// 频道资讯次数
			short sTotalNum = dis.readShort();
			for(int j=0; j<sTotalNum; j++)
			{
				// 资讯类型
				short sInfoType = dis.readShort();
				// 资讯条数
				int nSize = dis.readShort();
				//资讯
				CInfo[] pInfo = new CInfo[nSize];
				//数据压缩
				String strCompress = "";
				for(int i=0; i<nSize; i++)
				{
					// 个股ID
					int nGoodsID = dis.readInt();
					int nID = nGoodsID;
					// 内容偏移码
					long nOffset = dis.readLong();
					// 标题、时间
					String strTitle = CGlobal.ReadString(dis);	
					strTitle = strTitle.trim(); 
					String strTime = CGlobal.ReadString(dis);
					strTime = strTime.trim();
					// 构建资讯
					pInfo[i] = new CInfo(sInfoType, nID, nOffset, 0, strTitle, strCompress);
					pInfo[i].m_strTime = strTime;
				}
				//添加到资讯哈希表
				m_tbListInfo.put(new Integer(sInfoType), pInfo);
			}
			m_bSocketed = true;
			// Reached only when the whole reply parses. After an exception these flags stay unset,
			// but the post below still runs.
			ts.m_bExit = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// View work runs through m_handler: the progress dialog is closed and the list is rebuilt
		// from whatever was stored.
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.cancel();
				SetContentView();	
			}
		});
		return true;
	}
	//设置数据
	public void SetInfoArray(Vector<CInfo> vInfo)
	{
		m_pInfo = null;
		// Makes a new CInfo for each element rather than keeping the caller's objects.
		m_pInfo = new CInfo[vInfo.size()];
		for(int i=0; i<vInfo.size(); i++)
		{
			CInfo info = (CInfo)vInfo.elementAt(i);
			m_pInfo[i] = new CInfo(info.m_sType, info.m_nGoodsID, info.m_nOffset, info.m_nLength, info.m_strTitle, info.m_strCompress);
			m_pInfo[i].m_strTime = info.m_strTime;
		}
	}
	
	public class GridViewList extends BaseAdapter 
	{

		Context m_context = null;
		public GridViewList(Context c)
		{
			m_context = c;
		}

		@Override
		public int getCount() {
			return m_GridViewItem.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the stored menu index, which equals the position because InitGridView stores
			// i.
			int nItem = (Integer) m_GridViewItem.get(position).get("item_id");
			return nItem;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView rTextView = null;
			
			// Positions past the item list get no view.
			if (position >= m_GridViewItem.size())
				return rTextView;

			HashMap<String, Object> map = m_GridViewItem.get(position);
			
			// Builds a fresh TextView on every call; convertView is never reused.
			rTextView = new TextView(getContext());
			rTextView.setTextColor(CGlobal.g_rgbKinglight);
			rTextView.setGravity(Gravity.CENTER);
			rTextView.setTextSize(CGlobal.g_FontSize);
			rTextView.setMaxLines(1);
			rTextView.setText(Html.fromHtml("<u style=\"border-bottom:4px solid #000;\">"+(String)map.get("item_name")+"</u>"));
			
			Object obj = map.get("item_listener");
			if(obj!=null)
				rTextView.setOnClickListener((OnClickListener)obj);
			return rTextView;
		}
	}

}
