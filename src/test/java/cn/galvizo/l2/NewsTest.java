/*
 * Drives the app from a guest's logged-in home through the news screens, checking each step by the
 * block type on screen and the text it shows. The @Before step sets a device id, starts the app
 * and waits for the logged-in home before each test body runs. FreshRunner gives each test its own
 * app statics, so the two tests do not share state.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.galvizo.ui.CBlockInfoText;
import cn.galvizo.ui.CBlockInfoTitle;
import cn.galvizo.ui.CBlockListInfo;
import cn.galvizo.ui.CBlockPicCur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshRunner.class)
public class NewsTest extends AppTest
{
	@Before
	public void startAsGuest() throws Exception
	{
		app.setDeviceId("860000000000003");
		app.start();
		app.waitForLoggedInHome();
	}

	@Test
	public void channelListArticleAndTheNextArticle()
	{
		app.tap("资讯");
		assertTrue(app.block() instanceof CBlockListInfo);
		// The digest arrives after the block is shown, so the test waits on one line first; after
		// that a second line of the same list can be checked with a plain assert.
		app.waitFor("digest of 精品资讯", () -> app.shows("资金通报：主力资金净流入银行板块"));
		assertTrue(app.shows("央行公布上月金融数据"));
		app.tap("今日要闻");
		assertTrue(app.block() instanceof CBlockInfoTitle);
		app.waitFor("channel 301 list", () -> app.shows("宏观经济数据发布"));
		app.tap("央行公布上月金融数据");
		assertTrue(app.block() instanceof CBlockInfoText);
		app.waitFor("article", () -> app.shows("社会融资规模稳步增长"));
		// The title bar's right button advances to the next article, so the next article's own
		// text must appear without going back to the list.
		app.activity.findViewById(R.id.title_right).performClick();
		app.waitFor("next article", () -> app.shows("工业增加值同比增长"));
		assertTrue(app.shows("宏观经济数据发布"));
	}

	@Test
	public void stockNewsListOpensFromTheChartMenu()
	{
		// Each digit becomes its key code as an offset from KEYCODE_0: for example, '6' gives
		// KEYCODE_0 + 6. The six key presses open the chart for code 600000.
		for (char c : "600000".toCharArray())
			app.key(KeyEvent.KEYCODE_0 + c - '0');
		app.waitFor("chart of 600000", () -> app.block() instanceof CBlockPicCur);
		app.key(KeyEvent.KEYCODE_MENU);
		app.tap("个股新闻");
		assertTrue(app.block() instanceof CBlockInfoTitle);
		app.waitFor("news of 600000", () -> app.shows("浦发银行信用卡业务增长"));
		// The list must hold news for 600000 only. A headline that belongs to another stock must
		// be absent.
		assertTrue(app.shows("浦发银行发布公告"));
		assertFalse(app.shows("贵州茅台调整出厂价"));
		app.tap("浦发银行发布公告");
		app.waitFor("article", () -> app.shows("审议通过多项议案"));
	}
}
