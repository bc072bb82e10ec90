/*
 * Checks the scrolling ticker. After a guest start, CBlock.m_vRollInfo must hold the ROLL news
 * titles in their order. After a trip to 市场 and back to the home menu, the ticker view must show
 * one of those titles. The test draws the ticker's frames itself onto an off-screen 480x40 bitmap
 * until the view reports m_bScrolled, then taps it and expects the article whose title was shown.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import cn.galvizo.ctrl.CScrollTextView;
import cn.galvizo.ui.CBlock;
import cn.galvizo.ui.CBlockInfoText;
import cn.galvizo.ui.CBlockList;
import cn.galvizo.ui.CBlockMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.News;

@RunWith(FreshRunner.class)
public class TickerTest extends AppTest
{
	@Test
	public void tickerShowsTheRollInfoTitlesAndATapOpensTheArticle()
	{
		app.startAsGuest("860000000000004");
		List<String> titles = new ArrayList<String>();
		for (News.Item it : News.ofType(News.ROLL))
			titles.add(it.title);
		// The roll items arrive after start, so the wait is on the count. Only after that are the
		// titles compared one by one.
		app.waitFor("roll info", () -> CBlock.m_vRollInfo.size() == titles.size());
		for (int i = 0; i < titles.size(); i++)
			assertEquals(titles.get(i), CBlock.m_vRollInfo.get(i).m_strTitle);
		app.clickParentOf("市场");
		assertTrue(app.block() instanceof CBlockList);
		app.back();
		assertTrue(app.block() instanceof CBlockMenu);
		TextView ticker = (TextView) app.activity.findViewById(R.id.c_scroll);
		String title = ticker.getText().toString();
		assertTrue(title, titles.contains(title));
		// the scroll's frames, as the host draws them; once the title has scrolled in, a tap opens the article
		CScrollTextView scroll = (CScrollTextView) ticker;
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888));
		// Drawing stops as soon as m_bScrolled is set, or after 5000 frames, so the loop always
		// ends.
		for (int frame = 0; frame < 5000 && !scroll.m_bScrolled; frame++)
			scroll.draw(canvas);
		ticker.performClick();
		// indexOf maps the shown title back to its ROLL item, whose text the opened article must
		// show.
		app.waitFor("article", () -> app.block() instanceof CBlockInfoText && app.shows(News.ofType(News.ROLL).get(titles.indexOf(title)).text));
	}
}
