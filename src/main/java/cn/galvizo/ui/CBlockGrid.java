/*
 * Shows a paged, sortable list of goods as a ListView with a fixed name column and a sliding
 * window of four value columns, for the local lists of group 12 (CGlobal.g_vZXG) and group 13
 * (CGlobal.g_vZJ) and for server-ranked sector, fund, futures and stock groups. InitGrid and
 * ResetGrid pick the column, sort and decode tables for the group and product style, and InitData
 * seeds goods IDs for the local lists. WriteData serializes the request; ReadData decodes the
 * bit-packed reply into the shared m_pLine buffer and posts SetContentView, which rebuilds the
 * title row, the row maps and the paging footer. The column window (m_nFirstColumn..m_nLastColumn)
 * is shared by the title, the rows, the key handlers and the fling detector. Sort changes go
 * through SetCurrentSortID followed by RequestData. Chosen columns and the per-type sort are
 * stored locally.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.BitEncode.BitStream;
import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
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
 * A list block whose content is driven by m_sGroup and m_nProductStyle. Callers must call InitGrid
 * before the view is built or data is requested, because the column tables and the line buffer are
 * only allocated there.
 */
public class CBlockGrid extends CBlock {

	public static final int MenuID_DQBK = 105;
	public static final int MenuID_GNBK = 103;
	public static final int MenuID_HYBK = 104;

	/**
	 * Product styles compared against m_nProductStyle: S_LEVEL_1 selects the level-one column,
	 * sort and decode tables, and S_LEVEL_2 the level-two ones. They are mutable statics shared by
	 * every instance.
	 */
	static public int S_LEVEL_1 = 0;
	static public int S_LEVEL_2 = 1;

	static public boolean m_bAddZXG = false;
	/**
	 * Sort-menu ID lists used by OnSetSortIdClick. Entry 0 is shown as the default-sort item. A
	 * negative ID sorts the same field in the opposite direction to its positive ID.
	 */
	static public short[] s_psBKJC_ID = { 93, 93, -93, 92, 42, -42, 91 };
	static public short[] s_psPM_ID = { 42, 42, -42, 5, 6, 40, 91, 46, 48, 93, -93, 92 }; // 排名ID
	static public short[] s_psFund_ID = { 0, 2, -2, 42, -42 };
	static public short[] s_psGZQH_ID = { 0, 42, -42, 18, 19, 12, 13, 14, 17, 16, 5, 6 };
	/**
	 * Level-two sort-menu IDs. ResetGrid assigns them to m_psPM_ID whenever the product style is
	 * S_LEVEL_2.
	 */
	static public short[] m_psPML2ID = { 20, 42, 20, 21, 22, 24, 25, 93, 92 }; // 排名ID

	/**
	 * Static, so switching between the classic and default view in one grid changes the row layout
	 * of every grid built afterwards.
	 */
	protected static boolean m_isShowOldView = false;
	/**
	 * The shown code uses these values: 11 and 17/19 get the six-tab subtitle bar, 12 and 13 are
	 * lists built locally from CGlobal vectors, 14/15/16/18 are sector lists, 17 is funds and 19
	 * is futures. A negative value is a sub-list, and its name string is written into the request.
	 */
	protected short m_sGroup = 0; // 组别
	/**
	 * Index into m_arrSortID and a byte of the request. ResetGrid sets 0 for stocks, 1 for
	 * sectors, 2 for funds and 3 for futures in level one, and 0 or 2 in level two.
	 */
	protected byte m_bType = 0; // 品种类型
	protected int m_nProductStyle = S_LEVEL_1;
	protected String m_strGroup = ""; // 名称
	/**
	 * Filled only by InitData for groups 12 and 13; it stays null for other groups. Its length and
	 * IDs go into the request after the offset.
	 */
	protected int[] m_pnGoodsID = null; // 数据品种

	/**
	 * Capacity of m_pLine. ReadData truncates the server row count to this value, and the
	 * watchlist seed in InitData uses it as its cap.
	 */
	private int m_nMaxLine = 100;
	/**
	 * Number of valid leading entries in m_pLine. It is reset to 0 by InitData and set by ReadData
	 * or by the local-list seeding.
	 */
	private int m_nLine = 0; // 行数
	private int m_nCurrent = 0; // 当前品种
	/**
	 * Row buffer of m_nMaxLine preallocated CGoods objects. ReadData overwrites entries in place
	 * instead of allocating, so every index below m_nMaxLine must stay non-null.
	 */
	private CGoods[] m_pLine = null; // 行数据
	protected short m_sSortID = 0; // 排序ID
	protected short[] m_psPM_ID = null;

	// 翻页
	private int m_nValueTime = 0;
	/**
	 * Inclusive indexes into m_psID of the visible value columns. With m_column 4, m_nLastColumn
	 * is always m_nFirstColumn + 3 after updateGridTitle runs.
	 */
	private int m_nFirstColumn = 0, m_nLastColumn = 0;
	/**
	 * Total rows the server reports, or the local list size for groups 12 and 13. Paging buttons
	 * appear only when it exceeds m_nLinesPerPage.
	 */
	private int m_nTotal = 0; // 总共数量
	/**
	 * Index of the first row of the current page. Paging keeps it a multiple of the page size, and
	 * it is sent as a short.
	 */
	public int m_nOffset = 0; // 偏移量

	/**
	 * Column field IDs in display order. m_pstrName is parallel to this array and must have at
	 * least as many entries.
	 */
	private short[] m_psID = null; // 排名ID
	private String[] m_pstrName = null; // 排名名称
	protected boolean m_bSaveZXG = false;

	/**
	 * Page multiplier. It is only ever set to 1 in this class, so one page is m_nLinesPerPage
	 * rows.
	 */
	private int m_nPages = 1;
	/**
	 * Current or stored sort ID for each list type, indexed by m_bType. LoadSortId overwrites it
	 * from storage, and ResetGrid replaces it with a three-entry array for level two.
	 */
	private short[] m_arrSortID = { 42, 93, 2, -2 };

	/**
	 * Default stock columns, in the same order as m_pstrGroupName. Restored saved IDs are looked
	 * up here to recover their labels.
	 */
	private short[] m_psGroupID = { 2, 42, 41, 5, -2, 6, 91, 40, 46, 48, 93, 92 }; // 排名ID
	private String[] m_pstrGroupName = { "最新", "涨幅", "涨跌", "总手", "代码", "总额", "换手", "量比", "震幅", "涨速", "5日涨", "5日换" }; // 排名名称
	private short[] m_psBkjcID = { 42, 93, 92, 91 };
	private String[] m_pstrBkjcName = { "涨幅", "5日涨", "5日换", "换手" };
	private short[] m_psFundID = { 2, 42, 41, -2 };
	private String[] m_pstrFundName = { "净值", "涨幅", "涨跌", "代码" };
	/**
	 * Default futures columns. Labels containing \n wrap onto two lines in the title cell.
	 */
	private short[] m_psGZQHID = { 2, 42, 41, 12, 13, 14, 18, 19, 17, 16, -2, 5, 6 };
	private String[] m_pstrGZQHName = { "最新", "涨幅", "涨跌", "现增\n仓", "日增\n仓", "持仓\n量", "基差", "基差\n%", "前结\n算", "结算\n价", "代码",
			"总手", "总额" };

	// 二级排名使用
	private int m_column = 4;
	/**
	 * Default level-two columns, in the same order as m_pstrL2Name.
	 */
	private short[] m_psL2ID = { 42, 20, 21, 24, 25, 22, 93, 92 }; // 排名ID
	private String[] m_pstrL2Name = { "涨幅", "当日\n买入", "5日\n买入", "10日\n增仓", "20日\n增仓", "连续\n买入", "5日涨", "5日换" }; // 排名名称

	// 显示相关
	protected ListView m_listview = null;
	/**
	 * Title row created by createGridTitle: cell 0 holds the group name and cells 1..m_column hold
	 * the headers of the visible columns.
	 */
	protected LinearLayout m_columnTitle = null;
	protected LinearLayout m_rListFooterView = null;
	protected GridListAdapter m_listAdapter = null;
	protected ArrayList<HashMap<String, Object>> m_listItem = null;
	protected TextView m_tvLeftColumn = null;
	protected TextView m_tvPrePage = null;
	protected TextView m_tvNumPage = null;
	protected TextView m_tvNextPage = null;
	protected TextView m_tvRightColumn = null;

	/**
	 * Extra view inflated only for group 12. upDateContentView keeps it at child index 0 while the
	 * group is 12 and removes it otherwise.
	 */
	protected ViewGroup m_ZXGManagerButton = null;
	protected RelativeLayout m_rlMenu = null;

	/**
	 * Popup menu grid. It is rebuilt on each show and set to null on hide, so it always takes the
	 * current orientation's layout.
	 */
	protected GridView m_menuGridView = null;
	protected ArrayList<HashMap<String, Object>> m_menuGridViewItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Must be flipped together with every ShowPopMenu call. Every call site pairs them, passing
	 * !m_isShowGridView and then negating the flag.
	 */
	protected boolean m_isShowGridView = false;

	/**
	 * Fed both by this view's onTouchEvent and by the list view's touch listener, so horizontal
	 * flings over either one scroll the columns.
	 */
	protected GestureDetector m_gesturedetector = new GestureDetector(new GestureListener());

	// ------------------------------------------------------------------------------------
	public CBlockGrid(Context context) {
		super(context);
	}

	public CBlockGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ------------------------------------------------------------------------------------
	@Override
	public void OnDestroy() {
		// Detaches and drops the menu bar button so a later SetMenuBar creates a fresh one. It
		// also drops the adapter so the next content build makes a new one.
		super.OnDestroy();

		if (m_rlMenu != null) {
			m_rlMenu.removeAllViewsInLayout();
			removeView(m_rlMenu);
			m_rlMenu = null;
		}

		m_listAdapter = null;
	}

