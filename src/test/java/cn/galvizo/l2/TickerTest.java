package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.galvizo.ui.CBlock;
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
	public void tickerShowsTheRollInfoTitles()
	{
		app.startAsGuest("860000000000004");
		List<String> titles = new ArrayList<String>();
		for (News.Item it : News.ofType(News.ROLL))
			titles.add(it.title);
		app.waitFor("roll info", () -> CBlock.m_vRollInfo.size() == titles.size());
		for (int i = 0; i < titles.size(); i++)
			assertEquals(titles.get(i), CBlock.m_vRollInfo.get(i).m_strTitle);
		app.clickParentOf("市场");
		assertTrue(app.block() instanceof CBlockList);
		app.back();
		assertTrue(app.block() instanceof CBlockMenu);
		TextView ticker = (TextView) app.activity.findViewById(R.id.c_scroll);
		assertTrue(ticker.getText().toString(), titles.contains(ticker.getText().toString()));
	}
}
