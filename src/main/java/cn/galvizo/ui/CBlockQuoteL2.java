/*
 * Shows a stock's ten-level Level-2 order book. A right-hand column holds twenty price/volume
 * rows, sell ten down to sell one and then buy one to buy ten, each with a volume bar. On the
 * left, the best sell and buy entries are shown with their per-order queues. WriteData sends the
 * goods id as the request, and ReadData parses the reply into m_goods and this block's queue
 * arrays. ReadData then posts a relayout and redraw, and OnDraw renders only from those fields.
 * Index goods draw nothing past the name and are skipped when stepping to the previous or next
 * goods.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CMenuBar;
import cn.galvizo.data.CGoods;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockQuoteL2 extends CBlockGoods {
	// Level2提示的已提示次数与上限
	private static int[] m_nQuotel2Notified = { 0 };
	private static int[] m_nQuotel2EndNotified = { 1 };

	public CBlockQuoteL2(Context context) {
		super(context);
		// Builds the gesture detector only when none exists yet, so an existing detector is kept.
		if (m_gesturedetector == null)
			m_gesturedetector = new GestureDetector(
					new CBlockGoods.GoodsGestureListener());
	}

	public CBlockQuoteL2(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Same as the one-argument constructor: reuse any existing gesture detector.
		if (m_gesturedetector == null)
			m_gesturedetector = new GestureDetector(
					new CBlockGoods.GoodsGestureListener());
	}

	/**
	 * 恢复
	 * 
	 * @param blockPre
	 * @return boolean
	 */
	public boolean OnReSume(CBlock blockPre) {
		// Resumes only from another CBlockQuoteL2, and only after the parent resume succeeds. It
		// then reattaches the back block and reloads the data; every other case returns false.
		if (blockPre instanceof CBlockQuoteL2) {
			if (super.OnReSume(blockPre)) {
				InitQuoteL2(blockPre.m_blockBack);
				InitData();
				return true;
			}
		}
		return false;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
	}

	public void InitQuoteL2(CBlock blockBack) {
		// Resets the scroll start so drawing begins at sell ten, and sets the title and OK-button
		// label. Call it before the block is shown or resumed.
		m_blockBack = blockBack;
		m_nStart = 0;
		m_bCanSetGoods = true;
		m_strOK = "菜单";
		m_strBlockTitle = "买卖十档";
	}

	public void Size() {
		// Requests a new layout before the parent sizing, so onMeasure recomputes the height for
		// the current font.
		requestLayout();
		super.Size();
	}

	@Override
	public void InitBlock() {
		super.InitBlock();
	}

	/**
	 * 设置菜单栏
	 * 
	 */
	public boolean SetMenuBar() {
		// Without the Level-2 menu flag the parent bar is used; otherwise this branch builds its
		// own buttons.
		if (!cn.galvizo.CGlobal.isNeedL2Menu()) {
			super.SetMenuBar();
		} else {
			if (m_MenuBar == null) {
				m_MenuBar = (CMenuBar) getViewById(R.id.c_menubar);
				if (m_MenuBar != null) {
					m_MenuBar.setBackgroundResource(R.drawable.mbar);
				}
			} else {
				// On later calls every bar is removed and every button reference is cleared. Each
				// null check below then re-adds its button, so the bar is rebuilt rather than
				// duplicated.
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
			if (m_rlHome == null) {
				m_rlHome = addRelativeBar(R.drawable.home, "首页");
				m_rlHome.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						OnHomePage();
					}
				});
			}
			if (m_rlL2Minute == null) {
				m_rlL2Minute = addRelativeBar(R.drawable.xfxby, "L2分时");
				m_rlL2Minute
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								OnL2PicCurEvent();
								v.setPressed(false);
							}
						});
			}
			if (m_rlLevel2 == null) {
				m_rlLevel2 = addRelativeBar(R.drawable.xzjby, "L2分析");
				m_rlLevel2
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								OnLevel2Event((byte) 9);
								v.setPressed(false);
							}
						});
			}
			// The ten-level button is added only for goods that are neither index nor sector.
			// Sector goods instead get a detail button, unless the group is 12, -12, 13 or -13.
			if (m_rlL2Quote10 == null && !CGoods.IsZS(m_goods.m_nGoodsID)
					&& !m_goods.IsBK()) {
				m_rlL2Quote10 = addRelativeBar(R.drawable.x10quote, "十档");
				m_rlL2Quote10
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								OnQuote10Event();
								v.setPressed(false);
							}
						});
			} else if (m_rlBKDetail == null
					&& m_goods.IsBK()
					&& m_sGroup != 12
					&& m_sGroup != -12
					&& m_sGroup != 13
					&& m_sGroup != -13) {
				m_rlBKDetail = addRelativeBar(R.drawable.xdetail, "细节");
				m_rlBKDetail
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								// Closes the pop-up menu first if it is open, keeping
								// m_isShowGridView in step with what is on screen.
								if (m_isShowGridView == true) {
									ShowPopMenu(!m_isShowGridView);
									m_isShowGridView = !m_isShowGridView;
								}

								HideSubTitle();
								CBlockGrid block = (CBlockGrid) SwitchBlock(
										R.layout.cstock_grid, R.id.c_block);
								block.InitGrid(m_blockBack, m_sGroup,
										m_strGroup, (short) 42);
								AddBlock(block);
								v.setPressed(false);
							}
						});
			}

			if (m_rlL2Tiger == null) {
				m_rlL2Tiger = addRelativeBar(R.drawable.xlhkp, "龙虎");
				m_rlL2Tiger
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								OnTigerEvent();
								v.setPressed(false);
							}
						});
			}

			if (m_rlMenu == null) {
				m_rlMenu = addRelativeBar(R.drawable.bar_menu, "菜单");
				m_rlMenu.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						ShowPopMenu(!m_isShowGridView);
						m_isShowGridView = !m_isShowGridView;
						v.setPressed(false);
					}
				});
			}

		}
		// Returns true on both paths, including when the parent bar was used.
		return true;
	}

	/**
	 * Number of drawn rows; OnDraw divides the space below the header by it to get m_nLineH.
	 */
	private static final int m_sTotalLines = 20;
	/**
	 * Scroll offset in rows. OnDraw starts at cell m_nStart*2, so a value of 3 hides sell ten to
	 * sell eight.
	 */
	private int m_nStart = 0;
	/**
	 * Set by InitData for index goods; OnDraw then stops after drawing the name.
	 */
	private boolean m_bIndex = false;
	protected boolean m_bIndexData = false;
	protected int m_nDynamic = 0;

	/**
	 * Queue counts hold the totals sent by the server, which can exceed 50. The price arrays hold
	 * at most the first 50 entries.
	 */
	private int m_nSellCount = 0;
	private int[] m_nSellPrice = new int[50];
	private int m_nBuyCount = 0;
	private int[] m_nBuyPrice = new int[50];
	/**
	 * Recomputed on every draw. It is the row height in pixels used for the list rows and the
	 * left-side detail lines.
	 */
	public int m_nLineH = 12;

	/**
	 * Price and volume field ids in alternating pairs. Ids 51–70 are prices and 71–90 are volumes,
	 * and a volume id is its price id plus 20; the bar colour lookup relies on that offset.
	 * Entries 0–19 are the sell side and 20–39 the buy side.
	 */
	private short[] m_psFieldID = { 51, 71, 52, 72, 53, 73, 54, 74, 55, 75,
			56, 76, 57, 77, 58, 78, 59, 79, 60, 80,

			61, 81, 62, 82, 63, 83, 64, 84, 65, 85, 66, 86, 67, 87, 68, 88,
			69, 89, 70, 90 };

	/**
	 * Labels aligned with m_psFieldID. Only even (price) entries carry text, so each row is
	 * labelled once.
	 */
	private String[] m_pstrFieldName = { "卖十", "", "卖九", "", "卖八", "", "卖七",
			"", "卖六", "", "卖五", "", "卖四", "", "卖三", "", "卖二", "", "卖一", "",

			"买一", "", "买二", "", "买三", "", "买四", "", "买五", "", "买六", "", "买七",
			"", "买八", "", "买九", "", "买十", "",

	};

	protected void OnDraw(Canvas canvas) {
		// Draws the goods name first, then stops for index goods. Otherwise it sizes the columns
		// from the largest price and volume and draws the frame, dividers, watermark text and the
		// 40 cells. The separator is drawn at buy one, followed by the left-side sell-one and
		// buy-one details and queues.
		CField t_Field = new CField(m_paint);
		t_Field.m_nGoodsID = this.m_goods.m_nGoodsID;
		t_Field.m_nClose = this.m_goods.m_nClose;

		m_paint.setAntiAlias(true);
		m_paint.setTextSize(CGlobal.g_FontSize);
		final float fontAscent = -m_paint.ascent();
		float c_oy = CGlobal.m_nSpaceUp + fontAscent + this.getPaddingTop();
		float nQuoteL2X = this.getPaddingLeft() + m_nWidthLogo;
		// 画名称
		t_Field.m_sID = -2;
		t_Field.m_lValue = this.m_goods.m_nGoodsID;
		t_Field.Draw(canvas, nQuoteL2X, c_oy, Paint.Align.LEFT);

		float nQuoteL2Y = c_oy + 5f;
		final float nFont = 14.2f;
		m_paint.setTextSize(nFont);
		// Example: bottom 480 and header end 40 give (480-40)/20 = 22 px per row.
		m_nLineH = (int) ((this.getBottom() - (nQuoteL2Y)) / m_sTotalLines);

		if (m_bIndex == true)
			return;

		// 检查最大值
		long lMaxPrice = 1;
		long lMaxVol = 1;
		long t_lData = 0;
		for (short j = 71; j <= 90; j++) {
			t_lData = m_goods.GetValue(j);
			if (lMaxVol < t_lData)
				lMaxVol = t_lData;
		}
		for (short j = 51; j <= 70; j++) {
			t_lData = m_goods.GetValue(j);
			if (lMaxPrice < t_lData)
				lMaxPrice = t_lData;
		}

		// Column widths come from sample strings. The price and volume columns are measured from
		// the formatted maxima plus 2 px, so the widest value fits.
		final float nVolBarW = m_paint.measureText("000");
		final float nTileW = m_paint.measureText("买");
		final float nNumW = m_paint.measureText("00");
		t_Field.m_sID = 60;
		t_Field.m_lValue = lMaxPrice;
		final float nPriceW = m_paint.measureText(t_Field.GetString()) + 2;
		t_Field.m_sID = 80;
		t_Field.m_lValue = lMaxVol;
		final float nVolW = m_paint.measureText(t_Field.GetString()) + 2;

		// Placeholder values; both are overwritten when the buy-one cell (nPos 20) is drawn, and
		// the left-side detail positions depend on that.
		float nVCenter = nQuoteL2Y + getHeight() / 2;
		float nHCenter = getPaddingLeft() + getWidth() / 2;

		// 画外框
		m_paint.setAntiAlias(false);
		CGlobal.DrawRect(canvas, getPaddingLeft(),
				nQuoteL2Y, getRight() - 1, getBottom() - 1,
				CGlobal.g_rgbBorder, m_paint);

		// 画右侧报价区的竖分界线
		final float nRightQuoteX = getRight() - nPriceW - nVolW - nVolBarW
				- 3 * nTileW - 2;
		canvas.drawLine(nRightQuoteX, nQuoteL2Y, nRightQuoteX, getBottom(),
				m_paint);
		canvas.drawLine(nRightQuoteX + 3 * nTileW, nQuoteL2Y, nRightQuoteX + 3
				* nTileW, getBottom(), m_paint);

		// 画左侧的卖盘/买盘背景字
		m_paint.setTextSize(60f);
		m_paint.setAntiAlias(true);
		m_paint.setColor(0x88666666);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText("卖盘", (nRightQuoteX) / 2,
				(this.getBottom() + nQuoteL2Y) / 4 - m_paint.ascent() / 4,
				m_paint);
		canvas.drawText("买盘", (nRightQuoteX) / 2,
				(this.getBottom() + nQuoteL2Y) * 3 / 4 - m_paint.ascent() / 4,
				m_paint);
		m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		m_paint.setTextSize(nFont);
		m_paint.setAlpha(255);

		// 画list
		int nPos = 0;
		String str = "";
		float nY = 0;
		float nLeft = 0f;
		float nRight = 0f;
		// Two cells share a row (i/2), price first and then volume. With a non-zero m_nStart the
		// cells shift up and the loop stops once nPos reaches 40.
		for (int i = 0; i < 40; i++) {
			nPos = m_nStart * 2 + i;
			if (nPos >= 40) {
				break;
			}
			nY = nQuoteL2Y + m_nLineH * (i / 2);
			float nFontY = nY - m_paint.ascent();

			// 偶数为价格列,奇数为量列
			if ((nPos % 2) == 0) {
				nLeft = getRight() - nPriceW - nVolW - nVolBarW;
				nRight = nLeft + nPriceW;
			} else {
				nLeft = getRight() - nVolW - nVolBarW;
				nRight = nLeft + nVolW;
			}

			// 画数据
			t_Field.m_sID = m_psFieldID[nPos];
			t_Field.m_lValue = m_goods.GetValue(t_Field.m_sID);
			m_paint.setAntiAlias(true);
			// Zero values draw as "--" in the equal colour. Prices are coloured against the close
			// price, and volumes use the fixed volume colour.
			if (t_Field.m_lValue != 0l) {
				int rgb = CGlobal.g_rgbVolumn;
				if (t_Field.m_sID >= 51 && t_Field.m_sID <= 70) {
					rgb = CGlobal.GetColor((int) (t_Field.m_lValue),
							t_Field.m_nClose);
				}
				CGlobal.drawString(canvas, t_Field.GetString(), nRight, nFontY,
						Paint.Align.RIGHT, rgb, nFont, m_paint);
			} else {
				CGlobal.drawString(canvas, "--", nLeft + (nRight - nLeft) / 2,
						nFontY, Paint.Align.RIGHT, CGlobal.g_rgbEqual, nFont,
						m_paint);
			}

			m_paint.setColor(CGlobal.g_rgbText);
			str = m_pstrFieldName[nPos];
			// The row label sits 2.5 label widths left of the price column, inside the strip
			// bounded by the two dividers.
			nLeft = getRight() - nTileW * 2.5f - nPriceW - nVolW - nVolBarW;
			final float nTempWordWidth = nLeft + nNumW;
			CGlobal.drawString(canvas, str, nLeft - 2, nFontY,
					Paint.Align.LEFT, CGlobal.g_rgbText, nFont, m_paint);

			// 画横分割线
			if (nPos == 20) {
				nVCenter = (int) nY;
				nHCenter = nLeft - 2 - 0.5f * nTileW;
				m_paint.setAntiAlias(false);
				m_paint.setColor(CGlobal.g_rgbBorder);
				canvas.drawLine(0, nVCenter + CGlobal.m_nSpaceUp, getRight(),
						nVCenter + CGlobal.m_nSpaceUp, m_paint);
				// 画左侧卖一、买一行的横线
				canvas.drawLine(0, CGlobal.m_nSpaceUp + nVCenter - m_nLineH,
						nHCenter, CGlobal.m_nSpaceUp + nVCenter - m_nLineH,
						m_paint);
				canvas.drawLine(0, CGlobal.m_nSpaceUp + nVCenter + m_nLineH,
						nHCenter, CGlobal.m_nSpaceUp + nVCenter + m_nLineH,
						m_paint);
			}

			// 画挂单量柱
			if (nPos >= 0 && (nPos % 2) != 0 && t_Field.m_lValue > 0) {
				nRight = getRight();
				if (t_Field.m_lValue <= lMaxVol && lMaxVol > 0) {
					int nColor = CGlobal.GetColor(
							(int) (m_goods
									.GetValue((short) (t_Field.m_sID - 20))),
							t_Field.m_nClose);
					CGlobal.FillRect(canvas, nRight
							- (nVolBarW - 3) * t_Field.m_lValue / lMaxVol - 1,
							nY + m_nLineH / 3, nRight - 1, nY + m_nLineH * 2
									/ 3, nColor, m_paint);
				}
			}
		}

		// 左侧画卖①、买①的委托单明细
		// -m_paint.ascent() + 2 下移一行文字的位置
		nVCenter = nVCenter - m_paint.ascent() + 2;
		String strSell10 = "";
		float nDW = 2.0f;
		// Index 10 is where ReadData stores the first sell entry. The price is formatted with
		// field id 60 so it reads as the sell-one price.
		if (m_goods.m_pnMMP[10] > 0) {
			strSell10 = "卖① ";
			float nWordW = m_paint.measureText(strSell10);
			CGlobal.drawString(canvas, strSell10, 0.0f, nVCenter - m_nLineH,
					Paint.Align.LEFT, CGlobal.g_rgbText, nFont, m_paint);
			t_Field.m_sID = 60;
			t_Field.m_lValue = m_goods.m_pnMMP[10];
			strSell10 = t_Field.GetString();
			strSell10 = strSell10 + " ";
			float nPW = m_paint.measureText(strSell10);
			int nColorValue = CGlobal.GetColor(
					(int) (m_goods.GetValue(t_Field.m_sID)), t_Field.m_nClose);
			CGlobal.drawString(canvas, strSell10, nWordW, nVCenter - m_nLineH,
					Paint.Align.LEFT, nColorValue, nFont, m_paint);
			t_Field.m_sID = 80;
			t_Field.m_lValue = m_goods.m_pxMMPVol[10].GetValue();
			strSell10 = t_Field.GetString();
			float nVW = m_paint.measureText(strSell10);
			CGlobal.drawString(canvas, strSell10, nWordW + nPW, nVCenter
					- m_nLineH, Paint.Align.LEFT, CGlobal.g_rgbVolumn, nFont,
					m_paint);
			strSell10 = "手 ";
			float nVUnitW = m_paint.measureText(strSell10);
			CGlobal.drawString(canvas, strSell10, nWordW + nPW + nVW, nVCenter
					- m_nLineH, Paint.Align.LEFT, CGlobal.g_rgbText, nFont,
					m_paint);
			strSell10 = String.valueOf(m_nSellCount);
			nDW = m_paint.measureText(strSell10);
			CGlobal.drawString(canvas, strSell10, nWordW + nPW + nVW + nVUnitW,
					nVCenter - m_nLineH, Paint.Align.LEFT, CGlobal.g_rgbVolumn,
					nFont, m_paint);
			CGlobal.drawString(canvas, "单", nWordW + nPW + nVW + nVUnitW
					+ nDW, nVCenter - m_nLineH, Paint.Align.LEFT,
					CGlobal.g_rgbText, nFont, m_paint);

			// 平均每单手数,保留一位小数
			if (m_nSellCount > 0) {
				float miCountY = nVCenter - m_nLineH * 10;
				// The sell average sits ten rows above the boundary and is drawn only if that
				// point is not above m_nLineHeight.
				if (miCountY >= m_nLineHeight) {
					long miCount = m_goods.m_pxMMPVol[10].GetValue()
							/ m_nSellCount;
					if ((miCount + 5) / 10 % 10 != 0) {
						strSell10 = String.valueOf((int) (miCount + 5) / 100);
						strSell10 += ".";
						strSell10 += String
								.valueOf((int) ((miCount + 5) / 10 % 10));
						strSell10 += "手/单";
					} else {
						strSell10 = String.valueOf((int) (miCount + 5) / 100);
						strSell10 += "手/单";
					}
					final float perMicWidth = CGlobal.GetStringWidth(strSell10, 1);
					CGlobal.drawString(canvas,strSell10,nHCenter - perMicWidth , miCountY,
							Paint.Align.RIGHT, CGlobal.g_rgbText, nFont,
							m_paint);
				}
				float itemY = nVCenter - m_nLineH;
				float itemX = nHCenter;
				// Queue prices are laid out four per row, starting a quarter of nHCenter from the
				// left and moving up one row each time m%4 is 0. Prices are shown divided by 100
				// as integers. Drawing stops at the top boundary, and the 32nd entry is replaced
				// by "...".
				int sellNum = (m_nSellCount <= 50) ? m_nSellCount : 50;
				for (int m = 0; m < sellNum; ++m) {
					if (m % 4 == 0) {
						itemX = (nHCenter - (nHCenter / 4f) * 3) - 2;
						itemY = itemY - m_nLineH;
					} else {
						itemX += (nHCenter / 4f);
					}
					if (itemY <= m_nLineHeight + CGlobal.g_nFontHeight) { // 超出上边界则停止
						break;
					}
					strSell10 = String.valueOf(m_nSellPrice[m] / 100);
					if (m >= 31) {
						strSell10 = "...";
						CGlobal.drawString(canvas, strSell10, itemX, itemY,
								Paint.Align.RIGHT, CGlobal.g_rgbText, nFont,
								m_paint);
						break;
					}
					CGlobal.drawString(canvas, strSell10, itemX, itemY,
							Paint.Align.RIGHT, CGlobal.g_rgbFall, nFont,
							m_paint);
				}
			}
		}

		// Index 9 is the last of the buy slots 0–9 written by ReadData. Its price is formatted
		// with field id 61 and drawn on the baseline row.
		if (m_goods.m_pnMMP[9] > 0) {
			String strBuy10 = "买① ";
			float nWordW = m_paint.measureText(strBuy10);
			CGlobal.drawString(canvas, strBuy10, 0, nVCenter, Paint.Align.LEFT,
					CGlobal.g_rgbText, nFont, m_paint);
			t_Field.m_sID = 61;
			t_Field.m_lValue = m_goods.m_pnMMP[9];
			strBuy10 = t_Field.GetString();
			strBuy10 = strBuy10 + " ";
			float nPW = m_paint.measureText(strBuy10);
			int nColorValue = CGlobal.GetColor(
					(int) (m_goods.GetValue(t_Field.m_sID)), t_Field.m_nClose);
			CGlobal.drawString(canvas, strBuy10, nWordW, nVCenter,
					Paint.Align.LEFT, nColorValue, nFont, m_paint);
			t_Field.m_sID = 81;
			t_Field.m_lValue = m_goods.m_pxMMPVol[9].GetValue();
			strBuy10 = t_Field.GetString();
			float nVW = m_paint.measureText(strBuy10);
			CGlobal.drawString(canvas, strBuy10, nWordW + nPW, nVCenter,
					Paint.Align.LEFT, CGlobal.g_rgbVolumn, nFont, m_paint);
			strBuy10 = "手 ";
			float nVUnitW = m_paint.measureText(strBuy10);
			CGlobal.drawString(canvas, strBuy10, nWordW + nPW + nVW, nVCenter,
					Paint.Align.LEFT, CGlobal.g_rgbText, nFont, m_paint);
			strBuy10 = String.valueOf(m_nBuyCount);
			nDW = m_paint.measureText(strBuy10);
			CGlobal.drawString(canvas, strBuy10, nWordW + nPW + nVW + nVUnitW,
					nVCenter, Paint.Align.LEFT, CGlobal.g_rgbVolumn, nFont,
					m_paint);
			strBuy10 = "单";
			CGlobal.drawString(canvas, strBuy10, nWordW + nPW + nVW + nVUnitW
					+ nDW, nVCenter, Paint.Align.LEFT, CGlobal.g_rgbText, nFont,
					m_paint);
			// 平均每单手数,保留一位小数
			if (m_nBuyCount > 0) {
				// Same rounding as the sell side. The buy average is drawn nine rows below the
				// baseline with no top check.
				long miCount = m_goods.m_pxMMPVol[9].GetValue() / m_nBuyCount;
				if ((miCount + 5) / 10 % 10 != 0) {
					strBuy10 = String.valueOf((int) (miCount + 5) / 100);
					strBuy10 += ".";
					strBuy10 += String.valueOf((int) ((miCount + 5) / 10 % 10));
					strBuy10 += "手/单";
				} else {
					strBuy10 = String.valueOf((int) (miCount + 5) / 100);
					strBuy10 += "手/单";
				}
				final float perMicWidth = CGlobal.GetStringWidth(strBuy10, 1);
				CGlobal.drawString(canvas,strBuy10,nHCenter - perMicWidth , nVCenter + m_nLineH * 9,
						Paint.Align.RIGHT, CGlobal.g_rgbText, nFont,
						m_paint);
			}
			// 画买①的各笔委托
			float buyItemY = nVCenter;
			float buyItemX = nHCenter;
			int buyNum = (m_nBuyCount <= 50) ? m_nBuyCount : 50;
			// The buy queue mirrors the sell queue but moves downward each fourth entry, with no
			// boundary check. It is also cut off with "..." at the 32nd entry.
			for (int m = 0; m < buyNum; ++m) {
				if (m % 4 == 0) {
					buyItemX = (nHCenter - (nHCenter / 4f) * 3) - 2;
					buyItemY += m_nLineH;
				} else {
					buyItemX += (nHCenter / 4f);
				}
				strBuy10 = String.valueOf(m_nBuyPrice[m] / 100);
				if (m >= 31) {
					strBuy10 = "...";
					CGlobal.drawString(canvas, strBuy10, buyItemX, buyItemY,
							Paint.Align.RIGHT, CGlobal.g_rgbText, nFont,
							m_paint);
					break;
				}
				CGlobal.drawString(canvas, strBuy10, buyItemX, buyItemY,
						Paint.Align.RIGHT, CGlobal.g_rgbRise, nFont, m_paint);
			}
		}
	}

	/**
	 * 按键
	 * 
	 * @param keyCode
	 * @param msg
	 * @return boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The OK key or key code 42 clicks the tiger button when it exists. The event is consumed
		// either way.
		if (keyCode == CGlobal.g_nKeyOK || keyCode == 42) {
			if (m_rlL2Tiger != null)
				m_rlL2Tiger.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	protected void OnFlingLeft() {
		// A left fling opens the Level-2 view with code 12.
		OnLevel2Event((byte) 12);
	}

	protected void OnInput(String strInput) {
		super.OnInput(strInput);
	}

	/**
	 * 前一只
	 * 
	 * @return CGoods
	 */
	protected CGoods OnPrevGoods() {
		// Skips index goods, stepping back at most m_nLinesPerPage more times. If every step lands
		// on an index, the last one is returned.
		CGoods goods = super.OnPrevGoods();
		int nNum = 0;
		while (CGoods.IsZS(goods.m_nGoodsID)) {
			goods = super.OnPrevGoods();
			nNum++;
			if (nNum >= this.m_nLinesPerPage)
				break;
		}
		return goods;
	}

	protected void onMeasure(int widthMeasureSpec, int h) {
		// 重写画布大小时调用
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(h));
	}

	private int measureWidth(int widthMeasureSpec) {
		// Uses 320 when unspecified, the spec size when exact, and the smaller of 320 and the
		// limit under AT_MOST.
		int nResult = 320;
		int nSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int nSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		if (nSpecMode == MeasureSpec.EXACTLY) {
			nResult = nSpecSize;
		} else if (nSpecMode == MeasureSpec.AT_MOST) {
			nResult = Math.min(nResult, nSpecSize);
		}
		return nResult;
	}
	
	private int measureHeight(int heightMeasureSpec) {
		int nSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int nSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// The preferred height is 24 text ascents plus top spacing, padding and 10. For example,
		// an ascent of 15 with no padding and no spacing gives 370.
		int nLineHeight = (int) (-m_paint.ascent());
		int nResult = nLineHeight * 24 + CGlobal.m_nSpaceUp
				+ this.getPaddingTop() + this.getPaddingBottom() + 10;
		if (nSpecMode == MeasureSpec.EXACTLY) {
			nResult = nSpecSize;
		} else if (nSpecMode == MeasureSpec.AT_MOST) {
			nResult = Math.min(nResult, nSpecSize);
		}
		return nResult;
	}

	/**
	 * 下一只
	 * 
	 * @return CGoods
	 */
	protected CGoods OnNextGoods() {
		CGoods goods = super.OnNextGoods();
		int nNum = 0;
		while (CGoods.IsZS(goods.m_nGoodsID)) {
			goods = super.OnNextGoods();
			nNum++;
			if (nNum >= this.m_nLinesPerPage)
				break;
		}
		return goods;
	}

	/**
	 * 数据类型
	 * 
	 * @return short
	 */
	public short GetDataType() {
		// Request type for this block; GetMenuItem returns the same value.
		return 21803;
	}

	/**
	 * 菜单项
	 * 
	 * @return int
	 */
	public int GetMenuItem() {
		return 21803;
	}

	/**
	 * 数据长度
	 * 
	 * @return int
	 */
	public int GetDataLength() {
		// Eight bytes, matching the two ints WriteData writes.
		return 4 + 4;
	}

	/**
	 * 初始数据
	 * 
	 */
	protected void InitData() {
		super.InitData();
		// The index flag is recomputed for each new goods, and scrolling resets to the top.
		m_bIndex = CGoods.IsZS(m_goods.m_nGoodsID);
		m_nStart = 0;
	}

	/**
	 * 读数据
	 * 
	 * @param dis
	 * @param threadSocket
	 * @return boolean
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket threadSocket) {
		try {
			// A reply for a different goods id is ignored entirely, but the redraw below is still
			// posted.
			int nGoodsID = dis.readInt();
			if (nGoodsID == m_goods.m_nGoodsID) {
				byte bStatus = dis.readByte();
				// With bit 0x40 only the Level-2 flag and the one-time tip are handled, and
				// nothing further is read.
				if ((bStatus & 0x40) != 0) {
					m_bLevel2 = true;
					if (m_goods.m_isNeedShowTip
							&& m_nQuotel2Notified[0] < m_nQuotel2EndNotified[0]) {
						m_nQuotel2Notified[0]++;
						m_handler.post(new Runnable() {
							public void run() {
								getExpiryTip(219, 0, "");
							}
						});

					}
				} else if (bStatus != 0) {
					// Bit 0x02 carries the close price and name, which are also registered through
					// AddGoods2ZJ.
					if ((bStatus & 0x02) != 0) {
						m_goods.m_nClose = dis.readInt();
						m_goods.m_strName = cn.galvizo.CGlobal.ReadString(dis);
						CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID,
								m_goods.m_strName);
					}
					m_goods.m_nCountDynamic = dis.readInt();

					if ((bStatus & 0x08) != 0) {
						m_bIndexData = true;
					} else {
						m_bIndexData = false;
					}
					// Bit 0x10 tells the socket thread to exit.
					if ((bStatus & 0x10) != 0) {
						m_threadSocket.m_bExit = true;
					}

					int nNumBuy = dis.readInt();
					// Every (int price, long volume) pair is read so the stream stays aligned.
					// Only the first ten buy entries are kept in slots 0–9, and sell entries go
					// from slot 10 while the arrays have room.
					for (int i = 0; i < nNumBuy; i++) {
						int nPrice = dis.readInt();
						long lVol = dis.readLong();
						if (i < 10 && i < m_goods.m_pnMMP.length
								&& i < m_goods.m_pxMMPVol.length) {
							m_goods.m_pnMMP[i] = nPrice;
							m_goods.m_pxMMPVol[i].SetValue(lVol);
						}
					}
					int nNumsell = dis.readInt();
					for (int i = 0; i < nNumsell; i++) {
						int nPrice = dis.readInt();
						long lVol = dis.readLong();
						if (i + 10 < m_goods.m_pnMMP.length
								&& i + 10 < m_goods.m_pxMMPVol.length) {
							m_goods.m_pnMMP[i + 10] = nPrice;
							m_goods.m_pxMMPVol[i + 10].SetValue(lVol);
						}
					}
					// 买卖委托单队列
					m_nBuyCount = dis.readInt();
					// The raw count is kept for display as the order total, while at most 50
					// prices are read into the array.
					for (int i = 0; i < m_nBuyCount && i < 50; i++) {
						m_nBuyPrice[i] = dis.readInt();
					}
					m_nSellCount = dis.readInt();
					for (int i = 0; i < m_nSellCount && i < 50; i++) {
						m_nSellPrice[i] = dis.readInt();
					}
				}
			}
		} catch (Exception ex) {
			// Parse errors are only printed, and the UI update below still runs.
			ex.printStackTrace();
		}
		// Dismisses the progress dialog and refreshes the title, layout and drawing through
		// m_handler.
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.dismiss();
				ReSetTitle();
				requestLayout();
				invalidate();
			}
		});
		// Always returns true, even after a mismatch or an exception.
		return true;
	}

	/**
	 * 写数据
	 * 
	 * @param dos
	 */
	public void WriteData(DataOutputStream dos) {
		try {
			// The request is the goods id followed by a zero int, matching GetDataLength. Write
			// errors are ignored.
			dos.writeInt(m_goods.m_nGoodsID);
			dos.writeInt(0);
		} catch (Exception ex) {

		}
	}
}
