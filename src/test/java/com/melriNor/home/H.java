package com.melriNor.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.manager.Const;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.main.MainTableView;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the home area's tests: fresh backend, screens, time, taps, toasts. */
final class H {
	private H() {
	}

	static void up() {
		Phone.server();
		StubServer.reset();
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Intent intent(Class<?> c) {
		return new Intent(app(), c);
	}

	static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, intent(c));
	}

	/** The launcher, and its home tab once the banner has loaded. */
	static HomeView home() throws Exception {
		MainTableView main = Robolectric.buildActivity(MainTableView.class).setup().get();
		final HomeView home = (HomeView) main.getCurrentActivity();
		if (!until(() -> home.findViewById(com.melriNor.R.id.image_wall_gallery).getVisibility() == View.VISIBLE))
			throw new AssertionError("banner not loaded");
		// Under the paused looper the animation clock stands still while a scroll's own posts run, so
		// the banner's scroll animation would never end: it ends at once instead.
		((android.widget.Gallery) home.findViewById(com.melriNor.R.id.image_wall_gallery)).setAnimationDuration(0);
		next(home);
		return home;
	}

	/** Lets the app's threads and the main looper run, the clock included (postDelayed work). */
	static boolean until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(30);
		}
	}

	static void run(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() > end);
	}

	static List<String> texts(View v) {
		return Phone.texts(v);
	}

	static List<String> texts(Activity a) {
		return Phone.texts(a.getWindow().getDecorView());
	}

	static void see(final Activity a, final String text) throws Exception {
		if (!until(() -> texts(a).contains(text))) throw new AssertionError("not shown: " + text + " in " + texts(a));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void toast(final String text) throws Exception {
		if (!until(() -> text.equals(toast()))) throw new AssertionError("no toast " + text + ", last: " + toast());
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits until a screen is started and checks its class. */
	static Intent started(final Activity a, Class<?> c) throws Exception {
		final Intent[] got = new Intent[1];
		until(() -> (got[0] = next(a)) != null);
		if (got[0] == null) throw new AssertionError("nothing started, wanted " + c.getSimpleName());
		if (!c.getName().equals(got[0].getComponent().getClassName()))
			throw new AssertionError("started " + got[0].getComponent().getClassName() + ", not " + c.getName());
		return got[0];
	}

	/** A person's taps come more than the double-tap guard's 800 ms apart. */
	static void pause() {
		try {
			java.lang.reflect.Field f = com.melriNor.util.Tools.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a view as a person would: it must be shown and take taps. */
	static void tap(View v) {
		pause();
		if (!v.isShown()) throw new AssertionError("not shown: " + name(v));
		if (!v.performClick()) throw new AssertionError("no click listener on " + name(v));
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Row i of a list (headers left out), scrolled into view as a person would. */
	static View row(ListView l, int i) throws Exception {
		if (!l.isShown()) throw new AssertionError("list not shown: " + name(l));
		int pos = i + l.getHeaderViewsCount();
		if (pos < l.getFirstVisiblePosition() || pos > l.getLastVisiblePosition()) {
			l.setSelection(pos);
			run(100);
		}
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		if (row == null) throw new AssertionError("no row " + i + " in " + name(l));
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
		for (int i = 0; i < l.getChildCount(); i++) {
			int pos = l.getFirstVisiblePosition() + i;
			if (pos < l.getHeaderViewsCount() || pos >= l.getCount() - l.getFooterViewsCount()) continue;
			sb.append(String.join(" ", texts(l.getChildAt(i)))).append("|");
		}
		return sb.toString();
	}

	static String name(View v) {
		return v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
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
		until(() -> alert() != null && message.equals(shadowOf(alert()).getMessage().toString()));
		android.app.AlertDialog d = alert();
		if (d == null) throw new AssertionError("no alert " + message);
		org.junit.Assert.assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	/** Presses a button of a dialog and lets its answer run. */
	static void press(android.app.AlertDialog d, int which) throws Exception {
		d.getButton(which).performClick();
		run(100);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static int childCount(View v) {
		return ((ViewGroup) v).getChildCount();
	}

	static void measured() {
		android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
		Const.SCREEN_WEITH = dm.widthPixels;
		Const.SCREEN_HEIGHT = dm.heightPixels;
	}
}
