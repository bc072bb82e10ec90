/*
 * Shows buy and sell totals of filled orders for one goods as a pie chart plus a framed text
 * table, with a Level 2 menu bar. ReadData parses the server reply into the order counts and the
 * four per-size amount slots of each side, then posts a relayout and redraw. OnDraw uses the
 * radius from Size to place the chart, and the chart height sets the text row height. In portrait
 * the text sits below the pie; in landscape it sits to its right. WriteData sends the 9-byte
 * request that GetDataLength reports, tagged with the type from GetDataType.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CMenuBar;
import cn.galvizo.data.CGoods;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockOrderCount extends CBlockGoods
{
	
	public CBlockOrderCount( Context context )
	{
		super(context);
		
		// Creates the fling detector only if the superclass has not already set one.
		if( null == m_gesturedetector )
			m_gesturedetector = new GestureDetector(new GoodsGestureListener());	
	}

	public CBlockOrderCount(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if( null == m_gesturedetector )
			m_gesturedetector = new GestureDetector(new GoodsGestureListener());
	}

	@Override
	public boolean OnReSume( CBlock blockOld )
	{
		boolean bSucceed = false;
		
		// Resumes only from another order-count block, and only if the base resume succeeds.
		// InitOrderCount then copies the old block's back target before InitData reads the goods.
		if( blockOld instanceof CBlockOrderCount)
		{
			if( super.OnReSume(blockOld) )
			{
				InitOrderCount(blockOld.m_blockBack);
				InitData();
				
				bSucceed = true;
			}
		}
	
		return bSucceed;
	}

	@Override
	public void OnDestroy()
	{
		super.OnDestroy();
	}
	
	
	/**
	 * Four shades run from darkest at index 0 to brightest at index 3. Each index matches the same
	 * slot in m_lBuyAmt or m_lSellAmt and in m_pstrOrderName.
	 */
	static int[] m_rgbBuy = new int[]
	{
		0xFF552020,0xFF7F3030,0xFFAA4040,0xFFFF6060
	};
	static int[] m_rgbSell = new int[]
	{
		0xFF005555,0xFF007F7F,0xFF00AAAA,0xFF00E0E0
	};
	/**
	 * Used for the chart outline, the text frame and the divider lines.
	 */
	static int m_rgbLine = 0xFFA00000;
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// InitOrderCount : 初始化
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void InitOrderCount( CBlock blockBack )
	{
		// The block to return to on back navigation, carried over from the block being replaced.
		m_blockBack = blockBack;
		
		m_bCanSetGoods = true;
		
		m_strOK = "菜单";
		m_strBlockTitle = "龙虎看盘";
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// initblock : 初始化 块
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void InitBlock()
	{
		super.InitBlock();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// SetMenuBar
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean SetMenuBar()
	{
		// 设置MenuBar
		if(!CGlobal.isNeedL2Menu())
		{
			// Without the Level 2 menu the base class builds the bar and none of the buttons below
			// are added.
			super.SetMenuBar();
		}
		else
		{
			// First call: look up the bar view once and give it its background.
			if( null == m_MenuBar )
			{
				m_MenuBar = (CMenuBar)getViewById(R.id.c_menubar);
				if( null != m_MenuBar )
				{
					m_MenuBar.setBackgroundResource(R.drawable.mbar);
				}
			}
			else
			{
				// Later calls clear the bar and null every handle so the null checks below add all
				// buttons again in the same order.
				m_MenuBar.RemoveAllBar();
				m_rlHome = null;
				m_rlQuote = null;
				m_rlPicHis = null;
				m_rlPicCur = null;
				m_rlPicKline = null;
				m_rlLevel2 = null;
				m_rlMenu = null;
				
				m_rlL2Minute = null;
				m_rlL2Quote10 = null;
				m_rlL2Tiger = null;
				m_rlBKDetail = null;
			}
			
			// Buttons appear in insertion order: home, L2 minute, L2 analysis, then ten-level
			// quote or detail, then tiger, then menu.
			if( null == m_rlHome )
			{
				m_rlHome = addRelativeBar(R.drawable.home, "首页");
				m_rlHome.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						OnHomePage();
					}
				});
			}

			if( null == m_rlL2Minute )
			{
				m_rlL2Minute = addRelativeBar(R.drawable.xfxby, "L2分时");
				m_rlL2Minute.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnL2PicCurEvent();
						v.setPressed(false);
					}
				});			
			}
			if( null == m_rlLevel2 )
			{
				m_rlLevel2 = addRelativeBar(R.drawable.xzjby, "L2分析");
				m_rlLevel2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnLevel2Event((byte)9);
						v.setPressed(false);
					}
				});
			}
			
			// The ten-level quote button is added only for plain stocks. Index codes and blocks
			// skip it.
			if( null == m_rlL2Quote10 && !CGoods.IsZS(m_goods.m_nGoodsID) && !m_goods.IsBK() )// 非指数
			{
				m_rlL2Quote10 = addRelativeBar(R.drawable.x10quote, "十档");
				m_rlL2Quote10.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnQuote10Event();
						v.setPressed(false);
					}
				});			
			}
			else if(null == m_rlBKDetail && m_goods.IsBK() && m_sGroup != 12&& m_sGroup != -12&& m_sGroup != 13&& m_sGroup != -13)
			{
				// Added only for blocks outside groups 12, -12, 13 and -13, and only when the
				// ten-level quote button was not added.
				m_rlBKDetail = addRelativeBar(R.drawable.xdetail, "细节");
				m_rlBKDetail.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Closes an open pop-up menu first so it does not remain over the grid
						// that replaces this view.
						if(m_isShowGridView)
						{
							ShowPopMenu(!m_isShowGridView);
							m_isShowGridView = !m_isShowGridView;
						}
						
						HideSubTitle();
						
						// Switches the content area to the grid layout and pushes the new block
						// with the current group and this block's back target.
						CBlockGrid block = (CBlockGrid)SwitchBlock(R.layout.cstock_grid, R.id.c_block);
						block.InitGrid(m_blockBack, m_sGroup, m_strGroup, (short)42);
						AddBlock(block);
						
						v.setPressed(false);
					}
				});			
			}
			
			if( null == m_rlL2Tiger )
			{
				m_rlL2Tiger = addRelativeBar(R.drawable.xlhkp, "龙虎");
				m_rlL2Tiger.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnTigerEvent();
						v.setPressed(false);
					}
				});			
			}
			
			if(null == m_rlMenu)
			{
				m_rlMenu = addRelativeBar(R.drawable.bar_menu, "菜单");
				m_rlMenu.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Toggles the pop-up and keeps m_isShowGridView in step with what is
						// shown.
						ShowPopMenu(!m_isShowGridView);	
						m_isShowGridView=!m_isShowGridView;
						v.setPressed(false);
					}
				});			
			}
		}
		
		return true;
	}
	
	
	private boolean m_bIndex = false;		// 标记指数或个股
	private boolean m_bIndexData = false;
	private int		m_nDynamic = 0;

	/**
	 * Buy side totals from ReadData: number of filled orders, summed amount, and amounts per order
	 * size with slot 3 the largest size.
	 */
	private int		m_nSumBuyOrder = 0;
	private long	m_lSumBuyAmt = 0;
	private long[]	m_lBuyAmt = new long[4];
	private int		m_nSumSellOrder = 0;
	private long 	m_lSumSellAmt = 0;
	private long[]	m_lSellAmt = new long[4];
	
	/**
	 * Characters drawn one per row down the left column of each section. The fourth entry is
	 * empty, so the last row has no label.
	 */
	private	String		m_pstrBuyHead[] = new String[] {"委", "买", "单", ""};
	private	String		m_pstrSellHead[] = new String[] {"委", "卖", "单", ""};
	private	String		m_pstrOrderName[] = new String[] {"小单", "中单", "大单", "特大"};
	
	private int		m_nOriginY = 0;
	/**
	 * Starts at the base line height and is recomputed on every draw from the height left after
	 * the chart.
	 */
	private float 		m_nTextLineH = m_nLineHeight;
	
	private int		m_nRadius = 0;
	private int 	m_nLines = 0;
	
	@Override
	public void Size()
	{
		super.Size();
		
		if( CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT )
		{
			// Portrait uses a sixth of the shorter side. For example, a 480x800 view gives radius
			// 80.
			m_nRadius = Math.min(getWidth(), getHeight()) / 6;
		}
		else
		{
			// Landscape uses a sixth of the longer side. For example, 800x480 gives radius 133.
			m_nRadius = Math.max(getWidth(), getHeight()) / 6;
		}
		
		// Diameter in base text lines plus 12. For example, radius 80 with line height 20 gives
		// 160/20 + 12 = 20.
		m_nLines = (int)(m_nRadius * 2 / m_nLineHeight) + 11 + 1;
	}
	
	@Override
	protected void OnDraw(Canvas canvas)
	{
		DrawTitle(canvas);
		
		float nCircleX = (getPaddingLeft() + getWidth()) / 2;
		float nCircleY = m_nLineHeight + m_nRadius + m_nOriginY;
		
		if( CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT )
		{
			nCircleX = ( getPaddingLeft() + getWidth() ) / 2;
			nCircleY = m_nLineHeight + m_nRadius + m_nOriginY;
		}
		else
		{
			// Landscape: the circle touches the left padding and is centred vertically below the
			// title line. The text block starts at the circle's right edge.
			nCircleX = getPaddingLeft() + m_nRadius;
			nCircleY = (m_nLineHeight + getHeight()) / 2;
		}
		
		float nChartHeight = DrawCakeChart(canvas, nCircleX, nCircleY, m_nRadius);
		
		float fLeft = 0;
		float fTop = 0;
		
		if( CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT )
		{
			fLeft = getPaddingLeft();
			fTop = nCircleY + m_nRadius;
			
			// Spreads the height left below the title and the chart over 11 text rows. The 3
			// pixels are kept as spacing.
			m_nTextLineH = (getHeight() - nChartHeight - m_nLineHeight - 3) / 11;
			
			m_paint.setTextSize(CGlobal.g_FontSize - 3);
		}
		else
		{
			fLeft = getPaddingLeft() + m_nRadius * 2;
			fTop = getPaddingTop();
			
			// In landscape the chart sits beside the text, so only the title line is taken from
			// the height.
			m_nTextLineH = (getHeight() - m_nLineHeight - 3) / 11;
			
			m_paint.setTextSize(CGlobal.g_FontSize - 3);
		}
		
		DrawText(canvas, fLeft, fTop);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// DrawCakeChart : 买卖单额饼图, 返回图高
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private float DrawCakeChart(Canvas canvas, float nCircleX, float nCircleY, int nRadius)
	{
		m_paint.setColor(m_rgbLine);
		m_paint.setStyle(Style.STROKE);
		// Draws the outline one pixel outside the radius so the filled slices do not cover it.
		canvas.drawCircle(nCircleX, nCircleY, nRadius + 1, m_paint);
		
		m_paint.setStyle(Style.FILL);
		long lSumAmt = (m_lSumBuyAmt + m_lSumSellAmt);
		// With no amounts on either side only the empty outline is drawn.
		if( lSumAmt > 0 )
		{
			// Android angles run clockwise from 3 o'clock, so 90 starts the pie at the bottom.
			double fAngleBegin = 90;
			
			for( int j = 0; j < 2; j++ )
			{
				// Degrees per unit of amount. For example, a total of 400 gives 0.9, so an amount
				// of 100 sweeps 90 degrees.
				double fdeltaAngle = (double)(360 * 100) / (double)(lSumAmt) / 100;
				for( int k = 0; k < 4; k++ )
				{
					// Pass 0 draws the sell slices from largest to smallest size, then pass 1
					// draws the buy slices from smallest to largest. Largest sells and largest
					// buys therefore meet at the ends of the pie.
					int nColor = (j == 0) ? m_rgbSell[3 - k] : m_rgbBuy[k];
					long lValue = (j == 0) ? m_lSellAmt[3 - k] : m_lBuyAmt[k];
					double fAngleEnd = fdeltaAngle * lValue;			
					m_paint.setColor(nColor);
					canvas.drawArc(new RectF(nCircleX - nRadius, nCircleY - nRadius, nCircleX + nRadius, nCircleY + nRadius),
						(int)fAngleBegin,
						(int)Math.floor(0.5+fAngleEnd), true, m_paint);
					// Advances by the same rounded sweep that was drawn, so slices join without
					// gaps. The rounded sweeps can add up to slightly more or less than 360.
					fAngleBegin += Math.floor(0.5+fAngleEnd);
				}
			}
		}
		
		// Always returns the diameter, whether or not any slices were drawn.
		return nRadius * 2;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// DrawText : 买卖单统计文字
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private void DrawText(Canvas canvas, float nPosx, float nPosy)
	{
		String OutText = "";
		CField field = new CField(m_paint);
		float fLeft = 0;
		float fTop = 0;
		
		// Draw Frame
		m_paint.setAntiAlias(false);
		// The frame starts one text row below nPosy, leaving that row for the section heading.
		CGlobal.DrawRect(canvas,
				nPosx, nPosy + m_nTextLineH + 1,
				getRight() - 1, getBottom() - 1,
				m_rgbLine, m_paint);
		
		fLeft = nPosx;
		// The divider sits halfway between the frame top and the bottom, with the buy section
		// above it and the sell section below.
		fTop = (m_nTextLineH + nPosy + getBottom()) / 2 + 1;
		canvas.drawLine(fLeft, fTop, getRight() - 1, fTop, m_paint);
		
		OutText = "共";
		// Three widths of one character give the left label column. The vertical line is drawn 5
		// pixels inside it.
		float nLeftLineX = nPosx + m_paint.measureText(OutText) * 3 - 5;
		m_paint.setAntiAlias(false);
		canvas.drawLine(nLeftLineX, nPosy + m_nTextLineH,
							nLeftLineX, getBottom(), m_paint);
		m_paint.setAntiAlias(true);

		float nX = 0;
		int nW = 0;
		long lValue,lAvg;
		// Pass 0 draws the heading only. Pass 1 fills the buy half and pass 2 fills the sell half.
		for( int i = 0 ; i < 3 ; i++ )
		{
			if( 0 == i )
			{
				fTop = m_nTextLineH * (i + 1) + nPosy;
				OutText = "已成交委托单统计［逐单额］";
				m_paint.setColor(CGlobal.g_rgbText);
				m_paint.setTextAlign(Align.LEFT);
				canvas.drawText(OutText, nPosx, fTop - 5, m_paint);
				m_paint.setColor(CGlobal.g_rgbRise);
				continue;
			}
			else if( 1 == i )
			{
				fTop = m_nTextLineH * (i + 1) + nPosy;
				lValue = m_nSumBuyOrder;
				// Average amount per order uses integer division. It is 0 when there are no
				// orders, and that hides the average text below.
				lAvg = m_nSumBuyOrder != 0 ? m_lSumBuyAmt / m_nSumBuyOrder : 0;
			}
			else
			{
				// The sell summary starts just under the divider, offset by the font ascent so the
				// text clears the line.
				fTop = (m_nTextLineH + nPosy + getBottom()) / 2 - m_paint.ascent() + 3;
				lValue = m_nSumSellOrder;
				lAvg = m_nSumSellOrder != 0 ? m_lSumSellAmt / m_nSumSellOrder : 0;
			}
				
			nW = 0;
			OutText = "共";
			float fOneTextWidth = m_paint.measureText(OutText);
			nX = nPosx + fOneTextWidth * 3;
			m_paint.setColor(CGlobal.g_rgbText);
			m_paint.setTextAlign(Align.LEFT);
			canvas.drawText(OutText, nX + nW, fTop, m_paint);
			nW += m_paint.measureText(OutText);
			
			OutText = String.valueOf(lValue);
			m_paint.setColor(CGlobal.g_rgbAmount);
			m_paint.setTextAlign(Align.LEFT);
			canvas.drawText(OutText, nX + nW, fTop, m_paint);
			nW += m_paint.measureText(OutText);
			
			OutText = "单";
			m_paint.setColor(CGlobal.g_rgbText);
			m_paint.setTextAlign(Align.LEFT);
			canvas.drawText(OutText, nX + nW, fTop, m_paint);
			nW += m_paint.measureText(OutText);
			
			// The average is shown only when positive. For example, 1000 orders totalling 250000
			// shows 250 per order.
			if( lAvg > 0 )
			{
				OutText = String.valueOf(lAvg);
				m_paint.setColor(CGlobal.g_rgbVolumn);
				m_paint.setTextAlign(Align.LEFT);
				canvas.drawText(OutText, nX + nW, fTop, m_paint);
				nW += m_paint.measureText(OutText);
				
				OutText = "元/单";
				m_paint.setColor(CGlobal.g_rgbText);
				m_paint.setTextAlign(Align.LEFT);
				canvas.drawText(OutText, nX + nW, fTop, m_paint);
			}
			
			nW = 0;
			int nCubeW = 10;
			// Four rows per side, largest order size first, each one text row below the last.
			for( int j = 0; j < 4; j++ )
			{
				nW = 0;
				int nColor = 0;
				long lPer = 0;
				fTop += m_nTextLineH;
				
				if( 1 == i )
				{
					nColor = m_rgbBuy[3 - j];
					lValue = m_lBuyAmt[3 - j];
					// Rounded share of the side total. For example, 250 of 1000 gives 25.0 + 0.5,
					// which truncates to 25.
					lPer = (long)((double)lValue / (double)m_lSumBuyAmt * 100 + 0.5);
					OutText = m_pstrBuyHead[j];
				}
				else
				{
					nColor = m_rgbSell[3 - j];
					lValue = m_lSellAmt[3 - j];
					lPer = (long)((double)lValue / (double)m_lSumSellAmt * 100 + 0.5);
					OutText = m_pstrSellHead[j];
				}
				
				m_paint.setColor(CGlobal.g_rgbText);
				m_paint.setTextAlign(Align.LEFT);
				canvas.drawText(OutText, nPosx + fOneTextWidth, fTop, m_paint);
				
				// A 10-pixel colour square, placed 10 pixels below the top of its row, matching
				// the slice colour in the pie.
				CGlobal.FillRect(canvas,
						nX + nW, fTop - m_nTextLineH + nCubeW / 2 + 5, 
						nX + nW + nCubeW, fTop - m_nTextLineH + nCubeW / 2 + nCubeW + 5, 
						nColor, m_paint);
				nW += nCubeW;				
				
				OutText = m_pstrOrderName[3 - j];
				m_paint.setColor(CGlobal.g_rgbText);
				m_paint.setTextAlign(Align.LEFT);
				canvas.drawText(OutText, nX + nW + 2, fTop, m_paint);	
				// Resets the offset to just past the size name, counting the name width twice,
				// before the amount is placed.
				nW = 2 + (int)m_paint.measureText(OutText) * 2 + 10;
		
				m_paint.setColor(CGlobal.g_rgbVolumn);
				OutText = String.valueOf(lPer);
				OutText = OutText + "%";
				m_paint.setTextAlign(Align.RIGHT);
				// The percentage is right-aligned to the view's right edge.
				canvas.drawText(OutText, getRight(), fTop, m_paint);

				// The amount is scaled by 1000 before formatting, then drawn after the size name
				// with a 15-pixel gap.
				field.m_lValue = lValue * 1000;
				field.m_sID = 6;
				OutText = field.GetString() + "元";
				m_paint.setTextAlign(Align.LEFT);
				canvas.drawText(OutText, nX + nW + 15, fTop, m_paint);					
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// DrawTitle :
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private void DrawTitle(Canvas canvas)
	{
		CField field = new CField(m_paint);
		field.m_nGoodsID = m_goods.m_nGoodsID;
		field.m_nClose = m_goods.m_nClose;

		m_paint.setTextSize(CGlobal.g_FontSize);
		
		// Places the title baseline below the top spacing by the font ascent, so the text clears
		// the top edge.
		float nTitleTopY = CGlobal.m_nSpaceUp - m_paint.ascent();
		// Logo
		field.m_sID = -2;
		field.m_lValue = m_goods.m_nGoodsID;
		field.Draw(canvas, m_nWidthLogo, nTitleTopY, Align.LEFT);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// onKeyDown
	// KeyEvent.KEYCODE_N Key: [N]
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean bOut = false;;
		// The OK key and N both open Level 2 event 10 instead of going to the base key handling.
		if(keyCode == CGlobal.g_nKeyOK || keyCode == KeyEvent.KEYCODE_N )
		{
			OnLevel2Event((byte)10);
			bOut = true;
		}
		else
			bOut = super.onKeyDown(keyCode, msg);
			
		return bOut;
	}
	
	@Override
	protected void OnFlingLeft()
	{
		// A left fling opens the ten-level quote for a plain stock. For an index or a block it
		// opens Level 2 event 12.
		if(!CGoods.IsZS(m_goods.m_nGoodsID) && !m_goods.IsBK() )
			OnQuote10Event();
		else
		{
			OnLevel2Event((byte)12);
		}
	}

	/**
	 * Empty override: this block adds no handling for this key callback.
	 */
	@Override
	protected void OnKeyDown(int KeyCode)
	{
	}

	@Override
	protected void OnInput(String strInput)
	{
		super.OnInput(strInput);
	}
	
	@Override
	public int GetMenuItem()
	{
		return 21901;
	}
	
	@Override
	protected void InitData()
	{
		super.InitData();

		// Sets the index flag from the goods code. ReadData can also set it from status bit 8.
		m_bIndex = CGoods.IsZS(m_goods.m_nGoodsID);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// ReadData :
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		try
		{
			int nGoodsID = dis.readInt();
			// A reply for a different goods is ignored, but the UI refresh below still runs.
			if( nGoodsID == m_goods.m_nGoodsID )
			{
				byte bStatus = dis.readByte();
				if( 0 != bStatus )
				{
					// Bit 64 carries only a message. It stores the text, marks the socket as
					// handled, stops the reading thread and returns before the UI refresh is
					// posted.
					if( 64 == (64 & bStatus) )
					{
						m_strOutofTest = CGlobal.ReadString(dis);
						m_bSocketed = true;
						ts.m_bExit = true;
						return true;
					}
					// Bit 2 carries the goods name, which is also registered through AddGoods2ZJ.
					if( 2 == (2 & bStatus) )
					{
						m_goods.m_strName = CGlobal.ReadString(dis);
						CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID, m_goods.m_strName);
					}
					// Bit 4 carries the dynamic flag, which WriteData sends back on the next
					// request.
					if( 4 == (4 & bStatus) )
						m_nDynamic = dis.readInt();
					if( 8 == (8 & bStatus) )
					{
						m_bIndex = true;
					}
					// Bit 16 stops this block's own socket thread, which need not be the ts passed
					// in.
					if( 16 == (16 & bStatus) )
					{
						m_threadSocket.m_bExit = true;
					}
					
					// The payload has a fixed order per side: an int count, a long total and four
					// long size slots. That is 44 bytes per side and 88 in all.
					m_nSumBuyOrder = dis.readInt();
					m_lSumBuyAmt = dis.readLong();
					for( int i = 0; i < 4; i++ )
						m_lBuyAmt[i] = dis.readLong();
					m_nSumSellOrder = dis.readInt();
					m_lSumSellAmt = dis.readLong();
					for( int i = 0; i < 4; i++ )
						m_lSellAmt[i] = dis.readLong();
				}
			}
		}
		catch(Exception ex)
		{
			// Read errors are only printed. Fields parsed before the failure keep their new
			// values.
			ex.printStackTrace();
		}

		// Posts to m_handler so the progress dialog is closed and the view redrawn on the
		// handler's thread rather than the reading one.
		m_handler.post(new Runnable() {@Override public void run() {
			if( null != m_progress )
				m_progress.dismiss();
			ReSetTitle();
			requestLayout();
			invalidate();
		}});

		return true;		
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// WriteData :
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void WriteData(DataOutputStream dos)
	{
		// The three writes give 4 + 4 + 1 bytes, which must match GetDataLength.
		try
		{
			// 代码
			dos.writeInt(m_goods.m_nGoodsID);
			// 动态行情输出标志.
			dos.writeInt(m_nDynamic);	
			// 数据状态.
			dos.writeByte(0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// GetDataLength :
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int GetDataLength()
	{
		return 4 + 4 + 1;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// GetDataType :
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public short GetDataType()
	{
		// Same value as GetMenuItem.
		return 21901;
	}		
}
