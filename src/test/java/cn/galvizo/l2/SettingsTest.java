package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.data.DataReader;
import cn.galvizo.data.LocalProxy;
import cn.galvizo.ui.CBlockMenu;
import cn.galvizo.ui.CBlockMenu2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Settings (home style, refresh rate), About and exit, as a guest from the start of CStock. */
@RunWith(FreshRunner.class)
public class SettingsTest
{
	StubServer server;
	AppDriver app = new AppDriver();

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(0).pointJvmAtIt();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000061");
	}

	@After
	public void tearDown() throws Exception
	{
		app.quit();
		server.close();
	}

	@Test
	public void homeStyleFontSizeAndRefreshRateKeptAcrossRestart() throws Exception
	{
		startHome();
		tap(app.root(), "系统");
		tap(app.root(), "设置");
		tap(app.root(), "主页设置");
		AlertDialog style = ShadowAlertDialog.getLatestAlertDialog();
		tap(style.getWindow().getDecorView(), "经典九宫格");
		style.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		tap(app.root(), "字体设置");
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		tap(font.getWindow().getDecorView(), "大字体");
		font.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		tap(app.root(), "刷新频率");
		View rate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		tap(rate, "3");
		tap(rate, "0");
		tap(rate, "确定");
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
		assertEquals(19, CGlobal.g_FontSize);
		assertEquals(30, CGlobal.m_nFreshTimer);
	}

	@Test
	public void networkSettingShowsTheAccessPointDialog()
	{
		startHome();
		tap(app.root(), "系统");
		tap(app.root(), "设置");
		tap(app.root(), "网络设置");
		AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("代理服务器设置", shadowOf(network).getTitle().toString());
		RadioGroup apn = network.findViewById(R.id.radio_network);
		assertEquals(R.id.radio_network_cmnet, apn.getCheckedRadioButtonId());
		network.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertFalse(network.isShowing());
		assertEquals(1, CGlobal.m_nConnectType);
	}

	@Test
	public void aboutFromTheTitleLogoShowsTheHelpText()
	{
		startHome();
		app.activity.findViewById(R.id.title_logo).performClick();
		app.idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于本软件", shadowOf(about).getTitle().toString());
		tap(about.getWindow().getDecorView(), "软件帮助");
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(about.isShowing());
		assertTrue(help.isShowing());
		assertTrue(shadowOf(help).getMessage().toString().contains("自选股管理"));
	}

	@Test
	public void backOnHomeAsksToExitAndTheRecentListIsKept()
	{
		startHome();
		app.activity.findViewById(R.id.title_cxgp).performClick();
		app.idle();
		((EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).get(0)).setText("ZGSH");
		app.waitFor("search results", () -> app.shows("中国石化"));
		tap(app.root(), "中国石化");
		app.waitFor("viewed", () -> CGlobal.FindGoods(CGlobal.g_vZJ, 600028) >= 0);
		for (int i = 0; i < 5 && !(app.block() instanceof CBlockMenu); i++)
			back();
		back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出系统？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle();
		assertNotNull(CStock.m_instance);
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertNull(CStock.m_instance);

		startHome();
		tap(app.root(), "自选");
		tap(app.root(), "最近浏览");
		app.waitFor("recent list", () -> app.shows("中国石化"));
	}

	/** The refresh rate in the app's "MySets" record, as CStock.saveSetting writes it. */
	private int storedRefreshRate() throws Exception
	{
		LocalProxy db = new LocalProxy(app.activity, "emstock.db", "estock");
		byte[] data = db.getData().ReadData("MySets");
		db.CloseData();
		if (data == null)
			return 0;
		DataReader r = new DataReader("", data);
		r.readString();
		r.readInt();
		r.readString();
		for (int i = 0; i < 1 + 30 + 3; i++)
			r.readInt();
		return r.readInt();
	}

	private static List<View> find(View v, Class<?> type)
	{
		List<View> found = new ArrayList<View>();
		if (type.isInstance(v))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	private void startHome()
	{
		app.start();
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
	}

	private void back()
	{
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.idle();
	}

	/** Taps the view showing exactly this text: the nearest view with a click listener, or else its list row. */
	private void tap(View root, String text)
	{
		View v = null;
		for (TextView t : AppDriver.texts(root, text))
			if (t.getText().toString().equals(text))
				v = v == null ? t : v;
		assertNotNull("no view shows " + text, v);
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
		{
			if (p.hasOnClickListeners() || p.isClickable() && !(p.getParent() instanceof AdapterView))
			{
				p.performClick();
				break;
			}
			if (p.getParent() instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				break;
			}
		}
		app.idle();
	}
}
