package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.ui.CBlockChangePwd;
import cn.galvizo.ui.CBlockLogin;
import cn.galvizo.ui.CBlockMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Account;
import stubs.SignIn;
import stubs.StubServer;

@RunWith(FreshRunner.class)
public class AccountTest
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
	public void changedPasswordIsUsedByTheAutomaticLoginAfterARestart()
	{
		logInWithPhone("111111");
		openSystemItem("修改密码");
		assertTrue(app.block() instanceof CBlockChangePwd);
		fill(app.block(), PHONE, "111111", "222222", "222222");
		tap("提交");
		app.waitFor("password changed", () -> dialogSays("密码修改成功"));
		assertEquals("222222", server.signIn.passwordOf(PHONE));
		app.quit();
		app.start();
		app.waitFor("automatic login", () -> CGlobal.m_bLogined && app.block() instanceof CBlockMenu);
		assertTrue(new String(server.lastBodies.get(0x65), java.nio.charset.StandardCharsets.UTF_16BE).contains("222222"));
	}

	@Test
	public void wrongOldPasswordIsRefusedAndKeepsThePassword()
	{
		logInWithPhone("111111");
		openSystemItem("修改密码");
		fill(app.block(), PHONE, "999999", "222222", "222222");
		tap("提交");
		app.waitFor("refusal", () -> dialogSays("旧密码错误"));
		assertEquals("111111", server.signIn.passwordOf(PHONE));
	}

	@Test
	public void feeTextAndAgreementComeFromTheServer()
	{
		logInWithPhone("111111");
		openSystemItem("软件缴费");
		tap("购买年卡");
		app.waitFor("fee text", () -> app.shows("年卡每张 100 元"));
		assertTrue(app.shows("年卡缴费"));
		tap("系统");
		tap("查询");
		tap("用户协议");
		app.waitFor("agreement", () -> app.shows("操盘手软件用户协议"));
	}

	@Test
	public void upgradeCheckReportsTheLatestVersion()
	{
		startAsGuest();
		openSystemItem("软件升级");
		app.waitFor("upgrade answer", () -> dialogSays("您的版本已是最新版本"));
		assertTrue(server.requests.contains(0x5DC1));
	}

	@Test
	public void expiryQueryReportsNoPaidPeriod()
	{
		logInWithPhone("111111");
		tap("系统");
		tap("查询");
		tap("查询到期日");
		app.waitFor("expiry", () -> app.shows(PHONE + "目前没有付费使用期"));
	}

	@Test
	public void passwordQueryOffersTheSmsChannels()
	{
		logInWithPhone("111111");
		tap("系统");
		tap("查询");
		tap("查询密码");
		app.waitFor("SMS channels", () -> dialogSays(SignIn.SMS_CHANNEL1) && dialogSays(SignIn.SMS_CHANNEL2));
	}

	@Test
	public void cardRechargeIsRefused()
	{
		logInWithPhone("111111");
		openSystemItem("软件缴费");
		tap("年卡充值");
		fill(app.block(), "880000001", "123456");
		tap("确定");
		app.waitFor("refusal", () -> dialogSays("充值卡 880000001 无效"));
		assertFalse(server.signIn.isPaid(PHONE));
	}

	@Test
	public void pointsQueryListsARegisteredFriend()
	{
		Account.of(server).addRecommended(PHONE, "13900000002");
		server.signIn.setPassword("13900000002", "333333");
		logInWithPhone("111111");
		tap("系统");
		tap("推荐好友");
		tap("积分查询");
		app.waitFor("points", () -> app.shows("您目前总积分"));
		assertTrue(app.shows("10"));
		assertTrue(app.shows("注册用户:13900000002"));
	}

	@Test
	public void recommendAFriendByAnElevenDigitNumberOnly()
	{
		logInWithPhone("111111");
		tap("系统");
		tap("推荐好友");
		tap("推荐用户");
		fill(app.block(), "1390000");
		tap("确定");
		assertTrue(dialogSays("您输入的手机号有错误"));
		assertFalse(server.requests.contains(0x76F));
		fill(app.block(), "13900000003");
		tap("确定");
		app.waitFor("recommend result", () -> dialogSays("推荐13900000003: 推荐成功"));
	}

	private void startAsGuest()
	{
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000005");
		app.start();
		app.waitFor("home screen", () -> CGlobal.m_bLogined && app.block() instanceof CBlockMenu);
	}

	/** First start: the login screen; the phone number's first login sets its password at the stand-in. */
	private void logInWithPhone(String password)
	{
		app.start();
		app.waitFor("login screen", () -> app.block() instanceof CBlockLogin);
		fill(app.block(), PHONE, password);
		views(app.block(), Button.class).get(0).performClick();
		app.waitFor("home screen", () -> CGlobal.m_bLogined && app.block() instanceof CBlockMenu);
	}

	private void openSystemItem(String item)
	{
		tap("系统");
		tap(item);
	}

	private static void fill(View root, String... values)
	{
		List<EditText> edits = views(root, EditText.class);
		for (int i = 0; i < values.length; i++)
			edits.get(i).setText(values[i]);
	}

	private boolean dialogSays(String text)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
	}


	/** Taps the view showing exactly this text (else the first containing it): its own click, its clickable parent's, or its list row's. */
	private void tap(String text)
	{
		List<TextView> found = AppDriver.texts(app.root(), text);
		assertFalse("no view shows " + text, found.isEmpty());
		View v = found.get(0);
		for (TextView t : found)
			if (t.getText().toString().equals(text))
			{
				v = t;
				break;
			}
		while (true)
		{
			ViewParent p = v.getParent();
			if (v.hasOnClickListeners() || !(p instanceof View))
			{
				v.performClick();
				break;
			}
			if (p instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				break;
			}
			v = (View) p;
		}
		app.idle();
	}

	private static <T extends View> List<T> views(View root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
