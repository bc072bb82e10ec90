package cn.galvizo.l2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.ui.CBlockInfoText;
import cn.galvizo.ui.CBlockInfoTitle;
import cn.galvizo.ui.CBlockListInfo;
import cn.galvizo.ui.CBlockMenu;
import cn.galvizo.ui.CBlockPicCur;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(FreshRunner.class)
public class NewsTest
{
	StubServer server;
	AppDriver app = new AppDriver();

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(0).pointJvmAtIt();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000003");
		app.start();
		app.waitFor("home screen", () -> CGlobal.m_bLogined && app.block() instanceof CBlockMenu);
	}

	@After
	public void tearDown() throws Exception
	{
		app.quit();
		server.close();
	}

	@Test
	public void channelListArticleAndTheNextArticle()
	{
		tap("资讯");
		assertTrue(app.block() instanceof CBlockListInfo);
		app.waitFor("digest of 精品资讯", () -> app.shows("资金通报：主力资金净流入银行板块"));
		assertTrue(app.shows("央行公布上月金融数据"));
		tap("今日要闻");
		assertTrue(app.block() instanceof CBlockInfoTitle);
		app.waitFor("channel 301 list", () -> app.shows("宏观经济数据发布"));
		tap("央行公布上月金融数据");
		assertTrue(app.block() instanceof CBlockInfoText);
		app.waitFor("article", () -> app.shows("社会融资规模稳步增长"));
		app.activity.findViewById(R.id.title_right).performClick();
		app.waitFor("next article", () -> app.shows("工业增加值同比增长"));
		assertTrue(app.shows("宏观经济数据发布"));
	}

	@Test
	public void stockNewsListOpensFromTheChartMenu()
	{
		for (char c : "600000".toCharArray())
			key(KeyEvent.KEYCODE_0 + c - '0');
		app.waitFor("chart of 600000", () -> app.block() instanceof CBlockPicCur);
		key(KeyEvent.KEYCODE_MENU);
		tap("个股新闻");
		assertTrue(app.block() instanceof CBlockInfoTitle);
		app.waitFor("news of 600000", () -> app.shows("浦发银行信用卡业务增长"));
		assertTrue(app.shows("浦发银行发布公告"));
		assertFalse(app.shows("贵州茅台调整出厂价"));
		tap("浦发银行发布公告");
		app.waitFor("article", () -> app.shows("审议通过多项议案"));
	}

	private void key(int code)
	{
		app.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.idle();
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
}
