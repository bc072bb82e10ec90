package cn.galvizo.l2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.galvizo.CGlobal;
import cn.galvizo.ui.CBlockMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(FreshRunner.class)
public class SignInTest
{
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
}
