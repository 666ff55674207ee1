package com.melriNor.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.stubserver.StubServer;
import com.melriNor.util.Net;
import java.util.List;
import org.json.JSONObject;

/** Helpers of the personal-area tests: fresh backend with a signed-in user, the next screen, taps, list rows. */
final class P {
	private P() {
	}

	/** Fresh seed data and 品酒师小王 (uid 101, mid 5001) signed in. */
	static void up() {
		Phone.server();
		StubServer.reset();
		Phone.login("13800000001");
	}

	/** Opens the screen an earlier one started, with that Intent. */
	static <T extends Activity> T follow(Class<T> c, Intent started) {
		if (!c.getName().equals(started.getComponent().getClassName()))
			throw new AssertionError("started " + started.getComponent().getClassName() + ", not " + c.getName());
		return Phone.open(c, started);
	}

	/** The simple class name of the screen an Intent starts. */
	static String cls(Intent it) {
		return it.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static String startedName(Activity a) throws Exception {
		return cls(Phone.started(a));
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) throw new AssertionError("no click listener on " + a.getResources().getResourceEntryName(id));
	}

	static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	static String netFail() {
		return Phone.app().getString(com.melriNor.R.string.net_fail);
	}

	/** The list's data rows (header and footer left out), each row's shown texts. */
	static List<List<String>> rows(ListView l) {
		layout(l);
		return Phone.rows(l);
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
