/*
 * Phone-trading broker tests for a guest. The 交易 screen offers to add a broker when none is saved,
 * and the manager searches the server's broker directory through three nested dialogs. The added
 * broker is dialled and then deleted, and the deletion must still hold after a restart. A search
 * with no match ends on an empty-list message.
 */
package cn.galvizo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.galvizo.ui.CBlockTelOrder;
import cn.galvizo.ui.CBlockTelOrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Phone trading: 我的券商 and 券商管理 with the broker directory of the stand-in server. */
@RunWith(FreshRunner.class)
public class BrokerTest extends AppTest
{
	@Before
	public void setDeviceId() throws Exception
	{
		// Runs before each test's start, so every start here logs in as a guest.
		app.setDeviceId("860000000000062");
	}

	@Test
	public void brokerAddedThroughTheDirectoryIsCalledFromMyBrokersThenDeleted()
	{
		app.startHome();
		app.tapExact(app.root(), "交易");
		assertTrue(app.block() instanceof CBlockTelOrder);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未添加过券商，是否添加券商?", shadowOf(empty).getMessage().toString());
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertTrue(app.block() instanceof CBlockTelOrderManager);

		((EditText) app.activity.findViewById(R.id.addorder_inputedt)).setText("htzq");
		app.activity.findViewById(R.id.e_addimg).performClick();
		// Each dialog's title names the previous choice, so each pick waits for the next level to
		// arrive.
		pick("券商列表", "华泰证券");
		pick("华泰证券", "江苏");
		pick("华泰证券-江苏", "南京中山路营业部");
		assertEquals("添加券商成功", app.dialogMessage());

		app.back();
		assertTrue(app.block() instanceof CBlockTelOrder);
		assertTrue(app.shows("025-5550101"));
		app.tapExact(app.root(), "华泰证券-南京中山路营业部");
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打 025-5550101 进行交易?", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		// Confirming the call starts an ACTION_CALL intent whose tel: URI carries the broker's
		// number.
		Intent dial = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:025-5550101", dial.getDataString());

		app.tapExact(app.root(), "券商管理");
		View minus = app.activity.findViewById(R.id.e_broker_img_button);
		minus.performClick();
		minus.performClick();
		app.idle();
		assertEquals("删除券商成功", app.dialogMessage());
		app.quit();
		// After quit and start the broker list is read afresh, so its number must no longer show.
		app.startHome();
		app.tapExact(app.root(), "交易");
		assertFalse(app.shows("025-5550101"));
	}

	@Test
	public void aDirectorySearchWithNoMatchSaysTheListIsEmpty()
	{
		app.startHome();
		app.tapExact(app.root(), "交易");
		app.tapExact(app.root(), "券商管理");
		((EditText) app.activity.findViewById(R.id.addorder_inputedt)).setText("XYZ");
		app.activity.findViewById(R.id.e_addimg).performClick();
		// The reply arrives from a request thread, so the message is polled; the manager block
		// stays in front.
		app.waitFor("empty answer", () -> "券商列表列表为空".equals(app.dialogMessage()));
		assertTrue(app.block() instanceof CBlockTelOrderManager);
		assertTrue(server.requests.contains(0x965));
	}

	/** Waits for the directory dialog with this title and taps the row showing the text. */
	private void pick(String title, String text)
	{
		// The dialog must be showing, its title must match and a row must show the text, all at
		// once, so an older dialog or an unfilled list is never tapped.
		app.waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				&& !AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text).isEmpty());
		app.tapExact(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
	}
}
