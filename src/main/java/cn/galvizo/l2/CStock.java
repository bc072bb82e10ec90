/*
 * Hosts a stock-quote app in one Activity that swaps content views (blocks) through a shared
 * CStockManager and keeps settings in a local database. onCreate tunes the heap, hides the title
 * and creates the manager. onResume either restores the current block for a logged-in user or runs
 * the one-time InitApp, which loads the "Setting", "MySets", "Keys", "ZXG" and "ZJ" records into
 * CGlobal and shows the welcome layout. Each load or save opens m_rLocalData lazily and closes it
 * again, so null means no database is open. Quitting goes through a confirm dialog to quitApp,
 * which saves, stops threads and kills the process.
 */
package cn.galvizo.l2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.data.DataReader;
import cn.galvizo.data.DataWriter;
import cn.galvizo.data.LocalProxy;
import cn.galvizo.ui.CBlock;

import dalvik.system.VMRuntime;

import java.util.Random;
import java.util.Vector;

/**
 * 应用程序主类
 * 
 */
public class CStock extends Activity
{
	/**
	 * Static, so it outlives a single Activity instance: onCreate and onResume only create it when
	 * null, and quitApp clears it.
	 */
	public static CStockManager m_Manager = null;
	
	/**
	 * Layout shown first; the constructor resets it to the welcome layout for every new instance.
	 */
	public static int m_nblockid = R.layout.cstock_welcom;
	
	/**
	 * Minimum heap size in bytes passed to VMRuntime in onCreate.
	 */
	private static final int CWJ_HEAP_SIZE = 6291456;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
	/**
	 * Set once InitApp finishes or a logged-in resume completes; startApp checks it so settings
	 * are not loaded twice, and quitApp resets it.
	 */
	public static boolean m_bStarted;
	/**
	 * Lets the static quitApp reach the live Activity; set in the constructor and cleared at the
	 * end of quitApp.
	 */
	public static CStock m_instance;
	protected boolean m_bquit;
	/**
	 * Database handle shared by all load and save methods; each opens it when null and closes and
	 * nulls it when done.
	 */
	protected LocalProxy m_rLocalData;
	
	/**
	 * Starts with no open database and the welcome layout, and registers this object as the
	 * instance quitApp acts on.
	 */
	public CStock()
	{
		m_rLocalData = null;
		Runtime.getRuntime().freeMemory();
		m_instance = this;
		m_bStarted = false;
		m_bquit = false;
		m_nblockid = R.layout.cstock_welcom;
	}
	
	/**
	 * Heap settings are applied before super.onCreate. The title is removed here because
	 * requestWindowFeature only works before any content view is set, and content is first set in
	 * onResume.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		
		super.onCreate(savedInstanceState);
		
		setNoTitle();
		
		if(m_Manager == null)
		{
			m_Manager = new CStockManager(this);
		}
		
		CGlobal.SetDefault();
	}
	
	/**
	 * Also called from onConfigurationChanged, so this rebuilds the visible block after a rotation
	 * as well as after a normal resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(m_Manager == null)
		{
			m_Manager = new CStockManager(this);
		}
		
		if(CGlobal.m_bLogined)
		{
			CBlock b = null;
			boolean bshow = false;
			
			// Starts from the manager's static layout id, but a live block's own layout id takes
			// priority when it is positive.
			int nblockid =  CStockManager.m_nblockid;
			
			if(CStockManager.stock.m_block != null)
			{
				// The old block gets BeforeDelete before the new one is built, and is passed to
				// the new block's OnReSume so the new block can take over its state.
				CStockManager.stock.m_block.BeforeDelete();
				
				int id = CStockManager.stock.m_block.getLayoutId();
				
				if(id > 0)
				{
					nblockid = id;
				}
			}
			
			if(nblockid > 0)
			{
				b = (CBlock)m_Manager.SwitchBlock(nblockid,R.id.c_block);
				bshow = b.OnReSume(CStockManager.stock.m_block);
				
				// After the new block has read it, the old block is destroyed and the reference
				// cleared so it is not reused.
				if(CStockManager.stock.m_block != null)
				{
					CStockManager.stock.m_block.OnDestroy();
					CStockManager.stock.m_block = null;
				}
			}
			else
			{
				// With no usable layout id the old block is kept; bshow stays false, so it is
				// destroyed and sent to the home page below.
				b = CStockManager.stock.m_block;
			}
			
			// OnReSume returning false means the block could not restore itself, so it falls back
			// to the home page instead of being registered with AddBlock.
			if(!bshow)
			{
				b.OnDestroy();
				b.OnHomePage();
			}
			else
			{
				m_Manager.AddBlock(b);
			}
			
			// Points the static stock reference at this Activity's manager, which is what
			// onKeyDown, onStop and finish read through CStockManager.stock.
			CStockManager.stock = m_Manager;
			
			m_bStarted = true;
			
			if(m_Manager != null)
			{
				m_Manager.StartInfoThread();
			}
			
		}
		//未登录
		else if(!CGlobal.m_bLogined)
		{
			// Not logged in: load settings once, then show the welcome layout and initialise the
			// block it contains.
			startApp();
			
			m_Manager.SwitchBlock(R.layout.cstock_welcom,R.id.c_block);
			CBlock pBlock = (CBlock)findViewById(R.id.c_block);
			pBlock.InitBlock();
		}
		
	}
	
	/**
	 * Guarded by m_bStarted so repeated resumes before login do not reload settings.
	 */
	public void startApp()
	{
		if(!m_bStarted)
		{
			InitApp();
		}
	}
	
