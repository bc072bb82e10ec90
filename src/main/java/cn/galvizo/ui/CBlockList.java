/*
 * Builds a menu screen from one ListView and a row of sub-title tabs above it. Each tab either
 * fills the list with a fixed array of labels and a matching array of numeric codes, or switches
 * straight to another block. Each list click uses its code to switch to another block (grid, memo,
 * info, card, login and others) through SwitchBlock and AddBlock, or to open a settings dialog.
 * The current labels, codes, gravity, click listener and selected tab id are kept in protected
 * fields, so OnReSume can copy them from another CBlockList and draw the same menu again. The
 * Set*SubTitle methods clear the bar, add their tabs, show it and then performClick the tab that
 * matches the given id, which calls one of the Init*Menu builders. The settings dialogs write
 * CGlobal fields and ask CStock.m_instance to save them.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.ctrl.CScrollTextView;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.ctrl.ymEditBox;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CBlockList extends CBlock {
	
	/**
	 * The single list view that every Init*Menu reuses: each builder replaces its adapter and its
	 * item click listener, and no other list is created.
	 */
	private ListView     m_listview = null;
	
	/**
	 * Labels of the menu now shown. The builders assign this before drawing, so OnReSume can copy
	 * the labels and draw them again on another block.
	 */
	protected String[]   m_listData = null;
	/**
	 * Codes that match the labels by position: the code for label i sits at index i. A code is
	 * passed to InitGrid or OnInfoEvent, or is tested in a switch. The same number can mean
	 * different things in different menus: 13 opens the password screen in InitXTGNMenu but the
	 * refresh dialog in InitXTGNSZMenu.
	 */
	protected short[]    m_pnListIndex = null;
	
	/**
	 * Kept only so that OnReSume can attach it again. Each listener holds the local arrays of the
	 * menu that built it, and its CBlockList.this is the block that built it.
	 */
	protected AdapterView.OnItemClickListener m_listListener = null;
	/**
	 * Alignment of each row's text, passed to CustomListAdapter.SetGravity by InitMenu. Every
	 * builder here sets CENTER.
	 */
	protected int        m_nGravity = Gravity.CENTER;
	
	/**
	 * Drawable resource id of the selected tab. OnReSume uses it to decide which sub-title bar to
	 * rebuild. The starting value 0 matches none of the ids it tests, so no bar is rebuilt.
	 */
	protected int        m_nSubTitleIndex = 0;
	
	/**
	 * Constructor for code. The field initializer sets m_listview to null after super(context)
	 * returns, so a new ListView is created here every time.
	 */
	public CBlockList(Context context) {
		super(context);
		if (m_listview == null) {
				m_listview = new ListView(getContext());
		}
		
		// Full width, height wrapping its rows. addView appends the list after any children the
		// base class has already added.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_listview.setLayoutParams(params);
		addView(m_listview);
	}
	
	/**
	 * Constructor used by XML inflation. It does the same list setup as the constructor above.
	 */
	public CBlockList(Context context, AttributeSet attrs) {
		super(context,attrs);
		if (m_listview == null) {
				m_listview = new ListView(getContext());
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_listview.setLayoutParams(params);
		addView(m_listview);
	}
	
	@Override
	public void InitBlock() {
		super.InitBlock();
		m_scrollview = (CScrollTextView)getViewById(R.id.c_scroll);
		if (m_scrollview != null) {
			m_scrollview.setText(m_strRollDefault);
			m_scrollview.setTextSize(CGlobal.g_FontSize);
			m_scrollview.init(((Activity)getContext()).getWindowManager());
			m_scrollview.startScroll();
			m_scrollview.setFocusable(false);
		}
	}
	
	@Override
	public void RequestData() {
		
	}
	
	public ListView getListView() {
		return m_listview;
	}
	
	/**
	 * Builds the six market tabs. nIndex is stored before the bar lookup, so it is kept even when
	 * the bar is missing and false is returned. The tabs 大盘, 基金 and 期货 switch straight to a grid
	 * with fixed codes 11, 17 and 19. The tabs 资金, 涨跌 and 板块 rebuild this list. Example: nIndex =
	 * R.drawable.zdpm picks the 涨跌 tab, its performClick runs InitZDPMMenu, and the list shows the
	 * fourteen market rows.
	 */
	protected boolean SetZDPMSubTitle(int nIndex) {		
		m_nSubTitleIndex = nIndex;		
		m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		if (m_SubTitleBar == null)
			return false;
		
		m_SubTitleBar.ClearData();
		m_SubTitleBar.setMaxLen(6);
		TextView rPerformView = null;
		TextView rTextView = null;
		
		// The 大盘 tab leaves this block at once. It also calls SetSubTitleBar and SetContentView on
		// the new grid. It does not mark itself selected and does not change m_nSubTitleIndex.
		rTextView = createOneSubTitle("大盘");
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The cast needs cstock_grid to inflate to a CBlockGrid; any other type would
				// throw a ClassCastException here.
				CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(cn.galvizo.l2.R.layout.cstock_grid, cn.galvizo.l2.R.id.c_block);
				block.InitGrid(CBlockList.this, (short)11, "",(short)0);
				block.setOrientation(LinearLayout.VERTICAL);
				CBlockList.this.AddBlock(block); 
				block.SetSubTitleBar();
				block.SetContentView();
				
			}
		});
		// dpfx chooses this tab, so resuming with that id opens the 大盘 grid again.
		if (nIndex == cn.galvizo.l2.R.drawable.dpfx)
			rPerformView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);

 		rTextView = createOneSubTitle("资金");
		m_SubTitleBar.AddSubTitle(rTextView);
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is stored before the list is built, so a later OnReSume reopens this same
				// tab.
				m_nSubTitleIndex = cn.galvizo.l2.R.drawable.zlzj;
				InitZLTJMenu();
				m_SubTitleBar.SetSelected(v);
			}
		});
		
		if (nIndex == cn.galvizo.l2.R.drawable.zlzj)
			rPerformView = rTextView;
		
		rTextView = createOneSubTitle("涨跌");
		m_SubTitleBar.AddSubTitle(rTextView);
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					m_nSubTitleIndex = cn.galvizo.l2.R.drawable.zdpm;
					InitZDPMMenu();
					m_SubTitleBar.SetSelected(v);
			}
		});
		
		if (nIndex == cn.galvizo.l2.R.drawable.zdpm)
			rPerformView = rTextView;
		
		rTextView = createOneSubTitle("板块");
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					m_nSubTitleIndex = cn.galvizo.l2.R.drawable.bkjc;
					InitBKJCMenu();
					m_SubTitleBar.SetSelected(v);
			}
		});
		
		if (nIndex == cn.galvizo.l2.R.drawable.bkjc)
			rPerformView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);

		// Like 期货 below, this tab opens a grid and marks itself selected, but no nIndex picks it
		// for performClick.
		rTextView = createOneSubTitle("基金");
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(cn.galvizo.l2.R.layout.cstock_grid, cn.galvizo.l2.R.id.c_block);
				block.InitGrid(CBlockList.this, (short)17, "",(short)0);
				block.setOrientation(LinearLayout.VERTICAL);
				CBlockList.this.AddBlock(block); 
				m_SubTitleBar.SetSelected(v);
			}
		});
		m_SubTitleBar.AddSubTitle(rTextView);
		
		rTextView = createOneSubTitle("期货");
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(cn.galvizo.l2.R.layout.cstock_grid, cn.galvizo.l2.R.id.c_block);
				block.InitGrid(CBlockList.this, (short)19, "",(short)0);
				block.setOrientation(LinearLayout.VERTICAL);
				CBlockList.this.AddBlock(block); 
				m_SubTitleBar.SetSelected(v);
			}
		});
		m_SubTitleBar.AddSubTitle(rTextView);
		
		m_SubTitleBar.setPadding(0, 1, 0, 1);
		
		// Shown only after every tab has been added and the padding set.
		m_SubTitleBar.ShowSubTitle();
		
		// Marks the market entry m_rlMarket as selected, when it exists.
		if (m_rlMarket != null)
			m_rlMarket.setSelected(true);		
		
		// performClick runs the chosen tab's listener at once, so its menu or grid is in place
		// before true is returned. An nIndex that matches no tab leaves the list as it was.
		if (rPerformView != null)
			rPerformView.performClick();
		return true;
	}
	
	/**
	 * Thirteen rows, each with its group code. A click opens a grid with that code, the row label
	 * as title, and 20 and 1 as the last two InitGrid arguments. A negative code such as -14 for
	 * 创业板 goes to the same InitGrid call as a positive one.
	 */
	protected void InitZLTJMenu() {
		final String data[] = {
			"板块资金", "沪深Ａ股", "上证Ａ股", "深证Ａ股", 
			"创业板", "中小板", "权证", "上证Ｂ股", "深证Ｂ股",
			"上证基金", "深证基金", "上证债券", "深证债券"
		};
		
		// Stored before drawing, so the fields always describe the list on screen.
		m_listData = data;
		m_nGravity = Gravity.CENTER;
		InitMenu(m_listview,m_nGravity,data);
		final short dataGroup[] = {
				18, 0, 1, 3, 
				-14, 9, 10, 2, 4,
				5, 6, 7, 8
			
		};
		m_pnListIndex = dataGroup;
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View onclick,
					int position, long rowid) {
					CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(cn.galvizo.l2.R.layout.cstock_grid, cn.galvizo.l2.R.id.c_block);

					// Removes a bracketed suffix from the label. "沪深Ａ股(60)" has "(" at index 4 and
					// becomes "沪深Ａ股". No label in this menu has one, so the names pass through
					// unchanged. The test nIndex > 0 keeps a label that starts with "(".
					String strGroupName = data[position];
					int nIndex = strGroupName.indexOf("(");				
					if (nIndex > 0)
						strGroupName = strGroupName.substring(0, nIndex);
					if (dataGroup[position] > 0)
						block.InitGrid(CBlockList.this, dataGroup[position],strGroupName,(short)20,1); 
					else
						block.InitGrid(CBlockList.this, dataGroup[position],strGroupName,(short)20,1); 
					CBlockList.this.AddBlock(block); 
			}
		};
		m_listview.setOnItemClickListener(m_listListener);
	}
	
	@Override
	public boolean OnReSume(CBlock block) {
		if (block instanceof CBlockList) {
			
			if (super.OnReSume(block)) {
				CBlockList fromBlock  = (CBlockList)block;
				m_listData = fromBlock.m_listData;
				m_listListener = fromBlock.m_listListener;
				m_nGravity = fromBlock.m_nGravity;
				m_pnListIndex = fromBlock.m_pnListIndex;
				m_nSubTitleIndex = fromBlock.m_nSubTitleIndex;
				
				// Redraws the copied labels and reattaches the copied listener before the bar is
				// rebuilt, so a rebuild that clicks no tab leaves this restored list in view.
				if (m_listview != null) {
					InitMenu(m_listview,m_nGravity,m_listData);
					m_listview.setOnItemClickListener(m_listListener);
				} 
				// Rebuilds the sub-title bar for the saved index. When a tab matches, its
				// performClick re-runs that tab's menu builder and replaces the list that InitMenu
				// has just restored. The system tab ids go to SetSystemSubTitle.
				if (m_nSubTitleIndex == cn.galvizo.l2.R.drawable.gszb
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.jpzx
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.cpjl
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.nbskt
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.kline) {
					SetInfoSubTitle(m_nSubTitleIndex);
				} else if (m_nSubTitleIndex == cn.galvizo.l2.R.drawable.wtjy) {
					// SetJYSubTitle clicks its only tab, which switches to the order block instead
					// of showing a list.
					SetJYSubTitle();
				} else if (m_nSubTitleIndex == cn.galvizo.l2.R.drawable.xlhkp
							|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.xtgn
							|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.xuanzhezhibiao
							|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.xzjby
							|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.tjhy) {
					// xlhkp is not a tab id inside SetSystemSubTitle. It only rebuilds the bar
					// without a click, so the card menu restored above stays in view.
					SetSystemSubTitle(m_nSubTitleIndex);
				} else if (m_nSubTitleIndex == cn.galvizo.l2.R.drawable.dpfx 
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.zdpm
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.zlzj 
						|| m_nSubTitleIndex == cn.galvizo.l2.R.drawable.bkjc
						) {
					SetZDPMSubTitle(m_nSubTitleIndex);
				}
				
				// true is returned even when the id matched no group. In that case only the
				// restored list is shown, with no sub-title bar rebuilt.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fourteen rows whose bracketed suffix is cut off before the label becomes the grid title.
	 * Example: position 13, "权证(610)", gives code 10 and title "权证", and opens the grid with 42 as
	 * the last argument. "香港H股" has no "(" and is passed whole.
	 */
	protected void InitZDPMMenu() {
		final String data[] = {
					"沪深Ａ股(60)","中小板(69)","创业板(30)","上证Ａ股(61)", 
					"深证Ａ股(63)","股指期货(619)","香港H股","上证Ｂ股(62)", 
					"深证Ｂ股(64)","上证基金(65)","深证基金(66)","上证债券(67)",
					"深证债券(68)","权证(610)"
				};
				
				m_listData = data;
				m_nGravity = Gravity.CENTER;
				InitMenu(m_listview,m_nGravity,data);
				
				final short dataGroup[] = {
						0, 9, -14, 1,
						3, 19, 20, 2,
						4, 5, 6, 7,
						8, 10
					};
				m_pnListIndex = dataGroup;
				m_listListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View onclick,
							int position, long rowid) {

							CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(cn.galvizo.l2.R.layout.cstock_grid, cn.galvizo.l2.R.id.c_block);
							
							String strGroupName = data[position];
							int nIndex = strGroupName.indexOf("(");				
							if (nIndex > 0)
								strGroupName = strGroupName.substring(0, nIndex);
							if (dataGroup[position] > 0)
								block.InitGrid(CBlockList.this, dataGroup[position],strGroupName,(short)42); 
							else
								block.InitGrid(CBlockList.this, dataGroup[position],strGroupName,(short)42); 
							CBlockList.this.AddBlock(block); 
					}
				};
				m_listview.setOnItemClickListener(m_listListener);
	}
	
	
	/**
	 * Four sector rows with codes 18, 14, 15 and 16. The click reads the title from the field
	 * m_listData at click time, not from a copy held when the menu was built, and passes 93 as the
	 * last argument.
	 */
	protected void InitBKJCMenu() {
		
		m_listData = new String[]{"板块全景","概念板块","行业板块","地区板块"};
		m_nGravity = Gravity.CENTER;
		InitMenu(m_listview,m_nGravity,m_listData);
		final short dataGroup[] = {18, 14, 15, 16};
		m_pnListIndex = dataGroup;
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View onclick,
					int position, long rowid) {

					CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(cn.galvizo.l2.R.layout.cstock_grid, cn.galvizo.l2.R.id.c_block);
					block.InitGrid(CBlockList.this, dataGroup[position],m_listData[position],(short)93);
					CBlockList.this.AddBlock(block); 

			}
		};
		m_listview.setOnItemClickListener(m_listListener);
	}
	
	/**
	 * Builds the four news tabs. 精品资讯 and 牛博士 rebuild the list. 股市直播 and 操盘精灵 switch to a
	 * CBlockInfoTitle with info types 300 and 400. As in the other bars, nIndex is stored first
	 * and picks the tab to click. jpzx and kline both pick 精品资讯.
	 */
	protected boolean SetInfoSubTitle(int nIndex) {
		m_nSubTitleIndex = nIndex;	
				
		m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		
		if (m_SubTitleBar == null)
			return false;
		m_SubTitleBar.setMaxLen(4);	
		m_SubTitleBar.ClearData();
		
		TextView rPerformView = null;
		TextView rTextView = createOneSubTitle("精品资讯");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap always shows the top-level list. Under kline, SetInfoSubTitle only selects
				// this tab without clicking it, so the nested menu restored by OnReSume stays.
				m_nSubTitleIndex = cn.galvizo.l2.R.drawable.jpzx;
				InitJPZXMenu();
				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == cn.galvizo.l2.R.drawable.jpzx 
				|| nIndex == cn.galvizo.l2.R.drawable.kline)
			rPerformView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);

		rTextView = createOneSubTitle("股市直播");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTitle = "股市直播";
				short sInfoType = 300;			
				// Passes m_blockBack rather than this block, so the info block gets the same back
				// block that this list has.
				CBlockInfoTitle block = (CBlockInfoTitle)CBlockList.this.SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
				block.InitInfoTitle(m_blockBack, strTitle,sInfoType);
				if (sInfoType == 400) {
					if (m_vRollInfo.size() > 0) {
						block.SetInfoArray(m_vRollInfo);
						block.m_bSocketed = true;
						block.m_bOutofTest = false;
					} 
				}
				
				block.setOrientation(LinearLayout.VERTICAL);
		
				block.SetContentView();
				
				CBlockList.this.AddBlock(block); 
			}
		});
		if (nIndex == cn.galvizo.l2.R.drawable.gszb)
			rPerformView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);
		
		rTextView = createOneSubTitle("操盘精灵");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					String strTitle = "操盘精灵";
					// For 操盘精灵 the roll items this block already holds are passed on, and the new
					// block's m_bSocketed and m_bOutofTest flags are set. With an empty
					// m_vRollInfo the block gets neither.
					short sInfoType = 400;			
					CBlockInfoTitle block = (CBlockInfoTitle)CBlockList.this.SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
					block.InitInfoTitle(m_blockBack, strTitle,sInfoType);
					if (sInfoType == 400) {
						if (m_vRollInfo.size() > 0) {
							block.SetInfoArray(m_vRollInfo);
							block.m_bSocketed = true;
							block.m_bOutofTest = false;
						} 
					}
					// Only this info tab sets the global background colour on its block before
					// showing it.
					block.setBackgroundColor(CGlobal.g_rgbBackGround);
					block.setOrientation(LinearLayout.VERTICAL);
					block.SetContentView();
					
					CBlockList.this.AddBlock(block); 
			}
		
		});
		if (nIndex == cn.galvizo.l2.R.drawable.cpjl)
			rPerformView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);
		
		rTextView = createOneSubTitle("牛博士");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is stored first, so OnReSume clicks 牛博士 again.
				m_nSubTitleIndex = cn.galvizo.l2.R.drawable.nbskt;
				InitNPSKTMenu();
				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == cn.galvizo.l2.R.drawable.nbskt) 
			rPerformView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);
		
		m_SubTitleBar.setPadding(0, 1, 0, 1);
 		m_SubTitleBar.ShowSubTitle();
		
		if (m_rlInfo != null)
			m_rlInfo.setSelected(true);
		// Under kline the tab is only selected, so the nested 基金与理财 menu stays in the list.
		if (nIndex == cn.galvizo.l2.R.drawable.kline) {
			// SetSelected only highlights the tab. Because rPerformView is then cleared, no
			// listener runs.
			m_SubTitleBar.SetSelected(rPerformView);
			rPerformView = null;
		}
		
		if (rPerformView != null)
			rPerformView.performClick();
		return true;
	}
	
	/**
	 * Eleven rows but only ten codes. Rows 0 to 9 call OnInfoEvent with category 精品资讯, the row
	 * label and the code at the same position. Example: 今日要闻 at position 1 sends {"今日要闻"} with
	 * {301}. The last row, at index data.length - 1, has no code: it replaces the list in place
	 * with the six-row 基金与理财 submenu.
	 */
	protected void InitJPZXMenu() {

				final String data[] = {"主力资金","今日要闻", "交易提示", "发行上市","名家点金",
									"跑马场","板块监控", "业绩预测", "行业研究",
									"数据统计","基金与理财"};
				m_listData = data;
				m_nGravity = Gravity.CENTER;
				InitMenu(m_listview,m_nGravity,data);
				final short m_psInfoID[] = {315, 301, 302, 303, 304, 305,
															 306, 307, 308, 309};
						
				m_pnListIndex = m_psInfoID;
				m_listListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowid) {
							// Keeps the tapped position so that the submenu can use data[pos],
							// "基金与理财", as its category.
							final int pos = position;
							if (position != data.length - 1) {
								CBlockList.this.OnInfoEvent("精品资讯", new String[]{data[position]}, new short[]{m_psInfoID[position]}, 0);
							} else {
								// 最后一项展开为基金与理财的二级菜单
								m_nSubTitleIndex = cn.galvizo.l2.R.drawable.kline;
								
								final String data2[] = {"开放基金净值","外围股指","黄金外汇石油","开放基金发行",
														"基金评级研究","理财产品信息"};
								// The submenu's labels, codes and kline id go into the fields, so
								// OnReSume followed by SetInfoSubTitle(kline) brings back this
								// submenu rather than the top-level list.
								m_listData = data2;
								m_nGravity = Gravity.CENTER;
								
								final short m_psInfoID2[] = {17, 310, 311, 312,
											313, 314};	
								m_pnListIndex = m_psInfoID2;
								
								// Removes the current row views without asking for a layout,
								// before the submenu adapter is set.
								m_listview.removeAllViewsInLayout();
								InitMenu(m_listview,m_nGravity,data2);
								m_listListener = new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long rowid) {
										// Submenu row 0, 开放基金净值, opens a grid with code 17 and an
										// empty title. Any other row sends its own code. Example:
										// position 2, 黄金外汇石油, sends 311 under category 基金与理财.
										if (position != 0) {
											CBlockList.this.OnInfoEvent(data[pos], new String[]{data2[position]}, new short[]{m_psInfoID2[position]}, 0);
										} else {
											 CBlockGrid block = (CBlockGrid)CBlockList.this.SwitchBlock(R.layout.cstock_grid, R.id.c_block);
											 block.InitGrid(CBlockList.this, m_psInfoID2[0],"",(short)0);
											 CBlockList.this.AddBlock(block);
										}
									}
								};
								// This listener replaces the top-level one on the same view. The
								// top-level list returns only when the 精品资讯 tab is tapped again.
								m_listview.setOnItemClickListener(m_listListener);
							}
					}
				};
				m_listview.setOnItemClickListener(m_listListener);
	}
	
	/**
	 * Five lesson rows, each sending category 牛博士, its label and a code from 316 to 320. Example:
	 * 博士答疑 at position 4 sends 320.
	 */
	protected void InitNPSKTMenu() {
		
        final String data[] = {"新手入门","中级培训", "高级提升", "功能推荐", "博士答疑"};
			
		m_listData = data;
		m_nGravity = Gravity.CENTER;
		final short m_psNBSID[] = {316, 317, 318, 319, 320};	
		m_pnListIndex = m_psNBSID;
		InitMenu(m_listview,m_nGravity,data);
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				
					CBlockList.this.OnInfoEvent("牛博士", new String[]{data[position]}, new short[]{m_psNBSID[position]}, 0);
			}
		} ;
		m_listview.setOnItemClickListener(m_listListener);
	}
	
	/**
	 * Six payment rows. Code 1 opens the card block with InitCard(this, 1). Codes 201 to 205 open
	 * a memo block that uses the code as its ask type, with sub-type 0 and empty text. Example:
	 * 购买年卡 at position 1 has code 202, so the memo gets ask type 202.
	 */
	protected void InitCardMenu() {
		String[] data = {"年卡充值","购买年卡","短信缴费","邮局汇款", "银行付款","网上银行"};
		m_listData = data;
		m_nGravity = Gravity.CENTER;
	    short[] dataindex = {1,202,201,203,204,205};
		m_pnListIndex = dataindex;
		InitMenu(m_listview,m_nGravity,data);
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				if (dataindex[position] == 1) {
					CBlockCard block = (CBlockCard)CBlockList.this.SwitchBlock(R.layout.cstock_blockcard, R.id.c_block);
					block.InitCard(CBlockList.this, 1);
					CBlockList.this.AddBlock(block); 
				} else if (dataindex[position] == 201
						|| dataindex[position] == 202
						|| dataindex[position] == 203
						|| dataindex[position] == 204
						|| dataindex[position] == 205) {
					CBlockMemo block = (CBlockMemo)CBlockList.this.SwitchBlock(R.layout.cstock_memo, R.id.c_block);
					int nAskType = dataindex[position];
					int nSubType = 0;
					block.initMemo(CBlockList.this, nAskType, nSubType, "");
					CBlockList.this.AddBlock(block);
				}
					
			}
		};
		m_listview.setOnItemClickListener(m_listListener);	
	}

	/**
	 * Three rows. Code 1 opens the recommend block, which needs InitContact and SetContentView
	 * before it is added. Code 206 opens a memo with ask type 206. Code 3 opens the points-query
	 * block.
	 */
	protected void InitTJHYMenu() { // Recommend
		String[] data = {"推荐用户", "积分规则", "积分查询"};
		
		m_listData = data;
		m_nGravity = Gravity.CENTER;
	    short[] dataindex = {1,206,3};
		m_pnListIndex = dataindex;	    
		InitMenu(m_listview,m_nGravity,data);
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
			if (dataindex[position] == 1) {
				CBlockRecommend block = (CBlockRecommend)CBlockList.this.SwitchBlock(R.layout.cstock_recommend, R.id.c_block);
				block.InitContact(CBlockList.this);
				block.SetContentView();
				CBlockList.this.AddBlock(block); 
			} else if (dataindex[position] == 206) {
					CBlockMemo block = (CBlockMemo)CBlockList.this.SwitchBlock(R.layout.cstock_memo, R.id.c_block);
					int nAskType = dataindex[position];
					int nSubType = 0;
					block.initMemo(CBlockList.this, nAskType, nSubType, "");
					CBlockList.this.AddBlock(block);
				} else if (dataindex[position] == 3) {
					CBlockQueryAward block = (CBlockQueryAward)CBlockList.this.SwitchBlock(R.layout.cstock_queryaward, R.id.c_block);
					block.InitQueryAward(CBlockList.this);
					CBlockList.this.AddBlock(block);
				}
					
			}
		};
		m_listview.setOnItemClickListener(m_listListener);	
	}
	
	// 委托交易介绍
	protected boolean SetJYSubTitle() {		
		// Stored before the lookup, so OnReSume sends wtjy back here even if this call returns
		// false.
		m_nSubTitleIndex = cn.galvizo.l2.R.drawable.wtjy;
		m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		if (m_SubTitleBar == null)
			return false;
		
		m_SubTitleBar.ClearData();
		
		TextView rTextView = createOneSubTitle("我的券商");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					InitWTJYMenu();
					m_SubTitleBar.SetSelected(v);
			}
		});
		m_SubTitleBar.AddSubTitle(rTextView);
		m_SubTitleBar.setPadding(0, 1, 0, 1);
		m_SubTitleBar.ShowSubTitle();
		if (m_rlJY != null) {
			m_rlJY.setSelected(true);
		}	
		// Clicks the only tab at once, so InitWTJYMenu switches to the order block and this list
		// is never filled.
		if (rTextView != null) {
			rTextView.performClick();
		}
		return true;
	}
	
	protected void InitWTJYMenu() {
		// Switches to the order block with m_blockBack as its back block, type 0 and two null
		// arguments, and gives it this block's layout params. SetSubTitle, SetContentView and
		// CheckEmpty are called only after AddBlock.
		CBlockTelOrder block = (CBlockTelOrder)SwitchBlock(R.layout.cstock_order, R.id.c_block);
		block.Init(m_blockBack, (short)0,null,null);
		block.setLayoutParams(getLayoutParams());
		AddBlock(block);
		block.SetSubTitle();
		block.SetContentView();
		block.CheckEmpty();
	}
	
	/**
	 * Builds the four system tabs. An nIndex that matches none of them, such as -1 or xlhkp from
	 * the fee path, builds the bar without clicking any tab, so the list filled just before the
	 * call, usually the card menu, stays in view.
	 */
	public boolean SetSystemSubTitle(int nIndex) {		
		m_nSubTitleIndex = nIndex;
		m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		if (m_SubTitleBar == null) 
			return false;
		
		m_SubTitleBar.ClearData();
		m_SubTitleBar.setMaxLen(4);
		
		TextView rPerfromView = null;
		TextView rTextView = createOneSubTitle("系统功能");
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is built before the id is stored here, while the other tabs store the
				// id first; both orders leave the same state when the click finishes.
				InitXTGNMenu();
				m_nSubTitleIndex = cn.galvizo.l2.R.drawable.xtgn;
				if (m_SubTitleBar != null)
				m_SubTitleBar.SetSelected(v);
			}
		});
		
		if (nIndex == cn.galvizo.l2.R.drawable.xtgn)
			rPerfromView = rTextView;		
		m_SubTitleBar.AddSubTitle(rTextView);
		
		rTextView = createOneSubTitle("查询");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_nSubTitleIndex = cn.galvizo.l2.R.drawable.xuanzhezhibiao;
				InitXTGNCXMenu();
				
				if (m_SubTitleBar != null)
				m_SubTitleBar.SetSelected(v);
			}
		});
		if (nIndex == cn.galvizo.l2.R.drawable.xuanzhezhibiao)
			rPerfromView = rTextView;
		m_SubTitleBar.AddSubTitle(rTextView);
		
		rTextView = createOneSubTitle("设置");
		rTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSubTitleIndex = cn.galvizo.l2.R.drawable.xzjby;
				InitXTGNSZMenu();
				if (m_SubTitleBar != null)
				m_SubTitleBar.SetSelected(v);
			}
		});
		
		if (nIndex == cn.galvizo.l2.R.drawable.xzjby)
			rPerfromView = rTextView;	
		m_SubTitleBar.AddSubTitle(rTextView);
		
		rTextView = createOneSubTitle("推荐好友");
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The id is set before the login check, so it is recorded even when only the
					// tip is shown. With login type 0, OperationTip shows the registration notice
					// and the list and tab selection stay unchanged.
					m_nSubTitleIndex = cn.galvizo.l2.R.drawable.tjhy;
					if (CGlobal.m_sLogin_Type == 0) {
						String strTip = "通过推荐好友功能，您可将软件推荐给好友使用，"
								+  "被推荐者注册并登陆后，可获积分奖励。" 
								+ "\n推荐的朋友越多，使用的次数越多，获得的积分也就越多！"
								+ "积分还能在操盘手网站上兑换各类奖品，使用本功能需先进行注册。";
						OperationTip(null,1,strTip,(short)1,"");
					} else {
						InitTJHYMenu();
					
						if (m_SubTitleBar != null)
							m_SubTitleBar.SetSelected(v);
					}	
			}
		});
		
		if (nIndex == cn.galvizo.l2.R.drawable.tjhy)
			rPerfromView = rTextView;	
		m_SubTitleBar.AddSubTitle(rTextView);
			
		m_SubTitleBar.setPadding(0, 1, 0, 1);
		m_SubTitleBar.ShowSubTitle();

		if (m_rlSystem != null)
			m_rlSystem.setSelected(true);
		// 点击与 nIndex 对应的子标题
		if (rPerfromView != null)
			rPerfromView.performClick();
		return true;
	}

	
	/**
	 * Chooses rows by login state. A guest, meaning login type 0 and not registered, gets four
	 * rows without 查询密码. Everyone else gets five. Example: a guest taps position 0, which has code
	 * 3; since the login type is 0, a memo with ask type 601 opens.
	 */
	protected void InitXTGNCXMenu() {
		String[] data;
		short[] pos;
		if (CGlobal.m_sLogin_Type == 0 && !CGlobal.m_bRegister) {//游客登陆
			data = new String[]{"查询到期日","用户协议","软件帮助","快捷键说明"};
			pos = new short[]{3,6,11,7};
		} else {
			data = new String[]{"查询密码","查询到期日","用户协议","软件帮助","快捷键说明"};
			pos = new short[]{2,3,6,11,7};
		}
	
		m_listData = data;
		m_pnListIndex = pos;
		m_nGravity = Gravity.CENTER;
		InitMenu(m_listview,m_nGravity,data);
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
				// Dispatch on the row's code. Code 0 logs in. Codes 1, 2, 3, 4, 6, 7 and 11 open a
				// memo whose ask type comes from the table below. Code 5 opens the card menu, 8
				// the font dialog, 10 the home-page chooser and 9 the about screen.
				if (pos[position] == 0) {
					CBlockLogin block = (CBlockLogin)CBlockList.this.SwitchBlock(R.layout.cstock_login, R.id.c_block);
					block.InitLogin(CBlockList.this);
					CBlockList.this.AddBlock(block);
				} else if (pos[position] == 1 || pos[position] == 2 ||pos[position] == 3 ||pos[position] == 4
						||pos[position] == 6 ||pos[position] == 7 ||pos[position] == 11) {
					final CBlockMemo block = (CBlockMemo)CBlockList.this.SwitchBlock(R.layout.cstock_memo, R.id.c_block);
					int nAskType = 0;
					int nSubType = 0;
					String strMemo = "";
					if (pos[position] == 1) 
						nAskType = 207;
					else if (pos[position] == 2)
						nAskType = 208;
					else if (pos[position] == 3) {
						// Login type 0 gives 601. Any other login type reaches the else-if and
						// gives 600.
						if (CGlobal.m_sLogin_Type == 0)
							nAskType = 601;
						else if (CGlobal.m_sLogin_Type != 0 || CGlobal.m_sLoginErrorCode < 0)
							nAskType = 600;
					}else if (pos[position] == 4) {
						nAskType = 102;		
					} 
					else if (pos[position] == 6) {
						nAskType = 104;
					} 
					else if (pos[position] == 7) {
						nAskType = 105;
						// The shortcut list is sent as memo text with sub-type 116.
						nSubType = 116;
						strMemo = "快捷键：显示软件快捷键操作方式\n"	+ "0   回主菜单\n" + "06  自选股\n"
								+ "60  沪深A股涨幅\n" + "61  上证A股涨幅\n" + "62  上证B股涨幅\n"
								+ "63  深证A股涨幅\n" + "64  深证B股涨幅\n" + "65  上证基金涨幅\n"
								+ "66  深证基金涨幅\n" + "67  上证债券\n" + "68  深圳债券\n"
								+ "69  中小板\n" + "610 权证排名\n" + "登录后在任何页面点击\"搜索股票\"输入快捷键，都可以进入相对应的操作页面。";
					} 
					else if (pos[position] == 11) {
						// Here help uses ask type 105. The two system menus below use ask type 0
						// for the same code 11.
						nAskType = 105;
						nSubType = 0;
						strMemo = GetHelpString();
					}
					
					block.initMemo(CBlockList.this, nAskType, nSubType, strMemo);
					CBlockList.this.AddBlock(block);
				} else if(pos[position] == 5) {
					CBlockList block = (CBlockList)CBlockList.this.SwitchBlock(R.layout.cstock_dlist, R.id.c_block);
					block.m_blockBack = CBlockList.this;
					block.InitCardMenu();
					// The id -1 matches no tab, so the card menu built just above stays in view.
					block.SetSystemSubTitle(-1);
					CBlockList.this.AddBlock(block);
				} else if (pos[position] == 8) {
					OnSZZTRadioButton();		
				} else if (pos[position] == 10) {
					final CharSequence[] items = {"经典九宫格","默认主页"};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(CBlockList.this.getContext());
					builder.setTitle("主页设置");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Selecting an item sets g_HomeStyle to 0 or 1, raises the save flag
							// and saves through saveNameSettings.
							if (item == 0) {
								CGlobal.g_HomeStyle = 0;
							} else if(item == 1) {
								CGlobal.g_HomeStyle = 1;
							}
							
							CGlobal.g_bWantSaveSetting = true;
							CStock.m_instance.saveNameSettings();
						}
						
					});
					AlertDialog alert = builder.create();
					alert.show();

				} else if (pos[position] == 9 ) {
					ShowAbout();
				}
			}
		};
		m_listview.setOnItemClickListener(m_listListener);
	}
	
	/**
	 * A new RadioGroup sized to its content. Its children are stacked vertically, which is
	 * RadioGroup's default orientation.
	 */
	protected RadioGroup createOneRadioGroup() {
		RadioGroup rRadioGroup = new RadioGroup(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRadioGroup.setLayoutParams(params);
		return rRadioGroup;
	}
	
	/**
	 * Registered users get an extra 用户注册 row with code 1, which shifts the later rows by one.
	 * Example: for a registered user, position 2 is 修改密码 with code 13, which opens the
	 * change-password block with this block as its back block.
	 */
	protected void InitXTGNMenu() {
		String[] data;
		short[] pos;
		if (CGlobal.m_bRegister) {
			data = new String[]{"用户登录","用户注册","修改密码","软件升级", "软件缴费","关于"};
			pos = new short[]{0,1,13,4,5,9};
		} else {
			data = new String[]{"用户登录","修改密码","软件升级", "软件缴费","关于"};
			pos = new short[]{0,13,4,5,9};
		}
	
		m_listData = data;
		m_pnListIndex = pos;
		m_nGravity = Gravity.CENTER;
		InitMenu(m_listview,m_nGravity,data);
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
				if (pos[position] == 0) {
					CBlockLogin block = (CBlockLogin)CBlockList.this.SwitchBlock(R.layout.cstock_login, R.id.c_block);
					block.InitLogin(CBlockList.this);
					CBlockList.this.AddBlock(block);
				} else if (pos[position] == 1 || pos[position] == 2 ||pos[position] == 3 ||pos[position] == 4
						||pos[position] == 6 ||pos[position] == 7 ||pos[position] == 11) {
					final CBlockMemo block = (CBlockMemo)CBlockList.this.SwitchBlock(R.layout.cstock_memo, R.id.c_block);
					int nAskType = 0;
					int nSubType = 0;
					String strMemo = "";
					if (pos[position] == 1) 
						nAskType = 207;
					else if (pos[position] == 2)
						nAskType = 208;
					else if (pos[position] == 3) {
						// For code 3, ask type 600 needs an 11-character user name and a login
						// type above 0. Any other case gives 601.
						if (CGlobal.m_strUserName.length() == 11 && CGlobal.m_sLogin_Type > 0) {
							nAskType = 600;
						} else {
							nAskType = 601;
						}
					}else if (pos[position] == 4) {
						nAskType = 102;		
					} 
					else if (pos[position] == 6) {
						nAskType = 104;
					} 
					else if (pos[position] == 7) {
						nAskType = 105;
						nSubType = 116;
						strMemo = "快捷键：显示软件快捷键操作方式\n"	+ "0   回主菜单\n" + "06  自选股\n"
								+ "60  沪深A股涨幅\n" + "61  上证A股涨幅\n" + "62  上证B股涨幅\n"
								+ "63  深证A股涨幅\n" + "64  深证B股涨幅\n" + "65  上证基金涨幅\n"
								+ "66  深证基金涨幅\n" + "67  上证债券\n" + "68  深圳债券\n"
								+ "69  中小板\n" + "610 权证排名\n" + "登录后在任何页面点击\"搜索股票\"输入快捷键，都可以进入相对应的操作页面。";
					} 
					else if (pos[position] == 11) {
						nAskType = 0;
						nSubType = 0;
						strMemo = GetHelpString();
					}
				
					block.initMemo(CBlockList.this, nAskType, nSubType, strMemo);
					CBlockList.this.AddBlock(block);
				} else if(pos[position] == 5) {					//缴费
					//缴费只对注册用户开放
					if (CGlobal.m_sLogin_Type == 0) {
						String strTip = "为了保障您的权利，软件缴费前要先使用短信注册，以获取您的相关权限。";
						OperationTip(null,1,strTip,(short)1,"");
					}
					else {
						CBlockList block = (CBlockList)CBlockList.this.SwitchBlock(R.layout.cstock_dlist, R.id.c_block);
						block.m_blockBack = CBlockList.this;
						block.setBackgroundColor(CGlobal.g_rgbBackGround);		
						block.InitCardMenu();
						// xlhkp matches no tab in SetSystemSubTitle, so the card list stays in
						// view and xlhkp is recorded. OnReSume later sends that id back to
						// SetSystemSubTitle.
						block.SetSystemSubTitle(cn.galvizo.l2.R.drawable.xlhkp);
						CBlockList.this.AddBlock(block);
						}
					} else if (pos[position] == 8) {
					OnSZZTRadioButton();		
				} else if (pos[position] == 10) {
					final CharSequence[] items = {"经典九宫格","默认主页"};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(CBlockList.this.getContext());
					builder.setTitle("主页设置");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// This copy of the home-page chooser only changes CGlobal.g_HomeStyle.
							// It sets no save flag and makes no save call, unlike the one in
							// InitXTGNCXMenu.
							if (item == 0) {
								CGlobal.g_HomeStyle = 0;
							} else if(item == 1) {
								CGlobal.g_HomeStyle = 1;
							}
						}
						
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else if(pos[position] == 9) {
					ShowAbout();
				} else if (pos[position] == 13) {
					CBlockChangePwd block = (CBlockChangePwd)CBlockList.this.SwitchBlock(R.layout.cstock_changpwd, R.id.c_block);
					block.m_blockBack = CBlockList.this;
					CBlockList.this.AddBlock(block);
				}
			}
		};
		m_listview.setOnItemClickListener(m_listListener);
	}

	/**
	 * Four settings rows with codes 10, 8, 12 and 13. Code 10 opens the home-page radio dialog, 8
	 * the font dialog, 12 calls ConnectError and 13 opens the refresh dialog. Each of the dialogs
	 * opened by 10 and 8 rebuilds this menu when OK is pressed.
	 */
	protected void InitXTGNSZMenu() {
		String[] data;
		short[] pos;

		data =new String[]{"主页设置","字体设置","网络设置","刷新频率"};
		pos = new short[]{10,8,12,13};
		
		m_listData = data;
		m_pnListIndex = pos;
		m_nGravity = Gravity.CENTER;
		InitMenu(m_listview,m_nGravity,data);
		m_listListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
				if (pos[position] == 0) {
					CBlockLogin block = (CBlockLogin)CBlockList.this.SwitchBlock(R.layout.cstock_login, R.id.c_block);
					block.InitLogin(CBlockList.this);
					CBlockList.this.AddBlock(block);
				} else if (pos[position] == 1 || pos[position] == 2 ||pos[position] == 3 ||pos[position] == 4
						||pos[position] == 6 ||pos[position] == 7 ||pos[position] == 11) {
					final CBlockMemo block = (CBlockMemo)CBlockList.this.SwitchBlock(R.layout.cstock_memo, R.id.c_block);
					int nAskType = 0;
					int nSubType = 0;
					String strMemo = "";
					if (pos[position] == 1) 
						nAskType = 207;
					else if (pos[position] == 2)
						nAskType = 208;
					else if (pos[position] == 3) {
						if (CGlobal.m_strUserName.length() == 11 && CGlobal.m_sLogin_Type > 0) {
							nAskType = 600;
						} else {
							nAskType = 601;
						}
					}else if (pos[position] == 4) {
						nAskType = 102;		
					} 
					else if (pos[position] == 6) {
						nAskType = 104;
					} 
					else if (pos[position] == 7) {
						nAskType = 105;
						nSubType = 116;
						strMemo = "快捷键：显示软件快捷键操作方式\n"	+ "0   回主菜单\n" + "06  自选股\n"
								+ "60  沪深A股涨幅\n" + "61  上证A股涨幅\n" + "62  上证B股涨幅\n"
								+ "63  深证A股涨幅\n" + "64  深证B股涨幅\n" + "65  上证基金涨幅\n"
								+ "66  深证基金涨幅\n" + "67  上证债券\n" + "68  深圳债券\n"
								+ "69  中小板\n" + "610 权证排名\n" + "登录后在任何页面点击\"搜索股票\"输入快捷键，都可以进入相对应的操作页面。";
					} 
					else if (pos[position] == 11) {
						nAskType = 0;
						nSubType = 0;
						strMemo = GetHelpString();
					}
				
					block.initMemo(CBlockList.this, nAskType, nSubType, strMemo);
					CBlockList.this.AddBlock(block);
				} else if(pos[position] == 5) {					//缴费
					CBlockList block = (CBlockList)CBlockList.this.SwitchBlock(R.layout.cstock_dlist, R.id.c_block);
					block.m_blockBack = CBlockList.this;
					block.setBackgroundColor(CGlobal.g_rgbBackGround);		
					block.InitCardMenu();
					block.SetSystemSubTitle(-1);
					CBlockList.this.AddBlock(block);
				} else if (pos[position] == 8) {
					OnSZZTRadioButton();		
				} 
				else if (pos[position] == 10) {
					OnSZZYRadioButton();
				} 
				else if (pos[position] == 12) {
					ConnectError();
				} else if( pos[position] == 13) {
					OnSetRefreshTime();
				} else if(pos[position] == 9) {
					ShowAbout();
				}
			}
		};
		m_listview.setOnItemClickListener(m_listListener);
	}
	
	/**
	 * Asks for a refresh period in seconds. The box holds at most four characters, and its hint
	 * shows the current value.
	 */
	protected void OnSetRefreshTime() {
		LinearLayout rLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rLayout.setLayoutParams(params);
		rLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView rTextView = new TextView(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rTextView.setLayoutParams(params1);
		rTextView.setTextColor(CGlobal.g_rgbMemo);
		rTextView.setTextSize(CGlobal.g_FontSize);
		rTextView.setText("刷新频率范围：6-999秒");
		final ymEditBox rEditText = ymEditBox.createEditBox(getContext(), 1, "", true);
		rEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		rEditText.setMaxLen(4);
		rEditText.getEditText().setTextSize(CGlobal.g_FontSize);
		rEditText.getEditText().setMaxLines(1);
		rEditText.getEditText().setHint(CGlobal.m_nFreshTimer+"");
		
		rLayout.addView(rTextView);
		rLayout.addView(rEditText);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("刷新频率设置");
		builder.setView(rLayout);
		
		final AlertDialog alert = builder.create();
		alert.show();
		
		// The OK handler is set after show, on the edit box's own OK button. The dialog is
		// dismissed in every case.
		rEditText.setOnOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strRefreshTime = rEditText.getEditText().getText().toString();
				if (strRefreshTime != null && !strRefreshTime.equals("")) {
					int nRefreshTime = 0;			
					try {
						// Parses the text; input that is not a number leaves 0, which the range
						// test then rejects.
						nRefreshTime = Integer.valueOf(strRefreshTime);
					} catch(Exception e) {
						// 非数字输入时保持原值
					}
					// Only 6 to 999 inclusive is stored. Example: "5" is refused and "0999" is
					// stored as 999. A stored value is saved with saveSetting, not
					// saveNameSettings.
					if (nRefreshTime >= 6 && nRefreshTime <= 999) {
						CGlobal.m_nFreshTimer = nRefreshTime;
						CGlobal.g_bWantSaveSets = true;
						CStock.m_instance.saveSetting();
					}
				} 
				alert.dismiss();
			}
		});
	}

	/**
	 * Server chooser with two radio buttons. The listeners keep exactly one button checked after
	 * any change. A setChecked call to the state a button already has fires no listener, so the
	 * two listeners stop after one round. A g_nLoginServer other than 0 or 1 starts with neither
	 * button checked, and then OK changes only the save flag.
	 */
	protected void OnSetSeverName() {
		final RadioGroup rRadioGroup = createOneRadioGroup();
		final RadioButton rRbutton1 = new RadioButton(getContext());
		rRbutton1.setText("mobile1.stock.example");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbutton1.setLayoutParams(params);
		
		final RadioButton rRbutton2 = new RadioButton(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbutton2.setText("mobile2.stock.example");
		rRbutton2.setLayoutParams(params1);
	
		rRbutton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rRbutton1.setChecked(isChecked);
				rRbutton2.setChecked(!isChecked);
			}
		});	
		rRbutton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rRbutton1.setChecked(!isChecked);
				rRbutton2.setChecked(isChecked);
			}
		});
		rRadioGroup.addView(rRbutton1);
		rRadioGroup.addView(rRbutton2);
		
		rRbutton1.setChecked(CGlobal.g_nLoginServer == 0
				);
		rRbutton2.setChecked(CGlobal.g_nLoginServer == 1
				);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("服务器设置");
		builder.setView(rRadioGroup);
		// OK stores the chosen index and server name, saves them with saveNameSettings and
		// rebuilds the settings list before closing.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (rRbutton1.isChecked()) {
					CGlobal.g_nLoginServer = 0;
					CGlobal.g_strLoginServerName = "http://mobile1.stock.example:80";
				} else if(rRbutton2.isChecked()) {
					CGlobal.g_nLoginServer = 1;
					CGlobal.g_strLoginServerName = "http://mobile2.stock.example:80";
				}
				CGlobal.g_bWantSaveSetting = true;
				CStock.m_instance.saveNameSettings();

				InitXTGNSZMenu();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Home-page chooser. It uses the same two-button pattern as the server dialog, with the
	 * g_Home9 and g_HomeDefault constants. OK stores the choice, saves it with saveNameSettings
	 * and rebuilds the settings list.
	 */
	protected void OnSZZYRadioButton() {
		final RadioGroup rRadioGroup = createOneRadioGroup();
		final RadioButton rRbutton9 = new RadioButton(getContext());
		rRbutton9.setText("经典九宫格");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbutton9.setLayoutParams(params);

		final RadioButton rRbuttondefault = new RadioButton(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbuttondefault.setText("默认主页");
		rRbuttondefault.setLayoutParams(params1);
		
		rRbutton9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rRbutton9.setChecked(isChecked);
				rRbuttondefault.setChecked(!isChecked);
			}
		});	
		rRbuttondefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rRbutton9.setChecked(!isChecked);
				rRbuttondefault.setChecked(isChecked);
			}
		});
		rRadioGroup.addView(rRbutton9);
		rRadioGroup.addView(rRbuttondefault);
		
		rRbutton9.setChecked(CGlobal.g_HomeStyle == CGlobal.g_Home9);
		rRbuttondefault.setChecked(CGlobal.g_HomeStyle == CGlobal.g_HomeDefault);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("主页设置");
		builder.setView(rRadioGroup);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (rRbutton9.isChecked()) {
					CGlobal.g_HomeStyle = CGlobal.g_Home9;
				} else if(rRbuttondefault.isChecked()) {
					CGlobal.g_HomeStyle = CGlobal.g_HomeDefault;
				}
				CGlobal.g_bWantSaveSetting = true;
				CStock.m_instance.saveNameSettings();
				
				InitXTGNSZMenu();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Font chooser with three sizes: 19 for large, 15 for small and 17 for default. The group
	 * listener leaves checked only the button whose id equals checkedId. A current size that is
	 * none of the three starts with no button checked; OK then keeps the size but still sets
	 * g_bWantSaveSets and saves through saveSetting.
	 */
	protected void OnSZZTRadioButton() {
		final RadioGroup rRadioGroup = createOneRadioGroup();
		final RadioButton rRbuttonMax = new RadioButton(getContext());
		rRbuttonMax.setText("大字体");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbuttonMax.setLayoutParams(params);
		
		final RadioButton rRbuttonSmall = new RadioButton(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbuttonSmall.setText("小字体");
		rRbuttonSmall.setLayoutParams(params1);
		
		final RadioButton rRbuttondefault = new RadioButton(getContext());
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rRbuttondefault.setText("默认字体");
		rRbuttondefault.setLayoutParams(params2);
		
		rRadioGroup.addView(rRbuttonMax);
		rRadioGroup.addView(rRbuttonSmall);
		rRadioGroup.addView(rRbuttondefault);
		rRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rRbuttonMax.getId() == checkedId) {
					rRbuttonMax.setChecked(true);
				} else {
					rRbuttonMax.setChecked(false);
				}
				if (rRbuttonSmall.getId() == checkedId) {
					rRbuttonSmall.setChecked(true);
				} else {
					rRbuttonSmall.setChecked(false);
				}
				if (rRbuttondefault.getId() == checkedId) {
					rRbuttondefault.setChecked(true);
				} else {
					rRbuttondefault.setChecked(false);
				}
			}
		});
		
		// The starting state comes from the current size, e.g. g_FontSize 17 checks 默认字体 only.
		rRbuttonMax.setChecked(CGlobal.g_FontSize == 19);
		rRbuttonSmall.setChecked(CGlobal.g_FontSize == 15);
		rRbuttondefault.setChecked(CGlobal.g_FontSize == 17);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("字体设置");
		builder.setView(rRadioGroup);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (rRbuttonMax.isChecked()) {
					CGlobal.g_FontSize = 19;
				} else if(rRbuttonSmall.isChecked()) {
					CGlobal.g_FontSize = 15;
				} else if( rRbuttondefault.isChecked()) {
					CGlobal.g_FontSize = 17;
				}
				CGlobal.g_bWantSaveSets = true;
				CStock.m_instance.saveSetting();
				InitXTGNSZMenu();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Replaces the list's adapter with one row per label. Each label is put under the key
	 * r_column1 and bound to R.id.r_column1 in the clist_view layout. A null list view does
	 * nothing. An empty array gives an empty list. A null array throws at length.
	 */
	protected void InitMenu(ListView listview, int ngravity, String[] data) {
		if (listview != null) {
			final String[] pstrName = data;
			int listlen = pstrName.length;
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			
			for (int i = 0;i < listlen;i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("r_column1", pstrName[i]);
				listItem.add(map);
			}
			CustomListAdapter listItemAdapter = new CustomListAdapter(getContext(),listItem,
					R.layout.clist_view,new String[] {"r_column1"},
					new int[]{R.id.r_column1});
			
			// Gravity is set on the adapter before it is attached, so the first drawn rows already
			// use it.
			listItemAdapter.SetGravity(ngravity);
			listItemAdapter.notifyDataSetChanged();
			listview.setAdapter(listItemAdapter);
		}
	}
}
