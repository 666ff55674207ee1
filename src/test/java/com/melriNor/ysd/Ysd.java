package com.melriNor.ysd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.manager.Const;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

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
		Phone.tapAgain();
	}

	/** Runs the app's threads and the main looper until the condition holds; fails after 10 s. */
	static void await(Callable<Boolean> done) throws Exception {
		if (!Phone.settle(done))
			throw new AssertionError("timed out waiting");
	}

	/** The pull-to-refresh and load-more handlers wait one second before they ask. */
	static void pullDelay() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The data rows a list shows (header and footer rows left out), each as its visible texts. */
	static List<List<String>> rows(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 4000);
		return Phone.rows(lv);
	}

	/** Taps the list's data row i (0 = first data row) as a person would. */
	static void tapRow(ListView lv, int i) {
		rows(lv);
		int pos = lv.getHeaderViewsCount() + i;
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}
}
