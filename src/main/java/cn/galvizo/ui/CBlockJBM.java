/*
 * Shows a financial summary for the current goods: a list of labelled values followed by dividend
 * text lines. The block sends only the goods id, and ReadData fills the 13 XInt32 values and the
 * dividend lines from the reply. ReadData then posts a relayout and redraw to the UI handler.
 * onMeasure sizes the view from the row count, and OnDraw paints rows from m_nStart onward.
 * OnDestroy nulls the arrays, and InitData rebuilds them, so InitData must run before the block is
 * used again after a destroy.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Display basic information of stock
 */
public class CBlockJBM extends CBlockGoods
{
	/**
	 * Index of the first row OnDraw paints; InitJBM and InitData reset it to 0.
	 */
	private int 		m_nStart = 0;
	/**
	 * Row labels; their count decides both how many ints ReadData reads and how many value rows
	 * OnDraw paints.
	 */
	private String[]	m_pstrFieldName	= { "日期", "每股收益", "每股净资产", "净资产收益", "市盈率", "市净率", "总股本", "实际流通", "限售流通", "流通市值", "总市值", "股东户数", "户均持股" };
	/**
	 * One value per label, filled in label order by ReadData; entry 0 also supplies the date
	 * passed to every drawn field.
	 */
	private XInt32[]	m_pxJBM			= new XInt32[13];
	/**
	 * Dividend text already split into display lines by CreateTipArray; these rows are painted
	 * after the label rows.
	 */
	private Vector<String>	m_vFHSP	= new Vector<String>();
 
	public CBlockJBM(Context context) 
	{
		super(context);	
		// The detector is built only when neither it nor the listener exists yet, so a detector
		// set up by the superclass is kept.
		if ( m_gesturedetector == null && m_GestureListener == null )
		{
			m_gesturedetector =  new GestureDetector(m_GestureListener = new GoodsGestureListener());	   	
		}
		this.setFocusable(true);
	}	
	
	public CBlockJBM(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		if ( m_gesturedetector == null && m_GestureListener == null )
		{
			m_gesturedetector =  new GestureDetector(m_GestureListener = new GoodsGestureListener());	   	
		}
		this.setFocusable(true);
	}	
	
	public void OnDestroy()
	{
		super.OnDestroy();
		
		if ( m_pstrFieldName != null )
			m_pstrFieldName	= null;
			
		if ( m_pxJBM != null )
			m_pxJBM			= null;
			
		if ( m_vFHSP != null )
		{	
			m_vFHSP.removeAllElements();
			m_vFHSP = null;
		}	
	}
	
	/**
	 * Sets the back link and resets the values to zero; it expects m_pxJBM to be non-null, which
	 * holds until OnDestroy runs.
	 */
	public void InitJBM(CBlock blockBack)
	{
		m_blockBack 	= blockBack;
		m_nStart		= 0;
		m_bCanSetGoods	= true;
		
		m_strBlockTitle	= "财务";
		for ( int i = 0; i < 13; i++ )
			m_pxJBM[i] = new XInt32(0L);
	}
		
	public boolean OnReSume(CBlock block)
	{
		boolean bRet = false;
		// Only another CBlockJBM can be resumed into this one; for any other block nothing is
		// reset and false is returned.
		if ( block instanceof CBlockJBM ) 
		{
			InitJBM(block.m_blockBack);
			bRet = super.OnReSume(block);
		}
		return bRet;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) 
	{
		int result = 320;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
      	{
                 // We were told how big to be
                 result = specSize;
      	} 
      	else 
      	{
	          if ( specMode == MeasureSpec.AT_MOST ) result = Math.min(result, specSize);          
      	} 
      	// Whatever width is chosen, 5 pixels are taken off, so an exact spec of 480 gives 475.
      	result -=  5;
 		return result;
   } 
     
	private int measureHeight(int measureSpec) 
	{
				int result = 0;
                int specMode = MeasureSpec.getMode(measureSpec);
                int specSize = MeasureSpec.getSize(measureSpec);
                int mAscent  = (int) -m_paint.ascent();
                if (specMode == MeasureSpec.EXACTLY) 
                {
                        // We were told how big to be
                        result = specSize;
                } 
                else 
                {
                        // Measure the text
						int nField = m_pstrFieldName.length;
						int nFHSP  = m_vFHSP.size();
						// Rows are the larger of the content rows and a page, e.g. 13 labels plus
						// 4 dividend lines against 10 lines per page gives 17.
						result = nField + nFHSP > m_nLinesPerPage ? nField+nFHSP : m_nLinesPerPage;
                        // 考虑 标题
						result = (result+1)*mAscent + CGlobal.m_nSpaceUp + getPaddingTop() + getPaddingBottom();
                        if (specMode == MeasureSpec.AT_MOST) 
                        {
                                // Respect AT_MOST value if that was what is called for by measureSpec
                                result = Math.min(result, specSize);
                        }
                }
                return result;
   }
     
