/*
 * Drives the nearby-shops screen under Robolectric against the stub backend, with the location fix
 * steered through system properties. Each test starts from Ysd.fresh(), which resets the static
 * location and choice fields in Const and clears the location properties, so the first open counts
 * as a first visit. The helpers read the shop list by laying out nearby_listview and taking the
 * first text of each row, and they tap panel rows by matching that text. The tests cover the
 * first-visit wait for a fix, reloads after distance, sort and city choices, the city-mismatch
 * prompt, reuse of saved choices, and the no-fix, no-result and offline paths.
 */
package com.melriNor.ysd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.map.MapActivity;
import com.melriNor.ui.home.map.NearbyView;
import com.melriNor.ui.shops.ShopsDetailActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Nearby shops: the first visit waits for the fix, then city, distance and order choices reload the list. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	/**
	 * Const fields are static and outlive each activity, so they are reset before every test.
	 */
	@Before
	public void setUp() throws Exception {
		Ysd.fresh();
	}

	/**
	 * The preferences file where the tests read the saved city, province and reminder flag.
	 */
	private static SharedPreferences cityPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("city_data", Context.MODE_PRIVATE);
	}

	/**
	 * setup() runs create, start and resume, so the first load may still be pending when this
	 * returns; callers wait with awaitShops or Ysd.await.
	 */
	private static NearbyView open() {
		return Robolectric.buildActivity(NearbyView.class).setup().get();
	}

	/**
	 * Takes text 0 of each data row, the shop name, after Ysd.rows has measured and laid out the
	 * list so its row views exist.
	 */
	private static List<String> shops(NearbyView a) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : Ysd.rows((ListView) a.findViewById(R.id.nearby_listview)))
			out.add(row.get(0));
		return out;
	}

	/**
	 * Order matters: List.equals compares element by element, so a list holding the same names in
	 * another order does not match.
	 */
	private static void awaitShops(NearbyView a, List<String> names) throws Exception {
		Ysd.await(() -> shops(a).equals(names));
		assertEquals(names, shops(a));
	}

	private static String text(NearbyView a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a row of one of the panels (distance, sort, province) by its text. */
	private static void pick(NearbyView a, int list, String option) {
		ListView lv = a.findViewById(list);
		List<List<String>> rows = Ysd.rows(lv);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).get(0).equals(option)) {
				Ysd.tapRow(lv, i);
				return;
			}
		throw new AssertionError(option + " not in " + rows);
	}

	@Test
	public void firstVisitWaitsForTheFixThenListsShopsWithin5km() throws Exception {
		NearbyView a = open();
		// The first visit lists shops only after the fix arrives, and at the default 5km range the
		// stub data gives these two shops.
		awaitShops(a, Arrays.asList("国贸酒窖", "王府井名酒行"));
		assertEquals("北京", text(a, R.id.txt_city));
		assertEquals("5km", text(a, R.id.txt_range));
		// The located city is both held in the static Const.locate_city and saved to city_data.
		assertEquals("北京", Const.locate_city);
		assertEquals("北京", cityPrefs().getString("city", ""));
		List<String> first = Ysd.rows((ListView) a.findViewById(R.id.nearby_listview)).get(0);
		// first.toString() is the failure message, so a mismatch shows all of the row's texts.
		assertTrue(first.toString(), first.contains("200元免运费"));

		// Data row 1 is 王府井名酒行; its id 302 and its name travel in the intent extras.
		Ysd.tapRow((ListView) a.findViewById(R.id.nearby_listview), 1);
		Intent shop = Phone.next(a, ShopsDetailActivity.class);
		assertEquals("302", shop.getStringExtra("id"));
		assertEquals("王府井名酒行", shop.getStringExtra("name"));
		// The detail page is built from that intent and must load the same shop's name.
		ShopsDetailActivity page = Robolectric.buildActivity(ShopsDetailActivity.class, shop).setup().get();
		TextView name = page.findViewById(R.id.textview_shops_detail_shopName);
		Ysd.await(() -> name.getText().toString().equals("王府井名酒行"));
	}

	@Test
	public void distanceOrderAndCityChoicesReload() throws Exception {
		NearbyView a = open();
		awaitShops(a, Arrays.asList("国贸酒窖", "王府井名酒行"));

		// Opening the range panel shows lin_distance, and picking a row closes it and reloads the
		// list.
		a.findViewById(R.id.rel_range).performClick();
		assertTrue(Ysd.shown(a, R.id.lin_distance));
		pick(a, R.id.listview_distance, "全城");
		assertFalse(Ysd.shown(a, R.id.lin_distance));
		assertEquals("全城", text(a, R.id.txt_range));
		// 全城 widens the search to the whole city, which adds a third shop.
		awaitShops(a, Arrays.asList("国贸酒窖", "王府井名酒行", "三里屯葡萄酒坊"));

		a.findViewById(R.id.rel_qita).performClick();
		pick(a, R.id.listview_sort, "评论最多");
		assertEquals("评论最多", text(a, R.id.txt_qita));
		// After sorting by 评论最多 and letting the reload run for 500 ms, only the count of three
		// shops is checked.
		Phone.settle(500);
		assertEquals(3, shops(a).size());

		a.findViewById(R.id.rel_city).performClick();
		assertTrue(Ysd.shown(a, R.id.lin_city));
		// Picking a province fills gridview_city1; for 上海 it holds one row with the city name and
		// a second text, 1.
		pick(a, R.id.gridview_provice, "上海");
		ListView cities = a.findViewById(R.id.gridview_city1);
		assertEquals(Collections.singletonList(Arrays.asList("上海", "1")), Ysd.rows(cities));
		Ysd.rows(cities);
		// The tap goes to the row's inner rel_bg view, not through the list's item click.
		cities.getChildAt(0).findViewById(R.id.rel_bg).performClick();
		assertFalse(Ysd.shown(a, R.id.lin_city));
		assertEquals("上海", text(a, R.id.txt_city));
		// The range stays 全城 after the city change, and the list reloads for the new city.
		assertEquals("全城", text(a, R.id.txt_range));
		awaitShops(a, Collections.singletonList("外滩酒业"));
		assertEquals("上海", cityPrefs().getString("city", ""));

		// another city on the map: centred on its first shop, the fix kept for "my position"
		a.findViewById(R.id.bt_map).performClick();
		Intent map = Phone.next(a, MapActivity.class);
		assertEquals(1, map.getIntExtra("flag", 0));
		// 31.2304 is the 上海 shop's latitude and 39.9087 the default fix's latitude, so the two
		// extras are told apart by their values.
		assertEquals(31.2304, map.getDoubleExtra("cur_lat", 0), 1e-9);
		assertEquals(39.9087, map.getDoubleExtra("latitude", 0), 1e-9);
		MapActivity m = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		Ysd.await(() -> ((TextView) m.findViewById(R.id.tv_nodata)).getText().toString().equals("地图上共标出1家商户"));
		assertEquals(2, ((MapView) m.findViewById(R.id.bmapsView)).getOverlays().size());

		// bt_del hides the reminder bar and stores havetishi as no in city_data.
		a.findViewById(R.id.bt_del).performClick();
		assertFalse(Ysd.shown(a, R.id.rel_reminder_message));
		assertEquals("no", cityPrefs().getString("havetishi", ""));
	}

	@Test
	public void fixInAnotherCityThanTheSavedOneAsksToSwitch() throws Exception {
		// A saved city that differs from the fix makes the screen ask before switching; while it
		// asks, the range reads 全城.
		cityPrefs().edit().putString("province", "上海").putString("city", "上海").commit();
		NearbyView a = open();
		Ysd.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("定位城市与所选城市不符，是否切换", shadowOf(d).getMessage().toString());
		assertEquals("全城", text(a, R.id.txt_range));
		// The negative button switches to the located city: afterwards the city, range and list
		// are the Beijing ones, and the saved city is overwritten.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.settle(100);
		assertEquals("北京", text(a, R.id.txt_city));
		assertEquals("5km", text(a, R.id.txt_range));
		awaitShops(a, Arrays.asList("国贸酒窖", "王府井名酒行"));
		assertEquals("北京", cityPrefs().getString("city", ""));
	}

	@Test
	public void laterVisitLoadsAtOnceWithTheSavedChoices() throws Exception {
		// The first open is left to finish so that isFirstToNearBy turns false, which makes the
		// second open a later visit.
		open();
		Ysd.await(() -> !Const.isFirstToNearBy);
		// Distance choice 2 shows as 10km and sort choice 4 as 评论最多 on the second screen.
		Const.distance_choice = 2;
		Const.sort_choice = 4;
		NearbyView a = open();
		assertEquals("10km", text(a, R.id.txt_range));
		assertEquals("评论最多", text(a, R.id.txt_qita));
		Ysd.await(() -> shops(a).size() == 3);
		// 定位 locates again: back to 5 km, each shop once
		Phone.tap(a.findViewById(R.id.bt_locate));
		// Locating again resets the range to 5km, which leaves two shops.
		Ysd.await(() -> shops(a).size() == 2);
		assertEquals("5km", text(a, R.id.txt_range));
	}

	@Test
	public void noFixOfflineAndEmptyResults() throws Exception {
		// a fix without a city: the locate-failed panel
		System.setProperty("baidu.location.city", "");
		// With an empty city property the fix comes back without a city.
		NearbyView a = open();
		Ysd.await(() -> Ysd.shown(a, R.id.lin_dingwei));
		assertFalse(Ysd.shown(a, R.id.nearby_listview));
		a.findViewById(R.id.bt_map).performClick();
		// With no fix, the map button shows a toast instead of opening the map.
		assertEquals("定位失败，请重新定位", Phone.toast());

		// far from every shop, on the next start: no shops within 5 km
		Const.isFirstToNearBy = true;
		System.setProperty("baidu.location.city", "北京市");
		// isFirstToNearBy is set back to true so that the next open waits for a fix again, and
		// latitude 40.5 places that fix away from every stub shop.
		System.setProperty("baidu.location.lat", "40.5");
		NearbyView far = open();
		Ysd.await(() -> Ysd.shown(far, R.id.lin_nodata));
		assertTrue(shops(far).isEmpty());

		// offline: the controls say so and keep the list
		Phone.offline();
		// Offline, locate and range choices only toast net_fail, and the range label keeps 5km.
		far.findViewById(R.id.bt_locate).performClick();
		assertEquals(far.getString(R.string.net_fail), Phone.toast());
		far.findViewById(R.id.rel_range).performClick();
		pick(far, R.id.listview_distance, "全城");
		assertEquals(far.getString(R.string.net_fail), Phone.toast());
		assertEquals("5km", text(far, R.id.txt_range));
	}
}
