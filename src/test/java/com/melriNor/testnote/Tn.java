package com.melriNor.testnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.been.NetInfo;
import com.melriNor.util.Net;
import org.json.JSONObject;
import com.melriNor.Phone;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.ListInfo;
import com.melriNor.manager.Const;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.testnote.Testnote_MainView;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the tasting-note tests: fresh backend and statics, the notes tab, taps, list rows, notes. */
final class Tn {
	private Tn() {
	}

	/** Fresh seed data; the statics a new app process starts with. */
	static void up() {
		Phone.server();
		StubServer.reset();
		Const.falg_new = false;
		Const.FALG_IMG = 1;
		ListInfo.getInstance().setAddbasicInfo(new BasicInfo());
	}

	/** The notes tab (the launcher's second tab; alone, since the home tab's banner keeps flinging while the clock runs). */
	static Testnote_MainView notesTab() throws Exception {
		return Phone.open(Testnote_MainView.class);
	}

	/** Pulls the list down from its top and lets go, as a person refreshes it. */
	static void pull(ListView l) {
		long t = android.os.SystemClock.uptimeMillis();
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		float[] ys = { 40, 140, 240, 340, 440 };
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 5, ys[i], 0));
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 5, ys[ys.length - 1], 0));
	}

	static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Taps a view a person can see and tap. */
	static void tap(View v) {
		if (!v.isShown() || !v.isEnabled() || !v.isClickable() || !v.performClick()) throw new AssertionError("can't be tapped: " + v);
	}

	/** The data row at a position, bound by the list's adapter. */
	static View row(ListView l, int pos) {
		int p = pos + l.getHeaderViewsCount();
		if (p < l.getFirstVisiblePosition() || p > l.getLastVisiblePosition()) {
			l.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	static void tapRow(ListView l, int pos) {
		int p = pos + l.getHeaderViewsCount();
		l.performItemClick(row(l, pos), p, p);
	}

	static ViewGroup root(Activity a) {
		return (ViewGroup) a.getWindow().getDecorView();
	}

	/** The first shown view under root whose text is the given one. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/** Taps the list's footer "查看更多" and waits for the rows to grow past the old count. */
	static void more(ListView l) throws Exception {
		final int before = Phone.count(l);
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		TextView f = find(l, "查看更多");
		if (f == null) throw new AssertionError("no footer");
		((View) f.getParent()).performClick();
		Phone.until(() -> Phone.count(l) > before);
	}

	/** Posts a note as the write screen does (jiuping.send); returns its id. */
	static String note(String uid, String wine, String name, String content) throws Exception {
		List<NetInfo> l = new ArrayList<NetInfo>();
		String[][] kv = { { "uid", uid }, { "wine_id", wine }, { "wine_name", name }, { "wine_e_name", "" },
				{ "wine_year", "2013" }, { "price", "88" }, { "wine_score", "4" }, { "content", content }, { "img_ids", "" } };
		for (String[] p : kv) {
			NetInfo n = new NetInfo();
			n.setParameter(p[0]);
			n.setValue(p[1]);
			l.add(n);
		}
		return new JSONObject(Net.setNet(l, "jiuping.send")).getJSONObject("rst").getString("tid");
	}

	/** A GET on the notes API, as the screens send it; the reply's rst. */
	static Object get(String query) throws Exception {
		return new JSONObject(Net.setNet(query)).get("rst");
	}
}
