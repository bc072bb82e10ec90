package cn.galvizo.l2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvizo.CStockManager;
import cn.galvizo.ui.CBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
}
