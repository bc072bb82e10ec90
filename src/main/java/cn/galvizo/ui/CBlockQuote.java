/*
 * A stock-quote panel that draws one security's fields as a two-column grid of labelled values,
 * and decodes the server's quote packets into the shared CGoods record. ReadData runs off the UI
 * thread: it fills m_goods and the index/futures flags, then posts a redraw. OnDraw reads those
 * flags to pick one of four label/ID tables and draws the rows from m_nStart onward. m_nStart is
 * counted in rows of two fields, and both the key handler and ReadData keep it inside the current
 * table. WriteData and GetDataLength describe the 13-byte request sent to fetch the quote.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;

import cn.galvizo.BitEncode.BitStream;
import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.CGoods;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockQuote extends CBlockGoods
{
	private int m_nStart = 0;
	private boolean m_bIndex = false;
	private boolean m_bIndexData = false;
	private boolean m_bGZQH = false;
	private boolean m_bGZQHData = false;
	
	/**
	 * Field IDs for an ordinary stock, matched by index to m_pstrFieldName. The first 18 entries
	 * are quote fields. The remaining 20 pair an order-book level (IDs 56 to 65) with a volume ID
	 * 20 higher (76 to 85), whose label is empty.
	 */
	private short[] m_psFieldID = {2, 39, 41, 1, 42, 3, 5, 4, 27, 0, 6, 40, 91, 92, -5, 29, -7, -6, 
								   56, 76, 
								   57, 77, 
								   58, 78, 
								   59, 79, 
								   60, 80, 
								   61, 81, 
								   62, 82, 
								   63, 83, 
								   64, 84, 
								   65, 85};
	/**
	 * Labels for m_psFieldID, same length (38). An empty label leaves the left part of that cell
	 * blank, so only the value and its volume bar show.
	 */
	private String[] m_pstrFieldName = {"成交","均价","涨跌","开盘","涨幅","最高","总手","最低","现手","昨收","金额","量比","换手","5日","外盘","内盘","委比","","卖五","","卖四","","卖三","","卖二","","卖一","","买一","","买二","","买三","","买四","","买五",""};
	
	/**
	 * Index fields. The last three are shown only when the server flags index data (m_bIndexData).
	 */
	private short[] m_psIndexID = {2, 0, 41, 1, 42, 3, 5, 4, 6, 40, 97, 98, 99};
	private String[] m_pstrIndexName = {"成交","昨收","涨跌","开盘","涨幅","最高","总手","最低","金额","量比","上涨","平盘","下跌"};
	
	/**
	 * Layout for futures: the top two rows hold one level of order book with volumes (IDs 80 and
	 * 81), followed by the quote fields (28 entries).
	 */
	private short[] m_psGZQH_ID = {60, 80, 
								   61, 81, 
								   2, 39, 41, 1, 42, 3, 5,
								   4, 27, 40, 6, 
								   46, 14, 13, 
								   12, -11, 16, 
								   17, 18, 19, 49, 50, 29, -5};
	private String[] m_psGZQH_Name = {"卖一","","买一","","最新","均价","涨跌","开盘","涨幅","最高","总手","最低","现手","量比","金额",
		                              "震幅","持仓","日增","增仓","开平","结算","前结","基差","差幅","涨停","跌停","内盘","外盘"};
										      
	/**
	 * Layout for Hong Kong goods (20 entries). Like the futures table, positions 0 to 3 are the
	 * order-book rows that get volume bars.
	 */
	private short[] m_psHK_ID = {60, 80, 
		 						 61, 81, 
		 						 2, 39, 41, 1, 42, 3,
		 						 5, 4, 27, 94, 6, 
		 						 40, 91, 92, 
		 						 -5, 29};
	private String[] m_psHK_Name = {"卖一","","买一","","最新","均价","涨跌","开盘","涨幅","最高","总手","最低","现手","按盘","金额",
		                            "量比","换手","5日","外盘","内盘"};
		                                      
	/**
	 * The gesture detector and listener are created only when both are still null, so a base class
	 * that has already set them keeps its own.
	 */
	public CBlockQuote(Context context)
	{
		super(context);
		if(m_gesturedetector==null&&m_GestureListener==null){
			m_GestureListener=new GoodsGestureListener();
			m_gesturedetector = new GestureDetector(m_GestureListener);
	    }
	}
	
	public CBlockQuote(Context context,AttributeSet attrs) {
		super(context,attrs);
		if(m_gesturedetector==null&&m_GestureListener==null){
			m_GestureListener=new GoodsGestureListener();
			m_gesturedetector = new GestureDetector(m_GestureListener);
	    }
	}
	
	/**
	 * Must be called before the block is shown. It sets the block to return to, resets scrolling
	 * to the first row, and sets the caption strings the base block displays.
	 */
	public void InitQuote(CBlock blockBack)
	{
		m_blockBack = blockBack;
		m_nStart = 0;
		m_bCanSetGoods = true;	
		m_strOK = "菜单";
		m_strBlockTitle = "行情";
	}
	
	public void OnDestroy()
	{
		super.OnDestroy();
	}
	
	/**
	 * Line height is the text ascent at the panel font size plus 2 pixels. OnDraw and the paging
	 * logic space rows with this value.
	 */
	public void Size()
	{
		requestLayout();
		m_nScreenHeight = getHeight();
		m_nScreenWidth = getWidth();
		
		m_paint.setTextSize(CGlobal.g_FontSize - 2);
		m_nLineHeight = -m_paint.ascent() + 2;
	}
	
	public void InitBlock()
	{
		super.InitBlock();
	}
	
	/**
	 * Picks the table in priority order: futures, then HK, then ordinary stock, then index. For an
	 * index without index data the count is 13 - 3 = 10, which hides the three breadth fields.
	 */
	private int GetFieldNum()
	{
		int nField;
		boolean isHK = CGoods.IsHK(m_goods.m_nGoodsID);
		if(m_bGZQH)
			nField = m_psGZQH_ID.length;
		else if(isHK)	
			nField = m_psHK_ID.length;
		else if(!m_bIndex)
			nField = m_psFieldID.length;
		else if(!m_bIndexData)
			nField = m_psIndexID.length - 3;	// 指数行情没有上涨、平盘、下跌
		else
			nField = m_psIndexID.length;	
		
		return nField;
	}
	
	/**
	 * Draws a header row (goods ID and time), then up to m_nLinesPerPage rows of two fields each.
	 * Fields are taken from position m_nStart*2 of the table chosen by the same flags GetFieldNum
	 * uses.
	 */
	protected void OnDraw(Canvas canvas)
	{
		long lMax = 1;
		int i, nPos, nFontSize;
		float nLeft, nRight, nY;
		
		int nField = GetFieldNum();
		
		nFontSize = CGlobal.g_FontSize - 2;
		CField field = new CField(m_paint);
		field.m_nGoodsID = m_goods.m_nGoodsID;
		field.m_nClose = m_goods.m_nClose;
		boolean isHK = CGoods.IsHK(m_goods.m_nGoodsID);
		
		m_paint.setTextSize(nFontSize);
		
		float nFontY;
		nLeft = getPaddingLeft() + m_nWidthLogo;
		nFontY = getPaddingTop() + CGlobal.m_nSpaceUp - m_paint.ascent();
		if(m_goods.m_strName.length() != 0)
		{				
			m_paint.setColor(CGlobal.g_rgbHighlight);
			m_paint.setTextAlign(Paint.Align.LEFT);
		}
		// ID -2 makes CField draw the goods identifier instead of a quote value.
		field.m_sID = -2;
		field.m_lValue = m_goods.m_nGoodsID;
		field.Draw(canvas, nLeft, nFontY, Paint.Align.LEFT);
		
		// Width reserved at the right of order-book value cells for the volume bar, measured as
		// six digits.
		float nWidthVolume = m_paint.measureText("000000");
		nRight = m_nScreenWidth - getPaddingRight();
		m_paint.setColor(CGlobal.g_rgbHighlight);
		// m_nTime is packed as HHMMSS. For example 143005 gives 143005/10000 = 14 and
		// 143005%10000/100 = 30.
		String str = String.valueOf(m_goods.m_nTime / 10000) + ":" + CGlobal.Int2String(m_goods.m_nTime % 10000 / 100, 2);
		m_paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, nRight, nFontY, m_paint);
		
		// 五档行情的最大值
		if(!m_bIndex)
		{
			// Scales the bars to the largest order-book volume. It scans IDs 76 to 85 for stocks,
			// or 80 to 81 for futures and HK. lMax starts at 1, so the bar division below never
			// divides by zero.
			short max = (!m_bGZQH && !isHK) ? (short)85 : (short)81;
			for(short s = (!m_bGZQH && !isHK) ? (short)76 : (short)80; s <= max; s++)
			{
				long l = m_goods.GetValue(s);
				if(lMax < l)
					lMax = l;
			}
		}
		
		// 打印盘口信息
		for (i = 0; i < 2 * m_nLinesPerPage ; i++)
		{		
			// Even positions go in the left half, odd positions in the right half, and i/2 is the
			// row on screen.
			nPos = m_nStart * 2 + i;	
			if(nPos >= nField)
				break;
			
			
			// Row i/2 sits one line below the header, and subtracting the (negative) ascent puts
			// the baseline inside the row.
			nY = m_nLineHeight * (i / 2 + 1) - m_paint.ascent();
			nFontY = nY + CGlobal.m_nSpaceUp;
			if(nPos % 2 == 0)
			{
				nLeft = 0;
				nRight = getRight() / 2 - 1;
			}
			else
			{
				// Right-hand cells in the order-book rows end their value text before the bar
				// area, so the value and the bar don't overlap.
				if(((!m_bGZQH && !isHK) && (nPos >= 18)) || ((m_bGZQH || isHK) && (nPos <= 3)))	// 显示画成交量柱
				{
					nLeft = getRight() / 2;
					nRight = getRight() - nWidthVolume;
				}
				else
				{
					nLeft = getRight() / 2;
					nRight = getRight();
				}
			}

			m_paint.setColor(CGlobal.g_rgbText);
			if(!m_bIndex)
			{
				m_paint.setTextAlign(Paint.Align.LEFT);
				if(m_bGZQH)
				{
					canvas.drawText(m_psGZQH_Name[nPos], nLeft, nFontY, m_paint);
					field.m_sID = m_psGZQH_ID[nPos];
				}			
				else if(isHK)
				{
					m_paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(m_psHK_Name[nPos], nLeft, nFontY, m_paint);
					field.m_sID = m_psHK_ID[nPos];
				}
				else
				{
					canvas.drawText(m_pstrFieldName[nPos], nLeft, nFontY, m_paint);
					field.m_sID = m_psFieldID[nPos];
				}
			}
			else
			{
				m_paint.setTextAlign(Paint.Align.LEFT);
				if(m_pstrIndexName != null)
				{
					if(nPos < m_pstrIndexName.length)
						canvas.drawText(m_pstrIndexName[nPos], nLeft, nFontY, m_paint);					
				}
				if(nPos < m_psIndexID.length)
					field.m_sID = m_psIndexID[nPos];	
			}				
			// Every field, including the header's ID, is looked up through CGoods.GetValue by its
			// ID.
			field.m_lValue = m_goods.GetValue(field.m_sID);

			// For the field with ID 27, CField also receives the buy/sell direction of the last
			// trade.
			if(field.m_sID == 27)
			{
				field.m_bBS = m_goods.m_bCurVol;
			}
			field.Draw(canvas, nRight, nFontY, Paint.Align.RIGHT);
		
			// Draws a border line at the top of the row that starts a new group. The y value
			// reduces to m_nLineHeight*(row+1)+2, the top edge of that row.
			if(!m_bIndex && ((!m_bGZQH && !isHK) && (nPos == 15 || nPos == 17 || nPos == 19 || nPos == 29)	// 分组之间的分割线
				|| (m_bGZQH || isHK) && (nPos == 3 || nPos == 5 || nPos == 17 || nPos == 25 || nPos == 27)))
			{
				m_paint.setColor(CGlobal.g_rgbBorder);
				canvas.drawLine(0, nY + m_paint.ascent() + 2, getRight(), nY + m_paint.ascent() + 2, m_paint);
			}
			
			// 画盘口
			if(((!m_bGZQH && !isHK) && (nPos >= 18)) || ((m_bGZQH || isHK) && (nPos <= 3)))
			{
				// 显示画成交量柱
				if(nPos % 2 != 0)	// 买卖档位的挂单量
				{
					if(field.m_lValue > 0)
					{
						// Bar colour comes from the paired price field (volume ID minus 20, for
						// example 76 gives 56), compared against yesterday's close.
						m_paint.setColor(CGlobal.GetColor((int)m_goods.GetValue((short)(field.m_sID - 20)), field.m_nClose));
						nRight = getRight();
						// Bar length is proportional to volume. With nWidthVolume 60, a volume of
						// 500 and lMax 1000, the bar is (60-3)*500/1000 = 28 pixels wide, drawn
						// leftward from the right edge.
						nLeft = nRight - (int)(((long)nWidthVolume - 3) * (field.m_lValue) / lMax);
						canvas.drawRect(nLeft, m_nLineHeight * (i / 2 + 1) + m_nLineHeight / 3, nRight, m_nLineHeight * (i / 2 + 1) + m_nLineHeight / 3 + m_nLineHeight / 3, m_paint);
					}
				}
			}
		}
	}
	
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		// The OK key or key code 42 opens a different view for futures than for other goods, then
		// the base handler still runs.
		if(nKeyCode == CGlobal.g_nKeyOK || nKeyCode == 42)
		{
			if(CGoods.IsGZQH(m_goods.m_nGoodsID) == true)
				OnCPXEvent();
			else
				OnFinaceEvent();
		}
		return super.onKeyDown(nKeyCode, event);
	}
	
	/**
	 * A left fling opens the Level-2 view only for goods that are neither futures nor HK, and only
	 * when the user has Level-2 permission. Otherwise it opens the picture view.
	 */
	protected void OnFlingLeft()
	{
		if(CGoods.IsGZQH(m_goods.m_nGoodsID) == true || m_goods.IsHK())
			OnPicCurEvent(false);
		else if(CGlobal.HasL2Permission())
			OnLevel2Event((byte)11);				
		else
			OnPicCurEvent(false);		
	}
	
	/**
	 * Up/Down page through the fields in whole screens, and paging wraps at both ends. Example: 38
	 * fields give 19 rows. With 8 rows per page, Down moves 0 to 8, then 16 clamped to 11, then
	 * wraps to 0. Up from 0 jumps to 11.
	 */
	protected void OnKeyDown(int keyCode)
	{
		if(keyCode == CGlobal.g_nKeyUp || keyCode == CGlobal.g_nKeyDown)
		{
	    	int nLine = (GetFieldNum() + 1) / 2;
			int nPage = m_nLinesPerPage;
		
	    	if(nLine > nPage)
	    	{
	    		int nOldStart = m_nStart;	    		
	    		// From the first row, Up wraps to the last full page. From any other row, Up
	    		// clamps to the first row.
	    		if(keyCode == CGlobal.g_nKeyUp)
	    		{
	    			m_nStart -= nPage;
					if(m_nStart < 0)
					{
						if(nOldStart > 0)
							m_nStart = 0;
						else
							m_nStart = nLine - nPage;
					}
	    		}
	    		else
	    		{
					m_nStart += nPage;
					if(m_nStart >= nLine)
						m_nStart = 0;
					else
					{		
						if((m_nStart + nPage) >= nLine)
							m_nStart = nLine - nPage;
					}
	    		}	    			    	
	    		// Redraws only when the start row actually moved. Tables that fit on one page
	    		// never scroll.
	    		if(nOldStart != m_nStart)
	    			invalidate();
	    	}
		}
		else
			super.OnKeyDown(keyCode);
	}
	
	protected void OnInput(String strInput)
	{
		super.OnInput(strInput);
	}
	
	public int GetMenuItem() 
	{
		return 2;
	}
	
	/**
	 * Sets the initial index and futures flags from the goods ID. ReadData may later overwrite
	 * m_bIndex from the stream.
	 */
	protected void InitData()
	{
		super.InitData();
		m_bIndex = CGoods.IsZS(m_goods.m_nGoodsID);
		m_bGZQH = CGoods.IsGZQH(m_goods.m_nGoodsID);
		m_nStart = 0;
	}
	
	/**
	 * Packet layout: goods ID, a status byte, optional static header ints, then a bit stream. The
	 * bit stream must be decoded in exactly this field order, because each value is coded relative
	 * to the one before. A packet for any other goods ID is ignored. Any exception is caught, and
	 * the UI refresh is posted either way. Always returns true.
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		boolean bStaticFlag, bDynaFlag;
		int nCountStatic = 0, nCountDynamic = 0;
		int nGoodsID = 0;
		byte bStatus;
	
		try
		{
			nGoodsID = dis.readInt();
		
			if(nGoodsID == m_goods.m_nGoodsID)
			{
				bStatus = dis.readByte();
				if(bStatus != 0)
				{
					// Saved so the scroll position can be checked if the decoded data changes
					// which table applies.
					int nOldField = GetFieldNum();
					
					bStaticFlag = bDynaFlag = false;

					// Status bits: 0x02 static header present, 0x04 dynamic block present, 0x20
					// futures data, 0x08 index data, 0x10 sets the socket thread's m_bExit.
					if((bStatus & 0x02) != 0)
					{
						bStaticFlag = true;
						nCountStatic = dis.readInt();
						m_goods.m_nClose = dis.readInt();
						m_goods.m_strName = CGlobal.ReadString(dis);
						CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID, m_goods.m_strName);
					}
					if((bStatus & 0x04) != 0)
					{
						bDynaFlag = true;
						nCountDynamic = dis.readInt();
					}
				
					if((bStatus & 0x20) != 0)
						m_bGZQHData = true;
					else
						m_bGZQHData = false;
					
					if((bStatus & 0x08) != 0)
						m_bIndexData = true;
					else
						m_bIndexData = false;
						
					if((bStatus & 0x10) != 0)
						m_threadSocket.m_bExit = true;
						
					// The static and dynamic parts below are read from this bit stream, in
					// sequence after the plain header fields.
					BitStream bs = new BitStream(dis);
			
					if(bStaticFlag == true)
					{
						if(m_bGZQHData == false)
						{			
							m_goods.m_xLTG = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);					
							m_goods.m_xAveVol5 = bs.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);
							m_goods.m_xSumVol4 = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
							m_goods.m_nCountStatic = nCountStatic;
						}
						else
						{
							// Futures static data: limit and settlement prices are each decoded as
							// differences from yesterday's close.
							m_goods.m_nPriceZT = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(m_goods.m_nClose), false);				
							m_goods.m_nPriceDT = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(m_goods.m_nClose), false);					
							m_goods.m_dwPreSettlement = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(m_goods.m_nClose), false);		
							m_goods.m_dwSettlement = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(m_goods.m_nClose), false);
							m_goods.m_xAveVol5 = bs.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);
							m_goods.m_xSumVol4 = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);	
						
							// 昨日持仓
							XInt32 xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);					
							m_goods.m_lPreOpenInterest = xi.GetValue();
						} // end of if(m_bGZQHData == false)
					} // end of if(bStaticFlag == true)

					// Dynamic block: three one-bit flags come first. They select a full snapshot
					// or an update, the Level-2 order-book coding, and a price divisor of 1 or 10.
					if(bDynaFlag == true) 
					{
						// 读取动态数据					
						byte nFlag = (byte)bs.ReadDWORD(1, true);
						byte bL2Encode = (byte)bs.ReadDWORD(1, true);
						byte bPriceDivide = (byte)bs.ReadDWORD(1, true);
						if(bPriceDivide == 0)
							m_goods.m_nPriceDivide = 1;
						else
							m_goods.m_nPriceDivide = 10;
						
						int nValue;
						// Full snapshot. Prices travel divided by m_nPriceDivide. Open is coded
						// against the close, high and low against the open, and the last price
						// against the low. Example with divisor 10 and close 12340: the base is
						// 1234, a decoded open of 1240 is stored as 12400.
						if (nFlag == 0)
						{									 
							// 时间
							m_goods.m_nTime = bs.ReadDWORD(18, true);

							// 开盘价格，相对昨收
							int nClose = m_goods.m_nClose / m_goods.m_nPriceDivide;
							int nOpen = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nClose), false);

							// 最高价
							int nHigh = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFF, new Integer(nOpen), false);

							// 最低价
							int nLow = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFF, new Integer(nOpen), true);

							// 现价
							int nPrice = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFF, new Integer(nLow), false);

							m_goods.m_nOpen = m_goods.m_nPriceDivide * nOpen;
							m_goods.m_nHigh = m_goods.m_nPriceDivide * nHigh;
							m_goods.m_nLow = m_goods.m_nPriceDivide * nLow;
							m_goods.m_nPrice = m_goods.m_nPriceDivide * nPrice;

							// The server's index bit switches the layout for this and later draws,
							// whatever InitData decided.
							byte bIsIndex = (byte)bs.ReadDWORD(1, true);
							if(bIsIndex != 0)
							{					
								m_bIndex = true;
								m_goods.m_xVolume = bs.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);
								m_goods.m_xAmount = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);

								byte bIndex = (byte)bs.ReadDWORD(1, true);
								if(bIndex != 0)
								{
									m_goods.m_nRiseNum = bs.DecodeData(BitStream.BC_DYNA_TRADENUM, null, false);
									m_goods.m_nEqualNum = bs.DecodeData(BitStream.BC_DYNA_TRADENUM, null, false);
									m_goods.m_nFallNum = bs.DecodeData(BitStream.BC_DYNA_TRADENUM, null, false);						
								}
							}
							else
							{
								m_bIndex = false;
								m_bGZQH = CGoods.IsGZQH(nGoodsID);

								m_goods.m_xVolume = bs.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);

								// An estimate of the amount (volume times the mid of high and low,
								// times the divisor) is given as the base the coded amount is
								// decoded against.
								XInt32 xi = new XInt32(m_goods.m_xVolume.GetValue() * ((nHigh + nLow)/2) * m_goods.m_nPriceDivide);
								m_goods.m_xAmount = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT, xi, false);

								byte bHasMMP = (byte)bs.ReadDWORD(1, true);
								if (bHasMMP != 0)
								{ // 买卖盘
									byte bVirtualMMP = (byte)bs.ReadDWORD(1, true);
									if (bVirtualMMP != 0)
										bs.ExpandVirtualMMP(m_goods);
									else 
										bs.ExpandMMP(m_goods, bL2Encode);
								}							
							}

							// 内盘
							m_goods.m_xNeiPan = bs.DecodeXInt32(BitStream.BC_DYNA_VOL, null, false);

							// 当前成交量
							m_goods.m_xCurVol = bs.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, null, false);					
										
							// 买卖标志
							m_goods.m_bCurVol = (byte)(bs.ReadDWORD(2, true) - 1);					

							// For futures data, five open-interest values follow, each decoded
							// separately with no base.
							if(m_bGZQHData == true)
							{
								XInt32 xi;
								// 当前持仓
								xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);
								m_goods.m_lCurOI = xi.GetValue();

								// 今日持仓
								xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);
								m_goods.m_lTodayOI = xi.GetValue();

								// 持仓量
								xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);
								m_goods.m_lOpenInterest = xi.GetValue();

								// 基差百分比
								xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);
								m_goods.m_lJiChaPer = xi.GetValue();

								// 基差
								xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);
								m_goods.m_lJiCha = xi.GetValue();							
							}	
							
							// HK packets carry one more price here, which is decoded only to
							// advance the stream.
							if(m_goods.IsHK() == true)
							{
								// 暂时没有用
								bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nClose), false);										
							}
						}// end of if (nFlag == 0)
						else
						{
							// Update packet. The previous volume and the 20 order-book prices and
							// volumes are copied first, because the decoders below code the new
							// values as changes from them.
							CGoods Old = new CGoods();
							
							// 可能用到的旧值
							Old.m_xVolume = m_goods.m_xVolume;
							Old.m_bNumBuy = m_goods.m_bNumBuy;
							Old.m_bNumSell = m_goods.m_bNumSell;
							for (int i = 0; i < 20; i++)
							{
								Old.m_pnMMP[i] = m_goods.m_pnMMP[i];
								Old.m_pxMMPVol[i] = m_goods.m_pxMMPVol[i];
							}

							// 成交时间
							nValue = bs.DecodeData(BitStream.BC_DYNA_TIMEDIFF, null, false);
							// Trade time is sent as a difference added to the previous time.
							m_goods.m_nTime = CGlobal.AddSeconds(m_goods.m_nTime, nValue);

							// 价格
							byte nNumPrice = (byte)bs.ReadDWORD(3, true);					
							// nNumPrice chooses which prices changed. Any value of 1 or more
							// updates the last price, 2 adds the low, 3 adds the high, and 4 adds
							// both low and high plus the open.
							if(nNumPrice >= 1)
							{
								nValue = m_goods.m_nPrice / m_goods.m_nPriceDivide;	
								nValue = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nValue), false);
								m_goods.m_nPrice = m_goods.m_nPriceDivide * nValue;

								if(nNumPrice == 2 || nNumPrice == 4)
								{	
									// 最低价
									nValue = m_goods.m_nLow / m_goods.m_nPriceDivide;	
									nValue = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nValue), false);
									m_goods.m_nLow = m_goods.m_nPriceDivide * nValue;
								}

								if(nNumPrice >= 3)
								{
									// 最高价
									nValue = m_goods.m_nHigh / m_goods.m_nPriceDivide;	
									nValue = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nValue), false);
									m_goods.m_nHigh = m_goods.m_nPriceDivide * nValue;

									if(nNumPrice == 4)
									{	
										// 开盘价
										nValue = m_goods.m_nOpen / m_goods.m_nPriceDivide;	
										nValue = bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nValue), false);
										m_goods.m_nOpen = m_goods.m_nPriceDivide * nValue;
									}
								}
							}
			
							// The index bit is read again on updates, so the layout can switch at
							// any packet.
							byte bIsIndex = (byte)bs.ReadDWORD(1, true);
							if (bIsIndex != 0)
							{
								m_bIndex = true;
								byte bVAChanged = (byte)bs.ReadDWORD(1, true);
								if (bVAChanged != 0) 
								{
									// 成交量
									m_goods.m_xVolume= bs.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, m_goods.m_xVolume, false);
									// 金额
									m_goods.m_xAmount = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT, m_goods.m_xAmount, false);							
								}

								byte bIndex = (byte)bs.ReadDWORD(1, true);						
								if (bIndex != 0)
								{
									// 上涨家数
									nValue = bs.DecodeData(BitStream.BC_DYNA_TRADENUM, null, false);
									m_goods.m_nRiseNum = nValue;

									// 平盘家数
									nValue = bs.DecodeData(BitStream.BC_DYNA_TRADENUM, null, false);
									m_goods.m_nEqualNum = nValue;

									// 下跌家数
									nValue = bs.DecodeData(BitStream.BC_DYNA_TRADENUM, null, false);
									m_goods.m_nFallNum = nValue;							
								}
							}
							else
							{
								m_bIndex = false;
								m_bGZQH = CGoods.IsGZQH(nGoodsID);

								byte bVAChanged = (byte)bs.ReadDWORD(1, true);
								if (bVAChanged != 0) 
								{
									// 成交量
									m_goods.m_xVolume = bs.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, m_goods.m_xVolume, false);

									// 金额
									XInt32 xi = new XInt32(m_goods.m_xAmount.GetValue() + (m_goods.m_xVolume.GetValue() - Old.m_xVolume.GetValue()) * m_goods.m_nPrice);
									// The new amount is coded against the old amount plus the
									// volume added since the last packet times the current price.
									m_goods.m_xAmount = bs.DecodeXInt32(BitStream.BC_DYNA_AMNT_DIFF, xi, false);							
								}

								byte bHasMMP = (byte)bs.ReadDWORD(1, true);
								if (bHasMMP != 0) 
								{ // 十档是否变化
									byte bVirtualMMP = (byte)bs.ReadDWORD(1, true);							
									if (bVirtualMMP != 0)
										bs.ExpandVirtualMMP(m_goods, Old);
									else 
										bs.ExpandMMP(m_goods, Old, bL2Encode);
								}						
							}

							// 内盘
							byte bNPVol = (byte)bs.ReadDWORD(1, true);
							// The inside volume, last-trade data and open interest are present
							// only when this bit is set. Otherwise they keep their previous
							// values.
							if(bNPVol != 0)
							{						
								m_goods.m_xNeiPan = bs.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, m_goods.m_xNeiPan, false);					
								m_goods.m_xCurVol = bs.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, null, false);					
								m_goods.m_bCurVol = (byte)(bs.ReadDWORD(2, true) - 1);					

								if(m_bGZQHData == true)
								{
									XInt32 xi;
									// 当前持仓
									xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);			
									m_goods.m_lCurOI = xi.GetValue();

									// 今日持仓
									xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);			
									m_goods.m_lTodayOI = xi.GetValue();

									// 持仓量
									xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);			
									m_goods.m_lOpenInterest = xi.GetValue();

									// 基差百分比
									xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);			
									m_goods.m_lJiChaPer = xi.GetValue();

									// 基差
									xi = bs.DecodeXInt32(BitStream.BC_DYNA_QH_OI_DIFF, null, false);			
									m_goods.m_lJiCha = xi.GetValue();	
								}	
								
								if(m_goods.IsHK() == true)
								{
									nValue = m_goods.m_nClose / m_goods.m_nPriceDivide;
									
									// 暂时用不到
									bs.DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, new Integer(nValue), false);											
								}	
							}
						} // end of if (nFlag == 0)

						m_goods.m_nCountDynamic = nCountDynamic;
					} // end of if (bDynaFlag == true)		
					
					// If the table got shorter and the start row now points past its end, the view
					// goes back to the first row.
					int nField = GetFieldNum();
					if(nField != nOldField)
					{				
						if(m_nStart * 2 >= nField)
						{					
							m_nStart = 0;					
						}
					}
				}
			}
		} // end of try
		catch(Exception exp)
		{
			
		}
		
		// Redrawing has to happen on the UI thread, so the refresh is posted through the handler
		// rather than done here on the reading thread.
		m_handler.post(new Runnable()
		{
			public void run()
			{				
				if(m_progress != null)
					m_progress.dismiss();				 			
				ReSetTitle();	
				requestLayout();
				invalidate();
				m_handler.removeCallbacks(this);								
			}
		});			
		
		return true;
	}

	public void WriteData(DataOutputStream dos)
	{
		try
		{
			// The request is three ints and one byte, 13 bytes in total, which must equal
			// GetDataLength. The stored counts are sent back to the server together with the
			// static-data request bit 0x02.
			dos.writeInt(m_goods.m_nGoodsID);
			dos.writeInt(m_goods.m_nCountStatic);
			dos.writeInt(m_goods.m_nCountDynamic);
			dos.writeByte(0x02);	// 发送静态数据请求即可			
		}
		catch(Exception exp)
		{			
		}
	}

	public int GetDataLength()
	{		
		return 13;
	}

	public short GetDataType() 
	{
		return 21101;		
	}
	
	/**
	 * nPos is a row index, in the same units as m_nStart.
	 */
	protected void ChangeScrollPos(int nPos)
	{
		if(m_nStart != nPos)
		{
			m_nStart = nPos;
			invalidate();
		}
	}
	
	protected void AddButton()
	{		
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * Without an exact size the width defaults to 320, capped by an AT_MOST limit. Every result is
	 * 5 pixels less than the spec.
	 */
	private int measureWidth(int measureSpec) 
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int size;

		if (specMode == MeasureSpec.EXACTLY) 
		{
			size = specSize;
		}
		else 
		{
			size = 320;
			if (specMode == MeasureSpec.AT_MOST) 
				size = Math.min(size, specSize);
		}
		return size - 5;
	}

	private int measureHeight(int measureSpec) 
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int size;
		// Line height computed from the current paint, the same way as in Size.
		int nHeight = (int)(-m_paint.ascent() + 2);

		if (specMode == MeasureSpec.EXACTLY) 
		{		
			size = specSize;
		}
		else 
		{
			// Natural height is the visible rows plus one header row, plus top spacing, padding
			// and 2 pixels.
			size = (m_nLinesPerPage+1)*nHeight + CGlobal.m_nSpaceUp + getPaddingTop() + getPaddingBottom() + 2;
			
			if (specMode == MeasureSpec.AT_MOST) 				
			{				
				size = Math.min(size, specSize);
			}
		}
		return size;
	}
}
