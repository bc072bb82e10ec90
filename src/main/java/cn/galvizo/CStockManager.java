/*
 * Keeps the app's screens ("blocks") in the activity's layout and moves between them. It holds the
 * current CBlock and the menu block, sends touch and key input to the current block, and switches
 * blocks into the activity's content layout. It also handles back navigation and starts and stops
 * the background CThreadSocket workers. The constructor publishes the instance in the static stock
 * field. Switching needs CStock.m_instance, because every layout lookup goes through that
 * activity. Destroy stops the threads before it tears down any views.
 */
package cn.galvizo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;
import cn.galvizo.ui.CBlock;
import cn.galvizo.ui.CBlockLogin;
import cn.galvizo.ui.CBlockMenu;

public class CStockManager 
{	
	/**
	 * Set by the constructor; Destroy reads the current block through this field rather than
	 * through this, so it tears down the block of the last instance built.
	 */
	public static CStockManager stock = null;
	
	protected final static int DefaultImgBarHeight=3;	//图形条高度
	protected final static int DefaultImgBarWidth=3;	//图形条宽度
	
	public static int s_nInfoTime = 0;
	public static int s_nInfoRollTime = 0;
	
	/**
	 * Layout resource id of the block most recently inflated by SwitchBlock(int,int).
	 */
	public static int m_nblockid = 0;
	
	/**
	 * Target of all forwarded key and pointer input; AddBlock, SetMainBlock and DelBlockNoSocket
	 * replace it.
	 */
	public CBlock m_block = null;		//当前block
	public ViewGroup m_viewContent = null;
	
	/**
	 * Fallback screen for back navigation; DelBlockNoSocket casts it to CBlockMenu to request grid
	 * data.
	 */
	public CBlockMenu m_blockMenu = null;
	private CThreadSocket 	m_threadInfoSocket;		//简信息线程
	private CThreadSocket   m_threadDownLoadImg;	//图片下载线程
	public CStockManager(Context context) 
	{	
		// Published before jbInit runs, and any exception from jbInit is swallowed, so
		// construction always completes.
		stock = this;

		try 
		{
			jbInit();
		}
		catch (Exception e) 
		{}
	}


	protected void jbInit() throws Exception 
	{
		CGlobal.g_bCMP = true;
	}
	public void Destroy()
	{	
		StopInfoThread();
		StopDownLoadImgThread();
		if(m_blockMenu!=null)
		{
			m_blockMenu.OnDestroy();
			// A framed menu keeps its m_blockMenu reference and only has its frame emptied and
			// dropped; an unframed menu view is emptied itself and the field is nulled.
			if(m_blockMenu.m_frame!=null)
			{
				m_blockMenu.m_frame.clearDisappearingChildren();
				m_blockMenu.m_frame.removeAllViewsInLayout();
				m_blockMenu.m_frame.destroyDrawingCache();
				m_blockMenu.m_frame = null;
			}
			else if(m_blockMenu!=null)//当前在菜单
			{
				m_blockMenu.clearDisappearingChildren();
				m_blockMenu.removeAllViewsInLayout();
				m_blockMenu.destroyDrawingCache();
				m_blockMenu = null;
			}
		}
		if(stock.m_block!=null)
		{
			stock.m_block.OnDestroy();
			// Checked again because OnDestroy runs block code that can reset the public
			// stock.m_block field.
			if(stock.m_block!=null)
			{	
				if(stock.m_block.m_frame!=null)
				{
					stock.m_block.m_frame.clearDisappearingChildren();
					stock.m_block.m_frame.removeAllViewsInLayout();
					stock.m_block.m_frame.destroyDrawingCache();
					stock.m_block.m_frame = null;
				}
				
				stock.m_block.clearDisappearingChildren();
				stock.m_block.removeAllViewsInLayout();
				stock.m_block.destroyDrawingCache();
				stock.m_block = null;
			}
		}
		
		
		if(CBlock.m_vRollInfo!=null)
		{
			CBlock.m_vRollInfo.removeAllElements();
		}

	}
	/////////////////////////////////////////////////////只支持块菜单和登录一屏有效///////////////////////////////////////////
	public void SetMainBlock()
	{
		// An empty user name or password, or m_nLock of 0, forces the login screen, whatever block
		// is current.
		if(CGlobal.m_strUserName.length()==0 
				|| CGlobal.m_strPassword.length()==0
				|| CGlobal.m_nLock==0)
		{
			CBlockLogin block;
			// Inflates the login layout into the frame; the cast requires that layout's c_block
			// view to be a CBlockLogin, and AddBlock then takes the CBlock path.
			block= (CBlockLogin)SwitchBlock(R.layout.cstock_login,R.id.c_block);
			block.InitLogin(null);
			AddBlock(block);
		}
		else if(m_blockMenu!=null)
		{
			m_block = m_blockMenu;
			m_blockMenu.m_bJustIO = true;
			m_blockMenu.StartSocket();
		}
		else if(m_block!=null)
		{	
			m_block.OnHomePage();
			m_block = m_blockMenu;
		}
		if(m_block!=null)
		{
			m_block.requestLayout();
			m_block.postInvalidate();
		}
	}
	////////////////////////////////////////////////触屏/////////////////////////
	public boolean onTouchEvent(MotionEvent event) 
    { 
		int x=0;
    	int y=0;
        boolean result = false;
        
        // Only down, up and move are forwarded, each with its coordinates truncated to int; any
        // other action (cancel, for example) is still consumed, because both return paths give
        // true.
        switch(event.getAction())
        {
	        case MotionEvent.ACTION_DOWN:
	        	x = (int)event.getX();
				y = (int)event.getY();
	            pointerPressed(x,y);
	            result = true;
	            break;
	        case MotionEvent.ACTION_UP:
	        	x = (int)event.getX();
				y = (int)event.getY();
				pointerReleased(x,y);
	        	result = true;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	x = (int)event.getX();
				y = (int)event.getY();
				pointerDragged(x,y);
	        	result = true;
	            break;
        }
       
        if(result)
            return result;
        else
            return true;
    }
	///////////////////////////////////////////////////消息处理////////////////////////////////////////
	
