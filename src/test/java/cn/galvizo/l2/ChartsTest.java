/*
 * Tests a stock's detail screens. Each test logs in as a guest, opens a stock from the first
 * ranking list, and waits on the main looper until server replies fill the block's fields, which
 * it reads by reflection. Expected values come from the stub server's market data and from
 * stubs/data/charts.txt. The tests cover intraday minutes, K-line bars and indicators, ticks,
 * order statistics, financials, holdings, related boards, tips and stepping to the next stock.
 * Paid-only data is checked by setting the guest's paid flag on the server, keyed by imei: and the
 * device id.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.ctrl.CMenuGallery;
import cn.galvizo.ui.CBlock;
import cn.galvizo.ui.CBlockBargain;
import cn.galvizo.ui.CBlockDPTJ;
import cn.galvizo.ui.CBlockGrid;
import cn.galvizo.ui.CBlockInfoText;
import cn.galvizo.ui.CBlockJBM;
import cn.galvizo.ui.CBlockList;
import cn.galvizo.ui.CBlockOrderCount;
import cn.galvizo.ui.CBlockPicCur;
import cn.galvizo.ui.CBlockPicHis;
import cn.galvizo.ui.CBlockTip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.Market;
import stubs.News;

/** The stock's detail screens against the stand-in quote server's chart replies. */
@RunWith(FreshRunner.class)
public class ChartsTest extends AppTest
{
	static final String DEVICE = "860000000000004";

	/**
	 * The server's record of the stock that openStock opened; tests compute their expected values
	 * from it.
	 */
	Market.Goods goods;

	@Test
	public void intradayChartHoldsTheStubsMinutesAndMoneyFlowWhenPaid() throws Exception
	{
		CBlockPicCur cur = openStock(600519);
		// The list is fetched once and then polled, so the wait relies on the block filling this
		// same list in place.
		List<?> mins = (List<?>) get(cur, "m_vMinute");
		// Ready means all 240 minutes have arrived and the last one has a price.
		app.waitFor("240 minutes", () -> mins.size() == 240 && (Integer) get(mins.get(239), "m_nPrice") != 0);
		assertEquals(server.market.price(goods, 1), get(mins.get(0), "m_nPrice"));
		assertEquals(931, ((Number) get(mins.get(0), "m_sTime")).intValue());
		assertEquals(server.market.price(goods, 240), get(mins.get(239), "m_nPrice"));
		assertEquals(server.market.volume(goods, 240), get(mins.get(239), "m_lVolume"));
		Market.Snap day = server.market.snap(goods, 240);
		assertEquals(day.high, get(get(cur, "m_goods"), "m_nHigh"));
		assertEquals(day.low, get(get(cur, "m_goods"), "m_nLow"));
		// Volumes are compared as decoded XInt32 values on both sides.
		assertEquals(stubs.Bits.xvalue(day.vol), value(get(get(cur, "m_goods"), "m_xVolume")));
		// the day's news (07:50) is marked on the first minute
		assertEquals(12L, get(get(mins.get(0), "m_rInfo"), "m_nOffset"));
		// money flow: withheld for the unpaid guest, sent once paid
		assertTrue((Boolean) get(cur, "m_bLevel2"));
		// While money flow is withheld, the last minute's amount difference stays at zero.
		assertEquals(0L, get(mins.get(239), "m_lAmtDiff"));
		// the closed day's chart stops asking; back to the list and open the row again
		server.signIn.setPaid("imei:" + DEVICE, true);
		app.back();
		app.waitFor("ranking list", () -> app.block() instanceof CBlockGrid);
		ListView rows = find(app.block(), ListView.class);
		// The grid keeps the row that was opened, so clicking it again reopens the same stock.
		int row = (Integer) get(app.block(), "m_nCurrent");
		rows.performItemClick(null, row, row);
		app.waitFor("intraday chart", () -> app.block() instanceof CBlockPicCur);
		CBlockPicCur paid = (CBlockPicCur) app.block();
		List<?> again = (List<?>) get(paid, "m_vMinute");
		// Passes only once the level-2 flag has cleared and the last minute carries a non-zero
		// amount difference.
		app.waitFor("money flow", () -> !(Boolean) get(paid, "m_bLevel2") && again.size() == 240
				&& (Long) get(again.get(239), "m_lAmtDiff") != 0);
	}

