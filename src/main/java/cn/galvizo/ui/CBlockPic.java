/*
 * Base chart view for one goods item: it maps data positions and price or volume values to screen
 * coordinates across a page of m_nPage slots, and keeps a check position moved by touch, drag and
 * keys. Taps go through GestureListener, which tries OnMouseDown, then clears a shown check
 * position, then waits 500 ms to tell a single tap from a double tap before acting. OnDraw calls
 * CalcTB and then DrawHightLight, both empty here. InitData reads m_goods, so a goods item must be
 * set before it runs.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.data.CGoods;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.util.TimerTask;

public class CBlockPic extends CBlockGoods {
	
	protected boolean m_bIsHis = false;
	
	/**
	 * Price axis values; Price2Y maps index 0 to m_nTopP and index 4 to m_nBottomP.
	 */
	protected int[] m_pnAxeP = new int[5];
	/**
	 * Volume axis values; Volume2Y maps index 0 to m_nTopV and index 2 to m_nBottomV, while
	 * GetAxeWidth measures only indexes 0 and 1.
	 */
	protected long[] m_plAxeV = new long[3];
	protected long[] m_plAmtDiff = new long[3];
	protected long[] m_plZJBY = new long[3];
	
	protected int m_nTime = 0;
	
	protected boolean m_bDrawV1 = true;
	protected short m_sFieldInd = 5;
	
	protected boolean m_bSplit = true;
	protected float m_nLeft = 0,m_nRight = 0;
	protected float m_nTitle = 0;
	protected float m_fSmallFontHeight = 0, m_nTop = 0, m_nBottom = 0;
	protected float m_nTopP = 0, m_nBottomP = 0;
	protected float m_nTopV = 0, m_nBottomV = 0;
	
	protected int m_nTopIndex = 0, m_nBottomIndex = 0;
	
	/**
	 * Number of data slots spread between m_nLeft and m_nRight; InitData sets it to 270 when
	 * IsGZQH holds and to 240 otherwise.
	 */
	protected int m_nPage = 240;
	protected int m_nFirst = 0;
	/**
	 * Index of the checked data point, or -1 when none is shown; OnMouseUp and onKeyDown change it
	 * and then redraw.
	 */
	protected int m_nCheckPos = -1;
	protected byte m_bWantClose = 1;
	protected byte m_bFresh = 0;
	

	public CBlockPic(Context context) {
		super(context);
		super.setLongClickable(true);
		super.setFocusable(true);
		// The detector is created only if one is not already set.
		if(m_gesturedetector == null)
			m_gesturedetector = new GestureDetector(new GestureListener());
	}
	
	
	public CBlockPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setLongClickable(true);
		if(m_gesturedetector == null)
			m_gesturedetector = new GestureDetector(new GestureListener());
		super.setFocusable(true);
	}
	
	class GestureListener extends GoodsGestureListener {

		@Override  
	    public boolean onSingleTapUp(MotionEvent e) {	
			// Kept so the delayed runnable can reuse the tap coordinates.
			final MotionEvent etemp = e;
	    	if(OnMouseDown(e.getX(), e.getY())){
	    		CBlockPic.this.invalidate();
	    	}else if (m_nCheckPos >= 0) {
				m_nCheckPos = -1;
				CBlockPic.this.invalidate();
			} else {
				// Cancelling any pending timer means only the most recent tap is acted on.
				if (m_timerTask != null) {
					m_timerTask.cancel();
					m_timerTask = null;
				}
				if (m_timerTask == null) {
					m_timerTask = new TimerTask() {
						public void run() {
							m_handler.post(new Runnable() {
								public void run() {
									if(m_bDoubleClicked){
										/* 双击 */
										if (CBlockPic.this instanceof CBlockPicHis) {
											OnMouseUp(etemp.getX(),etemp.getY());
										} else {
											OnMouseUp(etemp.getX(),etemp.getY());
										}
										m_bDoubleClicked=false;
									}else{
										CBlockPic.this.onSingleTapUp(etemp.getX(), etemp.getY());
									}
									
								}
							});
						}
					};
				}
				// If onDoubleTap sets m_bDoubleClicked within these 500 ms, the posted runnable
				// takes the double-tap path and clears the flag; otherwise it calls onSingleTapUp.
				m_timer.schedule(m_timerTask, 500);
			}
	    	
            return true;
		}
	    	
	    @Override  
	    public void onShowPress(MotionEvent e) {  
	  
	    }
	    
	    @Override  
	    public boolean onDoubleTap(MotionEvent e) {  
	     //双击
	      m_bDoubleClicked =true;
	      return true; 
	    }

	    @Override  
	    public void onLongPress(MotionEvent e) { 
	    	if (CBlockPic.this instanceof CBlockPicHis) {
				OnMouseUp(e.getX(),e.getY());
			} else {
				OnMouseUp(e.getX(),e.getY());
			}
	    }  
	  
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	    		float distanceY) {

	    	// A scroll moves the check position only while one is shown.
	    	return (m_nCheckPos >= 0 ? OnMouseUp(e2.getX(),e2.getY()) : false);
	    }  
		
	}
	
	public boolean onSingleTapUp(final float cx, final float cy) {
		boolean bRet = false;
		// The center key is forwarded to the current block only when no check position is shown.
		if (CStockManager.stock.m_block != null && m_nCheckPos < 0) {
			CStockManager.stock.m_block.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
			bRet = true;
		}
		return bRet;
	}
	
	public boolean OnReSume(CBlock old){
		boolean res = super.OnReSume(old);
		if (res) {
			// The axis arrays are shared by reference with the old block; if the old block is not
			// a CBlockPic, false is returned even when super succeeded.
			if(old instanceof CBlockPic)
			{
				this.m_pnAxeP = ((CBlockPic)old).m_pnAxeP;
				this.m_plAxeV = ((CBlockPic)old).m_plAxeV;
				this.m_plAmtDiff = ((CBlockPic)old).m_plAmtDiff;
				this.m_plZJBY = ((CBlockPic)old).m_plZJBY;
			}else 
				res = false;
		}
		
		return res;
	}

	
	protected final static int m_nCurrentPointWidth = 111;
	public void InitPicCur(CBlock back){
		m_blockBack  =back;
		this.m_bCanSetGoods = true;
		this.m_bTitle = false;
		this.m_strOK = "菜单";
	}
	protected void CalcTB(){
	}
	
	protected String Time2String(int nTime){
		String strTime = "";
		return strTime;
	}
	
	protected Rect m_CurPointRect = new Rect(), m_AllPointRect = new Rect();
	protected void DrawCheck(Canvas canvas){
	}
	protected void DrawHightLight(Canvas canvas){
	}
	@Override
	protected void OnDraw(Canvas canvas) {
		CalcTB();
		DrawHightLight(canvas);
	}
	
	protected float Pos2X(int nPos){
		// Linear interpolation across the page, e.g. left 10, right 250, page 240, pos 120 gives
		// (10*120+250*120)/240 = 130.
		return (m_nLeft*(m_nPage - nPos) + m_nRight * nPos) / m_nPage;
	}
	protected float X2Pos(float x) {
		// Inverse of Pos2X: x 130 with the same numbers gives 120. A zero or negative width gives
		// the middle of the page.
		return m_nRight > m_nLeft  ? (x - m_nLeft) * m_nPage / (m_nRight - m_nLeft) :  m_nPage / 2; 
	}
	protected float Price2Y(int nValue){
		// Worked example: axe[0] 1100, axe[4] 1000, top 20, bottom 220, value 1050 gives
		// (20*50+220*50)/100 = 120. The long product is truncated to int, a flat axis stays at the
		// top, and the result is clamped to the price area.
		long l = (long) m_nTopP * (nValue - m_pnAxeP[4]) + (long) m_nBottomP * (m_pnAxeP[0] - nValue); 
		float nY = m_nTopP;
		if (m_pnAxeP[0] - m_pnAxeP[4] != 0)
			nY = (int) (l / (m_pnAxeP[0] - m_pnAxeP[4]));
		if(nY < m_nTopP) nY = m_nTopP;
		else if (nY > m_nBottomP) nY = m_nBottomP;
		return nY;
	}
	protected float Volume2Y(long lValue) {
		// Same interpolation in float for volume, clamped to the volume area; if axis 0 equals
		// axis 2, the result stays at m_nTopV.
		float l = m_nTopV * (lValue - m_plAxeV[2]) + m_nBottomV * (m_plAxeV[0] - lValue);
		float nY = m_nTopV;
		if (m_plAxeV[0] - m_plAxeV[2] != 0)
			nY = (l) / (m_plAxeV[0] - m_plAxeV[2]); 
		if(nY < m_nTopV) nY = m_nTopV;
		else if (nY > m_nBottomV) nY = m_nBottomV;
		return nY;
	}
	protected int GetDataSize() {	return 0;}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bRet = false;
		// A drag is consumed only when it moves a shown check position; otherwise default touch
		// handling runs.
		if (event.getAction() == MotionEvent.ACTION_MOVE && m_nCheckPos >= 0)
			bRet = OnMouseUp(event.getX(), event.getY());
		return  bRet ? bRet :  super.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent envent) {
		// Key code 35 is handled the same as cancel.
		if (keyCode == CGlobal.g_nKeyLeft || keyCode == CGlobal.g_nKeyRight || keyCode == CGlobal.g_nKeyUp
				|| keyCode == CGlobal.g_nKeyDown || keyCode == CGlobal.g_nKeyCancel || keyCode == 35) {
			int nSize = GetDataSize();
			if(nSize > 0){
				// nFirst is the first index of the last page, e.g. size 300 and page 240 give 60.
				// Left from 60 wraps to 299, Up steps back 60 but not below 60, and Right from 299
				// wraps to 60. Up, Down and Right act only when m_nCheckPos >= nFirst, so with
				// none shown (-1) only Left does anything, showing the last point.
				int nFirst = nSize - m_nPage;
				if (nFirst < 0) nFirst = 0;
				float nSavePos = m_nCheckPos;
				if (keyCode == CGlobal.g_nKeyCancel || keyCode == 35) {
						m_nCheckPos = -1; 
				} else if (keyCode == CGlobal.g_nKeyLeft) {
					if (m_nCheckPos <= nFirst) m_nCheckPos = nSize - 1;
					else m_nCheckPos--;
				} else if (m_nCheckPos >= nFirst){
					if (keyCode == CGlobal.g_nKeyUp) {
						m_nCheckPos -= m_nPage/4;
						if (m_nCheckPos < nFirst) m_nCheckPos = nFirst;
					} else if (keyCode == CGlobal.g_nKeyDown) {
						m_nCheckPos += m_nPage/4;
						if (m_nCheckPos >= nSize) m_nCheckPos = nSize - 1;
					} else { 
						if (m_nCheckPos == nSize - 1) m_nCheckPos = nFirst; 
						else m_nCheckPos++;
					}
				}

				// If the position did not change, the key falls through to super.
				if (nSavePos != m_nCheckPos) {
					invalidate();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, envent);
	}
	protected float GetAxeWidth() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(13);
		// One character is taken as a quarter of the width of "8888", and the width is never less
		// than four characters.
		float nMaxWidth = paint.measureText("8888"), nOneWidth = nMaxWidth/4;
		{
			CField field = new CField(paint); 
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = 2;
			for(int i = 0; i < 5; i++) {
				field.m_lValue = m_pnAxeP[i];
				float nWidth = field.GetString().length() * nOneWidth;
				if( nMaxWidth < nWidth) nMaxWidth = nWidth;
			}
			// In history mode with field 5, volume labels are formatted with goods id 1 instead of
			// the real id.
			if(m_bIsHis && m_sFieldInd == 5)
				field.m_nGoodsID = 1;
			field.m_sID = m_sFieldInd;
			for(int i = 0; i < 2; i++){
				field.m_lValue = m_plAxeV[i];
				float nWidth = field.GetString().length() * nOneWidth;
				if( nMaxWidth < nWidth) nMaxWidth = nWidth;
			}
		}
		return 5 + nMaxWidth;
	}
	
	protected boolean OnMouseUp(float x, float y) {
		int nSize;
		boolean bInvalidate = false;
		if(super.OnMouseUp(x, y)){
			bInvalidate = true;
		}else{
			// Only hits inside the plot are used: horizontally between m_nLeft and m_nRight, and
			// vertically from the top of the price area to 2 pixels above the bottom. The slot is
			// offset by m_nFirst.
			if((nSize = GetDataSize()) > 0 && x >= m_nLeft && x <= m_nRight  && y >= m_nTopP && y <= getBottom() - 2) {
				int nPos = (int) X2Pos(x) + m_nFirst;
				// Returns true only when the check position actually changes.
				if ((nPos >= 0) && (nPos < nSize) && (m_nCheckPos != nPos)) { 
					m_nCheckPos = nPos;
					invalidate();
					bInvalidate = true;
				}
			}
		}		
		return bInvalidate;
	}
	
	public void SetGoods(int nGoodsID) {
		super.SetGoods(nGoodsID);
	} 
	
	@Override
	protected void SetGoods(CGoods goods) {
		super.SetGoods(goods);
	}
	@Override
	protected void InitData() {
		m_bSocketed = false;
		m_bWantClose = 1; 
		m_bFresh = 0;
		boolean bHK = CGoods.IsHK(m_goods.m_nGoodsID);
		boolean bGZQH = CGoods.IsGZQH(m_goods.m_nGoodsID);
		if(bHK) m_nPage = 240;
		else if(bGZQH) m_nPage = 270;
		else m_nPage = 240;
	}
	protected int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact size, the fallback is the wallpaper's minimum width, capped by
			// AT_MOST.
			result = this.getContext().getWallpaperDesiredMinimumWidth();
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	protected int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact size, the height is the display height minus the measured heights
			// of whichever title, subtitle, scroll and menu bars exist, capped by AT_MOST.
			result = CStock.m_instance.getWindowManager().getDefaultDisplay().getHeight();
			LinearLayout rTitle = (LinearLayout) getViewById(R.id.cstock_title);
			if(rTitle != null) 
				result -= rTitle.getMeasuredHeight(); 
			if(m_SubTitleBar != null)
				result -= m_SubTitleBar.getMeasuredHeight();
			if(m_scrollview != null)
				result -= m_scrollview.getMeasuredHeight();
			if(m_MenuBar != null)
				result -= m_MenuBar.getMeasuredHeight();
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		// 26 pixels are taken off in every mode, including EXACTLY.
		result -= 26;

		return result;
	}
	
}
