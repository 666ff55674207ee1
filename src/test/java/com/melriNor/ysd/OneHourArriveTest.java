/*
 * Tests the first step of one-hour delivery: the position screen takes its address from the
 * location fix or from the address screen, where saved history rows and place-search suggestions
 * share lv_history. open() waits until tv_location holds text, so the tests start after the first
 * fix. The address screen returns its pick as a result code and intent. The tests hand that intent
 * back with receiveResult and then pause and resume the first screen. The go-search row opens the
 * wine list with the chosen latitude, longitude, typed detail address and position text. The Baidu
 * location and place-search stubs are steered through the baidu.location.* and baidu.search.places
 * system properties.
 */
package com.melriNor.ysd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.home.onehourarrive.HistoryAddressView;
import com.melriNor.ui.home.onehourarrive.OneHourArriveView;
import com.melriNor.ui.home.onehourarrive.YishidaWineDetailsListView;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** One-hour delivery, first step: the position from the fix or from the address history / place search. */
@RunWith(RobolectricTestRunner.class)
public class OneHourArriveTest {
	@Before
	public void setUp() throws Exception {
		Ysd.fresh();
	}

	/**
	 * Returns the controller rather than the activity, so that tests can pause and resume the
	 * screen after handing it a result.
	 */
	private static ActivityController<OneHourArriveView> open() throws Exception {
		ActivityController<OneHourArriveView> c = Robolectric.buildActivity(OneHourArriveView.class).setup();
		TextView loc = c.get().findViewById(R.id.tv_location);
		Ysd.await(() -> loc.getText().length() > 0);
		return c;
	}

	/**
	 * Tapping lin_location must start HistoryAddressView, and that started intent builds the
	 * screen so it sees the same extras, such as city.
	 */
	private static HistoryAddressView openHistory(OneHourArriveView a) {
		Phone.tap(a.findViewById(R.id.lin_location));
		Intent i = Phone.next(a, HistoryAddressView.class);
		return Robolectric.buildActivity(HistoryAddressView.class, i).setup().get();
	}

	/** Opens the address search and types a place's name in it; its suggestions fill lv_history. */
	private static HistoryAddressView search(OneHourArriveView a, String key) throws Exception {
		HistoryAddressView h = openHistory(a);
		EditText box = h.findViewById(R.id.et_sousuo);
		box.requestFocus();
		box.setText(key);
		Phone.settle(100);
		return h;
	}

