/*
 * Shows a list of information titles for one numeric info type and opens the chosen item's full
 * text. InitInfoTitle sets the labels and flags for the type, and InitBlock builds the optional
 * sub-title tabs and then the content. WriteData sends the request and ReadData parses the socket
 * reply into m_pInfo (or into the shared CBlock.m_vRollInfo for type 400). ReadData then posts
 * SetContentView to the handler, which rebuilds the list on the UI thread. Once m_bSocketed is
 * set, GetDataType returns 0.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.data.CInfo;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

//资讯标题
public class CBlockInfoTitle extends CBlockGoods
{
	/**
	 * Starts at -1. WriteData sends it in the request, ReadData requires the reply's type byte to
	 * equal it, and OnReSume copies it.
	 */
	protected byte  m_bType = -1;
	protected short m_sInfoType;
	/**
	 * When true, each row binds the summary and time to r_row2 and r_row3. Otherwise only the
	 * title column is bound.
	 */
	protected boolean m_bShowCompress = true;
	protected boolean m_bDrawTitleBk = true;
	/**
	 * InitInfoTitle clears this for types 101 and 102, and InitBlock then removes the sub-title
	 * view instead of filling it.
	 */
	protected boolean m_bSetSubTitleBar = true;

	protected String 	m_strTitle;
	//当前项
	private int 	 	m_nCurrent  = 0;

	/**
	 * The source of the list. ReadData and SetInfoArray replace it as a whole. When it is null or
	 * empty, SetContentView shows placeholder text.
	 */
	private	CInfo 		m_pInfo []  	= null;
	
	private TextView 	m_blockTitleView= null;
	private ListView 	m_listview = null;

	public CBlockInfoTitle(Context context)
	{
		super(context);
	}

	public CBlockInfoTitle(Context context, AttributeSet attrs)
	{		
		super(context, attrs);
	}
	
	/**
	 * Type 300 and type 400 both turn off the header TextView (m_bTitle false) and label the OK
	 * key "选项". For type 400, m_iRollCurrentIndex is taken as one-based: a value of 3 makes
	 * m_nCurrent 2, and 0 leaves m_nCurrent unchanged.
	 */
	public void InitInfoTitle(CBlock blockBack, String strTitle, short sInfoType)
	{
		m_blockBack = blockBack;
		m_bCanSetGoods = false;
		
		m_strTitle = strTitle;
		m_sInfoType = sInfoType;
		
		if ( m_sInfoType == 300 )
		{
			m_bTitle = false;
			m_strOK	 = "选项";
		}
		else
		if ( m_sInfoType == 400 )
		{
			if ( m_iRollCurrentIndex > 0 )
			{
				m_nCurrent = m_iRollCurrentIndex - 1;
			}
			
			m_strOK  = "选项";
			m_bTitle = false;
		}
		else
		{
			m_strOK	 = "内容";
		}
		m_strCancel  = "返回";
		
		if ( sInfoType == 101 || sInfoType == 102 )
		{
			m_bSetSubTitleBar = false;
		}
	}
    
	/**
	 * Returns false when the block is another class or the superclass refuses. Otherwise it reruns
	 * InitInfoTitle with that block's back block, title and type, then takes over its type byte
	 * and its info array reference.
	 */
	public boolean OnReSume(CBlock block)
	{
		if ( !(block instanceof CBlockInfoTitle) )
			return false;
		
		if ( !super.OnReSume(block) )
			return false;
			
		InitInfoTitle(block.m_blockBack, 
						((CBlockInfoTitle)block).m_strTitle, 
						((CBlockInfoTitle)block).m_sInfoType);
		
		m_bType 	= ((CBlockInfoTitle)block).m_bType;
		m_pInfo 	= ((CBlockInfoTitle)block).m_pInfo;
		m_strTitle 	= ((CBlockInfoTitle)block).m_strTitle;
		
		return true;
	}

	/**
	 * Children are cleared before super.InitBlock so the rebuild starts empty. The sub-title bar
	 * is then either filled or removed from the layout, and SetContentView always runs last.
	 */
	public void InitBlock() 
	{
		removeAllViews();
		
		super.InitBlock();
		
		if ( m_bSetSubTitleBar )
			SetSubTitleBar();
		else
		{
			CSubTitleBar rsubTitle = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
			if ( rsubTitle != null )
			{
				rsubTitle.removeAllViews();
				removeView(rsubTitle);
			}
		}

		SetContentView();
	}
	
	/**
	 * Always false for this block, as is isWantGoToNextGoods below.
	 */
	protected boolean isWantGoToPrevGoods()
	{
		return false;
	}
	
	protected boolean isWantGoToNextGoods()
	{
		return false;
	}
	
	/**
	 * Only types 300 and 400 get tabs; any other type, or a missing sub-title view, returns false.
	 * The bar gets four tabs. The second and third tabs switch to a new CBlockInfoTitle of type
	 * 300 or 400 in the same layout. For type 400, a non-empty shared roll list is copied in and
	 * the block is marked socketed, so GetDataType returns 0 for it. The other two tabs open
	 * list-info menus.
	 */
	protected boolean SetSubTitleBar()
	{
		if(   m_sInfoType != 300 
		   && m_sInfoType != 400 
		   )
			return false;
		
		CSubTitleBar rsubTitle = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		if(rsubTitle==null)return false;
		rsubTitle.setMaxLen(4);
		rsubTitle.ClearData();
					
			TextView rTextView = createOneSubTitle("精品资讯");
			rTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CBlockListInfo blocklist = createBlockListInfo();
					blocklist.InitJPZXMenu();					
					blocklist.SetInfoSubTitle(R.drawable.jpzx);
					
					v.requestFocus();
				}
				
			});
			rsubTitle.AddSubTitle(rTextView);
			
			rTextView = createOneSubTitle("股市直播");
			rTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String strTitle = "股市直播";
					short sInfoType = 300;
					
					CBlockInfoTitle block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
					block.InitInfoTitle(m_blockBack,  strTitle, sInfoType);
					if ( sInfoType == 400 )
					{
						if ( CBlock.m_vRollInfo.size() > 0 )
						{
							block.SetInfoArray(CBlock.m_vRollInfo);
							block.m_bSocketed = true;
							block.m_bOutofTest = false;
						}
					}
					block.setOrientation(LinearLayout.VERTICAL);
					block.SetContentView();
					
					AddBlock(block);
				}
				
			});
			rsubTitle.AddSubTitle(rTextView);
		
			rTextView = createOneSubTitle("操盘精灵");
			rTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String strTitle = "操盘精灵";
					short sInfoType = 400;
					
					CBlockInfoTitle block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
					block.InitInfoTitle(m_blockBack,  strTitle, sInfoType);
					if ( sInfoType == 400 )
					{
						if ( CBlock.m_vRollInfo.size() > 0 )
						{
							block.SetInfoArray(CBlock.m_vRollInfo);
							block.m_bSocketed = true;
							block.m_bOutofTest = false;
						}
					}
					block.setOrientation(LinearLayout.VERTICAL);
					block.SetContentView();
					
					AddBlock(block);
					v.requestFocus();
				}
				
			});
			rsubTitle.AddSubTitle(rTextView);
			
			rTextView = createOneSubTitle("牛博士");
			rTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CBlockListInfo blocklist = createBlockListInfo();
					blocklist.InitNPSKTMenu();					
					blocklist.SetInfoSubTitle(R.drawable.nbskt);
					v.requestFocus();
				}
				
			});
			rsubTitle.AddSubTitle(rTextView);
			
			rsubTitle.setPadding(0, 1, 0, 1);
			rsubTitle.ShowSubTitle();
						
			return true;
	}
	
	public ListView getListView()
	{
		return m_listview;
	}
	
	/**
	 * Two reply layouts. Type 400 reads a short type and a status byte; only when bit 0 is set
	 * does a new list follow: an int roll time, a short count, and then per record a long offset,
	 * an int length and three strings. Other types read a short type, a byte type and an int goods
	 * id, and parse the body only if all three match this block's request. ReadData returns true
	 * in every case.
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		try
		{
			if ( m_sInfoType == 400 )
			{
				short sInfoType = dis.readShort();
				byte bStatus = dis.readByte();

				if ( (bStatus & 0x01) != 0 )
				{
					// The shared list is emptied only when a new list follows. With bit 0 clear,
					// the old entries stay.
					m_vRollInfo.removeAllElements();

					int nTime = dis.readInt();
					// Only a changed roll time updates the global value and asks for settings to
					// be saved.
					if ( CStockManager.s_nInfoRollTime != nTime )
					{
						CStockManager.s_nInfoRollTime = nTime;
						CGlobal.g_bWantSaveSets = true;
					}
					
					short	sRecordNum;
					sRecordNum = dis.readShort();	

					// A negative short count skips the loop and leaves the shared list empty.
					for ( int k = 0 ; k < sRecordNum ; k++ )
					{
						long   	nOffset = dis.readLong();
						int		nLength = dis.readInt();
						
						String strCurr 	   = CGlobal.ReadString(dis);
						String strTime 	   = CGlobal.ReadString(dis);
						String strCompress = CGlobal.ReadString(dis);
						
						strCurr = strCurr.trim();
						CInfo info = new CInfo(sInfoType, 0, nOffset, nLength, strCurr, strCompress + "...");
						info.m_strTime = strTime;
						m_vRollInfo.addElement(info);
					}
					
					// m_pInfo is replaced only when at least one record arrived. With zero
					// records, the previous array stays on screen.
					if ( sRecordNum > 0 )
					{
						SetInfoArray(m_vRollInfo);
					}
					
					m_nInfoStart 	   = 0;
					m_nYOffset    	   = 0;
					// Scroll position and roll index go back to the top for the new list.
					m_iRollCurrentIndex= 0;
				}
			}
			else
			{
				// Cleared first, so a mismatched header or a read failure leaves the placeholder
				// text showing.
				m_pInfo = null;
				
				short sInfoType = dis.readShort();
				byte  bType 	= dis.readByte();
				
				int nGoodsID = dis.readInt();
				if (   m_sInfoType == sInfoType 
					&& m_bType 	   == bType
					&& m_goods.m_nGoodsID == nGoodsID 
					)
				{
					byte bStatus = dis.readByte();	// bit7=1: 表示是测试资讯信息需要操作.
					// A test-info reply holds an operation code and two strings instead of
					// records.
					if ( (bStatus&0x80) != 0 )
					{
						m_bOutofTest = true;
			
						final short sOperType = dis.readShort();
						final String strOperText = CGlobal.ReadString(dis);
						m_strOutofTest = CGlobal.ReadString(dis);
						
						m_bSocketed = true;
						ts.m_bExit  = true;
						// UI calls must run on the handler's thread. This cancels the progress
						// dialog, rebuilds the content and then shows the operation tip.
						m_handler.post(new Runnable()
						{
							public void run()
							{
								if ( m_progress != null )
									m_progress.cancel();

								SetContentView();
								OperationTip(m_blockBack, 101, m_strOutofTest, sOperType, strOperText );
							}
						});
						
						// Returning here skips the shared post at the end, so SetContentView is
						// posted only once.
						return true;
					}
					
					// The short is widened to int. A negative value makes the array allocation
					// throw, and the catch below handles it.
					int nSize = dis.readShort();
					if ( nSize > 0 )
					{
						m_bSocketed = true;
					}
					m_pInfo = new CInfo[nSize];
					
					for ( int i = 0 ; i < nSize ; i++ )
					{	
						int nID;
						// A request with goods id 0 or less carries an id in each record.
						// Otherwise every record takes the requested goods id.
						if ( nGoodsID <= 0 )
							nID = dis.readInt();
						else
							nID = nGoodsID;
						
						long   	nOffset = dis.readLong();
						int		nLength = dis.readInt();
						

						String strCurr 	   = CGlobal.ReadString(dis);
					
						String strTime = "";
						String strCompress = "";
						// For types 101 and 102, records hold only a title. Time and summary stay
						// empty and get no "..." appended.
						if ( m_sInfoType != 101 && m_sInfoType != 102 )
						{
							strTime = CGlobal.ReadString(dis);	
							strCompress = CGlobal.ReadString(dis);
							strCompress += "...";
						}
						
						strCurr = strCurr.trim();
						strCompress = strCompress.trim();
						
						m_pInfo[i] = new CInfo(m_sInfoType, nID, nOffset, nLength, strCurr, strCompress);
						m_pInfo[i].m_strTime = strTime;
					}

					// Keeps the current index inside the new list; for example, m_nCurrent 5 with
					// 3 records becomes 0.
					if ( m_nCurrent >= nSize )
					{
						m_nCurrent = 0;
					}
				}
				// Set even when the header did not match, so the block stops asking and shows "no
				// information".
				m_bSocketed = true;
				ts.m_bExit  = true;
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		// Posted after normal parsing and after an exception, so the view always leaves the
		// loading state.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				if ( m_progress != null )
					m_progress.cancel();

				SetContentView();
			}
		});

		return true;
	}
		
	/**
	 * When a row has no summary, the title is indented 10 px and the summary text is shrunk to
	 * size 2 so it takes almost no height. An empty time column is shrunk the same way. Otherwise
	 * the text sizes step down from the global font size by 4 and 6.
	 */
	protected class CustomTitleAdapter extends SimpleAdapter
	{
		protected int m_ngravity = Gravity.CENTER;
		protected List<? extends Map<String, ?>> m_data = null;
		public CustomTitleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			m_data = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int nSize = m_data.size();
			Map rMap = null;
			// An out-of-range position leaves rMap null, and the row then gets the non-empty text
			// sizes.
			if ( position >= 0 && position < nSize )
				rMap = (Map)m_data.get(position);
			
			ViewGroup view = (ViewGroup)super.getView(position, convertView, parent);
			
			TextView textview = (TextView)view.findViewById(R.id.r_row1);
			if ( rMap!=null && (rMap.get("r_row2")==null || rMap.get("r_row2").toString().length()==0) )
			{
				textview.setPadding(10, 0, 0, 0);
			}
			textview.setGravity(m_ngravity);
			textview.setTextColor(CGlobal.g_rgbNameCode);
			textview.setTextSize(CGlobal.g_FontSize);
			
			TextView textview1 = (TextView)view.findViewById(R.id.r_row2);	
			textview1.setGravity(m_ngravity);
			textview1.setTextColor(CGlobal.g_rgbText);
			if ( rMap!=null && (rMap.get("r_row2")==null || rMap.get("r_row2").toString().length()==0) )
				textview1.setTextSize(2);
			else
				textview1.setTextSize(CGlobal.g_FontSize-4);
						
			textview1 = (TextView)view.findViewById(R.id.r_row3);
			textview1.setGravity(Gravity.RIGHT);
			textview1.setTextColor(CGlobal.g_rgbMemo);
			if ( rMap!=null && (rMap.get("r_row3")==null || rMap.get("r_row3").toString().length()==0) )
				textview1.setTextSize(2);
			else
				textview1.setTextSize(CGlobal.g_FontSize-6);
				
			return view;
		}

		public void SetGravity(int ngravity)
		{
			m_ngravity = ngravity;
		}
	}
	
	/**
	 * Opens the text block with the whole array and the clicked position. It also passes on this
	 * block's goods, the item's title and the item itself before InitData runs.
	 */
	protected class InfoTitleItemListener implements AdapterView.OnItemClickListener 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
		{
			if ( position >= 0 && position < m_pInfo.length )
			{
				CInfo info = m_pInfo[position];
				if ( info != null )
				{
					CBlockInfoText text = (CBlockInfoText)SwitchBlock(R.layout.cstock_infotext, R.id.c_block);
					text.InitInfoText(CBlockInfoTitle.this, m_pInfo, position, m_strTitle);
					text.m_goods = m_goods;
					text.m_strTitle = info.m_strTitle;					
					text.m_info = info;
					text.InitData();
					
					AddBlock(text);
				}
			}			
		}
	}
	
	/**
	 * Rebuilds all children from scratch each call. The header appears only when m_bTitle is true.
	 * The list view is created once and reused, and a new adapter is built from m_pInfo, skipping
	 * null entries.
	 */
	public void SetContentView()
	{
		removeAllViews();

		if ( m_bTitle )
		{
			m_blockTitleView = new TextView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			m_blockTitleView.setLayoutParams(params);
			
			m_blockTitleView.setGravity(Gravity.LEFT);
			m_blockTitleView.setText(m_strTitle);
			m_blockTitleView.setTextSize(CGlobal.g_FontSize);
			m_blockTitleView.setTextColor(CGlobal.g_rgbHighlight);
			if ( m_bDrawTitleBk )
				m_blockTitleView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape4));
			
			addView(m_blockTitleView);
		}
	
		if ( m_listview == null )
			m_listview = createOneListView();
		
		if ( m_pInfo != null && m_pInfo.length != 0 && m_listview != null )
		{				
			int listlen = m_pInfo.length;			
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

			for ( int i = 0 ; i < listlen ; i++ )
			{
				if ( m_pInfo[i] != null )
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("r_row1", m_bShowCompress ? m_pInfo[i].m_strTitle : m_pInfo[i].m_strTitle);	// 标题					
					if ( m_bShowCompress )
					{
						map.put("r_row2", m_pInfo[i].m_strCompress);		// 内容
						map.put("r_row3", m_pInfo[i].m_strTime);				// 时间
					}

					listItem.add(map);
				}
			}
			CustomTitleAdapter listItemAdapter = new CustomTitleAdapter(getContext(),
				listItem,																// 数据源 
				R.layout.cinfotitle_list,												// ListItem的XML实现
				m_bShowCompress ? new String[]{"r_row1", "r_row2", "r_row3" }
								: new String[]{"r_row1"},          
				m_bShowCompress ? new int[]{R.id.r_row1, R.id.r_row2, R.id.r_row3} 
								: new int[]{R.id.r_row1} 
				);

			listItemAdapter.SetGravity(Gravity.LEFT);
			listItemAdapter.notifyDataSetChanged();
			m_listview.setAdapter(listItemAdapter);
			m_listview.setOnItemClickListener(new InfoTitleItemListener());
			
			addView(m_listview);
			
			// Highlights the tab that matches this block's type.
			if ( m_sInfoType == 300 && m_SubTitleBar != null )
			{
				m_SubTitleBar.SetSelected("股市直播");
			}
			else
			if ( m_sInfoType == 400 && m_SubTitleBar != null )
			{
				m_SubTitleBar.SetSelected("操盘精灵");
			}
			
		}
		else
		{
			TextView nulltext = new TextView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// A block that is not yet socketed and not in test state is still loading. Any other
			// state means the reply held no items.
			if ( !m_bSocketed && !m_bOutofTest )
				nulltext.setText("正在下载相关资讯信息...");
			else
				nulltext.setText("抱歉，没有相关资讯信息.");
				
			nulltext.setLayoutParams(params);
			nulltext.setTextColor(CGlobal.g_rgbText);
			nulltext.setBackgroundColor(CGlobal.g_rgbBackGround);
			addView(nulltext);
		}
	}
	
	/**
	 * For type 400 it writes an int roll time, a byte lines per page and an int online days. Other
	 * types write a short type, a byte type, an int goods id and a byte of half the lines per page
	 * (20 lines sends 10). The test flag is reset for the new request.
	 */
	public void WriteData(DataOutputStream dos)
	{
		try
		{
			if ( m_sInfoType == 400 )
			{
				dos.writeInt(CStockManager.s_nInfoRollTime);
				dos.writeByte((byte)m_nLinesPerPage);
				dos.writeInt(m_nOnlineDays);
			}
			else
			{
				m_bOutofTest = false;
				
				dos.writeShort((short)m_sInfoType);
				dos.writeByte(m_bType);
				dos.writeInt(m_goods.m_nGoodsID);
				dos.writeByte((byte)(m_nLinesPerPage/2));				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Must equal the bytes WriteData writes: 4+1+4 = 9 for type 400, and 2+1+4+1 = 8 otherwise.
	 */
	public int GetDataLength()
	{
		return m_sInfoType == 400 ? 9 : 8;
	}

	public short GetDataType()
	{
		// Zero once a reply has been handled. Before that, the request code depends on whether the
		// type is 400.
		return m_bSocketed ? (short)0 : 
			   (m_sInfoType == 400 ? (short)0x08ff : (short)0x038d);
	}
	
	public int GetMenuItem()
	{
		return m_sInfoType == 101 ? 8 : 9;
	}
	
	/**
	 * Builds a new array of fresh CInfo objects from the vector's constructor fields plus the
	 * time, so later changes to the shared vector do not reach m_pInfo. An empty vector gives a
	 * zero-length array, which shows the placeholder.
	 */
	public void SetInfoArray(Vector vInfo)
	{
		m_pInfo = null;
		
		m_pInfo = new CInfo[vInfo.size()];
		for ( int i = 0 ; i < vInfo.size() ; i++ )
		{
			CInfo info = (CInfo)vInfo.elementAt(i);
			m_pInfo[i] = new CInfo(info.m_sType, info.m_nGoodsID, 
								   info.m_nOffset, info.m_nLength,
								   info.m_strTitle, info.m_strCompress);
			m_pInfo[i].m_strTime = info.m_strTime;
		}
	}
}
