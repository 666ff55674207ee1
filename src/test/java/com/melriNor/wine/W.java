package com.melriNor.wine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.R;
import com.melriNor.Phone;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
import com.melriNor.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the wine area's tests: a fresh backend and a located phone, screens, time, toasts. */
final class W {
	private W() {
	}

	/** Fresh seed data; the phone has located itself in Beijing (as MyService leaves Const). */
	static void up() {
		Phone.server();
		StubServer.reset();
		Const.locate_city = "北京";
		Const.latitude = 39.9087;
		Const.longitude = 116.3975;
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

	/**
	 * Opens a screen that waits for the location: with no city known it starts MyService, and the
	 * service's broadcast starts the load once the screen is up (a reply can't overtake onResume).
	 */
	static <T extends Activity> T openLocating(Class<T> c, Intent in) {
		Const.locate_city = "";
		T a = open(c, in);
		Intent service = shadowOf((Activity) a).getNextStartedService();
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		return a;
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

	static boolean shows(Activity a, String text) {
		return texts(a).contains(text);
	}

	/** Waits until the screen shows the text. */
	static void see(final Activity a, final String text) throws Exception {
		if (!until(() -> shows(a, text))) throw new AssertionError("not shown: " + text + " in " + texts(a));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast is the text. */
	static void toast(final String text) throws Exception {
		if (!until(() -> text.equals(toast()))) throw new AssertionError("no toast " + text + ", last: " + toast());
	}

	/** The next screen the activity started, or null. */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits until the activity starts a screen and returns its Intent. */
	static Intent started(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		until(() -> (got[0] = next(a)) != null);
		if (got[0] == null) throw new AssertionError("nothing started by " + a.getClass().getSimpleName());
		return got[0];
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) throw new AssertionError("no click listener on " + a.getResources().getResourceEntryName(id));
	}

	/** The data rows of a list (headers and footers left out). */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts of every row of a list, drawn by its adapter. */
	static List<String> rowTexts(AdapterView<?> lv) {
		List<String> out = new ArrayList<String>();
		Adapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.addAll(Phone.texts(ad.getView(i, null, lv)));
		return out;
	}

	/** Taps the row at the list position (headers count, as in onItemClick). */
	static void tapRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	/** Taps the view as a person would (Phone.tap). */
	static void tap(Activity a, int id) {
		Phone.tap(a.findViewById(id));
	}

	/** Taps a tab of a host whose pages slide in its ViewPager, and lets the page slide in (a phone's frames call computeScroll). */
	static void slide(Activity host, int tab) throws Exception {
		Phone.tap(host.findViewById(tab));
		final ViewPager vp = (ViewPager) host.findViewById(R.id.viewpager);
		until(() -> {
			vp.computeScroll();
			return vp.getScrollX() == vp.getCurrentItem() * vp.getWidth();
		});
		vp.computeScroll();
	}

	/** Taps the shown cell of a filter grid whose text is name, as a person would (each cell carries its own listener). */
	static void pick(final GridView g, final String name) throws Exception {
		final TextView[] cell = new TextView[1];
		until(() -> {
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = (TextView) g.getChildAt(i).findViewById(R.id.name);
				if (t != null && name.equals(t.getText().toString())) cell[0] = t;
			}
			return cell[0] != null;
		});
		if (cell[0] == null) throw new AssertionError("no cell " + name + " in " + rowTexts(g));
		Phone.tap(cell[0]);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static String bg(View v) {
		int id = shadowOf(v.getBackground()).getCreatedFromResId();
		return id == 0 ? "" : v.getResources().getResourceEntryName(id);
	}
}
