/*
 * Shows the intraday minute chart of one goods inside the stock screen. ReadData decodes a
 * bit-packed minute series from the socket into m_vMinute, and CalcMM turns that list plus the
 * goods' close, high and low into axis ranges. OnDraw, DrawHightLight, DrawCheck and the two
 * current-point painters then render price, average, volume and optional long/short bars, and in
 * split mode a net-flow line and four order-size lines. InitPicCur must run first to set the mode
 * and clear data; RequestData starts the socket and WriteData sends what is already held so the
 * reply can be merged. The m_bSplit flag is read by layout, menu, drawing and key handling alike.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvizo.BitEncode.BitStream;
import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CMenuBar;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.data.CGoods;
import cn.galvizo.data.CInfo;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class CBlockPicCur extends CBlockPic
{
	

	/**
	 * Both constructors only forward to CBlockPic; chart state is set later by InitPicCur and
	 * InitData.
	 */
	public CBlockPicCur(Context context)
	{
		super(context);
	}

	public CBlockPicCur(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void InitPicCur(CBlock block)
	{
		// Defaults to the plain chart, without the split fund-flow panel.
		InitPicCur(block,false);
	}
	
	/**
	 * Records the block to return to and the split mode, marks the chart as the current day rather
	 * than history, sets m_nPage to 240, then clears minutes and the long/short flag through
	 * InitData.
	 */
	public void InitPicCur(CBlock block,boolean bSplit)
	{
		m_blockBack = block;
		m_bSplit	= bSplit;
		m_bIsHis	= false;
		m_nPage		= 240;
		InitData();
	}
	@Override
	public boolean OnReSume(CBlock block)
	{
		// Only another CBlockPicCur can be resumed from, because its minute list and split flag
		// are read below.
		if(!(block instanceof CBlockPicCur))
			return false;
		
		if( !super.OnReSume(block))
			return false;
		
		// InitPicCur runs before the minute list is taken over. Its InitData empties this block's
		// own list; if the order were swapped, it would empty the list just taken from the old
		// block.
		InitPicCur(block.m_blockBack, ((CBlockPicCur)block).m_bSplit);
		// The old block's Vector object itself is now shared, not a copy. An OnDestroy on either
		// block empties the other's data too.
		m_vMinute = ((CBlockPicCur)block).m_vMinute;
		m_nCheckPos	   = ((CBlockPicCur)block).m_nCheckPos;
		
		return true;
	}
	
	/**
	 * Hands a newly chosen goods to the block currently shown, if that block is a CBlockGoods.
	 * Group info is copied for BK goods, for any positive group, and for group -14, which also
	 * gets a fixed group name. The block is then marked unsocketed and gets a new menu bar and a
	 * fresh request.
	 */
	@Override
	protected void OnGoodsChange(CGoods goods)
	{
		//	设置DATA Block中Goods
		CBlock blockVisable = CStockManager.stock.m_block;
		if( blockVisable == null 		||
			goods == null				||
			!(blockVisable instanceof CBlockGoods)	
			)
			return;
		//	设置DATA block;
		if(goods.IsBK()){
			((CBlockGoods)blockVisable).m_sGroup = m_sGroup ;
			((CBlockGoods)blockVisable).m_strGroup = m_strGroup ;
		}else if(m_sGroup > 0){
			((CBlockGoods)blockVisable).m_sGroup = m_sGroup ;
			((CBlockGoods)blockVisable).m_strGroup = m_strGroup ;
		}else if(m_sGroup == -14){
			((CBlockGoods)blockVisable).m_sGroup = m_sGroup ;
			((CBlockGoods)blockVisable).m_strGroup = "创业板" ;
		}
		
		// GZQH and HK goods never keep the split view, so the flag is dropped here before the next
		// menu and layout pass.
		boolean bHK_GZQH	= CGoods.IsGZQH(goods.m_nGoodsID) ||
							  CGoods.IsHK(goods.m_nGoodsID);
		if(bHK_GZQH&&m_bSplit==true){
			m_bSplit		= false;
		}
		
		// The visible block gets a new CGoods built from the ID and name only.
		blockVisable.SetGoods(new CGoods(goods.m_nGoodsID,goods.m_strName));
		// For this class's RequestData, a false value makes the progress dialog appear until
		// ReadData sets it back.
		blockVisable.m_bSocketed = false;
		
		blockVisable.SetMenuBar();
		blockVisable.RequestData();
	}
	
	@Override
	public void OnDestroy()
	{
		super.OnDestroy();
		
		// The list may be shared with a block that resumed from this one, so clearing it affects
		// that block as well.
		if( m_vMinute != null )
			m_vMinute.removeAllElements();
	}
	
	@Override
	public void InitBlock()
	{
		// The subtitle bar is emptied after base setup, and a long press is routed through this
		// class's key handling.
		super.InitBlock();
		ShowCycleSubMenu();
		
		LongPressedListener pressListener = new LongPressedListener();
		setOnLongClickListener(pressListener);
		
	}
	protected class LongPressedListener implements View.OnLongClickListener {
		
		@Override
    	public boolean onLongClick(View view) {
    		// Forwards key code 0 with no KeyEvent. The branches in onKeyDown only fire for
    		// CGlobal.g_nKeyOK or 42; anything else reaches super.onKeyDown with a null event.
    		onKeyDown(0,null);
			return true;
		}
    }
	protected void ShowCycleSubMenu()
	{
		// The intraday chart shows nothing in the subtitle bar, so any content a previous block
		// left there is cleared.
		m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		if( m_SubTitleBar != null )
		{
			m_SubTitleBar.ClearData();
		}
	}
	@Override
	public void RequestData()
	{
		// The fixed title is set before StartSocket so the header is right even while the request
		// is pending.
		m_strBlockTitle	= "走势";
		ReSetTitle();
		
		StartSocket();
		// The dialog is only shown while no reply has been parsed. The runnable posted at the end
		// of ReadData dismisses it.
		if( !m_bSocketed )	
		{
			if( m_progress == null )	
				InitProgressDialog();
			m_progress.setMessage("正在请求数据...");
			m_progress.show();
		}
	}
	
	
	/**
	 * Static one-element arrays, so the count is shared by every instance and can be incremented
	 * in place. It counts how often the expiry tip in ReadData has been posted.
	 */
	protected static int [] m_nPicCurNotified = {0};	//	已显示提示的次数
	/**
	 * Upper bound for that count: with 1, the tip is posted once across all instances.
	 */
	protected static int [] m_nPicCurEndNotified = {1};	//	在界面上最多显示的次数
	@Override
	public void ReSetTitle()
	{
		
		// The prefix depends on split mode. If the goods has no name yet, the goods ID is
		// formatted through CField with m_sID -2 instead, until ReadData fills in the name.
		String strTitleContent = "走势-";
		if(m_bSplit){
			strTitleContent = "分时博弈-";
		}
		
		if( m_goods.m_strName.length() != 0 )
		{
			SetTitleView( strTitleContent + m_goods.m_strName );
		}
		else
		{
			CField field = new CField(m_paint);
			field.m_nFont = 0;
			field.m_nGoodsID =	m_goods.m_nGoodsID;
			field.m_nClose	=	m_goods.m_nClose;
			field.m_sID = -2;
			field.m_lValue = m_goods.m_nGoodsID;
			SetTitleView( strTitleContent+field.GetString() );
		}
	}
	
	public boolean SetSplitMenuBar()
	{	
		// On the first call the menu bar view is looked up and given its background. On later
		// calls all bars are removed and every holder is nulled, so each null check below adds its
		// bar again in this fixed order.
		if( m_MenuBar == null )
		{
			m_MenuBar = (CMenuBar) getViewById(R.id.c_menubar);
			if( m_MenuBar != null )
				m_MenuBar.setBackgroundResource(R.drawable.mbar);
		}
		else
		{
			m_MenuBar.RemoveAllBar();
			m_rlHome	= null;
 			m_rlQuote	= null;
 			m_rlPicHis	= null;
 			m_rlPicCur	= null;
 			m_rlPicKline= null;
 			m_rlLevel2	= null;
 			m_rlMenu	= null;
 			m_rlL2Minute= null;
 			m_rlL2Quote10=null;
 			m_rlL2Tiger = null;
 			m_rlBKDetail= null;
		}
		
		if( m_rlHome == null )
		{	
			// Each button clears its pressed state after acting, so it does not stay highlighted
			// when the view is reused.
			m_rlHome = addRelativeBar(R.drawable.home, "首页");
	        m_rlHome.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)	
	    		{
	    			OnHomePage();
	    		}
	    	});
		}
		if( m_rlL2Minute == null )
		{
			m_rlL2Minute = addRelativeBar(R.drawable.xfxby, "L2分时");
	        m_rlL2Minute.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)	
	    		{
	    			OnPicCurEvent(true);
	    			v.setPressed(false);
	    		}
	    	});
		}	
		if( m_rlLevel2 == null )
		{
			m_rlLevel2 = addRelativeBar(R.drawable.xzjby, "L2分析");
	        m_rlLevel2.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)	
	    		{
	    			OnLevel2Event((byte)9);
	    			v.setPressed(false);
	    		}
	    	});
		}
		// The ten-level quote button and the BK detail button exclude each other. Non-index,
		// non-BK goods get the quote button. BK goods get the detail button unless the group is
		// 12, -12, 13 or -13.
		if( m_rlL2Quote10 == null && !CGoods.IsZS(m_goods.m_nGoodsID) &&
				m_goods.IsBK() == false)
		{
			m_rlL2Quote10 = addRelativeBar(R.drawable.x10quote, "十档");
	        m_rlL2Quote10.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)	
	    		{
	    			OnQuote10Event();
	    			v.setPressed(false);
	    		}
	    	});
		}else if(m_rlBKDetail == null && m_goods.IsBK() &&
				m_sGroup != 12 && m_sGroup!= -12 &&
				m_sGroup != 13 && m_sGroup!= -13){
			m_rlBKDetail = addRelativeBar(R.drawable.xdetail, "细节");
	        m_rlBKDetail.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)	
	    		{
	    			// An open popup menu is closed first, so it does not remain over the grid
	    			// block that replaces this one.
	    			if( m_isShowGridView )
	        		{
	        			ShowPopMenu(!m_isShowGridView);
	        			m_isShowGridView = !m_isShowGridView;
	        		}
	    			HideSubTitle();
					// Switches the content area to a grid of the same group, passing the return
					// block and sort field 42.
					CBlockGrid block = (CBlockGrid)SwitchBlock(R.layout.cstock_grid, R.id.c_block );
					block.InitGrid(m_blockBack, m_sGroup, m_strGroup, (short)42);
					AddBlock(block);
	    			
	    			v.setPressed(false);
	    		}
	    	});
			
		}

        if(m_rlL2Tiger == null){
	    	m_rlL2Tiger = addRelativeBar(R.drawable.xlhkp, "龙虎");
	        m_rlL2Tiger.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)	
	    		{
	    			OnTigerEvent();
	    			v.setPressed(false);
	    		}
	    	});
		}
		if(m_rlMenu == null)
    	{	
    		m_rlMenu = addRelativeBar(R.drawable.bar_menu, "菜单");		    
    		m_rlMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_isShowGridView = !m_isShowGridView;
		    		ShowPopMenu( m_isShowGridView );
		    		v.setPressed(false);
				}
			});
    	}
		
		return true;
	}

	@Override
	public boolean SetMenuBar()
	{	
		// The split menu only replaces the base menu when split mode is on and CGlobal reports
		// that the L2 menu is needed. In every other case the base class builds the bar.
		if( m_bSplit && CGlobal.isNeedL2Menu()) {
			SetSplitMenuBar();
			return true;
		}else{
			return super.SetMenuBar();
		}
		
	}
	
	@Override
	protected void CalcTB()
	{
		// The small-font height is measured at size 13 and reused below for the time-label row and
		// the index label row.
		m_paint.setTextSize(13);
		m_fSmallFontHeight = m_paint.getFontMetrics().bottom - m_paint.getFontMetrics().top;
		
		m_paint.setTextSize(CGlobal.g_FontSize*2);
		// This is the height of one large line at twice the global font size plus one small line,
		// and serves as the title's lower bound.
		int	nHeight = (int)(m_paint.getFontMetrics().bottom - m_paint.getFontMetrics().top+m_fSmallFontHeight);
		
		//计算标题大小
		m_nTitle = getPaddingTop() + m_fSmallFontHeight*2 + CGlobal.m_nSpaceUp;		//	2行字高
		// The title takes the largest of three heights: two small lines plus padding and spacing,
		// nHeight, and m_nLineHeight. Only when m_nLineHeight is not the largest is it reset to
		// half the title.
		if( m_nTitle < nHeight )
			 m_nTitle = nHeight;
		if( m_nTitle < m_nLineHeight )	m_nTitle = m_nLineHeight;
		else
			m_nLineHeight = m_nTitle/2;
		
		//	计算图形大小
		
		
		if(CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait: the current-point panel spans the full width at the top, and the chart
			// fills the rest down to one small text line left for time labels.
			int nLeft = getPaddingLeft();
			int	nRight = getRight() - 1;
			int nTop  = getPaddingTop() + 1;
			int nBottom = (int)m_nTitle + nTop + 1;
			m_CurPointRect.set(nLeft,nTop,nRight,nBottom);
			nTop = m_CurPointRect.bottom + 1;	
			nBottom	= getBottom() - getPaddingBottom() - (int)m_fSmallFontHeight - 1;
			m_AllPointRect.set(nLeft,nTop,nRight,nBottom);
		}else {
			// Landscape: the panel is a left strip ending at x=110, and the chart starts there.
			// CalcMM offsets m_nLeft by 111 to match.
			int nLeft = getPaddingLeft();
			int	nRight = 110 ;
			int nTop  = getPaddingTop() + 1;
			int nBottom	= getBottom() - getPaddingBottom() - (int)m_fSmallFontHeight - 1;
			m_CurPointRect.set(nLeft,nTop,nRight,nBottom);
			nLeft = nRight;
			nTop  = getPaddingTop() + 1;
			nRight = getRight()-1;
			m_AllPointRect.set(nLeft,nTop,nRight,nBottom);
		}

	    m_nTop = m_AllPointRect.top;
		m_nBottom = m_AllPointRect.bottom;
		// Plain mode gives price the upper two thirds and volume the lower third. Example: top
		// 100, bottom 500 gives nY of about 366.7, so price runs 101 to 365.7 and volume 367.7 to
		// 500.
		if(!m_bSplit)
		{
			float nY = (m_nTop + m_nBottom*2)/3.0f;
			m_nTopP = m_nTop + 1;
			m_nBottomP = nY - 1;
			m_nTopV = nY + 1;
			m_nBottomV = m_nBottom;
		}
		else
		{
			// Split mode divides the height, minus one small text line, into eighths: price 4,
			// volume 2, then a label row, then the index area. Example: top 100, bottom 500, small
			// font 20 gives nY 47.5, price 101–289, volume 290–384, and index 405–500.
			float nY = (m_nBottom - m_nTop - m_fSmallFontHeight)/8.0f;
			m_nTopP = m_nTop + 1;
			m_nBottomP = m_nTop + 4*nY - 1;
			m_nTopV = m_nBottomP + 1;
			m_nBottomV = m_nTopV + 2*nY - 1;
			m_nTopIndex = (int)(m_nBottomV + m_fSmallFontHeight + 1);
			m_nBottomIndex = (int)m_nBottom;
		}
	}
	
	@Override
	protected String Time2String(int nTime)
	{
	    // Times are stored as HHMM integers. For example, 930 gives "9:30" and 1305 gives "13:05",
	    // with the minutes padded to two digits.
	    return ( String.valueOf(nTime/100) + ":" + CGlobal.Int2String(nTime%100, 2));
	}
	////////////////////////////////////////////////////////////////////////////////////////////
 	///绘画
	////////////////////////////////////////////////////////////////////////////////////////////
  	@Override
  	protected void DrawCheck(Canvas canvas)
 	{
 		// Draws the crosshair and value box for m_nCheckPos, and returns early when that position
 		// is outside the minute list. The vertical line runs through the price, volume and index
 		// areas.
 		final int		nMinute = m_vMinute.size();
 		if( m_nCheckPos < 0 || m_nCheckPos >= nMinute )
 			return;
 		//--------------------------------------------------
 		CMinute			min = m_vMinute.elementAt(m_nCheckPos);
 		float 	nX = Pos2X(m_nCheckPos);
 		m_paint.setColor(CGlobal.g_rgbMemo);
 	    m_paint.setAntiAlias(false);
 	    
 	    canvas.drawLine(nX, m_nTopP, nX, m_nBottomP, m_paint);
 	    canvas.drawLine(nX, m_nTopV, nX, m_nBottomV, m_paint);
 	    canvas.drawLine(nX, m_nTopIndex, nX, m_nBottomIndex, m_paint);
		//	画弹出数值框
		final float		m_nLeft = this.m_nLeft;
		// The five base rows are time, price, average, change and volume. One row is added for
		// long/short data and one for split net flow, and the box height follows this count.
		int		nLines = 5;			// 行数
		if( m_bStrong != 0 )		nLines++;
		if( m_bSplit )				nLines++;
		// The box is the axis width plus 24 pixels wide, so it can sit in the axis column on the
		// left.
		float 	nWidth = this.m_nLeft - m_AllPointRect.left + 24;
		float	nX1, nY = m_nTopP + 1;	// 左上角
		// The box goes on the side away from the crosshair. Positions below 120 put it at the
		// right edge, and others put it just right of the axis. For example, position 30 puts it
		// on the right.
		if( m_nCheckPos < 120 )
			nX1 = getRight() - nWidth-1;
		else
			nX1 = this.m_nLeft;

		int fontSize = 14;
		m_paint.setTextSize(fontSize);
		// The XOR flips the low six bits of the colour's alpha byte, making the fill translucent.
		// An opaque 0xff alpha becomes 0xc0.
		m_paint.setColor(CGlobal.g_rgbBackGround^0x3f000000);
		m_paint.setStyle(Paint.Style.FILL);
		// Each row gets twice the font ascent, because its label and value sit on separate lines.
		canvas.drawRoundRect(new RectF(nX1, nY-1, nX1+nWidth, nY-1+(-m_paint.ascent())*2*nLines),5,5,m_paint);

		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setColor(CGlobal.g_rgbMemo^0x3f000000);
		canvas.drawRoundRect(new RectF(nX1+1, nY, nX1+nWidth-1, nY+(-m_paint.ascent())*2*nLines),5,5, m_paint);

		// The ascent is negative, so this moves down by the text height plus 6 to the first
		// baseline.
		nY -= m_paint.ascent() - 6;

		// 时间
	 	m_paint.setAntiAlias(true);
 	    CGlobal.drawString(canvas, "时间", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 	    // Every field uses two baselines: the label left-aligned on the first, and the value
 	    // right-aligned on the next.
 	    nY -= m_paint.ascent()+1;
		CGlobal.drawString(canvas, Time2String(min.m_sTime), nX1+nWidth-1, nY, Paint.Align.RIGHT, CGlobal.g_rgbMemo, fontSize, m_paint);

		  
		final CField		field = new CField(m_paint);
		field.m_nFont = fontSize;
		field.m_nGoodsID = m_goods.m_nGoodsID;
		field.m_nClose	= m_goods.m_nClose;

		// 价格
 	    nY -= m_paint.ascent()+1;
		field.m_sID = 0;
 	    CGlobal.drawString(canvas, "价格", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 	    nY = nY - m_paint.ascent()+1;
		field.m_lValue = min.m_nPrice;
		field.Draw(canvas, nX1+nWidth-1, nY, Paint.Align.RIGHT);

		// 均价
 	    nY -= m_paint.ascent()+1;
 	    CGlobal.drawString(canvas, "均价", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 	    nY -= m_paint.ascent()+1;
		field.m_lValue = min.m_nAvePrice;
		field.Draw(canvas, nX1+nWidth-1, nY, Paint.Align.RIGHT);

 		// 涨跌
 	    nY -= m_paint.ascent()+1;
 	    
 	    CGlobal.drawString(canvas, "涨跌", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 	    nY -= m_paint.ascent()+1;
 	    // The change is stored scaled by 10000 relative to the close. Price 1050 against close
 	    // 1000 gives 500. A zero close yields 0, so there is no division by zero.
 	    field.m_sID = 42;
 	    if(field.m_nClose >0)
 	    	field.m_lValue = (int)(10000L*(min.m_nPrice-field.m_nClose)/field.m_nClose);
 	    else
 	    	field.m_lValue = 0;
 	    field.Draw(canvas, nX1+nWidth-1, nY, Paint.Align.RIGHT);
 	    
 	    // 成交
 	    nY -= m_paint.ascent()+1;
 	    CGlobal.drawString(canvas, "成交", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 	   nY -= m_paint.ascent()+1;
 	    field.m_sID = 5;
		field.m_lValue = min.m_lVolume;
		field.Draw(canvas, nX1+nWidth-1, nY, Paint.Align.RIGHT);
		
 		// The long/short row is drawn only when the flag is exactly 1, even though any nonzero
 		// flag added a row above.
 		if( m_bStrong == 1 )
 		{
 			// 多空
 	 	    nY -= m_paint.ascent()+1;CGlobal.drawString(canvas, "多空", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 	 	    nY -= m_paint.ascent()+1;
 	 	    field.m_sID = 1004;
 	 	    field.m_lValue = min.m_nStrong;
 	 	    field.Draw(canvas, nX1+nWidth-1, nY, Paint.Align.RIGHT);
 	 	} 
 		// 净流
 		if(m_bSplit)
 		{
 			nY -= m_paint.ascent()+1;
 			CGlobal.drawString(canvas, "净流", nX1+2, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, fontSize, m_paint);
 			nY -= m_paint.ascent()+1;
 			field.m_sID = -105;
 			field.m_lValue = min.m_lAmtDiff;
 			field.Draw(canvas, nX1+nWidth-1, nY, Paint.Align.RIGHT);
 		}
	}
 	
 	@Override
 	protected void DrawHightLight(Canvas canvas)
 	{
 		
 		//--------------------------------------------------
 		CalcMM();
 		// CalcMM is rerun on every paint, so axis labels and the scale used by OnDraw reflect the
 		// latest minutes and the goods' current high and low.
 		CField 	field = new CField(m_paint);
 		field.m_nFont	=	13;
		field.m_nGoodsID =	m_goods.m_nGoodsID;
		field.m_nClose	=	m_goods.m_nClose;
 		//--------------------------------------------------
 		Rect	rect = m_AllPointRect;
 		// Labels are right-aligned one pixel left of the chart's left edge, so they fill the axis
 		// column.
 		float	nLeft = m_nLeft - 1, nX1 = rect.left, nX2 = rect.right;	
 		
 		m_paint.setColor(CGlobal.g_rgbBorder);
	    m_paint.setAntiAlias(false);
	    m_paint.setStyle(Paint.Style.STROKE);
	    canvas.drawRect(rect, m_paint);		// 外框
 		if( m_bIsHis )
 		{
 			canvas.drawLine(nX1, m_nTopP - 1, nX2-1, m_nTopP - 1, m_paint);	// 上、下两档相连
 			canvas.drawLine(nX1, m_nBottomP + 1, nX2-1, m_nBottomP + 1, m_paint);
 		}
 		// The vertical divider separates the axis labels from the plot, and the horizontal line
 		// marks the previous close at the middle of the price area.
 		canvas.drawLine(m_nLeft, m_nTopP, m_nLeft, m_nBottomP, m_paint);	// 分组线
 		float nPointYCenter = (m_nTopP + m_nBottomP) / 2.0f;
 		canvas.drawLine(m_nLeft, nPointYCenter, nX2-1, nPointYCenter, m_paint);	// 横向中间线
 		
 		if(m_nBottomV > m_nTopV)
 		{
 			canvas.drawLine(nX1, m_nTopV - 1, nX2-1, m_nTopV - 1, m_paint);	// 上下档相连
 			canvas.drawLine(m_nLeft, m_nTopV, m_nLeft, m_nBottomV, m_paint);
 		}
 		
 		// 坐标
 		m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
 		m_paint.setTextSize(13);
 		field.m_sID = 2;
 		// m_pnAxeP holds five price levels from top to bottom: close plus range, close plus half,
 		// close, close minus half, and close minus range.
 		field.m_lValue = m_pnAxeP[0];
 		field.Draw(canvas, nLeft, m_nTopP - m_paint.ascent(), Paint.Align.RIGHT);
 		//
 		field.m_lValue = m_pnAxeP[4];
 		field.Draw(canvas, nLeft, m_nBottomP, Paint.Align.RIGHT);
 		//
 		field.m_lValue = m_pnAxeP[2];
 		field.Draw(canvas, nLeft, nPointYCenter - m_paint.ascent()/2.0f, Paint.Align.RIGHT);
 		//	上下档均分
 		nPointYCenter = (m_nTopP*3 + m_nBottomP)/4.0f;
 		m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
 		field.m_lValue = m_pnAxeP[1];
 		field.Draw(canvas, nLeft, nPointYCenter - m_paint.ascent()/2.0f, Paint.Align.RIGHT);
 		m_paint.setFlags(0);
 		m_paint.setColor(CGlobal.g_rgbBorder);
 		DrawPath(canvas, m_nLeft, nPointYCenter, nX2, nPointYCenter);
 		nPointYCenter = (m_nTopP + m_nBottomP*3)/4.0f;
 		field.m_lValue = m_pnAxeP[3];
 		m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
 		field.Draw(canvas, nLeft, nPointYCenter - m_paint.ascent()/2.0f, Paint.Align.RIGHT);
 		m_paint.setFlags(0);
 		m_paint.setColor(CGlobal.g_rgbBorder);
 		DrawPath(canvas, m_nLeft, nPointYCenter, nX2, nPointYCenter);

 		m_paint.setFlags(0);
 		m_paint.setColor(CGlobal.g_rgbBorder);
 		
 		// Index-area grid is drawn only in split mode and when CalcTB left it a positive height.
 		if(m_bSplit && m_nBottomIndex > m_nTopIndex)	// 指标高度
 		{
 			// 指标线
 			canvas.drawLine(nX1, m_nTopIndex - m_fSmallFontHeight, nX2, m_nTopIndex-m_fSmallFontHeight, m_paint);
 			canvas.drawLine(nX1, m_nTopIndex, nX2-1, m_nTopIndex, m_paint);
 			nPointYCenter = (m_nTopIndex+m_nBottomIndex)/2;
 			DrawPath(canvas, m_nLeft, nPointYCenter, nX2, nPointYCenter);
 			// 左侧竖线
 			canvas.drawLine(m_nLeft, m_nTopIndex, m_nLeft, m_nBottomIndex, m_paint);
 		}

 		// 当日
 		if(!m_bIsHis)
 		{
	 		// 竖线4分
	 		float nX = (m_nLeft + nX2)/2.0f;
	 		canvas.drawLine( nX, m_nTopP, nX, m_nBottomV, m_paint);
	 		if(m_bSplit){
	 			canvas.drawLine( nX, m_nTopIndex, nX, m_nBottomIndex, m_paint);
	 		}
	 		nX = (3*m_nLeft + nX2)/4.0f;
	 		DrawPath( canvas, nX, m_nTopP, nX, m_nBottomV);
	 		if(m_bSplit){
	 			DrawPath( canvas, nX, m_nTopIndex, nX, m_nBottomIndex);
	 		}
	 		
	 		nX = (m_nLeft + 3*nX2)/4.0f;
	 		DrawPath( canvas, nX, m_nTopP, nX, m_nBottomV);
	 		if(m_bSplit){
	 			DrawPath( canvas, nX, m_nTopIndex, nX, m_nBottomIndex);
	 		}

 		}
 		
 		// Volume labels sit at the top and bottom of the volume area. The middle label and dashed
 		// line appear only when the inherited m_bDrawV1 flag is set.
 		if(m_nBottomV > m_nTopV)		// 成交量
 		{
 			field.m_sID = m_sFieldInd;
 			if(m_bIsHis && m_sFieldInd == 5)
 				field.m_nGoodsID = 1;
 			field.m_lValue = m_plAxeV[0];
 			m_paint.setAntiAlias(true);
 			field.Draw( canvas, nLeft, m_nTopV - m_paint.ascent(), Paint.Align.RIGHT);
 			//
 			field.m_lValue = m_plAxeV[2];
 			field.Draw( canvas, nLeft, m_nBottomV, Paint.Align.RIGHT);
 			//
 			if(m_bDrawV1)
 			{
 				nPointYCenter = (m_nTopV + m_nBottomV)/2.0f;		
 				m_paint.setAntiAlias(false);
 				m_paint.setColor(CGlobal.g_rgbBorder);
 				DrawPath(canvas, m_nLeft, nPointYCenter, nX2, nPointYCenter);
 				//
 				field.m_lValue = m_plAxeV[1];
 				m_paint.setAntiAlias(true);
 				field.Draw( canvas, nLeft, nPointYCenter-m_paint.ascent()/2.0f, Paint.Align.RIGHT);
 			}
 		}
 		
 		// 当前点信息
 		if( CStock.m_instance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			DrawPortCurPoint(canvas);
		} else {
			DrawLandCurPoint(canvas);
		}
 		
 		// 值
 		int nMinute = m_vMinute.size();
 		// In split mode, a legend above the index area shows the four order-size values. It uses
 		// the minute under the crosshair, or the last minute if none is selected.
 		if(m_bSplit&&nMinute>0){
 			// 值
 			CMinute min;
 			if( m_nCheckPos >= 0 && m_nCheckPos < nMinute ){
 				min = m_vMinute.elementAt(m_nCheckPos);
 			}else{
 				min = m_vMinute.elementAt(m_vMinute.size()-1);
 			}
 			
 			field.m_nFont	=	13;
 			field.m_nGoodsID = m_goods.m_nGoodsID;
 			field.m_nClose	= m_goods.m_nClose;
 			
 			field.m_sID = 0;
 			float fLeft = nX1+2;
 			for(int i=0;i<4;i++){
 				String BYValue = "";
 				field.m_sID = -104;
 				field.m_lValue = min.m_lAmtBY[i];
 				if(i == 0){
 					BYValue = "超=";
 				}else if (i == 1){
 					BYValue = "大=";
 				}else if(i == 2){
 					BYValue = "中=";
 				}else{
 					BYValue = "散=";
 				}
 				BYValue += field.GetString();
 				BYValue += "  ";
 				// Each item starts where the previous one ended, advanced by the value drawString
 				// returns, and is coloured to match its line in OnDraw.
 				fLeft += CGlobal.drawString(canvas, BYValue , fLeft, m_nTopIndex-3, Paint.Align.LEFT, CGlobal.g_rgbIndZJBY_T[i], 13, m_paint);
 			}
 		}
 		
 		// The index axis shows the largest absolute order-size value at the top, the smallest
 		// value at the bottom, and their mean in between.
 		if(m_nBottomIndex > m_nTopIndex && m_bSplit)		// 指标(右)
 		{
 			field.m_sID = -104;
 			field.m_lValue = m_plZJBY[0];
 			field.Draw( canvas, nLeft, m_nTopIndex - m_paint.ascent(), Paint.Align.RIGHT);
 			//
 			field.m_lValue = m_plZJBY[2];
 			field.Draw( canvas, nLeft, m_nBottomIndex, Paint.Align.RIGHT);
 			//
 			nPointYCenter = (m_nTopIndex+ m_nBottomIndex+m_fSmallFontHeight)/2.0f;
 			field.m_lValue = m_plZJBY[1];
 			field.Draw( canvas, nLeft, nPointYCenter, Paint.Align.RIGHT);
 		}
	}
    
    /**
     * Fills the portrait header panel. A large centred price is drawn with change and percent
     * beneath it, volume and total volume in a middle column, and average and time on the right.
     */
    protected void DrawPortCurPoint(Canvas canvas)
    {
    	m_nWidthLogo = 0;
    	
        m_paint.setAntiAlias(true);
        m_paint.setTextSize(13);
        Rect rect = m_CurPointRect;
        
        // nMidX is one third of the panel width, and the column positions below are fractions and
        // multiples of it.
        int		nMidX = rect.left + (rect.width()/3);	
    	
        // The height left after two text lines and the top spacing is split into three gaps, or
        // four when the net-flow row is added.
        float	nSpace = (rect.height() - (-m_paint.ascent())*2 - CGlobal.m_nSpaceUp)/3.0f;
        if( m_bSplit )	nSpace = (rect.height() - (-m_paint.ascent())*2 - CGlobal.m_nSpaceUp)/4.0f;
        float   nY = rect.top + CGlobal.m_nSpaceUp;
		//	高亮内容
        int	nDay = m_vMinute.size();
        // Needs at least one minute. Both branches below pick the last minute, so the panel always
        // shows the latest minute and not the crosshair one.
        if( nDay > 0 && m_nCheckPos <= nDay)	// 防止为长度产生数组越界
        {
        	CMinute min = null;
        	if( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
        		min = m_vMinute.elementAt(nDay - 1);
        	else 
        		if( nDay > 0 )	min = m_vMinute.elementAt(nDay - 1);
       		CField 	field = new CField(m_paint);
       		field.m_nFont	= 13;
       		m_paint.setTextSize(field.m_nFont);
       		field.m_nGoodsID =	m_goods.m_nGoodsID;
       		field.m_sID = 0;
       		field.m_nClose	= m_goods.m_nClose;
       		// A minute without a positive average price is replaced by an all-zero record and the
       		// close is zeroed. Change and percent then print as 0.
       		if( min.m_nAvePrice <= 0 )	{	min = new CMinute();	field.m_nClose = 0;	}
       		// 价格
       		field.m_sID = 2;
      	 	field.m_lValue = min.m_nPrice;
      	 	
      	 	field.m_nFont = CGlobal.g_FontSize * 2 - 3 ;
      	 	m_paint.setTextSize(field.m_nFont);
      	 	m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      	 	
      	 	float nPriceHeight = -m_paint.ascent();
	      	field.Draw(canvas, nMidX/2 + 10, nY - m_paint.ascent() , Paint.Align.CENTER);
	      	m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	      	// 涨跌/涨跌幅两行显示
	      	field.m_sID = 41;
	    	field.m_lValue = min.m_nPrice - field.m_nClose;
	    	 field.m_nFont = 13;
	      	field.Draw(canvas, nMidX/2 - 5, nPriceHeight+nY + m_fSmallFontHeight + 5, Paint.Align.RIGHT);
      	 	field.m_sID = 42;
      	 	
      	 	// The percent is computed in thousandths, then rounded half away from zero to
      	 	// hundredths. Close 3000, price 3002: 200000/3000 = 66, plus 5 gives 71, divided by 10
      	 	// gives 7. Falling to 2998 gives -66, minus 5 gives -71, divided by 10 gives -7.
      	 	if( field.m_nClose > 0 )
      	 	{
      	 		// 四舍五入保留两位小数
      	 		if( min.m_nPrice - field.m_nClose > 0 )
      	 			field.m_lValue = (int)(100000L*(min.m_nPrice - field.m_nClose)/field.m_nClose + 5)/10;
      	 		else if( min.m_nPrice - field.m_nClose < 0 )
      	 			field.m_lValue = (int)(100000L*(min.m_nPrice - field.m_nClose)/field.m_nClose - 5)/10;
      	 		else
      	 			field.m_lValue = (int)((10000L*(min.m_nPrice - field.m_nClose)/field.m_nClose));
      	 	}
      	 	else	field.m_lValue = 0;
      	 	field.Draw(canvas, nMidX/2 + 5, nY + nPriceHeight + m_fSmallFontHeight + 5 , Paint.Align.LEFT); 
      	 	// 成交
      	 	float nX = nMidX*5/4;
      	 	nY -= m_paint.ascent();
  	 	    field.m_sID = 5;
  			field.m_lValue = min.m_lVolume;
  			CGlobal.drawString(canvas, "成交: ", nX, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, field.m_nFont, m_paint);
  			field.Draw(canvas, nMidX*2 + 10, nY, Paint.Align.RIGHT);

  			nY	= nY - m_paint.ascent() + nSpace;
  			field.m_sID = 5;
        	CGlobal.drawString(canvas, "总手: ", nX, nY, Paint.Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
        	// The total is the goods' cumulative volume from the last reply, not a sum over the
        	// minutes.
        	field.m_lValue = m_goods.m_xVolume.GetValue();
        	field.Draw(canvas, nMidX*2 + 10, nY , Paint.Align.RIGHT);
  			
  	 	    // 净流
  			if(m_bSplit)
  			{
  				nY	= nY - m_paint.ascent() + nSpace;
  				CGlobal.drawString(canvas, "资金净流:", nX, nY, Paint.Align.LEFT, CGlobal.g_rgbAmount, 13, m_paint);
  				field.m_sID = -105;
  				field.m_lValue = min.m_lAmtDiff;
  				field.Draw(canvas, nMidX*2 , nY, Paint.Align.LEFT);
  			}
  			//	右侧
  			nX = nMidX*2 + nMidX/4 + 10;
  			// The right column restarts at the panel top, level with the first middle-column line.
  			nY = rect.top + CGlobal.m_nSpaceUp - m_paint.ascent();
  			field.m_sID = 39;
  			CGlobal.drawString(canvas, "均: ", nX, nY,  Paint.Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
  			field.m_lValue = min.m_nAvePrice;
      		field.Draw(canvas, getRight(), nY , Paint.Align.RIGHT);

      		nY = nY - m_paint.ascent() + nSpace;
      		CGlobal.drawString(canvas, "时: ", nX, nY,  Paint.Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
      		// The modulo keeps only the last four digits of the stored time, which are taken as
      		// HHMM.
      		CGlobal.drawString(canvas, Time2String(min.m_sTime%10000), getRight() , nY,  Paint.Align.RIGHT , CGlobal.g_rgbMemo, 13, m_paint);
  
        }
    }
    
    /**
     * Fills the landscape left strip. It shows the same values as the portrait panel, stacked in
     * one column under a large centred price, with labels right-aligned and values left-aligned
     * around the strip's centre.
     */
    protected void DrawLandCurPoint(Canvas canvas)
    {
        m_paint.setAntiAlias(true);
        m_paint.setTextSize(13);
        Rect rect = m_CurPointRect;
        
		//	高亮内容
        int	nDay = m_vMinute.size();
        if( nDay > 0 && m_nCheckPos <= nDay)	// 防止为长度产生数组越界
        {
        	CMinute min = null;
        	if( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
        		min = m_vMinute.elementAt(nDay - 1);
        	else 
        		if( nDay > 0 )	min = m_vMinute.elementAt(nDay - 1);
       		CField 	field = new CField(m_paint);
       		field.m_nFont	= 13;
       		m_paint.setTextSize(field.m_nFont);
       		field.m_nGoodsID =	m_goods.m_nGoodsID;
       		field.m_sID = 0;
       		field.m_nClose	= m_goods.m_nClose;
       		if( min.m_nAvePrice <= 0 )	{	min = new CMinute();	field.m_nClose = 0;	}
       		// 价格
       		field.m_sID = 2;
      	 	field.m_lValue = min.m_nPrice;
      	 	
      	 	 field.m_nFont = 23;
      	 	m_paint.setTextSize(field.m_nFont);
      	 	m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      	 	float nPriceHeight = -m_paint.ascent();
      	 	float nY = rect.top + CGlobal.m_nSpaceUp;
	      	field.Draw(canvas, rect.left + rect.width()/2, nY - m_paint.ascent() , Paint.Align.CENTER);
	      	
      	 	field.m_nFont = 13;
      	 	m_paint.setTextSize(field.m_nFont);
      	 	field.m_nGoodsID =	m_goods.m_nGoodsID;
      	 	field.m_sID = 0;
      	 	field.m_nClose	= m_goods.m_nClose;
      	 	// 计算空间
      	 	float nSpace = (rect.height() - nPriceHeight - (-m_paint.ascent())*5 - CGlobal.m_nSpaceUp)/6.0f;
      	 	if( m_bSplit )	nSpace = (rect.height() - nPriceHeight-(-m_paint.ascent())*6 - CGlobal.m_nSpaceUp)/7.0f;
      	 	nY	+= nSpace + nPriceHeight - m_paint.ascent();
      	 	
      	 	m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
      	 	// 涨跌
      	 	field.m_sID = 41;
      	 	field.m_lValue = min.m_nPrice - field.m_nClose;
      	 	field.m_nFont = 13;
      	 	field.Draw(canvas, rect.left + rect.width()/2 - 10, nY, Paint.Align.RIGHT);     	 	
      	 	// 涨跌幅
      	 	field.m_sID = 42;
      	 	
      	 	if( field.m_nClose > 0 )
      	 	{
      	 		// 四舍五入保留两位小数
      	 		if( min.m_nPrice - field.m_nClose > 0 )
      	 			field.m_lValue = (int)(100000L*(min.m_nPrice - field.m_nClose)/field.m_nClose + 5)/10;
      	 		else if( min.m_nPrice - field.m_nClose < 0 )
      	 			field.m_lValue = (int)(100000L*(min.m_nPrice - field.m_nClose)/field.m_nClose - 5)/10;
      	 		else
      	 			field.m_lValue = (int)((10000L*(min.m_nPrice - field.m_nClose)/field.m_nClose));
      	 	}
      	 	else	field.m_lValue = 0;
      	 	field.Draw(canvas, rect.left + rect.width()/2+5, nY, Paint.Align.LEFT); 
      	 	
      	 	// 成交
      	 	float nX = rect.left + rect.width()/2 - 10;
      	 	nY	+= nSpace - m_paint.ascent();
      	 	field.m_sID = 5;
      	 	field.m_lValue = min.m_lVolume;
  			CGlobal.drawString(canvas, "成交:", nX, nY, Paint.Align.RIGHT, CGlobal.g_rgbMemo, field.m_nFont, m_paint);
  			field.Draw(canvas, 5+nX, nY, Paint.Align.LEFT);

  			nY	+= nSpace - m_paint.ascent();
  			field.m_sID = 5;
        	CGlobal.drawString(canvas, "总手:", nX, nY, Paint.Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
        	field.m_lValue = m_goods.m_xVolume.GetValue();
        	field.Draw(canvas, 5+nX, nY , Paint.Align.LEFT);
  			
  			nY	+= nSpace - m_paint.ascent();
  	 	    field.m_sID = 39;
  			CGlobal.drawString(canvas, "均价:", nX, nY,  Paint.Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
  			field.m_lValue = min.m_nAvePrice;
  			field.Draw(canvas, 5+nX, nY, Paint.Align.LEFT);

  			nY	+= nSpace - m_paint.ascent();
      		CGlobal.drawString(canvas, "时间:", nX, nY,  Paint.Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
      		CGlobal.drawString(canvas, Time2String(min.m_sTime%10000), nX+5, nY,  Paint.Align.LEFT , CGlobal.g_rgbMemo, 13, m_paint);
  
  			// 净流
  			if(m_bSplit)
  			{
  				nY	+= nSpace  - m_paint.ascent();
  				CGlobal.drawString(canvas, "净流:", nX, nY, Paint.Align.RIGHT, CGlobal.g_rgbAmount, 13, m_paint);
  				field.m_sID = -105;
  				field.m_lValue = min.m_lAmtDiff;
  				field.Draw(canvas, 5+nX, nY, Paint.Align.LEFT);
  			}
        }
    }
 	
	@Override
	protected void OnDraw(Canvas canvas)
	{	
		// m_nRight is set before the base draw runs. CalcMM, called from DrawHightLight, sets it
		// again from the screen width.
		m_nRight = getRight() - 2;	
		super.OnDraw(canvas);
		int				i;
		float			nX, nY;
		
		/*******************************************************************/
		// 绘画价格和走势线
		m_paint.setStyle(Paint.Style.STROKE);
		//--------------------------------------------------
		float			nLastX = 0, nLastY1 = 0, nLastY2 = 0, nLastY3 = 0;
		float			nLastYBY[] = new float[4];
		int 			nLastPrice = 0;
		//--------------------------------------------------
	    final int nMinute = m_vMinute.size();
	    m_paint.setAntiAlias(false);
	    // Net flow is drawn with its own anti-aliased 2.5-pixel paint, so it stands out from the
	    // one-pixel lines drawn with m_paint.
	    Paint	rPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    rPaint.setStrokeWidth(2.5f);	// 反锯齿画笔
	    
		// Nothing is plotted while the goods has no positive price, which is the case before
		// ReadData has stored the last minute's price.
		for(i=0; i<nMinute && m_goods != null && m_goods.m_nPrice > 0; i++)
		{
		    nX = Pos2X(i);
		    // On the first minute every stored previous point is set to the current one, so each
		    // line starts with a zero-length segment rather than one from the origin.
		    if( i == 0 )	nLastX = nX;
		    final CMinute min = m_vMinute.elementAt(i);
		    // Long/short bars rise or fall from the middle of the price area to Strong2Y. Positive
		    // values use the rise colour and negative ones the fall colour.
		    if( m_bStrong != 0 && min.m_nStrong != 0 )
		    {
		    	if( min.m_nStrong >= 0 )	m_paint.setColor(CGlobal.g_rgbRise);
		    	else						m_paint.setColor(CGlobal.g_rgbFall);
		    	nY = Strong2Y(min.m_nStrong);
		    	canvas.drawLine(nX, (m_nTopP + m_nBottomP)/2.0f, nX, nY, m_paint);
		    }
		    
			m_paint.setColor(CGlobal.g_rgbLine2);
		    nY =  Price2Y(min.m_nAvePrice);
		    if( i == 0 )	nLastY2 = nY;
		    canvas.drawLine(nLastX, nLastY2, nX, nY, m_paint);
		    nLastY2 = nY;
			
		    m_paint.setColor(CGlobal.g_rgbLine1);
  		    nY = Price2Y(min.m_nPrice);
  		    if( i == 0 )	nLastY1 = nY;
	   		canvas.drawLine(nLastX, nLastY1, nX, nY, m_paint);
	   		nLastY1 = nY;
		    
		    if( min.m_lVolume > 0 )
		    {
		    	// The first volume bar is coloured against the previous close, which is
		    	// m_pnAxeP[2]. Later bars are coloured against the prior minute's price, and equal
		    	// prices count as a rise.
		    	if( i == 0 )	nLastPrice = m_pnAxeP[2];
		    	if( min.m_nPrice >= nLastPrice )	m_paint.setColor(CGlobal.g_rgbRise);
		    	else								m_paint.setColor(CGlobal.g_rgbFall);
		    	nY = Volume2Y(min.m_lVolume);
		    	canvas.drawLine( nX, m_nBottomV, nX, nY, m_paint);
		    }
		    // The reference price moves on even for minutes with zero volume, so the next bar
		    // compares with this minute.
		    nLastPrice = min.m_nPrice;
	
		    
		    // 绘制净流
		    if(m_bSplit)
		    {
		    	
		    	rPaint.setColor(CGlobal.g_rgbLine4);
		    	long lAmtDiff = min.m_lAmtDiff;
		    	// AmtDiff2Y maps into the price area, so the net-flow line is overlaid on the
		    	// price lines, not drawn in the index area.
		    	nY = AmtDiff2Y(lAmtDiff);
		    	
		    	if( i == 0 )	nLastY3 = nY;
		    	canvas.drawLine(nLastX, nLastY3, nX, nY, rPaint);
		    	nLastY3 = nY;
		    	
		    	// 显示超大单、大单、中单、散单[每一条]
		    	for(int j=0; j<4; j++)
		    	{
		    		m_paint.setColor(CGlobal.g_rgbIndZJBY_T[j]);
		    		long lValue = min.m_lAmtBY[j];
		    		
		    		// The four order-size lines use the index area and the scale of m_plZJBY, and
		    		// each keeps its own previous y in nLastYBY.
		    		nY = ZJBY2Y(lValue);								//转换为y
		    		
		    		if( i == 0 )	nLastYBY[j] = nY;
		    		canvas.drawLine(nLastX, nLastYBY[j], nX, nY, m_paint);				//前一点到当前点
		    		nLastYBY[j] = nY;				//前一点设置为当前点
		    	}
		    }
		    
		    // 绘制扩散信息指示标记
			if( min.m_rInfo != null )
		    	DrawInfo(canvas, nX, m_nTop);
			
		    nLastX = nX;
		}
		
		// Time labels and the crosshair are drawn last, so they lie on top of the plotted lines.
		DrawTime(canvas);
		DrawCheck(canvas);		// 绘画十字线和数值框
	}
	
  	private void DrawInfo(Canvas canvas, float fx, float fy)
	{
		// Marks a minute that has news with a star at the chart's top edge. The text size goes
		// back to 13, but the alignment stays centred for the next caller.
		m_paint.setTextSize(19);
		m_paint.setColor(CGlobal.g_rgbHighlight);
        m_paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText( "*", fx, fy - m_paint.ascent(), m_paint);
        m_paint.setTextSize(13);
	}
	
	protected void DrawTime(Canvas canvas)
	{
		m_paint.setTextSize(15);
		m_paint.setColor(CGlobal.g_rgbHighlight);
     	m_paint.setAntiAlias(true);
     	m_paint.setTextAlign(Paint.Align.CENTER);

    	// By default the midday label sits at the horizontal centre, and quarter labels sit at a
    	// quarter and three quarters of the width.
    	float nX = (m_nLeft + m_nRight)/2.0f;
     	float nY = m_nBottom - 1 - m_paint.ascent();
     	
     	//判断是否是港股
     	boolean isHK = CGoods.IsHK(m_goods.m_nGoodsID);
     	boolean isGZQH	= CGoods.IsGZQH(m_goods.m_nGoodsID);
     	// HK goods get a different midday label, shifted to five eighths of the width, plus their
     	// own open and close labels. GZQH goods keep the centred midday label but use their own
     	// open and close and get no quarter labels.
     	if(isHK == true)		//港股
     	{	
     		nX = m_nLeft*3/8.0f +5*m_nRight/8;
     		canvas.drawText( "12:30 14:30", nX, nY, m_paint);
     	}
     	else
     	{
     		canvas.drawText( "11:30 13:00", nX, nY, m_paint);
     	}
     	nX = m_nLeft;
     	m_paint.setTextAlign(Paint.Align.LEFT);
     	if( isHK )	canvas.drawText( "10:00", nX, nY, m_paint);		//港股早上开盘10:00
		else if(isGZQH)	canvas.drawText( "9:15", nX, nY, m_paint);
		else		canvas.drawText( "9:30", nX, nY, m_paint);
     	
     	 m_paint.setTextAlign(Paint.Align.CENTER);
     	nX = (m_nLeft*3 + m_nRight)/4.0f;
     	if( !isHK && !isGZQH )	canvas.drawText( "10:30", nX, nY, m_paint);
     	nX = (m_nLeft+ m_nRight*3)/4.0f;
     	m_paint.setTextAlign(Paint.Align.CENTER);
     	if( !isHK&& !isGZQH )	canvas.drawText( "14:00", nX, nY, m_paint);
     	
     	nX = m_nRight;
     	m_paint.setTextAlign(Paint.Align.RIGHT);
     	if( isHK )	canvas.drawText( "16:00", nX, nY, m_paint);
     	else if(isGZQH) canvas.drawText( "15:15", nX, nY, m_paint);
     	else		canvas.drawText( "15:00", nX, nY, m_paint);
	}
	
    /**
     * Maps net flow onto the price area symmetrically about its middle, scaled by the largest
     * absolute net flow from CalcMM. Example: price area 100–300 and max 5000. A value of -2500
     * gives offset 50, so y = 250. Values beyond the max are clamped to the area edge, and a zero
     * max puts everything at the middle.
     */
    protected float AmtDiff2Y(long lValue)
    {
    	float	nAmtDiff,nY;
    	final	long lMax = m_plAmtDiff[0];
    	if( lMax == 0 )		nY = m_nBottomP/2.0f + m_nTopP/2.0f;
    	else
    	{
    		nAmtDiff = (m_nBottomP - m_nTopP)/2.0f * Math.abs(lValue);
    		
    		// The offset is truncated to whole pixels before the clamp and the sign are applied.
    		nY = (int)(nAmtDiff/lMax);
    		if(nY < 0)	nY = 0;
	    	else if( nY > (m_nBottomP - m_nTopP)/2.0f )	nY = (m_nBottomP - m_nTopP)/2.0f;
	    	
	    	if(lValue < 0)	nY = m_nBottomP/2.0f + m_nTopP/2.0f + nY;
	    	else			nY = m_nBottomP/2.0f + m_nTopP/2.0f - nY;
    	}
    	
  		return nY;
    }
    
    
    /**
     * Same mapping as AmtDiff2Y but into the index area, using integer arithmetic. Example: index
     * 400–500 and max 1000. Value 300 gives offset 50*300/1000 = 15, so y = 250+200-15 = 435.
     */
    protected int ZJBY2Y(long lValue){
    	int nY;
    	final long lMax = m_plZJBY[0];		//得到指标的最大值
    	if( lMax == 0 )		nY = m_nBottomIndex/2 + m_nTopIndex/2;
    	else
    	{
    		long nAmtDiff = (m_nBottomIndex - m_nTopIndex)/2* Math.abs(lValue);
	    	nY = (int)(nAmtDiff/lMax);
	    	if(nY < 0)	nY = 0;
	    	else if( nY > (m_nBottomIndex - m_nTopIndex)/2 )	nY = (m_nBottomIndex - m_nTopIndex)/2;
	    	
	    	if(lValue <0)	nY = m_nBottomIndex/2 + m_nTopIndex/2 + nY;
	    	else			nY = m_nBottomIndex/2 + m_nTopIndex/2 - nY;
    	}
    	return nY;
    }
    
    /**
     * Linear map from -10000..10000 onto the price area: 10000 lands on the top, -10000 on the
     * bottom, 0 midway. With top 100, bottom 300 and value 5000, (100*15000 + 300*5000)/20000 =
     * 150. Long arithmetic keeps the products from overflowing int.
     */
    protected int Strong2Y(int nValue)
    {
    	int nY;
    	nY = (int)(((long)(m_nTopP)*(nValue+10000)+(long)(m_nBottomP)*(10000-nValue))/20000);
    	return nY;
    }
       
    /**
     * A tap opens the news text when the crosshair minute has attached info, and returns true so
     * the tap is consumed. Otherwise it returns false.
     */
    @Override
    protected boolean OnMouseDown( float x, float y)
	{
    	if( m_nCheckPos < 0 )
    		return false;
		
		if( m_vMinute != null)
		{
			final int nMinSize = m_vMinute.size();
			if(m_nCheckPos < nMinSize)
			{
				final CMinute rMin = m_vMinute.elementAt(m_nCheckPos);
				if( rMin.m_rInfo != null )
				{
    				CBlockInfoText block = (CBlockInfoText)SwitchBlock(R.layout.cstock_infotext, R.id.c_block);
    				block.m_info = rMin.m_rInfo;
    				block.m_goods = m_goods;
    				// The news list opens at the goods' info entry whose offset matches the
    				// minute's info. If none matches, it opens at entry 0.
    				int nPos = 0;
    				int nSize = 0;
    				if( m_goods.m_rInfo != null )	nSize = m_goods.m_rInfo.length;
    				if( rMin.m_rInfo != null )
    					if( nSize > 0 )
    						for(int i=0; i<nSize; i++)			
    							if( m_goods.m_rInfo[i].m_nOffset == rMin.m_rInfo.m_nOffset )
    							{
    								nPos = i;
    								break;
    							}
    				block.InitInfoText(this, m_goods.m_rInfo, nPos, "个股新闻");
    				block.m_strTitle = "";
    				block.InitData();
					AddBlock(block);
    				return true;
				}
			}
		}
		return false;
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	///事件
	////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void OnInput(String strInput)
	{
		super.OnInput(strInput);
	}

	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent msg) 
	{
		// OK or key 42 leads to the five-level quote when there is no L2 permission outside split
		// mode, or for HK goods, or for GZQH goods outside split mode. In split mode with the L2
		// button present, the key clicks that button instead. Everything else goes to the base
		// handler.
		if( nKeyCode == CGlobal.g_nKeyOK || nKeyCode == 42 )
		{
			if( !CGlobal.HasL2Permission() && !m_bSplit || m_goods != null && m_goods.IsHK() )
			{
				OnQuote5Event();
				return true;
			}
			if( !m_bSplit && CGoods.IsGZQH(m_goods.m_nGoodsID) )
			{
				OnQuote5Event();
				return true;
			}
			if( m_rlLevel2 != null && m_bSplit )
			{
				m_rlLevel2.performClick();
				return true;
			}
		}	
		return super.onKeyDown(nKeyCode, msg);
	}
	
	@Override
	protected void OnFlingLeft()	{
		// A left fling opens one view for GZQH goods and the tip view for all others.
		if( CGoods.IsGZQH(m_goods.m_nGoodsID) )
			OnCPXEvent(false);
		else
			OnTipEvent();
	}
	
	@Override
	protected void InitData()
	{
		super.InitData();
		// The long/short flag is reset too, so stale bars are not drawn before the next reply sets
		// it.
		if( m_vMinute != null )	m_vMinute.removeAllElements();
		m_bStrong 	   = 0;
	}
	
	/**
	 * Derives all axis scales from the minute list and the goods' close, high and low. The results
	 * feed the drawing and conversion methods: m_pnAxeP for price, m_plAmtDiff for net flow,
	 * m_plZJBY for order size, and m_plAxeV for volume.
	 */
	private void  CalcMM()
	{
		final int nClose = m_goods.m_nClose, nHigh = m_goods.m_nHigh, nLow = m_goods.m_nLow;
		int			nMaxPrice = nHigh, nMinPrice = nLow;
		
		long			lMaxAmtDiff = 0, lMinAmtDiff = 0;
		long			lMaxVolume = 0 ;
		long    		lMaxZJBY = 0, lMinZJBY = 0;
		
		final int nMinute = m_vMinute.size();
		
		//求最大成交量与价格、资金的上下限
		for(int i=0; i<nMinute; i++)
		{
			CMinute min = m_vMinute.elementAt(i);
			if( i == 0 || lMaxVolume < min.m_lVolume )
				lMaxVolume = min.m_lVolume;
			 // Average prices only widen the price range when they lie between a fifth of the low
			 // and five times the high. Traded prices are not examined at all; the range comes
			 // from high, low and averages.
			 if (min.m_nAvePrice >= nLow / 5 && min.m_nAvePrice <= nHigh * 5) {
				 if( nMaxPrice < min.m_nAvePrice )
					 nMaxPrice = min.m_nAvePrice;
				 if( nMinPrice > min.m_nAvePrice )
					 nMinPrice = min.m_nAvePrice;
			 }
			
			// The net-flow maximum is taken by absolute value, so AmtDiff2Y can scale both signs.
			// The minimum starts at 0 and only falls for negative values.
			if( lMaxAmtDiff < Math.abs(min.m_lAmtDiff) )
				lMaxAmtDiff = Math.abs(min.m_lAmtDiff);
			if( lMinAmtDiff > min.m_lAmtDiff )
				lMinAmtDiff = min.m_lAmtDiff;
			
			//得到超大单、大单、中单、散单的上下限
			if(lMaxZJBY < Math.abs(min.m_lAmtBY[0]))
				lMaxZJBY = Math.abs(min.m_lAmtBY[0]);
			if(lMinZJBY > min.m_lAmtBY[0])
				lMinZJBY = min.m_lAmtBY[0];
			
			if(lMaxZJBY < Math.abs(min.m_lAmtBY[1]))
				lMaxZJBY = Math.abs(min.m_lAmtBY[1]);
			if(lMinZJBY > min.m_lAmtBY[1])
				lMinZJBY = min.m_lAmtBY[1];
			
			if(lMaxZJBY < Math.abs(min.m_lAmtBY[2]))
				lMaxZJBY = Math.abs(min.m_lAmtBY[2]);
			if(lMinZJBY > min.m_lAmtBY[2])
				lMinZJBY = min.m_lAmtBY[2];
			
			if(lMaxZJBY < Math.abs(min.m_lAmtBY[3]))
				lMaxZJBY = Math.abs(min.m_lAmtBY[3]);
			if(lMinZJBY > min.m_lAmtBY[3])
				lMinZJBY = min.m_lAmtBY[3];
		}

		// The range is the larger distance of the extremes from the close, which keeps the axis
		// symmetric. Example: close 1000, high 1030, low 985 gives range 30, so the levels are
		// 1030, 1015, 1000, 985 and 970.
		int  nRange = nMaxPrice - nClose;				//离前收盘的区间
		if( nRange < nClose - nMinPrice )	
			nRange = nClose - nMinPrice;

		// A floor of 20 keeps flat charts from degenerating. Odd ranges are raised by one so the
		// half-range levels are exact; 31 becomes 32.
		if( nRange < 20 )	nRange = 20;
		else
			if( nRange % 2 != 0 )nRange ++;
		
 		m_pnAxeP[2] = nClose;
 		m_pnAxeP[0] = nClose + nRange;
 		m_pnAxeP[4] = nClose - nRange;
 		
 		m_pnAxeP[1] = nRange/2 + nClose;
 		m_pnAxeP[3] = nClose - nRange/2;
 		
 		//保存资金净流和各类单的上下限
 		m_plAmtDiff[0] = lMaxAmtDiff;
 		m_plAmtDiff[1] = (lMaxAmtDiff + lMinAmtDiff)/2;
 		m_plAmtDiff[2] = lMinAmtDiff;
 		
 		m_plZJBY[0]  = lMaxZJBY;
 		m_plZJBY[1]  = (lMaxZJBY + lMinZJBY)/2;
 		m_plZJBY[2]  = lMinZJBY;

 		// The volume maximum is at least 2, so the half-scale label m_plAxeV[1] is at least 1.
 		if( lMaxVolume < 2 ) 	lMaxVolume = 2;
 		m_plAxeV[0]	= lMaxVolume;
 		m_plAxeV[1] = m_plAxeV[0]/2;
 		m_plAxeV[2] = 0;
 		
 		// The landscape offset of 111 places the plot just right of the 110-pixel current-point
 		// strip set up in CalcTB.
 		if(CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			m_nLeft = GetAxeWidth() + 5.0f;	// 重新设定图形初始位置
			m_nRight   = m_nScreenWidth - 2 ;	// 图形的最右边
		}else {
			m_nLeft = 111 + GetAxeWidth() + 5.0f;
			m_nRight = m_nScreenWidth - 2;
		}
 		
 		m_nTime =	m_goods.m_nTime / 100;
	}
	
	@Override
	public int GetMenuItem()	{	return 3;	}

	/**
	 * Parses one reply. The goods ID is checked first, then a status byte. A zero status only
	 * marks data as received. Bit 0x04 carries a packed body: close and name (0x08), news (0x20),
	 * a level-2 flag (0x40), then a bit stream with high, low, volume, minutes and, for
	 * non-level-2 replies, fund flow. Bit 0x10 asks for another round trip. Exceptions are
	 * swallowed, and the UI refresh is always posted.
	 */
	@Override
	public boolean ReadData(final DataInputStream dis, CThreadSocket ts)
	{
		try
		{		
			CMinute	minFind = null;
			final int nGoodsID = dis.readInt();
			// A reply for a different goods, for example one still in flight after a goods change,
			// is ignored apart from the posted refresh.
			if( nGoodsID == m_goods.m_nGoodsID )
			{
			byte bStatus = dis.readByte();
			if(bStatus == 0)
			{
				m_bSocketed = true;						
			}
			else
			if( bStatus != 0 )
			{
				if( (bStatus & 0x04) != 0 )
				{
					if( (bStatus & 0x08) != 0 )	
					{
						m_bWantClose = 0;
						m_goods.m_nClose = dis.readInt();
						m_goods.m_strName = CGlobal.ReadString(dis);
						CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID, m_goods.m_strName);
					}

					int	nInfoSizes = 0;
					if( (bStatus & 0x20) != 0 )
					{
						final int nTime = dis.readInt();
						final long nInfoId = dis.readLong();

						// A single news entry is kept only when both its time and ID are nonzero;
						// it replaces any earlier info array.
						if( m_goods != null && nInfoId != 0 && nTime != 0 )
						{
							nInfoSizes = 1;
							m_goods.m_rInfo = new CInfo[nInfoSizes];
							m_goods.m_rInfo[0] = new CInfo((short)500, m_goods.m_nGoodsID, nInfoId, 0, nTime, "", "");
						}
					}
					
					if(( bStatus & 0x40) != 0 )	m_bLevel2 = true;	
					else						m_bLevel2 = false;
					
					BitStream		stream = new BitStream(dis);
					
					//价格倍数
					if( (byte)stream.ReadDWORD(1, true) == 0 ) m_goods.m_nPriceDivide = 1;
					else 									 m_goods.m_nPriceDivide = 10;
					// High and low are coded as differences from the close divided by the price
					// divisor, and the results are multiplied back. Close 12340 with divisor 10
					// gives base 1234; a decoded 1250 stores 12500.
					final int	nCloseGoods = m_goods.m_nClose/m_goods.m_nPriceDivide;
					
					if( (byte)stream.ReadDWORD(1, true) == 1 )
					{							
						final int nHigh = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFF, new Integer(nCloseGoods), false);
						m_goods.m_nHigh = m_goods.m_nPriceDivide * nHigh;
					}

					if( (byte)stream.ReadDWORD(1, true) == 1 )
					{						
						final int nLow = stream.DecodeData(BitStream.BC_DYNA_PRICE_DIFF, new Integer(nCloseGoods), false);
						m_goods.m_nLow = m_goods.m_nPriceDivide * nLow;
					}
					
					if( (byte)stream.ReadDWORD(1, true) == 1 )
					{						
						m_goods.m_xVolume = stream.DecodeXInt32(BitStream.BC_DYNA_VOL_DIFF, m_goods.m_xVolume, false);
						m_goods.m_xAmount = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, m_goods.m_xAmount, false);
					}
						
					// Minutes are delta-coded. Each time is added to the previous one starting
					// from 0, the first price is absolute, the first average is relative to that
					// price, and later prices and averages are relative to the previous minute's
					// values.
					int nNum = stream.DecodeData(BitStream.BC_MIN_NUMBER, null, false);
					m_bStrong = (byte)stream.ReadDWORD(1, true);
					short	sLastTime = 0;	int nLastClose = 0, nLastAve = 0, nLastStrong = 0;
					for(int i=0; i<nNum; i++)
					{
						final CMinute min = new CMinute();
						final short sMinutes = (short)stream.DecodeData(BitStream.BC_MIN_TIME, null, false);
						min.m_sTime = CGlobal.AddMinutes(sLastTime, sMinutes);
						sLastTime = min.m_sTime;
						
						int		nClose, nAve;
						if( i == 0 )
						{
							nClose = stream.DecodeData(BitStream.BC_MINDAY_PRICE, null, false);
							nAve = stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFFS, new Integer(nClose), false);
						}
						else
						{
							nClose = stream.DecodeData(BitStream.BC_MINDAY_PRICE_DIFFS, new Integer(nLastClose), false);
							nAve = stream.DecodeData(BitStream.BC_MINDAY_PRICE_DIFFS, new Integer(nLastAve), false);
						}
						nLastClose = nClose;
						nLastAve = nAve;
						
						min.m_nPrice = m_goods.m_nPriceDivide * nClose;
						min.m_nAvePrice = m_goods.m_nPriceDivide * nAve;
						min.m_lVolume = stream.DecodeXInt32( BitStream.BC_MIN_VOL, null, false).GetValue();
							
						if( m_bStrong != 0 )
						{
							if( i == 0 )
								min.m_nStrong = stream.DecodeData( BitStream.BC_MINDAY_STRONG, null, false );
							else
								min.m_nStrong = stream.DecodeData( BitStream.BC_MINDAY_STRONG_DIFF, new Integer(nLastStrong), false );
							nLastStrong = min.m_nStrong;
						}
							
						// indexOf matches on time alone through CMinute.equals, so a re-sent
						// minute replaces the old object entirely. Its fund-flow fields and news
						// link start at zero or null until the blocks below fill them again.
						int nFind = m_vMinute.indexOf(min);
						if( nFind >= 0 )
							m_vMinute.setElementAt(min, nFind);
						else
							m_vMinute.addElement(min);
					}

					// News is attached to the minute with the same time. Earlier news goes to the
					// first minute and later news to the last, and each minute takes the first
					// match.
					if( nInfoSizes > 0 )
					{
						//	信息时间在分钟范围外时，挂到首或尾分钟上
						int		nMinuteSize = m_vMinute.size();
						for(int i=0; i<nMinuteSize; i++)
						{
							final CMinute min = m_vMinute.elementAt(i);
							if( m_goods.m_rInfo != null )
								for(int j=0; j<m_goods.m_rInfo.length; j++)
								{
									final CInfo rinfo = m_goods.m_rInfo[j];
									
									if( rinfo.m_nTime == min.m_sTime || i == 0 && rinfo.m_nTime < min.m_sTime ||
										i == nMinuteSize - 1 && rinfo.m_nTime > min.m_sTime )
									{
										min.m_rInfo = rinfo;
										break;
									}
								}
						}
					}
					
					if( !m_bLevel2 )
					{
						sLastTime = 0;
						// Net flow and each of the four order sizes keep their own delta chain.
						// The first minute is coded absolutely, and each later value is relative
						// to the previous minute's value.
						XInt32	xLastAmtDiff = new XInt32();// 上一点资金净流
						XInt32[] xLastBY = new XInt32[4];// 上一点各类单
						
				    	XInt32 xBY = new XInt32(); //从数据包读取的值
						// 读取资金流向
						nNum = stream.DecodeData(BitStream.BC_MIN_NUMBER, null, false);
						for(int i=0; i<nNum; i++)
						{
							final CMinute min = new CMinute();
							final short sMinutes = (short)stream.DecodeData(BitStream.BC_MIN_TIME, null, false);
							min.m_sTime = CGlobal.AddMinutes(sLastTime, sMinutes);
							sLastTime = min.m_sTime;
							
							xBY = new XInt32();
							if( i == 0 )
								xBY = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
							else
								xBY = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT_DIFF, xLastAmtDiff, false);
							min.m_lAmtDiff = xBY.GetValue();
							xLastAmtDiff = xBY;
							
							for(int j=0; j<4; j++)
							{
								xBY = new XInt32();
								if( i == 0 ){
									xBY = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT, null, false);
									xLastBY[j] = new XInt32();
								}
								else
									xBY = stream.DecodeXInt32(BitStream.BC_DYNA_AMNT_DIFF, xLastBY[j], false);
								min.m_lAmtBY[j] = xBY.GetValue();
								xLastBY[j] = xBY;
							}
							
							//判断是否已存在,存在覆盖原来的
							int		nFind = m_vMinute.indexOf(min);
							if( nFind >= 0 )
							{
								minFind = (CMinute)m_vMinute.elementAt(nFind);
								minFind.m_lAmtDiff = min.m_lAmtDiff;
								for( int j=0; j<4; j++)
									minFind.m_lAmtBY[j] = min.m_lAmtBY[j];
							}else{
								m_vMinute.addElement(min);
							}
						}
					}
					else if( m_goods.m_isNeedShowTip && m_nPicCurNotified[0] < m_nPicCurEndNotified[0] ){
						m_nPicCurNotified[0] ++;
						m_handler.post(new Runnable(){
						@Override
						public void run() {
							getExpiryTip(214, 0, "");
						}});
					}
					//计算坐标位置
					CalcMM();
	 			}
				// More data is pending, so the socket thread is told to exchange again and the
				// next request carries m_bFresh 0.
				if( (bStatus & 0x10) != 0 )
				{
					m_bFresh = 0;
					m_threadSocket.m_bIOAgain = true;
				}
				else
				{
					// Final part of the update. Bit 0x02 stops the socket thread, and the goods'
					// price and net flow are taken from the last minute, which also lets OnDraw
					// start plotting.
					m_bFresh = 1;
					//	系统更新数据结束
					if( (bStatus & 0x02) != 0 )	m_threadSocket.m_bExit = true;
					//
					final CMinute minLast = m_vMinute.isEmpty() ? null : m_vMinute.lastElement();
					if( minLast != null )
					{
						m_nTime = minLast.m_sTime;	// 当前时间
						m_goods.m_nPrice = minLast.m_nPrice;
						m_goods.m_lAmtDiff = minLast.m_lAmtDiff;
					}
				}
				m_bSocketed = true;
			}
			}
			
		}
		catch(Exception e)
		{
		}
		
		// UI work is posted to the handler rather than done on the reading thread. It runs whether
		// parsing succeeded, failed or saw another goods, so the progress dialog is always
		// dismissed.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if( m_progress != null )	m_progress.dismiss();
				ReSetTitle();
				requestLayout();
				invalidate();
			}
		});
		
		return true;
	}

	/**
	 * Sends the request as goods ID, two flag bytes, high, low, raw volume, raw amount, net flow
	 * and the number of minutes held: 4+1+1+4+4+4+4+4+2 = 28 bytes, matching GetDataLength.
	 */
	@Override
	public void WriteData(final DataOutputStream dos)
	{
		try
			{
			dos.writeInt(m_goods.m_nGoodsID);
			dos.writeByte(m_bWantClose);
			dos.writeByte(m_bFresh);
			dos.writeInt(m_goods.m_nHigh);
			dos.writeInt(m_goods.m_nLow);
			dos.writeInt(m_goods.m_xVolume.GetRawData());
			dos.writeInt(m_goods.m_xAmount.GetRawData());
			// Net flow is narrowed to int for the request, so values outside the int range are
			// truncated.
			dos.writeInt((int)m_goods.m_lAmtDiff);
			final short	sMinute = (short)m_vMinute.size();
			dos.writeShort(sMinute);
			}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public int GetDataLength()	{	return 28;	}
		
	@Override
	public short GetDataType()	{	return 21305;		}
	
	@Override
	protected int GetDataSize()	{	return m_vMinute.size();	}

	protected void AddButton()	{	}

	@Override
	protected int measureHeight(int measureSpec)
	{
		// With an exact spec the given size is used. Otherwise the screen height is reduced by the
		// title, scroll view and menu bar that were measured, and capped by an AT_MOST limit. In
		// every case 26 more pixels are subtracted.
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int result;
		if( specMode == View.MeasureSpec.EXACTLY )
		{
			result = specSize;
		}
		else
		{
			// 屏幕高度减去标题、滚动区和菜单栏
			result = CStock.m_instance.getWindowManager().getDefaultDisplay().getHeight();
			LinearLayout rTitle = (LinearLayout)getViewById(R.id.cstock_title);
			if( rTitle != null )
				result -= rTitle.getMeasuredHeight();
			if( m_scrollview != null )
				result -= m_scrollview.getMeasuredHeight();
			if( m_MenuBar != null )
				result -= m_MenuBar.getMeasuredHeight();
			if( specMode == View.MeasureSpec.AT_MOST )
				result = Math.min(result, specSize);
		}
		return result - 26;
	}

	/**
	 * One minute of the chart. Equality depends on m_sTime alone, which is what lets ReadData
	 * merge re-sent minutes through Vector.indexOf.
	 */
	class CMinute	//分时数据列表类
	{
		short			m_sTime;		// 时间
		int	   			m_nPrice;		// 当前价
		int   			m_nAvePrice;	// 均价
		long			m_lVolume;		// 当前量
		long			m_lAmtDiff;		//	资金净流
		long			m_lAmtBY[]	 = new long[4];	//	超大单，大单，中单，散单
		int				m_nStrong;		// 多空
		/**
		 * News linked to this minute, set by ReadData. OnDraw uses it to draw a star, and
		 * OnMouseDown uses it to open the news text.
		 */
		CInfo			m_rInfo		= null;
		
		@Override
		public boolean equals(Object obj)
		{
			boolean		bReturn = false;
			if( this == obj )
				bReturn = true;
			else if( obj instanceof CMinute )
			{
				final CMinute	min = (CMinute)obj;
				bReturn = m_sTime == min.m_sTime;
			}
			return bReturn;
		}
	}
	
	/**
	 * Minutes in arrival order: new times are appended, known times are replaced in place. A
	 * minute's position is what Pos2X and m_nCheckPos refer to.
	 */
	private Vector<CMinute>	m_vMinute	= new Vector<CMinute>();
	/**
	 * Read as a one-bit flag from each reply. When nonzero, long/short values are decoded and
	 * drawn as bars; only a value of exactly 1 also adds the row in the crosshair box.
	 */
	private byte			m_bStrong	= 0;
	
}
