package com.melriNor.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.stubserver.StubServer;
import com.melriNor.util.Net;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the personal-area tests: fresh backend with a signed-in user, screens, time, toasts, list rows. */
final class P {
	private P() {
	}

	/** Fresh seed data and 品酒师小王 (uid 101, mid 5001) signed in. */
	static void up() {
		Phone.server();
		StubServer.reset();
		Phone.login("13800000001");
	}

	static void login(String user) {
		Phone.login(user);
	}

	static Context app() {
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

	/** Opens the screen an earlier one started, with that Intent. */
	static <T extends Activity> T follow(Class<T> c, Intent started) {
		if (!c.getName().equals(started.getComponent().getClassName()))
			throw new AssertionError("started " + started.getComponent().getClassName() + ", not " + c.getName());
		return open(c, started);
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

	static Intent started(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		until(() -> (got[0] = next(a)) != null);
		if (got[0] == null) throw new AssertionError("nothing started by " + a.getClass().getSimpleName());
		return got[0];
	}

	/** The simple class name of the screen an Intent starts. */
	static String cls(Intent it) {
		return it.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static String startedName(Activity a) throws Exception {
		return cls(started(a));
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) throw new AssertionError("no click listener on " + a.getResources().getResourceEntryName(id));
	}

	static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void online() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	static String netFail() {
		return app().getString(com.melriNor.R.string.net_fail);
	}

	/** The list's data rows (header and footer left out), each row's shown texts. */
	static List<List<String>> rows(ListView l) {
		layout(l);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			int pos = l.getFirstVisiblePosition() + i;
			if (pos < l.getHeaderViewsCount() || pos >= l.getCount() - l.getFooterViewsCount()) continue;
			out.add(Phone.texts(v));
		}
		return out;
	}

	static int count(ListView l) {
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static void layout(ListView l) {
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 2400);
	}

	/** The data row at a position, bound by the list's adapter. */
	static View row(ListView l, int pos) {
		int p = pos + l.getHeaderViewsCount();
		l.setSelection(p);
		layout(l);
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	static void tapRow(ListView l, int pos) {
		int p = pos + l.getHeaderViewsCount();
		l.performItemClick(row(l, pos), p, p);
	}

	static void longPressRow(ListView l, int pos) {
		View v = row(l, pos);
		int p = pos + l.getHeaderViewsCount();
		l.getOnItemLongClickListener().onItemLongClick(l, v, p, p);
	}

	/** A GET on the jiuping API, as the screens send it; the reply's rst. */
	static Object get(String query) throws Exception {
		return new JSONObject(Net.setNet(query)).get("rst");
	}
}