	@Test
	public void crosshairOnTheIntradayChart() throws Exception
	{
		CBlockPicCur cur = openStock(0);
		// A one-second press counts as a long press and puts the crosshair on minute 120.
		touchMinute(cur, 120, 1000);
		assertEquals(120, get(cur, "m_nCheckPos"));
		draw(cur);
	}

	@Test
	public void newsMarkedOnTheIntradayChartOpensItsArticle() throws Exception
	{
		CBlockPicCur cur = openStock(600519);
		touchMinute(cur, 0, 1000);
		assertEquals(0, get(cur, "m_nCheckPos"));
		// The long press first puts the crosshair on minute 0, which carries the news mark; a
		// zero-length press there then opens that article.
		touchMinute(cur, 0, 0);
		app.waitFor("article", () -> app.block() instanceof CBlockInfoText && app.shows(News.byOffset(12).text));
	}

	/** Once the day's minutes are in: a press on minute m held for the given time (a long press puts the crosshair there). */
	private void touchMinute(CBlockPicCur cur, int m, long heldMillis) throws Exception
	{
		List<?> mins = (List<?>) get(cur, "m_vMinute");
		app.waitFor("240 minutes", () -> mins.size() == 240 && (Integer) get(mins.get(239), "m_nPrice") != 0);
		// Drawing lays out the chart, which sets the edge and price-area fields read below.
		draw(cur);
		float left = ((Number) get(cur, "m_nLeft")).floatValue(), right = ((Number) get(cur, "m_nRight")).floatValue();
		// The centre of minute m across 240 equal slots; with left 0, right 480 and m 120, x = 480
		// × 120.5 / 240 = 241.
		float x = left + (right - left) * (m + 0.5f) / 240;
		float y = (((Number) get(cur, "m_nTopP")).floatValue() + ((Number) get(cur, "m_nBottomP")).floatValue()) / 2;
		long t = SystemClock.uptimeMillis();
		cur.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper clock by the hold time lets any long-press timer fire before the
		// release.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(heldMillis));
		cur.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		app.idle();
	}

	@Test
	public void klineOnDayAndMinutePeriods() throws Exception
	{
		openStock(0);
		CBlockPicHis his = openKLine();
		List<?> days = (List<?>) get(his, "m_vDay");
		// The last day bar is today's and carries the server's close for day 0; the bar before it
		// has day 1's high.
		assertEquals(Market.TODAY, get(days.get(days.size() - 1), "m_nTime"));
		assertEquals(server.market.day(goods, 0).close, get(days.get(days.size() - 1), "m_nClose"));
		assertEquals(server.market.day(goods, 1).high, get(days.get(days.size() - 2), "m_nHigh"));
		// the day's volume, which the figures above the chart need
		assertEquals(stubs.Bits.xvalue(server.market.snap(goods, 240).vol), value(get(get(his, "m_goods"), "m_xVolume")));
		// the period buttons drawn above the chart: the fourth is 5 minutes
		tapPeriod(his, 3);
		// 240 minutes make 48 five-minute bars, and the last one must end at 1500 in the last four
		// digits of its time.
		app.waitFor("5-minute bars", () -> days.size() == 48 && (Integer) get(days.get(47), "m_nTime") % 10000 == 1500);
		assertTrue((Integer) get(days.get(47), "m_nTime") > (Integer) get(days.get(46), "m_nTime"));
		assertEquals((byte) 100, klineRequest().period);
		assertEquals(server.market.price(goods, 240), get(days.get(47), "m_nClose"));
	}

