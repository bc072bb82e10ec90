/*
 * Draws a scrollable history chart with one bar per period. The upper pane shows candlesticks, or
 * a close-only line for open funds, and the lower pane shows one selectable indicator; the view
 * also has period buttons, a crosshair readout and a quote header. Bars live in m_vDay, kept
 * ascending by m_nTime. ReadData decodes a reply bit-stream, merges each bar through ChangeDay or
 * FindDay, links news items to bars, then posts a redraw. OnDraw first calls CalcMM to set the
 * price and indicator axis ranges from the visible window, then draws the MA lines, the indicator,
 * the bars and the readouts. WriteData and GetDataLength build the request, whose indicator
 * parameters come from the CInd subclass chosen by SetIndType.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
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
import cn.galvizo.ctrl.CScrollTextView;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.data.CGoods;
import cn.galvizo.data.CInfo;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CBlockPicHis extends CBlockPic
{
	//childs
	class CDay
	{
		/**
		 * One bar of the series. The three MA slots are filled by ReadData already multiplied by
		 * PRICE_DIVIDE. Slot j pairs with m_pnFirstMA[j] and with the MA period
		 * CGlobal.m_pnParam[j].
		 */
		int[] m_pnMA = new int[3];			// MA值
		/**
		 * Values of the current indicator's expressions, with slot j holding expression j. For
		 * MACD and KDJ replies ReadData overwrites slot 2 with a value derived from slots 0 and 1.
		 */
		long[] m_plInd = new long[4];		// 指标值
		/**
		 * Set when ReadData links a news item to this bar. A non-null value makes OnDraw draw a
		 * '*' marker and lets ReQuestInfoData open the item.
		 */
		CInfo m_info = null;					// Info
		
		/**
		 * For daily periods this is the value from CGlobal.GetDate; for minute periods it is the
		 * packed date-and-minute built in ReadData. The vector must stay ascending by this value
		 * because FindDay and ChangeDay binary-search on it.
		 */
		int m_nTime;
		int m_nOpen;
		int m_nHigh;
		int m_nLow;
		int m_nClose;
		/**
		 * ReadData stores 1, 2, -1 or -2. In the chart with m_nKLineType 0, any positive value
		 * picks the rise colour, but only exactly 1 or -1 draws the B/S arrow.
		 */
		byte m_bBS;		// 买卖标志，1-买， -1-卖
		
		/**
		 * Java already zero-fills new fields. The loop runs to the longer of the two arrays and
		 * bound-checks each index, so both arrays are cleared whatever their sizes.
		 */
		public CDay()
		{
			int nLen;
			if ( m_pnMA.length > m_plInd.length )
				nLen = m_pnMA.length;
			else
				nLen = m_plInd.length;
			for ( int i=0; i<nLen; i++ )
			{
				if ( i < m_pnMA.length )
					m_pnMA[i] = 0;
				if ( i < m_plInd.length )
				m_plInd[i] = 0;
			}
			m_info = null;
			m_nTime = 0;
			m_nOpen = 0;
			m_nHigh = 0;
			m_nLow = 0;
			m_nClose = 0;
			m_bBS = 0;
		}
	}
	
	/**
	 * Base indicator for the lower pane. It reads values from m_plInd, gets each expression's
	 * first valid bar from m_pnFirstInd and scales through Volume2Y. CalcMM leaves m_lMax and
	 * m_lMin for the outer CalcMM to copy into m_plAxeV; subclasses override the value source,
	 * scaling, drawing, range and request parameters.
	 */
	class CInd
	{
		/**
		 * Number of expressions drawn and labelled. It may be at most 4 because both m_pstrExp and
		 * m_plInd have four slots.
		 */
		int m_nExpSize;
		long m_lMax;
		long m_lMin;
		/**
		 * Set true once CalcMM has seen at least one value; the outer CalcMM uses m_lMax and
		 * m_lMin only while it is true.
		 */
		boolean m_bCalcMM;
		boolean m_bDrawN20;
		String m_strName;
		String[] m_pstrExp = new String[4];
		
		/**
		 * Has no bounds check, so callers must pass a day index below m_vDay.size() and an
		 * expression index below 4.
		 */
		long GetExpValue(int nDayPos, int nExpPos)
		{
			CDay day = m_vDay.elementAt(nDayPos);
			return day.m_plInd[nExpPos];
		}
		
		/**
		 * Returns the first bar index where the expression is valid. A negative value (InitDataInd
		 * sets -1) means there is no data, and every draw method then returns at once.
		 */
		int GetExpFirst(int nExpPos)
		{
			return m_pnFirstInd[nExpPos];
		}

		/**
		 * Seven bytes is one count byte plus three shorts. That is the layout written by the
		 * three-parameter indicators (MA, MACD, KDJ), which do not override this.
		 */
		int GetDataLength()
		{
			return 7;
		}
		
		void WriteData(DataOutputStream dos)
		{
		}
		
		float Value2Y(long lValue)
		{
			return Volume2Y(lValue);
		}
		
		/**
		 * Draws a polyline from the later of nFirst and the first valid bar up to nDay - 1. Each
		 * segment runs from the last drawn point to the current one.
		 */
		void DrawLine(Canvas canvas, int nExpPos, int nFirst, int nDay, int nRGB)
		{
			int nExpFirst = GetExpFirst(nExpPos);
			if ( nExpFirst < 0 )
				return;
			
			m_paint.setAntiAlias(false);
			m_paint.setColor(nRGB);
			
			// Negative values mark that no point has been drawn yet, because on-screen coordinates
			// are never below zero.
			float nLastX = -1;
			float nLastY = -1;
			for ( int i=nFirst; i<nDay; i++ )
			{
				if ( i < nExpFirst )
					continue;
				
				float nX = Pos2X(i - nFirst);
				long lValue = GetExpValue(i, nExpPos);
				// When m_BSIndTime is set, a zero value on a bar dated after it is treated as
				// withheld data and skipped. The last point is kept, so the next drawn point joins
				// across the gap.
				if ( lValue == 0 && m_vDay.elementAt(i).m_nTime > m_BSIndTime && m_BSIndTime > 0 )
					continue;
				float nY = Value2Y(lValue);
				// No earlier point exists yet, so the method must pick where the first segment
				// starts.
				if ( nLastX<0 || nLastY<0 )
				{
					// At the first visible bar or at the first valid bar the line starts at the
					// point itself. The else branch runs only when earlier bars were skipped by
					// the cutoff rule, and then starts from the previous bar's stored value one
					// slot to the left.
					if ( i - nFirst <= 0 || i <= nExpFirst )
					{
						nLastX = nX;
						nLastY = nY;
					}
					else
					{
						nLastX = Pos2X(i - nFirst - 1);
						CDay dayLast = m_vDay.elementAt(i - 1);
						nLastY = Value2Y(dayLast.m_plInd[nExpPos]);
					}
				}
				canvas.drawLine(nLastX, nLastY, nX, nY, m_paint);
				nLastX = nX;
				nLastY = nY;
			}
		}
		
		void DrawVolume(Canvas canvas, int nExpPos, int nFirst, int nDay)
		{
			int nExpFirst = GetExpFirst(nExpPos);
			if ( nExpFirst < 0 )
				return;

			// Half the bar body width. With the default 6 px per bar, nW is 2, so a body spans
			// from nX-2 to nX+2 around the slot centre given by Pos2X.
			int nW = m_nWidthPerDay/2-1;
			// Screen y of value 0, the baseline the volume bars grow up from.
			float nY0 = Value2Y(0);
			
			for ( int i=nFirst; i<nDay; i++ )
			{
				CDay day = m_vDay.elementAt(i);
				float nX = Pos2X(i - nFirst);
				float nY = Value2Y(GetExpValue(i, nExpPos));
				// Colour and fill follow the bar's own price direction. Bars where close >= open
				// are outlined in the rise colour, and falling bars are filled in the fall colour.
				if ( day.m_nClose >= day.m_nOpen )
				{
					// A bar less than one pixel tall is drawn as a flat line at the baseline so
					// the bar still shows.
					if ( Math.abs(nY-nY0) < 1.0f )
						CGlobal.DrawLine(canvas, nX-nW, nY0, nX+nW, nY0, CGlobal.g_rgbRise, m_paint);
					else
						CGlobal.DrawRect(canvas, nX-nW-(float)0.5, nY, nX+nW, nY0, CGlobal.g_rgbRise, m_paint);
				}
				else
				{
					if ( Math.abs(nY-nY0) < 1.0f )
						CGlobal.DrawLine(canvas, nX-nW, nY0, nX+nW+(float)1, nY0, CGlobal.g_rgbPicFall, m_paint);
					else
						CGlobal.FillRect(canvas, nX-nW-(float)1, nY, nX+nW, nY0, CGlobal.g_rgbPicFall, m_paint);
				}
			}
		}

		/**
		 * Draws a vertical stick from zero to each value, rise-coloured when the value is >= 0 and
		 * fall-coloured otherwise. MACD uses it for its third expression.
		 */
		void DrawStick(Canvas canvas, int nExpPos, int nFirst, int nDay)
		{
			int nExpFirst = GetExpFirst(nExpPos);
			if ( nExpFirst < 0 )
				return;
			
			float nY0 = Value2Y(0);
			
			for ( int i=nFirst; i<nDay; i++ )
			{
				long lExpValue = GetExpValue(i, nExpPos);
				float nX = Pos2X(i - nFirst);
				float nY = Value2Y(lExpValue);
				
				if ( lExpValue >= 0 )
					m_paint.setColor(CGlobal.g_rgbRise);
				else
					m_paint.setColor(CGlobal.g_rgbFall);
				
				canvas.drawLine(nX, nY0, nX, nY, m_paint);
			}		
		}
		
		/**
		 * Default drawing: each expression is drawn as a line in the indicator colour at its
		 * index.
		 */
		void Draw(Canvas canvas, int nFirst, int nDay )
		{
			for ( int j=0; j<m_nExpSize; j++ )
				DrawLine(canvas, j, nFirst, nDay, CGlobal.g_rgbInd[j]);
		}
		
		/**
		 * Finds the first visible bar dated after m_BSIndTime and shades from one slot left of it
		 * to the right edge with an expiry notice. Index 0 also means "not found", so a match at
		 * index 0 draws no notice.
		 */
		void DrawOutOfServices(Canvas canvas, int nFirst, int nDay )
		{
			int n20Pos = 0;
			m_bDrawN20 = false;
			for ( int i=nFirst; i<nDay; i++ )
			{
				// Only the first qualifying bar is kept, because later matches fail the n20Pos ==
				// 0 test.
				if ( n20Pos == 0 )
				{
					if ( m_vDay.elementAt(i).m_nTime > m_BSIndTime && m_BSIndTime > 0 )
						n20Pos = i;
				}
			}

			if ( n20Pos > 0 && !m_bDrawN20 )
			{
				m_bDrawN20 = true;
				float nX = Pos2X(n20Pos - nFirst - 1);
				// The notice text is drawn only for indicator types above 7, the ones that
				// SetIndType maps to the fund-flow indicator classes.
				if ( m_bIndType > 7 )		
					DrawOutOfServicesText(canvas, new String[]{"特色功能已过期，咨询400-000-0000", "过期"}, 
							nX, m_nTopV, m_nRight, m_nBottomV+1);
				
			}
		}
		
		/**
		 * Writes the legend: the indicator name, then each expression's label with its value at
		 * bar nPos formatted by CField. An expression with no valid bar shows its label only. An
		 * nPos outside the series shows 0.
		 */
		void DrawCheck(Canvas canvas, float nX, float nY, int nPos, short sFieldID)
		{
			CGlobal.drawString(canvas, m_strName, nX, nY, Align.LEFT, CGlobal.g_rgbHighlight, 13, m_paint);
			nX += m_paint.measureText(m_strName);
			
			CField field = new CField(m_paint);
			field.m_nFont = 13;
			// Field id 5 is the one SetIndType assigns for indicator type 2, and it is formatted
			// with goods id 1. DrawHightLight does the same for its axis labels.
			if ( sFieldID == 5 )
				field.m_nGoodsID = 1;
			else
				field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_nClose = m_goods.m_nClose;
			field.m_sID = sFieldID;
			int nDay = m_vDay.size();
			for ( int i=0; i<m_nExpSize; i++ )
			{
				String str;
				str = m_pstrExp[i];
				// Expressions with no data skip the value so the legend does not show a number
				// that was never decoded.
				if ( GetExpFirst(i) >= 0 )
				{
					if ( nPos >= 0 && nPos < nDay )
						field.m_lValue = GetExpValue(nPos, i);
					else
						field.m_lValue = 0;
					str += field.GetString();
				} 
				CGlobal.drawString(canvas, str, nX, nY, Align.LEFT, CGlobal.g_rgbInd[i], 13, m_paint);
				// The next label starts after the measured text plus half a small-font height of
				// spacing.
				nX += m_paint.measureText(str) + m_fSmallFontHeight/2;
			}
		}

		/**
		 * Merges the ranges of the valid expressions over the visible bars, then makes a range
		 * that spans zero symmetric around zero, so zero sits on the pane's middle line.
		 */
		void CalcMM(int nFirst, int nDay)
		{
			m_bCalcMM = false;
			for ( int j=0; j<m_nExpSize; j++ )
			{
				if ( GetExpFirst(j) < 0 )
					continue;
				
				CalcMM(j, nFirst, nDay);
			}
			
			// Worked cases: max 500 and min -200 give min -501; max 100 and min -300 give max 301.
			// When both ends are positive or both negative, nothing changes.
			long temp1 = Math.abs(m_lMax);
			long temp2 = Math.abs(m_lMin);
			long temp;
			if(temp1>temp2){
				temp=temp1;
			}else{
				temp=temp2;
			}
			// On a tie of absolute values temp equals temp1, so the min side is the one widened.
			if(temp==temp1){
				if(m_lMin<0){
					m_lMin=-temp1-1;
				}
			}else{
				if(m_lMax>0){
					m_lMax=temp2+1;
				}
			}
		}
		
		/**
		 * Widens the shared range with one expression over bars nFirst to nDay - 1, skipping bars
		 * before that expression's first valid bar.
		 */
		void CalcMM(int nExpPos, int nFirst, int nDay)
		{
			for ( int i=nFirst; i<nDay; i++ )
			{
				if ( i < GetExpFirst(nExpPos) )
					continue;

				long lValue = GetExpValue(i, nExpPos);
				// The first value seen seeds both ends; m_bCalcMM was cleared by the caller for
				// this reason.
				if ( !m_bCalcMM )
				{
					m_lMin = lValue;
					m_lMax = lValue;
					m_bCalcMM = true;
				}
				else
				{
					if ( m_lMax < lValue )
						m_lMax = lValue;
					if ( m_lMin > lValue )
						m_lMin = lValue;
				}
			}
		}

		CInd()
		{
			m_nExpSize = 0;
			m_lMax = 0;
			m_lMin = 0;
			m_bCalcMM = false;
			m_strName = "";
			m_pstrExp = new String[4];
			m_bDrawN20 = false;
		}
	}
	
	/**
	 * MA lines drawn over the price pane. Values come from each bar's m_pnMA, first points from
	 * m_pnFirstMA, and y is mapped through Price2Y so the lines share the candle scale.
	 */
	class CInd_MA extends CInd
	{
		CInd_MA()
		{
			m_nExpSize = 3;
			m_strName = "MA ";
			for ( int i=0; i<3; i++ )
			{
				// Labels are built once, from CGlobal.m_pnParam[0..2] as they stand at
				// construction. Changed periods show only in a new instance.
				m_pstrExp[i] = String.valueOf(CGlobal.m_pnParam[i]) + '=';
			}
		}

		long GetExpValue(int nDayPos, int nExpPos)
		{
			CDay day = m_vDay.elementAt(nDayPos);
			return day.m_pnMA[nExpPos];
		}

		int GetExpFirst(int nExpPos)
		{
			return m_pnFirstMA[nExpPos];
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				// Writes a count byte and three shorts, 7 bytes in all, which matches the
				// inherited GetDataLength.
				dos.writeByte(3);
				for ( int i=0; i<3; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i]);
			}
			catch ( Exception writeException ){}
		}
		
		float Value2Y(long lValue)
		{
			// Narrows the long to int, which is safe because MA values are decoded as ints in
			// ReadData.
			return Price2Y((int)lValue);
		}
	}
	
	/**
	 * Volume indicator: expression 0 is the volume itself, drawn as bars; expressions 1 and 2 are
	 * moving averages whose periods are CGlobal.m_pnParam[3] and [4].
	 */
	class CInd_VMA extends CInd
	{
		CInd_VMA()
		{
			m_nExpSize = 3;
			m_strName = "";
			m_pstrExp[0] = "VOL=";
			for ( int i=0; i<2; i++ )
			{
				m_pstrExp[i+1] = String.valueOf(CGlobal.m_pnParam[i+3]) + '=';
			}
		}

		int GetDataLength()
		{
			// One count byte plus two shorts, matching WriteData below.
			return 1 + 2*2;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(2);
				for ( int i=0; i<2; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i+3]);
			}
			catch ( Exception writeException ){}
		}
		
		void CalcMM(int nFirst, int nDay)
		{
			super.CalcMM(nFirst, nDay);
			// Pins the bottom at zero so volume bars always grow from the pane floor, whatever the
			// smallest visible volume.
			m_lMin = 0;
		}
		
		void Draw(Canvas canvas, int nFirst, int nDay )
		{
			DrawLine(canvas, 1, nFirst, nDay, CGlobal.g_rgbInd[1]);
			DrawLine(canvas, 2, nFirst, nDay, CGlobal.g_rgbInd[2]);
			// The bars are drawn after the two lines, so they paint over them.
			DrawVolume(canvas, 0, nFirst, nDay);
		}
	}
	
	/**
	 * MACD: DIF and DEA are drawn as lines and the third value as sticks. ReadData sets the third
	 * value to twice DIF minus DEA. Request periods are CGlobal.m_pnParam[6..8].
	 */
	class CInd_MACD extends CInd
	{
		CInd_MACD()
		{
			m_nExpSize = 3;
			m_strName = "";
			m_pstrExp[0] = "DIF=";
			m_pstrExp[1] = "DEA=";
			m_pstrExp[2] = "MACD=";
		}

		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(3);
				for ( int i=0; i<3; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i+6]);
			}
			catch ( Exception writeException ){}
		}
		
		void Draw(Canvas canvas, int nFirst, int nDay )
		{
			DrawLine(canvas, 0, nFirst, nDay, CGlobal.g_rgbInd[0]);
			DrawLine(canvas, 1, nFirst, nDay, CGlobal.g_rgbInd[1]);
			// Expression 2 holds 2 × (DIF − DEA); for example DIF 120 and DEA 100 give a stick
			// height of 40.
			DrawStick(canvas, 2, nFirst, nDay);
		}
	}
	
	/**
	 * KDJ with periods from CGlobal.m_pnParam[9..11]. ReadData derives J in slot 2 as 3K − 2D, so
	 * K 60000 and D 50000 give J 80000.
	 */
	class CInd_KDJ extends CInd
	{
		CInd_KDJ()
		{
			m_nExpSize = 3;
			m_strName = "";
			m_pstrExp[0] = "K=";
			m_pstrExp[1] = "D=";
			m_pstrExp[2] = "J=";
		}

		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(3);
				for ( int i=0; i<3; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i+9]);
			}
			catch ( Exception writeException ){}
		}
		
		void CalcMM(int nFirst, int nDay)
		{
			m_bCalcMM = true;
			// Fixed axis of 0 to 100000 for every window, so the scale does not follow the visible
			// data.
			m_lMax = 100000;
			m_lMin = 0;
		}
	
	}
	
	/**
	 * Two RSI lines whose periods are CGlobal.m_pnParam[12] and [13], drawn on the same fixed 0 to
	 * 100000 axis as KDJ.
	 */
	class CInd_RSI extends CInd
	{
		CInd_RSI()
		{
			m_nExpSize = 2;
			m_strName = "RSI ";
			for ( int i=0; i<2; i++ )
				m_pstrExp[i] = String.valueOf(CGlobal.m_pnParam[i+12]) + '=';
		}

		int GetDataLength()
		{
			return 1 + 2*2;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(2);
				for ( int i=0; i<2; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i+12]);
			}
			catch ( Exception writeException ){}
		}

		void CalcMM(int nFirst, int nDay)
		{
			m_bCalcMM = true;
			m_lMin = 0;
			m_lMax = 100000;
		}

	}
	
	/**
	 * Single WR line with period CGlobal.m_pnParam[15].
	 */
	class CInd_WR extends CInd
	{
		CInd_WR()
		{
			m_nExpSize = 1;
			m_strName = "WR ";
			for ( int i=0; i<1; i++ )
				m_pstrExp[i] = String.valueOf(CGlobal.m_pnParam[i+15]) + '=';
		}

		int GetDataLength()
		{
			return 1 + 1*2;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(1);
				for ( int i=0; i<1; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i+15]);
			}
			catch ( Exception writeException ){}
		}

		void CalcMM(int nFirst, int nDay)
		{
			m_bCalcMM = true;
			// Sets max to 0 and min to 100000, the reverse of RSI, so the top axis label that
			// DrawHightLight prints from m_plAxeV[0] reads 0 and the bottom one reads 100000.
			m_lMax = 0;
			m_lMin = 100000;
		}
	}
	
	/**
	 * Single VR line with period CGlobal.m_pnParam[18]. It keeps the base data-driven range and
	 * line drawing.
	 */
	class CInd_VR extends CInd
	{
		CInd_VR()
		{
			m_nExpSize = 1;
			m_strName = "VR ";
			for ( int i=0; i<1; i++ )
				m_pstrExp[i] = String.valueOf(CGlobal.m_pnParam[i+18]) + '=';
		}

		int GetDataLength()
		{
			return 1 + 1*2;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(1);
				for ( int i=0; i<1; i++ )
					dos.writeShort((short)CGlobal.m_pnParam[i+18]);
			}
			catch ( Exception writeException ){}
		}
	}
	
	/**
	 * Four fund-flow lines in the g_rgbIndZJBY_K colours. The request carries no parameters, only
	 * a zero count byte, hence a data length of 1.
	 */
	class CInd_AmtBY extends CInd
	{
		CInd_AmtBY()
		{
			m_bCalcMM = true;
			m_nExpSize = 4;
			m_strName = "资金博弈";
			m_pstrExp[0] = "超=";
			m_pstrExp[1] = "大=";
			m_pstrExp[2] = "中=";
			m_pstrExp[3] = "散=";
		}

		int GetDataLength()
		{
			return 1;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				// A zero count tells the reader of the request that no parameter shorts follow.
				dos.writeByte(0);
			}
			catch ( Exception writeException ){}
		}
		
		void Draw(Canvas canvas, int nFirst, int nDay)
		{
			for ( int i=0; i<m_nExpSize; i++ )
				DrawLine(canvas, i, nFirst, nDay, CGlobal.g_rgbIndZJBY_K[i]);
			// The expiry overlay is drawn only when the last reply set the level-2 flag (status
			// bit 0x40).
			if ( m_bLevel2 )
				DrawOutOfServices(canvas, nFirst, nDay);
		}
		
		void DrawCheck(Canvas canvas, float nX, float nY, int nPos, short sFieldID)
		{
			CGlobal.drawString(canvas, m_strName, nX, nY, Align.LEFT, CGlobal.g_rgbVolumn, 13, m_paint);
			nX += m_paint.measureText(m_strName);
			
			CField field = new CField(m_paint);
			field.m_nFont = 13;
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = sFieldID;
			int nDay = m_vDay.size();
			for ( int i=0; i<m_nExpSize; i++ )
			{
				String str;
				str = m_pstrExp[i];
				if ( GetExpFirst(i) >= 0 )
				{
					if ( nPos >= 0 && nPos < nDay )
						field.m_lValue = GetExpValue(nPos, i);
					else
						field.m_lValue = 0;
					str += field.GetString();
				} 
				CGlobal.drawString(canvas, str, nX, nY, Align.LEFT, CGlobal.g_rgbIndZJBY_K[i], 13, m_paint);
				nX += m_paint.measureText(str) + m_fSmallFontHeight/2;
			}
		}
	}
	
	/**
	 * Net-flow bars plus a cumulative line. Its single parameter, CGlobal.m_pnParam[21], appears
	 * in the name and is written as one short after the count byte (3 bytes).
	 */
	class CInd_AmtDiff extends CInd
	{
		CInd_AmtDiff()
		{
			m_bCalcMM = true;
			m_nExpSize = 2;
			m_strName = "资金流变(" + String.valueOf(CGlobal.m_pnParam[21]) + ")"; 
			m_pstrExp[0] = "净流=";
			m_pstrExp[1] = "累计=";
		}

		int GetDataLength()
		{
			return 1 + 2;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(1);
				dos.writeShort((short)CGlobal.m_pnParam[21]);
				// The cumulative expression is dropped when the parameter is 0. Because this runs
				// while the request is written, the legend and line change from the next draw on.
				if ( CGlobal.m_pnParam[21] == 0 )
					m_nExpSize = 1;
				else
					m_nExpSize = 2;
			}
			catch ( Exception writeException ){}
		}

		/**
		 * Draws bars from the zero baseline: positive values go up in the rise colour, negative
		 * values go down in the fall colour, and zero gets a flat line in the neutral colour.
		 * Withheld zeros after the cutoff are skipped as in DrawLine.
		 */
		void DrawAmtStick(Canvas canvas, int nExpPos, int nFirst, int nDay)
		{
			int nExpFirst = GetExpFirst(nExpPos);
			if ( nExpFirst < 0 )
				return;
			
			// Same half-width rule as the volume bars: 6 px per bar gives nW 2.
			int nW = m_nWidthPerDay/2-1;
			float nY0 = Value2Y(0);
			
			for ( int i=nFirst; i<nDay; i++ )
			{
				long lExpValue = GetExpValue(i, nExpPos);
				if ( lExpValue == 0 && m_vDay.elementAt(i).m_nTime > m_BSIndTime && m_BSIndTime > 0 )
					continue;
				float nX = Pos2X(i - nFirst);
				float nY = Value2Y(lExpValue);
				
				// The +1 on the right and on the baseline side makes the fill cover the last pixel
				// column and the baseline row.
				if ( lExpValue > 0 )
					CGlobal.FillRect(canvas, nX - nW, nY, nX + nW + 1, nY0 + 1, CGlobal.g_rgbRise, m_paint);
				else if ( lExpValue < 0 )
					CGlobal.FillRect(canvas, nX - nW, nY0, nX + nW + 1, nY + 1, CGlobal.g_rgbFall, m_paint);
				else
				{
					m_paint.setColor(CGlobal.g_rgbEqual);
					// Anti-aliasing is turned off for the one-pixel line and turned back on
					// afterwards, because later text drawing in the same pass relies on it.
					m_paint.setAntiAlias(false);
					canvas.drawLine(nX-nW, nY0, nX+nW, nY0, m_paint);
					m_paint.setAntiAlias(true);
				}
			}
		}
		
		void Draw(Canvas canvas, int nFirst, int nDay)
		{
			DrawAmtStick(canvas, 0, nFirst, nDay);
			// Draws the cumulative line only while WriteData has kept two expressions.
			if ( m_nExpSize == 2 )
				DrawLine(canvas, 1, nFirst, nDay, CGlobal.g_rgbInd[1]);
			if ( m_bLevel2 )
				DrawOutOfServices(canvas, nFirst, nDay);
		}
		
		void DrawCheck(Canvas canvas, float nX, float nY, int nPos, short sFieldID)
		{
			CGlobal.drawString(canvas, m_strName, nX, nY, Align.LEFT, CGlobal.g_rgbVolumn, 13, m_paint);
			nX += m_paint.measureText(m_strName) + m_fSmallFontHeight/2;
			
			CField field = new CField(m_paint);
			field.m_nFont = 1;
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = sFieldID;
			int nDay = m_vDay.size();
			for ( int i=0; i<m_nExpSize; i++ )
			{
				String str;
				str = m_pstrExp[i];
				if ( GetExpFirst(i) >= 0 )
				{
					if ( nPos >= 0 && nPos < nDay )
						field.m_lValue = GetExpValue(nPos, i);
					else
						field.m_lValue = 0;
					str += field.GetString();
				} 
				CGlobal.drawString(canvas, str, nX, nY, Align.LEFT, CGlobal.g_rgbInd[i], 13, m_paint);
				nX += m_paint.measureText(str) + m_fSmallFontHeight/2;
			}
		}
	}
	
	/**
	 * Big-order ratio: expression 0 is drawn as bars in the fund-flow rise and fall colours, and 1
	 * and 2 as lines. Two periods, CGlobal.m_pnParam[24] and [25], are shown in the name and
	 * written in the request (5 bytes).
	 */
	class CInd_DDBL extends CInd
	{
		CInd_DDBL()
		{
			m_bCalcMM = true;
			m_nExpSize = 3;
			// The name embeds both periods as read at construction.
			m_strName = "大单比率(" + String.valueOf(CGlobal.m_pnParam[24]) + ',' + String.valueOf(CGlobal.m_pnParam[25]) +')'; 
			m_pstrExp[0] = "";
			m_pstrExp[1] = "MA1=";
			m_pstrExp[2] = "MA2=";
		}

		int GetDataLength()
		{
			return 1 + 2 * 2;
		}
		
		void WriteData(DataOutputStream dos)
		{
			try
			{
				dos.writeByte(2);
				dos.writeShort((short)CGlobal.m_pnParam[24]);
				dos.writeShort((short)CGlobal.m_pnParam[25]);				
			}
			catch ( Exception writeException ){}
		}
		
		void DrawAmtStick(Canvas canvas, int nExpPos, int nFirst, int nDay)
		{
			int nExpFirst = GetExpFirst(nExpPos);
			if ( nExpFirst < 0 )
				return;
			
			int nW = m_nWidthPerDay/2-1;
			float nY0 = Value2Y(0);
			
			for ( int i=nFirst; i<nDay; i++ )
			{
				long lExpValue = GetExpValue(i, nExpPos);
				if ( lExpValue == 0 && m_vDay.elementAt(i).m_nTime > m_BSIndTime && m_BSIndTime > 0 )
					continue;
				float nX = Pos2X(i - nFirst);
				float nY = Value2Y(lExpValue);
				
				if ( lExpValue > 0 )
					CGlobal.FillRect(canvas, nX - nW, nY, nX + nW + 1, nY0 + 1, CGlobal.g_rgbRiseAmtBY, m_paint);
				else if ( lExpValue < 0 )
					CGlobal.FillRect(canvas, nX - nW, nY0, nX + nW + 1, nY + 1, CGlobal.g_rgbFallAmtBY, m_paint);
				else
				{
					m_paint.setColor(CGlobal.g_rgbEqual);
					m_paint.setAntiAlias(false);
					canvas.drawLine(nX-nW, nY0, nX+nW, nY0, m_paint);
					m_paint.setAntiAlias(true);
				}
			}
		}

		void Draw(Canvas canvas, int nFirst, int nDay)
		{
			// Bars first, then the two lines over them, then the level-2 expiry overlay on top of
			// everything.
			DrawAmtStick(canvas, 0, nFirst, nDay);
			DrawLine(canvas, 1, nFirst, nDay, CGlobal.g_rgbInd[1]);
			DrawLine(canvas, 2, nFirst, nDay, CGlobal.g_rgbInd[2]);
			if ( m_bLevel2 )
				DrawOutOfServices(canvas, nFirst, nDay);
		}
		
		void DrawCheck(Canvas canvas, float nX, float nY, int nPos, short sFieldID)
		{
			CGlobal.drawString(canvas, m_strName, nX, nY, Align.LEFT, CGlobal.g_rgbVolumn, 13, m_paint);
			nX += m_paint.measureText(m_strName) + m_fSmallFontHeight/2;
			
			CField field = new CField(m_paint);
			field.m_nFont = 1;
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = sFieldID;
			int nDay = m_vDay.size();
			for ( int i=0; i<m_nExpSize; i++ )
			{
				String str;
				str = m_pstrExp[i];
				if ( GetExpFirst(i) >= 0 )
				{
					if ( nPos >= 0 && nPos < nDay )
						field.m_lValue = GetExpValue(nPos, i);
					else
						field.m_lValue = 0;
					str += field.GetString();
				} 
				CGlobal.drawString(canvas, str, nX, nY, Align.LEFT, CGlobal.g_rgbInd[i], 13, m_paint);
				nX += m_paint.measureText(str) + m_fSmallFontHeight/2;
			}
		}
	}

	/**
	 * Reuses the bars and two-parameter request of the big-order ratio with its own name and the
	 * g_rgbIndCJZJ colours.
	 */
	class CInd_CJZJ extends CInd_DDBL
	{
		CInd_CJZJ()
		{
			m_strName = "超级资金"; 
			m_pstrExp[0] = "";
			// These labels carry no '=' because this class's DrawCheck adds "=" before each value.
			m_pstrExp[1] = "累";
			m_pstrExp[2] = "均";
		}

		void Draw(Canvas canvas, int nFirst, int nDay)
		{
			DrawAmtStick(canvas, 0, nFirst, nDay);
			DrawLine(canvas, 1, nFirst, nDay, CGlobal.g_rgbIndCJZJ[1]);
			DrawLine(canvas, 2, nFirst, nDay, CGlobal.g_rgbIndCJZJ[2]);
			if ( m_bLevel2 )
				DrawOutOfServices(canvas, nFirst, nDay);
		}
		
		void DrawCheck(Canvas canvas, float nX, float nY, int nPos, short sFieldID)
		{
			m_paint.setAntiAlias(true);
			CGlobal.drawString(canvas, m_strName, nX, nY, Align.LEFT, CGlobal.g_rgbVolumn, 13, m_paint);
			nX += m_paint.measureText(m_strName);
			
			CField field = new CField(m_paint);
			field.m_nFont = 1;
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = sFieldID;
			int nDay = m_vDay.size();
			for ( int i=0; i<m_nExpSize; i++ )
			{
				String str;
				str = m_pstrExp[i];
				if ( GetExpFirst(i) >= 0 )
				{
					if ( nPos >= 0 && nPos < nDay )
						field.m_lValue = GetExpValue(nPos, i);
					else
						field.m_lValue = 0;
					// Only expressions with data get "=" and a value, so labels of empty
					// expressions stand alone.
					str += "=" + field.GetString();
				} 
				CGlobal.drawString(canvas, str, nX, nY, Align.LEFT, CGlobal.g_rgbIndCJZJ[i], 13, m_paint);
				nX += m_paint.measureText(str) + m_fSmallFontHeight/2;
			}
		}
	}
	
	/**
	 * Bars plus one direction line. It inherits the bar drawing and the "="-inserting legend from
	 * the classes above and the two-parameter request of the big-order ratio.
	 */
	class CInd_CMJS extends CInd_CJZJ
	{
		CInd_CMJS()
		{
			m_bCalcMM = true;
			// Cuts the shared four-slot arrays to two expressions, so the legend and CalcMM look
			// only at slots 0 and 1.
			m_nExpSize = 2;
			m_strName = "筹码聚散度"; 
			m_pstrExp[0] = "";
			m_pstrExp[1] = "聚散方向";
		}
		
		void Draw(Canvas canvas, int nFirst, int nDay)
		{
			DrawAmtStick(canvas, 0, nFirst, nDay);
			DrawLine(canvas, 1, nFirst, nDay, CGlobal.g_rgbInd[1]);
			if ( m_bLevel2 )
				DrawOutOfServices(canvas, nFirst, nDay);
		}
	}
	
	/**
	 * Static, so every instance shares it; CalcTB overwrites it with the small font height. It
	 * sets the height of the period-button strip and the vertical band that OnMouseDown, OnMouseUp
	 * and onSingleTapUp test.
	 */
	private static float S_SUBTITLEHEIGHT = 18;
	
	/**
	 * Parallel to S_CYCLEVALUE: button i shows name i and selects data type code i. Codes below
	 * 100 are treated as day-based, and 100 and above as minute-based, throughout the class.
	 */
	protected static String[] S_CYCLENAME = {"日线", "周线", "月线", "5分钟", "15分钟", "30分钟", "60分钟"};
	protected static byte[] S_CYCLEVALUE = {0, 1, 2, 100, 101, 102, 103};
	
	/**
	 * Turns a long press into onKeyDown(0, null); the branch taken depends on how code 0 compares
	 * with the CGlobal key constants. Returning true consumes the press.
	 */
	protected class LongPressedListener implements View.OnLongClickListener
	{
		public boolean onLongClick(View v)
		{
			// The event is null, so any path that reaches the base onKeyDown must accept a null
			// event.
			CBlockPicHis.this.onKeyDown(0, null);
			
			return true;
		}
		
	}
	/**
	 * 各指标类型已显示的服务费过期提示次数
	 */
	private static int[] m_nFeeNotified = {0, 0, 0, 0, 0, 0};
	/**
	 * 各指标类型最多显示的服务费过期提示次数
	 */
	private static int[] m_nEndNotified = {1, 1, 1, 1, 1, 1};
	
	public CBlockPicHis( Context context )
	{
		super( context );
	}
	
	public CBlockPicHis( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * Ascending by m_nTime with no duplicates, because ChangeDay replaces equal times. OnReSume
	 * can hand this same vector object to a new block, so clearing it affects both holders.
	 */
	private Vector<CDay> m_vDay = new Vector<CDay>();
	
	/**
	 * Pixel width of one bar slot, stepped through 2, 4, 6 and 10 by the zoom keys. Pos2X, the
	 * page size and the bar body width all derive from it.
	 */
	private int m_nWidthPerDay = 6;
	/**
	 * Smallest slot width used since the last InitData. WriteData asks for screen width divided by
	 * this many bars, so zooming out past it forces a new request.
	 */
	private int m_nWidthPerDayMin = m_nWidthPerDay;
	
	/**
	 * Current period code, one of S_CYCLEVALUE. It is sent in the request and must match the
	 * period byte of a reply for ReadData to accept it.
	 */
	public byte m_bDataType = 0;
	/**
	 * 0 selects the B/S-coloured candles with arrow markers and the indicator-based titles; other
	 * values draw plain rise/fall candles. It also adds 4 to GetMenuItem when equal to 1.
	 */
	public int m_nKLineType = 0;
	
	private CInd_MA m_indMA = new CInd_MA();
	
	/**
	 * Starts at 0 so the first SetIndType call with any real type builds m_pInd.
	 */
	protected byte m_bIndType = 0;
	protected CInd m_pInd = null;
	/**
	 * Cutoff time read from the reply when the out-of-test or level-2 flag is set. Zero values
	 * dated after it are skipped, and the first bar after it anchors the expiry overlays. Zero
	 * disables all of this.
	 */
	protected int m_BSIndTime = 0;

	/**
	 * 1 when CheckOpenFund finds an open fund. It switches the chart to a close-only line, drops
	 * the MA and indicator panes, and removes the indicator section from the request.
	 */
	protected byte m_bOpenFund = 0;
	// 数据
	private int[] m_pnFirstMA = new int[3];
	/**
	 * First valid bar per indicator expression. InitDataInd sets -1 for "none"; ReadData resets to
	 * 0 and then fills any first points the stream sends.
	 */
	private int[] m_pnFirstInd = new int[4];
	/**
	 * Earliest and latest bar times seen while decoding indicator values; WriteData sends both
	 * back in the request.
	 */
	private int m_nDateFirstInd = 0;
	private int m_nDateLastInd = 0;
	
	private int m_nOneHight = 0;
	protected CSubTitleBar m_cycleSubTitle = null;
	
	/**
	 * Defaults to indicator type 2, the volume bars with two moving averages.
	 */
	public void InitPicHis( CBlock blockBack )
	{
		InitPicHis( blockBack, (byte) 2 );
	}
	
	/**
	 * SetIndType must come before InitData because InitData ends in CalcMM, which reads m_pInd.
	 */
	public void InitPicHis( CBlock blockBack, byte bIndType )
	{
		m_blockBack = blockBack;
		m_bIsHis = true;
		m_bSplit = false;

		// Reuses the previous indicator object when the type is unchanged, keeping its labels and
		// parameters.
		SetIndType( bIndType );
		
		m_bDataType = (byte) CGlobal.m_nDataType;
		InitData();
	}
	
	/**
	 * Restores state only from another CBlockPicHis. It keeps the indicator type and line type,
	 * then takes over that block's bar vector by reference rather than re-requesting.
	 */
	public boolean OnReSume( CBlock block )
	{
		boolean bRet = false;
		if ( block instanceof CBlockPicHis )
		{
			bRet = super.OnReSume( block );
			if ( bRet )
			{
				// InitPicHis clears this block's own vector before it is replaced, so the old
				// block's bars are the ones that survive.
				InitPicHis( block.m_blockBack, ((CBlockPicHis)block).m_bIndType );
				m_nKLineType = ((CBlockPicHis)block).m_nKLineType;
				
				if ( m_nWidthPerDayMin > m_nWidthPerDay )
					m_nWidthPerDayMin = m_nWidthPerDay;
				// After this assignment both blocks hold the same vector object.
				m_vDay = ((CBlockPicHis)block).m_vDay;
				m_bFresh = 0;
				Size();
			}
		}

		return bRet;
	}	
	
	/**
	 * Hands a newly picked goods item to the current CBlockGoods, copies the group selection in
	 * some cases, forces indicator type 2 in some cases, then makes that block rebuild its menu
	 * and request data.
	 */
	@Override
	protected void OnGoodsChange(CGoods goods)
	{
		CBlock block = CStockManager.stock.m_block; 
		if ( block != null )
		{
			// Does nothing when there is no goods item or when the current block is not a goods
			// block.
			if ( goods != null && block instanceof CBlockGoods )
			{
				// The block gets a fresh CGoods holding only id and name, not this view's object.
				block.SetGoods( new CGoods( goods.m_nGoodsID, goods.m_strName ) );
				if ( goods.IsBK() )
				{
					( ( CBlockGoods ) block ).m_sGroup = m_sGroup;
					( ( CBlockGoods ) block ).m_strGroup = m_strGroup;
				}
				else if ( m_sGroup > 0 )
				{
					( ( CBlockGoods ) block ).m_sGroup = m_sGroup;
					( ( CBlockGoods ) block ).m_strGroup = m_strGroup;
				}
                else if(m_sGroup == -14){
                	((CBlockGoods)block).m_sGroup = m_sGroup;
					((CBlockGoods)block).m_strGroup = "创业板";                    
                }
				
				// For these three group ids combined with IsGZQH goods the indicator is forced to
				// type 2. On this view SetIndType does not itself redraw or refetch.
				if ( ( m_sGroup == 19 || m_sGroup == 12 || m_sGroup == 13 ) && CGoods.IsGZQH( goods.m_nGoodsID ) )
				{
					if ( m_bIndType != 2 )
					{
						SetIndType( (byte) 2 );
					}
				}
				
				// Clearing the socket flag makes the block's RequestData show the progress dialog
				// until a reply arrives.
				block.m_bSocketed = false;
				block.SetMenuBar();
				block.RequestData();
			}
		}
	}	
	
	/**
	 * Clears the bar vector, which empties it for any block that took it over through OnReSume.
	 */
	public void OnDestroy()
	{
		super.OnDestroy();
		
		if ( m_vDay != null )
			m_vDay.removeAllElements();
	}
	
	/**
	 * Looks up the scrolling text view once and starts it, then installs the long-press listener.
	 * ShowCycleSubMenu is an empty hook in this class.
	 */
	public void InitBlock()
	{
		super.InitBlock();
		if ( m_scrollview == null )
		{
			m_scrollview = (CScrollTextView)getViewById( R.id.c_scroll );
	    	if ( m_scrollview != null )
	    	{
	    		m_scrollview.setText( m_strRollDefault );
	    		m_scrollview.setTextSize( CGlobal.g_FontSize );
	    		m_scrollview.init( ( (Activity)getContext() ).getWindowManager() );
	    		m_scrollview.startScroll();
	    		m_scrollview.setFocusable(false);
	        }
		}
		LongPressedListener pressListener = new LongPressedListener();
		setOnLongClickListener( pressListener );
		
		ShowCycleSubMenu();
	}
	
	/**
	 * Builds the level-2 menu bar: home, level-2 intraday, three fund-flow indicator shortcuts
	 * (types 9, 10 and 8) and a menu button. Open funds get the base bar instead.
	 */
	public boolean SetL2MenuBar()
	{
		if ( m_goods.IsOpenFund() )
			super.SetMenuBar();
		else
		{
			if ( m_MenuBar == null )
			{
				m_MenuBar = (CMenuBar)getViewById( R.id.c_menubar );
				if ( m_MenuBar != null )
		    	{
					m_MenuBar.setBackgroundResource( R.drawable.mbar );
		    	}
			}
			else
			{
				// On a rebuild every button is removed and every reference nulled, so each null
				// check below adds its button again in this fixed order.
				m_MenuBar.RemoveAllBar();
				m_rlHome = null;
				m_rlQuote = null;
				m_rlPicHis = null;
				m_rlPicCur = null;
				m_rlPicKline = null;
				m_rlLevel2 = null;
				m_rlPicHis9 = null;
				m_rlPicHis10 = null;
				m_rlPicHis8 = null;
				m_rlMenu = null;
			}
			
			// Each button is added only while its reference is null, so a second call without the
			// reset above adds no duplicates.
			if ( m_rlHome == null )
			{	
				m_rlHome = addRelativeBar( R.drawable.home, "首页" );
				m_rlHome.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						OnHomePage();
					}
				} );
			}
			
			if ( m_rlLevel2 == null )
			{
				m_rlLevel2 = addRelativeBar( R.drawable.xfxby, "L2分时" );
				m_rlLevel2.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						OnL2PicCurEvent();
					}
				} );
			}
			
			if ( m_rlPicHis9 == null )
			{
				m_rlPicHis9 = addRelativeBar( R.drawable.xzjby, "博弈" );
				m_rlPicHis9.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						OnLevel2Event( (byte) 9 );
						v.setPressed( false );
					}
				} );
			}
			
			if ( m_rlPicHis10 == null )
			{
				m_rlPicHis10 = addRelativeBar( R.drawable.xddbl, "大单" );
				m_rlPicHis10.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						OnLevel2Event( (byte) 10 );
						v.setPressed( false );
					}
				} );
			}

			if ( m_rlPicHis8 == null )
			{
				m_rlPicHis8 = addRelativeBar( R.drawable.xzjlb, "流变" );
				m_rlPicHis8.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						OnLevel2Event( (byte) 8 );
						v.setPressed( false );
					}
				} );
			}

			// The menu button toggles the popup grid on the current goods block when there is one,
			// otherwise on this view.
			if ( m_rlMenu == null )
			{
				m_rlMenu = addRelativeBar( R.drawable.bar_menu, "菜单" );
				m_rlMenu.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						CBlockGoods block = null;
						CBlock rView = CStockManager.stock.m_block;
						if( rView != null  && rView instanceof CBlockGoods )
							block = ( CBlockGoods ) rView;
						
						if ( block != null )
						{
							// The popup gets the new state before the flag flips, so both stay in
							// step.
							block.ShowPopMenu( !block.m_isShowGridView );
							block.m_isShowGridView = !block.m_isShowGridView;
						}
						else
						{
							ShowPopMenu( !m_isShowGridView );
							m_isShowGridView = !m_isShowGridView;
						}
						
						v.setPressed( false );
					}
				} );
			}
		}

		return true;
	}
	
	
	/**
	 * The level-2 bar is used only for indicator types 9, 10 and 8 when CGlobal.isNeedL2Menu
	 * allows it; open funds and IsGZQH goods always get the base bar.
	 */
	@Override
	public boolean SetMenuBar()
	{
		if ( m_goods.IsOpenFund() || CGoods.IsGZQH( m_goods.m_nGoodsID ) )
			super.SetMenuBar();
		else if ( ( m_bIndType == 9 || m_bIndType == 10 || m_bIndType == 8 ) && CGlobal.isNeedL2Menu() )
		{
			SetL2MenuBar();
		}
		else
			super.SetMenuBar();
		
		return ( true );
	}
	
	/**
	 * Picks the title prefix from the fund flag, the line type and the indicator type; every
	 * indicator type not listed falls back to one default prefix.
	 */
	public void ReSetTitle()
	{
		if ( m_goods.m_strName.length() != 0 )
		{
			if ( m_bOpenFund == 0 )
			{
				if ( m_nKLineType == 0 )
				{
					if ( m_bIndType == 9 )
						SetTitleView( "资金博弈-" + m_goods.m_strName );
					else if ( m_bIndType == 10 )
						SetTitleView( "大单比率-" + m_goods.m_strName );
					else if ( m_bIndType == 8 )
						SetTitleView( "资金流变-" + m_goods.m_strName );
					else if ( m_bIndType == 12 ) 
						SetTitleView( "超级资金-" + m_goods.m_strName );
					else if ( m_bIndType == 11 ) 
						SetTitleView( "筹码聚散-" + m_goods.m_strName );
					else
						SetTitleView( "操盘线-" + m_goods.m_strName );
				}
				else
					SetTitleView( "K线-" + m_goods.m_strName );
			}
			else
				SetTitleView( "净值曲线-" + m_goods.m_strName );
		}
		else
		{
			// When the name is empty, the candlestick and fund titles show the goods id formatted
			// by CField with field id -2; the indicator titles still append the empty name.
			CField field = new CField( m_paint );
			field.m_nFont = 0;
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_nClose = m_goods.m_nClose;
			
			field.m_sID = -2;
			field.m_lValue = m_goods.m_nGoodsID;
			
			if ( m_bOpenFund == 0 )
			{
				if ( m_nKLineType == 0 )
				{
					if ( m_bIndType == 9 )
						SetTitleView( "资金博弈-" + m_goods.m_strName );
					else if ( m_bIndType == 10 )
						SetTitleView( "大单比率-" + m_goods.m_strName );
					else if ( m_bIndType == 8 )
						SetTitleView( "资金流变-" + m_goods.m_strName );
					else if ( m_bIndType == 12 ) 
						SetTitleView( "超级资金-" + m_goods.m_strName );
					else if ( m_bIndType == 11 ) 
						SetTitleView( "筹码聚散-" + m_goods.m_strName );
					else
						SetTitleView( "操盘线-" + m_goods.m_strName );
				}
				else
					SetTitleView( "K线-" + field.GetString() );
			}
			else	//净值曲线
				SetTitleView( "净值曲线-" + field.GetString() );
		}
	}
	
	/**
	 * Updates the title, starts the socket, and shows a progress dialog, created on first use,
	 * unless data has already arrived.
	 */
	public void RequestData()
	{
		ReSetTitle();
		StartSocket();
		HideSubTitle();
		if ( !m_bSocketed  )
		{
			if ( m_progress == null )
				InitProgressDialog();
			
			m_progress.setMessage( "正在请求数据..." );
			m_progress.show();
		}
	}
	
	/**
	 * Assigns m_bIndType directly instead of calling SetIndType, so m_pInd, m_sFieldInd and
	 * m_bDrawV1 keep the previous type's values.
	 */
	public void RequestData(boolean issocket,byte type) {
		m_bSocketed = issocket;
		m_bIndType = type;
		ReSetTitle();
		StartSocket();
		HideSubTitle();
		if ( !m_bSocketed  )
		{
			if ( m_progress == null )
				InitProgressDialog();
			
			m_progress.setMessage( "正在请求数据..." );
			m_progress.show();
		}
	}
	
	public void Size()
	{
		super.Size();
	}
	
	/**
	 * For an EXACTLY spec the given size is used. Otherwise the height is the screen height minus
	 * the title, scroll text and menu bar heights, capped by an AT_MOST spec.
	 */
	protected int measureHeight(int measureSpec)
	{
		int result;
		
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		
		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {		
			// Example: screen 800, title 50, scroll 30, menu 60 gives 660; an AT_MOST of 600 caps
			// it to 600.
			int nTotalHeight = CStock.m_instance.getWindowManager().getDefaultDisplay().getHeight();
			LinearLayout rTitle = (LinearLayout)getViewById( R.id.cstock_title );
			if ( rTitle != null )
			{
				nTotalHeight -= rTitle.getMeasuredHeight();
				rTitle.getBottom();
			}
			if ( m_scrollview != null )
				nTotalHeight -= m_scrollview.getMeasuredHeight();
			if ( m_MenuBar != null )
			{
				nTotalHeight -= m_MenuBar.getMeasuredHeight();
				m_MenuBar.getTop();
			}
			result = nTotalHeight;
			
			if (specMode == View.MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}
		
		// The 26 px is taken off in every mode, EXACTLY included, so the example returns 574.
		return result - 26;
	}
	
	/**
	 * Lays out the header rectangle, the chart rectangle and the pane boundaries from font metrics
	 * and orientation; OnDraw and the highlight methods rely on these fields.
	 */
	protected void CalcTB()
	{
		m_paint.setTextSize( 13 );
		// The small-font height, measured at size 13, is the unit for legend rows, the button
		// strip height and the date-label row.
		m_fSmallFontHeight = m_paint.getFontMetrics().bottom - m_paint.getFontMetrics().top;

		S_SUBTITLEHEIGHT = m_fSmallFontHeight;

		// Open funds use a 1.5× font instead of 2× for the header price, giving a shorter title
		// area.
		if (m_bOpenFund == 0)
			m_paint.setTextSize(CGlobal.g_FontSize*2);
		else
			m_paint.setTextSize(CGlobal.g_FontSize*3/2);
		// Minimum title height: one large-font line plus one small line.
		int nTitleHeight = (int)((m_paint.getFontMetrics().bottom - m_paint.getFontMetrics().top) + m_fSmallFontHeight);
		
		// Takes the largest of three small lines plus top spacing, the base line height, and the
		// large-plus-small height.
		m_nTitle = getPaddingTop() + ( m_fSmallFontHeight * 3 )+ CGlobal.m_nSpaceUp;

		if ( m_nTitle < m_nLineHeight )
			m_nTitle = m_nLineHeight;
		if ( m_nTitle < nTitleHeight )
			m_nTitle = nTitleHeight;
		
		// Portrait: the quote header spans the full width above the chart. The chart then runs to
		// the bottom, leaving one small-font row for date labels.
		if ( CStock.m_instance.getScreenOrientation() == 1 )
		{
			int nLeft = getPaddingLeft();
			int nRight = getRight() - 1;
			int nTop = getPaddingTop() + 1;
			int nBottom = (int)m_nTitle + nTop + (int)S_SUBTITLEHEIGHT + 1; 
			m_CurPointRect.set( nLeft, nTop, nRight, nBottom );
	
			nTop = m_CurPointRect.bottom + 1;
			nBottom = getBottom()-getPaddingBottom() - (int)m_fSmallFontHeight - 1;
			m_AllPointRect.set( nLeft, nTop, nRight, nBottom );
		}
		else
		{
			// Landscape: the header is a fixed 110 px column on the left and the chart starts at
			// its right edge; CalcMM matches this with a 111 px left offset.
			int nLeft = getPaddingLeft();
			int nRight = 110;
			int nTop = getPaddingTop() + 1;
			int nBottom = getBottom()-getPaddingBottom() - (int)m_fSmallFontHeight - 1;
			m_CurPointRect.set( nLeft, nTop, nRight, nBottom );
	
			nLeft = nRight;
			nTop = getPaddingTop() + (int)S_SUBTITLEHEIGHT + 1;
			nRight = getRight() - 1;
			m_AllPointRect.set( nLeft, nTop, nRight, nBottom );
		}
		
		// With a subtitle bar the chart top follows the bar's height; otherwise it is the chart
		// rectangle's top.
		if ( m_SubTitleBar != null )
		{
			m_SubTitleBar.setPadding( 0, (int)m_nTitle, 0, 0 );
			m_nTop = m_SubTitleBar.getHeight() - getPaddingBottom();
		}
		else
			m_nTop = m_AllPointRect.top;
		m_nBottom = m_AllPointRect.bottom - 1;
		
		if ( m_bOpenFund == 0 )
		{
			float nY;
			if ( m_bSplit )
			{
				// Split layout, worked with top 0 and bottom 800: the price pane ends at 400, the
				// volume pane at 600, and the index pane takes the rest.
				nY = (m_nTop + m_nBottom * 4.0f)/8.0f;
				m_nTopP = m_nTop + m_fSmallFontHeight + 2;
				m_nBottomP = nY - 1;
				m_nTopV = nY + m_fSmallFontHeight + 2;
				m_nBottomV = ( m_nTop + m_nBottom * 6.0f )/8.0f - 1;
				m_nTopIndex = (int)(m_nBottomV + m_fSmallFontHeight + 2);
				m_nBottomIndex = (int)(m_nBottom - 1); 
			}
			else
			{
				// Unsplit layout: with top 0 and bottom 300, the price pane ends at 200 and the
				// indicator pane takes 200 to 299. Each pane top leaves one small-font row plus 2
				// px for its legend.
				nY = (m_nTop + m_nBottom * 2.0f)/3.0f;
				m_nTopP = m_nTop + m_fSmallFontHeight + 2;
				m_nBottomP = nY - 1;
				m_nTopV = nY + m_fSmallFontHeight + 2;
				m_nBottomV = m_nBottom - 1;
			}
		}
		else
		{
			// Open funds get one pane; the indicator pane has zero height, so the m_nBottomV >
			// m_nTopV checks elsewhere skip its axis.
			m_nTopP = m_nTop + 1;
			m_nBottomP = m_nBottom - 1;
			m_nTopV = m_nBottomP;
			m_nBottomV = m_nBottomP;
		}
	}
	
	protected String Time2String(int nTime)
	{		
		// Callers pass m_nTime % 10000, so 1230 prints as "12/30" for day periods and "12:30" for
		// minute periods; the part after the separator goes through CGlobal.Int2String with width
		// 2.
		if(m_bDataType < 100)
			return String.valueOf(nTime / 100) + '/' + CGlobal.Int2String(nTime % 100, 2);
		else
			return String.valueOf(nTime / 100) + ':' + CGlobal.Int2String(nTime % 100, 2);
	}
	
	protected void DrawCheck(Canvas canvas)
	{
		int nCheckPos;
		int nDay = m_vDay.size();
		
		// The legends show the crosshair bar when it lies in the visible window, otherwise the
		// last bar.
		nCheckPos = nDay - 1;
		if ( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
			nCheckPos = m_nCheckPos;

		// Open funds draw no MA or indicator legends because those panes are not shown.
		if ( m_bOpenFund == 0 )
		{
			m_paint.setTextSize( 13 );
			m_indMA.DrawCheck( canvas, m_AllPointRect.left + 2, m_nTopP - ( m_paint.ascent() + m_fSmallFontHeight ), nCheckPos, (short) 2 );
			if ( m_pInd != null )
				m_pInd.DrawCheck( canvas, m_AllPointRect.left + 2, m_nTopV - ( m_paint.ascent() + m_fSmallFontHeight ), nCheckPos, m_sFieldInd );
		}
		
		// The crosshair and floating data box appear only when m_nCheckPos is inside the visible
		// window.
		if ( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
		{
			float nX = Pos2X( m_nCheckPos - m_nFirst );
			m_paint.setColor( CGlobal.g_rgbMemo );
			m_paint.setAntiAlias(false);
			canvas.drawLine( nX, m_nTopP, nX, m_nBottomP, m_paint );
			canvas.drawLine( nX, m_nTopV, nX, m_nBottomV, m_paint );
			
			int nFont = 13;
			m_paint.setTextSize( nFont );
			// The box is as wide as the left axis plus 24 px.
			float nWidth = m_nLeft-m_AllPointRect.left + 24;
			float nX1;
			nX1 = m_nLeft;
			// A crosshair in the left half of the window moves the box to the right edge so it
			// does not cover the selected bar.
			if ( m_nCheckPos < (m_nFirst + nDay)/2 )
			{
				nX1 = getRight() - nWidth - 1;
			}
			
			float nY = m_nTopP + 1;
			
			int nLines;
			// Six rows for candles (date, open, high, low, close, change), three for the fund line
			// (date, close, change); the box height scales with this count.
			if ( m_bOpenFund == 0 )
				nLines = 6;
			else
				nLines = 3;
			m_paint.setAntiAlias(false);
			// XOR on the top byte changes the alpha: an opaque colour 0xFF becomes 0xC5, a
			// translucent box.
			m_paint.setColor(CGlobal.g_rgbBackGround ^ 0x3a000000);
			m_paint.setStyle(Style.FILL);
			canvas.drawRoundRect(new RectF(nX1, nY-1, nX1 + nWidth, nY + (-m_paint.ascent()-0.8f) * 2 * nLines), 6, 6, m_paint);
			m_paint.setColor(CGlobal.g_rgbMemo ^ 0x3a000000);
			m_paint.setStyle(Style.STROKE);
			canvas.drawRoundRect(new RectF(nX1, nY - 1, nX1 + nWidth - 1, nY + (-m_paint.ascent()-0.8f) * 2 * nLines), 6, 6, m_paint);
			m_paint.setStyle(Style.FILL);
			m_paint.setAntiAlias(true);
					
			nY -= m_paint.ascent() - 3;
			
			float AYH = 1.5f;
			if( m_bDataType<100 )
				CGlobal.drawString(canvas, "日期", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
			else
				CGlobal.drawString(canvas, "时间", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
			nY -= m_paint.ascent() + AYH;
			// Reads the crosshair bar directly, which is safe because the check above keeps
			// m_nCheckPos below nDay.
			CDay day = m_vDay.elementAt( m_nCheckPos );
			CGlobal.drawString(canvas, Time2String( day.m_nTime % 10000 ), nX1 + nWidth - 1, nY,  Align.RIGHT, CGlobal.g_rgbMemo, nFont, m_paint);
			nY -= m_paint.ascent() + AYH;
			
			CField field = new CField( m_paint );
			field.m_nFont = nFont;
			field.m_nGoodsID = m_goods.m_nGoodsID;
			// The reference close is the previous bar's close, or this bar's open for the first
			// bar in the series.
			if ( m_nCheckPos > 0 )
				field.m_nClose = m_vDay.elementAt( m_nCheckPos - 1 ).m_nClose;
			else
				field.m_nClose = day.m_nOpen;
			
			field.m_sID = 0;

			if ( m_bOpenFund == 0 )
			{
				CGlobal.drawString(canvas, "开盘", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
				nY -= m_paint.ascent() + AYH;
				field.m_lValue = day.m_nOpen;
				field.Draw( canvas, nX1 + nWidth - 1, nY, Align.RIGHT );
				nY -= m_paint.ascent() + AYH;
				CGlobal.drawString(canvas, "最高", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
				nY -= m_paint.ascent() + AYH;
				field.m_lValue = day.m_nHigh;
				field.Draw( canvas, nX1 + nWidth - 1, nY, Align.RIGHT );
				nY -= m_paint.ascent() + AYH;
				CGlobal.drawString(canvas, "最低", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
				nY -= m_paint.ascent() + AYH;
				field.m_lValue = day.m_nLow;
				field.Draw( canvas, nX1 + nWidth - 1, nY, Align.RIGHT );
				nY -= m_paint.ascent() + AYH;
			}
			CGlobal.drawString(canvas, "收盘", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
			nY -= m_paint.ascent() + AYH;
			field.m_lValue = day.m_nClose;
			field.Draw( canvas, nX1 + nWidth - 1, nY, Align.RIGHT );
			nY -= m_paint.ascent() + AYH;
			CGlobal.drawString(canvas, "涨跌", nX1 + 2, nY,  Align.LEFT, CGlobal.g_rgbMemo, nFont, m_paint);
			nY -= m_paint.ascent() + AYH;

			field.m_sID = 42;
			// Change in hundredths of a percent, truncated: previous 1000 and close 1025 give 250.
			// A zero reference shows 0.
			if ( field.m_nClose > 0 )
				field.m_lValue = (int)( 10000L * ( day.m_nClose - field.m_nClose ) / field.m_nClose );
			else
				field.m_lValue = 0;
			field.Draw(canvas, nX1 + nWidth - 1, nY, Align.RIGHT );
		}
	}

	/**
	 * Draws the chart frame, the price axis labels from m_pnAxeP (five values, top to bottom) with
	 * grid lines at the middle and quarter marks, and the indicator axis labels from m_plAxeV;
	 * then it hands off to the portrait or landscape header.
	 */
	protected void DrawHightLight(Canvas canvas)
	{
		// 绘制边界
		CField field = new CField( m_paint );
		field.m_nFont = 13;
		field.m_nGoodsID = m_goods.m_nGoodsID;
		field.m_nClose = m_goods.m_nClose;
		
		float nX = m_nLeft - 1;
		float nX1 = m_AllPointRect.left;
		
		m_paint.setColor(CGlobal.g_rgbBorder);
		m_paint.setFlags(0);
		m_paint.setStyle( Style.STROKE );
		canvas.drawRect( m_AllPointRect, m_paint );
		
		if ( m_bIsHis )
		{
			canvas.drawLine( nX1, m_nTopP - 1, getRight() - 1, m_nTopP - 1, m_paint );
			canvas.drawLine( nX1, m_nBottomP + 1, getRight() - 1, m_nBottomP + 1, m_paint );
		}
		
		canvas.drawLine( m_nLeft, m_nTopP, m_nLeft, m_nBottomP, m_paint );
		if ( m_nBottomV > m_nTopV )
		{
			canvas.drawLine( nX1, m_nTopV - 1, getRight() - 1, m_nTopV - 1, m_paint );
			canvas.drawLine( m_nLeft, m_nTopV, m_nLeft, m_nBottomV, m_paint );
		}
		
		// Flag value 1 is Paint.ANTI_ALIAS_FLAG. Text is drawn with it on and grid lines with
		// flags 0, which is why the flags keep switching below.
		m_paint.setFlags(1);
		m_paint.setTextSize( 13 );
		
		// 最高价
		field.m_sID = 2;
		// m_pnAxeP[0] is the maximum, drawn at the pane top; m_pnAxeP[4] is the minimum, drawn at
		// the bottom.
		field.m_lValue = m_pnAxeP[0];
		field.Draw( canvas, nX, m_nTopP - m_paint.ascent(), Align.RIGHT );
		// 最低价
		field.m_lValue = m_pnAxeP[4];
		field.Draw( canvas, nX, m_nBottomP, Align.RIGHT );
		
		if ( m_bIsHis )
			m_paint.setStyle( Style.STROKE );
		// 二分位
		float nY = ( m_nTopP + m_nBottomP )/2;
		field.m_lValue = m_pnAxeP[2];
		field.Draw( canvas, nX, nY - m_paint.ascent()/2, Align.RIGHT );
		m_paint.setFlags(0);
		m_paint.setColor(CGlobal.g_rgbBorder);
		canvas.drawLine( m_nLeft, nY, getRight() - 1, nY, m_paint );
		
		if ( !m_bIsHis )
		{
			//中间4等分
			float slimX=(m_nLeft+m_nRight)/2;
		    canvas.drawLine( slimX, m_nTopP, slimX, m_nBottomV, m_paint ); 
		    slimX=(3*m_nLeft+m_nRight)/4;
		    canvas.drawLine( slimX, m_nTopP, slimX, m_nBottomV, m_paint );
		    slimX=(m_nLeft+3*m_nRight)/4;
		    canvas.drawLine( slimX, m_nTopP, slimX, m_nBottomV, m_paint );
		}
		
		// 四分位
		nY = (m_nTopP*3 + m_nBottomP) / 4;
		// Quarter lines sit at 1/4 and 3/4 of the price pane and carry m_pnAxeP[1] and
		// m_pnAxeP[3].
		m_paint.setFlags(1);
		field.m_lValue = m_pnAxeP[1];
		field.Draw( canvas, nX, nY - m_paint.ascent()/2, Align.RIGHT );
		m_paint.setFlags(0);
		m_paint.setColor(CGlobal.g_rgbBorder);
		canvas.drawLine( m_nLeft, nY, getRight() - 1, nY, m_paint );
		nY = (m_nTopP + m_nBottomP*3) / 4;
		field.m_lValue = m_pnAxeP[3];
		m_paint.setFlags(1);
		field.Draw( canvas, nX, nY - m_paint.ascent()/2, Align.RIGHT );
		m_paint.setFlags(0);
		m_paint.setColor(CGlobal.g_rgbBorder);
		canvas.drawLine( m_nLeft, nY, getRight() - 1, nY, m_paint );
		if ( m_nBottomV > m_nTopV )
		{
			// 指标区坐标
			field.m_sID = m_sFieldInd;
			// Volume labels use field id 5 with goods id 1, the same pairing as the indicator
			// legend.
			if ( m_bIsHis && m_sFieldInd == 5 )
				field.m_nGoodsID = 1;
			field.m_lValue = m_plAxeV[0];
			m_paint.setFlags(1);
			field.Draw( canvas, nX, m_nTopV - m_paint.ascent(), Align.RIGHT );
			field.m_lValue = m_plAxeV[2];
			field.Draw( canvas, nX, m_nBottomV, Align.RIGHT );
			// The middle line and label of the lower pane appear only for indicators that
			// SetIndType marks with m_bDrawV1.
			if ( m_bDrawV1 )
			{
				nY = (m_nTopV + m_nBottomV)/2;
				m_paint.setFlags(0);
				m_paint.setColor(CGlobal.g_rgbBorder);
				canvas.drawLine( m_nLeft, nY, getRight() - 1, nY, m_paint );
				
				field.m_lValue = m_plAxeV[1];
				m_paint.setFlags(1);
				field.Draw( canvas, nX, nY - m_paint.ascent()/2, Align.RIGHT );
			}
		}
		
		if ( CStock.m_instance.getScreenOrientation() == 1 )
			DrawPortHightLight( canvas );
		else
			DrawLandHightLight( canvas );
	}

	
	/**
	 * Portrait header in three columns, each one third of the width: the large price with its
	 * change below, then amount, high and low, then open, close and date.
	 */
	protected void DrawPortHightLight( Canvas canvas )
	{
		m_nWidthLogo = 0;
	    m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTextSize( 13 );
		// nMidX is one third of the width; the columns are placed at fractions and multiples of
		// it.
		int nMidX = getPaddingLeft() + getWidth() / 3;
		// Spreads the spare title height evenly over three row gaps, or two for funds.
		float nSpace = (m_nTitle -( -m_paint.ascent() * 3)- CGlobal.m_nSpaceUp)/3;
		if ( m_bOpenFund != 0 )
			nSpace = (m_nTitle -( -m_paint.ascent() * 2)- CGlobal.m_nSpaceUp)/2;
		float nX;
		float nY = getPaddingTop() + CGlobal.m_nSpaceUp;
		CField field = new CField( m_paint );
		if ( m_bOpenFund == 0 )
		{
			int nDay = m_vDay.size();
			if ( nDay > 0 && m_nCheckPos <= nDay )
			{
				CDay day = null;
				// For candles the header always shows the last bar, whichever branch runs.
				if ( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
					day = m_vDay.elementAt( nDay - 1 );
				else if ( nDay > 0 )
					day = m_vDay.elementAt( nDay - 1 );
				field.m_nFont = 13;
				m_paint.setTextSize( field.m_nFont );
				field.m_nGoodsID = m_goods.m_nGoodsID;
				
				field.m_sID = 0;
				if ( m_nCheckPos > 0 )
					field.m_nClose = m_vDay.elementAt( ( nDay - 1 ) - 1 ).m_nClose;
				else
				{
					if ( nDay > 1 )
						field.m_nClose = m_vDay.elementAt( ( nDay - 1 ) - 1 ).m_nClose;
					else
						field.m_nClose = day.m_nOpen;
				}
				// The reference close is finally set to the goods' own close, so the header change
				// is measured against that value.
				field.m_nClose = m_goods.m_nClose;
				// With no traded volume the header shows a blank bar and a zero reference, so
				// every value and the change read 0.
				if ( m_goods.m_xVolume.GetValue() <= 0 )
				{
					field.m_nClose = 0;
					day = new CDay();
				}
				field.m_sID = 2;
				field.m_lValue = day.m_nClose;
				field.m_nFont = CGlobal.g_FontSize * 2 - 3;
				m_paint.setTextSize( field.m_nFont );
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
				float nPriceHeight = -m_paint.ascent();
				field.Draw( canvas, nMidX / 2 + 10, nY - m_paint.ascent(), Align.CENTER );
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.NORMAL ) );
				field.m_sID = 41;
				field.m_lValue = (day.m_nClose - field.m_nClose);
				field.m_nFont = 13;
				
				field.Draw( canvas, nMidX / 2 - 5, nPriceHeight + nY + m_fSmallFontHeight + 5, Align.RIGHT );
				
				field.m_sID = 42;
				if ( field.m_nClose > 0 )
				{
					// Rounds to hundredths of a percent: for reference 3000 and a rise of 2,
					// 100000*2/3000 = 66, +5 = 71, /10 = 7, where plain truncation would give 6.
					if(day.m_nClose - field.m_nClose > 0){
						// 四舍五入
						field.m_lValue = (int)( 100000L * (day.m_nClose - field.m_nClose ) / field.m_nClose + 5L ) / 10;
					}else if(day.m_nClose - field.m_nClose < 0){
						// 四舍五入
						field.m_lValue = (int)( 100000L * (day.m_nClose - field.m_nClose ) / field.m_nClose - 5L ) / 10;
					}else{
						field.m_lValue = (int)( 10000L * (day.m_nClose - field.m_nClose ) / field.m_nClose );
					}
				}
				else
					field.m_lValue = 0;
				field.Draw(canvas, nMidX / 2 + 5, nPriceHeight + nY + m_fSmallFontHeight + 5, Align.LEFT);
				// 第二列，额高低
				nX = nMidX * 5/4 + 10;
				// Each new column restarts at the top row.
				nY = getPaddingTop() + CGlobal.m_nSpaceUp- m_paint.ascent();
				field.m_sID = 5;

				field.m_sID = 6;
				field.m_lValue = m_goods.m_xAmount.GetValue();
				CGlobal.drawString(canvas, "额: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, field.m_nFont, m_paint);
				field.Draw(canvas, nMidX * 2 + 10, nY, Align.RIGHT);
				nY = nY - m_paint.ascent() + nSpace;
				field.m_sID = 3;
				CGlobal.drawString(canvas, "高: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nHigh;
				field.Draw( canvas, nMidX * 2 + 10, nY, Align.RIGHT );
				nY = nY - m_paint.ascent() + nSpace;
				field.m_sID = 4;
				CGlobal.drawString(canvas, "低: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nLow;
				field.Draw( canvas, nMidX * 2 + 10, nY, Align.RIGHT );
				
				// 第三列
				nX = nMidX * 2 + (nMidX / 4) + 10;
				nY = getPaddingTop() + CGlobal.m_nSpaceUp - m_paint.ascent();
				
				field.m_sID = 1;
				CGlobal.drawString(canvas, "开: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nOpen;
				field.Draw( canvas, nMidX * 3, nY, Align.RIGHT );				
				
				// 收盘
				nY = nY - m_paint.ascent() + nSpace;
				field.m_sID = 0;
				CGlobal.drawString(canvas, "收: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nClose;
				field.Draw( canvas, getRight(), nY, Align.RIGHT );				
								
				nY = nY - m_paint.ascent() + nSpace;
				if( m_bDataType<100 )
				{
					CGlobal.drawString(canvas, "日: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint); //日期
				}
				else
				{
					CGlobal.drawString(canvas, "时: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint); //时间
				}
				CGlobal.drawString(canvas, Time2String( day.m_nTime%10000 ), getRight(), nY,  Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);				
			}
		}
		else if (m_bOpenFund != 0)
		{
			int nDay = m_vDay.size();
			if ( nDay > 0 && m_nCheckPos <= nDay )
			{
				CDay day = null;
				// The fund header follows the crosshair bar when it is visible, otherwise the last
				// bar.
				if ( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
					day = m_vDay.elementAt( m_nCheckPos );
				else if ( nDay > 0 )
					day = m_vDay.elementAt( nDay - 1 );
				field.m_sID = 2;
				field.m_lValue = day.m_nClose;
				field.m_nFont = CGlobal.g_FontSize * 2;
				m_paint.setTextSize( field.m_nFont );
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
				field.Draw( canvas, nMidX / 2, nY - m_paint.ascent(), Align.CENTER );
				
				CField field1 = new CField( m_paint );
				field1.m_nFont = 13;
				m_paint.setTextSize( field1.m_nFont );
				field1.m_nGoodsID = m_goods.m_nGoodsID;
				field1.m_sID = 0;
				if ( m_nCheckPos > 0 )
					field1.m_nClose = m_vDay.elementAt( m_nCheckPos - 1 ).m_nClose;
				else
					field1.m_nClose = day.m_nOpen;
				
				nX = (nMidX * 5 / 4);
				nY = nY - m_paint.ascent();
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.NORMAL ) );
				field1.m_sID = 41;
				field1.m_lValue = (day.m_nClose - field1.m_nClose);
				field1.m_nFont = 13;
				field1.Draw( canvas, nX, nY, Align.CENTER );
				
				// 涨跌
				nY = nY - m_paint.ascent() + nSpace;
				field1.m_sID = 42;
				if ( field1.m_nClose > 0 )
				{
					if(day.m_nClose - field1.m_nClose > 0){
						// 四舍五入
						field1.m_lValue = (int)( 100000L * (day.m_nClose - field1.m_nClose ) / field1.m_nClose + 5L ) / 10;
					}else if(day.m_nClose - field1.m_nClose < 0){
						// 四舍五入
						field1.m_lValue = (int)( 100000L * (day.m_nClose - field1.m_nClose ) / field1.m_nClose - 5L ) / 10;
					}else{
						field1.m_lValue = (int)( 10000L * (day.m_nClose - field1.m_nClose ) / field1.m_nClose );
					}
				}
				else
					field1.m_lValue = 0;
				field1.Draw( canvas, nX, nY, Align.CENTER );
				
				nX = (nMidX * 2) + 5;
				nY = getPaddingTop()  + CGlobal.m_nSpaceUp- m_paint.ascent();
				field1.m_sID = 5;
				field1.m_nGoodsID = 1;

				// The fund's volume line shows the first indicator value only when the legend
				// field is the volume field; otherwise it shows 0.
				if ( m_bIsHis && m_sFieldInd == 5 )
					field1.m_lValue = day.m_plInd[0];
				else
					field1.m_lValue = 0;
				CGlobal.drawString(canvas, "量: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, field1.m_nFont, m_paint);
				field1.Draw( canvas, getRight(), nY, Align.RIGHT );
				
				nY = nY - m_paint.ascent() + nSpace;
				if( m_bDataType<100 )
				{
					CGlobal.drawString(canvas, "日期: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
				}
				else
				{
					CGlobal.drawString(canvas, "时间: ", nX, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
				}
				CGlobal.drawString(canvas, Time2String( day.m_nTime % 10000 ), getRight(), nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
				
			}
		}
	}
	
	protected void DrawLandHightLight(Canvas canvas)
	{
		m_nWidthLogo = 0;
	    m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		CField field = new CField( m_paint );
		if ( m_bOpenFund == 0 )
		{
			int nDay = m_vDay.size();
			if ( nDay > 0 && m_nCheckPos <= nDay )
			{
				CDay day = null;
				if ( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
					day = m_vDay.elementAt( nDay - 1 );
				else if ( nDay > 0 )
					day = m_vDay.elementAt( nDay - 1 );
				field.m_nFont = 13;
				m_paint.setTextSize( field.m_nFont );
				field.m_nGoodsID = m_goods.m_nGoodsID;
				
				field.m_sID = 0;
				if ( m_nCheckPos > 0 )
					field.m_nClose = m_vDay.elementAt( ( nDay - 1 ) - 1 ).m_nClose;
				else
				{
					if ( nDay > 1 )
						field.m_nClose = m_vDay.elementAt( ( nDay - 1 ) - 1 ).m_nClose;
					else
						field.m_nClose = day.m_nOpen;
				}
				field.m_nClose = m_goods.m_nClose;
				if ( m_goods.m_xVolume.GetValue() <= 0 )
				{
					field.m_nClose = 0;
					day = new CDay();
				}
				field.m_sID = 2;
				field.m_lValue = day.m_nClose;
				field.m_nFont = 23;
				m_paint.setTextSize( field.m_nFont );
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
				float nPriceHeight = -m_paint.ascent();
				float padTop = m_CurPointRect.top + CGlobal.m_nSpaceUp;
				// Landscape header: the price is centred in the header column; labels are
				// right-aligned ending 5 px left of centre and values left-aligned 5 px right of
				// it.
				float nX = m_CurPointRect.left + ( m_CurPointRect.width()/2 );
				float nY = padTop - m_paint.ascent();
				field.Draw( canvas, nX, nY, Align.CENTER );
				m_paint.setTextSize( 13 );
				// Seven 13-size rows share the space left under the price, spread over eight gaps.
				float nSpace = (m_CurPointRect.height() - nPriceHeight -( -m_paint.ascent() * 7 )- CGlobal.m_nSpaceUp) / 8;
				if ( m_bOpenFund != 0 )
					nSpace = (m_nTitle -( -m_paint.ascent() * 5 )- CGlobal.m_nSpaceUp)/2;
								
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.NORMAL ) );				
				field.m_sID = 41;
				field.m_lValue = (day.m_nClose - field.m_nClose);
				field.m_nFont = 13;
				
				nY = nY - m_paint.ascent() + nSpace;
				field.Draw( canvas, nX - 5, nY, Align.RIGHT );
				
				field.m_sID = 42;
				if ( field.m_nClose > 0 )
				{
					if(day.m_nClose - field.m_nClose > 0){
						// 四舍五入
						field.m_lValue = (int)( 100000L * (day.m_nClose - field.m_nClose ) / field.m_nClose + 5L ) / 10;
					}else if(day.m_nClose - field.m_nClose < 0){
						// 四舍五入
						field.m_lValue = (int)( 100000L * (day.m_nClose - field.m_nClose ) / field.m_nClose - 5L ) / 10;
					}else{
						field.m_lValue = (int)( 10000L * (day.m_nClose - field.m_nClose ) / field.m_nClose );
					}
				}
				else
					field.m_lValue = 0;
				field.Draw(canvas, nX + 5, nY, Align.LEFT);// 增幅
				
				nX = nX - 5;
				nY = nY - m_paint.ascent() + nSpace;

				field.m_sID = 6;
				field.m_lValue = m_goods.m_xAmount.GetValue();
				CGlobal.drawString(canvas, "金额: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, field.m_nFont, m_paint);
				field.Draw(canvas, nX + 5, nY, Align.LEFT);
				
				nY = nY - m_paint.ascent() + nSpace;

				field.m_sID = 3;
				CGlobal.drawString(canvas, "最高: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nHigh;
				field.Draw( canvas, nX + 5, nY, Align.LEFT );

				nY = nY - m_paint.ascent() + nSpace;

				field.m_sID = 4;
				CGlobal.drawString(canvas, "最低: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nLow;
				field.Draw( canvas, nX + 5, nY, Align.LEFT);

				nY = nY - m_paint.ascent() + nSpace;

				field.m_sID = 1;
				CGlobal.drawString(canvas, "开盘: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nOpen;
				field.Draw( canvas, nX + 5, nY, Align.LEFT );
				
				nY = nY - m_paint.ascent() + nSpace;
				
				field.m_sID = 0;
				CGlobal.drawString(canvas, "昨收: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint);
				field.m_lValue = day.m_nClose;
				field.Draw( canvas, nX + 5, nY, Align.LEFT );
				nY = nY - m_paint.ascent() + nSpace;
				
				if( m_bDataType<100 )
				{
					CGlobal.drawString(canvas, "日期: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint); //日期
				}
				else
				{
					CGlobal.drawString(canvas, "时间: ", nX, nY, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint); //时间
				}
				CGlobal.drawString(canvas, Time2String( day.m_nTime % 10000 ), nX + 5, nY, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);				
			}
		}
		else if (m_bOpenFund != 0)
		{
			int nDay = m_vDay.size();
			if ( nDay > 0 && m_nCheckPos <= nDay )
			{
				CDay day = null;
				if ( m_nCheckPos >= m_nFirst && m_nCheckPos < nDay )
					day = m_vDay.elementAt( m_nCheckPos );
				else if ( nDay > 0 )
					day = m_vDay.elementAt( nDay - 1 );
				field.m_sID = 2;
				field.m_lValue = day.m_nClose;
				field.m_nFont = CGlobal.g_FontSize * 2;
				m_paint.setTextSize( field.m_nFont );
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
				float padTop = m_CurPointRect.top + CGlobal.m_nSpaceUp;
				float nX = m_CurPointRect.left + ( m_CurPointRect.width()/2 );
				float nY = padTop - m_paint.ascent();
				field.Draw( canvas, nX, nY, Align.CENTER );
				float nSpace = 0;
				if ( m_bOpenFund != 0 )
					nSpace = (m_nTitle -( -m_paint.ascent() * 4 )- CGlobal.m_nSpaceUp)/5;
				CField field1 = new CField( m_paint );
				field1.m_nFont = 13;
				m_paint.setTextSize( field1.m_nFont );
				field1.m_nGoodsID = m_goods.m_nGoodsID;
				
				field1.m_sID = 0;
				if ( m_nCheckPos > 0 )
					field1.m_nClose = m_vDay.elementAt( m_nCheckPos - 1 ).m_nClose;
				else
					field1.m_nClose = day.m_nOpen;
				
				nX = nX - 5;
				
				float nY1 = padTop - m_paint.ascent() + nSpace;
				m_paint.setTypeface( Typeface.defaultFromStyle( Typeface.NORMAL ) );
				field1.m_sID = 41;
				field1.m_lValue = (day.m_nClose - field1.m_nClose);
				field1.m_nFont = 13;
				field1.Draw( canvas, nX, nY1, Align.RIGHT );
				
				nY1 = nY1 - m_paint.ascent() + nSpace;
				
				field1.m_sID = 42;
				if ( field1.m_nClose > 0 )
				{
					if(day.m_nClose - field1.m_nClose > 0){
						// 四舍五入
						field1.m_lValue = (int)( 100000L * (day.m_nClose - field1.m_nClose ) / field1.m_nClose + 5L ) / 10;
					}else if(day.m_nClose - field1.m_nClose < 0){
						// 四舍五入
						field1.m_lValue = (int)( 100000L * (day.m_nClose - field1.m_nClose ) / field1.m_nClose - 5L ) / 10;
					}else{
						field1.m_lValue = (int)( 10000L * (day.m_nClose - field1.m_nClose ) / field1.m_nClose );
					}
				}
				else
					field1.m_lValue = 0;
				
				field1.Draw( canvas, nX + 5, nY1, Align.LEFT );
				
				nY1 = padTop - m_paint.ascent() + nSpace;
				field1.m_nGoodsID = 1;
				field1.m_sID = 6;
				field1.m_lValue = m_goods.m_xAmount.GetValue();

				if ( m_bIsHis && m_sFieldInd == 5 )
					field1.m_lValue = day.m_plInd[0];
				else
					field1.m_lValue = 0;
				CGlobal.drawString(canvas, "金额: ", nX, nY1, Align.RIGHT, CGlobal.g_rgbMemo, field1.m_nFont, m_paint);
				field1.Draw( canvas, nX + 5, nY1, Align.LEFT );
				
				nY1 = nY1 - m_paint.ascent() + nSpace;
				if( m_bDataType<100 )
				{
					CGlobal.drawString(canvas, "日期: ", nX, nY1, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint); //日期
				}
				else
				{
					CGlobal.drawString(canvas, "时间: ", nX, nY1, Align.RIGHT, CGlobal.g_rgbMemo, 13, m_paint); //时间
				}
				CGlobal.drawString(canvas, Time2String( day.m_nTime % 10000 ), nX + 5, nY1, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint);
			}
		}
	}
	
	/**
	 * Ranges are recomputed before the base class draws, so axes and bars use one consistent
	 * window.
	 */
	protected void OnDraw(Canvas canvas)
	{
		CalcMM( true );
		super.OnDraw( canvas );
		
		int nW = m_nWidthPerDay/2 - 1;
		int nDay = m_vDay.size();
		// Visible slots and the first visible bar, chosen so the newest bar is at the right edge:
		// width 480, left 60 and 6 px per bar give (480-2-60)/6 = 69 slots, so with 200 bars
		// drawing starts at index 131.
		m_nPage = (int)( getRight() - 2 - m_nLeft ) / m_nWidthPerDay;
		m_nFirst = nDay - m_nPage;
		if ( m_nFirst < 0 )
			m_nFirst = 0;
		
		m_paint.setColor( 0xFF0000FF );
		m_paint.setStyle( Style.FILL );
		DrawButtonArea( canvas, m_AllPointRect.left, m_nTop - S_SUBTITLEHEIGHT - 1, getRight(), m_nTop - 1 );
		
		float nLastX = -1;
		float nLastY = -1;
		int nLastClose = 0;
		// The close just before the window, used to join the fund line in from off-screen.
		if ( m_nFirst > 0 && m_nFirst < nDay )
			nLastClose = m_vDay.elementAt( m_nFirst - 1 ).m_nClose;
		
		DrawPathAndTime( canvas, nDay );
		
		m_paint.setTextSize( CGlobal.g_FontSize );
		if ( m_bOpenFund == 0 )
		{
			m_indMA.Draw( canvas, m_nFirst, nDay );
			if ( m_pInd != null )
				m_pInd.Draw( canvas, m_nFirst, nDay );
		}
		
		m_paint.setColor( CGlobal.g_rgbLine1 );
		m_paint.setTextSize( 13 );
		int n20Pos = 0;
		// One pass per visible bar draws the news marker, records the first bar after the cutoff,
		// and draws the candle or line segment.
		for ( int i=m_nFirst; i<nDay && m_goods != null; i++ )
		{
			CDay day = m_vDay.elementAt( i );
			float nX = Pos2X( i - m_nFirst );
			if ( day.m_info != null )
				DrawInfo( canvas, nX, m_nTopP );
			
			// Only the first visible bar after m_BSIndTime is kept; it places the price-pane
			// expiry overlay after the loop.
			if ( n20Pos == 0 && m_vDay.elementAt( i ).m_nTime > m_BSIndTime && m_BSIndTime > 0 )
				n20Pos = i;
			
			if ( m_bOpenFund == 0 )
			{
				float nYOpen = Price2Y( day.m_nOpen );
				float nYHigh = Price2Y( day.m_nHigh );
				float nYLow = Price2Y( day.m_nLow );
				float nYClose = Price2Y( day.m_nClose );
				if ( m_nKLineType == 0 )
				{
					// With m_nKLineType 0 the colour comes from the B/S flag, not the price move:
					// a positive flag draws in the rise colour, any other value in the fall
					// colour. Rising bars are still outlined and falling bars filled.
					if ( day.m_bBS > 0 )
					{
						if ( day.m_nClose >= day.m_nOpen )
						{
							if ( nYClose == nYOpen )
								CGlobal.DrawLine( canvas, nX - nW, nYClose, nX + nW, nYClose, CGlobal.g_rgbRise, m_paint );
							else
								CGlobal.DrawRect( canvas, nX - nW - 1, nYClose, nX + nW, nYOpen, CGlobal.g_rgbRise, m_paint );
							CGlobal.DrawLine( canvas, nX, nYHigh, nX, nYClose, CGlobal.g_rgbRise, m_paint );
							CGlobal.DrawLine( canvas, nX, nYLow, nX, nYOpen, CGlobal.g_rgbRise, m_paint );
						}
						else
						{
							if ( nYClose > nYOpen )
								CGlobal.FillRect( canvas, nX - nW - 1, nYOpen, nX + nW, nYClose, CGlobal.g_rgbPicFall, m_paint );
							if ( nYClose == nYOpen )
								CGlobal.DrawLine( canvas, nX - nW, nYClose, nX + nW, nYClose, CGlobal.g_rgbRise, m_paint );
							else
								CGlobal.FillRect( canvas, nX - nW - 1, nYOpen, nX + nW, nYClose, CGlobal.g_rgbRise, m_paint );
							CGlobal.DrawLine( canvas, nX, nYHigh, nX, nYOpen, CGlobal.g_rgbRise, m_paint );
							CGlobal.DrawLine( canvas, nX, nYLow, nX, nYClose, CGlobal.g_rgbRise, m_paint );
						}
					}
					else if ( day.m_nClose >= day.m_nOpen )
					{
						if ( nYClose == nYOpen )
							CGlobal.DrawLine( canvas, nX - nW, nYClose, nX + nW, nYClose, CGlobal.g_rgbPicFall, m_paint );
						else
							CGlobal.DrawRect( canvas, nX - nW - 1, nYClose, nX + nW, nYOpen, CGlobal.g_rgbPicFall, m_paint );
						CGlobal.DrawLine( canvas, nX, nYHigh, nX, nYClose, CGlobal.g_rgbPicFall, m_paint );
						CGlobal.DrawLine( canvas, nX, nYLow, nX, nYOpen, CGlobal.g_rgbPicFall, m_paint );
					}
					else
					{
						if ( nYClose == nYOpen )
							CGlobal.DrawLine( canvas, nX - nW, nYClose, nX + nW, nYClose, CGlobal.g_rgbPicFall, m_paint );
						else
							CGlobal.FillRect( canvas, nX - nW - 1, nYOpen, nX + nW, nYClose, CGlobal.g_rgbPicFall, m_paint );
						CGlobal.DrawLine( canvas, nX, nYHigh, nX, nYOpen, CGlobal.g_rgbPicFall, m_paint );
						CGlobal.DrawLine( canvas, nX, nYLow, nX, nYClose, CGlobal.g_rgbPicFall, m_paint );
					}
					
					// 买卖点标记
					m_paint.setAntiAlias( true );
					// Arrows and letters appear only for flags of exactly 1 (below the low) and -1
					// (above the high); flags of ±2 only colour the candle.
					if ( day.m_bBS == 1 )
					{
						m_paint.setTextSize( CGlobal.g_FontSize );
						m_paint.setColor( CGlobal.g_rgbHighlight );
						CGlobal.DrawArrow( canvas, day.m_bBS, nX, nYLow + 2, m_paint );
						m_paint.setTextAlign( Align.LEFT );
						canvas.drawText( "B", nX - m_paint.measureText( "B" )/2, nYLow - m_paint.ascent() + 5, m_paint );
					}
					else if ( day.m_bBS == -1 )
					{
						m_paint.setTextSize( CGlobal.g_FontSize );
						m_paint.setColor( CGlobal.g_rgbFall );
						CGlobal.DrawArrow( canvas, day.m_bBS, nX, nYHigh - 2, m_paint );
						m_paint.setTextAlign( Align.LEFT );
						canvas.drawText( "S", nX - m_paint.measureText( "S" )/2, nYHigh + m_paint.ascent() + 5, m_paint );
					}
					m_paint.setAntiAlias( false );
				}
				else
				{
					// Plain candles: colour follows the bar's own close versus open.
					m_paint.setAntiAlias( false );
					if ( day.m_nClose >= day.m_nOpen )
					{
						if ( nYClose == nYOpen )
							CGlobal.DrawLine( canvas, nX - nW, nYClose, nX + nW, nYClose, CGlobal.g_rgbRise, m_paint );
						else
							CGlobal.DrawRect( canvas, nX - nW - 1, nYClose, nX + nW, nYOpen, CGlobal.g_rgbRise, m_paint );
						CGlobal.DrawLine( canvas, nX, nYHigh, nX, nYClose, CGlobal.g_rgbRise, m_paint );
						CGlobal.DrawLine( canvas, nX, nYLow, nX, nYOpen, CGlobal.g_rgbRise, m_paint );
					}
					else
					{
						if ( nYClose == nYOpen )
							CGlobal.DrawLine( canvas, nX - nW, nYClose, nX + nW, nYClose, CGlobal.g_rgbPicFall, m_paint );
						else
							CGlobal.FillRect( canvas, nX - nW - 1, nYOpen, nX + nW + 1, nYClose + 1, CGlobal.g_rgbPicFall, m_paint );
						CGlobal.DrawLine( canvas, nX, nYHigh, nX, nYOpen, CGlobal.g_rgbPicFall, m_paint );
						CGlobal.DrawLine( canvas, nX, nYLow, nX, nYClose, CGlobal.g_rgbPicFall, m_paint );
					}
				}
			}
			else
			{
				// 净值曲线
				m_paint.setAntiAlias( false );
				// Fund close-only line. The first segment starts from the bar before the window
				// when there is one, so the line enters from the left edge.
				float nY = Price2Y( day.m_nClose );
				if ( nLastX < 0 || nLastY < 0 )
				{
					if ( i > m_nFirst )
					{
						nLastX = Pos2X( i - m_nFirst - 1 );
						nLastY = Price2Y( nLastClose );
					}
					else
					{
						nLastX = nX;
						nLastY = nY;
					}
				}
				CGlobal.DrawLine( canvas, nLastX, nLastY, nX, nY, CGlobal.g_rgbLine1, m_paint );
				nLastX = nX;
				nLastY = nY;
				nLastClose = day.m_nClose;
			}
		}
		
		// The price-pane expiry overlay needs the out-of-test flag from the reply and is drawn
		// only in the m_nKLineType 0 chart.
		if ( n20Pos > 0 && m_bOutofTest )
		{
			float nX = Pos2X( n20Pos - m_nFirst - 1 );
			if ( m_nKLineType == 0 )
				DrawOutOfServicesText( canvas, new String[]{"特色功能已过期，请拨400-000-0000付费开通", "特色功能已过期，咨询400-000-0000", "过期"},
						nX, m_nTopP, m_nRight, m_nBottomP );
		}
		
		m_paint.setAntiAlias( true );
		String strDataType;
		if ( m_bDataType == 1 )
			strDataType = " W ";
		else if ( m_bDataType == 2 )
			strDataType = " M ";
		else if ( m_bDataType == 100 )
			strDataType = " 5 ";
		else if ( m_bDataType == 101 )
			strDataType = " 15 ";
		else if ( m_bDataType == 102 )
			strDataType = " 30 ";
		else if ( m_bDataType == 103 )
			strDataType = " 60 ";
		else
			strDataType = " D ";
		m_paint.setTextSize( 13 );
		m_paint.measureText( strDataType );
		m_paint.setColor( CGlobal.g_rgbBorder );
		m_paint.setStyle( Style.FILL );
		
		// The legends, crosshair and data box are drawn last so they sit on top of the bars.
		DrawCheck( canvas );
	}
	
	/**
	 * Draws a '*' just below the top of the price pane at the bar's x. The text size is set to 13
	 * only after drawing, so the marker uses the size already on the paint.
	 */
	private void DrawInfo( Canvas canvas, float fx, float fy )
	{
		m_paint.setColor( CGlobal.g_rgbHighlight );
		m_paint.setTextAlign( Align.CENTER );
		canvas.drawText( "*", fx, fy - m_paint.ascent() * 2 / 3, m_paint );
		m_paint.setTextSize( 13 );
	}
	
	protected void DrawOutOfServicesText( Canvas canvas, String[] text, float left, float top, float right, float bottom )
	{
		// Nothing is drawn, not even the shaded box, when there are no candidate texts.
		if ( text == null || text.length == 0 )
			return;
		
		m_paint.setColor( CGlobal.g_rgbOutOfServices );
		m_paint.setTextSize( 13 );
		m_paint.setAntiAlias( true );
		m_paint.setStyle( Style.FILL );
		// Line pitch is the font ascent plus 1 px.
		float nTextHeight = -m_paint.ascent() + 1;
		Vector<String> vtTip = new Vector<String>();
		// 选择能完整显示的提示文字
		for ( int len=0; len<text.length; len++ )
		{
			// Candidates are tried in order; the first one whose wrapped lines fit the box height
			// is kept. If none fits, only the shaded rectangle is drawn.
			String strTip = text[len];
			CreateTipArray( strTip, vtTip, m_nRight - left );
			// With a box 100 px high and a 14 px pitch, at most 7 wrapped lines fit.
			if ( vtTip.size() <= (int)( ( bottom - top ) / nTextHeight ) )
				break;
			vtTip.removeAllElements();
		}
		int nSize = vtTip.size();
		canvas.drawRect( left, top, right, bottom, m_paint );
		m_paint.setColor( CGlobal.g_rgbHighlight );
		m_paint.setTextAlign( Align.LEFT );
		for ( int i=0; i<nSize; i++ )
		{
			// Lines are centred vertically as a block and each is centred horizontally between
			// left and m_nRight.
			float nY = ( top + bottom ) / 2 - nSize * nTextHeight / 2 - m_paint.ascent() + 1 + i * nTextHeight;
			String strOneLine = vtTip.elementAt( i );
			if ( strOneLine != null )
			{
				float nOneLineWidth = m_paint.measureText( strOneLine );
				canvas.drawText( vtTip.elementAt( i ), ( m_nRight + left - nOneLineWidth ) / 2, nY, m_paint );
			}
		}
	}
	
	/**
	 * Marks each change of month (or day, for minute periods) with a tick under the chart, a
	 * dashed line through both panes and a label; the year is added only when it changes.
	 */
	protected void DrawPathAndTime( Canvas canvas, int nDay )
	{
		int nSaveMonth = 0;
		int nSaveYear = 0;
		float nLeft = m_nLeft;
		m_paint.setAntiAlias( true );
		for ( int i=m_nFirst; i<nDay; i++ )
		{
			CDay day = m_vDay.elementAt( i );
			float nX = Pos2X( i - m_nFirst );
			int nMonth;
			// Day-based times divided by 100 drop the day, leaving a year-and-month key.
			if ( m_bDataType < 100 )
				nMonth = day.m_nTime / 100;
			else
				// Minute times count dates from 2020 (see ReadData): add 200000 back for yyMMdd.
				nMonth = day.m_nTime / 10000 + 200000;
			
			// Boundaries left of the end of the previous label are skipped, so labels never
			// overlap.
			if ( nSaveMonth != nMonth && nX >= nLeft )
			{
				m_paint.setColor( CGlobal.g_rgbBorder );
				canvas.drawLine( nX, m_nBottom + 1, nX, m_nBottom - m_paint.ascent(), m_paint );
				// The first visible bar gets a tick and label but no line through the panes.
				if ( i != m_nFirst )
				{
					DrawPath( canvas, nX, m_nTopP, nX, m_nBottomP, CGlobal.g_rgbBorder );
					DrawPath( canvas, nX, m_nTopV, nX, m_nBottomV, CGlobal.g_rgbBorder );
				}
				nLeft = nX + 1;
				// Dropping the last two digits gives the year part used to decide when to print
				// it.
				int nYear = nMonth / 100;
				String str;
				if ( nSaveYear != nYear )
				{
					String strYear = String.valueOf( nYear );
					str = strYear + '/' + CGlobal.Int2String( nMonth % 100, 2 );
					nSaveYear = nYear;
				}
				else
					str = CGlobal.Int2String( nMonth % 100, 2 );
				
				int nWidthStr = CGlobal.GetStringWidth( str, 2 );
				// Stops at the first label that would run past the screen width; later boundaries
				// get no mark either.
				if ( nWidthStr + nLeft >= m_nScreenWidth )
					return;
				nLeft += CGlobal.drawString( canvas, str, nLeft, m_nBottom - m_paint.ascent() + 1, Align.LEFT, CGlobal.g_rgbMemo, 13, m_paint );
				nSaveMonth = nMonth;
			}
		}
	}
	
	protected boolean ChangePeriod(byte bDataType)
	{
		// Only an actual change resets data. The global is updated too, so the period carries over
		// to other views that read it.
		if( bDataType != m_bDataType )
		{
			m_bDataType = bDataType;
			CGlobal.m_nDataType = bDataType;

        	InitData();
			RequestData();
		}
		
        return true;
	}

	protected boolean OnMouseDown(float x, float y)
	{
		// The hit band runs from two strip heights above m_nTop to one below it, wider than the
		// drawn strip.
		if ( y > m_nTop - S_SUBTITLEHEIGHT * 2 && y < m_nTop + S_SUBTITLEHEIGHT )
        {
			int nSize = S_CYCLENAME.length; 
			float nSpace = m_AllPointRect.width() / nSize;
			float distance = x - m_AllPointRect.left;
			// Slot index is the x offset divided by the button width: a 700 px chart gives 100 px
			// slots, so an offset of 250 picks slot 2, the monthly code 2.
			int nPos = (int) (distance / nSpace);
			if ( nPos >= 0 && nPos < S_CYCLEVALUE.length )
				ChangePeriod( S_CYCLEVALUE[nPos] );
	        return true;
        }
		else
		{
			ReQuestInfoData();
		}
		return false;
	}
	
	protected boolean OnMouseUp(float x, float y)
	{
		// Down and up both switch the period; the second call does nothing because the type
		// already matches.
		if ( y > m_nTop - S_SUBTITLEHEIGHT * 2 && y < m_nTop + S_SUBTITLEHEIGHT )
		{
			int nSize = S_CYCLENAME.length; 
			float nSpace = m_AllPointRect.width() / nSize;
			float distance = x - m_AllPointRect.left;
			int nPos = (int) (distance / nSpace);
			if ( nPos >= 0 && nPos < S_CYCLEVALUE.length )
				ChangePeriod( S_CYCLEVALUE[nPos] );
			return true;
		}
		return super.OnMouseUp(x,y);
	}

	protected void DrawButtonArea(Canvas canvas, float fleft, float ftop, float fright, float fbottom)
	{
		int nSize = S_CYCLENAME.length; 
		// Seven equal buttons across the strip; the selected period gets an orange gradient and
		// the others grey.
		float fSpace = (fright - fleft) / nSize;
		m_paint.setTextAlign(Align.CENTER);
		m_paint.setTextSize( 13 );

		float[] outerRCurrent = {6,6,6,6,6,6,6,6};
		// 现在是日线
        int nColor[] = {0xEE555555, 0xEE000000};
        if ( m_bDataType == S_CYCLEVALUE[0] )
        	nColor = new int[]{0xEEFF7500, 0xEEAA2200};
        DrawShaderRect(canvas, fleft + 1, ftop, fleft + fSpace - 1, fbottom, outerRCurrent, nColor);

        int i;
		// Each iteration draws button i and the label of button i-1; the last label is drawn after
		// the loop, when i equals nSize.
		for (i=1; i<nSize; i++ )
		{
			int[] nColor1;
			if(m_bDataType == S_CYCLEVALUE[i])
	        	nColor1 = new int[]{0xEEFF7500, 0xEEAA2200};
	        else
	        	nColor1 = new int[]{0xEE555555, 0xEE000000};
				
			DrawShaderRect(canvas, fleft + fSpace*i + 1, ftop, fleft + fSpace * (i+1) - 1, fbottom, outerRCurrent, nColor1);
			
			m_paint.setAntiAlias(true);
			m_paint.setColor( CGlobal.g_rgbMemo );
			// 绘制前一个按钮的文字
			canvas.drawText( S_CYCLENAME[i-1], (fleft + (i-0.5f)*fSpace), (ftop+fbottom)/2-m_paint.ascent()/2-1, m_paint );
		}
		canvas.drawText( S_CYCLENAME[nSize-1], (fleft + (i-0.5f)*fSpace), (ftop+fbottom)/2-m_paint.ascent()/2-1, m_paint );
	}
	
	protected void DrawShaderRect( Canvas canvas, float fleft, float ftop, float fright, float fbottom, float[] outerR, int[] color )
	{
		// A rounded rectangle with all eight corner radii 6 and no inner cutout, filled by the
		// gradient shader.
		ShapeDrawable rShape = new ShapeDrawable( new RoundRectShape( outerR, null, null ) );
		rShape.setBounds( (int)fleft, (int)ftop, (int)fright, (int)fbottom );
		rShape.getPaint().setShader( makeLinear( color ) );
		rShape.draw( canvas );
	}
	
	protected Shader makeTiling()
	{
		int[] pixels = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0 };
		Bitmap bm = Bitmap.createBitmap( pixels, 2, 2, Bitmap.Config.ARGB_8888 );
		return new BitmapShader( bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
	}
	
	protected Shader makeSweep()
	{
		return new SweepGradient( 150, 25, new int[]{ 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFF0000 }, null );
	}
	
	protected Shader makeLinear()
	{
		return makeLinear( new int[]{ 0xFF555555, 0xFF000000 } );
	}
	
	protected Shader makeLinear( int[] color )
	{
		// Vertical gradient over 25 px, clamped beyond it, so a button taller than 25 px keeps the
		// end colour at its bottom.
		return new LinearGradient( 0, 0, 0, 25, color, null, Shader.TileMode.CLAMP );
	}
	
	protected float Pos2X( int nPos )
	{
		// Centre of slot nPos: left 60, width 6 and position 3 give 60 + 18 + 3 = 81.
		return m_nLeft + m_nWidthPerDay * nPos + m_nWidthPerDay / 2;
	}
	
	public boolean ReQuestInfoData()
	{
	    CInfo rInfo = null;
		// Only a bar that has news can open the article view.
		if ( m_nCheckPos >= 0 && m_nCheckPos < m_vDay.size() )
			rInfo = m_vDay.elementAt( m_nCheckPos ).m_info;
		if ( rInfo != null && CStockManager.stock.m_block != null )
		{
			// A news item on the first bar (index 0) is not opened.
			if ( m_nCheckPos <= 0 )
				return false;
			
			CBlockInfoText text = ( CBlockInfoText ) SwitchBlock( R.layout.cstock_infotext, R.id.c_block );
			text.m_info = rInfo;
			text.m_goods = m_goods;
			int nPos = 0, nSize = 0;
			// The article list starts at the entry whose m_nOffset matches the bar's item, or at
			// entry 0 when none matches.
			if ( m_goods.m_rInfo != null )
				nSize = m_goods.m_rInfo.length;
			if ( rInfo != null && nSize > 0 )
			{
				// 查找记录的位置
				for ( int i=0; i<nSize; i++ )
				{
					if ( m_goods.m_rInfo[i].m_nOffset == rInfo.m_nOffset )
					{
						nPos = i;
						break;
					}
				}
			}
			text.InitInfoText( this, m_goods.m_rInfo, nPos, "个股新闻" );
			text.m_strTitle = "";
			text.InitData();
			AddBlock( text );
			return true;
		}
		return false;
	}
	
	
	public boolean OnMenuEvent(int menuId)
	{
		return super.OnMenuEvent( menuId );
	}
	
	protected void InitData()
	{
		// Resets the smallest zoom width to the current one, so the next request asks for exactly
		// one screen of bars.
		m_nWidthPerDayMin = m_nWidthPerDay;
		m_pnFirstMA[2] = m_pnFirstMA[1] = m_pnFirstMA[0] = 0;
		if ( m_vDay != null )
			m_vDay.removeAllElements();
		super.InitData();
		InitDataInd();
	}
	
	protected void InitDataInd()
	{
		m_bFresh = 0;
		// -1 marks every expression as having no data until a reply supplies first points.
		m_pnFirstInd[3] = m_pnFirstInd[2] = m_pnFirstInd[1] = m_pnFirstInd[0] = -1;
		m_nDateFirstInd = 0;
		m_nDateLastInd = 0;
		int nDay = m_vDay.size();
		for ( int i=0; i<nDay; i++ )
		{
			CDay day = m_vDay.elementAt( i );
			day.m_plInd[3] = day.m_plInd[2] = day.m_plInd[1] = day.m_plInd[0] = 0;
		}
		
		CalcMM( true );
	}
	
	private void CalcMM( boolean bCreateLR )
	{
		int nMaxPrice = 0, nMinPrice = 0;
		long lMaxVolume = 100, lMinVolume = 0;
		
		int nDay = m_vDay.size();

		// Uses m_nLeft and m_nRight as left by the previous call, because this method updates them
		// only at its end.
		m_nPage = (int)(m_nRight - m_nLeft + 1) / m_nWidthPerDay;
		int nFirst = nDay - m_nPage;
		if ( nFirst < 0 )
			nFirst = 0;
		
		for ( int i=nFirst; i<nDay; i++ )
		{
			CDay day = m_vDay.elementAt( i );
			// The first bar in the window seeds both extremes.
			if ( i == nFirst || nMaxPrice < day.m_nHigh )
				nMaxPrice = day.m_nHigh;
			
			if ( i == nFirst || nMinPrice > day.m_nLow )
				nMinPrice = day.m_nLow;
		}
		
		// MA ranges widen the price axis so the lines never leave the pane.
		if ( m_bOpenFund == 0 )
		{
			m_indMA.CalcMM( nFirst, nDay );
			if ( m_indMA.m_bCalcMM )
			{
				if ( nMaxPrice < (int) m_indMA.m_lMax )
					nMaxPrice = (int) m_indMA.m_lMax;

				if ( nMinPrice > (int) m_indMA.m_lMin )
					nMinPrice = (int) m_indMA.m_lMin;
			}
		}
		
		// The indicator range replaces the default volume axis of 0 to 100 only when the indicator
		// saw data.
		if ( m_pInd != null )
		{
			m_pInd.CalcMM( nFirst, nDay );
			if ( m_pInd.m_bCalcMM )
			{
				lMaxVolume = m_pInd.m_lMax;
				lMinVolume = m_pInd.m_lMin;
			}
		}
		
		// 强制留出一定空间
		if ( nMaxPrice - nMinPrice < 30 && nMinPrice * 3 / 1000 > 30 )
			nMaxPrice = nMinPrice + 30;
		// The spread is widened to at least 30 only when nMinPrice*3/1000 exceeds 30 (min >=
		// 10334): high 12010 and low 12000 become 12030 and 12000, giving quarter labels 12022,
		// 12015 and 12007.
		m_pnAxeP[0] = nMaxPrice;
		m_pnAxeP[1] = (nMaxPrice*3 + nMinPrice) / 4;
		m_pnAxeP[2] = (nMaxPrice + nMinPrice) / 2;
		m_pnAxeP[3] = (nMinPrice*3 + nMaxPrice) / 4;
		m_pnAxeP[4] = nMinPrice;
		
		// The indicator axis middle is the integer mean of its two ends.
		m_plAxeV[0] = lMaxVolume;
		m_plAxeV[2] = lMinVolume;
		m_plAxeV[1] = ( m_plAxeV[0] + m_plAxeV[2] ) / 2;
		
		// Landscape leaves 111 px for the header column on the left, one more than the 110 px
		// column CalcTB reserves.
		if ( CStock.m_instance.getScreenOrientation() == 1 )
		{
			m_nLeft = GetAxeWidth();
			m_nRight = m_nScreenWidth - 2;
		}
		else
		{
			m_nLeft = 111 + GetAxeWidth();
			m_nRight = m_nScreenWidth - 2;
		}
	}

	public int GetMenuItem()
	{
		// Packs indicator type, period and line type into one id: type 2, period 101 and line type
		// 0 give 2101000.
		if ( m_nKLineType == 1 )
			return ( m_bIndType * 1000000 + m_bDataType * 1000 + 4 );
		return m_bIndType * 1000000 + ( ( m_bDataType * 1000 ) );
	}
	
	protected int GetDataSize()
	{
		return m_vDay.size();
	}
	
	/**
	 * Decodes one history reply. It is applied only when goods id and period match the current
	 * ones, so late replies for an earlier selection are dropped. Any exception is printed, and
	 * the progress dialog is still dismissed and a redraw posted.
	 */
	public boolean ReadData( DataInputStream dis, CThreadSocket ts )
	{
		try
		{
			int nGoodsID = dis.readInt();
			byte bDataType = dis.readByte();
			// A mismatched reply leaves m_bSocketed unchanged but still goes through the tip
			// checks and the posted redraw below.
			if ( nGoodsID == m_goods.m_nGoodsID && bDataType == m_bDataType )
			{
				// Default minute step added to the previous bar's minute when a minute bar carries
				// no explicit minutes.
				short sMinuteSpan = 1;
				switch ( m_bDataType )
				{
				case 100:
					// 5分钟线
					sMinuteSpan = 5;
					break;
				case 101:
					// 15分钟线
					sMinuteSpan = 15;
					break;
				case 102:
					// 30分钟线
					sMinuteSpan = 30;
					break;
				case 103:
					// 60分钟线
					sMinuteSpan = 60;
					break;
				default:
					break;
				}
				

				// A zero status byte carries no payload; only m_bSocketed is set.
				byte bStatus = dis.readByte();
				if ( bStatus != 0 )
				{
					int i, j = 0;
					
					// Bit 0x4 marks a full payload. Inside it, 0x8 adds close and name, 0x80 and
					// 0x40 set the out-of-test and level-2 flags, and 0x20 marks fund data.
					if ( ( bStatus & 0x4 ) != 0 )
					{
						if ( ( bStatus & 0x8 ) != 0 )
						{
							m_bWantClose = 0;
							m_goods.m_nClose = dis.readInt();
							m_goods.m_strName = CGlobal.ReadString(dis);
							CGlobal.AddGoods2ZJ( m_goods.m_nGoodsID, m_goods.m_strName );
						}
						
						if ( ( bStatus & 0x80 ) != 0 )
						{
							m_bOutofTest = true;
						}
						else
							m_bOutofTest = false;
						
						if ( ( bStatus & 0x40 ) != 0 )
						{
							m_bLevel2 = true;
						}
						else
							m_bLevel2 = false;
						
						// The cutoff time is present only when one of the two flags is set;
						// otherwise m_BSIndTime keeps its old value.
						if ( m_bOutofTest || m_bLevel2 )
							m_BSIndTime = dis.readInt();
						
						// News entries are a time int and an id long each; they replace the goods'
						// list wholesale.
						int nNewsNum = dis.readInt();
						if ( nNewsNum < 0 )
							throw new IOException( "news count " + nNewsNum );
						Vector<CInfo> vInfo = new Vector<CInfo>();
						for ( i=0; i<nNewsNum; i++ )
						{
							int nTime = dis.readInt();
							long nInfoId = dis.readLong();
							vInfo.addElement( new CInfo( (short) 500, m_goods.m_nGoodsID, nInfoId, 0, nTime, "", "" ) );
						}
						if ( m_goods != null )
						{
							m_goods.m_rInfo = null;
							m_goods.m_rInfo = vInfo.toArray( new CInfo[vInfo.size()] );
						}
						
						byte bOpenFund = 0;
						if ( ( bStatus & 0x20 ) != 0 )
						{
							bOpenFund = 1;
						}
						else
						{
							bOpenFund = 0;
						}
						
						// 读取起始值
						BitStream stream = new BitStream( dis );
						// One bit says whether updated volume and amount follow, decoded against
						// the current values.
						byte bVA = (byte) stream.ReadDWORD( 1, true );
						if ( bVA == 1 )
						{
							m_goods.m_xVolume = stream.DecodeXInt32( BitStream.BC_DYNA_VOL_DIFF, m_goods.m_xVolume, false );
							m_goods.m_xAmount = stream.DecodeXInt32( BitStream.BC_DYNA_AMNT, m_goods.m_xAmount, false );
						}
						
						// 均线首点
						m_pnFirstMA[2] = m_pnFirstMA[1] = m_pnFirstMA[0] = 0;
						// Unlike InitDataInd, indicator first points reset to 0 here, so an
						// expression counts as valid from bar 0 unless the stream sends a first
						// point.
						m_pnFirstInd[3] = m_pnFirstInd[2] = m_pnFirstInd[1] = m_pnFirstInd[0] = 0;
						
						byte bIndType = 0;
						int nExpSize = 0;
						
						// Fund replies carry no MA or indicator headers.
						if ( bOpenFund == 0 )
						{
							for ( j=0; j<3; j++ )
							{
								byte bFirst = (byte) stream.ReadDWORD( 1, true );
								if ( bFirst != 0 )
									m_pnFirstMA[j] = (int) stream.DecodeData( BitStream.BC_DAY_NUMBER, null, false );
							}
							
							// 指标类型
							bIndType = (byte) stream.ReadDWORD( 4, true );
							// 扩展指标的首点
							if ( bIndType != 0 )
							{
								// Two bits encode the expression count minus one, so 1 to 4
								// expressions.
								nExpSize = stream.ReadDWORD( 2, true ) + 1;
								for ( j=0; j<nExpSize; j++ )
								{
									byte bFirst = (byte) stream.ReadDWORD( 1, true );
									if ( bFirst != 0 )
										m_pnFirstInd[j] = (int) stream.DecodeData( BitStream.BC_DAY_NUMBER, null, false );
								}
							}
						}
						
						// 日数量
						int nDayNum = (int) stream.DecodeData( BitStream.BC_DAY_NUMBER, null, false );
						// Bars follow only when the decoded count is positive; otherwise the
						// existing vector stays as it is.
						if ( nDayNum > 0 )
						{
							CDay day;
							int nTimeDay;
							int nTime;
							int PRICE_DIVIDE;
							// One bit says prices arrive divided by 10; every price is multiplied
							// back by PRICE_DIVIDE.
							byte bDiv10 = (byte) stream.ReadDWORD( 1, true );
							if ( bDiv10 == 0 )
								PRICE_DIVIDE = 1;
							else
								PRICE_DIVIDE = 10;
							
							short MINUTE_BEGIN_TIME = 0;
							int nLastDay = 0;
							short sLastMinute = MINUTE_BEGIN_TIME;
							int nLastClose = 0;
							int[] pnLastMA = new int[3];
							XInt32[] pxLastInd = new XInt32[4];
							int nDaySize;
							for ( i=0; i<nDayNum; i++ )
							{
								day = new CDay();
								if ( m_bDataType < 100 )
								{
									// 日期
									int nTempDay = (int)stream.DecodeData( BitStream.BC_DAY_TIME, new Integer( nLastDay ), false );
									day.m_nTime = CGlobal.GetDate( nTempDay );
									nLastDay = nTempDay;
								}
								else
								{
									// Minute bars decode their day relative to the previous one. A
									// new day restarts the minute counter from MINUTE_BEGIN_TIME.
									nTime = (int)stream.DecodeData( BitStream.BC_DAY_TIME_MIND, new Integer( nLastDay ), false );
									nTimeDay = CGlobal.GetDate( nTime );
									if ( nTime != nLastDay )
									{
										nLastDay = nTime;
										sLastMinute = MINUTE_BEGIN_TIME;
									}
									
									short sMinutes = sMinuteSpan;
									
									// One bit says whether an explicit minute step follows;
									// otherwise the period's default step is used.
									byte bHasMinutes = (byte) stream.ReadDWORD( 1, true );
									if ( bHasMinutes != 0 )
									{
										// 分钟
										int nTemp = (int) stream.DecodeData( BitStream.BC_DAY_TIME_MINM, null, false );
										sMinutes = (short) nTemp;
									}
									
									short sTimeMin = CGlobal.AddMinutes( sLastMinute, sMinutes );
									// Packs date and minute into one int as (date − 20200000) ×
									// 10000 + minute, which fits an int for dates up to 2041. Times
									// then compare in order across days, which ChangeDay needs.
									day.m_nTime = (nTimeDay-20200000)*10000 + sTimeMin;
									sLastMinute = sTimeMin;
								}
								
								// A set bit means the bar carries indicator values only. Such a
								// bar is merged into an existing bar found by FindDay instead of
								// being stored through ChangeDay.
								byte bOnlyInd = (byte) stream.ReadDWORD( 1, true );
								if ( bOnlyInd == 0 )
								{
									// 基本数据
									// 收盘价
									int nClose;
									// The first bar's close is absolute; later ones are diffs from
									// the previous undivided close, kept in nLastClose so diffs
									// stay in stream units.
									if ( i == 0 )
										nClose = (int) stream.DecodeData( BitStream.BC_MINDAY_PRICE, null, false );
									else
									{
										nClose = (int) stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFFS, new Integer( nLastClose ), false );
									}
									day.m_nClose = nClose * PRICE_DIVIDE;
									nLastClose = nClose;
									// This tests the member fund flag, not this reply's bOpenFund.
									// Open, high and low are set from the stored close.
									if ( m_bOpenFund != 0 )
										day.m_nLow = day.m_nHigh = day.m_nOpen = day.m_nClose;
									
									// 买卖标志
									byte bHL = (byte) stream.ReadDWORD( 1, true );
									// br picks a magnitude of 1 or 2 and bHL the sign: br = 1 with
									// bHL = 0 gives -1, a sell marker.
									byte br = (byte) stream.ReadDWORD( 1, true );
									if ( br == 0 )
										day.m_bBS = 2;
									else
										day.m_bBS = 1;
									if ( bHL == 0 )
										day.m_bBS = (byte) -day.m_bBS;
									// High is decoded against the close, low against the close
									// with the final flag set, and open against the undivided low.
									// Without volume all four prices equal the close.
									if ( bOpenFund == 0 )
									{
										byte hasVolume = (byte) stream.ReadDWORD( 1, true );
										if ( hasVolume != 0 )
										{
											day.m_nHigh = (int) stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFF, new Integer(nClose), false ) * PRICE_DIVIDE;
											int nLow = (int) stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFF, new Integer(nClose), true );
											day.m_nLow = nLow * PRICE_DIVIDE;
											day.m_nOpen = (int) stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFF, new Integer(nLow), false ) * PRICE_DIVIDE;
										}
										else
										{
											day.m_nHigh = day.m_nLow = day.m_nOpen = day.m_nClose;
										}
										
										// 均线
										for ( j=0; j<3; j++ )
										{
											// MA values: against the close on the first bar,
											// against that line's previous undivided MA on later
											// bars.
											int nMA;
											if ( i==0 )
												nMA = (int)stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFF, new Integer( nClose ), false );
											else
												nMA = (int) stream.DecodeData( BitStream.BC_MINDAY_PRICE_DIFFS, new Integer( pnLastMA[j] ), false );
											pnLastMA[j] = nMA;
											day.m_pnMA[j] = nMA * PRICE_DIVIDE;
										}
									}
								}
								
								// 指标数据
								XInt32 x;
								// Indicator values are decoded for both full and indicator-only
								// bars; bIndType picks the codec. The first bar is absolute and
								// later bars are diffs from the previous XInt32 of the same slot.
								if ( bOpenFund == 0 )
								{
									// Tracks the earliest and latest indicator times, which
									// WriteData sends in the next request.
									if ( m_nDateFirstInd == 0 || m_nDateFirstInd > day.m_nTime )
										m_nDateFirstInd = day.m_nTime;
									if ( m_nDateLastInd < day.m_nTime )
										m_nDateLastInd = day.m_nTime;
									for ( j=0; j<nExpSize; j++ )
									{
										x = new XInt32();
										if (i == 0)
										{
											if ( bIndType == 2 )
												x = stream.DecodeXInt32( BitStream.BC_DAY_VOL, null, false );
											else if ( bIndType == 3 )	
												x = stream.DecodeXInt32( BitStream.BC_EXP_MACD, null, false);
											else if ( bIndType == 7 )	
												x = stream.DecodeXInt32( BitStream.BC_EXP_VR, null, false );
											else if ( bIndType == 8 )	
												x = stream.DecodeXInt32( BitStream.BC_AMT, null, false);
											else if ( bIndType == 9 )
												x = stream.DecodeXInt32( BitStream.BC_AMT, null, false );
											else if ( bIndType == 10 || bIndType == 11 || bIndType == 12 )
												x = stream.DecodeXInt32( BitStream.BC_AMT, null, false );
											else
												x = stream.DecodeXInt32( BitStream.BC_EXP_KDJ, null, false );
											pxLastInd[j] = new XInt32();
										}
										else
										{
											if ( bIndType == 2 )
												x = stream.DecodeXInt32( BitStream.BC_DAY_VOL, pxLastInd[j], false );
											else if ( bIndType == 3 )	
												x = stream.DecodeXInt32( BitStream.BC_EXP_MACD, pxLastInd[j], false);
											else if ( bIndType == 7 )	
												x = stream.DecodeXInt32( BitStream.BC_EXP_VR_DIFF, pxLastInd[j], false );
											else if ( bIndType == 8 )	
												x = stream.DecodeXInt32( BitStream.BC_AMT_DIFF, pxLastInd[j], false);
											else if ( bIndType == 9 )
												x = stream.DecodeXInt32( BitStream.BC_AMT_DIFF, pxLastInd[j], false );
											else if ( bIndType == 10 || bIndType == 11 || bIndType == 12 )
												x = stream.DecodeXInt32( BitStream.BC_AMT_DIFF, pxLastInd[j], false );
											else
												x = stream.DecodeXInt32( BitStream.BC_EXP_KDJ_DIFF, pxLastInd[j], false );
										}
										day.m_plInd[j] = x.GetValue();
										pxLastInd[j] = x;
										
										// The derived slot 2 overwrites the decoded third value,
										// but pxLastInd[2] keeps the decoded one, so later diffs
										// still decode against the stream value.
										if ( bIndType == 3 )
											day.m_plInd[2] = (day.m_plInd[0] - day.m_plInd[1]) * 2;
										else if ( bIndType == 4 )
											day.m_plInd[2] = 3 * day.m_plInd[0] - 2 * day.m_plInd[1];
									}
								}
								
								// Full bars replace a bar with the same time or are inserted in
								// time order.
								if ( bOnlyInd == 0 )
									ChangeDay( day );
								else
								{
									// A bar that is not found is reported on standard output and
									// its indicator values are dropped.
									int nFind = FindDay( day );
									if( nFind < 0 )
										System.out.println( "PicHis::ReadData day="+Integer.toString( day.m_nTime )+" not find" );
									else
									{
										CDay dayFind = m_vDay.elementAt( nFind );
										int nPLidLenght = 0;
										if ( dayFind.m_plInd != null )
											nPLidLenght = dayFind.m_plInd.length;
										for ( j = 0; j<nPLidLenght; j++ )
										{
											dayFind.m_plInd[j] = day.m_plInd[j];
										}
									}
								}
							}
							
							// Links news to bars: an exact time match wins. The first bar also
							// takes an item dated before it and the last bar one dated after it;
							// each bar keeps the first match in list order.
							nDaySize = m_vDay.size();
							// 将新闻关联到对应日期
							int nNewsIndex;
							for ( i=0; i<nDaySize; i++ )
							{
								day = m_vDay.elementAt( i );
								if ( day == null )
									continue;
								for ( nNewsIndex=0; nNewsIndex<nNewsNum; nNewsIndex++ )
								{
									if ( m_goods.m_rInfo[nNewsIndex].m_nTime == day.m_nTime )
									{
										day.m_info = m_goods.m_rInfo[nNewsIndex];
										break;
									}
									else if ( ( i == 0 && day.m_nTime > m_goods.m_rInfo[nNewsIndex].m_nTime) || ( i==nDaySize-1 && day.m_nTime < m_goods.m_rInfo[nNewsIndex].m_nTime ) )
									{
										day.m_info = m_goods.m_rInfo[nNewsIndex];
										break;
									}
								}
							}

							// The goods' current price is taken from the newest bar's close.
							CDay dayLast = m_vDay.lastElement(); 
							if ( dayLast != null )
								m_goods.m_nPrice = dayLast.m_nClose;
						}
					}
					// Bit 0x10 sets m_bFresh to 0 and sets m_bIOAgain on the socket thread;
					// otherwise m_bFresh becomes 1 for the next request.
					if ( ( bStatus & 0x10 ) != 0 )
					{
						m_bFresh = 0;
						m_threadSocket.m_bIOAgain = true;
					}
					else
						m_bFresh = 1;
				}
				
				m_bSocketed = true;
			}
			
			// The type-2 expiry tip is counted in slot 0 of the static counters, so it shows at
			// most m_nEndNotified[0] times per process.
			if(m_bOutofTest && (m_nKLineType==0&&m_bOpenFund==0)) {
				if (m_goods.m_isNeedShowTip && m_nFeeNotified[0] < m_nEndNotified[0]) {
					if(m_bIndType ==2){
						m_nFeeNotified[0]++;
						m_handler.post( new Runnable(){
								public void run(){
									getExpiryTip( 209, 0, "" );
								}
							} );						
					}
				}
			}
			
			if ( m_bLevel2 && m_bIndType >= 8 && m_goods.m_isNeedShowTip )
			{
				// Types 8 to 12 use counter slots 1 to 5; the bounds check keeps other types from
				// indexing past the arrays.
				int nPos = m_bIndType - 7;
				if ( nPos < m_nFeeNotified.length && nPos < m_nEndNotified.length && m_nFeeNotified[nPos] < m_nEndNotified[nPos] )
				{
					m_nFeeNotified[nPos]++;
					int nMemoType = 0;
					if ( m_bIndType == 9 )
					{
						nMemoType = 216;
					}
					else if ( m_bIndType == 10 )
					{
						nMemoType = 217;
					}
					else if ( m_bIndType == 8 )
					{
						nMemoType = 215;
					}
					else if ( m_bIndType == 12 )
					{
						nMemoType = 221;
					}
					else if ( m_bIndType == 11 )
					{
						nMemoType = 222;
					}
					if ( nMemoType != 0 )
					{
						// 跳出提示
						final int nType = nMemoType;
						m_handler.post( new Runnable(){
							public void run(){
								getExpiryTip( nType, 0, "" );
							}
						} );
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs on the UI handler whatever happened above, so the dialog always closes and the
		// title and chart refresh.
		m_handler.post( new Runnable(){
			public void run(){
				if ( m_progress != null )
					m_progress.dismiss();
				ReSetTitle();
				invalidate();
			}
		} );
		return true;
	}

	public void WriteData( DataOutputStream dos )
	{
		try
		{
			// Fixed header, 27 bytes: goods id, want-close, fresh, raw volume, raw amount, fund
			// flag, period, max bars, first and last bar time, checksum.
			dos.writeInt( m_goods.m_nGoodsID );

			dos.writeByte( m_bWantClose );
			
			// 实时状态(刷新)
			dos.writeByte( m_bFresh );
			// 成交量和成交金额
			dos.writeInt(( ( XInt32 )m_goods.m_xVolume ).GetRawData());
			dos.writeInt(( ( XInt32 )m_goods.m_xAmount ).GetRawData());
			
			// 基金
			dos.writeByte( m_bOpenFund );
			
			// 类型
			dos.writeByte( m_bDataType );
			
			// 最大天数
			short sMaxDay = (short)(m_nScreenWidth / m_nWidthPerDayMin );
			// Bars wanted equals screen width over the smallest zoom width: 480 px at 2 px per bar
			// asks for 240.
			dos.writeShort( sMaxDay );
			
			// 日期范围
			int nDateFirst = 0;
			int nDateLast = 0;
			// 校验位
			byte bCheckSum = 0;
			int nDay = m_vDay.size();
			if ( nDay > 0 )
			{
				nDateFirst = (int) m_vDay.firstElement().m_nTime;
				nDateLast = (int) m_vDay.lastElement().m_nTime;
			}
			dos.writeInt( nDateFirst );
			dos.writeInt( nDateLast );
			
			dos.writeByte( bCheckSum );
			
			// 均线
			if ( m_bOpenFund == 0 )
			{
				m_indMA.WriteData( dos );
				
				// 指标类型
				dos.writeByte( m_bIndType );
				// The indicator parameter section is left out when there is no indicator;
				// GetDataLength makes the same choice.
				if ( m_pInd != null )
					m_pInd.WriteData( dos );
				
				// Sent even for an empty series; 0 then marks both ends.
				dos.writeInt( m_nDateFirstInd );
				dos.writeInt( m_nDateLastInd );
			}
		}
		catch ( Exception writeException )
		{
		}
	}
	
	public int GetDataLength()
	{
		// Must match the bytes WriteData emits: 27 for the header, then for non-funds 7 for MA, 1
		// type byte, the indicator's own length and 8 for the two ints. Volume bars give
		// 27+7+1+5+8 = 48.
		int nLength = 26 + 1;
		if ( m_bOpenFund == 0 )
		{
			nLength += m_indMA.GetDataLength() + 1;
			if ( m_pInd != null )
				nLength += m_pInd.GetDataLength();
			
			// 指标首点时间
			nLength += 4 * 2;
		}

		return nLength;
	}
	
	public short GetDataType()
	{
		return 21203;
	}
	
	protected void SetIndType( byte bIndType )
	{
		// A repeated type keeps the existing object. A new object reads CGlobal.m_pnParam when
		// constructed, so changed parameters need a type change to take effect.
		if ( m_bIndType != bIndType )
		{
			m_bIndType = bIndType;
			
			// Each case sets whether the lower pane gets a middle line, the CField id used for its
			// labels and legend, and the indicator object.
			switch ( m_bIndType )
			{
			case 2:
				{
					m_bDrawV1 = true;
					m_sFieldInd = 5;
					m_pInd = new CInd_VMA();
				}
				break;
			case 3:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -100;
					m_pInd = new CInd_MACD();
				}
				break;
			case 4:
				{
					m_bDrawV1 = true;
					m_sFieldInd = -100;
					m_pInd = new CInd_KDJ();
				}
				break;
			case 5:
				{
					m_bDrawV1 = true;
					m_sFieldInd = -100;
					m_pInd = new CInd_RSI();
				}
				break;
			case 6:
				{
					m_bDrawV1 = true;
					m_sFieldInd = -100;
					m_pInd = new CInd_WR();
				}
				break;
			case 7:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -100;
					m_pInd = new CInd_VR();
				}
				break;
			case 8:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -101;
					m_pInd = new CInd_AmtDiff();
				}
				break;
			case 9:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -102;
					m_pInd = new CInd_AmtBY();
				}
				break;
			case 10:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -103;
					m_pInd = new CInd_DDBL();
				}
				break;
			case 11:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -103;
					m_pInd = new CInd_CMJS();
				}
				break;
			case 12:
				{
					m_bDrawV1 = false;
					m_sFieldInd = -103;
					m_pInd = new CInd_CJZJ();
				}
				break;
			default:
				// Unknown types leave no indicator: the lower pane is empty and the request
				// carries only the type byte.
				m_pInd = null;
				break;
			}
		}
	}
	
	public void SetGoods( int nGoodsID )
	{
		super.SetGoods( nGoodsID );
		CheckOpenFund();
	}

	protected void SetGoods( CGoods goods )
	{
		super.SetGoods( goods );
		CheckOpenFund();
	}
	
	private void CheckOpenFund()
	{
		// The header-button hook AddButton runs only when the fund state actually flips.
		byte bSave = m_bOpenFund;
		if ( m_goods.IsOpenFund() )
		{
			m_bOpenFund = 1;
		}
		else
		{
			m_bOpenFund = 0;
		}
		// 增加基金或者基金分时按钮
		if ( m_bOpenFund != bSave )
			AddButton();
	}
	
	protected void AddButton()
	{
		
	}
	
	protected void SetCPXButton()
	{
		
	}
	
	protected void ShowCycleSubMenu()
	{

	}

	public void ResetDay()
	{
		m_vDay.removeAllElements();
	}
	
	public int FindDay( CDay dayNew )
	{
		// Binary search for an exact time; returns -1 when absent. Relies on the vector staying
		// ascending.
		int nLeft = 0, nRight = m_vDay.size() - 1;
		while ( nLeft <= nRight )
		{
			int nMid = ( nLeft + nRight ) / 2;
			int nTimeMid = m_vDay.elementAt( nMid ).m_nTime;
			if ( dayNew.m_nTime == nTimeMid )
			{
				return nMid;
			}

			if ( dayNew.m_nTime > nTimeMid )
				nLeft = nMid + 1;
			else
				nRight = nMid - 1;
		}
		
		return -1;
	}
	
	public int ChangeDay( CDay dayNew )
	{
		// Keeps the vector ascending: a bar with an existing time replaces it, and any other bar
		// is inserted in place.
		int nLeft = 0, nRight = m_vDay.size() - 1;
		if( nRight < nLeft )
		{
			m_vDay.addElement( dayNew );
			return 0;
		}

		int nMid;
		int nTimeLeft, nTimeRight, nTimeMid;
		while ( nLeft <= nRight )
		{
			// Both ends are checked before bisecting, so in-order bars are appended without a
			// middle step.
			nTimeLeft = m_vDay.elementAt( nLeft ).m_nTime;

			if ( dayNew.m_nTime == nTimeLeft )
			{
				m_vDay.setElementAt( dayNew, nLeft );
				return nLeft;
			}
			
			// 新的时间比最左的时间还小
			if ( dayNew.m_nTime < nTimeLeft )
			{
				m_vDay.insertElementAt( dayNew, nLeft );
				return nLeft;
			}
			
			// 检查最右
			nTimeRight = m_vDay.elementAt( nRight ).m_nTime;
			
			if ( dayNew.m_nTime == nTimeRight )
			{
				m_vDay.setElementAt( dayNew, nRight );
				return nRight;
			}
			
			// Example: times 100, 200, 300 and new 250; neither end matches, the middle 200 moves
			// left to index 2, then 250 < 300 inserts it at index 2.
			if ( dayNew.m_nTime > nTimeRight )
			{
				m_vDay.insertElementAt( dayNew, nRight + 1);
				return nRight + 1;
			}
			
			// 中分
			nMid = ( nLeft + nRight ) / 2;
			// Bisect when the new time falls strictly between the ends.
			nTimeMid = m_vDay.elementAt( nMid ).m_nTime;
			if ( dayNew.m_nTime == nTimeMid )
			{
				m_vDay.setElementAt( dayNew, nMid );
				return nMid;
			}

			if ( dayNew.m_nTime > nTimeMid )
				nLeft = nMid + 1;
			else
				nRight = nMid - 1;
		}

		return -1;
	}

	protected void OnInput( String strInput )
	{
		super.OnInput( strInput ) ;
	}
	
	protected void OnFlingLeft()
	{
    	// Fling-left navigation depends on goods kind, permission and indicator type. Goods
    	// without level-2 permission go to the finance view unless they are funds.
    	if ( CGoods.IsGZQH( m_goods.m_nGoodsID ) )
		{
			if ( m_nKLineType == 0 )
				OnQuote5Event();
			else
				OnCPXEvent();
		}
		else if ( CGlobal.HasL2Permission() )
		{
			if ( m_bIndType == 9 )
			{
				OnPicCurEvent( true );
			}
			else if ( m_bIndType == 10 )
			{
				OnTigerEvent();
			}
			else if ( m_bIndType == 8 )
				OnLevel2Event( (byte) 10 );
			else if ( m_bIndType == 12 )
				OnLevel2Event( (byte) 9 );
			else if ( m_bIndType == 11 )
				OnLevel2Event( (byte) 8 );
			else
				OnFinaceEvent();
		}
		else if ( m_bOpenFund == 0 )
			OnFinaceEvent();
	}
	
	public boolean onSingleTapUp( float x, float y )
	{
		// Taps in the header area above the button strip are consumed here and not passed to the
		// base class.
		if ( y > 0 && y < m_nTop - S_SUBTITLEHEIGHT - 20 )
			return true;
		return super.onSingleTapUp( x, y );
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The OK key, or key code 42, moves to the next view in a chain chosen by goods kind,
		// level-2 permission and indicator type.
		if( keyCode == CGlobal.g_nKeyOK || keyCode == 42)
		{
    		if ( CGoods.IsGZQH( m_goods.m_nGoodsID ) )
    		{
    			if ( m_nKLineType == 0 )
    				OnCPXEvent( false );
    			else
    				OnPicCurEvent( false );
    		}
    		else if ( CGlobal.HasL2Permission() )
    		{
    			if ( m_bIndType == 9 )
    				OnLevel2Event( (byte) 12 );
  				else if ( m_bIndType == 10 )
  	    			OnLevel2Event( (byte) 8 );
  	    		else if ( m_bIndType == 8 )
  	    			OnLevel2Event( (byte) 11 );
      			else if ( m_bIndType == 11 )
      				OnQuote5Event();
	    		else if ( m_bIndType == 12 )
				{
	    			if ( CGoods.IsZS( m_goods.m_nGoodsID ) || m_goods.IsBK() )
	    				OnTigerEvent();
	    			else
	    				OnQuote10Event();
				}
    			else
    			{
    				OnTipEvent();
    			}
    		}
    		else if ( !CGlobal.HasL2Permission() && m_bOpenFund == 0 )
    			OnTipEvent();
    		else if ( m_bOpenFund == 0 )
    			super.OnKeyDown( keyCode );
    		return true;
		}
		
		// Zoom keys act only when no crosshair is shown (m_nCheckPos < 0); otherwise they fall
		// through to the base handler.
		if ( ( keyCode == CGlobal.g_nKeyUp || keyCode == CGlobal.g_nKeyDown ) && m_nCheckPos < 0 )
		{
			int nOldWidthPerDay = m_nWidthPerDay;
			
			if(keyCode == CGlobal.g_nKeyUp)//放大
			{
				// Widths step through 2, 4, 6 and 10 px per bar; at either end the width stays put
				// and nothing is redrawn.
				if( m_nWidthPerDay == 2 )
					m_nWidthPerDay = 4;
				else if( m_nWidthPerDay == 4 )
					m_nWidthPerDay = 6;
				else if( m_nWidthPerDay == 6 )
					m_nWidthPerDay = 10;
			}
			else if(keyCode == CGlobal.g_nKeyDown)//缩小
			{
				if( m_nWidthPerDay == 10 )
					m_nWidthPerDay = 6;
				else if( m_nWidthPerDay == 6 )
					m_nWidthPerDay = 4;
				else if( m_nWidthPerDay == 4 )
					m_nWidthPerDay = 2;
			}
			
			if( m_nWidthPerDay != nOldWidthPerDay )
			{
				// 如果比最小的宽度都要小，则产生重新请求
				if ( m_nWidthPerDayMin > m_nWidthPerDay )
				{
					// Zooming below the smallest width loaded so far means more bars fit, so the
					// minimum drops and a new request is made: going 6 to 4 asks for screen
					// width/4 bars.
					m_nWidthPerDayMin = m_nWidthPerDay;
					m_bFresh = 0;
					m_bSocketed = false;
					RequestData();
				}
				
				// Ranges are recomputed before the redraw because the visible window changed size.
				CalcMM( false );
				invalidate();
			}
			
			return true;
		}
		
		return super.onKeyDown( keyCode, event );
	}
	
	public void OnLongClick()
	{
		// 长按弹出菜单
		boolean isNoNeedLevel2InType = false;
		// Goods where IsGZQH or IsHK is true get only the six standard indicators; others also get
		// the five fund-flow types.
		if ( m_goods.IsGZQH() || m_goods.IsHK() )
			isNoNeedLevel2InType = true;
		final CharSequence[] item = isNoNeedLevel2InType?
				new CharSequence[] { "成交量均线", "MACD", "KDJ", "RSI", "WR", "VR" } :
				new CharSequence[] { "成交量均线", "MACD", "KDJ", "RSI", "WR", "VR", "资金流变", "资金博弈", "大单比率", "筹码聚散", "超级资金"};
		final CharSequence[] items = item;		
		// Indexed in step with the item labels, so list position i selects type sIndTypes[i].
		final byte[] sIndTypes = isNoNeedLevel2InType?
				new byte[] { 2, 3, 4, 5, 6, 7 } :
				new byte[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		
		AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
		builder.setTitle( "切换指标" );
	    builder.setItems( items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        		byte sIndType = sIndTypes[ item ];
	        		// Choosing a new type clears the bars through InitData; choosing the same type
	        		// keeps the data.
	        		if ( m_bIndType != sIndType )
	        		{
	        			SetIndType( sIndType );
	        			InitData();
	        		}
	        		// The socket is restarted for either choice, so the same type still triggers a
	        		// refresh.
	        		StartSocket();
	        	}
	    	})
	    ;
	    AlertDialog alert = builder.create();
	    alert.show();
	}
}
