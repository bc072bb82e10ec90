/*
 * Covers the sign-in paths: a guest by device id, phone and password, a phone login after skipping
 * the register prompt, a wrong password, and a refused guest login. The server side is checked
 * through the stub's sign-in state, where userOf maps the app's CGlobal.m_nSessionID back to a
 * phone, and through the recorded request types. Each test begins from a fresh start.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import cn.galvizo.CGlobal;
import cn.galvizo.ui.CBlockLogin;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Market;
import stubs.SignIn;

@RunWith(FreshRunner.class)
public class SignInTest extends AppTest
{
	static final String PHONE = "13800000001";

	@Test
	public void startWithDeviceIdLogsInAsGuestAndReachesHome()
	{
		app.startAsGuest("860000000000001");
		assertTrue(CGlobal.m_bLogined);
		assertTrue(server.requests.contains(0x65));
	}

	@Test
	public void phoneLoginLandsOnHomeWithTheSeededIndicesPriced()
	{
		app.start();
		app.logIn(PHONE, "123456");
		app.waitForHome();
		assertEquals(PHONE, server.signIn.userOf(CGlobal.m_nSessionID));
		ListView list = app.list();
		app.waitFor("watch-list rows", () -> AppDriver.rows(list).size() == 2);
		for (int i = 0; i < 2; i++)
		{
			// Row 0 must be goods 1 and row 1 goods 1399001, in that order.
			Market.Goods g = server.market.get(i == 0 ? 1 : 1399001);
			Map<?, ?> row = AppDriver.rows(list).get(i);
			assertEquals(g.name, row.get("column0_one"));
			// The stub's price is divided by 1000 and printed with two decimals. For example,
			// 12340 becomes "12.34", the text the grid cell must hold.
			String price = String.format("%.2f", server.market.snap(g, server.market.now).price / 1000.0);
			assertEquals(price, row.get("cgrid_column1"));
		}
	}

	@Test
	public void phoneLoginAfterSkippingTheRegisterPromptOnADeviceWithoutId()
	{
		app.start();
		// Empty phone and password lead to the register prompt naming SignIn.SMS_CHANNEL1. Its
		// negative button skips registration but still reaches home.
		app.logIn("", "");
		app.waitFor("register prompt", () -> app.dialogSays(SignIn.SMS_CHANNEL1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.waitForHome();
		app.tap("系统");
		app.tap("系统功能");
		app.tap("用户登录");
		app.logIn(PHONE, "121212");
		app.waitForLoggedInHome();
		assertEquals(PHONE, server.signIn.userOf(CGlobal.m_nSessionID));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheLoginScreenShowsAgain()
	{
		// The stored password differs from the one typed, so the refusal must leave the login
		// block on screen and m_bLogined false.
		server.signIn.setPassword(PHONE, "123456");
		app.start();
		app.logIn(PHONE, "654321");
		app.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(app.dialogMessage().contains("密码错误"));
		assertTrue(app.block() instanceof CBlockLogin);
		assertTrue(!CGlobal.m_bLogined);
		assertTrue(app.shows("用户登录"));
	}

	@Test
	public void failedGuestLoginTakesTheLoginProgressDown()
	{
		// A null handler is registered for 0x65, the request a guest start is checked to send, and
		// the test treats the result as a refused login.
		server.on(0x65, null);
		app.setDeviceId("860000000000001");
		app.start();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog captured right after start must go away once the login fails, while
		// 取消 stays on screen.
		app.waitFor("the progress to go after the refused login", () -> !progress.isShowing());
		assertFalse(CGlobal.m_bLogined);
		assertTrue(app.shows("取消"));
	}
}
