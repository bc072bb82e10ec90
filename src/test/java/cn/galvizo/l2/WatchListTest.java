/*
 * Tests the watch list against the stub server, whose stored lists WatchList.of(server) exposes.
 * Covered cases: the download on opening 自选 (0xB55), uploads of each change (0xBBB), a refused
 * duplicate, a cancelled reorder, adding and removing from a stock's pop-up menu, a guest's local
 * list across restart, and a cut-short download. openWatchListAs starts the app and opens the
 * grid. codes and row read the editor's visible rows, and drag feeds the editor a synthetic touch
 * sequence.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.ctrl.ymListView;
import cn.galvizo.ui.CBlockAddZXG;
import cn.galvizo.ui.CBlockGrid;
import cn.galvizo.ui.CBlockPicCur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.WatchList;

/** The watch list (自选股): download, add by code, delete, reorder by dragging, and a guest's local list. */
@RunWith(FreshRunner.class)
public class WatchListTest extends AppTest
{
	/** The phone user whose list stubs/data/watchlists.txt keeps: 招商银行, 中国平安, 贵州茅台. */
	static final String PHONE = "13800000001";

	@Test
	public void phoneUsersListIsDownloadedAndShown()
	{
		openWatchListAs(PHONE);
		assertTrue(server.requests.contains(0xB55));
		assertEquals(Arrays.asList("招商银行", "中国平安", "贵州茅台"), gridNames());
	}

	@Test
	public void addByCodeDeleteAndDragReorderAreUploadedAndKept()
	{
		openWatchListAs(PHONE);
		app.tapExact(app.root(), "自选股管理");
		assertTrue(app.block() instanceof CBlockAddZXG);
		// The editor's list is the first ymListView found inside the block.
		ymListView list = AppDriver.views(app.block(), ymListView.class).get(0);

		((EditText) app.activity.findViewById(R.id.addzxg_inputedt)).setText("600000");
		app.waitFor("added on the server", () -> stored().equals(Arrays.asList(600036, 601318, 600519, 600000)));
		app.waitFor("added row", () -> codes(list).equals(Arrays.asList("600036", "601318", "600519", "600000")));

		View minus = row(list, "601318").findViewById(R.id.delete_buttonok);
		minus.performClick();
		minus.performClick();
		app.waitFor("deleted on the server", () -> stored().equals(Arrays.asList(600036, 600519, 600000)));
		app.waitFor("row gone", () -> codes(list).equals(Arrays.asList("600036", "600519", "600000")));

		// Dragging row 0 onto row 1 swaps the first two rows, turning 600036, 600519, 600000 into
		// 600519, 600036, 600000. Until saved, this order is local only.
		drag(list, 0, 1);
		assertEquals(Arrays.asList("600519", "600036", "600000"), codes(list));
		app.back();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的自选有更新，是否保存？", shadowOf(save).getMessage().toString());
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		app.waitFor("order saved on the server", () -> stored().equals(Arrays.asList(600519, 600036, 600000)));
		// Exactly three uploads are expected: one for the add, one for the delete and one for the
		// saved order.
		assertEquals(3, server.requests.stream().filter(t -> t == 0xBBB).count());
	}

	@Test
	public void addingAStockAlreadyListedIsRefusedWithoutUpload()
	{
		openWatchListAs(PHONE);
		app.tapExact(app.root(), "自选股管理");
		((EditText) app.activity.findViewById(R.id.addzxg_inputedt)).setText("601318");
		// The refusal must show at once, and the stored list must keep its three codes with no
		// upload.
		assertEquals("601318已是您自选，请重新添加。", app.dialogMessage());
		assertFalse(server.requests.contains(0xBBB));
		assertEquals(Arrays.asList(600036, 601318, 600519), stored());
	}

	@Test
	public void cancellingTheSaveQuestionUndoesTheDragWithoutUpload()
	{
		openWatchListAs(PHONE);
		app.tapExact(app.root(), "自选股管理");
		ymListView list = AppDriver.views(app.block(), ymListView.class).get(0);
		app.waitFor("rows", () -> list.getChildCount() == 3);
		// Moving row 2 to the top reorders the list locally. Cancelling the save question must
		// restore the original order.
		drag(list, 2, 0);
		assertEquals(Arrays.asList("600519", "600036", "601318"), codes(list));
		app.back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle();
		assertEquals(Arrays.asList("600036", "601318", "600519"), codes(list));
		assertFalse(server.requests.contains(0xBBB));
		assertEquals(Arrays.asList(600036, 601318, 600519), stored());
	}

