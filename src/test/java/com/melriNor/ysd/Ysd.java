package com.melriNor.ysd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.manager.Const;
import com.melriNor.util.Tools;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Area helpers: a fresh device (statics, location settings), the one-second pull delays, list rows as seen. */
final class Ysd {
	private Ysd() {
	}

	/** Backend up; the located city, the nearby choices and the double-tap guard as at app start; the default fix. */
	static void fresh() throws Exception {
		Phone.server();
		Const.locate_city = "";
		Const.locate_province = "";
		Const.latitude = 0;
		Const.longitude = 0;
		Const.isFirstToNearBy = true;
		Const.distance_choice = -1;
		Const.sort_choice = 0;
		for (String p : new String[] { "lat", "lng", "province", "city", "district", "addr" })
			System.clearProperty("baidu.location." + p);
		System.clearProperty("baidu.search.places");
		tapAgain();
	}

	/** Runs the app's threads and the main looper until the condition holds; fails after 10 s. */
	static void await(Callable<Boolean> done) throws Exception {
		if (!Phone.settle(done))
			throw new AssertionError("timed out waiting");
	}

	/** Lets the next guarded tap through (Tools.isFastDoubleClick ignores taps within 800 ms). */
	static void tapAgain() throws Exception {
		Field f = Tools.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0);
	}

	private static ConnectivityManager cm() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void offline() {
		shadowOf(cm()).setActiveNetworkInfo(null);
	}

	static void online() {
		shadowOf(cm()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The pull-to-refresh and load-more handlers wait one second before they ask. */
	static void pullDelay() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The next activity started from a, checked by class. */
	static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + i);
		return i;
	}

	/** The data rows a list shows (header and footer rows left out), each as its visible texts. */
	static List<List<String>> rows(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 4000);
		List<List<String>> out = new ArrayList<List<String>>();
		int first = lv.getFirstVisiblePosition();
		for (int i = 0; i < lv.getChildCount(); i++) {
			int pos = first + i;
			if (pos < lv.getHeaderViewsCount() || pos >= lv.getCount() - lv.getFooterViewsCount())
				continue;
			out.add(Phone.texts(lv.getChildAt(i)));
		}
		return out;
	}

	/** Taps the list's data row i (0 = first data row) as a person would. */
	static void tapRow(ListView lv, int i) {
		rows(lv);
		int pos = lv.getHeaderViewsCount() + i;
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}
}