	/**
	 * Must run before the welcome block is shown, since it fills the CGlobal fields (login info,
	 * lists, fonts) that the UI reads.
	 */
	public void InitApp()
	{
		// 默认值设置
		CGlobal.SetDefault();
		
		// 从数据库加载配置信息
		LoadSetting();
		
		// Only when no device id came from storage and the login type is not 2 is the device id
		// read here; an out-of-range login type is reset to 0 in the same step.
		if((CGlobal.m_strIMeiNum == null || CGlobal.m_strIMeiNum.length() == 0) && CGlobal.m_sLogin_Type != 2)
		{
			String imei = getIMeiNum();
			if(imei != null && imei.length() > 0)
			{
				CGlobal.m_strIMeiNum = imei;
			}
			
			if(CGlobal.m_sLogin_Type < 0 || CGlobal.m_sLogin_Type > 2)
			{
				CGlobal.m_sLogin_Type = 0;
			}
		}
		
		//随机登录服务器
		Random random = new Random();
		// nextInt(2) yields 0 or 1 with equal chance, picking one of the two login servers below.
		int nLoginServer = random.nextInt(2);  //0，1
		if(nLoginServer < 0 || nLoginServer > 2)
		{
			nLoginServer = 0;
		}
		
		// 登录服务地址
		if(nLoginServer == 0)
		{
			CGlobal.g_strLoginServerName = "http://mobile1.server.example:80";
		}
		else if(nLoginServer == 1)
		{
			CGlobal.g_strLoginServerName = "http://mobile2.server.example:80";
		}
		
		// Stored line-spacing values above 10 are replaced with the defaults 2 (up) and 1 (down).
		if(CGlobal.m_nSpaceUp > 10)
		{
			CGlobal.m_nSpaceUp = 2;
		}
		if(CGlobal.m_nSpaceDown> 10)
		{
			CGlobal.m_nSpaceDown = 1;
		}
	
		// Both lists are created fresh before loading, so LoadGoodsName always has a non-null
		// vector to fill.
		CGlobal.g_vZXG = new Vector<CGoodsName>();
		CGlobal.g_vZJ = new Vector<CGoodsName>();
		
		//获取自选股和紧排的自选股
		LoadGoodsName("ZXG",CGlobal.g_vZXG);
		LoadGoodsName("ZJ",CGlobal.g_vZJ);
		
		//未设自选股加入上证和深圳指数
		if(CGlobal.g_vZXG.size() == 0)
		{
			CGoodsName gn = new CGoodsName(1, "上证指数");
			CGlobal.g_vZXG.addElement(gn);
			CGoodsName gn1 = new CGoodsName(1399001, "深证成指");
			CGlobal.g_vZXG.addElement(gn1);
		}

		// 初始化字号
		CGlobal.SetFont();
		
		// 设置手机流量控制
		CGlobal.DynamicNetWork(this);
		
		// 初始化完毕
		m_bStarted = true;
	}
	
	public void pauseApp()
	{
	}
	
