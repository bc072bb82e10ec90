/*
 * Shows a welcome screen block that, when an IMEI or user name is present, checks the network,
 * sends a socket request and starts a background countdown thread, then switches to the main block
 * after a reply. InitBlock builds an optional ad image from a local database and a text view, and
 * SetContentView chooses between them by login state. Socket callbacks (ReadLogin, ReadData) post
 * Connected to the UI handler. Connected moves the countdown near its end and flags success, so
 * CThreadWait then posts BeforeDelete and Go2MainBlock. ConnectError, BeforeDelete and Destroy
 * push the counter past its limit to end the loop early.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.DataReader;
import cn.galvizo.data.LocalData;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;

//自定义欢迎页面
public class CBlockWelcome extends CBlock
{
	//欢迎页
	protected String m_strTitle = "欢迎使用操盘手";
	protected String m_strWelcome = "手机操盘手行情版，行情永不离线，不错过每一秒行情；"+
              "手机操盘手决策版，明确提示买卖时机，不错过每一个机会。云帆操盘手主力版，"+
			  "十档行情随手看，买卖决策+L2资金功能，操作选股一手抓。"+
              "操盘手全国统一客服热线：400-123-4567。";
	
	private TextView				m_textView		= null;
	private ImageView				m_imageview		= null;
	
	private CThreadWait			 	m_threadWait	= null;
	
	/**
	 * Snapshot of the global connect type taken at construction; OnKeyDown writes it back to
	 * CGlobal before leaving this block.
	 */
	private int						m_nConnectType	= CGlobal.m_nConnectType;
	/**
	 * Set only by Connected; CThreadWait reads it after the countdown to decide whether to switch
	 * to the main block.
	 */
	private boolean					m_bNetTryOK		= false;
	
	public CBlockWelcome(Context context) 
	{
		super(context);
	}
	
	public CBlockWelcome(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void InitBlock()
	{
		super.InitBlock();
		m_bJustIO = true;
		
		m_strRollDefault = "手机操盘手，透视股市的X光，客服热线：400-123-4567。";
		// The image and text views must exist before SetContentView, which picks the image when
		// not logged in and falls back to the text.
		InitImageView();
		InitTextView();
		
		SetContentView();
		this.setFocusable(true);
	
		// Without any credentials there is nothing to log in with, so control passes straight to
		// the main block.
		if(MustLogin())
		{
			StartTest();
		
			// The progress dialog opens only when m_bSocketed is not set; ReadLogin and
			// ConnectError dismiss it.
			if( !m_bSocketed )
			{
				if(m_progress == null)
			        InitProgressDialog();
				
				m_progress.setMessage("正在登录...");
			    m_progress.show();
			}
		}
		else	
			CStockManager.stock.SetMainBlock();
	}	
	
	public boolean isNetworkAvailable()
	{
        boolean bAviable = false;

        final ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
        	bAviable = false;
        else
        {
            // Returns true as soon as any entry reports CONNECTED; a missing service or a null
            // array leaves the result false.
            final NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null)
	        {
                for (int i = 0; i < info.length; i++)
	                if (info[i].getState() == NetworkInfo.State.CONNECTED){
	                	bAviable = true;
	                	break;
	                }
	        }
        }
                
        return bAviable;
	}

	public boolean NetWortTest()
	{
		boolean bTest = true;
		// Clearing the shared availability flag here makes StartTest skip both the countdown
		// thread and the socket request.
		if( !isNetworkAvailable() )
		{
			CThreadSocket.s_bNetworkAviable = false;
			DisConnected();
			bTest = false;
		}
		
		return bTest;
	}
	
	protected boolean SetMenuBar()
	{
		// The button is built once and reused on later calls.
		if(m_rlHome == null)
		{
			m_rlHome = addRelativeBar(R.drawable.caidan, "取消");
			OnClickListener myListener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					OnHomePage();
				}
			};
			m_rlHome.setOnClickListener(myListener);
		}

		return true;
	}
		
	public void SetContentView()
	{
		ScrollView contentview = (ScrollView)this.getViewById(R.id.e_scrolltextview);
		
		// When logged in, the text replaces the scroll content; otherwise the ad image is shown if
		// one was loaded, else the text.
		if(contentview != null && CGlobal.m_bLogined)
		{
			if(m_textView != null)
			{
				contentview.removeAllViewsInLayout();
				m_textView.setText(m_strWelcome);
				contentview.addView(m_textView);
			}
		}
		else if(contentview != null && !CGlobal.m_bLogined)
		{
			contentview.removeAllViews();
			if(m_imageview == null){
				m_textView.setText(m_strWelcome);
				contentview.addView(m_textView);
			}
			else
				contentview.addView(m_imageview);
		}
	}
			
	private void InitImageView()
	{
		InitImage();

		// Without a decoded bitmap no image view is made, so SetContentView shows the text
		// instead.
		if(m_rAdImg == null)
			return;

		{
			m_imageview = new ImageView(this.getContext());
			try{
				m_imageview.setBackgroundDrawable(new BitmapDrawable(m_rAdImg));
			} catch(Exception ex){
				ex.printStackTrace();
			}
 
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			m_imageview.setLayoutParams(params);
			m_imageview.setFocusable(false);
		}
	}
	
	private void InitImage()
	{
		// The stored record holds a skipped string, then ints for date, image length and offset.
		// The image must fill the record from the offset to its end: a 5000-byte record with
		// offset 40 needs length 4960, and any mismatch leaves m_rAdImg unset.
		if(!LocalData.isInDataBase(this.getContext(), "emstock.db"))
			return;
			
		LocalData rlocal = null;
		try
		{
			rlocal = LocalData.createLocalData(this.getContext(), "emstock.db", CBlock.CBW_ADIMG_NAME);
			byte[] byteData = rlocal.ReadData("adimgdata");
			if(byteData != null)
			{
				DataReader rReader = new DataReader("", byteData);
				rReader.readString();		
				m_nAdImgDate = (int)rReader.readInt();
				
				int nImgLen		= 	(int)rReader.readInt();
				int nOffset		= 	(int)rReader.readInt();
				if(nImgLen > 0 && nImgLen == byteData.length - nOffset)
					m_rAdImg = BitmapFactory.decodeByteArray(byteData, nOffset, nImgLen);
					
				rReader.Close();	
			}		
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the database even when reading or decoding throws.
			if(rlocal != null)
				rlocal.CloseData();
		}
	}
	
	private void InitTextView()
	{
		if(m_textView == null)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			m_textView = new TextView(this.getContext());
			m_textView.setLayoutParams(params);
			m_textView.setTextSize(CGlobal.g_FontSize);
		}
	}
	
	protected void ResizeAdImage(int width, int height)
	{
		if(m_rAdImg == null)
			return;
		
		// An image already at the target size is kept; any other size is replaced by a ZoomImage
		// copy.
		if(m_rAdImg.getWidth() == width && m_rAdImg.getHeight() == height)
			return;
		
		m_rAdImg = ZoomImage(m_rAdImg, width, height);
	}
	
	private void StartTest()
	{
		if( !NetWortTest() )
			return;
		
		// Starting the countdown first means its 20-second retries also cover this first request.
		m_threadWait = new CThreadWait();
		m_threadWait.start();
		
		StartSocket();
	}
	
	public void BeforeDelete()
	{
		super.BeforeDelete();
		
		if(m_threadWait != null)
		{
			// 999 is past the loop bound of 99, so the thread exits on its next check.
			m_threadWait.m_nCount = 999;
			m_threadWait = null;
		}
		
		// The ad bitmap is dropped only after login; before login it stays in use.
		if(CGlobal.m_bLogined)
			m_rAdImg = null;
	}
		
	protected void OnKeyDown( int keyCode )
	{
		// Any of these keys leaves the welcome screen at once, restoring the connect type saved at
		// construction.
		if(keyCode == CGlobal.g_nKeyOK || keyCode == CGlobal.g_nKeyCancel || keyCode == 42 || keyCode == 35 || keyCode == CGlobal.g_nKeySelect)
		{
				CGlobal.m_nConnectType 	= m_nConnectType;
				
				BeforeDelete();
				
				CStockManager.stock.SetMainBlock();
		}
		else if(keyCode == CGlobal.g_nKeyUp)
		{
		}
		else if(keyCode == CGlobal.g_nKeyDown)
		{
		}
		
	    return;
	}
	
	protected void Connected()
	{
		// With the counter at 97, two more one-second ticks (98, 99) end the loop, giving a short
		// pause before the automatic switch.
		m_threadWait.m_nCount = 97;
		m_bNetTryOK = true;
		
		m_MenuBar.RemoveAllBar();
		addRelativeBar(R.drawable.caidan, "确定").setOnClickListener(new	OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				OnHomePage();
			}
		});
	}
	
	public void ConnectError()
	{
		m_threadWait.m_nCount = 999;
		// Called on the socket thread; Dialog.dismiss may be called from any thread.
		if(m_progress != null)
			m_progress.dismiss();
		
		// The menu bar is rebuilt only while this block is still the one on screen.
		if(CStockManager.stock.m_block == this)
		{
			m_MenuBar.RemoveAllBar();
			addRelativeBar(R.drawable.caidan, "确定").setOnClickListener(new	OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					OnHomePage();
				}
			});
		}
	}
	
	public boolean MustLogin()
	{
		// A non-empty IMEI or a non-empty user name is enough to require login.
		if( (CGlobal.m_strIMeiNum != null && CGlobal.m_strIMeiNum.length() != 0) ||
			(CGlobal.m_strUserName != null && CGlobal.m_strUserName.length() != 0) )
			return true;
		
		return false;
	}
	
	public void RequestData()
	{
		if( !MustLogin() )
			CStockManager.stock.SetMainBlock();
		else
			super.RequestData();
	}
	
	public short GetIOType()
	{
		return 2;
	}
	
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		try
		{
			// The socket thread is told to exit after this one reply; Connected is posted because
			// it changes views.
			ts.m_bExit = true;
			
			if(m_handler != null)
			{
				m_handler.post(new Runnable(){
				public void run()
				{
					Connected();
				}});
			}
		}
		catch(Exception exp){}
		
		return true;
	}
	
	public void ReadLogin(DataInputStream dis, CThreadSocket ts)
	{
		super.ReadLogin(dis, ts);
		
		Runnable updateContent = new Runnable(){
			public void run()
			{
				if(m_progress != null)
				  m_progress.dismiss();
				
				SetContentView();
				Connected();
			}
		};
		// The dismiss, content refresh and Connected all run through the handler on the UI thread.
		m_handler.post(updateContent);
	}
	
	public void WriteData(DataOutputStream dos)
	{
		try
		{
			// Two ints make 8 bytes, the length GetDataLength reports when not logged in.
			dos.writeInt(203);
			dos.writeInt(0);
		} 
		catch (Exception ex) {}	
	}
	
	public int  GetDataLength(){return CGlobal.m_bLogined ? 4 : 8;}
	public short GetDataType(){  return CGlobal.m_bLogined ? (short) 0 : (short) 1101; }
	
	protected void Destroy()
	{
		if(m_threadWait != null)
		{
			m_threadWait.m_nCount = 999;
			m_threadWait = null;
		}
		
		m_scrollview = null;
		
		m_textView = null;
		m_strWelcome = null;
		
		m_imageview = null;
		
		super.Destroy();
	}
	
	class CThreadWait extends Thread
	{
		protected int m_nCount = 0;

		public void run()
		{
			try 
			{
				// Each tick sleeps one second, and ticks 20, 40, 60 and 80 call StartSocket again.
				// Clearing CStock.m_bStarted stops the thread without navigating.
				while(m_nCount < 99)
				{
					if(!CStock.m_bStarted)
						return;
					
					m_nCount++;
					
					sleep(1000);
					if(m_nCount % 20 == 0)
					{
						if(CStock.m_bStarted)
							StartSocket();
						else
							return;
					}
				}
				
				// The switch happens only after a successful connect, and it is posted so
				// BeforeDelete and the block change run on the UI thread.
				if(m_bNetTryOK && CStock.m_bStarted)
				{
					if(m_handler != null)
					{
						m_handler.post(new Runnable(){
							public void run()
							{
								BeforeDelete();
								Go2MainBlock();
							}
						});
					}
				}
			}
			catch (Exception ex){ex.printStackTrace();}
		}
	}
	
	protected void Go2MainBlock()
	{
		// A late post must not replace a block the user has already moved to.
		if(CStockManager.stock.m_block == this)
			CStockManager.stock.SetMainBlock();
	}	
}
