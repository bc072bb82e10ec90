/*
 * Checks a first start with no saved user and no device id: the activity records the welcome
 * layout, then the login block shows its title and its login and register buttons.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvizo.CStockManager;
import cn.galvizo.ui.CBlockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshRunner.class)
public class CStockStartTest
{
	@Test
	public void startWithoutUserOrDeviceIdShowsWelcomeThenLogin()
	{
		AppDriver app = new AppDriver();
		app.start();
		assertEquals(R.layout.cstock_welcom, CStock.m_nblockid);
		assertTrue(app.block() instanceof CBlockLogin);
		assertEquals(R.layout.cstock_login, CStockManager.m_nblockid);
		assertTrue(app.shows("用户登录"));
		assertTrue(app.shows("登录"));
		assertTrue(app.shows("注册"));
	}
}