	// ------------------------------------------------------------------------------------
	public final void InitGrid(CBlock blockBack, short sGroup, String strGroup, short sSortID) {
		// Defaults the product style to 0, which equals S_LEVEL_1 unless that static is changed.
		InitGrid(blockBack, sGroup, strGroup, sSortID, 0);
	}

	public final void InitGrid(CBlock blockBack, short sGroup, String strGroup, short sSortID, int nProductStyle) {
		// The back block and the style must be set before ResetGrid, which reads m_nProductStyle
		// to choose the column tables.
		m_blockBack = blockBack;
		m_nProductStyle = nProductStyle;
		ResetGrid(sGroup, strGroup, sSortID);
	}

	protected void ResetGrid(short sGroup, String strGroup, short sSortID) {

		// State is reset and a fresh row buffer is allocated only when the group changes or no
		// buffer exists yet. Otherwise the paging offset, totals and rows survive a re-init of the
		// same group, for example after a sort change.
		if (m_sGroup != sGroup || m_pLine == null) {
			m_nLine = 0;
			m_nCurrent = 0;
			m_pnGoodsID = null;

			m_nValueTime = 0;
			m_nTotal = 0;
			m_nPages = 1;
			m_nOffset = 0;

			m_pLine = new CGoods[m_nMaxLine];
			for (int i = 0; i < m_nMaxLine; i++)
				m_pLine[i] = new CGoods();
		}

		m_sGroup = sGroup;
		m_strGroup = strGroup;
		// An empty name with a non-negative group falls back to the global group-name table.
		// Negative sub-list groups keep the name passed in.
		if (m_strGroup.length() == 0 && m_sGroup >= 0)
			m_strGroup = CGlobal.g_pstrGroupName[m_sGroup];

		m_bTitle = false;
		m_strOK = "选项";
		m_strCancel = "返回";

		m_sSortID = sSortID;

		if (m_nProductStyle == S_LEVEL_1) {
			// For each list type, loadPsId fills a new array of the default length with the saved
			// order. If nothing is stored, the default ID and name tables themselves are used.
			// Otherwise each name is looked up by ID, and an ID missing from the defaults gets an
			// empty label.
			if (sGroup == 16 || sGroup == 15 || sGroup == 14 || sGroup == 18) // 板块显示
			{
				m_psID = new short[m_psBkjcID.length];
				m_pstrName = new String[m_pstrBkjcName.length];
				if (!CBlockSetGridColumn.loadPsId("BKCol", m_psID)) {
					m_psID = m_psBkjcID;
					m_pstrName = m_pstrBkjcName;
				} else {
					for (int i = 0; i < m_psID.length; i++) {
						m_pstrName[i] = GetPsNameFromId(m_psID[i], m_psBkjcID, m_pstrBkjcName);
					}
				}

				m_bType = 1;
				m_psPM_ID = s_psBKJC_ID;
			} else if (sGroup == 17) // 基金显示
			{
				m_psID = new short[m_psFundID.length];
				m_pstrName = new String[m_pstrFundName.length];
				if (!CBlockSetGridColumn.loadPsId("FUNDCol", m_psID)) {
					m_psID = m_psFundID;
					m_pstrName = m_pstrFundName;
				} else {
					for (int i = 0; i < m_psID.length; i++) {
						m_pstrName[i] = GetPsNameFromId(m_psID[i], m_psFundID, m_pstrFundName);
					}
				}

				m_bType = 2;
				m_psPM_ID = s_psFund_ID;
			} else if (sGroup == 19) // 期货显示
			{
				m_psID = new short[m_psGZQHID.length];
				m_pstrName = new String[m_pstrGZQHName.length];
				if (!CBlockSetGridColumn.loadPsId("GZQHCol", m_psID)) {
					m_psID = m_psGZQHID;
					m_pstrName = m_pstrGZQHName;
				} else {
					for (int i = 0; i < m_psID.length; i++) {
						m_pstrName[i] = GetPsNameFromId(m_psID[i], m_psGZQHID, m_pstrGZQHName);
					}
				}

				m_bType = 3;
				m_psPM_ID = s_psGZQH_ID;
			} else // 股票显示
			{
				m_psID = new short[m_psGroupID.length];
				m_pstrName = new String[m_pstrGroupName.length];
				if (!CBlockSetGridColumn.loadPsId("STOCKCol", m_psID)) {
					m_psID = m_psGroupID;
					m_pstrName = m_pstrGroupName;
				} else {
					for (int i = 0; i < m_psID.length; i++) {
						m_pstrName[i] = GetPsNameFromId(m_psID[i], m_psGroupID, m_pstrGroupName);
					}
				}

				m_bType = 0;
				m_psPM_ID = s_psPM_ID;
			}
		}
		else if (m_nProductStyle == S_LEVEL_2) {
			// Level two replaces the sort array with three entries, which LoadSortId then fills
			// from the level-two record. m_bType stays 0 or 2, so it indexes within those three.
			m_arrSortID = new short[]{20, 21, 0};
			m_psID = new short[m_psL2ID.length];
			m_pstrName = new String[m_pstrL2Name.length];
			m_psPM_ID = m_psPML2ID;
			String strID = null;
			if (sGroup == 15 || sGroup == 16 || sGroup == 14 || sGroup == 18) // 板块
			{
				strID = "BKColL2";
				m_bType = 0;
			} else if (sGroup == 17) // 基金
			{
				strID = "FUNDColL2";
				m_bType = 2;
			} else // 股票
			{
				strID = "STOCKColL2";
				m_bType = 0;
			}
			// strID is always set by the branches above, so this falls back to the defaults only
			// when loadPsId fails.
			if (strID == null
					|| !CBlockSetGridColumn.loadPsId(strID, m_psID)) {
				m_psID = m_psL2ID;
				m_pstrName = m_pstrL2Name;
			} else {
				for (int i = 0; i < m_psID.length; i++) {
					m_pstrName[i] = GetPsNameFromId(m_psID[i], m_psL2ID, m_pstrL2Name);
				}
			}
		}

		// Groups 11, 12, 13 and 19 keep the sort passed in. All other groups restore the stored
		// sort for their list type, overriding sSortID.
		if (m_sGroup != 12 && m_sGroup != 11 && m_sGroup != 13 && m_sGroup != 19) {
			LoadSortId();
			m_sSortID = m_arrSortID[m_bType];
		}

		m_nFirstColumn = 0;
		// m_column is the number of visible value columns (4), which matches the four cgrid_column
		// keys bound by the adapter.
		m_nLastColumn = m_nFirstColumn + m_column - 1;

		// SetFirstColumn is an empty hook here. InitData resets the line count and, for groups 12
		// and 13, reseeds the rows.
		SetFirstColumn();
		InitData();
	}

	@Override
	public boolean OnReSume(CBlock block) {
		boolean bRet = false;

		if (block instanceof CBlockGrid)
			if (super.OnReSume(block)) {
				// Re-initializes from the resumed block's group, name and sort. It then takes over
				// that block's row buffer, so already-decoded rows replace the buffer ResetGrid
				// may have allocated.
				InitGrid(block.m_blockBack, ((CBlockGrid) block).m_sGroup, ((CBlockGrid) block).m_strGroup,
						((CBlockGrid) block).m_sSortID);
				m_pLine = ((CBlockGrid) block).m_pLine;

				m_nProductStyle = ((CBlockGrid) block).m_nProductStyle;

				SetSubTitleBar();
				bRet = true;
			}

		return bRet;
	}

	// ------------------------------------------------------------------------------------
	@Override
	public void InitBlock() {
		super.InitBlock();

		SetContentView();
		SetSubTitleBar();
	}

	@Override
	public void ReSetData() {
	}

	@Override
	public void RequestData() {
		// The progress dialog is shown only when StartSocket leaves m_bSocketed false. It is
		// dismissed by the runnable ReadData posts.
		StartSocket();
		if (!m_bSocketed) {
			if (m_progress == null)
				InitProgressDialog();
			m_progress.setMessage("正在请求数据...");
			m_progress.show();
		}
	}