	protected void keyPressed(int keyCode)
	{
		if(m_block!=null)
			m_block.keyPressed(keyCode);
	}
	protected void keyRepeated(int keyCode)
	{
		if(m_block!=null)
			m_block.keyRepeated(keyCode);
	}
	protected void keyReleased(int keyCode)
	{
		if(m_block!=null)
			m_block.keyReleased(keyCode);
	}
	
	protected void pointerPressed(int x, int y)
	{
		if(m_block!=null)
			m_block.pointerPressed(x,y);
	}
	
	protected void pointerDragged(int x, int y)
	{
		if(m_block!=null)
			m_block.pointerDragged(x,y);
	}
	protected void pointerReleased(int x, int y)
	{
		if(m_block!=null)
			m_block.pointerReleased(x,y);
	}
	
	//////////////////////////////////////////////////////窗口, 块处理////////////////////////////////////////////
	
	public void AddBlock(ViewGroup viewGroup)
	{	
		// Replaces the current block with viewGroup and then asks it for data. A CBlock is placed
		// in one of four ways: by setting the new block's frame as the content when the old and
		// new blocks have different frames; by reparenting through SwitchBlock when the new block
		// has no frame; by swapping it into e_blockcontent when it differs from the old block; or
		// by re-initialising it in place. Any other view replaces every child of e_blockcontent,
		// and the CBlock inside it, if found, becomes current.
		if(viewGroup!=null)
		{
			ViewParent parent;
			CBlock blockOld;
			if(m_block!=null)
				m_block.BeforeDelete();
			m_viewContent = viewGroup;
			
			// Looked up before any setContentView in this call, so the result depends on the
			// layout the activity shows now.
			LinearLayout content = (LinearLayout)CStock.m_instance.findViewById(R.id.e_blockcontent);
					

			if((viewGroup instanceof CBlock))
			{	
				blockOld = (CBlock)CStock.m_instance.findViewById(R.id.c_block);
				if(blockOld!=null)
					blockOld.BeforeDelete();
				CBlock blockNew = (CBlock)viewGroup;
				
				//其中有blockframe并且现在的blockframe不同于以前的FRAME
				if(blockOld!=null && blockOld.m_frame!=null && blockNew.m_frame!=null && !blockOld.m_frame.equals(blockNew.m_frame))
				{
					CStock.m_instance.setContentView(blockNew.m_frame);	
					blockNew.InitBlock();
				}
				else if(blockNew.m_frame==null)
				{
					SwitchBlock(blockNew);
					blockNew.InitBlock();
				}
				//都是FRAME或是没有FRAME
				else if(content!=null  && !viewGroup.equals(blockOld))
				{
					// This path calls SetContentView instead of InitBlock.
					content.removeView(m_block);
					parent = (ViewGroup)blockNew.getParent();
					if(parent==null)
					{
						content.removeView((View)blockNew);
						content.addView(blockNew);
					}
					blockNew.requestLayout();
					blockNew.SetContentView();
				}
				else
				{
					blockNew.requestLayout();
					blockNew.InitBlock();
				}
				blockNew.RequestData();
				m_block = blockNew;
			}
			else if(content!=null)
			{
				content.removeAllViews();
				content.addView(viewGroup);
				CBlock blockNew = (CBlock)viewGroup.findViewById(R.id.c_block);
				if(blockNew!=null)
				{
					blockNew.requestLayout();
					blockNew.InitBlock();
					blockNew.RequestData();
					m_block = blockNew;
				}
			}
			System.gc();
		}
	}
	
