/*
 * End-to-end account tests against the stub server. Most log in through the login screen with one
 * fixed phone number, then use the 系统 menu to change the password, read the fee, agreement, expiry
 * and password-query texts, recharge, check for upgrades or recommend friends. Each then asserts
 * on the dialogs and text shown and on what the server recorded.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galvizo.CGlobal;
import cn.galvizo.ui.CBlockChangePwd;
import cn.galvizo.ui.CBlockLogin;
import cn.galvizo.ui.CBlockMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.Account;
import stubs.SignIn;

@RunWith(FreshRunner.class)
public class AccountTest extends AppTest
{
	static final String PHONE = "13800000001";

	@Test
	public void changedPasswordIsUsedByTheAutomaticLoginAfterARestart()
	{
		logInWithPhone("111111");
		openSystemItem("修改密码");
		assertTrue(app.block() instanceof CBlockChangePwd);
		// The fields in tree order are the phone number, the old password, the new password and
		// its confirmation.
		AppDriver.fill(app.block(), PHONE, "111111", "222222", "222222");
		app.tap("提交");
		app.waitFor("password changed", () -> app.dialogSays("密码修改成功"));
		assertEquals("222222", server.signIn.passwordOf(PHONE));
		app.quit();
		// quit saves the app's records, so this start is a restart that must log in by itself with
		// the stored new password.
		app.start();
		app.waitFor("automatic login", () -> CGlobal.m_bLogined && app.block() instanceof CBlockMenu);
		// The last body sent with request type 0x65, read as UTF-16BE text, must contain the new
		// password.
		assertTrue(new String(server.lastBodies.get(0x65), java.nio.charset.StandardCharsets.UTF_16BE).contains("222222"));
	}

	@Test
	public void wrongOldPasswordIsRefusedAndKeepsThePassword()
	{
		logInWithPhone("111111");
		openSystemItem("修改密码");
		AppDriver.fill(app.block(), PHONE, "999999", "222222", "222222");
		app.tap("提交");
		app.waitFor("refusal", () -> app.dialogSays("旧密码错误"));
		// A refused change leaves the server's password as it was.
		assertEquals("111111", server.signIn.passwordOf(PHONE));
	}

	@Test
	public void feeTextAndAgreementComeFromTheServer()
	{
		logInWithPhone("111111");
		openSystemItem("软件缴费");
		app.tap("购买年卡");
		app.waitFor("fee text", () -> app.shows("年卡每张 100 元"));
		assertTrue(app.shows("年卡缴费"));
		app.tap("系统");
		app.tap("查询");
		app.tap("用户协议");
		app.waitFor("agreement", () -> app.shows("操盘手软件用户协议"));
	}

	@Test
	public void upgradeCheckReportsTheLatestVersion()
	{
		// A device id makes the app log in as a guest, so this test passes no login screen.
		app.setDeviceId("860000000000005");
		app.start();
		app.waitForLoggedInHome();
		openSystemItem("软件升级");
		app.waitFor("upgrade answer", () -> app.dialogSays("您的版本已是最新版本"));
		assertTrue(server.requests.contains(0x5DC1));
	}

	@Test
	public void expiryQueryReportsNoPaidPeriod()
	{
		logInWithPhone("111111");
		app.tap("系统");
		app.tap("查询");
		app.tap("查询到期日");
		app.waitFor("expiry", () -> app.shows(PHONE + "目前没有付费使用期"));
	}

	@Test
	public void passwordQueryOffersTheSmsChannels()
	{
		logInWithPhone("111111");
		app.tap("系统");
		app.tap("查询");
		app.tap("查询密码");
		app.waitFor("SMS channels", () -> app.dialogSays(SignIn.SMS_CHANNEL1) && app.dialogSays(SignIn.SMS_CHANNEL2));
	}

	@Test
	public void cardRechargeIsRefused()
	{
		logInWithPhone("111111");
		openSystemItem("软件缴费");
		app.tap("年卡充值");
		AppDriver.fill(app.block(), "880000001", "123456");
		app.tap("确定");
		app.waitFor("refusal", () -> app.dialogSays("充值卡 880000001 无效"));
		assertFalse(server.signIn.isPaid(PHONE));
	}

	@Test
	public void pointsQueryListsNoneThenARegisteredFriend()
	{
		// The friend is recommended before login but has no password yet, so the first query finds
		// no registered friend.
		Account.of(server).addRecommended(PHONE, "13900000002");
		logInWithPhone("111111");
		app.tap("系统");
		app.tap("推荐好友");
		app.tap("积分查询");
		app.waitFor("no points", () -> app.shows("您没有成功推荐用户！"));
		// the friend registers
		server.signIn.setPassword("13900000002", "333333");
		// Back leaves the result screen, so the second query fetches the list again.
		app.back();
		app.tap("积分查询");
		app.waitFor("points", () -> app.shows("您目前总积分"));
		// shows matches substrings, so any visible text that contains 10 passes.
		assertTrue(app.shows("10"));
		assertTrue(app.shows("注册用户:13900000002"));
	}

	@Test
	public void recommendAFriendByAnElevenDigitNumberOnly()
	{
		logInWithPhone("111111");
		app.tap("系统");
		app.tap("推荐好友");
		app.tap("推荐用户");
		AppDriver.fill(app.block(), "1390000");
		app.tap("确定");
		assertTrue(app.dialogSays("您输入的手机号有错误"));
		// A seven-digit number is refused on the device: no request of type 0x76F reaches the
		// server.
		assertFalse(server.requests.contains(0x76F));
		AppDriver.fill(app.block(), "13900000003");
		app.tap("确定");
		app.waitFor("recommend result", () -> app.dialogSays("推荐13900000003: 推荐成功"));
	}

	/** First start: the login screen; the phone number's first login sets its password at the stand-in. */
	private void logInWithPhone(String password)
	{
		app.start();
		// With no device id set, the start stops at the login screen.
		app.waitFor("login screen", () -> app.block() instanceof CBlockLogin);
		app.logIn(PHONE, password);
		app.waitForLoggedInHome();
	}

	private void openSystemItem(String item)
	{
		app.tap("系统");
		app.tap(item);
	}
}