	@Test
	public void theViewedStockIsAddedAndRemovedFromItsPopUpMenu()
	{
		openWatchListAs(PHONE);
		app.searchFromTitle("ZGSH");
		app.waitFor("search results", () -> app.shows("中国神华"));
		app.tapExact(app.root(), "中国石化");
		app.waitFor("stock screen", () -> app.block() instanceof CBlockPicCur);
		popUp("加入自选");
		// The add must reach both the server's list and the app's CGlobal.g_vZXG before the test
		// goes back.
		app.waitFor("added on the server", () -> stored().contains(600028));
		app.waitFor("added here", () -> CGlobal.FindGoods(CGlobal.g_vZXG, 600028) >= 0);
		app.back();
		app.waitFor("search results again", () -> app.shows("中国神华"));
		app.tapExact(app.root(), "中国石化");
		app.waitFor("stock screen again", () -> app.block() instanceof CBlockPicCur);
		popUp("删除自选");
		app.waitFor("removed on the server", () -> !stored().contains(600028));
	}

	@Test
	public void guestsAddedStockIsStillListedAfterRestart()
	{
		// The guest uses its own device id, and the added stock must survive quit and restart
		// without any 0xBBB upload.
		app.setDeviceId("860000000000063");
		openWatchListAs(null);
		app.tapExact(app.root(), "自选股管理");
		((EditText) app.activity.findViewById(R.id.addzxg_inputedt)).setText("600000");
		app.waitFor("added", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "添加自选成功".equals(app.dialogMessage()));

		app.quit();
		openWatchListAs(null);
		assertTrue(gridNames().contains("浦发银行"));
		assertFalse(server.requests.contains(0xBBB));
	}

	@Test
	public void aListCutShortKeepsTheListHeldAndTakesTheProgressDown()
	{
		// The reply gives a count of 3 but only one id, so the app's read runs out of data. The
		// test expects a failure dialog, no progress dialog still showing, and g_vZXG unchanged.
		server.on(0xB55, (rq, out) -> {
			rq.readStr();
			out.writeInt(0);
			out.writeStr("");
			out.writeInt(20261216);
			out.writeInt(93000);
			out.writeInt(3);
			out.writeInt(600036);
		});
		app.start();
		app.logIn(PHONE, "123456");
		app.waitForHome();
		// The app's list is captured before opening 自选, for comparison after the failed download.
		List<Integer> held = ids();
		app.tapExact(app.root(), "自选");
		app.waitFor("failure", () -> app.dialogSays("读取数据失败"));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertEquals(held, ids());
	}

	private static List<Integer> ids()
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (CGoodsName gn : CGlobal.g_vZXG)
			ids.add(gn.m_nGoodsID);
		return ids;
	}

	/** Starts the app, logs in with the phone (a guest when null) and opens 自选 from the bottom bar. */
	private void openWatchListAs(String phone)
	{
		app.start();
		if (phone != null)
			app.logIn(phone, "123456");
		app.waitForHome();
		app.tapExact(app.root(), "自选");
		// The wait needs a grid block with at least one row and no blank names.
		app.waitFor("watch-list grid", () -> app.block() instanceof CBlockGrid && !gridNames().isEmpty()
				&& !gridNames().contains(""));
	}

	private List<Integer> stored()
	{
		// This always reads the phone user's list, including in the guest test, where it is not
		// asserted.
		return WatchList.of(server).listOf(PHONE);
	}

	/** The names the watch-list grid shows, in order. */
	private List<String> gridNames()
	{
		List<String> names = new ArrayList<String>();
		for (Map<?, ?> row : AppDriver.rows(app.list()))
			names.add(String.valueOf(row.get("column0_one")));
		return names;
	}

	/** The codes the editor's rows show, in order. */
	private List<String> codes(ymListView list)
	{
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			codes.add(((TextView) list.getChildAt(i).findViewById(R.id.zxg_code)).getText().toString());
		return codes;
	}

	private View row(ymListView list, String code)
	{
		for (int i = 0; i < list.getChildCount(); i++)
			if (codes(list).get(i).equals(code))
				return list.getChildAt(i);
		throw new AssertionError("no row " + code);
	}

	/** Opens the stock screen's pop-up menu with the MENU key and taps an item. */
	private void popUp(String item)
	{
		app.key(KeyEvent.KEYCODE_MENU);
		app.tapExact(app.root(), item);
	}

	/** Drags a row by its grabber (the name) onto another row, as a finger would. */
	private void drag(ymListView list, int from, int to)
	{
		View grab = list.getChildAt(from).findViewById(R.id.zxg_name);
		int[] l = new int[2];
		int[] g = new int[2];
		list.getLocationInWindow(l);
		grab.getLocationInWindow(g);
		// The grab point is the centre of the name view, converted to the list's own coordinates,
		// because the events are dispatched to the list.
		float x = g[0] - l[0] + grab.getWidth() / 2f;
		float y = g[1] - l[1] + grab.getHeight() / 2f;
		View target = list.getChildAt(to);
		// The drop point is three quarters of the way down the target row.
		float ty = target.getTop() + target.getHeight() * 3 / 4f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The sequence is down at the grab point, one move halfway, one move onto the target, and
		// up there.
		float[] ys = { y, (y + ty) / 2, ty, ty };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++)
		{
			// All events share downTime t, and each is stamped 10 ms after the one before it.
			MotionEvent ev = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
		app.idle();
	}
}
