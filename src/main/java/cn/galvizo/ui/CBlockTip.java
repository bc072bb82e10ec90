/*
 * Shows the tip lines the server sends for one goods and data period, and lets the user page
 * through them. InitData clears the state, then WriteData sends the goods ID and period as the
 * 6-byte request that GetDataType tags as 805. ReadData parses the reply on the socket thread and
 * builds the new line list there. It hands the list to the UI through m_handler, and
 * SetContentView or OnDraw then render one page of m_nLinesPerPage rows starting at m_nStart.
 * m_vTip and m_nStart are the shared state, and up/down keys move m_nStart a page at a time.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class CBlockTip extends CBlockGoods
{
	// 当前绘制的开始行号
	private int m_nStart = 0;

	// 数据周期
	private short m_sDataType = 0;

	/**
	 * One display row. Header rows carrying the formatted date use CGlobal.g_rgbNameCode, and rows
	 * of tip text use CGlobal.g_rgbText.
	 */
	class CTipLine
	{
		int m_nRGB; // 行提示信息颜色
		String m_strTip; // 行提示信息

		CTipLine(int nRGB, String strTip)
		{
			m_nRGB = nRGB;
			m_strTip = strTip;
		}
	}

	/**
	 * ReadData fills a separate vector and assigns it here through m_handler, so the list is
	 * swapped in a single step on the handler's thread rather than grown in place.
	 */
	private Vector<CTipLine> m_vTip = new Vector<CTipLine>(); // 明日提示

	public CBlockTip(Context context)
	{
		super(context);

		// Both gesture fields are created together, and only when neither exists yet.
		if (m_gesturedetector == null && m_GestureListener == null)
		{
			m_GestureListener = new GoodsGestureListener();
			m_gesturedetector = new GestureDetector(m_GestureListener);
		}

		setFocusable(true); // 使组件具有焦点，不然按键接收不了
	}

	public CBlockTip(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (m_gesturedetector == null && m_GestureListener == null)
		{
			m_GestureListener = new GoodsGestureListener();
			m_gesturedetector = new GestureDetector(m_GestureListener);
		}
	}

	public boolean OnReSume(CBlock blockBack)
	{
		boolean bResult = false;

		// Only a CBlockTip source can hand over its period; any other block makes this return
		// false without calling the parent.
		if (blockBack instanceof CBlockTip) // 可以接收参数
		{
			if (super.OnReSume(blockBack)) // 先由父类处理
			{
				// Takes the source block's back link and data period, so the restored view
				// requests the same period, and starts again from the first row.
				InitBlockTip(blockBack.m_blockBack,
						((CBlockTip) blockBack).m_sDataType);

				blockBack.ReSetTitle();

				bResult = true;
			}
		}

		return bResult;
	}

	// 初始化board
	protected void InitBlockTip(CBlock blockBack, short sDataType)
	{
		m_blockBack = blockBack;

		m_sDataType = sDataType;

		m_nStart = 0; // 滚动行数清0

		m_bCanSetGoods = true;

		m_strBlockTitle = "明日提示";
	}

	public void SetContentView()
	{
		removeAllViews(); // 移除布局中的所有组件

		setOrientation(VERTICAL);

		String strDataType;
		// Maps the period code to its label: 1 weekly, 2 monthly, 100 to 103 the minute periods,
		// and any other value daily. OnDraw repeats the same mapping.
		if (m_sDataType == 1)
			strDataType = "周线";
		else if (m_sDataType == 2)
			strDataType = "月线";
		else if (m_sDataType == 100)
			strDataType = "5分钟线";
		else if (m_sDataType == 101)
			strDataType = "15分钟线";
		else if (m_sDataType == 102)
			strDataType = "30分钟线";
		else if (m_sDataType == 103)
			strDataType = "60分钟线";
		else
			strDataType = "日线";

		// 设置标题
		TextView rTextView = new TextView(getContext());

		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		rTextView.setLayoutParams(Params);
		rTextView.setTextSize(CGlobal.g_FontSize);
		// The name is filled in by ReadData from the reply; while it is empty, a CField built from
		// the goods ID supplies the title text instead.
		if (m_goods.m_strName.length() != 0)
			rTextView.setText(m_goods.m_strName + " - " + strDataType);
		else
		{
			CField field = new CField(m_paint);
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = -2;
			field.m_lValue = m_goods.m_nGoodsID;

			rTextView.setText(field.GetString() + " - " + strDataType);
		}

		// 加入布局
		addView(rTextView);

		int nSize = m_vTip.size();

		// Adds at most one page of rows from m_nStart and stops early at the end of the list. For
		// example, with 12 lines, 5 per page and start 10, only rows 10 and 11 are added.
		for (int nLine = 0; nLine < m_nLinesPerPage; nLine++)
		{
			int nPos = m_nStart + nLine;
			if (nPos >= nSize)
				break;

			CTipLine tl = m_vTip.elementAt(nPos);

			TextView rTextView1 = new TextView(getContext());

			LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			rTextView1.setLayoutParams(Params1);
			rTextView1.setTextSize(CGlobal.g_FontSize);
			rTextView1.setTextColor(tl.m_nRGB);
			rTextView1.setText(tl.m_strTip);

			addView(rTextView1);
		}
	}

	// 计算自己控件的宽高
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{ // 表示设置了精确的值
			result = specSize;
		}
		else
		{
			// When the width is not exact it defaults to 320 and is capped by an AT_MOST limit.
			// Five pixels are then taken off in every mode, so EXACTLY 480 gives 475.
			result = 320;
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		return result - 5;
	}

	private int measureHeight(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int mAscent = (int) (-m_paint.ascent()); // ascent是负值

		if (specMode == MeasureSpec.EXACTLY)
		{ // 表示设置了精确的值
			result = specSize;
		}
		else
		{
			// Estimates one text ascent per tip line plus 7 more, then adds the top spacing, the
			// padding and 10. For example, 4 lines with an ascent of 12 and no spacing or padding
			// give 11*12+10 = 142.
			result = (m_vTip.size() + 7) * mAscent
					+ CGlobal.m_nSpaceUp + getPaddingTop()
					+ getPaddingBottom() + 10;

			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	protected void OnDraw(Canvas canvas)
	{
		float fTextY, fGap;

		String strDataType;
		if (m_sDataType == 1)
			strDataType = "周线";
		else if (m_sDataType == 2)
			strDataType = "月线";
		else if (m_sDataType == 100)
			strDataType = "5分钟线";
		else if (m_sDataType == 101)
			strDataType = "15分钟线";
		else if (m_sDataType == 102)
			strDataType = "30分钟线";
		else if (m_sDataType == 103)
			strDataType = "60分钟线";
		else
			strDataType = "日线";

		m_paint.setTextSize(CGlobal.g_FontSize);
		
		// The first baseline sits one ascent below the padding and top spacing. Subtracting the
		// negative ascent pushes the text down, so its top starts at that offset.
		fGap = getPaddingTop() + CGlobal.m_nSpaceUp
			- m_paint.ascent(); //绘制起始y偏移，ascent()是负值

		// 左上角显示股票名称代码
		fTextY = fGap;

		// With a known name, only the period label is drawn at m_nWidthLogo. Otherwise the field
		// is drawn first, and the label is placed right after its measured width.
		if (m_goods.m_strName.length() != 0)
		{
			m_paint.setColor(CGlobal.g_rgbHighlight);
			m_paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(strDataType, m_nWidthLogo, fTextY, m_paint);
		}
		else
		{
			CField field = new CField(m_paint);
			field.m_nGoodsID = m_goods.m_nGoodsID;
			field.m_sID = -2;
			field.m_lValue = m_goods.m_nGoodsID;

			field.Draw(canvas, m_nWidthLogo, fTextY, Paint.Align.LEFT);

			m_paint.setTextAlign(Paint.Align.LEFT);
			m_paint.setColor(CGlobal.g_rgbHighlight);
			canvas.drawText(strDataType,
					m_nWidthLogo + m_paint.measureText(field.GetString()),
					fTextY, m_paint);
		}

		int nTip = m_vTip.size();
		for (int nLine = 0; nLine < m_nLinesPerPage; nLine++)
		{
			int nPos = m_nStart + nLine;
			if (nPos >= nTip)
				break;

			// nLine counts from the top of the page, not from the list, so the first visible row
			// always sits one line height plus 1 pixel under the header baseline.
			fTextY = m_nLineHeight * (nLine + 1) + fGap + 1;

			CTipLine tl = m_vTip.elementAt(nPos);
			m_paint.setColor(tl.m_nRGB);
			// 明日提示左对齐
			m_paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(tl.m_strTip, 0, fTextY, m_paint);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// With L2 permission, the OK key or key code 42 clicks the first button that exists of
		// m_rlL2Minute and m_rlLevel2. If neither exists, it calls OnPicCurEvent(false) only when
		// m_goods.IsHK() is true. Without permission, it calls OnPicCurEvent(false) directly. The
		// key is passed to the parent in every case.
		if (keyCode == CGlobal.g_nKeyOK || keyCode == 42)
		{
			if (CGlobal.HasL2Permission() == true)
			{ // 有二级权限
				if (m_rlL2Minute != null)
					m_rlL2Minute.performClick();
				else if (m_rlLevel2 != null)
					m_rlLevel2.performClick();
				else if (m_goods != null && m_goods.IsHK()) // 若没有二级功能按钮，但是港股的话，只显示当前一级行情图
					OnPicCurEvent(false);
			}
			else
				OnPicCurEvent(false);
		}

		return super.onKeyDown(keyCode, event);
	}

	// 上下滚动左右切换股票
	protected void OnKeyDown(int keyCode)
	{
		if (keyCode == CGlobal.g_nKeyUp || keyCode == CGlobal.g_nKeyDown)
		{
			int nTip = m_vTip.size();

			// Paging happens only when there are more lines than fit on one page; keys other than
			// up and down go to the parent.
			if (nTip > m_nLinesPerPage)
			{
				int nOldStart = m_nStart;
				if (keyCode == CGlobal.g_nKeyUp)
				{
					// Moves back one page. A negative result from a non-zero start clamps to 0,
					// while a start of 0 wraps to the last full page. With 12 lines and 5 per
					// page, start 0 becomes 7, 3 becomes 0, and 7 becomes 2.
					m_nStart -= m_nLinesPerPage;
					if (m_nStart < 0)
					{
						if (nOldStart > 0)
							m_nStart = 0;
						else
							m_nStart = nTip - m_nLinesPerPage;
					}
				}
				else
				{
					// Moves forward one page. Passing the end wraps to 0, and a page that would
					// reach the end snaps to the last full page. With 12 lines and 5 per page, 0
					// becomes 5, 5 becomes 7, and 7 becomes 0.
					m_nStart += m_nLinesPerPage;
					if (m_nStart >= nTip)
						m_nStart = 0;
					else if (m_nStart + m_nLinesPerPage >= nTip)
						m_nStart = nTip - m_nLinesPerPage;
				}
			}
		}
		else
			super.OnKeyDown(keyCode);
	}

	protected void OnInput(String strInput)
	{
		super.OnInput(strInput);
	}

	protected void OnFlingLeft()
	{
		OnCPXEvent(); // 切换到K线
	}

	/* 消息机制 */
	public int GetMenuItem()
	{
		// Encodes the period in the menu item, so weekly (1) gives 1001 and period 100 gives
		// 100001.
		return 1 + 1000 * m_sDataType;
	}

	protected void ChangeScrollPos(int nPos)
	{
	}

	protected void AddButton()
	{
	}

	public boolean OnMenuEvent(int menuId)
	{
		return super.OnMenuEvent(menuId);
	}

	/* 接口部分 */

	// 初始化
	protected void InitData()
	{
		// Clearing m_bSocketed makes GetDataType return the request type again, and the earlier
		// failure flag is dropped.
		m_bOutofTest = false;

		m_bSocketed = false;

		// 清空数据
		m_vTip.removeAllElements();

		// 滚动清为0
		m_nStart = 0;
	}

	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		try
		{
			int nGoodsID = dis.readInt(); // 品种代码
			short sDataType = dis.readShort(); // 数据类型

			// A reply for another goods or period is skipped, but the final post still dismisses
			// the progress dialog and repaints.
			if (nGoodsID == m_goods.m_nGoodsID && sDataType == m_sDataType)
			{
				// 数据状态
				int nStatus = dis.readByte();

				// 数据失败
				if ((nStatus & 0x80) != 0)
				{
					m_bOutofTest = true;

					final short sOperType = dis.readShort(); // 操作状态类型
					final String strOperText = CGlobal.ReadString(dis); // 操作状态文本

					m_strOutofTest = CGlobal.ReadString(dis);

					m_bSocketed = true;

					ts.m_bExit = true;

					m_handler.post(new Runnable()
					{
						public void run()
						{
							if (m_progress != null)
								m_progress.dismiss();

							OperationTip(m_blockBack, 101,
									m_strOutofTest, sOperType, strOperText);
							requestLayout();
							invalidate();
						}
					});

					return true;
				}

				// 有数据
				if ((nStatus & 1) != 0)
				{
					// 品种名称代码
					m_goods.m_strName = CGlobal.ReadString(dis);
					// 加入到关注品种列表
					CGlobal.AddGoods2ZJ(m_goods.m_nGoodsID, m_goods.m_strName);

					final Vector<CTipLine> vNewTip = new Vector<CTipLine>();

					// 第一个日期
					int nDate = dis.readInt();

					// 第一个提示
					String strTip = CGlobal.ReadString(dis);

					if (nDate > 0 && strTip.length() > 0)
					{
						String str;

						// For periods below 100, the date splits into its hundreds pair and its
						// last two digits. Minute periods split their last six digits into three
						// pairs, shown as a/bb:cc.
						if (m_sDataType < 100)
						{
							str = String.valueOf((nDate % 10000) / 100) + "/"
									+ CGlobal.Int2String(nDate % 100, 2);
						}
						else
						{
							str = String.valueOf((nDate % 1000000) / 10000) + "/"
									+ CGlobal.Int2String((nDate % 10000) / 100, 2)
									+ ":" + CGlobal.Int2String(nDate % 100, 2);
						}

						str += " 明日提示";

						CTipLine tl = new CTipLine(CGlobal.g_rgbNameCode, str); // 日期和明日提示信息分开
						vNewTip.addElement(tl);

						Vector<String> vTip = new Vector<String>();
						CreateTipArray(strTip, vTip);// 如果提示信息导致换行，则处理换行

						for (int i = 0; i < vTip.size(); ++i)
						{
							tl = new CTipLine(CGlobal.g_rgbText, vTip.elementAt(i));
							vNewTip.addElement(tl);
						}
					}

					// 第二个日期
					nDate = dis.readInt();

					// 第二个提示
					strTip = CGlobal.ReadString(dis);
					if (nDate > 0 && strTip.length() > 0)
					{
						String str;
						if (m_sDataType < 100)
						{
							str = String.valueOf((nDate % 10000) / 100) + "/"
									+ CGlobal.Int2String(nDate % 100, 2);
						}
						else
						{
							str = String.valueOf((nDate % 1000000) / 10000) + "/"
									+ CGlobal.Int2String((nDate % 10000) / 100, 2)
									+ ":" + CGlobal.Int2String(nDate % 100, 2);
						}

						str += " 明日提示";

						CTipLine tl = new CTipLine(CGlobal.g_rgbNameCode, str);
						vNewTip.addElement(tl);

						Vector<String> vTip = new Vector<String>();
						CreateTipArray(strTip, vTip);

						for (int i = 0; i < vTip.size(); ++i)
						{
							tl = new CTipLine(CGlobal.g_rgbText, vTip.elementAt(i));
							vNewTip.addElement(tl);
						}
					}

					// Set only when data is present. A status with neither bit set leaves
					// GetDataType requesting again, and the thread keeps running.
					m_bSocketed = true;

					ts.m_bExit = true;

					// Assigned on the handler thread, so drawing only ever sees a complete list.
					m_handler.post(new Runnable()
					{
						public void run()
						{
							m_vTip = vNewTip;
						}
					});
				}
			}
		}
		catch (Exception e)
		{
		}

		// Runs after every path except the failure return: it dismisses progress, refreshes the
		// title and asks for a new layout and draw.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				if (m_progress != null)
					m_progress.dismiss();

				ReSetTitle();

				requestLayout();
				invalidate();
			}
		});

		return true;
	}

	public void WriteData(DataOutputStream dos)
	{
		try
		{
			// Writes a 4-byte int and a 2-byte short, the 6 bytes that GetDataLength reports.
			m_bOutofTest = false;

			dos.writeInt(m_goods.m_nGoodsID); // 品种代码
			dos.writeShort(m_sDataType); // 数据周期
		}
		catch (Exception e)
		{
		}
	}

	public int GetDataLength()
	{
		return 6;
	}

	public short GetDataType()
	{
		// Returns 805 until a reply has been handled, then 0.
		if (m_bSocketed)
			return 0; // 下一个数据包

		return 805; // 明日提示
	}
}