	@Test
	public void homeButtonOffersGpsSettingsThenOpensTheScreen() throws Exception {
		// the home tab on its own, so that it can be closed again (its banner timer keeps posting otherwise)
		ActivityController<HomeView> c = Robolectric.buildActivity(HomeView.class).setup();
		HomeView home = c.get();
		// Drains the activities the home tab started while opening, so later
		// getNextStartedActivity calls see only what the button starts.
		while (shadowOf(home).getNextStartedActivity() != null)
			;
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the button asks whether to turn it on; here the negative button opens the
		// location source settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		home.findViewById(R.id.home_ysd).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为了精确定位，是否打开GPS", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.settle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// Clears the double-tap guard so the next click is not ignored.
		Phone.tapAgain();
		home.findViewById(R.id.home_ysd).performClick();
		// The positive button skips the settings and opens the screen anyway.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(100);
		Phone.next(home, OneHourArriveView.class);

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Phone.tapAgain();
		home.findViewById(R.id.home_ysd).performClick();
		Phone.next(home, OneHourArriveView.class);

		// Offline, the button only toasts net_fail and starts nothing.
		Phone.offline();
		Phone.tapAgain();
		home.findViewById(R.id.home_ysd).performClick();
		assertEquals(home.getString(R.string.net_fail), Phone.toast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		c.pause().stop().destroy();
	}

	@Test
	public void fixShowsAddressAndGoSearchOpensWinesThere() throws Exception {
		OneHourArriveView a = open().get();
		// The fix's address fills tv_location, and the go-search row passes the fix's coordinates,
		// the typed detail address and that position text.
		assertEquals("北京市东城区东长安街", ((TextView) a.findViewById(R.id.tv_location)).getText().toString());
		((EditText) a.findViewById(R.id.et_address)).setText("3号楼501");
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		Intent list = Phone.next(a, YishidaWineDetailsListView.class);
		assertEquals(39.9087, list.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.3975, list.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals("3号楼501", list.getStringExtra("address"));
		assertEquals("北京市东城区东长安街", list.getStringExtra("position"));

		// the same pair again stays one history row, which the address screen lists
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		// Consumes the intent the repeated tap started, so the next started activity is the
		// address screen.
		shadowOf(a).getNextStartedActivity();
		HistoryAddressView h = openHistory(a);
		// The address screen is told the located city, 北京市.
		assertEquals("北京市", h.getIntent().getStringExtra("city"));
		ListView saved = h.findViewById(R.id.lv_history);
		// Two searches with the same position and detail address give one history row, shown as
		// position then address.
		assertEquals(Collections.singletonList(Arrays.asList("北京市东城区东长安街", "3号楼501")), Ysd.rows(saved));
		// Clearing the history empties the same ListView.
		h.findViewById(R.id.bt_clear_history).performClick();
		assertTrue(Ysd.rows(saved).isEmpty());
	}

	@Test
	public void savedAddressPickedFromHistoryIsUsed() throws Exception {
		ActivityController<OneHourArriveView> c = open();
		OneHourArriveView a = c.get();
		((EditText) a.findViewById(R.id.et_address)).setText("A座");
		// This search saves 北京市东城区东长安街 with A座 as a history row.
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		shadowOf(a).getNextStartedActivity();

		// a saved address tapped while the suggestions for the typed text are still on their way
		HistoryAddressView typing = openHistory(a);
		((EditText) typing.findViewById(R.id.et_sousuo)).setText("国贸");
		// Tapping a saved row while the search for 国贸 is still pending must still return that
		// history row, marked type 1.
		Ysd.tapRow((ListView) typing.findViewById(R.id.lv_history), 0);
		assertEquals(1, shadowOf(typing).getResultIntent().getIntExtra("type", 0));

		HistoryAddressView h = openHistory(a);
		Ysd.tapRow((ListView) h.findViewById(R.id.lv_history), 0);
		assertTrue(h.isFinishing());
		// The history pick finishes the screen with result code 1 and type 1 in the intent.
		assertEquals(1, shadowOf(h).getResultCode());
		Intent picked = shadowOf(h).getResultIntent();
		assertEquals(1, picked.getIntExtra("type", 0));

		((EditText) a.findViewById(R.id.et_address)).setText("");
		// The detail address was cleared first, so A座 coming back shows that it comes from the
		// picked history row.
		shadowOf(a).receiveResult(new Intent(a, HistoryAddressView.class), 1, picked);
		c.pause().resume();
		assertEquals("北京市东城区东长安街", ((TextView) a.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("A座", ((EditText) a.findViewById(R.id.et_address)).getText().toString());
		MapView map = a.findViewById(R.id.bmapsView);
		// The picked position is drawn as a single ItemizedOverlay marker.
		assertEquals(1, map.getOverlays().size());
		assertTrue(map.getOverlays().get(0) instanceof ItemizedOverlay);
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		assertEquals(39.9087, Phone.next(a, YishidaWineDetailsListView.class).getDoubleExtra("latitude", 0), 1e-6);
	}

	@Test
	public void placeSearchedByNameGivesItsPointAndIsKeptAsKeyword() throws Exception {
		ActivityController<OneHourArriveView> c = open();
		OneHourArriveView a = c.get();
		HistoryAddressView h = search(a, "王府井");
		ListView lv = h.findViewById(R.id.lv_history);
		// The stub search for 王府井 gives one suggestion, shown as the place name and then its city
		// and district.
		assertEquals(Collections.singletonList(Arrays.asList("王府井大街", "北京市东城区")), Ysd.rows(lv));
		Ysd.tapRow(lv, 0);
		Ysd.await(() -> h.isFinishing());
		Intent picked = shadowOf(h).getResultIntent();
		// type 2 marks a search pick, and its lat comes back as a string.
		assertEquals(2, picked.getIntExtra("type", 0));
		assertEquals(39.914, Double.parseDouble(picked.getStringExtra("lat")), 1e-5);

		((EditText) a.findViewById(R.id.et_address)).setText("5号");
		shadowOf(a).receiveResult(new Intent(a, HistoryAddressView.class), 1, picked);
		c.pause().resume();
		// The position text is the suggestion's second text followed by its name: 北京市东城区 plus
		// 王府井大街.
		assertEquals("北京市东城区王府井大街", ((TextView) a.findViewById(R.id.tv_location)).getText().toString());
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		Intent list = Phone.next(a, YishidaWineDetailsListView.class);
		// 116.411 is the picked place's longitude, not the fix's 116.3975.
		assertEquals(116.411, list.getDoubleExtra("longitude", 0), 1e-5);
		assertEquals("5号", list.getStringExtra("address"));

		// the picked name is offered again when the box is focused next time
		HistoryAddressView h2 = openHistory(a);
		// Focusing the empty box shows lv_key with the name picked earlier.
		h2.findViewById(R.id.et_sousuo).requestFocus();
		ListView keys = h2.findViewById(R.id.lv_key);
		assertTrue(Ysd.shown(h2, R.id.lv_key));
		assertEquals(Collections.singletonList(Collections.singletonList("王府井大街")), Ysd.rows(keys));
		Ysd.tapRow(keys, 0);
		assertEquals("王府井大街", ((EditText) h2.findViewById(R.id.et_sousuo)).getText().toString());
		// bt_clear_search empties the keyword adapter.
		h2.findViewById(R.id.bt_clear_search).performClick();
		assertEquals(0, keys.getAdapter().getCount());
	}

	@Test
	public void noAddressOrNoPlaceFound() throws Exception {
		// a fix without an address: nothing to search from
		System.setProperty("baidu.location.addr", "");
		OneHourArriveView a = Robolectric.buildActivity(OneHourArriveView.class).setup().get();
		Phone.settle(100);
		// With no address, the go-search row toasts 定位失败 and opens nothing.
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		assertEquals("定位失败", Phone.toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// a name the map search doesn't know
		HistoryAddressView h = openHistory(a);
		EditText box = h.findViewById(R.id.et_sousuo);
		box.requestFocus();
		// The shadow reports the box as the focused view, and Enter then runs the search for the
		// typed name.
		shadowOf(h).setCurrentFocus(box);
		box.setText("不存在的地方");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Phone.settle(100);
		// An unknown name toasts 抱歉，未找到结果 and hides both the history and keyword lists.
		assertEquals("抱歉，未找到结果", Phone.toast());
		assertFalse(Ysd.shown(h, R.id.lv_history));
		assertFalse(Ysd.shown(h, R.id.lv_key));

		// back gives no result and the first screen keeps its empty position
		h.findViewById(R.id.btn_back).performClick();
		assertTrue(h.isFinishing());
		// The result code and intent left by the back button are passed on unchanged, and the
		// first screen's empty tv_location stays empty.
		shadowOf(a).receiveResult(new Intent(a, HistoryAddressView.class), shadowOf(h).getResultCode(),
				shadowOf(h).getResultIntent());
		assertEquals("", ((TextView) a.findViewById(R.id.tv_location)).getText().toString());
	}

	@Test
	public void placePickedInTheSearchGivesItsOwnAddressParts() throws Exception {
		// the fix in 黄浦区; 陆家嘴中心 lies in 浦东新区
		String[][] fix = { { "lat", "31.2304" }, { "lng", "121.4737" }, { "province", "上海市" }, { "city", "上海市" },
				{ "addr", "上海市黄浦区人民大道" } };
		for (String[] p : fix)
			System.setProperty("baidu.location." + p[0], p[1]);
		// Each place is name, province, city, district, latitude and longitude split by |, with
		// places split by ;, and a search for 陆家嘴 should pick the second place.
		System.setProperty("baidu.search.places",
				"人民广场|上海市|上海市|黄浦区|31.2304|121.4737;陆家嘴中心|上海市|上海市|浦东新区|31.2397|121.4998");
		ActivityController<OneHourArriveView> c = open();
		OneHourArriveView a = c.get();
		HistoryAddressView h = search(a, "陆家嘴");
		Ysd.tapRow((ListView) h.findViewById(R.id.lv_history), 0);
		Ysd.await(() -> h.isFinishing());
		shadowOf(a).receiveResult(new Intent(a, HistoryAddressView.class), 1, shadowOf(h).getResultIntent());
		c.pause().resume();
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		YishidaWineDetailsListView list = Robolectric.buildActivity(YishidaWineDetailsListView.class,
				Phone.next(a, YishidaWineDetailsListView.class)).setup().get();
		ListView lv = list.findViewById(R.id.recomend_listview11);
		// The list first shows a wine count, and its rows come after the one-second pull delay,
		// which pullDelay covers by idling the main looper for 1.1 s.
		Ysd.await(() -> ((TextView) list.findViewById(R.id.tv_wineCount)).getText().length() > 0);
		Ysd.pullDelay();
		Ysd.await(() -> !Ysd.rows(lv).isEmpty());
		Ysd.tapRow(lv, 0);
		GoodsInfo g = (GoodsInfo) Phone.next(list, Ysd_WineDetailsView.class).getSerializableExtra("goods");
		// The goods carry the picked place's own province, city and district, 浦东新区, rather than
		// the fix's 黄浦区.
		assertEquals(Arrays.asList("上海市", "上海市", "浦东新区"), Arrays.asList(g.getProvince(), g.getCity(), g.getDistrict()));
	}
}
