/*
 * Holds one quote-board cell as a raw numeric value plus a field code (m_sID), and turns it into
 * display text and a color. GetString picks a formatter by m_sID, using the goods id, close price,
 * current volume, buy/sell flag, date code and font setting that the caller assigns to the public
 * fields. Draw picks a color by the same code and passes the text to CGlobal.drawString through
 * the Paint given at construction. GetColor repeats Draw's color choice so a caller can get the
 * color without drawing. Codes that match no branch format as "---", draw nothing, and get opaque
 * white from GetColor.
 */
package cn.galvizo.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.galvizo.CGlobal;
import cn.galvizo.data.CGoods;

public class CField {
	/**
	 * Goods id passed to the CGoods formatters and type checks; for code -1 it also decides
	 * whether the "股指" prefix is used.
	 */
	public int m_nGoodsID = 0;
	/**
	 * Read only by code 1004, where (m_nDateJBM % 10000 / 100 / 3) picks the circled-digit suffix.
	 */
	public int m_nDateJBM = 0;
	/**
	 * Field code that selects both the text format in GetString and the color in Draw/GetColor;
	 * the same code must be handled in all three for a field to render consistently.
	 */
	public short m_sID = 0;
	/**
	 * Reference price passed to CGlobal.GetColor for price-like codes, and compared directly
	 * against m_lValue for code 16.
	 */
	public int m_nClose = 0; // 收盘价
	/**
	 * Raw value, scaled differently per code (hundredths for percentages, tenths for codes 16–18,
	 * thousandths for -100), and treated as a goods id for code -2.
	 */
	public long m_lValue = 0;
	public byte m_bBS = 0;   //买卖盘１ 买   2 卖  4 开 
	public long m_lCurVol = 0; // 现量
	/**
	 * Passed to drawString as the font, and also read by several formatters: nonzero drops a
	 * decimal on percentages of 10.00 or more and allows the "+" sign on code 41.
	 */
	public int m_nFont = 0;
	/**
	 * Shared paint supplied by the owner; Draw also changes its color for codes 27 and -8.
	 */
	Paint m_paint = null;

	/**
	 * A null paint is accepted but turns Draw into a no-op.
	 */
	public CField(Paint paint) {
		m_paint = paint;
	};

