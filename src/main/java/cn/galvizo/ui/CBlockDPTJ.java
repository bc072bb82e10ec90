/*
 * Shows nine labelled figures for the current goods in m_goods. WriteData sends the goods id, and
 * ReadData accepts a reply only for that id. The reply's status byte then picks one of two paths:
 * with its high bit set it shows an operation tip, and with bit 0 set it fills m_plDPTJ. OnDraw
 * draws each label on the left and its formatted value on the right, starting at m_nStart.
 * InitDPTJ sets the back block and title, InitData resets the values, and GetDataType returns 0
 * once a reply has filled the data.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;

import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockDPTJ extends CBlockGoods {
	private int m_nStart = 0; 
	/**
	 * The label at each index names the m_plDPTJ slot at that index, and OnDraw formats it
	 * accordingly.
	 */
	private String[] m_pstrFieldName = { "持股市值", "增量资金", "持股数量", "持股增减", 
			"占流通股", "持筹增减", "持有基金", "基金增减", "时间" };

	/**
	 * Only indexes 0 to 8 are reset, read or drawn.
	 */
	private long[] m_plDPTJ = new long[11];

	public CBlockDPTJ(Context context) {
		super(context);
		
        // A detector is created only when the superclass constructor left both the detector and
        // the listener null.
        if( m_gesturedetector == null && m_GestureListener == null )
        {
        	m_gesturedetector = new GestureDetector( m_GestureListener = new GoodsGestureListener() );
        }
        setFocusable(true);  
	}

	public CBlockDPTJ(Context context, AttributeSet attrs) {
		super(context, attrs);
        if( m_gesturedetector == null && m_GestureListener == null )
        {
        	m_gesturedetector = new GestureDetector( m_GestureListener = new GoodsGestureListener() );
        }
        setFocusable(true);
	}
	
	public void InitDPTJ(CBlock blockBack) {
		m_blockBack = blockBack;

		m_nStart = 0;

		m_bCanSetGoods = true;

		m_strBlockTitle = "道破天机";
	}
	
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) 
    {
        setMeasuredDimension(measureWidth( widthMeasureSpec),
                measureHeight( heightMeasureSpec) );
    }
    
    private int measureWidth( int measureSpec) 
    {
        int result = 0;
        int specMode = MeasureSpec.getMode( measureSpec);
        int specSize = MeasureSpec.getSize( measureSpec);
    
        if( specMode == MeasureSpec.EXACTLY ) 
        {
            //We were told how big to be
            result = specSize;
        } 
        else 
        {
            // Preferred width when not told exactly, capped by an AT_MOST size.
            result = 320;    
            if( specMode == MeasureSpec.AT_MOST ) 
            {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min( result, specSize);
            }
        }
        
        // Five is taken off in every mode: AT_MOST 300 gives min(320, 300) - 5 = 295.
        return result - 5;
    }
    
    private int measureHeight( int measureSpec) 
    {
        int specMode = MeasureSpec.getMode( measureSpec);
        int specSize = MeasureSpec.getSize( measureSpec);
        // ascent() is negative, so it is negated to get a positive height.
        int mAscent = (int)(-m_paint.ascent());
        
        int result = 0;
        if( specMode == MeasureSpec.EXACTLY) 
        {
            //We were told how big to be
            result = specSize;
        } 
        else 
        {
            //Measure the text (beware: ascent is a negative number)
        	int nField = m_pstrFieldName.length;
        	
            // Room for the nine labels plus five extra lines: with ascent 12, m_nSpaceUp 4 and no
            // padding, (9 + 5) * 12 + 4 + 10 = 182.
            result = (int)((nField + 5) * mAscent + CGlobal.m_nSpaceUp + getPaddingTop() + getPaddingBottom() + 10 );
            if( specMode == MeasureSpec.AT_MOST ) 
            {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min( result, specSize);
            }
        }
        
        return result;        
    }

	@Override
	protected void OnDraw(Canvas canvas) {
		int nField = m_pstrFieldName.length;
		CField field = new CField( m_paint );
		field.m_nGoodsID = m_goods.m_nGoodsID;
		field.m_nClose = (int)m_goods.m_pnValue[0];
		m_paint.setTextSize( CGlobal.g_FontSize );
        float f = CGlobal.m_nSpaceUp + getPaddingTop() - m_paint.ascent();
        
        if( m_goods.m_strName.length() != 0 ) 
        {
        	m_paint.setColor(CGlobal.g_rgbHighlight);
	        m_paint.setTextAlign(android.graphics.Paint.Align.LEFT);
	        
        } else {
        	field.m_sID = -2;
        	field.m_lValue = m_goods.m_nGoodsID;
        }
        
        int nColor = 0;
        String str = "";
        
        m_paint.setColor( CGlobal.g_rgbHighlight );
		// At most m_nLinesPerPage rows are drawn from m_nStart, stopping after the last label.
		for( int i = 0; i < m_nLinesPerPage; i++ )
		{
			int nPos =  m_nStart + i;
			if( nPos >= nField ) break;
			
			// Baseline of row i, where subtracting the negative ascent moves the text below the
			// top spacing.
			float nY = m_nLineHeight * i + CGlobal.m_nSpaceUp - m_paint.ascent();
			
	        m_paint.setColor(CGlobal.g_rgbText);
	        m_paint.setTextAlign(android.graphics.Paint.Align.LEFT);
	        canvas.drawText(m_pstrFieldName[nPos], 0, nY, m_paint);
	        
	        if( nPos == 0 )
	        {
	        	nColor = CGlobal.g_rgbVolumn;
	        	str = CGlobal.Long2String(m_plDPTJ[nPos], 0);
	        	str += "元";
	        }
	        else if( nPos == 2 )
	        {
	        	nColor = CGlobal.g_rgbAmount;
	        	str = CGlobal.Long2String(m_plDPTJ[nPos], 0);
	        	str += "股";
	        }
	        else if( nPos == 1 || nPos == 3 )
	        {
	        	// Both change figures are drawn in the rise colour when zero or positive and in
	        	// the fall colour otherwise.
	        	if( m_plDPTJ[nPos] >= 0 )
	        		nColor = CGlobal.g_rgbRise;
	        	else
	        		nColor = CGlobal.g_rgbFall;
	        	
	        	str = CGlobal.Long2String(m_plDPTJ[nPos], 0);
	        	if( nPos == 1 )
	        		str += "元";
	        	else
	        		str += "股";
	        }
	        else if( nPos == 4 )
	        {
	        	nColor = CGlobal.g_rgbVolumn;
	        	// Stored in hundredths of a percent: 1234 becomes "12", ".", Int2String(34, 2) and
	        	// "%".
	        	str = String.valueOf(m_plDPTJ[nPos] / 100);
	        	str += ".";
	        	str += CGlobal.Int2String( (int)(m_plDPTJ[nPos] % 100), 2 );
	        	str += "%";
	        }
	        else if( nPos == 5 )
	        {
	        	int nValue = (int)m_plDPTJ[nPos];
	        	// Values below -10000 are shown as a new-holding marker, and only when the holding
	        	// count in slot 2 is positive; otherwise the text is empty.
	        	if( nValue < -10000 ) 
	        	{
	        		str = "";
	        		if( m_plDPTJ[2] > 0 )
	        		{
		        		nColor = CGlobal.g_rgbRise;
		        		str = "<新增>";
	        		}
	        	}
	        	else
	        	{
		        	nColor = CGlobal.GetColor(nValue, 0);
		        	if( nValue >= 0 )
		        	{
		        		str = String.valueOf(nValue / 100);
		        		str += ".";
			        	str += CGlobal.Int2String( nValue % 100, 2 );
		        		str += "%";
		        	}
		        	else
		        	{
		        		// Negating first avoids Java's signed division: -250 / 100 is -2 and -250
		        		// % 100 is -50, which would print "-2.-50". After negation it prints "-2."
		        		// and then Int2String(50, 2).
		        		nValue = -nValue;
		        		str = "-";
		        		str += String.valueOf(nValue / 100);
		        		str += ".";
			        	str += CGlobal.Int2String( nValue % 100, 2 );
		        		str += "%";
		        	}
	        	}
	        }
	        else if( nPos == 6 )
	        {
	        	nColor = CGlobal.g_rgbAmount;
	        	str = String.valueOf(m_plDPTJ[nPos]);
	        }
	        else
	        {
	        	// Slots 7 and 8 are plain integers coloured by GetColor against 0.
	        	int nValue = (int)m_plDPTJ[nPos];
	        	nColor = CGlobal.GetColor(nValue, 0);
	        	str = String.valueOf(nValue);
	        }
	        
	        // Values are right-aligned at the inner right edge.
	        CGlobal.drawString(canvas, str, getWidth() - getPaddingRight(), nY, Paint.Align.RIGHT, nColor, 0.0f, m_paint);
		}
	}

	@Override
	protected void OnKeyDown(int keyCode) {
	}
	
    protected void AddButton()
    {
    }

	@Override
	protected void OnInput(String strInput) {
		
		super.OnInput( strInput );
	}
	
    protected void ChangeScrollPos( int nPos )
    {
    	
    }

	@Override
	public int GetMenuItem() {
		return 10;
	}

	protected void InitData() {
		// Clearing m_bSocketed makes the next GetDataType return the request type again.
		m_bOutofTest = false;
		m_bSocketed = false;
		
		int nField = m_pstrFieldName.length;
		for( int i = 0; i < nField; ++i )
			m_plDPTJ[i] = 0;
		
		m_nStart = 0;
	}	

	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		try {
			int nGoodsID = dis.readInt();
			// A reply for another goods id is skipped, but the repaint below is still posted and
			// true is returned.
			if( nGoodsID == m_goods.m_nGoodsID )
			{
		        byte bStatus = dis.readByte();       
		        
		    	// In the high-bit path the reply ends the exchange and returns early, before the
		    	// generic repaint post.
		    	if( ( bStatus & 0x80 ) != 0 )
		    	{   
		    		m_bOutofTest = true;
		    		
		            final short sOper = dis.readShort();               
		            final String strOperText = CGlobal.ReadString(dis);
		            m_strOutofTest = CGlobal.ReadString(dis);
		            
		            m_bSocketed = true;
		            ts.m_bExit = true;
		            
					m_handler.post(new Runnable() 
					{   
						public void run() 
						{ 
							if( m_progress != null )
								m_progress.dismiss();
							
							ReSetTitle();
							
							OperationTip( m_blockBack, 101, m_strOutofTest, sOper, strOperText );
							
							requestLayout();
				        	invalidate();
						}
					});
					
					return true;
				}
		    	
				// Fields must be read in the order they arrive: four XInt32-decoded ints, two raw
				// ints, two shorts (sign-extended to long) and a final int.
				if( ( bStatus & 0x01 ) != 0 )
				{
					m_goods.m_strName = CGlobal.ReadString(dis);	
					CGlobal.AddGoods2ZJ( m_goods.m_nGoodsID, m_goods.m_strName );

					XInt32 x = new XInt32();
					x.SetRawData(dis.readInt());	m_plDPTJ[0] = x.GetValue();
					x.SetRawData(dis.readInt());	m_plDPTJ[1] = x.GetValue();
					x.SetRawData(dis.readInt());	m_plDPTJ[2] = x.GetValue();
					x.SetRawData(dis.readInt());	m_plDPTJ[3] = x.GetValue();
					m_plDPTJ[4] = dis.readInt();
					m_plDPTJ[5] = dis.readInt();
					m_plDPTJ[6] = dis.readShort();
					m_plDPTJ[7] = dis.readShort();
					m_plDPTJ[8] = dis.readInt();

					m_bSocketed = true;
					ts.m_bExit = true;	
				}				
			}
		} catch (Exception ex) {
		}
		
		m_handler.post(new Runnable() 
		{   
			public void run() 
			{ 
				if( m_progress != null )
					m_progress.dismiss();
				
				ReSetTitle();
	
				requestLayout(); 
				invalidate();
			}   
		});        

		// Parse exceptions are swallowed, so this path always repaints and reports success.
		return true;
	}

	@Override
	public void WriteData(DataOutputStream dos) {
		try {
			// Cleared before each request so that only the new reply can set it again.
			m_bOutofTest = false;
			dos.writeInt(m_goods.m_nGoodsID);
		} catch (Exception ex) {
		}
	}

	@Override
	public int GetDataLength() {
		// The 4 bytes of the goods id written by writeInt.
		return 4;
	}

	@Override
	public short GetDataType() {
		return m_bSocketed ? (short) 0x00 : (short) 0x54C7;
	}
}
