package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.galvizo.CGlobal;
import cn.galvizo.ui.CBlockLogin;
import cn.galvizo.ui.CBlockMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Market;
import stubs.StubServer;

@RunWith(FreshRunner.class)
public class SignInTest
{
	static final String PHONE = "13800000001";

	StubServer server;
	AppDriver app = new AppDriver();

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(0).pointJvmAtIt();
	}

	@After
	public void tearDown() throws Exception
	{
		app.quit();
		server.close();
	}

	@Test
	public void startWithDeviceIdLogsInAsGuestAndReachesHome()
	{
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		app.start();
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
		assertTrue(CGlobal.m_bLogined);
		assertTrue(server.requests.contains(0x65));
	}

	@Test
	public void phoneLoginLandsOnHomeWithTheSeededIndicesPriced()
	{
		app.start();
		logIn(PHONE, "123456");
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
		assertEquals(PHONE, server.signIn.userOf(CGlobal.m_nSessionID));
		ListView list = (ListView) find(app.block(), ListView.class).get(0);
		app.waitFor("watch-list rows", () -> rows(list).size() == 2);
		for (int i = 0; i < 2; i++)
		{
			Market.Goods g = server.market.get(i == 0 ? 1 : 1399001);
			Map<?, ?> row = rows(list).get(i);
			assertEquals(g.name, row.get("column0_one"));
			String price = String.format("%.2f", server.market.snap(g, server.market.now).price / 1000.0);
			assertEquals(price, row.get("cgrid_column1"));
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndTheLoginScreenShowsAgain()
	{
		server.signIn.setPassword(PHONE, "123456");
		app.start();
		logIn(PHONE, "654321");
		app.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dlg).getMessage().toString().contains("密码错误"));
		assertTrue(app.block() instanceof CBlockLogin);
		assertTrue(!CGlobal.m_bLogined);
		assertTrue(app.shows("用户登录"));
	}

	/** Types the phone number and password into the login screen's fields and presses 登录. */
	private void logIn(String phone, String password)
	{
		assertTrue(app.block() instanceof CBlockLogin);
		List<View> edits = find(app.block(), EditText.class);
		((EditText) edits.get(0)).setText(phone);
		((EditText) edits.get(1)).setText(password);
		for (View b : find(app.block(), Button.class))
			if (((Button) b).getText().toString().equals("登录"))
				b.performClick();
		app.idle();
	}

	/** The rows a list shows (its adapter's items, headers and footers left out). */
	private static List<Map<?, ?>> rows(ListView list)
	{
		List<Map<?, ?>> rows = new ArrayList<Map<?, ?>>();
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			rows.add((Map<?, ?>) a.getItem(i));
		return rows;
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
}