	/**
	 * Back, Menu, Search and the D-pad keys are always consumed (true is returned) even when no
	 * block is shown. Digits, letters, Delete, Clear and Enter go to the current block's search
	 * handling, and all other keys fall through to the default Activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bResult = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if(m_Manager.m_block != null)
					{
						m_Manager.m_block.onKeyDown(keyCode, event);
					}
					break;
				// Back goes to the block first; only when the block does not handle it (returns
				// false) is the exit confirmation shown.
				case KeyEvent.KEYCODE_BACK:
					if(m_Manager.m_block != null)
					{
						//返回特殊处理
						if(!m_Manager.m_block.onKeyDown(keyCode, event))
							OnEventExit();
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					if(m_Manager.m_block != null)
					{
						m_Manager.m_block.onKeyDown(keyCode, event);
					}
					break;
				// Search is turned into a click on the block's search view when that view exists.
				case KeyEvent.KEYCODE_SEARCH:
					if(m_Manager.m_block != null && m_Manager.m_block.m_CxgpView != null)
					{
						m_Manager.m_block.m_CxgpView.performClick();
					}
					break;
				    	
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(m_Manager.m_block != null)
					{
						m_Manager.m_block.onKeyDown(keyCode, event);
					}
					break;
			}
		}
		else if((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
				||
				(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
				||
				keyCode == KeyEvent.KEYCODE_DEL
				||
				keyCode == KeyEvent.KEYCODE_CLEAR
				||
				keyCode == KeyEvent.KEYCODE_ENTER
				||
				keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if(CStockManager.stock.m_block != null)
				CStockManager.stock.m_block.OnSearchKeyDown(keyCode, event);
		}
		else
			bResult = super.onKeyDown(keyCode, event);

		return bResult;
	}
	
	/**
	 * Shows a two-button dialog; only the confirm button acts, calling quitApp, while cancel just
	 * closes the dialog.
	 */
	public void OnEventExit()
	{
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("您确认要退出系统？").setIcon(
				R.drawable.alert_dialog_icon).setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						quitApp();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create();
		
		dlg.show();
	}
	
	/**
	 * Stops the current block's updates before the Activity leaves the screen.
	 */
	@Override
	public void onStop()
	{
		if(CStockManager.stock.m_block != null)
		{
			CStockManager.stock.m_block.OnStopUpdate();
		}
		
		super.onStop();
	}
	
	/**
	 * Stops block updates on finish too, which covers the quit path through notifyDestroyed.
	 */
	@Override
	public void finish()
	{
		if(CStockManager.stock.m_block != null)
		{
			CStockManager.stock.m_block.OnStopUpdate();
		}
		
		super.finish();
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
		}
		super.onConfigurationChanged(newConfig);
		
