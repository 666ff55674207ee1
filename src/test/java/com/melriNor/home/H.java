package com.melriNor.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.main.MainTableView;
import java.util.List;
import org.robolectric.Robolectric;

/** Helpers of the home area's tests: fresh backend, the launcher's home tab, taps, list rows, alerts. */
final class H {
	private H() {
	}

	static void up() {
		Phone.server();
		StubServer.reset();
	}

	/** The launcher, and its home tab once the banner has loaded. */
	static HomeView home() throws Exception {
		MainTableView main = Robolectric.buildActivity(MainTableView.class).setup().get();
		final HomeView home = (HomeView) main.getCurrentActivity();
		if (!Phone.until(() -> home.findViewById(com.melriNor.R.id.image_wall_gallery).getVisibility() == View.VISIBLE))
			throw new AssertionError("banner not loaded");
		// Under the paused looper the animation clock stands still while a scroll's own posts run, so
		// the banner's scroll animation would never end: it ends at once instead.
		((android.widget.Gallery) home.findViewById(com.melriNor.R.id.image_wall_gallery)).setAnimationDuration(0);
		Phone.next(home);
		return home;
	}

	/** Taps a view as a person would: it must be shown and take taps. */
	static void tap(View v) {
		Phone.tapAgain();
		if (!v.isShown()) throw new AssertionError("not shown: " + Phone.name(v));
		if (!v.performClick()) throw new AssertionError("no click listener on " + Phone.name(v));
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Row i of a list (headers left out), scrolled into view as a person would. */
	static View row(ListView l, int i) throws Exception {
		if (!l.isShown()) throw new AssertionError("list not shown: " + Phone.name(l));
		int pos = i + l.getHeaderViewsCount();
		if (pos < l.getFirstVisiblePosition() || pos > l.getLastVisiblePosition()) {
			l.setSelection(pos);
			Phone.run(100);
		}
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		if (row == null) throw new AssertionError("no row " + i + " in " + Phone.name(l));
		return row;
	}

	/** Taps row i of a list as a person would (the row's own listener, else the list's). */
	static void tapRow(ListView l, int i) throws Exception {
		View row = row(l, i);
		int pos = i + l.getHeaderViewsCount();
		if (!row.performClick()) l.performItemClick(row, pos, l.getItemIdAtPosition(pos));
	}

	/** Pulls the list down and lets go, as a person asks for a refresh. */
	static void pull(ListView l) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y <= 620; y += 40)
			l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 50, 620, 0));
	}

	/** The texts of the list's rows (headers and footers left out). */
	static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (List<String> row : Phone.rows(l)) sb.append(String.join(" ", row)).append("|");
		return sb.toString();
	}

	/** Lays the window out again so lists bind their rows. */
	static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 1920);
	}

	/** The alert on screen (progress dialogs left out), or null. */
	static android.app.AlertDialog alert() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof android.app.ProgressDialog || !d.isShowing() ? null : d;
	}

	/** Waits for an alert with this message. */
	static android.app.AlertDialog alert(final String message) throws Exception {
		Phone.until(() -> alert() != null && message.equals(shadowOf(alert()).getMessage().toString()));
		android.app.AlertDialog d = alert();
		if (d == null) throw new AssertionError("no alert " + message);
		org.junit.Assert.assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	/** Presses a button of a dialog and lets its answer run. */
	static void press(android.app.AlertDialog d, int which) throws Exception {
		d.getButton(which).performClick();
		Phone.run(100);
	}

	static int childCount(View v) {
		return ((ViewGroup) v).getChildCount();
	}
}