	@Test
	public void indicatorSwitchChangesWhatIsRequestedAndDrawn() throws Exception
	{
		openStock(0);
		CBlockPicHis his = openKLine();
		// The first request asks for indicator type 2; choosing item 2 of the dialog must change
		// it to 4.
		assertEquals(2, klineRequest().indType);
		menu("选择指标");
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dlg).clickOnItem(2);
		app.waitFor("KDJ request", () -> klineRequest().indType == 4);
		List<?> days = (List<?>) get(his, "m_vDay");
		// K and D from the stub, J = 3K - 2D worked out by the client, all within 0..100 (x1000)
		app.waitFor("KDJ values", () -> days.size() > 0 && kdj((long[]) get(days.get(days.size() - 1), "m_plInd")));
		// The indicator object's class name, less its first five characters, must read KDJ.
		assertEquals("KDJ", get(his, "m_pInd").getClass().getSimpleName().substring(5));
	}

	@Test
	public void changedParameterReachesTheNextKLineRequestAndSurvivesRestart() throws Exception
	{
		openStock(0);
		openKLine();
		assertEquals(5, klineRequest().params[0]);
		menu("设置指标");
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText first = (EditText) dlg.findViewById(R.id.e_paramnum1edt);
		long t = SystemClock.uptimeMillis();
		// The touch focuses the field. With the cursor at the end, delete removes the last digit
		// and the 7 key types 7, so 5 becomes 7 before OK.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		app.idle();
		first.setSelection(first.length());
		dlg.findViewById(R.id.edt_delete).performClick();
		dlg.findViewById(R.id.letter_7).performClick();
		dlg.findViewById(R.id.edt_ok).performClick();
		app.idle();
		// Clearing the log makes the wait see only a request sent after the change.
		server.requests.clear();
		app.waitFor("next K-line request", () -> server.requests.contains(0x52D3));
		assertEquals(7, klineRequest().params[0]);
		app.quit();
		// The stored slot is put back to 5 before restarting, so reading 7 afterwards proves that
		// the start loaded the saved value.
		CGlobal.m_pnParam[3] = 5;
		app.start();
		assertEquals(7, CGlobal.m_pnParam[3]);
	}

	@Test
	public void level2AnalysisWithheldForUnpaidShownForPaid() throws Exception
	{
		openStock(0);
		// The intraday request of type 0x5339 must have gone out before the bar switches to the
		// analysis.
		app.waitFor("intraday", () -> server.requests.contains(0x5339));
		bar("L2分析");
		CBlockPicHis his = (CBlockPicHis) app.block();
		List<?> days = (List<?>) get(his, "m_vDay");
		app.waitFor("bars up to today", () -> days.size() > 30 && (Integer) get(days.get(days.size() - 1), "m_nTime") == Market.TODAY);
		assertTrue((Boolean) get(his, "m_bLevel2"));
		long[] last = (long[]) get(days.get(days.size() - 1), "m_plInd");
		// While unpaid, all four indicator values of today's bar are zero.
		assertEquals(0, last[0] | last[1] | last[2] | last[3]);
		// m_BSIndTime must hold the time of the 21st bar from the end.
		assertEquals(get(days.get(days.size() - 21), "m_nTime"), get(his, "m_BSIndTime"));

		server.signIn.setPaid("imei:" + DEVICE, true);
		// The same block clears the flag and fills the values without being reopened.
		app.waitFor("withheld lifted", () -> !(Boolean) get(his, "m_bLevel2"));
		app.waitFor("values", () -> ((long[]) get(days.get(days.size() - 1), "m_plInd"))[0] != 0);
	}

	@Test
	public void ticksShowTheDaysLastTrades() throws Exception
	{
		openStock(0);
		menu("分笔");
		CBlockBargain b = (CBlockBargain) app.block();
		List<Market.Trade> trades = server.market.trades(goods, 240);
		Market.Trade lastTrade = trades.get(trades.size() - 1);
		// 21 ticks are expected, and the last one, at index 20, must match the last trade the
		// server lists for minute 240.
		app.waitFor("ticks", () -> count(get(b, "m_vBar")) == 21);
		Object last = ((List<?>) get(b, "m_vBar")).get(20);
		assertEquals(lastTrade.price, get(last, "m_nPrice"));
		assertEquals(lastTrade.time, get(last, "m_nTime"));
	}

	@Test
	public void orderStatisticsFromTheDaysTrades() throws Exception
	{
		openStock(0);
		bar("龙虎");
		CBlockOrderCount oc = (CBlockOrderCount) app.block();
		long buy = 0;
		// The expected buy amount covers trades with positive bs over minutes 0 to MINUTES, each
		// adding vol × price / 1000 with integer division; for example, vol 300 at price 12340
		// adds 3702.
		for (int m = 0; m <= Market.MINUTES; m++)
			for (Market.Trade t : server.market.trades(goods, m))
				if (t.bs > 0)
					buy += t.vol * t.price / 1000;
		// the buy side's total, and its four order sizes adding up to it
		long expected = buy;
		long[] tiers = (long[]) get(oc, "m_lBuyAmt");
		app.waitFor("statistics", () -> (Long) get(oc, "m_lSumBuyAmt") == expected
				&& tiers[0] + tiers[1] + tiers[2] + tiers[3] == expected);
		assertTrue((Integer) get(oc, "m_nSumBuyOrder") > 0);
	}

	@Test
	public void financials() throws Exception
	{
		openStock(0);
		menu("财务");
		CBlockJBM jbm = (CBlockJBM) app.block();
		Object[] x = (Object[]) get(jbm, "m_pxJBM");
		// Waits for the report date. The other slots are checked against fixed columns of the
		// goods' charts.txt line: slot 1 against column 2, slot 7 against ltg, and slot 11 against
		// column 5.
		app.waitFor("report", () -> value(x[0]) == 20260930);
		String[] report = report(goods.id);
		assertEquals(Long.parseLong(report[2]), value(x[1]));
		assertEquals(goods.ltg(), value(x[7]));
		assertEquals(Long.parseLong(report[5]), value(x[11]));
		// The text of m_vFHSP must contain the first three characters of column 6.
		assertTrue(((List<?>) get(jbm, "m_vFHSP")).toString().contains(report[6].substring(0, 3)));
	}

	@Test
	public void holdings() throws Exception
	{
		openStock(0);
		menu("道破天机");
		CBlockDPTJ dptj = (CBlockDPTJ) app.block();
		long[] v = (long[]) get(dptj, "m_plDPTJ");
		String[] report = report(goods.id);
		// The expected shares are ltg × column 7 / 1000, allowed to differ by shares / 100000; for
		// example, 10000000 shares give a tolerance of 100.
		long shares = goods.ltg() * Long.parseLong(report[7]) / 1000;
		app.waitFor("holdings", () -> v[2] != 0);
		assertEquals(shares, v[2], shares / 100000);
	}

	@Test
	public void relatedBoardsOpenABoardsGrid() throws Exception
	{
		openStock(600036);
		menu("板块联想");
		app.waitFor("boards", () -> app.shows("行业板块"));
		TextView bank = null;
		// Among the texts containing the board name, the last one starting with ■ is the board
		// entry to tap.
		for (TextView v : AppDriver.texts(app.root(), "银行"))
			if (v.getText().toString().startsWith("■"))
				bank = v;
		assertNotNull(bank);
		bank.performClick();
		app.waitFor("board grid", () -> app.block() instanceof CBlockGrid && rowId(0) != 0);
		int[] members = server.market.board("银行").members;
		for (int row = 0; row < members.length; row++)
			assertTrue(contains(members, rowId(row)));
		// Every grid row must be a board member, and the row after the last member must be empty.
		assertEquals(0, rowId(members.length));
	}

	@Test
	public void nextDayTip() throws Exception
	{
		openStock(0);
		menu("明日提示");
		app.waitFor("tip", () -> app.block() instanceof CBlockTip && count(get(app.block(), "m_vTip")) > 0);
		String lines = "";
		for (Object line : (List<?>) get(app.block(), "m_vTip"))
			lines += get(line, "m_strTip") + "\n";
		assertTrue(lines, lines.contains("12/16 明日提示"));
		assertTrue(lines, lines.contains("均线"));
	}

	@Test
	public void nextStockFromTheRankingList() throws Exception
	{
		openStock(0);
		int first = goods.id;
		// The right key steps to the next row of the ranking list that is kept behind the chart.
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		int second = rowId(1);
		assertEquals(second, get(get(app.block(), "m_goods"), "m_nGoodsID"));
		// The chart request must now begin with the new stock's id.
		app.waitFor("next stock's chart", () -> requestedId(0x5339) == second);
		assertTrue(first != second);
		// the title's right arrow steps on to the row after
		app.root().findViewById(R.id.title_right).performClick();
		app.idle();
		int third = rowId(2);
		assertEquals(third, get(get(app.block(), "m_goods"), "m_nGoodsID"));
		app.waitFor("third stock's chart", () -> requestedId(0x5339) == third);
	}

	// ---------------------------------------------------------------------------------------------

	/** Logs in as a guest, opens the 涨跌 ranking (沪深Ａ股) from the home gallery and taps the row of goods id (0: the first row). */
	private CBlockPicCur openStock(int id) throws Exception
	{
		app.startAsGuest(DEVICE);
		CMenuGallery gallery = find(app.root(), CMenuGallery.class);
		gallery.performItemClick(null, 8, 8);
		app.waitFor("ranking menu", () -> app.block() instanceof CBlockList);
		ListView menu = find(app.block(), ListView.class);
		menu.performItemClick(null, 0, 0);
		app.waitFor("ranking rows", () -> app.block() instanceof CBlockGrid && rowId(0) != 0);
		int row = 0;
		// Scans rows until the id matches; a 0 from rowId means the page ended without it.
		while (id != 0 && rowId(row) != id)
			assertTrue("goods " + id + " not on the first page", rowId(++row) != 0);
		goods = server.market.get(rowId(row));
		ListView rows = find(app.block(), ListView.class);
		rows.performItemClick(null, row, row);
		app.waitFor("intraday chart", () -> app.block() instanceof CBlockPicCur);
		return (CBlockPicCur) app.block();
	}

	private static boolean kdj(long[] v)
	{
		// K and D lie in 1..100000, J equals 3K − 2D, and the fourth slot is 0; for example, K
		// 60000 and D 50000 give J 80000.
		return v[0] > 0 && v[0] <= 100000 && v[1] > 0 && v[1] <= 100000 && v[2] == 3 * v[0] - 2 * v[1] && v[3] == 0;
	}

	private static long value(Object xint)
	{
		return ((cn.galvizo.BitEncode.XInt32) xint).GetValue();
	}

	private static boolean contains(int[] a, int v)
	{
		for (int x : a)
			if (x == v)
				return true;
		return false;
	}

	/** The goods' line of stubs/data/charts.txt. */
	private static String[] report(int id) throws Exception
	{
		// The path is relative to the working directory; lines are tab-separated, with the goods
		// id first.
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/data/charts.txt")))
			if (line.startsWith(id + "\t"))
				return line.split("\t");
		throw new AssertionError("no report for " + id);
	}

	private int rowId(int row)
	{
		CBlock grid = app.block() instanceof CBlockGrid ? app.block() : app.block().m_blockBack;
		Object[] lines = (Object[]) get(grid, "m_pLine");
		// 0 stands for no line at that row, including rows past the end of the array.
		return lines == null || row >= lines.length || lines[row] == null ? 0 : (Integer) get(lines[row], "m_nGoodsID");
	}

	private CBlockPicHis openKLine()
	{
		menu("k线");
		app.waitFor("K-line", () -> app.block() instanceof CBlockPicHis);
		CBlockPicHis his = (CBlockPicHis) app.block();
		List<?> days = (List<?>) get(his, "m_vDay");
		app.waitFor("day bars up to today", () -> days.size() > 0 && (Integer) get(days.get(days.size() - 1), "m_nTime") == Market.TODAY);
		return his;
	}

	/** Opens the stock pop-up (MENU key) and taps one of its items. */
	private void menu(String item)
	{
		// The pop-up's items appear only after the key, so the item's text is waited for before
		// clicking.
		app.key(KeyEvent.KEYCODE_MENU);
		app.waitFor("pop-up item " + item, () -> app.shows(item));
		app.click(item);
	}

	/** Taps a button of the menu bar at the bottom. */
	private void bar(String label)
	{
		app.waitFor("bar item " + label, () -> app.shows(label));
		app.clickParentOf(label);
	}

	private void tapPeriod(CBlockPicHis his, int index)
	{
		app.waitFor("chart laid out", () -> his.getWidth() > 0);
		draw(his);
		android.graphics.Rect r = (android.graphics.Rect) get(his, "m_AllPointRect");
		// The button row is one small-font line high; Robolectric's legacy graphics measure fonts 0 high,
		// so the row gets a device's line height (17 px) here.
		float h = 17;
		set(his, "S_SUBTITLEHEIGHT", h);
		// Seven equal buttons span the chart rect, and x is the centre of the given button; for
		// example, width 700 and index 3 give left + 350.
		float x = r.left + r.width() / 7f * (index + 0.5f);
		float y = ((Number) get(his, "m_nTop")).floatValue() + h / 2;
		long t = SystemClock.uptimeMillis();
		his.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A release 50 ms after the press makes a short tap.
		his.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		app.idle();
	}

	/** Draws the block as the screen would, which lays out its chart areas. */
	private static void draw(View v)
	{
		// Bitmap creation fails for a zero width or height, so the view must already be laid out;
		// tapPeriod waits for that.
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(bm));
	}

	/** The last K-line request's fields. */
	private KLineRequest klineRequest()
	{
		return new KLineRequest(server.lastBodies.get(0x52D3));
	}

	static class KLineRequest
	{
		int id, period, indType;
		int[] ma = new int[3];
		int[] params;

		/**
		 * Reads the big-endian body in this order: a 4-byte goods id, 11 skipped bytes, the period
		 * byte, 12 skipped bytes, three shorts into ma, the indicator-type byte, then a count byte
		 * and that many short parameters.
		 */
		KLineRequest(byte[] body)
		{
			try
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
				id = in.readInt();
				in.skipBytes(1 + 1 + 4 + 4 + 1);
				period = in.readByte();
				in.skipBytes(2 + 4 + 4 + 1 + 1);
				for (int i = 0; i < 3; i++)
					ma[i] = in.readShort();
				indType = in.readByte();
				params = new int[in.readByte()];
				for (int i = 0; i < params.length; i++)
					params[i] = in.readShort();
			}
			catch (java.io.IOException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** The goods id that starts the last request body of a type. */
	private int requestedId(int type)
	{
		byte[] b = server.lastBodies.get(type);
		// Builds a big-endian int from the first four bytes, so 00 00 01 02 gives 258; returns 0
		// when no body of that type was seen.
		return b == null ? 0 : (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
	}

	private static int count(Object list)
	{
		return list == null ? 0 : ((List<?>) list).size();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type)
	{
		// Returns the first visible match, depth-first; the children of a hidden group are still
		// searched.
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	private static void set(Object o, String name, Object value)
	{
		try
		{
			// Looks only at the object's own class, unlike get, which also searches superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A field of the app's object, by name, from its class or a superclass. */
	private static Object get(Object o, String name)
	{
		// Walks from the runtime class up through each superclass until one of them declares the
		// field.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				// look further up
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		throw new IllegalArgumentException("no field " + name);
	}
}