	/**
	 * Draws GetString() at (nX, nY) with the given alignment, choosing the color by m_sID; the
	 * color choices here must be kept in step with GetColor.
	 */
	public void Draw(Canvas g, float nX, float nY, Paint.Align nAnchor) {
		if (m_paint == null)
			return;

		// Code -2 shows a goods code, so it uses the fixed name-code color rather than a
		// value-based one.
		if (m_sID == ((short) (-2))) {
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbNameCode, m_nFont, m_paint);
		} else if ((m_sID == 0) || (m_sID == 1) || (m_sID == 3)
				|| (m_sID == 4) ||

				(m_sID == 2) || (m_sID >= 51) && (m_sID <= 70) ||
				(m_sID == 39) || (m_sID == 94) // 委卖价
				|| (m_sID == 94) || (m_sID == 50) || (m_sID == 49))
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.GetColor((int) m_lValue, m_nClose), m_nFont,
					m_paint);
		else if ((m_sID == 5) || (m_sID == 29) || (m_sID == -5)
				|| (m_sID == -6) || (m_sID >= 71) && (m_sID <= 90))
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					(m_sID == -6) ? CGlobal.GetColor((int) m_lValue, 0)
							: (m_sID == 29 ? CGlobal.g_rgbFall
									: (m_sID == -5 ? CGlobal.g_rgbRise
											: CGlobal.g_rgbVolumn)), m_nFont,
					m_paint);

		else if (m_sID == 6)
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbAmount, m_nFont, m_paint);

		else if ((m_sID == 20) || (m_sID == 21))
			CGlobal.drawString(
					g,
					GetString(),
					nX,
					nY,
					nAnchor,
					m_lValue == 0 ? CGlobal.g_rgbText
							: (m_lValue > 0 ? CGlobal.g_rgbRise
									: CGlobal.g_rgbFall), m_nFont, m_paint);
		else if ((m_sID == 22) || (m_sID == 24) || (m_sID == 25))
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbText, m_nFont, m_paint);
		else if (m_sID == -105) // 成交金额	
			CGlobal.drawString(g, GetString() + "亿", nX, nY, nAnchor,
					CGlobal.g_rgbAmount, m_nFont, m_paint);
		else if (m_sID == -104) // 现量	
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbVolumn, m_nFont, m_paint);
		else if ((m_sID == -9) || (m_sID == -10) || (m_sID == -11))
			CGlobal.drawString(g, GetString(),
					(m_sID == -11) ? nX : (float) (nX - 10), nY, nAnchor,
					(m_sID == -11) ? CGlobal.GetColor(m_bBS, 0)
							: CGlobal.g_rgbText, m_nFont, m_paint);
		else if ((m_sID == 27) || (m_sID == -8)) {
			// Sets the paint color from the buy/sell flag before DrawBS, so the marker is drawn in
			// the buy or sell color while the text that follows uses the volume color.
			m_paint.setColor(CGlobal.GetColor(m_bBS, 0));
			// The marker sits 5 pixels left of nX, moved down by half the font height minus 4.
			CGlobal.DrawBS(g, m_bBS, (float) (nX - 5), (float) (nY
					+ CGlobal.g_nFontHeight / 2 - 4), m_paint);
			// The text is shifted 10 pixels left to leave room beside the marker.
			CGlobal.drawString(g, GetString(), (float) (nX - 10), nY, nAnchor,
					CGlobal.g_rgbVolumn, m_nFont, m_paint);
		}

		else if (m_sID == 41)
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.GetColor((int) m_lValue, 0), m_nFont, m_paint);
		else if ((m_sID == 42) || (m_sID == 93) || (m_sID == 46)
				|| (m_sID == 48) || (m_sID == -7) || (m_sID == 1003))
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.GetColor((int) m_lValue, 0), m_nFont, m_paint);
		else if ((m_sID == 91) || (m_sID == 92))
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbVolumn, m_nFont, m_paint);

		else if (m_sID == 40) // 委比
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbVolumn, m_nFont, m_paint);
		else if (m_sID == 1000) // 日期
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbText, m_nFont, m_paint);
		else if ((m_sID == 1006) || (m_sID == 1007) || (m_sID == 1008)
				|| (m_sID == 1012)) // 买入\卖出		
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbVolumn, m_nFont, m_paint);
		else if ((m_sID == 1010) || (m_sID == 1009)) // 成本	
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbAmount, m_nFont, m_paint);
		else if ((m_sID == 1001) || (m_sID == 1002)) // 最新市值\浮动盈亏	
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.GetColor((int) m_lValue, 0), m_nFont, m_paint);
		else if ((m_sID == 1004) || (m_sID == 1005)) // 涨幅	
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.GetColor((int) m_lValue, 0), m_nFont, m_paint);
		else if (m_sID == 97) // 弃权
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbRise, m_nFont, m_paint);
		else if (m_sID == 98) // 弃权
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbEqual, m_nFont, m_paint);
		else if (m_sID == 99) // 弃权
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbFall, m_nFont, m_paint);
		else if ((m_sID == (short) (-100)) || (m_sID == 1011) || (m_sID == 7))
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor,
					CGlobal.g_rgbMemo, m_nFont, m_paint);
		else if ((m_sID == 12) || (m_sID == 13) || (m_sID == 14)
				|| (m_sID == 16) || (m_sID == 17) || (m_sID == 18)
				|| (m_sID == 19)) {
			// Codes 12, 13, 14 and 17 keep the memo color; 18 and 19 are rise only when strictly
			// positive, so zero shows as fall.
			int nColor = CGlobal.g_rgbMemo;
			if (m_sID == 18 || m_sID == 19) {
				nColor = m_lValue > 0 ? CGlobal.g_rgbRise : CGlobal.g_rgbFall;
			} else if (m_sID == 16) {
				// Equal to close counts as fall, because the test is strictly greater.
				nColor = m_lValue > m_nClose ? CGlobal.g_rgbRise
						: CGlobal.g_rgbFall;
			}
			CGlobal.drawString(g, GetString(), nX, nY, nAnchor, nColor,
					m_nFont, m_paint);
		}
	}

	/**
	 * Returns the color Draw would use for the current code and value, without drawing; for codes
	 * 27 and -8 it gives the text color, not the marker color.
	 */
	public int GetColor() {
		// Opaque white is returned when no branch matches the code.
		int nColor = 0xffffffff;
		if (m_sID == ((short) (-2))) {
			nColor = CGlobal.g_rgbNameCode;
		} else if ((m_sID == 0) || (m_sID == 1) || (m_sID == 3)
				|| (m_sID == 4) ||
				(m_sID == 2) || (m_sID >= 51) && (m_sID <= 70) || (m_sID == 39)
				|| (m_sID == 94) // 委卖价
				|| (m_sID == 50) || (m_sID == 49)
		)
			nColor = CGlobal.GetColor((int) m_lValue, m_nClose);
		else if ((m_sID == 5) || (m_sID == 29) || (m_sID == -5)
				|| (m_sID == -6) || (m_sID >= 71) && (m_sID <= 90))
			nColor = (m_sID == -6) ? CGlobal
					.GetColor((int) m_lValue, 0) : (m_sID == 29 ? CGlobal.g_rgbFall
					: (m_sID == -5 ? CGlobal.g_rgbRise
							: CGlobal.g_rgbVolumn));
		else if (m_sID == 6)
			nColor = CGlobal.g_rgbAmount;

		else if ((m_sID == 20) || (m_sID == 21))
			nColor = m_lValue == 0 ? CGlobal.g_rgbText
					: (m_lValue > 0 ? CGlobal.g_rgbRise : CGlobal.g_rgbFall);
		else if ((m_sID == 22) || (m_sID == 24) || (m_sID == 25))
			nColor = CGlobal.g_rgbText;
		else if (m_sID == -105) // 成交金额
			nColor = CGlobal.g_rgbAmount;
		else if (m_sID == -104) // 现量
			nColor = CGlobal.g_rgbVolumn;
		else if ((m_sID == -9) || (m_sID == -10) || (m_sID == -11))
			nColor = (m_sID == -11) ? CGlobal.GetColor(m_bBS, 0)
					: CGlobal.g_rgbText;
		else if ((m_sID == 20) || (m_sID == 21))
			nColor = m_lValue == 0 ? CGlobal.g_rgbText
					: (m_lValue > 0 ? CGlobal.g_rgbRise : CGlobal.g_rgbFall);
		else if ((m_sID == 22) || (m_sID == 24) || (m_sID == 25)) // 无效数
			nColor = CGlobal.g_rgbText;
		else if (m_sID == -105) // 成交金额
			nColor = CGlobal.g_rgbAmount;
		else if (m_sID == -104) // 现量
			nColor = CGlobal.g_rgbVolumn;
		else if ((m_sID == 27) || (m_sID == -8)) // 内外盘 opt or all
			nColor = CGlobal.g_rgbVolumn;
		else if (m_sID == 41)
			nColor = CGlobal.GetColor((int) m_lValue, 0);
		else if ((m_sID == 42) || (m_sID == 93) || (m_sID == 46)
				|| (m_sID == 48) || (m_sID == -7) || (m_sID == 1003))
			nColor = CGlobal.GetColor((int) m_lValue, 0);
		else if ((m_sID == 91) || (m_sID == 92))
			nColor = CGlobal.g_rgbVolumn;
		else if (m_sID == 40) // 委比
			nColor = CGlobal.g_rgbVolumn;
		else if (m_sID == 1000)
			nColor = CGlobal.g_rgbText;
		else if ((m_sID == 1006) || (m_sID == 1007) || (m_sID == 1008)
				|| (m_sID == 1012)) // 买入\卖出
			nColor = CGlobal.g_rgbVolumn;
		else if ((m_sID == 1010) || (m_sID == 1009)) // 成本
			nColor = CGlobal.g_rgbAmount;
		else if ((m_sID == 1001) || (m_sID == 1002)) // 最新市值\浮动盈亏
			nColor = CGlobal.GetColor((int) m_lValue, 0);
		else if ((m_sID == 1004) || (m_sID == 1005)) // 涨幅
			nColor = CGlobal.GetColor((int) m_lValue, 0);
		else if (m_sID == 97) // 弃权
			nColor = CGlobal.g_rgbRise;
		else if (m_sID == 98) // 弃权
			nColor = CGlobal.g_rgbEqual;
		else if (m_sID == 99) // 弃权
			nColor = CGlobal.g_rgbFall;
		else if ((m_sID == (short) (-100)) || (m_sID == 1011) || (m_sID == 7))
			nColor = CGlobal.g_rgbMemo;
		else if ((m_sID == 12) || (m_sID == 13) || (m_sID == 14)
				|| (m_sID == 16) || (m_sID == 17) || (m_sID == 18)
				|| (m_sID == 19))
		{
			nColor = CGlobal.g_rgbMemo;
			if (m_sID == 18 || m_sID == 19) {
				nColor = m_lValue > 0 ? CGlobal.g_rgbRise : CGlobal.g_rgbFall;
			} else if (m_sID == 16) {
				nColor = m_lValue > m_nClose ? CGlobal.g_rgbRise
						: CGlobal.g_rgbFall;
			}
		}
		return nColor;
	}

	/**
	 * Builds the display text for the current code; codes with no branch give "---".
	 */
	public String GetString() {
		String str = "";
		// The cast applies before the modulo, so the value is truncated to int first; e.g. 1600519
		// becomes 600519 and is formatted with width 6.
		if (m_sID == -1) {
			if (CGoods.IsGZQH(m_nGoodsID)) {
				str = "股指" + CGlobal.Int2String((int) m_lValue % 10000, 4);
			} else {
				str = CGlobal.Int2String((int) m_lValue % 1000000, 6);
			}
		} else if (m_sID == -2) {
			// Here m_lValue itself is the goods id, so the type checks use it rather than
			// m_nGoodsID.
			if (CGoods.IsGZQH(m_lValue)) {
				str = "IF" + CGlobal.Int2String((int) m_lValue % 10000, 4);
			} else if (CGoods.IsHK(m_lValue)) {
				str = "HK" + CGlobal.Int2String((int) m_lValue % 10000, 4);
			} else {
				str = CGlobal.Int2String((int) m_lValue % 1000000, 6);
			}

		} else if ((m_sID == 0) || (m_sID == 1) || (m_sID == 3)
				|| (m_sID == 4)

				|| (m_sID == 2) || (m_sID == 61) || (m_sID == 62)
				|| (m_sID == 63) || (m_sID == 64) || (m_sID == 65)
				|| (m_sID == 66) || (m_sID == 67) || (m_sID == 68)
				|| (m_sID == 69) || (m_sID == 70) || (m_sID == 60)
				|| (m_sID == 59) || (m_sID == 58) || (m_sID == 57)
				|| (m_sID == 56) || (m_sID == 55) || (m_sID == 54)
				|| (m_sID == 53) || (m_sID == 52) || (m_sID == 51) ||

				(m_sID == 39) || (m_sID == 50) || (m_sID == 49))
			str = CGoods.Price2String((int) m_lValue, m_nGoodsID);
		else if ((m_sID == 27) || (m_sID == 29) || (m_sID == -5)
				|| (m_sID == -6))
			str = CGoods.Volume2String(m_lValue, m_nGoodsID);
		else if ((m_sID == 5) || (m_sID == 81) || (m_sID == 82)
				|| (m_sID == 83) || (m_sID == 84) || (m_sID == 85)
				|| (m_sID == 86) || (m_sID == 87) || (m_sID == 88)
				|| (m_sID == 89) || (m_sID == 90) || (m_sID == 80)
				|| (m_sID == 79) || (m_sID == 78) || (m_sID == 77)
				|| (m_sID == 76) || (m_sID == 75) || (m_sID == 74)
				|| (m_sID == 73) || (m_sID == 72) || (m_sID == 71)) {
			// Volume for ordinary goods is divided by 100 with rounding, e.g. 12350 becomes (12350
			// + 50) / 100 = 124; index, QZ and GZQH goods keep the raw value.
			long lVal = m_lValue;
			if (!CGoods.IsZS(m_nGoodsID) && !CGoods.IsQZ(m_nGoodsID)
					&& !CGoods.IsGZQH(m_nGoodsID)) {
				lVal = (lVal + 50) / 100;
			}
			str = CGlobal.Long2String(lVal, m_nFont);

		} else
			if (m_sID == 6)
				str = CGlobal.Long2String(m_lValue / 1000, m_nFont);
			else if ((m_sID == 20) || (m_sID == 21)) // 委差
				str = CGlobal.Long2String(m_lValue, m_nFont);
			else if ((m_sID == 22) || (m_sID == 24) || (m_sID == 25)) // 无效数
				str = String.valueOf(m_lValue);
			else if ((m_sID == -101) || (m_sID == -105))
				str = CGoods.AmtDiff2String((int) m_lValue, m_nGoodsID);
			else if (m_sID == -102)
				str = CGoods.AmtBY2String((int) m_lValue, m_nGoodsID);
			else if (m_sID == -104) // 现量
				str = CGoods.AmtBYTick2String((int) (m_lValue / 1000),
						m_nGoodsID);
			else if (m_sID == -103)
				str = CGoods.AmtBY2String((int) m_lValue, m_nGoodsID);
			else if ((m_sID == -9) || (m_sID == -10) || (m_sID == -11)) {
				// open/close interest derived from current volume and position change
				int nOpenOI = (int) (m_lCurVol + m_lValue);
				// With current volume 10 and value 4, open is 14 and close is 6.
				int nCloseOI = (int) (m_lCurVol - m_lValue);
				// -9 shows the open count, -10 the close count, and -11 a label chosen by
				// comparing the two.
				switch (m_sID) {
				case -11: {
					// Order matters: value equal to -curVol makes open 0 ("双平"), value equal to
					// curVol makes close 0 ("双开"), and value 0 makes them equal, so the buy/sell
					// flag picks the "换" label. When both are zero, "双平" wins.
					if (nOpenOI == 0) {
						str = "双平";
					} else if (nCloseOI == 0) {
						str = "双开";
					} else if (nOpenOI == nCloseOI) {
						str = m_bBS > 0 ? "多换" : "空换";
					} else if (nOpenOI > nCloseOI) {
						str = m_bBS > 0 ? "多开" : "空开";
					} else {
						str = m_bBS > 0 ? "空平" : "多平";
					}
				}
					break;
				case -10:
					str = String.valueOf(nCloseOI);
					break;
				case -9:
					str = String.valueOf(nOpenOI);
					break;
				}
			} else if (m_sID == -8){
				str = CGoods.Volume2String(m_lValue, m_nGoodsID);
			}
			else if (m_sID == 41)
				str = ((m_nFont != 0) && (m_lValue > 0) ? "+" : "")
						+ CGoods.ZD2String((int) m_lValue, m_nGoodsID);
			else if ((m_sID == 42) || (m_sID == 93) || (m_sID == 46)
					|| (m_sID == 48)
					|| (m_sID == -7)
					|| (m_sID == 1003))
			{
				// Value is in hundredths of a percent; the sign is written separately and the
				// magnitude formatted.
				str = "";
				int nValue = 0;
				if (m_lValue >= 0) {
					nValue = (int) m_lValue;
					// Code 42 gets no "+" for non-negative values; all the other codes in this
					// group do.
					if(m_sID != 42){
						str = "+";
					}
				} else {
					nValue = (int) -m_lValue;					
					str = "-";
				}
				// With a nonzero font and magnitude 10.00% or more, one decimal is dropped: 1234
				// gives "12.3%", while font 0 gives "12.34%".
				if (nValue >= 1000 && m_nFont != 0) {
					str += String.valueOf(nValue/100) + "." + CGlobal.Int2String((nValue % 100) / 10, 1) + "%";
				} else {
					str += String.valueOf(nValue/100) + "." + CGlobal.Int2String(nValue%100, 2) + "%";
				}
			}
			else if ((m_sID == 91) || (m_sID == 92)) // 涨跌幅
				str = (m_lValue < 0 ? "-" : "") + String.valueOf(Math.abs(m_lValue) / 100) + "."
						+ CGlobal.Int2String((int) (Math.abs(m_lValue) % 100), 2) + "%";
			else if ((m_sID == 40)) // 委比
				str = (m_lValue < 0 ? "-" : "") + String.valueOf(Math.abs(m_lValue) / 100) + "."
						+ CGlobal.Int2String((int) (Math.abs(m_lValue) % 100), 2);
			else if (m_sID == 1000)// 日期
				str = String.valueOf(m_lValue / 10000) + "-"
						+ CGlobal.Int2String((int) m_lValue % 10000 / 100,
								2) + "-"
						+ CGlobal.Int2String((int) m_lValue % 100, 2);
			else if ((m_sID == 1006) || (m_sID == 1007) || (m_sID == 1008))
			{
				str = CGlobal.Long2String(m_lValue, m_nFont);
			} else if (m_sID == 1012) {
				str = CGlobal.Long2String(m_lValue, m_nFont);
			} else if ((m_sID == 1010) || (m_sID == 1009))// 成本
				str = CGlobal.Long2String(m_lValue, m_nFont);
			else if ((m_sID == 1001) || (m_sID == 1002))// 最新市值/浮动盈亏
				str = CGlobal.Value2String(m_lValue, 1000000L);
			else if ((m_sID == 1004))// 今涨幅
			{
				// The cast applies before the multiply, so the int value is scaled by 10 and
				// passed with 600000 as the goods-id argument.
				str = CGoods.ZD2String((int) m_lValue * 10, 600000);
				// The last four digits divided by 100 and then by 3: e.g. 0630 gives 6 / 3 = 2 and
				// the suffix "②"; a middle pair below 3 gives 0 and no suffix.
				int nJi = m_nDateJBM % 10000 / 100 / 3;
				switch (nJi) {
				case 1:
					str += "①";
					break;
				case 2:
					str += "②";
					break;
				case 3:
					str += "③";
					break;
				case 4:
					str += "④";
					break;
				}
			} else if ((m_sID == 1005))// 涨幅
			{
				str = CGoods.ZD2String((int) m_lValue * 10, 600000);
			} else if ((m_sID == 97) || (m_sID == 98) || (m_sID == 99) // 弃权
					|| (m_sID == 1011) || (m_sID == 7))
				str = String.valueOf(m_lValue);
			else if (m_sID == ((short) (-100))) { // 周-
				// Value is in thousandths and is rounded to two decimals: 12345 becomes 12350,
				// giving "12" and 350 / 10 = 35, so "12.35"; -12345 gives "-12.35".
				if (m_lValue >= 0)
					str = String.valueOf((m_lValue + 5) / 1000) + "."
							+ CGlobal.Int2String((int) ((m_lValue + 5) % 1000)
									/ 10, 2);
				else
					str = "-"
							+ String.valueOf((-m_lValue + 5) / 1000)
							+ "."
							+ CGlobal.Int2String((int) ((-m_lValue + 5) % 1000) / 10,
									2);
			}

			else if ((m_sID == 12) || (m_sID == 13) || (m_sID == 14)
					|| (m_sID == 16) || (m_sID == 17) || (m_sID == 18)
					|| (m_sID == 19)) {
				// Like the percentage group above, but there is never a "+" and zero prints
				// without a "-".
				if (m_sID == 19) {
					int nValue = 0;
					if (m_lValue > 0) {
						nValue = (int) m_lValue;
						str = "";
					} else {
						nValue = (int) -m_lValue;
						str = (nValue != 0) ? "-" : "";						
					}
					if (nValue >= 1000 && m_nFont != 0) {
						str += String.valueOf(nValue/100) + "." + CGlobal.Int2String((nValue % 100) / 10, 1) + "%";
					} else {
						str += String.valueOf(nValue/100) + "." + CGlobal.Int2String(nValue%100, 2) + "%";
					}					
				} else {
					// Shown as the magnitude in tenths with one decimal, so 123 and -123 both give
					// "12.3"; the sign only affects the color chosen in Draw.
					if (m_sID == 18 || m_sID == 16 || m_sID == 17) {
						int nValue = 0;
						if (m_lValue >= 0) {
							nValue = (int) m_lValue;
						} else {
							nValue = (int) -m_lValue;
						}
						str = String.valueOf(nValue / 10) + "."
								+ CGlobal.Int2String(nValue % 10, 1);
					} else {
						// Codes 12, 13 and 14 print the raw value unscaled.
						str = String.valueOf(m_lValue);
					}
				}

			} else
				str = "---";

		return str;
	}
}
