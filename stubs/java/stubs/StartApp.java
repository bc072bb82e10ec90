/*
 * The README's start: runs the stand-in servers and CStock under Robolectric (the app's host here), then
 * prints what the screen shows whenever it changes. Not a test: surefire runs it only when named with -Dtest.
 * -Dimei=<device id> starts as a device with that id (the welcome screen then logs in as a guest);
 * -Dseconds=<n> sets how long it runs (default 30).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvizo.CStockManager;
import cn.galvizo.l2.CStock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void run() throws Exception
	{
		StubServer server = new StubServer(0).pointJvmAtIt();
		System.out.println("stand-in servers on 127.0.0.1:" + server.port());
		String imei = System.getProperty("imei", "");
		if (imei.length() > 0)
		{
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setDeviceId(imei);
		}
		CStock activity = Robolectric.buildActivity(CStock.class).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
		String shown = "";
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder sb = new StringBuilder();
			describe(activity.getWindow().getDecorView(), sb);
			String screen = "[" + (CStockManager.stock.m_block == null ? "welcome" : CStockManager.stock.m_block.getClass().getSimpleName()) + "]" + sb;
			if (!screen.equals(shown))
				System.out.println(shown = screen);
			Thread.sleep(200);
		}
		server.close();
	}

	private static void describe(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), sb);
	}
}