	public View SwitchBlock(int nlayoutid, int nViewId)
	{
		
		if(CStock.m_instance==null)
			return null;
		// Resets the activity to cstock_frame and inflates nlayoutid into its e_blockcontent. With
		// attachToRoot true, inflate returns that container, so the c_block is searched for inside
		// it. The method returns the found block, not the inflated root, and null when no activity
		// exists.
		LayoutInflater rInflater = CStock.m_instance.getLayoutInflater();
		CStock.m_instance.setContentView(R.layout.cstock_frame);
		ViewGroup rTab = (ViewGroup)CStock.m_instance.findViewById(R.id.frame);
		LinearLayout rContentView = (LinearLayout)rTab.findViewById(R.id.e_blockcontent);
	
		ViewGroup view= (ViewGroup)rInflater.inflate(nlayoutid, rContentView,true);
		m_nblockid = nlayoutid;
		
		CStock.m_instance.onContentChanged();
		
		CBlock block= (CBlock)view.findViewById(R.id.c_block);
		block.requestLayout();
		block.SetLayoutId(nlayoutid);
		
		return block;

	}
	
//根据VIEW切换块	
	public View SwitchBlock(View block)
	{
		// Resets the activity to cstock_frame and detaches block from any ViewGroup parent before
		// adding it, since a view with a parent cannot be added again. ResetFrame and Size then
		// run on whichever c_block the whole activity now holds. The method returns the view
		// passed in.
		ViewParent view = null;
		if(CStock.m_instance==null || block==null)
			return null;
		CStock.m_instance.setContentView(R.layout.cstock_frame);
		ViewGroup rTab = (ViewGroup)CStock.m_instance.findViewById(R.id.frame);
		LinearLayout rContentView = (LinearLayout)rTab.findViewById(R.id.e_blockcontent);
		
		view =block.getParent();
		if(view!=null && (view instanceof ViewGroup) )
			((ViewGroup)view).removeView(block);
		rContentView.addView(block);
		
		CBlock blockn=(CBlock)CStock.m_instance.findViewById(R.id.c_block);
		if(blockn!=null)
		{
			blockn.requestLayout();
			blockn.ResetFrame();
			
			blockn.Size();
		}
		
		CStock.m_instance.onContentChanged();
		
		return block;
	}
	public boolean DelBlockNoSocket()//删除当前块返回块是否需要收包
	{
		// Checked branch by branch, true comes back only when the current block is null or is the
		// menu, which are the paths that call OnEventExit. Every path that installs another block
		// or the menu returns false, so DelBlock requests no fresh data there.
		boolean bSendPackage=true;
		if(m_block!=null &&  m_block!=m_blockMenu)
		{
			// The back link is read before OnDestroy, because it is cleared next.
			CBlock blockBack = m_block.m_blockBack;
			m_block.m_blockBack = null; //  下面的 block.OnDestory可能把这个框架删掉了
			m_block.OnDestroy();
			//该块有框架并且有前项块
			if(m_block.m_frame!=null && blockBack!=null)
			{
				//单块
				if(m_block.m_frame.equals(blockBack.m_frame))
				{	
					m_block.m_frame.removeView(m_block);
					m_block.m_frame.removeView(blockBack);
					ViewParent view =m_block.getParent();
					if(view!=null && (view instanceof ViewGroup) )
				    {
						((ViewGroup)view).removeView(m_block);
						((ViewGroup)view).removeView(blockBack);
						((ViewGroup)view).addView(blockBack);
						blockBack.Size();
						SwitchBlock((ViewGroup)view);
				    }
					else
						SwitchBlock(blockBack);
					
					
					m_block.m_frame.removeAllViews();
					
					m_block = blockBack;
					m_block.ReSetTitle();
					AddBlock(blockBack);
					bSendPackage = false;
				}
				else if(blockBack!=null)
				{
					if(m_block!=null)
						m_block.BeforeDelete();
					if(blockBack.m_frame!=null)
					{
						CBlock block = (CBlock)blockBack.m_frame.findViewById(R.id.c_block);
						// When the back block's frame holds a menu, navigation goes to m_blockMenu
						// and returns early, which also skips the gc call below.
						if(block!=null && (block instanceof CBlockMenu) )
						{
							block.BeforeDelete();
							block.ReSetTitle();
							block.OnHomePage();
							m_block = m_blockMenu;
							((CBlockMenu)m_block).RequestGridData();
							bSendPackage =false;
							return bSendPackage;
						}
						
						// The back block is fully destroyed and then rebuilt: InitBlock,
						// m_bSocketed cleared and ReSetData, before AddBlock installs it.
						blockBack.BeforeDelete();

						blockBack.m_frame.removeAllViews();
						blockBack.m_frame.removeView(blockBack);

						blockBack.OnDestroy();

						ViewParent view =blockBack.getParent();
						if(view!=null && (view instanceof ViewGroup) )
						{
							blockBack.m_frame.removeView((ViewGroup)view);
							SwitchBlock((ViewGroup)view);
						}
						else
							SwitchBlock(blockBack);
						blockBack.InitBlock();
						blockBack.m_bSocketed = false;
						blockBack.ReSetData();
						blockBack.ReSetTitle();
						AddBlock(blockBack);
						
						m_block = blockBack;
						bSendPackage = false;
						
					}else if(m_block!=null){
						m_block.BeforeDelete();
						m_block.OnHomePage();
						m_block = m_blockMenu;
						((CBlockMenu)m_block).RequestGridData();
						m_block.ReSetTitle();
						bSendPackage = false;
					}
					if(m_block==null)
						CStock.m_instance.OnEventExit();
				}
			}
			else 
			{
				// Reached when there is no frame or no back block; the current block goes to its
				// home page and the menu takes over.
				if(m_block!=null)
				{
					m_block.BeforeDelete();
					m_block.OnHomePage();
					
					// Only a CBlockMenu other than m_blockMenu takes this path, because m_block
					// differs from m_blockMenu on entry.
					if(m_block instanceof CBlockMenu)
					{
						m_block.m_bJustIO = true;
						m_block.m_bSocketed = true;
						((CBlockMenu)m_block).RequestGridData();
					}
					m_block = m_blockMenu;
					m_block.ReSetTitle();
					bSendPackage = false;
				}
				if(m_block==null)
					CStock.m_instance.OnEventExit();
			}
		}
		else if(m_block==null || m_block==m_blockMenu)
		{
			if(m_block!=null)
			{
				m_block.BeforeDelete();
				if(m_block!=m_blockMenu)
				{
					m_block.ReSetTitle();
					m_block.OnHomePage();
					
					m_block = m_blockMenu;
					((CBlockMenu)m_block).RequestGridData();
					bSendPackage = false;
				}
				else
					CStock.m_instance.OnEventExit();
			}
			else
				CStock.m_instance.OnEventExit();
		}
		System.gc();
		return bSendPackage;
	}
	//返回参数时，请先保存要返回的块,再置返回块的返回块为空
	public void DelBlock()
	{	
		if(DelBlockNoSocket())
		{
			if(m_block!=null && CGlobal.m_bLogined)
				m_block.RequestData();
			
		}
	}
	