		// Re-runs onResume so the current block is switched again for the new configuration.
		onResume();
	}
	
	/**
	 * Uses the configuration's orientation; only when it is undefined does it compare display
	 * width and height, e.g. 480x800 gives portrait and 800x480 gives landscape.
	 */
	public int getScreenOrientation()
	{
		int orientation;
		Display getOrient = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Configuration config = getResources().getConfiguration();
		orientation = config.orientation;
		if (orientation == Configuration.ORIENTATION_UNDEFINED)
		{
			// if height and widht of screen are equal then
			// it is square orientation
			if (getOrient.getWidth() == getOrient.getHeight())
			{
				orientation = Configuration.ORIENTATION_SQUARE;
			}
			else
			{
				// if width is less than height than it is portrait
				if (getOrient.getWidth() < getOrient.getHeight())
				{
					orientation = Configuration.ORIENTATION_PORTRAIT;
				}
				else
				{ // if it is not any of the above it will defineitly be
					// landscape
					orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return orientation;
	}
	
	//退出
	private void notifyDestroyed()
	{
		closeOptionsMenu();
		onDestroy();
		finish();
	}
	

	/**
	 * Saves state before exit. Any open database is closed first, then a fresh one is opened for
	 * the saves. Only the ZJ list is written here, and each save closes the handle it used.
	 */
	public void destroyApp(boolean unconditional)
	{
		if(m_rLocalData != null)
		{
			m_rLocalData.CloseData();
			m_rLocalData = null;
		}
		
		// 打开数据库
		m_rLocalData = new LocalProxy(this, "emstock.db", "estock");	
		
		// 保存最新排序的自选股
		SaveGoodsName("ZJ",CGlobal.g_vZJ);
		
		// 保存数据记录
		SaveSetting();
		
		if(m_rLocalData != null)
		{
			m_rLocalData.CloseData();
			m_rLocalData = null;
		}
		
		// Marks the app as quitting, then stops the manager's info and image-download threads.
		m_bquit = true;
		
		if(m_Manager != null)
		{
			m_Manager.StopInfoThread();
			m_Manager.StopDownLoadImgThread();
		}
	}

	/**
	 * Order matters: data is saved and the Activity finished before CGlobal and the manager are
	 * freed, and the process is killed last. Nothing runs after killProcess while an instance
	 * exists, so the final line only matters when m_instance is already null.
	 */
	public static void quitApp()
	{
		if(m_instance != null)
		{
			// 停应用的时候覆盖保存的数据记录
			m_instance.destroyApp(true);
			m_instance.notifyDestroyed();
			
			// 释放结构数组内存
			CGlobal.OnDestroy();
			 
			// 管理类的释放内存
			if(m_Manager != null)
			{
				m_Manager.Destroy();
				m_Manager = null;
			}
	
			CGlobal.m_bLogined = false;
			
			// 结束程序
			m_bStarted = false;
			
			Process.killProcess(Process.myPid());
		}
		
		m_instance = null;
	}
	
    /**
     * 获取手机IMEI码
     */
    public String getIMeiNum()
    {
		// Returns an empty string rather than null when the telephony service or device id is
		// unavailable, so callers only need the length check.
		String strIMei = "";
		
    	TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(tm != null && tm.getDeviceId() != null)
        {
        	strIMei = tm.getDeviceId();
        }
        
        return strIMei;
    }
	
	/**
	 * Like setNoTitle, this must be called before a content view is set.
	 */
	public void setFullscreen()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags
		(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
	}
	
	public void setNoTitle()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Record layout: a name string, an int holding the offset where the ids start, then 4-byte
	 * goods ids. nSize is the count of ids, e.g. a 21-byte record with offset 9 holds (21 - 9) / 4
	 * = 3 ids. The first id sets the order: a leading 0 means append in stored order; otherwise
	 * each id is inserted at the front, reversing what SaveGoodsName wrote. Zero ids are skipped
	 * and names are left empty.
	 */
	protected void LoadGoodsName(String strName,Vector<CGoodsName> vGN)
	{
		if(m_rLocalData == null)
		{
			// 打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		if(m_rLocalData == null)
			return;
				
		try
		{
			// A missing record returns before the list is cleared, so the caller's vector keeps
			// whatever it held (empty for InitApp).
			byte[] b = m_rLocalData.loadData("estock", strName);
			if(b == null)
				return ;
			
			vGN.removeAllElements();
			
			DataReader rReader = new DataReader(strName, b);
			rReader.readString();
			int nOffset = rReader.readInt();
			
			int nSize = (b.length - nOffset) / 4;
			int i = 0;
			int nOrder = 0; //自选股顺序标记
			
			for(i = 0; i < nSize; i ++)
			{
				int nGoodsID = rReader.readInt();
				// Example: SaveGoodsName stores [A, B, C] as C, B, A; C is non-zero so nOrder
				// becomes -1, and inserting at index 0 gives C, then B C, then A B C.
				if(nOrder == 0)
				{
					if(nGoodsID == 0)
						nOrder = 1;
					else 
						nOrder = -1;
				}
				
				if(nGoodsID != 0)
				{
					if(nOrder > 0)
						vGN.addElement(new CGoodsName(nGoodsID, ""));
					else
						vGN.insertElementAt(new CGoodsName(nGoodsID, ""), 0);
				}
			}
			
			rReader.Close();
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
		finally
		{
			// The database is closed on every path past the null checks, including when an
			// exception is caught.
			m_rLocalData.CloseData();
			m_rLocalData = null;
		}
	}
	
	/**
	 * Writes the name, the payload offset (bytes written so far plus the 4 bytes of that int),
	 * then the ids from last to first, which LoadGoodsName reverses back into order. The old
	 * record is deleted before the new bytes are stored.
	 */
	public void SaveGoodsName(String strName,Vector<CGoodsName> vGN)
	{
		int i = 0;
		if(m_rLocalData == null)
		{
			// 打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		if(m_rLocalData == null)
			return;
		
		int nSize = vGN.size();
		if(nSize < 0)
		{
			if(m_rLocalData != null)
			{
				m_rLocalData.CloseData();
				m_rLocalData = null;
			}
			
			return ;
		}
			
		try 
		{
			// 先删除旧数据
			m_rLocalData.getData().DeleteData(strName);

			// 保存数据
			DataWriter rWriter = new DataWriter();
			rWriter.writeString(strName);
			rWriter.writeInt(rWriter.getBytes().length + 4);
			for(i = nSize - 1; i >= 0; i --)
			{
				CGoodsName gn = (CGoodsName)vGN.elementAt(i);
				int nGoodsID = gn.m_nGoodsID;
				
				rWriter.writeInt(nGoodsID);
			}
			
			rWriter.m_bytOutStream.close();

			m_rLocalData.getData().updateData(strName, rWriter.m_bytOutStream.toByteArray());

			rWriter.Close();
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
		finally
		{
			if(m_rLocalData != null)
			{
				m_rLocalData.CloseData();
				m_rLocalData = null;
			}
		}
	}
	
	/**
	 * Reads personal settings in two formats. When the marker string is "x", a version int follows
	 * and fields are read in the order saveSetting writes them. Otherwise the marker is parsed as
	 * a version number and fields are read in the reverse order, with the 30 params filled from
	 * index 29 down to 0. Each field is read only while bytes remain, so a shorter record leaves
	 * the remaining globals unchanged.
	 */
	private boolean loadMySets()
	{
		if(m_rLocalData == null){
			// 打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		if(m_rLocalData == null){
			return false;
		}
			
		// 1. 加载读取数据
		String strRecordName = "MySets";
		// Unlike loadSetting, this method does not close the database; LoadSetting calls it after
		// loadSetting, and it relies on m_rLocalData being reopened here.
		byte[] bytSetData = m_rLocalData.getData().ReadData(strRecordName);
		
		if(bytSetData == null)
			return false;
		
		try
		{
			if(bytSetData.length <= 0)
				return false;
			
			// 2. 读取到输入流
			DataReader rReader = new DataReader(strRecordName, bytSetData);
			String strName = rReader.readString();
			int nFlag = rReader.readInt();
			
			// 3. 读出数据
			// 3.3 标志位 (x/版本号)
			String strTest = rReader.readString();
			if(strTest.equals("x"))
			{//新版本
				rReader.readInt();
				
				// 3.6 读取参数
				int i = 0;
				for(i = 0; i < 30; i ++)
				{
					if(rReader.available() > 0)
						CGlobal.m_pnParam[i] = rReader.readInt();
				}
				
				// 3.7 字体大小
				if(rReader.available() > 0)
					CGlobal.g_FontSize = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_nSpaceUp = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_nSpaceDown = rReader.readInt();
				
				// 自动刷新时间
				if(rReader.available() > 0)
					CGlobal.m_nFreshTimer = rReader.readInt();
				// The refresh interval is forced into 5..999, falling back to 10, whether or not a
				// value was read.
				if(CGlobal.m_nFreshTimer < 5 || CGlobal.m_nFreshTimer > 999)
					CGlobal.m_nFreshTimer = 10;
				
				// 走马灯时间
				if(rReader.available() > 0)
					CStockManager.s_nInfoTime = rReader.readInt();

				// 数据源类型
				if(rReader.available() > 0)
					CGlobal.m_nDataType = rReader.readInt();

				// 自选股上次同步信息
				if(rReader.available() > 0)
					CGlobal.g_nLocalZXGDate = rReader.readInt();
				if(rReader.available() > 0)
					CGlobal.g_nLocalZXGTime = rReader.readInt();
			}
			else
			{
				// 3.4 版本号
				int nVersion = Integer.parseInt(strTest);
		
				// Versions above 2 add the sync time and date and versions above 1 add the data
				// source type, so version 1 starts directly at the marquee time.
				if(nVersion > 2)
				{
					// 自选股上次同步信息
					if(rReader.available() > 0)
						CGlobal.g_nLocalZXGTime = rReader.readInt();
					if(rReader.available() > 0)
						CGlobal.g_nLocalZXGDate = rReader.readInt();
				}

				if(nVersion > 1)
				{
					// 数据源类型
					if(rReader.available() > 0)
						CGlobal.m_nDataType = rReader.readInt();
				}

				// 走马灯时间
				if(rReader.available() > 0)
					CStockManager.s_nInfoTime = rReader.readInt();
				
				// 加载自动刷新时间
				if(rReader.available() > 0)
					CGlobal.m_nFreshTimer = rReader.readInt();
				if(CGlobal.m_nFreshTimer < 5 || CGlobal.m_nFreshTimer > 999)
					CGlobal.m_nFreshTimer = 10;
				
				if(rReader.available() > 0)
					CGlobal.m_nSpaceDown = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_nSpaceUp = rReader.readInt();
				
				// 3.5 字体大小
				if(rReader.available() > 0)
					CGlobal.g_FontSize = rReader.readInt();

				// 3.6 读取参数
				int i = 0;
				for(i = 0; i < 30; i ++)
				{
					if(rReader.available() > 0)
						CGlobal.m_pnParam[29-i] = rReader.readInt();
				}
			}
			
			rReader.Close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Key mapping record: with the "x" marker the eight keys follow in the order saveSetting
	 * writes them. Otherwise the marker itself is parsed as the Clear key and the others follow in
	 * reverse. g_nSetKey is set on success, which saveSetting requires before it writes the keys
	 * back.
	 */
	private boolean loadKeys()
	{
		if(m_rLocalData == null){
			// 打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		if(m_rLocalData == null){
			return false;
		}
			
		// 1. 加载读取数据
		String strRecordName = "Keys";
		byte[] bytSetData = m_rLocalData.getData().ReadData(strRecordName);
		
		if(bytSetData == null)
			return false;
		
		try
		{
			if(bytSetData.length <= 0)
				return false;
			
			// 2. 读取到输入流
			DataReader rReader = new DataReader(strRecordName, bytSetData);
			String strName = rReader.readString();
			int nFlag = rReader.readInt();
			
			// 3. 读出数据
			// 3.3 标志位 (x/键盘类型)
			String strTest = rReader.readString();
			if(strTest.equals("x"))
			{//新版本
				// 3.4 按键设置
				if(rReader.available() > 0)
					CGlobal.g_nKeyOK = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyCancel = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyUp = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyDown = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyLeft = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyRight = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeySelect = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyClear = rReader.readInt();
			}
			else
			{
				int nKeyType = Integer.parseInt(strTest);
			
				// 3.4 标志位 (v1.0)
				// 3.5 按键设置
				CGlobal.g_nKeyClear = nKeyType;
				
				if(rReader.available() > 0)
					CGlobal.g_nKeySelect = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyRight = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyLeft = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyDown = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyUp = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyCancel = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.g_nKeyOK = rReader.readInt();
			}
			
			// 标记已设置按键
			CGlobal.g_nSetKey = 1;
			
			rReader.Close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/** 
	 * 加载配置信息
	 */ 
	public boolean loadSetting()
	{
		if(m_rLocalData == null){
			// 打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		if(m_rLocalData == null){
			return false;
		}
			
		// 1. 加载读取数据
		String strRecordName = "Setting";
		byte[] bytSetData = m_rLocalData.getData().ReadData(strRecordName);
		
		try
		{
			if(bytSetData == null)
				return false;
			
			if(bytSetData.length <= 0)
				return false;
			
			// 2. 读取到输入流
			DataReader rReader = new DataReader("", bytSetData);
			String strName = rReader.readString();
			int nFlag = rReader.readInt();
			
			// 3. 读出数据
			// 3.3 标志位 (x/SessionID)
			String strTest = rReader.readString();
			if(strTest.equals("x"))
			{//新版本
				// 3.4 网络连接类型
				if(rReader.available() > 0)
					CGlobal.m_nConnectType = rReader.readInt();
				
				// 3.5 首页类型
				if(rReader.available() > 0)
					CGlobal.g_HomeStyle = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_strUserName = rReader.readString();
				
				if(rReader.available() > 0)
					CGlobal.m_strPassword = rReader.readString();
				
				if(rReader.available() > 0)
					CGlobal.m_nLock = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_nSessionID = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_sLogin_Type = rReader.readShort();
				
		        if(rReader.available() > 0)
		        {
		        	String strIMei = rReader.readString();
		        	CGlobal.m_strIMeiNum = strIMei;
		        }
		        
				if(rReader.available() > 0)
					CGlobal.g_nLoginServer = rReader.readInt();
			}
			else
			{
				CGlobal.m_nSessionID = Integer.parseInt(strTest);
				if(rReader.available() > 0)
					CGlobal.m_nLock = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_strPassword = rReader.readString();
				
				if(rReader.available() > 0)
					CGlobal.m_strUserName = rReader.readString();
				
				// 3.3 标志位 (v1.0)
				// 3.4 网络连接类型
				if(rReader.available() > 0)
					CGlobal.m_nConnectType = rReader.readInt();
				
				// 3.5 首页类型
				if(rReader.available() > 0)
					CGlobal.g_HomeStyle = rReader.readInt();
				
				if(rReader.available() > 0)
					CGlobal.m_sLogin_Type = rReader.readShort();
				
		        if(rReader.available() > 0)
		        {
		        	String strIMei = rReader.readString();
		        	CGlobal.m_strIMeiNum = strIMei;
		        }
		        
				if(rReader.available() > 0)
					CGlobal.g_nLoginServer = rReader.readInt();
			}
			
			// 校验数据
			if(CGlobal.m_strUserName == null)
			{
				CGlobal.m_strUserName = "";
			}
			else if(CGlobal.m_strUserName.length() > 11)
			{
				CGlobal.m_strUserName = CGlobal.m_strUserName.substring(0, 11);
			}
			
			if(CGlobal.m_strPassword == null)
			{
				CGlobal.m_strPassword = "";
			}
			else if(CGlobal.m_strPassword.length() > 6)
			{
				CGlobal.m_strPassword = CGlobal.m_strPassword.substring(0, 6);
			}
			
	        String imei = getIMeiNum();
	        if(imei != null && imei.length() > 0)
	        {
	        	CGlobal.m_strIMeiNum = imei;
	        }
	        
	        // With a saved user name and a device id, login type 0 becomes 1 and any other type
	        // becomes 2.
	        if(CGlobal.m_strUserName.length() > 0)
			{
	        	if(CGlobal.m_strIMeiNum.length() > 0 && CGlobal.m_sLogin_Type == 0)
		        {
	        		CGlobal.m_sLogin_Type = 1;
		        }
	        	else if(CGlobal.m_strIMeiNum.length() > 0)
	        	{
	        		CGlobal.m_sLogin_Type = 2;
	        	}
			}
			
			rReader.Close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(m_rLocalData != null)
			{
				m_rLocalData.CloseData();
				m_rLocalData = null;
			}
		}

		return true;
	}
	
	/** 
	 * 加载配置信息
	 */ 
	private void LoadSetting()
	{
		loadSetting();
		loadMySets();
		loadKeys();
	}
	
	/** 
	 * 保存配置信息
	 */ 
	private void SaveSetting()
	{
		//保存配置项
		saveSetting();
		
		//保存帐号登录信息
		SaveNameSettings();
	}

	/** 
	 * 保存配置信息
	 */ 
	public boolean saveSetting()
	{
		// Each section is written only when its dirty flag is set, and the flag is cleared only
		// after the write succeeds, so a failed write is retried on the next save. Always returns
		// true.
		if(m_rLocalData == null){
			// 打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		// 0. 保存按键设置
		try
		{
			// 0.1 如果设置过按键,保存
			if(CGlobal.g_nSetKey != 0 && CGlobal.g_bWantSaveKeys)
			{
				// Uses the same layout as the other records: the name, an offset int, the "x"
				// marker, then the eight key codes.
				String strSetName = "Keys";
				
				// 0.1 删除旧数据
				m_rLocalData.getData().DeleteData(strSetName);
				
				// 写入输出流
				DataWriter rWriter = new DataWriter();
				// 0.2 写头部
				rWriter.writeString(strSetName);
				rWriter.writeInt(rWriter.getBytes().length + 4);

				String strTest = "x";
				rWriter.writeString(strTest);
				
				// 0.4 写按键设置
				rWriter.writeInt(CGlobal.g_nKeyOK);
				rWriter.writeInt(CGlobal.g_nKeyCancel);
				rWriter.writeInt(CGlobal.g_nKeyUp);
				rWriter.writeInt(CGlobal.g_nKeyDown);
				rWriter.writeInt(CGlobal.g_nKeyLeft);
				rWriter.writeInt(CGlobal.g_nKeyRight);
				rWriter.writeInt(CGlobal.g_nKeySelect);
				rWriter.writeInt(CGlobal.g_nKeyClear);

				rWriter.m_bytOutStream.close();
				// 0.5 写入按键设置记录
				m_rLocalData.getData().updateData(strSetName, rWriter.m_bytOutStream.toByteArray());
				rWriter.Close();
				
				CGlobal.g_bWantSaveKeys = false;
			}
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
			
		// 1. 保存个人设置
		try
		{
			if (CGlobal.g_bWantSaveSets) {
				String strSetName = "MySets";

				// 1.1 删除旧数据
				m_rLocalData.getData().DeleteData(strSetName);
				// 写入输出流
				DataWriter rWriter = new DataWriter();
				
				// 1.2 写头部
				rWriter.writeString(strSetName);
				rWriter.writeInt(rWriter.getBytes().length + 4);

				// 1.3 写标志位
				String strTest = "x";
				rWriter.writeString(strTest);
				
				// 1.4 写版本
				int nVersion = 3;
				rWriter.writeInt(nVersion);
				
				int i = 0;
				for (i = 0; i < 30; i++) {
					rWriter.writeInt(CGlobal.m_pnParam[i]);
				}

				rWriter.writeInt(CGlobal.g_FontSize);
				
				rWriter.writeInt(CGlobal.m_nSpaceUp);
				rWriter.writeInt(CGlobal.m_nSpaceDown);
				
				// 自动刷新时间
				if (CGlobal.m_nFreshTimer < 5 || CGlobal.m_nFreshTimer > 999)
					CGlobal.m_nFreshTimer = 10;
				rWriter.writeInt(CGlobal.m_nFreshTimer);
				
				// 走马灯时间
				rWriter.writeInt(CStockManager.s_nInfoTime);
				
				// 数据源类型
				rWriter.writeInt(CGlobal.m_nDataType);

				// 上次自选股同步信息
				rWriter.writeInt(CGlobal.g_nLocalZXGDate);
				rWriter.writeInt(CGlobal.g_nLocalZXGTime);
				
				rWriter.writeInt(nVersion);

				rWriter.m_bytOutStream.close();
				// 1.5 写入个人设置记录
				m_rLocalData.getData().updateData(strSetName, rWriter.m_bytOutStream.toByteArray());
				rWriter.Close();
				
				CGlobal.g_bWantSaveSets = false;
			}
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
		
		if(m_rLocalData != null){
			m_rLocalData.CloseData();
			m_rLocalData = null;
		}

		return true;
	}
	
	/**
	 * Writes the "Setting" record in the field order loadSetting expects for the "x" format, only
	 * when g_bWantSaveSetting is set. Returns false if writing throws.
	 */
	public boolean saveNameSettings()
	{
		if(m_rLocalData == null){
			//打开数据库
			m_rLocalData = new LocalProxy(this, "emstock.db", "estock");
		}
		
		if (CGlobal.g_bWantSaveSetting) {
			// 1. 保存用户名设置
			try {
				// 1.1 删除旧数据
				String strSetName = "Setting";
				m_rLocalData.getData().DeleteData(strSetName);

				DataWriter rWriter = new DataWriter();
				rWriter.writeString(strSetName);
				rWriter.writeInt(rWriter.getBytes().length + 4);

				String strTest = "x";
				rWriter.writeString(strTest);

				rWriter.writeInt(CGlobal.m_nConnectType);
				rWriter.writeInt(CGlobal.g_HomeStyle);
				rWriter.writeString(CGlobal.m_strUserName);
				rWriter.writeString(CGlobal.m_strPassword);
				rWriter.writeInt(CGlobal.m_nLock);
				rWriter.writeInt(CGlobal.m_nSessionID);
				rWriter.writeShort(CGlobal.m_sLogin_Type);
				rWriter.writeString(CGlobal.m_strIMeiNum);
				rWriter.writeInt(CGlobal.g_nLoginServer);
				rWriter.m_bytOutStream.close();
				m_rLocalData.getData().updateData(strSetName, rWriter.m_bytOutStream.toByteArray());

				CGlobal.g_bWantSaveSetting = false;
				rWriter.Close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		if(m_rLocalData != null){
			m_rLocalData.CloseData();
			m_rLocalData = null;
		}

		return true;
	}
	
	/**
	 * Wrapper used by SaveSetting; the result of saveNameSettings is ignored.
	 */
	public void SaveNameSettings()
	{
		if(saveNameSettings())
		{}
	}
}