   	protected void OnDraw(Canvas canvas)
	{
   		float   nY;
		int     nPos;
		int		i;
		
		int nField = m_pstrFieldName.length;
		int nFHSP  = m_vFHSP.size();
		int nSize  = nField + nFHSP;
		
		CField field = new CField(m_paint);
		field.m_nGoodsID	= m_goods.m_nGoodsID;
		field.m_nClose		= m_goods.m_nClose;
		m_paint.setTextSize(CGlobal.g_FontSize);
		
		nY = CGlobal.m_nSpaceUp + getPaddingTop() - m_paint.ascent();
		if ( m_goods.m_strName.length() != 0 )
		{
			m_paint.setColor(CGlobal.g_rgbHighlight);
			m_paint.setTextAlign(Paint.Align.LEFT);
		}
		else
		{
			field.m_sID = -2;
			field.m_lValue = m_goods.m_nGoodsID;
		}
		m_paint.setColor(CGlobal.g_rgbHighlight);
     
		for(i = 0; i < m_nLinesPerPage; i++)
		{
			nPos = m_nStart + i;
			if(nPos >= nSize) 
				break;
            
			nY = m_nLineHeight*i + CGlobal.m_nSpaceUp - m_paint.ascent();
			if(nPos < nField)
			{
				m_paint.setColor(CGlobal.g_rgbText);
				m_paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(m_pstrFieldName[nPos], 0, nY,m_paint);
				field.m_nDateJBM = m_pxJBM[0].GetRawData();
				// Field ids for value rows are offset by 1000, so label 3 is drawn as field 1003.
				field.m_sID		 = (short)(nPos + 1000);
				field.m_lValue   = m_pxJBM[nPos].GetValue();
				if ( nPos >= 15 )
				{
					field.Draw(canvas, getRight()/2 + CGlobal.g_nFontHeight, nY, Paint.Align.LEFT);
					field.m_sID++;
					field.m_lValue = m_goods.GetValue(field.m_sID);
					field.Draw(canvas, getRight(), nY, Paint.Align.RIGHT);
				}
				else
				{
					// The value is drawn right-aligned against the view's right edge, across the
					// row from the left-aligned label.
					field.Draw(canvas, getRight(), nY, Paint.Align.RIGHT);
				}
			}
			else
			{
				m_paint.setColor(CGlobal.g_rgbVolumn);
				m_paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(m_vFHSP.elementAt(nPos - nField), 0, nY,m_paint);
			}
		}
	}

	protected void OnKeyDown(int nKeyCode)
	{
	}
	
	protected void OnInput(String strInput)
	{
		super.OnInput(strInput);
	}
	
	protected void OnFlingLeft()
	{
		OnQuote5Event();
	}
	
	protected void ChangeScrollPos(int nPos)
	{
	}	
	
	public int GetMenuItem()
	{
		return 6;
	}	
	
	protected void AddButton()
	{
	}	
	