	//主站信息
	protected void ShowMainInfo(int nGoodsID, String strTitle, String strText)
	{
	}
	
	//启动动态更新下载线程
	public void StartDownLoadADImg()
	{
		// Only m_bDownLoadImg is set, with no block attached; no running download thread is
		// stopped first, and any older reference is overwritten.
		m_threadDownLoadImg = new CThreadSocket();
		m_threadDownLoadImg.m_block = null;
		m_threadDownLoadImg.m_bRollInfo = false;
		m_threadDownLoadImg.m_bInfo = false;
		m_threadDownLoadImg.m_bDownLoadImg = true;
		m_threadDownLoadImg.start();
	}
	//启动简信息动态更新线程
	public void StartInfoThread()
	{	
		// Stops any previous info thread first, so this field refers to at most one running info
		// thread.
		StopInfoThread();
		m_threadInfoSocket = new CThreadSocket();
		m_threadInfoSocket.m_block = null;
		m_threadInfoSocket.m_bRollInfo = true;
		m_threadInfoSocket.m_bInfo = true;
		m_threadInfoSocket.start();
	}
	public void StopInfoThread()
	{
		// Stopping is cooperative through m_bExit with no join, so the thread may still run
		// briefly; a thread that is no longer alive keeps its reference.
		if(m_threadInfoSocket!=null && m_threadInfoSocket.isAlive())
		{
			m_threadInfoSocket.m_bExit = true;
			m_threadInfoSocket.m_block = null;
			m_threadInfoSocket = null;
		}
		// The shared scroll thread of CBlock is stopped too, and its start index is reset to 0.
		if(CBlock.m_threadScrollInfo!=null && CBlock.m_threadScrollInfo.isAlive())
		{
			CBlock.m_threadScrollInfo.m_bExit = true;
			CBlock.m_threadScrollInfo = null;
			CBlock.m_nInfoStart = 0;
		}
	}
	public void StopDownLoadImgThread()
	{
		// Same cooperative stop as StopInfoThread, for the download thread only.
		if(m_threadDownLoadImg!=null && m_threadDownLoadImg.isAlive())
		{
			m_threadDownLoadImg.m_bExit = true;
			m_threadDownLoadImg.m_block = null;
			m_threadDownLoadImg = null;
		}
		
	}
}
