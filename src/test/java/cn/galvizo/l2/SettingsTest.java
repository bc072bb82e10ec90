/*
 * Runs the settings, network, about, shortcut-page and exit flows from the home screen, with
 * device id 860000000000061 set before each test. Results are checked through CGlobal's static
 * fields, the dialogs Robolectric records, and the MySets record read back by storedRefreshRate.
 * The restart and re-launch steps reuse the same loaded classes within one test, so any static the
 * next start depends on has to be set by the test itself.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import cn.galvizo.CGlobal;
import cn.galvizo.data.DataReader;
import cn.galvizo.data.LocalProxy;
import cn.galvizo.ui.CBlockMemo;
import cn.galvizo.ui.CBlockMenu;
import cn.galvizo.ui.CBlockMenu2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings (home style, refresh rate), About and exit, as a guest from the start of CStock. */
@RunWith(FreshRunner.class)
public class SettingsTest extends AppTest
{
	@Before
	public void setDeviceId() throws Exception
	{
		app.setDeviceId("860000000000061");
	}

	@Test
	public void homeStyleFontSizeAndRefreshRateKeptAcrossRestart() throws Exception
	{
		app.startHome();
		app.tapExact(app.root(), "系统");
		app.tapExact(app.root(), "设置");
		app.tapExact(app.root(), "主页设置");
		AlertDialog style = ShadowAlertDialog.getLatestAlertDialog();
		app.tapExact(style.getWindow().getDecorView(), "经典九宫格");
		// Picking the radio item alone does not apply the style. The positive button confirms it,
		// and idle() lets the resulting work run.
		style.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		app.tapExact(app.root(), "字体设置");
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		app.tapExact(font.getWindow().getDecorView(), "大字体");
		font.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		app.tapExact(app.root(), "刷新频率");
		View rate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The digits 3 and 0 are tapped in turn and then confirmed, giving a refresh rate of 30.
		app.tapExact(rate, "3");
		app.tapExact(rate, "0");
		app.tapExact(rate, "确定");
		assertEquals(30, CGlobal.m_nFreshTimer);
		// saved at once, not only when some other change happens to flag the exit save
		assertEquals("stored when set", 30, storedRefreshRate());

		app.quit();
		// a new process starts with the declared values
		CGlobal.g_HomeStyle = 1;
		CGlobal.g_FontSize = 17;
		CGlobal.m_nFreshTimer = 8;
		app.start();
		app.waitFor("classic home", () -> app.block() instanceof CBlockMenu2);
		// The large font comes back as 19 after restart, overriding the 17 set before start.
		assertEquals(19, CGlobal.g_FontSize);
		assertEquals(30, CGlobal.m_nFreshTimer);
	}

	@Test
	public void networkSettingShowsTheAccessPointDialog()
	{
		app.startHome();
		app.tapExact(app.root(), "系统");
		app.tapExact(app.root(), "设置");
		app.tapExact(app.root(), "网络设置");
		AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("代理服务器设置", shadowOf(network).getTitle().toString());
		RadioGroup apn = network.findViewById(R.id.radio_network);
		// CMNET is expected to be checked when the dialog opens. Confirming without a change must
		// close the dialog and leave m_nConnectType at 1.
		assertEquals(R.id.radio_network_cmnet, apn.getCheckedRadioButtonId());
		network.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertFalse(network.isShowing());
		assertEquals(1, CGlobal.m_nConnectType);
	}

	@Test
	public void aboutFromTheTitleLogoShowsTheHelpText()
	{
		app.startHome();
		app.activity.findViewById(R.id.title_logo).performClick();
		app.idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于本软件", shadowOf(about).getTitle().toString());
		app.tapExact(about.getWindow().getDecorView(), "软件帮助");
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing help must replace the about dialog rather than stack on it.
		assertFalse(about.isShowing());
		assertTrue(help.isShowing());
		assertTrue(shadowOf(help).getMessage().toString().contains("自选股管理"));
	}

	@Test
	public void shortcutKeysPageKeepsItsTitleWhenTheAppResumes()
	{
		app.startHome();
		app.waitForLoggedInHome();
		app.tapExact(app.root(), "系统");
		app.tapExact(app.root(), "查询");
		app.tapExact(app.root(), "快捷键说明");
		assertTrue(app.block() instanceof CBlockMemo);
		assertTrue(app.shows("快捷键说明"));
		// Pausing and resuming the activity must not reset the block or its title.
		app.controller.pause().resume();
		app.idle();
		assertTrue(app.block() instanceof CBlockMemo);
		assertTrue(app.shows("快捷键说明"));
	}

	@Test
	public void backOnHomeAsksToExitAndTheRecentListIsKept()
	{
		app.startHome();
		app.searchFromTitle("ZGSH");
		app.waitFor("search results", () -> app.shows("中国石化"));
		app.tapExact(app.root(), "中国石化");
		// The viewed stock 600028 must reach CGlobal.g_vZJ before the test leaves the screen.
		app.waitFor("viewed", () -> CGlobal.FindGoods(CGlobal.g_vZJ, 600028) >= 0);
		// At most five backs are used to reach the home menu, so the loop cannot run forever. The
		// next back on home is the one that asks to exit.
		for (int i = 0; i < 5 && !(app.block() instanceof CBlockMenu); i++)
			app.back();
		app.back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出系统？", shadowOf(ask).getTitle().toString());
		// Declining keeps CStock.m_instance set. Confirming, a few lines later, must clear it.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle();
		assertNotNull(CStock.m_instance);
		app.back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertNull(CStock.m_instance);

		// After a confirmed exit and a new start, 600028 must still be in the recent list, so
		// exiting keeps that list.
		app.startHome();
		app.tapExact(app.root(), "自选");
		app.tapExact(app.root(), "最近浏览");
		app.waitFor("recent list", () -> app.shows("中国石化"));
	}

	/** The refresh rate in the app's "MySets" record, as CStock.saveSetting writes it. */
	private int storedRefreshRate() throws Exception
	{
		// Opens the same database and table names the app uses and reads the record directly,
		// closing it before parsing.
		LocalProxy db = new LocalProxy(app.activity, "emstock.db", "estock");
		byte[] data = db.getData().ReadData("MySets");
		db.CloseData();
		// No record yet yields 0, which fails the assertion that expects 30.
		if (data == null)
			return 0;
		DataReader r = new DataReader("", data);
		r.readString();
		r.readInt();
		r.readString();
		// 1 + 30 + 3 = 34 ints sit between the leading string, int and string and the refresh
		// rate.
		for (int i = 0; i < 1 + 30 + 3; i++)
			r.readInt();
		return r.readInt();
	}
}
