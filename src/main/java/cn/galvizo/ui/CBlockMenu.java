/*
 * Runs the main menu screen, which holds an embedded CBlockGrid and a CMenuGallery found in the
 * inflated layout. InitBlock finds both views, gives the grid this block's frame and registers the
 * menu as CStockManager.stock.m_block. RequestData opens a socket before login and refreshes the
 * embedded grid after it. OnReSume, OnStopUpdate and BeforeDelete pass on to the grid, so its
 * socket stops or restarts with the menu. A gallery tap maps the tapped image resource to a grid
 * group (11, 12 or 13) or to a list screen and switches to it.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.ctrl.CMenuGallery;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

public class CBlockMenu extends CBlock
{	
/////////////////////////////////////////////////
	
	public CBlockMenu(Context context)
	{
		super(context);
	}

	public CBlockMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	
	public void InitBlock()
	{ 	
		super.InitBlock();
		// Must come after super.InitBlock(); SetContentView is what fills m_grid, so the frame
		// hand-off below sees a grid only after this call.
		SetContentView();
		if(m_grid != null)
			m_grid.m_frame = m_frame;
		
		CStockManager.stock.m_block = this;
	}  

	public void RequestData()
	{		
		// A nonzero login error code blocks every request; no socket is opened and the grid is not
		// asked for data.
		if(CGlobal.m_sLoginErrorCode == 0)
		{
			if(!CGlobal.m_bLogined)
			{
				// Before login, the socket is started with m_bJustIO set and m_bSocketed cleared;
				// once logged in, only the embedded grid is asked for data.
				m_bJustIO = true;
				m_bSocketed = false;
				StartSocket();
			}
			else
				RequestGridData();
		}
	}
	
	///////////////////////////////////////////////////////
	public boolean OnReSume(CBlock pRoot)
	{
		// Resumes only when the root is a menu block and the base resume succeeds; only then is
		// the grid refreshed and true returned.
		if (pRoot instanceof CBlockMenu)
		{			
			if (super.OnReSume(pRoot))
			{
				RequestGridData();
				return true;
			}
		}
		return false;
	}
	
	//////////////////////////////////////////////////////
	public void RequestGridData()
	{
		if(CGlobal.m_sLoginErrorCode == 0 && m_grid != null)
		{
			// The grid's socket is stopped before the grid's RequestData is called.
			m_grid.StopSocket(); 
			m_grid.RequestData();
		}
	}
	
	
	public void OnStopUpdate()
	{	
		// The grid is stopped before the base class stops its own updates.
		if(m_grid != null)
		{		
			m_grid.OnStopUpdate();
		}
		super.OnStopUpdate();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		boolean bKeyUp = false;   
		
		// The embedded grid sees each key first; if it consumes the key the menu does nothing.
		// Otherwise only BACK is handled, by exiting through CStock.m_instance, and any other key
		// returns false.
		if(m_grid != null)
		{		
			if(m_grid.onKeyDown(keyCode, msg))
				return true;
		}
	  	  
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
	
	/**
	 * Builds no menu bar and reports success; CBlockMenu2 overrides it.
	 */
	protected boolean SetMenuBar()
	{
		return true;
	}
	
	public  void SetContentView()
	{
		{
			m_grid = (CBlockGrid)findViewById(R.id.c_grid);
			
			if(m_grid != null)
			{
				m_grid.InitGrid(null, (short)12, "", (short)0);
				///////////////////////////////////////////////////
				//登陆成功后,首先读取自选股列表
				if(CGlobal.g_vZXG!=null && CGlobal.g_vZXG.size()==0 && 
					CBlockReadZXG.m_nSynchronized == false && CGlobal.m_sLogin_Type > 0)
				{					
					// Reached only when g_vZXG exists but is empty, CBlockReadZXG has not
					// synchronized and m_sLogin_Type is positive. The grid then gets just its menu
					// bar, and a logged-in user also gets a reader that fills the list.
					m_grid.SetMenuBar();
					if(CGlobal.m_bLogined)
					{
						CBlockReadZXG block = new CBlockReadZXG(getContext(), this);
						block.RequestData();
					}
				}
				else
				if(CGlobal.m_bLogined)
					m_grid.InitBlock();					
				else
					m_grid.SetMenuBar();
			}
			
			m_rgallery = (CMenuGallery)findViewById(R.id.c_menugallery);
			// The listener is created once, so a repeated SetContentView does not register it on a
			// newly found gallery.
			if(m_galleryListener == null)
			{	
				m_galleryListener = new GalleryListener();
				if(m_rgallery != null)
					m_rgallery.setOnItemClickListener(m_galleryListener);
			}
		}
	}
