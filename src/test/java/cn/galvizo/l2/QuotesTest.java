/*
 * Checks market rankings, board members, search and the quote pages against the stub market,
 * comparing the app's goods with what server.market computes for the same goods and time. Tests
 * act through the private helpers tap, clickItem and search, each of which calls app.idle() after
 * acting so that queued work runs. gridRequest parses the last body the server recorded for
 * message 0x539D, so a test can check the group, sort, board name and page offset the app asked
 * for. Every test starts as a guest with DEVICE.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvizo.data.CGoods;
import cn.galvizo.ui.CBlockGrid;
import cn.galvizo.ui.CBlockList;
import cn.galvizo.ui.CBlockPicCur;
import cn.galvizo.ui.CBlockQuote;
import cn.galvizo.ui.CBlockQuoteL2;
import cn.galvizo.ui.CBlockSearch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Market;

@RunWith(FreshRunner.class)
public class QuotesTest extends AppTest
{
	static final String DEVICE = "860000000000003";

	@Before
	public void startAsGuest() throws Exception
	{
		app.startAsGuest(DEVICE);
	}

	@Test
	public void rankingFromTheMarketMenuIsSortedByRiseAndPages() throws Exception
	{
		tap("市场");
		assertTrue(app.block() instanceof CBlockList);
		tap("涨跌");
		clickItem("沪深Ａ股(60)");
		assertTrue(app.block() instanceof CBlockGrid);
		// The expected order comes from the stub itself: group 0 with no name, sorted by 42, the
		// sort value the request is checked to carry two lines below.
		List<Market.Goods> sorted = server.market.sort(server.market.group(0, ""), 42);
		ListView list = app.list();
		app.waitFor("first page", () -> AppDriver.rows(list).size() == 20);
		assertEquals(42, gridRequest().sort);
		for (int i = 0; i < 20; i++)
			assertEquals(sorted.get(i).name, AppDriver.rows(list).get(i).get("column0_one"));
		// Position 20 is one past the 20 data rows, and the view the adapter builds there is
		// searched for the next-page link.
		View footer = list.getAdapter().getView(20, null, list);
		AppDriver.texts(footer, "下一页>").get(0).performClick();
		app.idle();
		// The second page holds whatever the first page left: sorted.size() - 20 rows, matched
		// against sorted from index 20 on.
		app.waitFor("second page", () -> AppDriver.rows(list).size() == sorted.size() - 20);
		assertEquals(20, gridRequest().offset);
		for (int i = 20; i < sorted.size(); i++)
			assertEquals(sorted.get(i).name, AppDriver.rows(list).get(i - 20).get("column0_one"));
	}

	@Test
	public void leavingTheFuturesListKeepsTheSortChosenForStocks() throws Exception
	{
		tap("市场");
		tap("涨跌");
		clickItem("沪深Ａ股(60)");
		ListView list = app.list();
		app.waitFor("first page", () -> AppDriver.rows(list).size() == 20);
		app.tapExact(app.root(), "涨跌");
		// Tapping the column header changes the stock list's request from sort 42 to 41. The test
		// waits on the recorded request rather than the rows.
		app.waitFor("sorted by 涨跌", () -> requested(0, 41));
		app.back();
		clickItem("股指期货(619)");
		// The futures list asks for group 19 with sort 42. On return, the stock list must again
		// ask for 41, so its own sort survived the visit.
		app.waitFor("futures list", () -> requested(19, 42));
		app.back();
		clickItem("沪深Ａ股(60)");
		app.waitFor("stock list sorted by 涨跌 again", () -> requested(0, 41));
	}

	@Test
	public void boardDetailListsTheBoardMembers() throws Exception
	{
		tap("市场");
		tap("板块");
		clickItem("板块全景");
		ListView boards = app.list();
		app.waitFor("boards", () -> AppDriver.rows(boards).size() == 4);
		// The board row is found by name, because only the row count of 4 is fixed. If no row
		// matches, get() throws once row passes the end.
		int row = 0;
		while (!"银行".equals(AppDriver.rows(boards).get(row).get("column0_one")))
			row++;
		boards.performItemClick(boards.getAdapter().getView(row, null, boards), row, row);
		app.idle();
		app.waitFor("board chart", () -> app.block() instanceof CBlockPicCur);
		tap("细节");
		assertTrue(app.block() instanceof CBlockGrid);
		ListView list = app.list();
		Market.Goods bank = server.market.board("银行");
		app.waitFor("members", () -> AppDriver.rows(list).size() == bank.members.length);
		// A negative group is the case in which the request carries a board name, which
		// gridRequest reads right after the group byte.
		assertEquals(-15, gridRequest().group);
		assertEquals("银行", gridRequest().name);
		List<Market.Goods> sorted = server.market.sort(server.market.group(-15, "银行"), 42);
		for (int i = 0; i < sorted.size(); i++)
			assertEquals(sorted.get(i).name, AppDriver.rows(list).get(i).get("column0_one"));
	}

	@Test
	public void searchByCodeOpensTheIntradayChart()
	{
		search("600000");
		app.waitFor("chart", () -> app.block() instanceof CBlockPicCur);
		assertEquals(600000, app.block().GetGoods().m_nGoodsID);
	}

	@Test
	public void searchByPinyinListsEveryMatch()
	{
		search("BGGF");
		app.waitFor("search list", () -> app.shows("宝钢股份"));
		assertTrue(app.block() instanceof CBlockSearch);
		assertTrue(app.shows("包钢股份"));
		assertTrue(app.shows("600010"));
	}

	@Test
	public void searchForAnHKCodeAsksTheHKStation()
	{
		search("HK0700");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getWindow().getDecorView().findViewById(R.id.edt_ok).performClick();
		app.idle();
		app.waitFor("chart", () -> app.block() instanceof CBlockPicCur);
		assertEquals(3000700, app.block().GetGoods().m_nGoodsID);
		// After the HK code is confirmed in the dialog, the first byte of the last 0x61A9 body
		// must be 3.
		assertEquals(3, server.lastBodies.get(0x61A9)[0]);
	}

	@Test
	public void searchWithoutMatchShowsTheAlert()
	{
		search("QQQQ");
		app.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(app.dialogMessage().contains("QQQQ匹配不成功"));
	}

	@Test
	public void fiveLevelQuotePageShowsTheBook()
	{
		openChart("600036");
		tap("菜单");
		tap("行情");
		// The block can be on screen before its quote arrives, so the wait also requires a price
		// above zero.
		app.waitFor("quote", () -> app.block() instanceof CBlockQuote && app.block().GetGoods().m_nPrice > 0);
		Market.Goods g = server.market.get(600036);
		Market.Snap s = server.market.snap(g, server.market.now);
		long[][] book = server.market.book(g, server.market.now, 5);
		CGoods q = app.block().GetGoods();
		assertEquals(s.price, q.m_nPrice);
		assertEquals(s.high, q.m_nHigh);
		assertEquals(s.low, q.m_nLow);
		// The app keeps the book in one 20-slot array, with one side counting down from index 9
		// and the other counting up from 10. The stub's 5-level book puts that second side at
		// 5..9. So level i maps book[*][i] to slot 9 - i and book[*][5 + i] to slot 10 + i: for
		// example, book[0][5] goes to m_pnMMP[10].
		for (int i = 0; i < 5; i++)
		{
			assertEquals(book[0][i], q.m_pnMMP[9 - i]);
			assertEquals(book[1][i], q.m_pxMMPVol[9 - i].GetValue());
			assertEquals(book[0][5 + i], q.m_pnMMP[10 + i]);
			assertEquals(book[1][5 + i], q.m_pxMMPVol[10 + i].GetValue());
		}
	}

	@Test
	public void tenLevelPageIsWithheldForAnUnpaidUser()
	{
		openChart("600036");
		tap("十档");
		assertTrue(app.block() instanceof CBlockQuoteL2);
		CGoods q = app.block().GetGoods();
		// The wait ends when the block clears m_isNeedShowTip. By then 0x552B must have been
		// requested, and every one of the 20 price slots must still be 0.
		app.waitFor("rights tip", () -> !q.m_isNeedShowTip);
		assertTrue(server.requests.contains(0x552B));
		for (int i = 0; i < 20; i++)
			assertEquals(0, q.m_pnMMP[i]);
	}

	@Test
	public void tenLevelPageIsFilledForAPaidUser()
	{
		// The device's guest user is marked paid before the chart opens, so the ten-level request
		// is answered with data.
		server.signIn.setPaid("imei:" + DEVICE, true);
		openChart("600036");
		tap("十档");
		app.waitFor("ten levels", () -> app.block() instanceof CBlockQuoteL2 && app.block().GetGoods().m_pnMMP[10] > 0);
		// With 10 levels, the book's second side starts at index 10, so book[0][10 + i] lines up
		// directly with m_pnMMP[10 + i].
		long[][] book = server.market.book(server.market.get(600036), server.market.now, 10);
		CGoods q = app.block().GetGoods();
		for (int i = 0; i < 10; i++)
		{
			assertEquals(book[0][i], q.m_pnMMP[9 - i]);
			assertEquals(book[0][10 + i], q.m_pnMMP[10 + i]);
			assertEquals(book[1][10 + i], q.m_pxMMPVol[10 + i].GetValue());
		}
	}

	private CGoods openChart(String code)
	{
		search(code);
		app.waitFor("chart", () -> app.block() instanceof CBlockPicCur);
		return app.block().GetGoods();
	}

	/** Types into the title bar's search dialog (six digits or four letters go by themselves). */
	private void search(String text)
	{
		tap("查询");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		EditText edit = AppDriver.views(dlg.getWindow().getDecorView(), EditText.class).get(0);
		// Setting the text is the only input: no OK button is pressed here. idle() lets the dialog
		// act on it.
		edit.setText(text);
		app.idle();
	}

	static class GridRequest
	{
		int group, sort, offset;
		String name = "";
	}

	/**
	 * Reads fields in order: a skipped int, the group byte, then, for a negative group only, a
	 * short length followed by that many chars of name, a skipped byte, the sort byte, another
	 * skipped byte, and the offset short. For example, group -15 with a 2-char name reads a short
	 * 2 and then two chars. With no recorded body this throws.
	 */
	private GridRequest gridRequest() throws Exception
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(server.lastBodies.get(0x539D)));
		GridRequest r = new GridRequest();
		in.readInt();
		r.group = in.readByte();
		for (int n = r.group < 0 ? in.readShort() : 0; n > 0; n--)
			r.name += in.readChar();
		in.readByte();
		r.sort = in.readByte();
		in.readByte();
		r.offset = in.readShort();
		return r;
	}

	/**
	 * Any exception, including the case where no 0x539D body has been recorded yet, counts as
	 * false, so this can be polled inside waitFor.
	 */
	private boolean requested(int group, int sort)
	{
		try
		{
			GridRequest r = gridRequest();
			return r.group == group && r.sort == sort;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Taps the view showing the text, or the nearest ancestor that listens for clicks. */
	private void tap(String text)
	{
		List<TextView> found = AppDriver.texts(app.root(), text);
		assertTrue("no view shows " + text, !found.isEmpty());
		View v = found.get(0);
		// The climb stops at the first view with a click listener, or at the view whose parent is
		// not a View. In the latter case, that top view is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		app.idle();
	}

	/** Clicks the row of a list that shows the text. */
	private void clickItem(String text)
	{
		ListView list = app.list();
		// A fresh view is built for each adapter position instead of reading the on-screen
		// children, so rows scrolled out of sight are found too.
		for (int i = 0; i < list.getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (!AppDriver.texts(row, text).isEmpty())
			{
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				app.idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
