package cn.galvizo.l2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.ui.CBlock;
import cn.galvizo.ui.CBlockLogin;
import cn.galvizo.ui.CBlockMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives CStock as its host does: creates it through Robolectric and runs its main looper. */
public class AppDriver
{
	public ActivityController<CStock> controller;
	public CStock activity;

	public CStock start()
	{
		controller = Robolectric.buildActivity(CStock.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** The app's own exit (BACK on home, confirmed): saves its records and stops its threads. A later start() is a restart. */
	public void quit()
	{
		CStock.quitApp();
		idle();
	}

	public void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with real time passing for the request threads, until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	public CBlock block()
	{
		return CStockManager.stock == null ? null : CStockManager.stock.m_block;
	}

	public View root()
	{
		return activity.getWindow().getDecorView();
	}

	/** Visible text views (buttons included) whose text contains the given string. */
	public static List<TextView> texts(View root, String text)
	{
		List<TextView> found = new ArrayList<TextView>();
		collect(root, text, found);
		return found;
	}

	private static void collect(View v, String text, List<TextView> found)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			found.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), text, found);
	}

	public boolean shows(String text)
	{
		return !texts(root(), text).isEmpty();
	}

	public void click(String text)
	{
		List<TextView> found = texts(root(), text);
		assertTrue("no view shows " + text, !found.isEmpty());
		found.get(0).performClick();
		idle();
	}

	/** The device id the app reads from the TelephonyManager; with one, the app logs in by itself as a guest. */
	public void setDeviceId(String deviceId)
	{
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(deviceId);
	}

	/** Waits for the home screen (the menu block). */
	public void waitForHome()
	{
		waitFor("home screen", () -> block() instanceof CBlockMenu);
	}

	/** Waits for the home screen with the login done. */
	public void waitForLoggedInHome()
	{
		waitFor("home screen", () -> CGlobal.m_bLogined && block() instanceof CBlockMenu);
	}

	/** Starts the app and waits for the home screen. */
	public void startHome()
	{
		start();
		waitForHome();
	}

	/** Starts the app with this device id, which logs in as a guest, and waits for the home screen. */
	public void startAsGuest(String deviceId)
	{
		setDeviceId(deviceId);
		startHome();
	}

	/** Types the phone number and password into the login screen's fields and presses 登录. */
	public void logIn(String phone, String password)
	{
		assertTrue(block() instanceof CBlockLogin);
		fill(block(), phone, password);
		for (Button b : views(block(), Button.class))
			if (b.getText().toString().equals("登录"))
				b.performClick();
		idle();
	}

	/** Presses a key of the device, as CStock receives it. */
	public void key(int code)
	{
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	public void back()
	{
		key(KeyEvent.KEYCODE_BACK);
	}

	/** Opens the title bar's search dialog by its button and types the text into it. */
	public void searchFromTitle(String text)
	{
		activity.findViewById(R.id.title_cxgp).performClick();
		idle();
		views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
	}

	/** Taps the view showing exactly this text (else the first containing it): its own click, its clickable parent's, or its list row's. */
	public void tap(String text)
	{
		List<TextView> found = texts(root(), text);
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
		idle();
	}

	/** Taps the view under root showing exactly this text: the nearest view with a click listener, or else its list row. */
	public void tapExact(View root, String text)
	{
		View v = null;
		for (TextView t : texts(root, text))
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
		idle();
	}

	/** Clicks the parent of the first view showing the text (the buttons of the bottom bar take their clicks there). */
	public void clickParentOf(String text)
	{
		((View) texts(root(), text).get(0).getParent()).performClick();
		idle();
	}

	/** The message of the latest alert dialog. */
	public String dialogMessage()
	{
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Whether the latest alert dialog is showing with a message that contains the text. */
	public boolean dialogSays(String text)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
	}

	/** The first list view of the current block. */
	public ListView list()
	{
		return views(block(), ListView.class).get(0);
	}

	/** The rows a list shows (its adapter's items, headers and footers left out). */
	public static List<Map<?, ?>> rows(ListView list)
	{
		List<Map<?, ?>> rows = new ArrayList<Map<?, ?>>();
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			rows.add((Map<?, ?>) a.getItem(i));
		return rows;
	}

	/** The views of a type in the tree under root (root included), visible or not, in tree order. */
	public static <T extends View> List<T> views(View root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Sets the text fields under root, in tree order, to the values. */
	public static void fill(View root, String... values)
	{
		List<EditText> edits = views(root, EditText.class);
		for (int i = 0; i < values.length; i++)
			edits.get(i).setText(values[i]);
	}
}
