/*
 * Shows the most recent trade-by-trade records for one security as a scrolling table. WriteData
 * builds an 11-byte request holding the goods ID, whether the close price and name are still
 * wanted, how many records were already received, and how many rows to send. ReadData decodes the
 * bit-packed reply into CBar rows and merges them into m_vBar under its lock. It then trims the
 * list and recomputes column positions in calcPos, and posts a relayout and redraw to the UI
 * thread. OnDraw draws the last page of rows with time, price, a change marker and volume,
 * followed by either a trade count or three open-interest columns, depending on CGoods.IsGZQH.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;

import cn.galvizo.BitEncode.BitStream;
import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.data.CGoods;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////
//成交明细
/////////////////////////////////////////////////////////////////////////////
public class CBlockBargain extends CBlockGoods 
{	
	/**
	 * Shared between the socket thread (ReadData, calcPos) and the UI thread; writers lock it, and
	 * OnDraw draws from a copy.
	 */
	private Vector<CBar> m_vBar = new Vector<CBar>(); //成交
	/**
	 * Right edges of the price, volume and two open-interest columns, set by calcPos and used as
	 * right-aligned x positions in OnDraw.
	 */
	private int m_nXPrice = 0;
	private int m_nXCurVol = 0;
	private int m_nXO = 0;
	private int m_nXI = 0;
	private boolean m_bIsGZQH = false;
	/**
	 * Sent in every request; set to 0 once a reply carries the close price and name (status bit
	 * 8), and reset to 1 by InitData.
	 */
	protected byte m_bWantClose = 1;	//是否需要收盘价格
	/**
	 * Echoed in the next request once a reply has been read; before that WriteData sends 0.
	 */
	protected int m_nTotal = 0;//一共返回了多少数据(据此可以认为下了多少成交明细)
		
	public CBlockBargain(Context context)
	{
		super(context);
		
		// Creates the detector only when neither field is already set, so one built earlier is not
		// replaced.
		if(m_gesturedetector == null && m_GestureListener == null)
			m_gesturedetector = new GestureDetector(m_GestureListener = new CBlockGoods.GoodsGestureListener());		
	}
	
	public CBlockBargain(Context context, AttributeSet attrs) { 
		
		super(context, attrs);
		
		if(m_gesturedetector == null && m_GestureListener == null)
			m_gesturedetector = new GestureDetector(m_GestureListener = new CBlockGoods.GoodsGestureListener());		
	}

	private String m_strTitle = null;
	/**
	 * Sets the block to return to and the fixed title, and allows the goods to be changed.
	 */
	public void InitBargain(CBlock blockBack)
	{
		m_blockBack = blockBack;
	
		m_strTitle = "成交明细";
		m_strBlockTitle = m_strTitle;

		m_bCanSetGoods = true;
				
	}	

	/////////////////////////////////////////////////////////////////////////////
	//绘图和移动功能
	@Override
	public void InitBlock() 
	{ 
		super.InitBlock();
		
		ShowCycleSubMenu();
	}
	
	@Override
	public void Size()
	{
		m_nScreenHeight = getHeight();
		m_nScreenWidth = getWidth();
			
		//最小字体
		m_paint.setTextSize(CGlobal.g_FontSize - 2);	
		// Row height is the ascent of the small font plus one pixel; calcPos below relies on the
		// width just stored.
		m_nLineHeight = 1.0f + -m_paint.ascent();	
				
		calcPos();
	}

    protected void ShowCycleSubMenu()
	{
    	m_SubTitleBar = (CSubTitleBar) getViewById(R.id.cstock_subtitle);
    	if(m_SubTitleBar != null){
    		m_SubTitleBar.ClearData();
    	}
	}	

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    	  
    	    setMeasuredDimension(measureWidth(widthMeasureSpec),
    	                measureHeight(heightMeasureSpec));      
    }	

    /**
     * EXACTLY uses the given size; otherwise 320, capped by an AT_MOST limit; 5 is subtracted in
     * every case, so EXACTLY 480 gives 475.
     */
    private int measureWidth(int measureSpec) {
    	int result = 0;
    	int specMode = MeasureSpec.getMode(measureSpec);
    	int specSize = MeasureSpec.getSize(measureSpec);
    	if (specMode == MeasureSpec.EXACTLY) {
    		// We were told how big to be
    		result = specSize;
    	} else {
    		// Default width
    		result = 320;
    		if (specMode == MeasureSpec.AT_MOST) {
    			// Respect AT_MOST value if that was what is called for by measureSpec
    			result = Math.min(result, specSize);
    	    	}
    	}
    	return result-5;
   }

   private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Rows are sized by ascent plus one pixel, slightly differently from m_nLineHeight in
		// Size.
		int mAscent = (int) -m_paint.ascent()+1;
			if (specMode == MeasureSpec.EXACTLY) {
				// We were told how big to be
				result = specSize;
			} else {
				// Measure the text (beware: ascent is a negative number)
				int nCount = m_vBar.size();
				// Room for at least a full page plus 1.5 rows; e.g. 3 bars, 10 lines per page,
				// ascent 20 gives (10+1.5)*20 = 230 plus top spacing and padding.
				result = (int) (((nCount > m_nLinesPerPage ? nCount : m_nLinesPerPage) + 1.5) * mAscent)
						+ CGlobal.m_nSpaceUp + getPaddingTop()
						+ getPaddingBottom();

				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(result, specSize);
				}
			}

			return result;

	}

    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected void OnDraw(Canvas canvas)
	{	
    	////////////////////////////////////////////////////////////////////////
    	//最小字体
    	int nFontSize = CGlobal.g_FontSize - 2;    	
    	
    	m_paint.setTextSize(nFontSize);
		//取得时间宽度
		float nTimeWidth = m_paint.measureText("15:00");
			
		m_paint.setTextSize(nFontSize);
		CField field = new CField(m_paint);
		field.m_nGoodsID = m_goods.m_nGoodsID;  
		field.m_nClose = m_goods.m_nClose;  
		
		// Baseline of the header row with the goods name; data rows start one line below it.
		float fStartY = CGlobal.m_nSpaceUp + getPaddingTop()-m_paint.ascent();	//区域上方的间隔
		////////////////////////////////////////////////////////////////////////
		//显示商品名称
		if(m_goods.m_strName.length() != 0)
		{
			m_paint.setColor(CGlobal.g_rgbHighlight);
			
			m_paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(m_goods.m_strName, m_nWidthLogo, fStartY, m_paint);				
	    }
		else
		{ 
			// With no name yet, the header shows the goods ID through CField instead.
			field.m_sID = -1; //显示参数ID			
			field.m_lValue = m_goods.m_nGoodsID;
			field.Draw(canvas, m_nWidthLogo, fStartY, Paint.Align.LEFT);							
		}
		//////////////////////////////////////////////////////////////////////////
		m_paint.setColor(CGlobal.g_rgbText);
		// A snapshot, so rows added or trimmed by ReadData mid-draw do not shift indexes here.
		Vector<CBar> vBar = new Vector<CBar>(m_vBar);
		int nBar = vBar.size();
		if(m_bSocketed != true)
		{
			m_paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("正在下载数据, 请稍等...", 0, fStartY-m_paint.ascent(), m_paint);
		}
		else if(nBar == 0)
		{
			m_paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("没有相关信息!", 0, fStartY-m_paint.ascent(), m_paint);
			
		}
		else	//显示一行
		{
			//需要从第一个显示的元素找到它的前一个元素
			int nFirst = nBar-m_nLinesPerPage;	//从此处开始显示
			// Only the last m_nLinesPerPage bars are drawn; e.g. 12 bars and 10 lines start at
			// index 2, and bar 1 seeds nPriceLast so the first visible row can still get a change
			// marker.
			if( nFirst < 0)
				nFirst = 0;
			
			int nMinLast = 0, nPriceLast = 0;	
			if(nFirst > 0)
			{
				nPriceLast = vBar.elementAt(nFirst-1).m_nPrice;				
			}
			for(int i=nFirst;i<nBar;++i)
			{	
				// Row i sits (i-nFirst+1) lines below the header.
				float nY = m_nLineHeight*(i-nFirst+1) + CGlobal.m_nSpaceUp - m_paint.ascent();
				
				CBar bar = vBar.elementAt(i);
				// m_nTime packs HHMMSS; e.g. 93105 gives nMin 931 and nSec 5, drawn as "09:31", or
				// as ":05" when the previous row is in the same minute.
				int nMin = bar.m_nTime/100;
				int nSec = bar.m_nTime%100;
				// The first drawn row always shows the full time because nMinLast starts at 0.
				if(nMinLast != 0 && nMinLast == nMin)	//在同一分钟内的变化显示秒数
				{
					String str = ":"+CGlobal.Int2String(nSec,2);
					CGlobal.drawString(canvas, str, nTimeWidth, nY + (m_nLineHeight - CGlobal.g_fSmallFontHeight)/2.0f, Paint.Align.RIGHT, CGlobal.g_rgbText, 13.0f, m_paint);
				}
				else
				{
					m_paint.setTextSize(nFontSize);					
					m_paint.setColor(CGlobal.g_rgbText);
					
					String str = CGlobal.Int2String(nMin/100,2)+":"+CGlobal.Int2String(nMin%100,2);
					m_paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(str, nTimeWidth, nY, m_paint);
				}
				
				m_paint.setTextSize(nFontSize);
				field.m_sID = 2; //显示参数ID
				field.m_lValue = bar.m_nPrice;
				field.Draw(canvas, m_nXPrice, nY, Paint.Align.RIGHT);	

				// A marker appears only when the price differs from the previous row: 1 for a
				// rise, -1 for a fall.
				if(nPriceLast > 0 && nPriceLast != bar.m_nPrice) //变价才显示
				{
					byte bBS;
					if(nPriceLast < bar.m_nPrice)
						bBS = 1;
					else
						bBS = -1;
					
					m_paint.setColor(CGlobal.GetColor(bBS, 0));
					CGlobal.DrawBS(canvas, bBS, m_nXPrice+5, nY+CGlobal.g_nFontHeight/2-4, m_paint);
				}
				
				field.m_sID = -8; //显示参数ID
				field.m_lValue = bar.m_lCurVol;
				field.m_bBS = bar.m_bBS;
				field.Draw(canvas, m_nXCurVol, nY, Paint.Align.RIGHT);				

								
				//成交笔数				
				if(!m_bIsGZQH)
				{
					field.m_sID = 7; //显示参数ID
					field.m_lValue = bar.m_nTradeNum;
					field.Draw(canvas, m_nScreenWidth, nY, Paint.Align.RIGHT);
				}
				else
				{
					m_paint.setColor(CGlobal.g_rgbText);

					// For these goods the field carries the open-interest change and the volume,
					// drawn as three columns with IDs -9, -10 and -11.
					field.m_sID = -9; //显示参数ID
					field.m_lValue = bar.m_lOI;
					field.m_lCurVol = bar.m_lCurVol;
					field.m_bBS = bar.m_bBS;
					field.Draw(canvas, m_nXO, nY, Paint.Align.RIGHT);

					field.m_sID = -10; //显示参数ID
					field.Draw(canvas, m_nXI, nY, Paint.Align.RIGHT);
					
					field.m_sID = -11; //显示参数ID
					field.Draw(canvas, m_nScreenWidth, nY, Paint.Align.RIGHT);
				}
				
				
				// Carried to the next row for the same-minute and price-change tests.
				nMinLast = nMin;
				nPriceLast = bar.m_nPrice;
			}
		}		
	}	
	
	/////////////////////////////////////////////////////////////////////////////
	//网络功能	
	@Override
	protected void InitData()
	{
		// Clears everything so the next request starts from zero records and asks for the close
		// price again.
		m_bSocketed = false;   
		m_bWantClose = 1;
		m_nTotal = 0;
		
		m_vBar.removeAllElements();	//成交	
	}
		
	@Override
	protected void OnInput(String strInput)
	{
		super.OnInput(strInput);
		
		return;
	}
		
	@Override
	public int GetMenuItem()
	{
		return 5;
	}
	
	@Override
	public boolean ReadData(final DataInputStream dis, final CThreadSocket ts)
	{
		boolean bOK = true;
		try
		{
			// The reply starts with a goods ID; when it differs from the current goods, the rest
			// is skipped and m_bSocketed stays as it was, but calcPos and the UI refresh still
			// run.
			int nGoodsID = dis.readInt();
			if(nGoodsID == m_goods.m_nGoodsID) 
			{ 
				m_bIsGZQH = CGoods.IsGZQH(nGoodsID);	//是否为股指期货
				
				byte bStatus = dis.readByte();
				// Status bits: 1 sets the socket thread's exit flag, 2 means trade data follows, 8
				// means the close price and name come first.
				if((bStatus&1) != 0)	
					ts.m_bExit = true;
				if((bStatus&2) != 0)	
				{
					if((bStatus&8) != 0)	
					{
						m_bWantClose = 0;
						m_goods.m_nClose = dis.readInt();	//读取收盘价格
						m_goods.m_strName = CGlobal.ReadString(dis);	//读取名称
						CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID, m_goods.m_strName);
					}
					BitStream ds = new BitStream(dis);

					int nTotal = ds.DecodeData(BitStream.BC_BARGAIN_NUMBER, null, false);
					
					byte bClear = (byte) ds.ReadDWORD(1, true);
					Vector<CBar> vBar = new Vector<CBar>();
					
					byte bDiv10 = (byte)ds.ReadDWORD(1, true);
					// When the flag is set, prices arrive divided by 10, so a decoded 1234 becomes
					// 12340 in bar.m_nPrice.
					if(bDiv10 == 0)	//未压缩,单位是元
						m_goods.m_nPriceDivide = 1;
					else //单位是角
						m_goods.m_nPriceDivide = 10;
					
					int nTime = 0;	int nPrice = 0;			
					XInt32 xOIBase = new XInt32();	//初始持仓量
					XInt32 xOI = null;				//当前持仓量
					int nCount = ds.DecodeData(BitStream.BC_TRADE_NUMBER, null, false);
					for(int i=0;i<nCount;++i)
					{
						CBar bar = new CBar();
						xOI = new XInt32();
						if(i == 0)
						{
							// Only the first record carries an absolute 18-bit time and an
							// absolute price; later ones carry a seconds offset and a price
							// difference from the previous record.
							bar.m_nTime = ds.ReadDWORD(18, true);						
							nPrice = ds.DecodeData(BitStream.BC_BARGAIN_PRICE, null, false);
						}
						else
						{
							int nSecondsDiff = ds.DecodeData(BitStream.BC_BARGAIN_TIMEDIFF, null, false);
							bar.m_nTime = CGlobal.AddSeconds(nTime, nSecondsDiff);
							nPrice = ds.DecodeData(BitStream.BC_BARGAIN_PRICE_DIFFS, new Integer(nPrice), false);
						}
						bar.m_nPrice = nPrice * m_goods.m_nPriceDivide;
							
						if(!m_bIsGZQH)//股票及其他goods
						{
							bar.m_nTradeNum = ds.DecodeData(BitStream.BC_BARGAIN_TRADENUM_DIFF, null, false);
							bar.m_lCurVol = ds.DecodeXInt32(BitStream.BC_BARGAIN_VOL, null, false).GetValue();
							// A 2-bit field minus one, giving a direction from -1 to 2.
							bar.m_bBS = (byte) (ds.ReadDWORD(2, true) - 1);
						}
						else	//期货GoodsQH
						{
							bar.m_lCurVol = ds.DecodeXInt32(BitStream.BC_BARGAIN_QH_VOL, null, false).GetValue();
							bar.m_bBS = (byte) (ds.ReadDWORD(2, true) - 1);
							// The first record reads a base open interest and then its own value;
							// later values are decoded relative to the previous record, because
							// xOIBase is replaced at the end of each pass.
							if(i == 0)//第一条先读初始持仓量作参考
							{
								xOIBase = ds.DecodeXInt32(BitStream.BC_BARGAIN_QH_OI, null, false);
								xOI = ds.DecodeXInt32(BitStream.BC_BARGAIN_QH_OI, null, false);
							}
							else
								xOI = ds.DecodeXInt32(BitStream.BC_BARGAIN_QH_OI, xOIBase, false); 

							// So m_lOI is the change in open interest from the previous record,
							// not the total.
							bar.m_lOI = xOI.GetValue() - xOIBase.GetValue(); 					
						}
						xOIBase = xOI;
						vBar.addElement(bar);
						
						nTime = bar.m_nTime;
					}			
					// Records are merged only after the whole block decodes; a bClear flag
					// replaces the old rows instead of appending.
					synchronized(m_vBar)
					{
						if(bClear != 0)
							m_vBar.removeAllElements();
						m_vBar.addAll(vBar);
						m_nTotal = nTotal;
					}
				}
				m_bSocketed = true;
			}
		}
		catch(Exception e)
		{
			// Any read or decode failure drops this block's records and reports false; the UI
			// refresh still runs.
			bOK = false;
		}
		
		calcPos();
		// Layout and redraw must happen on the UI thread, so they are posted to the handler.
		m_handler.post(new Runnable(){
			@Override
			public void run(){	
				if(m_progress != null)
					m_progress.dismiss();			
				ReSetTitle();
				requestLayout();	
				invalidate();				
			}
		});		
		
		return bOK;					
	}
    
    protected void calcPos()
	{  
    	int nSize = m_vBar.size();
    	if(nSize == 0)
    		return;
    	
    	//若数据很多只保留能够显示的数据
    	int i = 0;
    	synchronized(m_vBar)
    	{
    		nSize = m_vBar.size();
    		// Keeps at most m_nLinesPerPage+1 bars; e.g. 15 bars and 10 lines remove 4, and the
    		// extra bar feeds the price comparison in OnDraw.
    		for(i=0;i<nSize-m_nLinesPerPage-1;++i)
    			m_vBar.removeElementAt(0);
    	}
    	
    	long lMaxVolume = 0;
    	int nMaxTradeNum = 0;
    	long lMaxOI = 0;
    	synchronized(m_vBar)
    	{
    	nSize = m_vBar.size();
    	for(i=0;i<nSize;++i)
    	{
    		CBar bar = m_vBar.elementAt(i);
    		if(i == 0 || lMaxVolume < bar.m_lCurVol) 
    			lMaxVolume = bar.m_lCurVol;
    		if(i == 0 || nMaxTradeNum < bar.m_nTradeNum) 
    			nMaxTradeNum = bar.m_nTradeNum;
    		
    		// For non-futures, lMaxOI starts at 0 and only grows; it is used only in the futures
    		// layout.
    		if((m_bIsGZQH && i == 0) || lMaxOI < bar.m_lOI) 
    			lMaxOI = bar.m_lOI;
    	}
    	}
    	
    	//时间的宽度
		float nTimeWidth = m_paint.measureText("15:00");
		//收盘价格的宽度
		float nPriceWidth = m_paint.measureText(CGoods.Price2String(m_goods.m_nClose, m_goods.m_nGoodsID)) + 8.0f;
		//成交量的宽度
		float nVolumeWidth = m_paint.measureText(CGoods.Volume2String(lMaxVolume, m_goods.m_nGoodsID)) + 8.0f;
		
		if(!m_bIsGZQH)	//股票及其他GOODS
		{
			//成交笔数宽度
			float nTradenumWidth = m_paint.measureText(String.valueOf(nMaxTradeNum));
			//价格列
			m_nXPrice = ((int) (m_nScreenWidth + nTimeWidth*2 + nPriceWidth*2 - nVolumeWidth - nTradenumWidth)/3)-8;
			//成交量列
			m_nXCurVol = (int) (m_nScreenWidth*2 + nTimeWidth + nPriceWidth + nVolumeWidth - nTradenumWidth*2)/3;
		}
		else	//期货GoodsQH
		{
			// Measured on ten times the largest open-interest change, which leaves extra room.
			float nOIWidth = m_paint.measureText(String.valueOf(lMaxOI*10));//持仓量宽度	
			//价格列
			m_nXPrice = ((int) (m_nScreenWidth + nTimeWidth + nPriceWidth + nPriceWidth/2 - nVolumeWidth - nOIWidth*2)/3)-8;
			//成交量列及持仓相关列
			
			m_nXCurVol = (int) (m_nScreenWidth*2 + nTimeWidth + nPriceWidth + nPriceWidth/2 + nVolumeWidth - nOIWidth*2 - nOIWidth*2)/4;
			m_nXO = (int) (m_nScreenWidth*3 + nTimeWidth + nPriceWidth + nPriceWidth + nVolumeWidth  + nOIWidth - nOIWidth)/5;
			m_nXI = (int) (m_nScreenWidth*4 + nTimeWidth + nPriceWidth + nPriceWidth + nVolumeWidth  + nOIWidth*2 + nOIWidth*2)/6;
		}
	}
    
	/////////////////////////////////////////////////////////////////////////////
	//基类实现
	@Override
	public void WriteData(DataOutputStream dos)
	{		
		try
		{			
			// Writes 4+1+4+2 bytes, matching the 11 returned by GetDataLength.
			dos.writeInt(m_goods.m_nGoodsID);
			dos.writeByte(m_bWantClose);
			if(m_bSocketed)
				dos.writeInt(m_nTotal);
			else
				dos.writeInt(0);		
			
			//请求条数
			dos.writeShort( (short) (m_nLinesPerPage + 1));
		}
		catch (Exception e) {} 
		return;				
	}	
   
	  @Override
	  public int GetDataLength()   //得到数据包的长度
	    {
	    	return 11;
	    }
	  
		@Override
		public short GetDataType()
		{
			return 21503;
		}	
		

		protected void AddButton()
		{
		}
	
		class CBar
		{
			/**
			 * One trade row; m_nTime is HHMMSS, m_nPrice is already multiplied by m_nPriceDivide,
			 * and m_lOI holds the open-interest change.
			 */
			int m_nTime;	//成交时间
			int m_nPrice;	//成交价格
			/*股票成交量*/int m_nVolume;
			long m_lCurVol;	//当前成交量
			/*股票交易笔数*/int m_nTradeNum;
			/*期货持仓量*/long m_lOI;
			byte m_bBS; //买卖方向
		}
}
