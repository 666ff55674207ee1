package com.melriNor.wine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/** Helpers of the wine area's tests: a fresh backend and a located phone, screens, lists, taps, filters. */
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

	/**
	 * Opens a screen that waits for the location: with no city known it starts MyService, and the
	 * service's broadcast starts the load once the screen is up (a reply can't overtake onResume).
	 */
	static <T extends Activity> T openLocating(Class<T> c, Intent in) {
		Const.locate_city = "";
		T a = Phone.open(c, in);
		Intent service = shadowOf((Activity) a).getNextStartedService();
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		return a;
	}

	static boolean shows(Activity a, String text) {
		return Phone.texts(a).contains(text);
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

	/** Taps a tab of a host whose pages slide in its ViewPager, and lets the page slide in (a phone's frames call computeScroll). */
	static void slide(Activity host, int tab) throws Exception {
		Phone.tap(host.findViewById(tab));
		final ViewPager vp = (ViewPager) host.findViewById(R.id.viewpager);
		Phone.until(() -> {
			vp.computeScroll();
			return vp.getScrollX() == vp.getCurrentItem() * vp.getWidth();
		});
		vp.computeScroll();
	}

	/** Taps the shown cell of a filter grid whose text is name, as a person would (each cell carries its own listener). */
	static void pick(final GridView g, final String name) throws Exception {
		final TextView[] cell = new TextView[1];
		Phone.until(() -> {
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = (TextView) g.getChildAt(i).findViewById(R.id.name);
				if (t != null && name.equals(t.getText().toString())) cell[0] = t;
			}
			return cell[0] != null;
		});
		if (cell[0] == null) throw new AssertionError("no cell " + name + " in " + rowTexts(g));
		Phone.tap(cell[0]);
	}
}
