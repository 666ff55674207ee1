/*
 * Robolectric tests that drive the one-hour delivery screens end to end: the address screen yields
 * the Intent for the wine list, the list loads, filters and opens details, and the search bar
 * leads to a result screen with highlighted matches or a no-goods notice. Most tests chain
 * fromAddressScreen into openList, then wait on row counts with awaitRows and read names from the
 * rows. Each test starts after Ysd.fresh(). Net.url_dzjp is a static shared by all tests, so it is
 * saved here and put back after each test.
 */
package com.melriNor.ysd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.sqlmanager.KwDao;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.home.onehourarrive.OneHourArriveView;
import com.melriNor.ui.home.onehourarrive.YishidaWineDetailsListView;
import com.melriNor.ui.home.onehourarrive.YsdNoData;
import com.melriNor.ui.home.onehourarrive.YsdSearchResultView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.util.Net;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One-hour delivery wines near the chosen address: the list with its filters, the keyword search, the no-goods notice. */
@RunWith(RobolectricTestRunner.class)
public class YsdWineListTest {
	/**
	 * Saved once per instance so that tearDown can undo the broken endpoint that
	 * noReplyStopsTheSpinnerWithANetworkToast writes into this static.
	 */
	private final String dzjp = Net.url_dzjp;

	@Before
	public void setUp() throws Exception {
		Ysd.fresh();
	}

	@After
	public void tearDown() {
		// Without this, later tests in the same JVM would keep calling the unreachable host.
		Net.url_dzjp = dzjp;
	}

	/** The Intent the address screen sends after the fix, with the given detail address. */
	private static Intent fromAddressScreen(String address) throws Exception {
		OneHourArriveView a = Robolectric.buildActivity(OneHourArriveView.class).setup().get();
		// The location fix reaches the screen later on the main looper, so the test waits for
		// tv_location before tapping. The details test then finds the fix's address string as
		// GoodsInfo position.
		Ysd.await(() -> ((TextView) a.findViewById(R.id.tv_location)).getText().length() > 0);
		((EditText) a.findViewById(R.id.et_address)).setText(address);
		Phone.tap(a.findViewById(R.id.rl_selectjiu));
		// The returned Intent is the one the address screen started, and it is what the list
		// activity is built from.
		return Phone.next(a, YishidaWineDetailsListView.class);
	}

