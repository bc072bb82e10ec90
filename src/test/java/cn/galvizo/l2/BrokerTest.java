package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvizo.ui.CBlockMenu;
import cn.galvizo.ui.CBlockTelOrder;
import cn.galvizo.ui.CBlockTelOrderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** Phone trading: 我的券商 and 券商管理 with the broker directory of the stand-in server. */
@RunWith(FreshRunner.class)
public class BrokerTest
{
	StubServer server;
	AppDriver app = new AppDriver();

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(0).pointJvmAtIt();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000062");
	}

	@After
	public void tearDown() throws Exception
	{
		app.quit();
		server.close();
	}

	@Test
	public void brokerAddedThroughTheDirectoryIsCalledFromMyBrokersThenDeleted()
	{
		app.start();
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
		tap(app.root(), "交易");
		assertTrue(app.block() instanceof CBlockTelOrder);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未添加过券商，是否添加券商?", shadowOf(empty).getMessage().toString());
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertTrue(app.block() instanceof CBlockTelOrderManager);

		((EditText) app.activity.findViewById(R.id.addorder_inputedt)).setText("htzq");
		app.activity.findViewById(R.id.e_addimg).performClick();
		pick("券商列表", "华泰证券");
		pick("华泰证券", "江苏");
		pick("华泰证券-江苏", "南京中山路营业部");
		assertEquals("添加券商成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.idle();
		assertTrue(app.block() instanceof CBlockTelOrder);
		assertTrue(app.shows("025-5550101"));
		tap(app.root(), "华泰证券-南京中山路营业部");
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打 025-5550101 进行交易?", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		Intent dial = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:025-5550101", dial.getDataString());

		tap(app.root(), "券商管理");
		View minus = app.activity.findViewById(R.id.e_broker_img_button);
		minus.performClick();
		minus.performClick();
		app.idle();
		assertEquals("删除券商成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		app.quit();
		app.start();
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
		tap(app.root(), "交易");
		assertFalse(app.shows("025-5550101"));
	}

	@Test
	public void aDirectorySearchWithNoMatchSaysTheListIsEmpty()
	{
		app.start();
		app.waitFor("home screen", () -> app.block() instanceof CBlockMenu);
		tap(app.root(), "交易");
		tap(app.root(), "券商管理");
		((EditText) app.activity.findViewById(R.id.addorder_inputedt)).setText("XYZ");
		app.activity.findViewById(R.id.e_addimg).performClick();
		app.waitFor("empty answer", () -> "券商列表列表为空".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(app.block() instanceof CBlockTelOrderManager);
		assertTrue(server.requests.contains(0x965));
	}

	/** Waits for the directory dialog with this title and taps the row showing the text. */
	private void pick(String title, String text)
	{
		app.waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				&& !AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text).isEmpty());
		tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
	}

	/** Taps the view showing exactly this text: the nearest view with a click listener, or else its list row. */
	private void tap(View root, String text)
	{
		View v = null;
		for (TextView t : AppDriver.texts(root, text))
			if (t.getText().toString().equals(text))
				v = v == null ? t : v;
		assertNotNull("no view shows " + text, v);
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
		{
			if (p.hasOnClickListeners() || p.isClickable() && !(p.getParent() instanceof AdapterView))
			{
				p.performClick();
				break;
			}
			if (p.getParent() instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				break;
			}
		}
		app.idle();
	}
}