	// ------------------------------------------------------------------------------------
	@Override
	protected boolean SetSubTitleBar() {
		boolean bRet = false;

		if (m_SubTitleBar == null)
			return bRet;

		// Tabs are rebuilt from scratch on each call. Groups 12 and 13 get two tabs, groups 11, 17
		// and 19 get six, and other groups get none but still return true.
		m_SubTitleBar.ClearData();
		m_SubTitleBar.setMaxLen(4);

		TextView tvSelected = null;
		TextView tv = null;
		if (m_sGroup == 12 || m_sGroup == 13) { // 我的自选/最近浏览
			tv = createOneSubTitle("我的自选");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// If the list is already synchronized or no login is present (login type <=
					// 0), the local list is shown at once. Otherwise CBlockReadZXG is created to
					// fetch it first.
					if (CBlockReadZXG.m_nSynchronized || CGlobal.m_sLogin_Type <= 0) {
						InitGrid(null, (short) 12, "", (short) 0);
						SetContentView();
						RequestData();
					} else {
						CBlockReadZXG block = new CBlockReadZXG(getContext(), CBlockGrid.this);
						block.RequestData();
					}

					m_SubTitleBar.SetSelected(v);
				}
			});
			if (m_sGroup == 12)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			tv = createOneSubTitle("最近浏览");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					InitGrid(null, (short) 13, "", (short) 0);
					SetContentView();
					RequestData();

					m_SubTitleBar.SetSelected(v);
				}
			});
			if (m_sGroup == 13)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			m_SubTitleBar.setPadding(0, 1, 0, 1);

			m_SubTitleBar.ShowSubTitle();
			m_SubTitleBar.SetSelected(tvSelected);
			m_rlOptional.setSelected(true);
		} else if (m_sGroup == 11 || m_sGroup == 17 || m_sGroup == 19) {
			// tvSelected starts null, so the first tab is chosen for group 11, the 资金 tab becomes
			// the fallback through the null checks, and the 基金 or 期货 tab overrides it for group 17
			// or 19.
			m_SubTitleBar.setMaxLen(6);
			tv = createOneSubTitle("大盘");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					InitGrid(null, (short) 11, "", (short) 0);
					setOrientation(VERTICAL);
					SetContentView();
					RequestData();

					m_SubTitleBar.SetSelected(v);
				}

			});
			if (m_sGroup == 11)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			tv = createOneSubTitle("资金");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// These tabs push a new CBlockList configured for a different ranking, instead
					// of re-initializing this grid in place as the 大盘, 基金 and 期货 tabs do.
					CBlockList block = (CBlockList) SwitchBlock(R.layout.cstock_dlist, R.id.c_block);
					AddBlock(block);
					block.InitZLTJMenu();
					block.SetContentView();
					block.SetZDPMSubTitle(R.drawable.zlzj);
				}
			});
			if (tvSelected == null)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			tv = createOneSubTitle("涨跌");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockList block = (CBlockList) SwitchBlock(R.layout.cstock_dlist, R.id.c_block);
					AddBlock(block);
					block.InitZDPMMenu();
					block.SetContentView();
					block.SetZDPMSubTitle(R.drawable.zdpm);
				}

			});
			if (tvSelected == null)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			tv = createOneSubTitle("板块");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockList block = (CBlockList) SwitchBlock(R.layout.cstock_dlist, R.id.c_block);
					AddBlock(block);
					block.InitBKJCMenu();
					block.SetContentView();
					block.SetZDPMSubTitle(R.drawable.bkjc);
				}
			});
			if (m_sGroup == 16 || m_sGroup == 14 || m_sGroup == 15)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			tv = createOneSubTitle("基金");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					InitGrid(m_blockBack, (short) 17, "", (short) 0);
					setOrientation(VERTICAL);
					RequestData();

					m_SubTitleBar.SetSelected(v);
				}
			});
			if (m_sGroup == 17)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			tv = createOneSubTitle("期货");
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					InitGrid(m_blockBack, (short) 19, "", (short) 0);
					setOrientation(VERTICAL);
					RequestData();

					m_SubTitleBar.SetSelected(v);
				}
			});
			if (m_sGroup == 19)
				tvSelected = tv;
			m_SubTitleBar.AddSubTitle(tv);

			m_SubTitleBar.setPadding(0, 1, 0, 1);

			m_SubTitleBar.ShowSubTitle();
			m_SubTitleBar.SetSelected(tvSelected);
			m_rlMarket.setSelected(true);
		}

		bRet = true;

		return bRet;
	}

	@Override
	public boolean SetMenuBar() {

		super.SetMenuBar();

		// The bar button is created once per instance, until OnDestroy clears it. Its click
		// toggles the popup menu built from m_menuGridViewItem.
		if (m_rlMenu == null) {
			m_rlMenu = addRelativeBar(R.drawable.bar_menu, "菜单");
			m_rlMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowPopMenu(!m_isShowGridView);
					m_isShowGridView = !m_isShowGridView;
					v.setPressed(false);
				}
			});

		}

		return true;
	}

	public void ShowPopMenu(boolean isShow) {

		// Any attached grid is removed first so that addView never adds the same child twice.
		if (isShow) {
			if (m_menuGridView != null) {
				m_frame.removeView(m_menuGridView);
			}

			if (m_menuGridView == null) {

				m_menuGridView = new GridView(getContext());
				int nColumns = 5;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// In portrait the grid sits above the menu bar with 5 columns. In landscape it is
				// bottom-aligned and left of the menu bar with 6 columns.
				if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {

					params.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							R.id.frame);
					params.addRule(RelativeLayout.LEFT_OF, R.id.c_menubar);
					nColumns = 6;
				}

				m_menuGridView.setLayoutParams(params);
				m_menuGridView.setBackgroundResource(R.drawable.shape1);
				m_menuGridView.setNumColumns(nColumns);
				m_menuGridView.setVerticalSpacing(5);
				m_menuGridView.setAdapter(new MenuGridViewList(getContext(),
						m_menuGridViewItem));
			}

			m_frame.addView(m_menuGridView);

		} else {
			if (m_menuGridView != null) {
				// The layout params are reset before removal, and the grid is then dropped so the
				// next show builds a new one.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					params.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				m_menuGridView.setLayoutParams(params);
				m_frame.removeView(m_menuGridView);
				m_menuGridView = null;
			}
		}
	}

	protected void InitPopMenu(int nType) {
		// Each item map holds item_name (label), item_id (drawable resource) and item_listener
		// (click handler), which MenuGridViewList reads. Every listener first closes the popup if
		// it is open.
		m_menuGridViewItem.clear();
		if (m_sGroup == 12) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The label names the style the click switches to: in level one the item offers the
			// level-two view, in level two it offers the level-one view.
			map.put("item_name", m_nProductStyle == S_LEVEL_1 ? "主力统计" : "自选行情");
			map.put("item_id", R.drawable.zltj);

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (m_isShowGridView) {
						ShowPopMenu(!m_isShowGridView);
						m_isShowGridView = !m_isShowGridView;
					}

					// Toggles between the two product styles and re-initializes group 12 from
					// scratch with that style, then rebuilds the views and requests data.
					int nStyle = m_nProductStyle;
					if (nStyle == S_LEVEL_1) {
						nStyle = S_LEVEL_2;
					} else if (nStyle == S_LEVEL_2) {
						nStyle = S_LEVEL_1;
					}

					InitGrid(null, (short) 12, "", (short) 0,
							nStyle);
					SetContentView();
					RequestData();
				}
			};

			map.put("item_listener", listener);

			m_menuGridViewItem.add(map);
		}

		// 老界面
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item_name", m_isShowOldView ? "默认视图" : "经典视图");
		map.put("item_id", R.drawable.jdst);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (m_isShowGridView) {
					ShowPopMenu(!m_isShowGridView);
					m_isShowGridView = !m_isShowGridView;
				}

				// Passing true to upDateContentView forces a new adapter, because the row layout
				// resource (cgrid_list or cgrid_list2) is only chosen when the adapter is created.
				// InitPopMenu then rebuilds the items so this label flips.
				m_isShowOldView = !m_isShowOldView;
				upDateContentView(true);

				InitPopMenu(0);
			}
		};

		map.put("item_listener", listener);

		m_menuGridViewItem.add(map);

		// Group 11 has no sort item, which matches the header clicks being ignored for that group.
		if (m_sGroup != 11)
		{
			map = new HashMap<String, Object>();
			map.put("item_name", "排列顺序");
			map.put("item_id", R.drawable.plsx);

			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_isShowGridView) {
						ShowPopMenu(!m_isShowGridView);
						m_isShowGridView = !m_isShowGridView;
					}

					OnSetSortIdClick();
				}
			};

			map.put("item_listener", listener);

			m_menuGridViewItem.add(map);
		}
	}

	public void OnSetSortIdClick() {

		if (m_psPM_ID != null) {
			int nSize = m_psPM_ID.length;

			CharSequence[] item;

			// The fund list has fixed labels, one for each of the five entries in s_psFund_ID.
			// Other lists label entry 0 as default and name every other ID through
			// CGoods.ID2String.
			if (m_psPM_ID == s_psFund_ID) {
				item = new String[] { "默认排序", "净值-降序", "净值-升序", "涨幅", "跌幅" };
			} else {
				item = new CharSequence[nSize];
				item[0] = "默认排序";

				if (m_sGroup == 12
						|| m_sGroup == 11) {
					m_psPM_ID[0] = 0;
				}

				for (int i = 1; i < nSize; i++) {
					item[i] = CGoods.ID2String(m_psPM_ID[i]);
				}
			}

			// The dialog index maps straight back into this array. For example, choosing item 3 of
			// the stock list applies s_psPM_ID[3], which is 5.
			final short[] sortIds = m_psPM_ID;

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("排列顺序");

			builder.setItems(item, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					short sortID = sortIds[item];
					SetCurrentSortID(sortID);
					RequestData();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// ------------------------------------------------------------------------------------
	private void updateGridTitle() {

		if (m_columnTitle != null) {

			String strFirst = m_strGroup;

			// Level-two names longer than two characters are split after the second character. For
			// example, a four-character name becomes two lines of two characters.
			if (m_nProductStyle == S_LEVEL_2 && m_strGroup != null
					&& m_strGroup.length() > 2) {
				strFirst = m_strGroup.substring(0, 2) + "\n"
						+ m_strGroup.substring(2, m_strGroup.length());
			}
			((TextView) m_columnTitle.getChildAt(0)).setText(strFirst);
			((TextView) m_columnTitle.getChildAt(0)).setTextColor(CGlobal.g_rgbHighlight);

			LinearLayout.LayoutParams textparams = null;

			if (m_nProductStyle == S_LEVEL_1) {
				// The first cell's landscape weight depends on the view style: 0.83 for the
				// default view and 0.98 for the classic one.
				if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					textparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					textparams.weight = 1.0F;

					if (!m_isShowOldView) {
						textparams.weight = 0.83f;
					} else {
						textparams.weight = 0.98f;
					}
				}
			} else if (m_nProductStyle == S_LEVEL_2) {
				if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					textparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					textparams.weight = 1.0F;

					if (!m_isShowOldView) {
						textparams.weight = 0.83f;
					} else {
						textparams.weight = 0.98f;
					}
				}
			}

			if (textparams != null) {

				((TextView) m_columnTitle.getChildAt(0))
						.setLayoutParams(textparams);
			}

			// Child i + 1 - m_nFirstColumn is the title cell for column i. Cell 0 is the name, so
			// with m_nFirstColumn 2, columns 2..5 map to cells 1..4.
			m_nLastColumn = m_nFirstColumn + m_column - 1;
			for (int i = m_nFirstColumn; i <= m_nLastColumn; i++) {
				TextView rTextView = (TextView) m_columnTitle.getChildAt(i + 1
						- m_nFirstColumn);
				if (m_pstrName != null && rTextView != null
						&& m_pstrName.length > i) {
					String strTemp = m_pstrName[i];
					rTextView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shape5));

					// The sorted column gets an arrow and a highlight background. For a positive
					// sort, 42 shows ↑ and other IDs show ↓. For a negative sort, -42 replaces the
					// label with 跌幅↓ and other IDs show ↑.
					if (m_sSortID > 0 && i < m_psID.length
							&& m_sSortID == m_psID[i]) {
						if (m_sSortID == 42)
							strTemp = strTemp + "↑";
						else
							strTemp = strTemp + "↓";

						if (m_sGroup != 11) {
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape6));
						} else {
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape7));
						}

					} else if (m_sSortID < 0 && i < m_psID.length
							&& m_sSortID == -m_psID[i]) {
						if (m_sSortID == -42)
							strTemp = "跌幅↓";
						else
							strTemp = strTemp + "↑";

						if (m_sGroup != 11){
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape6));
						} else{
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape7));
						}

					}
					// Edge cells become scroll controls instead of sort buttons. When earlier
					// columns are hidden, the first visible cell shows a left arrow and scrolls
					// back. When later columns are hidden, the last visible cell shows a right
					// arrow and scrolls forward. These listeners replace the ones set in
					// createGridTitle.
					if (i == m_nFirstColumn && m_nFirstColumn > 0) {
						rTextView.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.left_move),
								null, null, null);
						rTextView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										doMoveToRight();
									}
								});

					} else if (i == m_nLastColumn
							&& m_nLastColumn < m_pstrName.length - 1) {
						rTextView.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(R.drawable.right_move),
								null);
						rTextView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										doMoveToLeft();
									}
								});
					} else {
						rTextView
								.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

						final int nColumn = i;
						rTextView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// A true result from SetCurrentSortID means the sort
										// changed and the data was reset, so a new request is
										// needed. A rejected code or latest-price column returns
										// false and sends nothing.
										if (m_sGroup != 11
												&& SetCurrentSortID(nColumn)) {
											RequestData();
										}
									}
								});
					}

					rTextView.setText(strTemp);

					// Columns with ID 2 or -2 outside the fund group, every column of group 11,
					// and the fund code column end up with the shape7 background, which replaces
					// the sort highlight set above.
					if ((m_psID[i] != 2 && m_psID[i] != -2) || m_sGroup == 17) {
						if (m_sGroup == 11
								|| (m_sGroup == 17 && m_psID[i] == -2)) {
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape7));
						}
						rTextView.setTextColor(CGlobal.g_rgbText);
					} else {
						if (m_sGroup != 11){
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape7));
						} else{
							rTextView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape7));
						}

						rTextView.setTextColor(CGlobal.g_rgbText);
					}
				}
			}
		}
	}

	@Override
	public void SetContentView() {
		upDateContentView(false);
	}

	public void upDateContentView(boolean isReCreate) {

		// The group-12 view is inflated and listened to only once. Later calls detach it when the
		// group changes, or move it back to index 0 so it stays above the title row.
		if (m_ZXGManagerButton == null) {
			if (m_sGroup == 12) {
				Activity rActivity = (Activity) getContext();
				if (rActivity != null) {
					m_ZXGManagerButton = (ViewGroup) rActivity.getLayoutInflater().inflate(R.layout.cstock_zxgmanager, null);
					if (m_ZXGManagerButton != null) {
						addView(m_ZXGManagerButton);
						m_ZXGManagerButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								CBlockAddZXG block = (CBlockAddZXG) SwitchBlock(R.layout.cstock_addzxg, R.id.c_block);
								block.m_bSocketed = true;
								AddBlock(block);
							}
						});
					}
				}
			}
		} else if (m_sGroup != 12) {
			removeView(m_ZXGManagerButton);
		} else {
			removeView(m_ZXGManagerButton);
			addView(m_ZXGManagerButton, 0);
		}

		if (m_columnTitle == null) {
			m_columnTitle = createGridTitle(m_column);
			m_columnTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape4));
			addView(m_columnTitle);
		}
		updateGridTitle();

		// Without a row buffer only the title is refreshed. The list, rows and footer are skipped.
		if (m_pLine == null || m_pLine.length == 0) {
			return;
		}

		if (m_listview != null) {
			BuildListFooter();
		} else {
			m_listview = createOneListView();
			m_listview.setLongClickable(true);
			// Touches are passed to the gesture detector, but false is returned so the list still
			// scrolls and receives item clicks.
			m_listview.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_gesturedetector.onTouchEvent(event);

					return false;
				}
			});

			addView(m_listview);
		}

		if (m_listItem == null)
			m_listItem = new ArrayList<HashMap<String, Object>>();
		m_listItem.clear();

		CField field = new CField(m_paint);
		for (int i = 0; i < m_nLine; i++) {
			if (m_pLine[i] == null)
				continue;

			HashMap<String, Object> map = new HashMap<String, Object>();
			field.m_nGoodsID = m_pLine[i].m_nGoodsID;
			field.m_nClose = m_pLine[i].m_nClose;

			// Rows without a name show their goods ID formatted as ID -2. The second line of the
			// name cell is always the row's ID -2 value with its color.
			if (m_pLine[i].m_strName != null && m_pLine[i].m_strName.length() != 0) {
				map.put("column0_one", m_pLine[i].m_strName);
			} else
			{
				// 没名字的显示成代码
				field.m_sID = -2;
				field.m_lValue = m_pLine[i].m_nGoodsID;
				map.put("column0_one", field.GetString());
			}
			map.put("column0_onecolor", CGlobal.g_rgbText);

			field.m_sID = -2;
			field.m_lValue = m_pLine[i].GetValue(field.m_sID);
			map.put("column0_two", field.GetString());
			map.put("column0_twocolor", field.GetColor());

			// The last-info ID goes into the map so GridListAdapter can mark rows whose ID is
			// above 0.
			map.put("column0_infoid", new Long(m_pLine[i].m_lLastInfoId));
			// Keys are numbered from the window start, so cgrid_column1..4 always hold the visible
			// columns whatever m_nFirstColumn is. Each value has a matching color key.
			for (int j = m_nFirstColumn; j <= m_nLastColumn; j++) {
				field.m_sID = m_psID[j];
				field.m_lValue = m_pLine[i].GetValue(field.m_sID);
				map.put("cgrid_column" + (j + 1 - m_nFirstColumn),
						field.GetString());
				map.put("cgrid_column" + (j + 1 - m_nFirstColumn) + "color",
						field.GetColor());
			}

			m_listItem.add(map);
		}

		// The footer is attached once as a non-selectable view. Later calls reach BuildListFooter
		// through the list-view branch above to refresh its buttons.
		if (m_rListFooterView == null) {
			m_rListFooterView = BuildListFooter();
			m_listview.addFooterView(m_rListFooterView, null, false);
		}

		if (isReCreate) {
			m_listAdapter = null;
		}

		if (m_listAdapter == null) {
			m_listAdapter = new GridListAdapter(
					getContext(),
					m_listItem,
					m_isShowOldView ? R.layout.cgrid_list2 : R.layout.cgrid_list,
					new String[] { "column0_one", "column0_two",
							"cgrid_column1", "cgrid_column2", "cgrid_column3",
							"cgrid_column4", }, new int[] { R.id.column0_one,
							R.id.column0_two, R.id.cgrid_column1,
							R.id.cgrid_column2, R.id.cgrid_column3,
							R.id.cgrid_column4 });

			m_listview.setAdapter(m_listAdapter);

			// position indexes m_pLine directly; this holds because the footer is not selectable.
			// The level-two chart is used only with L2 permission and for goods that are neither
			// futures nor HK.
			m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowid) {
					m_nCurrent = position;
					CBlockPicCur block = (CBlockPicCur) SwitchBlock(R.layout.cstock_piccur, R.id.c_block);
					
					if(CGlobal.HasL2Permission()&&(!CGoods.IsGZQH(m_pLine[position].m_nGoodsID))&&(!CGoods.IsHK(m_pLine[position].m_nGoodsID))){
						block.InitPicCur(CBlockGrid.this,true);
					}else{
						block.InitPicCur(CBlockGrid.this,false);
					}
					
					if (m_pLine != null && m_pLine[position] != null) {
						// Sector rows open with a negative group: the row's own group for group
						// 18, otherwise the negated list group, named after the row.
						if (m_pLine[position].IsBK()) {
							if (m_sGroup == 18) {
								block.m_sGroup = (short) -m_pLine[position].m_sGroup;
							} else {

								block.m_sGroup = (short) -m_sGroup;
							}
							block.m_strGroup = m_pLine[position].m_strName;
						} else {
							if (m_sGroup > 0) {
								if (m_sGroup == 18) {
									block.m_sGroup = (short) -m_pLine[position].m_sGroup;
								} else {

									block.m_sGroup = m_sGroup;
								}
								block.m_strGroup = CGlobal.g_pstrGroupName[m_sGroup];
							} else if (m_sGroup == -14) {
								if (m_sGroup == 18) {
									block.m_sGroup = (short) -m_pLine[position].m_sGroup;
								} else {

									block.m_sGroup = m_sGroup;
								}
								block.m_strGroup = "创业板";
							}
						}

						block.SetGoods(new CGoods(m_pLine[position].m_nGoodsID,
								m_pLine[position].m_strName));
					}

					AddBlock(block);

					// The socket is stopped after the chart block is pushed, so this grid's
					// refreshes end while it is covered.
					StopSocket();
				}
			});
		}

		m_listAdapter.notifyDataSetChanged();

	}

	protected LinearLayout BuildListFooter() {

		if (m_rListFooterView == null) {
			m_rListFooterView = new LinearLayout(getContext());
			m_rListFooterView.setBackgroundColor(CGlobal.g_rgbBackGround);
		}

		// Buttons are re-added each time from cached views, with only their labels refreshed.
		// Group 12 always gets an empty footer.
		m_rListFooterView.removeAllViews();

		LinearLayout rLayout = m_rListFooterView;
		if (m_sGroup == 12 ) {
			rLayout = m_rListFooterView;
		} else {
			if (m_nLinesPerPage < m_nTotal) {
				if (m_tvPrePage == null) {

					m_tvPrePage = createOneSubTitle((m_nOffset == 0) ? "尾页"
							: "<上一页");
					m_tvPrePage.setTextSize(CGlobal.g_FontSize + 5);
					m_tvPrePage.setTextColor(CGlobal.g_rgbKinglight);
					m_tvPrePage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// From the first page, the previous button jumps to the last page. The
							// offset is rounded up to a page boundary and then floored at 0. For
							// example, with 47 rows and 20 per page, 47 - 20 = 27, 27 % 20 = 7, 27
							// + 13 = 40. From 40 the next press gives 20, and from 20 it gives 0.
							if (m_nOffset == 0) {
								m_nOffset = m_nTotal - m_nPages * m_nLinesPerPage;
							} else {
								m_nOffset -= m_nPages * m_nLinesPerPage;
								
							}
							int nLastIndex = m_nOffset % (m_nPages * m_nLinesPerPage);
							if (nLastIndex != 0) {
								m_nOffset += (m_nPages * m_nLinesPerPage) - nLastIndex;
							}
							if (m_nOffset < 0)
								m_nOffset = 0;

							// Paging rebuilds the adapter, clears the line count through InitData
							// and then requests the new page.
							upDateContentView(true);
							InitData();
							RequestData();
						}
					});

				} else {

					m_tvPrePage.setText((m_nOffset == 0) ? "尾页" : "<上一页");
				}

				if (rLayout != null) {
					rLayout.addView(m_tvPrePage, 0);
				}
			}

			if (m_nLinesPerPage < m_nTotal) {
				if (m_tvNextPage == null) {
					m_tvNextPage = createOneSubTitle(((m_nOffset
							+ m_nLinesPerPage >= m_nTotal) ? "首页" : "下一页>"));
					m_tvNextPage.setTextSize(CGlobal.g_FontSize + 5);
					m_tvNextPage.setTextColor(CGlobal.g_rgbKinglight);
					m_tvNextPage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Advances one page while rows remain beyond it, and otherwise wraps
							// to 0. The label switches to 首页 on the page where offset plus page
							// size reaches the total.
							if (m_nOffset + m_nPages * m_nLinesPerPage < m_nTotal) {
								m_nOffset += m_nPages * m_nLinesPerPage;
							} else {
								m_nOffset = 0;
							}
							upDateContentView(true);
							InitData();
							RequestData();
						}
					});

				} else {
					m_tvNextPage.setText(((m_nOffset + m_nLinesPerPage >= m_nTotal) ? "首页"
							: "下一页>"));
				}

				if (rLayout != null)
					rLayout.addView(m_tvNextPage);

			}
		}

		return rLayout;
	}

	// ------------------------------------------------------------------------------------
	@Override
	protected void InitData() {
		// Clearing m_nValueTime asks the next request for a full reply instead of an update, and
		// m_nLine 0 hides the old rows until ReadData refills them.
		m_bOutofTest = false;
		m_nValueTime = 0;
		m_nLine = 0;

		if (m_sGroup == 12 || m_sGroup == 13) {
			Vector<CGoodsName> vGN;
			int nMax;
			if (m_sGroup == 12) {
				// 自选股为空时默认加入上证指数和深证成指
				if (CGlobal.g_vZXG.size() == 0) {
					CGoodsName gn = new CGoodsName(1, "上证指数");
					CGlobal.g_vZXG.addElement(gn);
					gn = new CGoodsName(1399001, "深证成指");
					CGlobal.g_vZXG.addElement(gn);

					if (CGlobal.m_sLogin_Type != 0)
						m_bSaveZXG = true;
				}

				vGN = CGlobal.g_vZXG;
				nMax = m_nMaxLine;
			} else {
				vGN = CGlobal.g_vZJ;
				nMax = m_nLinesPerPage;
			}

			int nSize = vGN.size();

			// Only the newest nMax entries are kept. For example, 130 entries with a cap of 100
			// give nFirst 30, so entries 30..129 fill rows 0..99. A cap of 0 keeps all entries.
			int nFirst = 0;
			if (nMax != 0 && nSize > nMax)
				nFirst = nSize - nMax;

			m_nLine = nSize - nFirst;
			m_nTotal = m_nLine;

			m_pnGoodsID = new int[nSize - nFirst];
			for (int i = nFirst; i < nSize; i++) {
				CGoodsName gn = vGN.elementAt(i);
				// Only IDs and names are written, into the existing buffer objects. The remaining
				// fields keep their old values until ReadData decodes new ones.
				m_pLine[i - nFirst].m_nGoodsID = m_pnGoodsID[i - nFirst] = gn.m_nGoodsID;
				m_pLine[i - nFirst].m_strName = gn.m_strName;
			}
		}

		// The popup menu depends on the group and style, so it is rebuilt on every data reset.
		InitPopMenu(0);
	}

	// ------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {

		event.getAction();

		boolean bRet = false;
		if (nKeyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open popup first. Otherwise a level-two watchlist returns to level
			// one. In any other case the block is popped, unless the current block is a
			// CBlockMenu, in which case the key is passed on as unhandled.
			if (m_isShowGridView) {
				ShowPopMenu(!m_isShowGridView);
				m_isShowGridView = !m_isShowGridView;
				bRet = true;
			} else {
				if (m_nProductStyle == S_LEVEL_2 && m_sGroup == 12) {
					m_nProductStyle = S_LEVEL_1;
					InitGrid(null, (short) 12, "", (short) 0,
							m_nProductStyle);
					SetContentView();
					RequestData();

					bRet = true;
				} else {
					if (!(CStockManager.stock.m_block instanceof CBlockMenu)) {
						CStockManager.stock.DelBlock();
						bRet = true;
					}
				}
			}
		} else if (nKeyCode == KeyEvent.KEYCODE_MENU) {
			ShowPopMenu(!m_isShowGridView);
			m_isShowGridView = !m_isShowGridView;

			bRet = true;
		} else if (nKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			bRet = doMoveToRight();
		} else if (nKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			bRet = doMoveToLeft();
		} else
			bRet = super.onKeyDown(nKeyCode, event);

		return bRet;
	}

	protected boolean doMoveToLeft() {

		int nSave = m_nFirstColumn;
		// The bound uses m_nLastColumn from the last title update. For example, with 12 columns
		// and a window of 4, m_nFirstColumn stops at 8, showing columns 8..11.
		int nMax = m_psID.length;

		if (m_nLastColumn < nMax - 1) {
			m_nFirstColumn++;
		}

		if (m_nFirstColumn != nSave) {
			SetContentView();
		}

		// Returns true even when the window is already at the edge, so the key event is consumed
		// either way.
		return true;
	}

	protected boolean doMoveToRight() {
		int nSave = m_nFirstColumn;

		if (m_nFirstColumn > 0) {
			m_nFirstColumn--;
		}

		if (m_nFirstColumn != nSave) {
			SetContentView();
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_gesturedetector.onTouchEvent(event)) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	// ------------------------------------------------------------------------------------
	protected void BK2Group(int position) {

		// The sub-list's sort follows the current one: -93 or -42 give -42, 92 or 91 give 91, and
		// anything else gives 42.
		short sSortID = 42;

		if (m_sSortID == -93 || m_sSortID == -42)
			sSortID = -42;
		else if (m_sSortID == 92 || m_sSortID == 91)
			sSortID = 91;

		m_nCurrent = position;
		CBlockGrid block = (CBlockGrid) SwitchBlock(R.layout.cstock_grid,
				R.id.c_block);
		block.InitGrid(this,
				(short) ((m_sGroup == 18) ? -m_pLine[position].m_sGroup : -m_sGroup),
				m_pLine[position].m_strName, sSortID);
		AddBlock(block);
		block.SetSubTitleBar();

	}

	// ------------------------------------------------------------------------------------
	private LinearLayout createGridTitle(int column) {

		LinearLayout rGridTitle = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		rGridTitle.setLayoutParams(params);

		// Builds column + 1 cells, where cell 0 is for the name. Cells 0 and 1 get weight 0.98 and
		// the rest 1.0, and cell 0 drops to 0.83 in landscape.
		for (int i = 0; i <= column; i++) {
			TextView rTextView = new TextView(getContext());
			LinearLayout.LayoutParams textparams = null;

			textparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			textparams.weight = 1.0F;

			if (i == 0 || i == 1)
				textparams.weight = 0.98f;

			if (m_nProductStyle == S_LEVEL_1) {
				if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					if (i == 0) {
						textparams.weight = 0.83f;

					}
				}
			} else if (m_nProductStyle == S_LEVEL_2) {
				if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					if (i == 0) {
						textparams.weight = 0.83f;

					}
				}
			}

			textparams.topMargin = 2;
			textparams.leftMargin = 2;
			textparams.rightMargin = 2;
			textparams.bottomMargin = 2;
			rTextView.setLayoutParams(textparams);
			rTextView.setPadding(1, 5, 1, 5);
			rTextView.setClickable(true);
			rTextView.setTextSize(15.0F);
			rTextView.setGravity(Gravity.CENTER);

			// Cell i maps to column m_nFirstColumn + i - 1 at click time, and the name cell
			// (offset -1) does nothing. updateGridTitle later replaces these listeners on the
			// value cells.
			final int nOffset = i - 1;
			rTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (m_sGroup != 11 && nOffset >= 0)
						SetCurrentSortID(m_nFirstColumn + nOffset);
				}
			});

			rGridTitle.addView(rTextView);
		}

		return rGridTitle;
	}

	// ------------------------------------------------------------------------------------
	@Override
	public void WriteData(DataOutputStream dos) {
		try {
			m_bOutofTest = false;

			// Request layout: value time (int), group (byte), group name only when the group is
			// negative, type (byte), sort (byte), page size (byte), offset (short), ID count
			// (short) and IDs (int each), then row count (byte) and one int per row. GetDataLength
			// must add up these same fields.
			dos.writeInt(m_nValueTime);

			byte b = (byte) m_sGroup;
			dos.writeByte(b);
			if (m_sGroup < 0)
				CGlobal.WriteString(dos, m_strGroup);

			dos.writeByte(m_bType);
			b = (byte) m_sSortID;
			dos.writeByte(b);
			b = (byte) (m_nPages * m_nLinesPerPage);
			dos.writeByte(b);

			dos.writeShort((short) m_nOffset);

			short sNum = 0;
			if (m_pnGoodsID != null)
				sNum = (short) m_pnGoodsID.length;
			dos.writeShort(sNum);
			for (short s = 0; s < sNum; s++)
				dos.writeInt(m_pnGoodsID[s]);

			dos.writeByte((byte) m_nLine);
			for (int i = 0; i < m_nLine; i++) {
				// A row's goods ID is sent only when a close price is known and some reply has
				// already set the value time. Otherwise 0 is sent for that row.
				if (m_pLine[i] != null && m_pLine[i].m_nClose > 0
						&& m_nValueTime > 0)
					dos.writeInt(m_pLine[i].m_nGoodsID);
				else
					dos.writeInt(0);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		boolean bRet = true;

		try {
			byte b = dis.readByte();

			// Bit 2 of the header asks the socket thread to exit. Bit 1 means a payload follows.
			// Without bit 1 nothing is decoded, but the view is still refreshed below.
			if ((b & 2) != 0) {
				ts.m_bExit = true;
			}

			if ((b & 1) != 0) {
				BitStream stream = new BitStream(dis);

				// The reply type is 2 bits and the value time 18 bits. The value time is stored so
				// the next request sends it back.
				byte bType = (byte) stream.ReadDWORD(2, true);
				m_nValueTime = stream.ReadDWORD(18, true);

				int m_nTotal = this.m_nTotal;
				this.m_nTotal = stream.DecodeData(BitStream.BC_DAY_NUMBER, null, false);
				if (this.m_nTotal > 0) {
					// 偏移超出总数时回到最后一页并重新请求
					if (m_nOffset >= this.m_nTotal) {
						m_nOffset = ((this.m_nTotal - 1) / m_nLinesPerPage) * m_nLinesPerPage;
						m_nValueTime = 0;
						m_threadSocket.m_bIOAgain = true;
						return false;
					}
				}

				// Snapshots the close, five-day close and name of the current rows, or of the
				// whole buffer when no row count is set yet. Rows whose reply omits static data
				// can then reuse them, matched by goods ID. The copy stops at the first null
				// entry.
				int nLineOld = m_nLine;
				if (nLineOld == 0 && m_pLine != null)
					nLineOld = m_pLine.length;

				CGoods[] pLineOld = new CGoods[nLineOld];
				int i = 0;
				int j = 0;
				for (i = 0; i < nLineOld; i++) {
					if (m_pLine[i] == null)
						break;
					pLineOld[i] = new CGoods();
					pLineOld[i].m_nGoodsID = m_pLine[i].m_nGoodsID;
					pLineOld[i].m_nClose = m_pLine[i].m_nClose;
					pLineOld[i].m_nClose5 = m_pLine[i].m_nClose5;
					pLineOld[i].m_strName = m_pLine[i].m_strName;
				}

				// The row count is truncated to the buffer capacity. The rows beyond it in the
				// stream are not decoded.
				m_nLine = stream.DecodeData(BitStream.BC_DAY_NUMBER, null, false);
				if (m_nLine > m_nMaxLine)
					m_nLine = m_nMaxLine;

				for (i = 0; i < m_nLine; i++) {
					XInt32 xTmp = null;
					m_pLine[i].m_nGoodsID = stream.ReadDWORD(32, true);
					xTmp = stream.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, null, false);
					m_pLine[i].m_lLastInfoId = xTmp.GetValue();
					m_pLine[i].m_nTime = m_nValueTime;

					if (m_sGroup == 18)
						m_pLine[i].m_sGroup = (short) stream.ReadDWORD(16, true);

					// One bit selects the price divider, 1 or 10. Prices are stored undivided,
					// while difference decoding works on the divided value.
					byte bDiv10 = (byte) stream.ReadDWORD(1, true);
					if (bDiv10 == 0)
						m_pLine[i].m_nPriceDivide = 1;
					else
						m_pLine[i].m_nPriceDivide = 10;

					byte bRecvClose = (byte) stream.ReadDWORD(1, true);
					// When the close flag is 0, close, name and five-day close are copied from the
					// snapshot row with the same goods ID. If no such row exists, the buffer entry
					// keeps whatever it held before.
					if (bRecvClose == 0) {
						// 未收到收盘价时沿用旧数据
						for (j = 0; j < nLineOld; j++) {
							if (m_pLine[i].m_nGoodsID == pLineOld[j].m_nGoodsID) {
								m_pLine[i].m_nClose = pLineOld[j].m_nClose;
								m_pLine[i].m_strName = pLineOld[j].m_strName;
								m_pLine[i].m_nClose5 = pLineOld[j].m_nClose5;

								break;
							}
						}
					} else {
						m_pLine[i].m_nClose = stream.DecodeData(BitStream.BC_MINDAY_PRICE,
								null, false);

						// Futures also take the decoded close as their previous settlement. For
						// futures (reply type 3, level one) a later field overwrites it.
						if (CGoods.IsGZQH(m_pLine[i].m_nGoodsID)) {
							m_pLine[i].m_dwPreSettlement = m_pLine[i].m_nClose;
						}

						// The five-day close is decoded as a difference from the divided close and
						// then multiplied back. For example, a close of 1234 with divider 10 gives
						// a base of 123; a decoded 125 is stored as 1250.
						int nClose = m_pLine[i].m_nClose / m_pLine[i].m_nPriceDivide;
						if (bType == 1 || bType == 0) {
							int nClose5 = stream.DecodeData(
									BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nClose), false);
							m_pLine[i].m_nClose5 = nClose5
									* m_pLine[i].m_nPriceDivide;
						}

						// The name is a count followed by that many 16-bit characters. It also
						// fills any empty name in the matching entry of the local list for groups
						// 12 and 13.
						int nNum = stream.DecodeData(BitStream.BC_MIN_NUMBER, null, false);
						StringBuilder sbName = new StringBuilder();
						for (j = 0; j < nNum; j++)
							sbName.append((char)stream.ReadDWORD(16, true));
						m_pLine[i].m_strName = sbName.toString();

						if (m_sGroup == 12) {
							int nFound = CGlobal.FindGoods(CGlobal.g_vZXG, m_pLine[i].m_nGoodsID);
							if (nFound >= 0) {
								CGoodsName gn = CGlobal.g_vZXG.elementAt(nFound);
								if (gn.m_strName.length() < 1)
									gn.m_strName = m_pLine[i].m_strName;
							}
						}

						if (m_sGroup == 13) {
							int nFound = CGlobal.FindGoods(CGlobal.g_vZJ, m_pLine[i].m_nGoodsID);
							if (nFound >= 0) {
								CGoodsName gn = CGlobal.g_vZJ.elementAt(nFound);
								if (gn.m_strName.length() < 1)
									gn.m_strName = m_pLine[i].m_strName;
							}
						}
					}

					int nPrice = 0;
					int nClose = m_pLine[i].m_nClose / m_pLine[i].m_nPriceDivide;
					// The decode order per reply type must match the server stream exactly, since
					// every field is read from the same bit stream. Type 1 has price, turnover and
					// five-day turnover. Type 3 adds volume, amount, open-interest and basis
					// fields, and settlements. Other types have five-day price, price, volume,
					// amount, volume ratio, turnover, amplitude, and for type 0 also five-day
					// turnover.
					if (m_nProductStyle == S_LEVEL_1) {
						if (bType == 1) 
						{
							nPrice = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS,
									new Integer(nClose), false);
							m_pLine[i].m_nPrice = nPrice * m_pLine[i].m_nPriceDivide;
							m_pLine[i].m_nHSL = stream.DecodeData(BitStream.BC_GRID_HSL, null,
									false);
							m_pLine[i].m_nHSL5 = stream.DecodeData(BitStream.BC_GRID_HSL, null,
									false);
							
						} else if (bType == 3)
						{
							
							int nClose5 = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS,
									new Integer(nClose), false);
							nPrice = stream
									.DecodeData(BitStream.BC_DYNA_PRICE_DIFF,
											new Integer(nClose5), false);
							m_pLine[i].m_nPrice = nPrice * m_pLine[i].m_nPriceDivide;
							m_pLine[i].m_nPrice5 = nClose5 * m_pLine[i].m_nPriceDivide;

							m_pLine[i].m_xVolume = stream.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);
							m_pLine[i].m_xAmount = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
							m_pLine[i].m_lCurOI = stream.DecodeData(BitStream.BC_DYNA_QH_OI_DIFF,null, false);
							m_pLine[i].m_lTodayOI = stream.DecodeData(BitStream.BC_DYNA_QH_OI_DIFF,null, false);
							m_pLine[i].m_lOpenInterest = stream.DecodeData(BitStream.BC_DYNA_QH_OI_DIFF,null, false);
							m_pLine[i].m_lJiChaPer = stream.DecodeData(BitStream.BC_DYNA_QH_OI_DIFF, null, false);
							m_pLine[i].m_lJiCha = stream.DecodeData(BitStream.BC_DYNA_QH_OI_DIFF, null, false);

							m_pLine[i].m_dwPreSettlement = stream.DecodeData(BitStream.BC_DYNA_VOL, null, false);
							m_pLine[i].m_dwSettlement = stream.DecodeData(BitStream.BC_DYNA_VOL, null, false);
						}else {
							
							int nClose5 = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS,new Integer(nClose), false);
							nPrice = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFF,new Integer(nClose5), false);
							m_pLine[i].m_nPrice = nPrice * m_pLine[i].m_nPriceDivide;
							m_pLine[i].m_nPrice5 = nClose5 * m_pLine[i].m_nPriceDivide;
						
							m_pLine[i].m_xVolume = stream.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);
							m_pLine[i].m_xAmount = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
							
							m_pLine[i].m_nLiangBi = stream.DecodeData(BitStream.BC_GRID_LB, null, false);
						
							m_pLine[i].m_nHSL = stream.DecodeData(BitStream.BC_GRID_HSL, null, false);
							m_pLine[i].m_nZhenFu = stream.DecodeData(BitStream.BC_GRID_ZF, null, false);
							if (bType == 0) {
								m_pLine[i].m_nHSL5 = stream.DecodeData(BitStream.BC_GRID_HSL, null, false);
							}
						}
					} else if (m_nProductStyle == S_LEVEL_2) {
						// Level two reads the five-day and current price, the five-day turnover,
						// two amounts divided by the price divider, and three volume figures, in
						// that fixed order.
						int nClose5 = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS,new Integer(nClose), false);
						nPrice = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFF,new Integer(nClose5), false);
						m_pLine[i].m_nPrice = nPrice * m_pLine[i].m_nPriceDivide;
						m_pLine[i].m_nPrice5 = nClose5 * m_pLine[i].m_nPriceDivide;

						m_pLine[i].m_nHSL5 = stream.DecodeData(BitStream.BC_GRID_HSL, null, false);
						XInt32 xTemp = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
						m_pLine[i].m_lBigAmt = xTemp.GetValue() / m_pLine[i].m_nPriceDivide;
						xTemp = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
						m_pLine[i].m_lBigAmt5 = xTemp.GetValue() / m_pLine[i].m_nPriceDivide;

						xTemp = stream.DecodeXInt32(BitStream.BC_DYNA_ZLZC, null, false);
						m_pLine[i].m_nBigVol = (int) xTemp.GetValue();
						xTemp = stream.DecodeXInt32(BitStream.BC_DYNA_ZLZC, null, false);
						m_pLine[i].m_nBigVol10 = (int) xTemp.GetValue();
						xTemp = stream.DecodeXInt32(BitStream.BC_DYNA_ZLZC, null, false);
						m_pLine[i].m_nBigVol20 = (int) xTemp.GetValue();
					}

					// Keeps the current-row index inside the decoded rows, using 0 when it falls
					// outside.
					if (m_nCurrent < 0 || m_nCurrent >= m_nLine)
						m_nCurrent = 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		// The dismiss and the view rebuild are posted through m_handler, so they run on that
		// handler's thread and not on the reading thread that called ReadData.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_progress != null)
					m_progress.dismiss();

				SetContentView();
			}
		});

		return bRet;
	}

	// ------------------------------------------------------------------------------------
	@Override
	public int GetDataLength() {
		// The fixed part is 12 bytes: value time 4, four single bytes (group, type, sort, page
		// size), offset 2 and ID count 2. The row count byte adds 1. For example, 2 local IDs, 2
		// rows and a non-negative group give 12 + 8 + 9 = 29.
		int nLength = 12;

		if (m_sGroup < 0)
			nLength += CGlobal.GetWriteLength(m_strGroup);
		if (m_pnGoodsID != null)
			nLength += m_pnGoodsID.length * 4;

		return nLength + (m_nLine * 4 + 1);
	}

	@Override
	public short GetDataType() {
		// The request type depends only on the product style: 22005 for level two and 21405
		// otherwise.
		return (short) ((m_nProductStyle == S_LEVEL_2) ? 22005 : 21405);
	}

	// ------------------------------------------------------------------------------------
	public void GetDefaultCol(short[] psID, String[] psName) {

		// Picks the default table the same way ResetGrid does. It copies psID.length entries, so
		// the caller's arrays must not be longer than the chosen default table.
		short[] psGroupIDSel = null;
		String[] pstrGroupNameSel = null;
		if (m_nProductStyle == S_LEVEL_2) {
			psGroupIDSel = m_psL2ID;
			pstrGroupNameSel = m_pstrL2Name;
		} else if (m_sGroup == 14 || m_sGroup == 15
				|| m_sGroup == 16 || m_sGroup == 18) {
			psGroupIDSel = m_psBkjcID;
			pstrGroupNameSel = m_pstrBkjcName;
		} else if (m_sGroup == 17) {
			psGroupIDSel = m_psFundID;
			pstrGroupNameSel = m_pstrFundName;
		} else if (m_sGroup == 19) {
			psGroupIDSel = m_psGZQHID;
			pstrGroupNameSel = m_pstrGZQHName;
		} else {
			psGroupIDSel = m_psGroupID;
			pstrGroupNameSel = m_pstrGroupName;
		}

		for (int i = 0; i < psID.length; i++) {
			psID[i] = psGroupIDSel[i];
			psName[i] = pstrGroupNameSel[i];
		}
	}

	// ------------------------------------------------------------------------------------
	public CGoods GetNextGoods() {
		// Wraps past the last valid row back to row 0. With no rows it also lands on row 0.
		m_nCurrent++;
		if (m_nCurrent >= m_nLine)
			m_nCurrent = 0;

		return m_pLine[m_nCurrent];
	}

	public CGoods GetPrevGoods() {
		m_nCurrent--;
		if (m_nCurrent < 0)
			m_nCurrent = m_nLine - 1;

		return m_pLine[m_nCurrent];
	}

	public String GetPsNameFromId(short id, short[] psID, String[] pstrGroupName) {
		for (int i = 0; i < psID.length; i++) {
			if (id == psID[i]) {
				// Returns a new String for the first matching ID, or an empty string when the ID
				// is not in the table.
				return new String(pstrGroupName[i]);
			}
		}

		return "";
	}

	// ------------------------------------------------------------------------------------
	public boolean SetCurrentSortID(int nCurrent) {
		boolean bRet = false;

		short sSortIDSave = m_sSortID;
		// A column index outside m_psID means sort ID 0.
		if (nCurrent >= 0 && nCurrent < m_psID.length)
			m_sSortID = m_psID[nCurrent];
		else
			m_sSortID = 0;

		// Funds accept every column. Clicking the already-sorted column negates its ID to reverse
		// it, and any change resets the offset and the data. Callers then issue RequestData, which
		// is why true is returned.
		if (m_bType == 2)
		{
			if (sSortIDSave != m_sSortID) {
				m_nOffset = 0;

				SetFirstColumn();
				InitData();
			} else {
				m_sSortID = (short) -sSortIDSave;
				m_nOffset = 0;

				SetFirstColumn();
				InitData();
			}
			bRet = true;
		} else {
			// Other list types reject the latest (2) and code (-2) columns, restoring the previous
			// sort and returning false.
			if (m_sSortID == -2 || m_sSortID == 2) {
				// 非基金时不按代码/最新排序
				m_sSortID = sSortIDSave;
			} else {
				// The comparison is on the signed ID, so a column toggles. For example, with sort
				// 42, a click gives -42; the next click yields 42, which differs from the saved
				// -42 and is applied as a new sort.
				if (sSortIDSave != m_sSortID) {
					m_nOffset = 0;

					SetFirstColumn();
					InitData();
				} else {
					// 再次点击同一列时反向排序
					m_sSortID = (short) -sSortIDSave;

					m_nOffset = 0;

					SetFirstColumn();
					InitData();
				}
				bRet = true;
			}
		}

		return bRet;
	}

	public void SetCurrentSortID(short sSortId) {
		short sSortIDSave = m_sSortID;
		m_sSortID = sSortId;

		// The offset and data are reset only on a real change. The column window is realigned in
		// every case, and sort 0 forces the first page and first column.
		if (sSortIDSave != m_sSortID) {
			m_nOffset = 0;

			SetFirstColumn();
			InitData();
		}

		int nLen = 0;
		if (m_psID != null) {
			nLen = m_psID.length;
		}
		int ind = 0;
		for (; ind < nLen; ind++) {

			if (m_sSortID == m_psID[ind] || m_sSortID == -m_psID[ind]) {
				break;
			}
		}

		if (ind < nLen) {
			// Starts the window one column before the sorted one, and pulls it back when it would
			// run off the end. For example, with 12 columns, ID 93 at index 10 gives 9; 9 + 4 >
			// 11, so it becomes 8 and shows 8..11. m_nLastColumn is updated by the next
			// updateGridTitle.
			m_nFirstColumn = ind - 1;
			if (m_nFirstColumn < 0)
				m_nFirstColumn = 0;

			if (m_nFirstColumn + m_column > m_psID.length - 1) {
				m_nFirstColumn = m_psID.length - m_column;
			}
		}

		if (sSortId == 0) {
			m_nOffset = 0;

			m_nFirstColumn = 0;
		}
	}

	protected void SetFirstColumn() {
	}

	/**
	 * Copies into a fresh copy of m_psID, then saves under the same key ResetGrid loads from.
	 */
	public void UpdateIndexColumn(short[] psID, String[] psName) {

		// When m_psID still refers to a default table, the clone keeps that table unchanged. Only
		// the first psID.length entries are replaced.
		m_psID = m_psID.clone();
		m_pstrName = m_pstrName.clone();
		for (int i = 0; i < psID.length; i++) {
			m_psID[i] = psID[i];
			m_pstrName[i] = psName[i];
		}

		// The keys match those ResetGrid loads. Level-two groups other than sectors and funds,
		// including 19, share the stock key.
		if (m_nProductStyle == S_LEVEL_1) {
			if (m_sGroup == 14 || m_sGroup == 15
					|| m_sGroup == 16 || m_sGroup == 18) {
				CBlockSetGridColumn.savePsId("BKCol", m_psID);
			} else if (m_sGroup == 17) {
				CBlockSetGridColumn.savePsId("FUNDCol", m_psID);
			} else if (m_sGroup == 19) {
				CBlockSetGridColumn.savePsId("GZQHCol", m_psID);
			} else {
				CBlockSetGridColumn.savePsId("STOCKCol", m_psID);
			}
		} else if (m_nProductStyle == S_LEVEL_2) {
			if (m_sGroup == 14
					|| m_sGroup == 15
					|| m_sGroup == 16 || m_sGroup == 18) {
				CBlockSetGridColumn.savePsId("BKColL2", m_psID);
			} else if (m_sGroup == 17) {
				CBlockSetGridColumn.savePsId("FUNDColL2", m_psID);
			} else {
				CBlockSetGridColumn.savePsId("STOCKColL2", m_psID);
			}
		}
	}

	@Override
	public void BeforeDelete() {
		super.BeforeDelete();

		// 排序方式有变化时保存
		if (m_sGroup != 12 && m_sGroup != 11
				&& m_sGroup != 13 && m_sGroup != 19) {

			// Writes only when the sort differs from the stored value for this list type. Groups
			// 11, 12, 13 and 19 never store a sort.
			if (m_sSortID != m_arrSortID[m_bType]) {
				SaveSortId();
			}
		}

	}

	/**
	 * Record layout: record name, an int, the marker string "x", then one short per list type in
	 * m_arrSortID order, with the current type's slot replaced by m_sSortID. The old record is
	 * deleted before the update.
	 */
	private boolean SaveSortId() {
		boolean bRet = false;

		LocalData localData = LocalData.createLocalData(CStock.m_instance,
				"emstock.db", "estock");

		String strRecordName;
		if (m_nProductStyle == S_LEVEL_1) {
			strRecordName = "sortid";
		} else {
			strRecordName = "sortidL2";
		}

		int nSize = m_arrSortID.length;
		if (nSize <= 0)
			return bRet;

		try {

			localData.DeleteData(strRecordName);

			DataWriter rWriter = new DataWriter();
			rWriter.writeString(strRecordName);
			// The int is the byte count written so far plus 4.
			rWriter.writeInt(rWriter.getBytes().length + 4);

			String strTest = "x";
			rWriter.writeString(strTest);
			for (int i = 0; i < nSize; i++) {

				short id = m_arrSortID[i];
				if (i == m_bType) {
					id = m_sSortID;
				}

				rWriter.writeShort(id);
			}

			rWriter.m_bytOutStream.close();
			localData.updateData(strRecordName,
					rWriter.m_bytOutStream.toByteArray());

			rWriter.Close();

			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			localData.CloseData();
		}

		return bRet;

	}

	/**
	 * Reads nothing unless the database exists. The finally block closes the store on every path,
	 * including the early return when no record is found.
	 */
	protected boolean LoadSortId() {
		boolean bRet = false;

		if (LocalData.isInDataBase(CStock.m_instance, "emstock.db")) {

			LocalData localData = null;
			try {
				localData = LocalData.createLocalData(CStock.m_instance,
						"emstock.db", "estock");

				String strRecordName;
				if (m_nProductStyle == S_LEVEL_1) {
					strRecordName = "sortid";
				} else {
					strRecordName = "sortidL2";
				}

				byte[] data = localData.ReadData(strRecordName);
				if (data == null)
					return bRet;

				DataReader rReader = new DataReader(strRecordName, data);
				rReader.readString();
				rReader.readInt();

				// 新格式以 "x" 标记，旧格式倒序存放
				String strTest = rReader.readString();
				// With the "x" marker, the shorts are read in array order. Without it, the string
				// itself is parsed as the last entry and the remaining shorts are read in reverse
				// order. Either way exactly m_arrSortID.length entries are filled.
				if (strTest.equals("x")) {
					for (int i = 0; i < m_arrSortID.length; i++) {
						m_arrSortID[i] = rReader.readShort();
					}
				} else {
					int ind = m_arrSortID.length - 1;
					m_arrSortID[ind] = Short.parseShort(strTest);

					ind--;
					for (; ind >= 0; ind--) {
						m_arrSortID[ind] = rReader.readShort();
					}
				}

				rReader.Close();

				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				localData.CloseData();
			}

		}

		return bRet;
	}

	class GestureListener implements GestureDetector.OnGestureListener {

		/**
		 * A fling must travel over 160 pixels horizontally at over 100 pixels per second to move
		 * the column window.
		 */
		private static final float FLING_MIN_DISTANCE = 160;
		private static final float FLING_MIN_VELOCITY = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// A leftward swipe shows earlier columns, as the left key does, and a rightward swipe
			// shows later ones. The fling is consumed only when the window actually moved.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				int nSave = m_nFirstColumn;

				if (m_nFirstColumn > 0) {
					m_nFirstColumn--;
				}

				if (m_nFirstColumn != nSave) {
					SetContentView();
					return true;
				}

			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				int nSave = m_nFirstColumn;
				int nMax = m_psID.length;

				if (m_nLastColumn < nMax - 1) {
					m_nFirstColumn++;
				}

				if (m_nFirstColumn != nSave) {
					SetContentView();
					return true;
				}
			}

			return false;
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
	 * Binds the two name lines and four value cells from the row maps, then applies the per-cell
	 * color stored under each key plus "color", falling back to CGlobal.g_rgbText.
	 */
	protected class GridListAdapter extends SimpleAdapter {

		protected int m_ngravity = Gravity.CENTER;
		protected int m_nTextColor = CGlobal.g_rgbText;
		protected List<? extends Map<String, ?>> m_list = null;

		public GridListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			m_list = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			HashMap<String, Object> map = null;
			// position can exceed the list only for rows not in m_listItem. In that case no map is
			// read and only the default styling is applied.
			if (m_list != null && m_list.size() > position)
				map = (HashMap<String, Object>) m_list.get(position);

			TextView textview = (TextView) view.findViewById(R.id.column0_one);
			textview.setGravity(m_ngravity);
			textview.setTextColor(CGlobal.g_rgbText);
			if (map != null) {
				Integer color = (Integer) map.get("column0_onecolor");
				if (color != null)
					textview.setTextColor(color);
				else
					textview.setTextColor(CGlobal.g_rgbText);

				String strText = (String) map.get("column0_one");
				Long nInfoId = (Long) map.get("column0_infoid");

				// 有信息时在名称后加黄色星号
				if (nInfoId != null && nInfoId > 0 && strText != null) {
					textview.setText(Html.fromHtml(strText.trim()
							+  "<font color=#ffff00>*</font>"));
				}

			}

			if (!m_isShowOldView) {
				textview.setTextSize(14.2F);
			} else {
				textview.setTextSize(14.2F);
			}

			textview = (TextView) view.findViewById(R.id.column0_two);
			if (textview != null) {
				textview.setGravity(m_ngravity);
				if (map != null) {
					Integer color = (Integer) map.get("column0_twocolor");
					if (color != null)
						textview.setTextColor(color);
					else
						textview.setTextColor(CGlobal.g_rgbText);
				}

				// Only the second name line changes size with the view style: 13 in the default
				// view and 15.3 in the classic one.
				if (!m_isShowOldView) {
					textview.setTextSize(13.0F);
				} else {
					textview.setTextSize(15.3F);
				}
			}

			textview = (TextView) view.findViewById(R.id.cgrid_column1);
			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("cgrid_column1color");
				if (color != null)
					textview.setTextColor(color);
				else
					textview.setTextColor(CGlobal.g_rgbText);
			}
			textview.setTextSize(15.3F);

			textview = (TextView) view.findViewById(R.id.cgrid_column2);
			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("cgrid_column2color");
				if (color != null)
					textview.setTextColor(color);
				else
					textview.setTextColor(CGlobal.g_rgbText);
			}
			textview.setTextSize(15.3F);

			textview = (TextView) view.findViewById(R.id.cgrid_column3);
			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("cgrid_column3color");
				if (color != null)
					textview.setTextColor(color);
				else
					textview.setTextColor(CGlobal.g_rgbText);
			}
			textview.setTextSize(15.3F);

			textview = (TextView) view.findViewById(R.id.cgrid_column4);
			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("cgrid_column4color");
				if (color != null)
					textview.setTextColor(color);
				else
					textview.setTextColor(CGlobal.g_rgbText);
			}
			textview.setTextSize(15.3F);

			return view;
		}

		/**
		 * Stored for use by the next getView calls. It applies to every cell, including the name
		 * cell.
		 */
		public void SetGravity(int ngravity) {
			m_ngravity = ngravity;
		}

		public void SetTextColor(int nColor) {
			m_nTextColor = nColor;
		}
	}

}