	private static YishidaWineDetailsListView openList(Intent i) throws Exception {
		YishidaWineDetailsListView a = Robolectric.buildActivity(YishidaWineDetailsListView.class, i).setup().get();
		TextView count = a.findViewById(R.id.tv_wineCount);
		// An empty tv_wineCount means the first reply has not yet been shown. The network test at
		// the end relies on it staying empty when the request fails.
		Ysd.await(() -> count.getText().length() > 0);
		Ysd.pullDelay();
		return a;
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : Ysd.rows(lv))
			out.add(row.get(0));
		return out;
	}

	private static void awaitRows(ListView lv, int n) throws Exception {
		// The adapter count includes header and footer views, so they are subtracted to count
		// goods rows only. For example, one header and ten goods give a count of 11, and 11 - 1 -
		// 0 = 10.
		Ysd.await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
	}

	/** Taps the option of the open filter panel that shows this text, as a person would. */
	private static void choose(YishidaWineDetailsListView a, String option) throws Exception {
		ListView panel = a.findViewById(R.id.lv_select);
		// Options are scanned among laid-out children only, so the test waits until the panel has
		// any.
		Ysd.await(() -> panel.getChildCount() > 0);
		for (int i = 0; i < panel.getChildCount(); i++) {
			TextView name = panel.getChildAt(i).findViewById(R.id.name);
			if (name.getText().toString().equals(option)) {
				Phone.tap(name);
				return;
			}
		}
		// The failure message lists the panel's rows, so a renamed option shows what was there
		// instead.
		throw new AssertionError(option + " not in " + Ysd.rows(panel));
	}

	@Test
	public void winesNearTheAddressNearestFirstAndRowOpensDetails() throws Exception {
		YishidaWineDetailsListView a = openList(fromAddressScreen("3号楼501"));
		assertEquals("10", ((TextView) a.findViewById(R.id.tv_wineCount)).getText().toString());
		ListView lv = a.findViewById(R.id.recomend_listview11);
		awaitRows(lv, 10);
		List<List<String>> rows = Ysd.rows(lv);
		assertEquals("2008年拉菲古堡", rows.get(0).get(0));
		assertTrue(rows.get(0).containsAll(Arrays.asList("￥5600", "￥6200")));
		// The fourth column holds the distance with two decimals, for example "1.23km".
		assertTrue(rows.get(0).get(3), rows.get(0).get(3).matches("1\\.\\d\\dkm"));
		assertEquals(Arrays.asList("2008年拉菲古堡", "2012年奔富BIN389", "贵州茅台飞天", "轩尼诗VSOP", "2009年拉菲古堡"),
				names(lv).subList(0, 5));

		Ysd.tapRow(lv, 2);
		// The GoodsInfo passed to details joins the chosen goods with the location fix (position,
		// city, district) and the detail address typed on the address screen.
		GoodsInfo g = (GoodsInfo) Phone.next(a, Ysd_WineDetailsView.class).getSerializableExtra("goods");
		assertEquals("403", g.getGoods_id());
		assertEquals("2", g.getGoods_type());
		assertEquals("北京市东城区东长安街", g.getPosition());
		assertEquals("3号楼501", g.getAddress());
		assertEquals("北京市", g.getCity());
		assertEquals("东城区", g.getDistrict());
	}

	@Test
	public void filtersByTypePriceAndOrder() throws Exception {
		YishidaWineDetailsListView a = openList(fromAddressScreen(""));
		ListView lv = a.findViewById(R.id.recomend_listview11);
		awaitRows(lv, 10);

		Phone.tap(a.findViewById(R.id.liebie));
		assertTrue(Ysd.shown(a, R.id.lv_select));
		// Each option shows its count. The three types sum to the "全部类型" count: 6 + 2 + 2 = 10.
		assertEquals(Arrays.asList(Arrays.asList("全部类型", "10"), Arrays.asList("红酒", "6"), Arrays.asList("白酒", "2"),
				Arrays.asList("洋酒", "2")), Ysd.rows((ListView) a.findViewById(R.id.lv_select)));
		choose(a, "红酒");
		// Picking an option closes the panel and puts the choice into the tab label.
		assertFalse(Ysd.shown(a, R.id.lv_select));
		assertEquals("红酒", ((TextView) a.findViewById(R.id.txt_liebie)).getText().toString());
		Ysd.pullDelay();
		awaitRows(lv, 6);

		Phone.tap(a.findViewById(R.id.price));
		choose(a, "100~199");
		Ysd.pullDelay();
		awaitRows(lv, 0);
		// An empty result shows this toast as well as clearing the rows.
		assertEquals("没有相应的记录，请重新选择筛选项", Phone.toast());

		Phone.tap(a.findViewById(R.id.price));
		// The new range replaces the 100~199 choice that gave no rows. Price and order are both
		// set before a single pullDelay.
		choose(a, "200~499");
		Phone.tap(a.findViewById(R.id.paixu));
		choose(a, "价格最低");
		Ysd.pullDelay();
		awaitRows(lv, 2);
		// Under "价格最低" the two remaining rows are expected in this order.
		assertEquals(Arrays.asList("2014年云雾之湾长相思", "2012年奔富BIN389"), names(lv));
	}

	@Test
	public void nothingDeliveredThereOffersFlashSales() throws Exception {
		// The location stub reads these properties for each fix, so the device appears away from
		// its default Beijing position.
		System.setProperty("baidu.location.lat", "30.0");
		System.setProperty("baidu.location.lng", "100.0");
		YishidaWineDetailsListView a = openList(fromAddressScreen(""));
		assertTrue(Ysd.shown(a, R.id.rl_nodata));
		assertFalse(Ysd.shown(a, R.id.recomend_listview11));

		Phone.offline();
		Phone.tap(a.findViewById(R.id.btn_goshangou));
		// Offline, the flash-sale button shows the shared net_fail toast.
		assertEquals(a.getString(R.string.net_fail), Phone.toast());
	}

	@Test
	public void searchFromTheBarListsMatchesHighlightedAndKeepsTheWord() throws Exception {
		YishidaWineDetailsListView list = openList(fromAddressScreen("3号楼501"));
		ViewGroup bar = list.findViewById(R.id.searchForYsd);
		EditText box = bar.findViewById(R.id.edittext_saoma_notfind_search2);
		box.performClick();
		box.setText("拉菲");
		Button go = bar.findViewById(R.id.btn_saoma_notfind_cancel);
		// This button is the submit button despite its id, and it reads "搜索".
		assertEquals("搜索", go.getText().toString());
		go.performClick();
		// The word is already in the keyword history when the result screen is started.
		assertEquals(Collections.singletonList("拉菲"), new KwDao(list).findAll());
		Intent i = Phone.next(list, YsdSearchResultView.class);
		// The keyword travels URL-encoded in the "kw" extra.
		assertEquals("%E6%8B%89%E8%8F%B2", i.getStringExtra("kw"));

		YsdSearchResultView r = Robolectric.buildActivity(YsdSearchResultView.class, i).setup().get();
		// The result screen's own bar shows the word in readable form.
		assertEquals("拉菲", ((EditText) r.findViewById(R.id.searchResultForYsd)
				.findViewById(R.id.edittext_saoma_notfind_search2)).getText().toString());
		Ysd.pullDelay();
		ListView lv = r.findViewById(R.id.recomend_listview11);
		awaitRows(lv, 2);
		assertEquals(Arrays.asList("2008年拉菲古堡", "2009年拉菲古堡"), names(lv));
		// The child after the headers is the first goods row, which holds while the list is at the
		// top.
		TextView name = lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.tv_wineCname);
		Spanned s = (Spanned) name.getText();
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals("拉菲", s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
		// The colour is an opaque ARGB value, and exactly one span covers only the matched word.
		assertEquals(0xffeb6389, spans[0].getForegroundColor());

		Ysd.tapRow(lv, 1);
		GoodsInfo g = (GoodsInfo) Phone.next(r, Ysd_WineDetailsView.class).getSerializableExtra("goods");
		assertEquals("405", g.getGoods_id());
		assertEquals("北京市", g.getCity());
		assertEquals("3号楼501", g.getAddress());
		// a new word from the result screen's own bar replaces the rows
		ViewGroup bar2 = r.findViewById(R.id.searchResultForYsd);
		((EditText) bar2.findViewById(R.id.edittext_saoma_notfind_search2)).setText("五粮液");
		Phone.tapAgain();
		bar2.findViewById(R.id.btn_saoma_notfind_cancel).performClick();
		Ysd.await(() -> names(lv).equals(Collections.singletonList("五粮液")));
		// History lists the newest word first, and each word appears once.
		assertEquals(Arrays.asList("五粮液", "拉菲"), new KwDao(r).findAll());
	}

	@Test
	public void shopSearchWithoutMatchAndNoGoodsNoticeClosesIt() throws Exception {
		// The shop search is opened directly with coordinates and shop_id "301" instead of through
		// the address screen, with kw already encoded.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), YsdSearchResultView.class).putExtra("kw", "%E4%BA%94%E7%B2%AE%E6%B6%B2")
				.putExtra("latitude", 39.9087).putExtra("longitude", 116.3975).putExtra("shop_id", "301");
		YsdSearchResultView r = Robolectric.buildActivity(YsdSearchResultView.class, i).setup().get();
		Ysd.pullDelay();
		Ysd.await(() -> Ysd.shown(r, R.id.rl_nodata_shop));
		// No match in a shop shows rl_nodata_shop rather than the general rl_nodata panel.
		assertFalse(Ysd.shown(r, R.id.rl_nodata));
		assertFalse(Ysd.shown(r, R.id.recomend_listview11));

		YsdNoData notice = Robolectric.buildActivity(YsdNoData.class).setup().get();
		Phone.settle(100);
		// After the notice is opened and the looper has run, the result screen is finishing.
		assertTrue(r.isFinishing());
		assertEquals("一时达", ((TextView) notice.findViewById(R.id.textview_title)).getText().toString());
		notice.findViewById(R.id.btn_goshangou).performClick();
		Phone.next(notice, ShangouView.class);
		notice.findViewById(R.id.btn_back).performClick();
		// Back closes the notice itself.
		assertTrue(notice.isFinishing());
	}

	@Test
	public void noReplyStopsTheSpinnerWithANetworkToast() throws Exception {
		// Names under the .invalid domain never resolve, so every request to this base URL fails.
		Net.url_dzjp = "http://down.invalid/index.php?m=api/dzjp/";
		YishidaWineDetailsListView a = Robolectric.buildActivity(YishidaWineDetailsListView.class,
				fromAddressScreen("")).setup().get();
		Ysd.await(() -> Phone.toast() != null);
		assertEquals(a.getString(R.string.net_fail), Phone.toast());
		// On failure the count is left empty, with no zero written.
		assertEquals("", ((TextView) a.findViewById(R.id.tv_wineCount)).getText().toString());

		Intent i = new Intent(a, YsdSearchResultView.class).putExtra("kw", "%E6%8B%89%E8%8F%B2");
		YsdSearchResultView r = Robolectric.buildActivity(YsdSearchResultView.class, i).setup().get();
		Ysd.pullDelay();
		// With the same broken endpoint, the search screen falls back to the general no-data
		// panel.
		Ysd.await(() -> Ysd.shown(r, R.id.rl_nodata));
	}
}
