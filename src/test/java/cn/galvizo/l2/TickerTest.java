package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.galvizo.ui.CBlock;
import cn.galvizo.ui.CBlockList;
import cn.galvizo.ui.CBlockMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.News;
import stubs.StubServer;

@RunWith(FreshRunner.class)
public class TickerTest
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
	public void tickerShowsTheRollInfoTitles()
	{
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000004");
		app.start();
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
		List<String> titles = new ArrayList<String>();
		for (News.Item it : News.ofType(News.ROLL))
			titles.add(it.title);
		app.waitFor("roll info", () -> CBlock.m_vRollInfo.size() == titles.size());
		for (int i = 0; i < titles.size(); i++)
			assertEquals(titles.get(i), CBlock.m_vRollInfo.get(i).m_strTitle);
		View market = AppDriver.texts(app.root(), "市场").get(0);
		((View) market.getParent()).performClick();
		app.idle();
		assertTrue(app.block() instanceof CBlockList);
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.idle();
		assertTrue(app.block() instanceof CBlockMenu);
		TextView ticker = (TextView) app.activity.findViewById(R.id.c_scroll);
		assertTrue(ticker.getText().toString(), titles.contains(ticker.getText().toString()));
	}
}