/////////////////////////////////////////////////
	private CMenuGallery	m_rgallery = null;	
	private AdapterView.OnItemClickListener m_galleryListener = null;
	/**
	 * Null when the layout has no R.id.c_grid; every use in this class checks for that first.
	 */
	public	CBlockGrid		m_grid		= null;
	
	public void BeforeDelete()
	{
		if(m_grid != null)
			m_grid.StopSocket();
	}
	
	protected class GalleryListener implements AdapterView.OnItemClickListener
	{
		
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// The default wdzx id is used when the parent is not a CMenuGallery. The position is
			// taken modulo the image count, so it wraps: with 12 images, position 14 reads index
			// 2.
			int nMenuId = R.drawable.wdzx;
			///////////////////////////////////////////////////////////
			if(parent != null && parent instanceof CMenuGallery)
			{
				CMenuGallery garllery = (CMenuGallery)parent;
				int len = garllery.getImageAdapter().m_yImageIds.length;
				nMenuId = garllery.getImageAdapter().m_yImageIds[position%len];
			}
			///////////////////////////////////////////////////
			if(nMenuId == R.drawable.dpfx || nMenuId==R.drawable.wdzx || nMenuId == R.drawable.zjll)
			{
				// Three items open a quote grid: dpfx uses group 11, wdzx group 12 and zjll group
				// 13, each with sort id 0.
				short sGroup = 12;
				short sSortId = 0;
				if(nMenuId == R.drawable.wdzx)
				{
					// The wdzx item reads the list first when g_vZXG is null or empty, the reader
					// has not synchronized and the login type is positive. In that case it returns
					// without switching screens and without stopping the embedded grid's socket.
					sGroup = 12;
					sSortId = 0;
					//////////////////////////////////////////////////
					if(CGlobal.g_vZXG==null || CGlobal.g_vZXG.size()==0)
					if(CBlockReadZXG.m_nSynchronized == false && CGlobal.m_sLogin_Type > 0)
					{
						CBlockReadZXG block = new CBlockReadZXG(getContext());
						block.RequestData();
						return;
					}
				}
				else
				if(nMenuId == R.drawable.dpfx)
				{
					sGroup = 11;
					sSortId = 0;
				}
				else
				if(nMenuId == R.drawable.zjll)
				{
					sGroup = 13;
					sSortId = 0;
				}
				// The new grid replaces the c_block content and gets this menu as its first
				// InitGrid argument. It is added with AddBlock before its subtitle bar is set.
				CBlockGrid block = (CBlockGrid)SwitchBlock(R.layout.cstock_grid, R.id.c_block);
				block.InitGrid(CBlockMenu.this, sGroup, "", sSortId);
				AddBlock(block);
				block.SetSubTitleBar();	
			}
			else 
			if(nMenuId == R.drawable.zdpm)
			{
				createBlockList().SetZDPMSubTitle(R.drawable.zdpm);
			}
			else
			if(nMenuId == R.drawable.nbskt)
			{
				CBlockListInfo blocklist = createBlockListInfo();					
				blocklist.m_blockBack = CBlockMenu.this;
				blocklist.SetInfoSubTitle(R.drawable.nbskt);	
			}
			else 
			if(nMenuId == R.drawable.wtjy)
			{
				CBlockList blocklist = createBlockList();
				blocklist.SetJYSubTitle();
			}
			else 
			if(nMenuId == R.drawable.xtgn)
			{
				createBlockList().SetSystemSubTitle(R.drawable.xtgn);					
			}
			else
			if(nMenuId == R.drawable.jpzx)
			{
				CBlockListInfo blocklist = createBlockListInfo();					
				blocklist.m_blockBack = CBlockMenu.this;
				blocklist.SetInfoSubTitle(R.drawable.jpzx);	
			}
			else
			if(nMenuId == R.drawable.bkjc)
			{
				createBlockList().SetZDPMSubTitle(R.drawable.bkjc);	
			}
			else
			if(nMenuId == R.drawable.gszb)
			{
				CBlockList blocklist = createBlockList();
				if(nMenuId == R.drawable.gszb)
					blocklist.SetInfoSubTitle(R.drawable.gszb);	
				
			}
			else
			if(nMenuId == R.drawable.zlzj)
			{	
				createBlockList().SetZDPMSubTitle(R.drawable.zlzj);	
			}
			else if(nMenuId == R.drawable.tjhy)
			{
				// 未登录 
				if(CGlobal.m_sLogin_Type == 0)
				{
					String strMsg = "通过推荐好友功能，您可将软件推荐给好友使用，被推荐者注册并登陆后，可获积分奖励。" + 
					"\n推荐的朋友越多，使用的次数越多，获得的积分也就越多！积分还能在操盘手网站上兑换各类奖品，" + 
					"使用本功能需先进行注册。";
					
					// With login type 0 only a tip is shown, and the early return leaves the
					// embedded grid's socket running.
					OperationTip(null, 1, strMsg, (short)1, "");
					return;
				}
				else
				{
				createBlockList().SetSystemSubTitle(R.drawable.tjhy);	
				}
			}
			
			// Reached by every branch that does not return early, including ids that match no
			// item.
			if(m_grid != null)
				m_grid.StopSocket();
		}
		
	}
	
}