	protected void InitData()
	{
		m_bOutofTest 	= false;
		m_bSocketed 	= false;

		if ( m_pstrFieldName == null )
			m_pstrFieldName	= new String[]	{ "日期", "每股收益", "每股净资产", "净资产收益", "市盈率", "市净率", "总股本", "实际流通", "限售流通", "流通市值", "总市值", "股东户数", "户均持股" };
			
		if ( m_pxJBM == null )
		{
			m_pxJBM = new XInt32[13];
			for ( int i = 0; i < 13; i++ )
				m_pxJBM[i] = new XInt32(0L);
		}
		if ( m_vFHSP == null )
			m_vFHSP = new Vector<String>();
			
		int nField = m_pstrFieldName.length;
		for ( int i = 0; i < nField; i++ )
			m_pxJBM[i].SetRawData(0);
			
		m_vFHSP.removeAllElements();
		
		m_nStart = 0;
	}
	
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		// Either key leaves this view for a chart block; every other key goes to the superclass.
		if ( nKeyCode == CGlobal.g_nKeyOK || nKeyCode == 42)
		{
			CBlock black = this;
			CBlock temp = black;
			// The back link is saved first because the teardown loop below clears this block's
			// m_blockBack.
			CBlock rCurBlockBack = this.m_blockBack;
			// Walks back along m_blockBack, destroying and detaching each block, and stops at the
			// first CBlockGrid. When the loop ends, black is that grid or null.
			while (black != null)
			{
				black = black.m_blockBack;
				if(temp != null)
				{
					temp.OnDestroy();
					temp.destroyDrawingCache();
					temp.clearDisappearingChildren();
					temp.removeAllViews();
					temp.removeAllViewsInLayout();
					temp.m_blockBack = null;
				}
				
				if(black instanceof CBlockGrid)
				{
					break;
				}
				if (black != null)
				{
					black.OnDestroy();
					if(black.m_frame != null)
					{
						black.m_frame.removeAllViewsInLayout();
						black.m_frame = null;
					}
					temp = black;
				}
			}
			if (temp != null)
			{
				temp.OnDestroy();
				temp.destroyDrawingCache();
				temp.clearDisappearingChildren();
				temp.removeAllViews();
				temp.removeAllViewsInLayout();
				if (temp.m_blockBack != null)
				{
					temp.m_blockBack.m_frame = null;
					temp.m_blockBack = null;
				}
			}

			CBlockPicHis block = null;
			if ( black != null && black instanceof CBlockPicHis )
			{
				if ( black instanceof CBlockPicHis )
				{
					block = (CBlockPicHis) black;
					block.m_blockBack = rCurBlockBack;					
				}
			}
			else
			{
				// A chart block is created for the cstock_pichis layout and linked back to the
				// saved back block.
				block = (CBlockPicHis) SwitchBlock(R.layout.cstock_pichis, R.id.c_block);
				block.InitPicHis(rCurBlockBack);
				block.m_nKLineType = 1;
				block.SetGoods(m_goods.m_nGoodsID);
			}	
			block.setOrientation(LinearLayout.VERTICAL);
			block.SetContentView();
			block.SetGoods(this.m_goods);
			block.m_nKLineType = 0;
			CheckIsBk(block);			
			AddBlock(block);
			return true;
		}
		else
			return super.onKeyDown(nKeyCode, event);
	}	
		
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		try 
		{		
			// The reply is used only if it carries the current goods id; otherwise nothing is read
			// and only the UI refresh below is posted.
			int id = dis.readInt();	
			if(id == m_goods.m_nGoodsID)
			{	
			    byte bStatus = dis.readByte();
				if ( (bStatus&0X01) != 0 )
				{
					m_goods.m_strName = CGlobal.ReadString(dis);	
					CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID, m_goods.m_strName);
				
					int nField = m_pstrFieldName.length;
					// Reads one int per label in label order, so the reply layout must match the
					// label count.
					for ( int i = 0; i < nField; i++ )
						m_pxJBM[i].SetRawData(dis.readInt());
						
					String strFHSP = "【分红】 " + CGlobal.ReadString(dis);
					CreateTipArray(strFHSP, m_vFHSP);
				
					// Marks the socket thread as finished only after a full matching reply; read
					// errors are swallowed and leave earlier values in place.
					ts.m_bExit = true;
				}
			}
		}
		catch (Exception ex)
		{
		}
		// Whether or not parsing worked, the handler dismisses progress, refreshes the title and
		// lays out and redraws on the UI thread.
		m_handler.post(new Runnable()
		{
			public void run() 
			{
				if (m_progress != null) m_progress.dismiss();
				ReSetTitle();
				requestLayout();
				invalidate();
 				if(m_handler!=null)m_handler.removeCallbacks(this);	
			}
		}); 
		return true;
	}	

	public void WriteData(DataOutputStream dos)
	{
		try
		{
			m_bOutofTest 	= false;
			// The request is just the 4-byte goods id, matching GetDataLength.
			dos.writeInt(m_goods.m_nGoodsID);
		}
		catch (Exception ex)
		{
		}
	}
	
	public int GetDataLength()	
	{
		return 4; 
	}

	public short GetDataType()	
	{ 
		// The request type switches to 0 once m_bSocketed is set.
		return (short) (m_bSocketed ?  0 : 0x5461);
	}
}
