/*
 * Shows the menu as a GridView of images instead of a gallery, plus a bottom bar of five buttons.
 * SetContentView copies each id in S_GRIDID into a map in m_GridViewItem, which GridViewList reads
 * to build image views. Each image view uses its resource id as its view id, so GridViewListener
 * reads the id back from the tapped view and opens a grid group or a list screen. SetMenuBar adds
 * the bar buttons once, and each button opens the same kinds of screens. Unlike the parent,
 * RequestData acts only before login, and BACK exits without consulting an embedded grid.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.galvizo.CGlobal;
import cn.galvizo.ctrl.CMenuBar;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CBlockMenu2 extends CBlockMenu
{
	// grid参数 添加功能模块需要修改的有
	// 1 menubar图像id
	// 2 grid参数集延长S_GRIDID
	// 3 gridlistener响应代码添加
	protected final Integer[]	S_GRIDID  = { new Integer(R.drawable.wdzx), new Integer(R.drawable.zlzj),
									new Integer(R.drawable.zdpm), new Integer(R.drawable.bkjc), new Integer(R.drawable.dpfx),
									new Integer(R.drawable.gszb), new Integer(R.drawable.jpzx), new Integer(R.drawable.nbskt),
									new Integer(R.drawable.tjhy), new Integer(R.drawable.wtjy), new Integer(R.drawable.zjll),
									new Integer(R.drawable.xtgn) };

	public CBlockMenu2(Context context)
	{
		super(context);
	}

	public CBlockMenu2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * The parent's InitBlock registers this block with CStockManager before the grid is filled and
	 * the bar buttons are added.
	 */
	public void InitBlock()
	{
		super.InitBlock();
		SetContentView();
		SetMenuBar();
	} 

	public void RequestData()
	{
		// Unlike the parent, m_sLoginErrorCode is not checked, and nothing is requested once
		// logged in. Before login the progress dialog is created on first use and shown, then the
		// socket starts with the parent's flags.
		if (!CGlobal.m_bLogined)
		{
			if (m_progress == null)
				InitProgressDialog();
			m_progress.setMessage("正在请求数据...");
			m_progress.show();

			m_bSocketed = false;
			m_bJustIO = true;
			StartSocket();
		}

	}

	/**
	 * Does not consult m_grid. Only BACK is handled, by exiting through CStock.m_instance and
	 * returning true; any other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean bKeyUp = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				CStock.m_instance.OnEventExit();
				bKeyUp = true;
			}
				break;

		}
		return bKeyUp;
	}

	protected boolean SetMenuBar()
	{
		{
			// Each part is built only while its field is null, so repeated calls add no duplicate
			// buttons. If the layout has no c_menubar, the method stops early and still returns
			// true.
			if (m_MenuBar == null)
			{
				m_MenuBar = (CMenuBar) getViewById(R.id.c_menubar);
				if (m_MenuBar == null)
					return true;
				m_MenuBar.setBackgroundResource(R.drawable.mbar);
			}

			if (m_rlOptional == null)
			{
				m_rlOptional = addRelativeBar(R.drawable.zixuan, "自选");
				m_rlOptional.setOnClickListener(new View.OnClickListener()
				{
					// Opens the group 12 grid at once when g_vZXG has entries, the reader has
					// synchronized, or the login type is 0 or less. Otherwise a CBlockReadZXG is
					// started and given this menu.
					public void onClick(View v)
					{
						// 登陆成功后,首先读取自选股列表
						if (CGlobal.g_vZXG != null && CGlobal.g_vZXG.size() != 0 ||
							CBlockReadZXG.m_nSynchronized == true || CGlobal.m_sLogin_Type <= 0)
						{
							CBlockGrid block = (CBlockGrid) SwitchBlock(R.layout.cstock_grid, R.id.c_block);
							block.InitGrid(null, (short) 12, "", (short) 0);
							AddBlock(block);
							block.SetSubTitleBar();
						}
						else
						{
							CBlockReadZXG block = new CBlockReadZXG(getContext(), CBlockMenu2.this);
							block.RequestData();
						}

						// Clears the button's pressed state once the new screen has been
						// requested.
						v.setPressed(false);
					}
				});
			}

			if (m_rlMarket == null)
			{
				m_rlMarket = addRelativeBar(R.drawable.shichang, "市场");
				m_rlMarket.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{

						// Opens the same list as the zdpm grid item.
						createBlockList().SetZDPMSubTitle(R.drawable.zdpm);

						v.setPressed(false);
					}
				});
			}

			if (m_rlInfo == null)
			{
				m_rlInfo = addRelativeBar(R.drawable.zixun, "资讯");
				m_rlInfo.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						CBlockListInfo blocklist = createBlockListInfo();
						blocklist.m_blockBack = CBlockMenu2.this;
						// Opens the jpzx info list with this menu set as m_blockBack.
						blocklist.SetInfoSubTitle(R.drawable.jpzx);

						v.setPressed(false);
					}
				});
			}

			if (m_rlJY == null)
			{
				m_rlJY = addRelativeBar(R.drawable.jiaoyi, "交易");
				m_rlJY.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						CBlockList blocklist = createBlockList();
						blocklist.SetJYSubTitle();

						v.setPressed(false);
					}
				});
			}

			if (m_rlSystem == null)
			{
				m_rlSystem = addRelativeBar(R.drawable.xitong, "系统");
				m_rlSystem.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Reuses the xtgn system subtitle, matching the xtgn grid item.
						createBlockList().SetSystemSubTitle(R.drawable.xtgn);

						v.setPressed(false);
					}
				});
			}
		}
		return true;
	}

	protected ArrayList<HashMap<String, Object>> m_GridViewItem	= new ArrayList<HashMap<String, Object>>();

	public void SetContentView()
	{
		m_gridview = (GridView) findViewById(R.id.e_maingrid);
		// Cleared first, so a repeated call does not append the twelve ids again. The adapter
		// reads this list each time, so its count is whatever the list holds.
		m_GridViewItem.clear();
		for (int i = 0; i < S_GRIDID.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_id", S_GRIDID[i]);
			m_GridViewItem.add(map);
		}
		if (m_gridview != null)
		{
			// A new adapter and a new listener are set on every call.
			m_gridview.setAdapter(new GridViewList(getContext())); 
			m_gridview.setOnItemClickListener(new GridViewListener());
		}

	}

	protected GridView	m_gridview	= null;

	public void BeforeDelete()
	{
		super.BeforeDelete();
	}

	public class GridViewList extends BaseAdapter
	{
		/**
		 * Used only to construct the image views in getView.
		 */
		Context	m_context	= null;

		public GridViewList(Context context)
		{
			m_context = context;
		}

		public int getCount()
		{
			// Tracks m_GridViewItem directly: 12 after SetContentView, 0 if the list is cleared.
			return m_GridViewItem.size();
		}

		public Object getItem(int position)
		{
			int nItem;
			// Unboxes the stored Integer and boxes it again, so callers get the resource id, not
			// the map.
			nItem = (Integer) m_GridViewItem.get(position).get("item_id");
			return nItem;
		}

		public long getItemId(int position)
		{
			// The item id is just the position, not the resource id.
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent)
		{ 
			ImageView rImgView = null;
			// A position past the list returns a null view.
			if (position >= m_GridViewItem.size())
				return rImgView;

			HashMap<String, Object> map = m_GridViewItem.get(position);

			// A new ImageView is created on every call. Setting the resource id as the view id is
			// what lets GridViewListener identify the tap.
			rImgView = new ImageView(m_context);
			int nImgID = ((Integer) map.get("item_id")).intValue();
			if (rImgView != null)
			{
				rImgView.setId(nImgID);
				rImgView.setImageResource(nImgID);
			}

			return rImgView;
		}
	}

	protected class GridViewListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// With a null view the default wdzx id is used, which leads to the group 12 grid.
			int nMenuId = R.drawable.wdzx;
			if (v != null)
			{
				nMenuId = v.getId();
			}
			///////////////////////////////////////////////////
			if (nMenuId == R.drawable.dpfx || nMenuId == R.drawable.wdzx || nMenuId == R.drawable.zjll)
			{
				// dpfx maps to group 11, wdzx to 12 and zjll to 13, each with sort id 0.
				short sGroup = 12;
				short sSortId = 0;
				if (nMenuId == R.drawable.wdzx)
				{
					sGroup = 12;
					sSortId = 0;
					// ////////////////////////////////////////////////
					if (CGlobal.g_vZXG == null || CGlobal.g_vZXG.size() == 0)
						if (CBlockReadZXG.m_nSynchronized == false && CGlobal.m_sLogin_Type > 0)
						{
							// Runs only when g_vZXG is null or empty, the reader has not
							// synchronized and the login type is positive. The list is read first
							// and the grid is not opened.
							CBlockReadZXG block = new CBlockReadZXG(getContext());
							block.RequestData();
							return;
						}
				}
				else if (nMenuId == R.drawable.dpfx)
				{
					sGroup = 11;
					sSortId = 0;
				}
				else if (nMenuId == R.drawable.zjll)
				{
					sGroup = 13;
					sSortId = 0;
				}
				// The new grid replaces the c_block content with this menu as its first InitGrid
				// argument, and is added before its subtitle bar is set.
				CBlockGrid block = (CBlockGrid) SwitchBlock(R.layout.cstock_grid, R.id.c_block);
				block.InitGrid(CBlockMenu2.this, sGroup, "", sSortId);
				AddBlock(block);
				block.SetSubTitleBar();
			}
			else
			if (nMenuId == R.drawable.zdpm)
			{
				createBlockList().SetZDPMSubTitle(R.drawable.zdpm);
			}
			else if (nMenuId == R.drawable.nbskt)
			{
				CBlockListInfo blocklist = createBlockListInfo();
				blocklist.m_blockBack = CBlockMenu2.this;
				blocklist.SetInfoSubTitle(R.drawable.nbskt);
			}
			else if (nMenuId == R.drawable.wtjy)
			{
				CBlockList blocklist = createBlockList();
				blocklist.SetJYSubTitle();
			}
			else if (nMenuId == R.drawable.xtgn)
			{
				createBlockList().SetSystemSubTitle(R.drawable.xtgn);
			}
			else if (nMenuId == R.drawable.jpzx)
			{
				CBlockListInfo blocklist = createBlockListInfo();
				blocklist.m_blockBack = CBlockMenu2.this;
				blocklist.SetInfoSubTitle(R.drawable.jpzx);
			}
			else if (nMenuId == R.drawable.bkjc)
			{
				createBlockList().SetZDPMSubTitle(R.drawable.bkjc);
			}
			else if (nMenuId == R.drawable.gszb || nMenuId == R.drawable.cpjl)
			{
				// Both ids open a list, and the subtitle follows the id that was tapped.
				CBlockList blocklist = createBlockList();
				if (nMenuId == R.drawable.gszb)
					blocklist.SetInfoSubTitle(R.drawable.gszb);
				else
					blocklist.SetInfoSubTitle(R.drawable.cpjl);
			}
			else if (nMenuId == R.drawable.zlzj)
			{
				createBlockList().SetZDPMSubTitle(R.drawable.zlzj);
			}
			else if (nMenuId == R.drawable.tjhy)
			{
				// 未登录
				if (CGlobal.m_sLogin_Type == 0)
				{
					String strMsg = "通过推荐好友功能，您可将软件推荐给好友使用，被推荐者注册并登陆后，可获积分奖励。"+
								"\n推荐的朋友越多，使用的次数越多，获得的积分也就越多！积分还能在操盘手网站上兑换各类奖品，"+
								"使用本功能需先进行注册。";

					// With login type 0 only this tip appears; any other login type opens the tjhy
					// list.
					OperationTip(null, 1, strMsg, (short) 1, "");

				}
				else
				{
					createBlockList().SetSystemSubTitle(R.drawable.tjhy);
				}
			}
		}
	}
}
