/*
 * Drives the wine library's three pages, which are embedded in the JiukulistActivity host. Each
 * page fills a ListView, and its price, region, type, sort and brand buttons open a shared
 * GridView of choices; a pick reloads the list and writes the choice into that button's label. The
 * tests count rows, read row texts and check the Intent a tapped row starts, then cut the network
 * to see the net_fail toast. The rows() helper waits for a row count, then runs the looper briefly
 * so that late work can settle.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.advert.WineDetailsView_bai_yang_jiu;
import com.melriNor.ui.home.jiuku.JiukulistActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wine library (酒库): red wine, spirits and baijiu libraries with their filters, and the three rankings. */
@RunWith(RobolectricTestRunner.class)
public class JiukuTest {
	@Before
	public void up() {
		W.up();
	}

	/** Opens the library as the home screen's 酒库 tile does. */
	static JiukulistActivity host() {
		return Phone.open(JiukulistActivity.class, Phone.intent(JiukulistActivity.class));
	}

	/**
	 * Sub-pages are embedded activities looked up by their LocalActivityManager id, so the page
	 * must already have been started, by opening the host or sliding to its tab, or this gives
	 * null.
	 */
	static Activity page(JiukulistActivity host, String id) {
		return host.getLocalActivityManager().getActivity(id);
	}

	static ListView list(Activity page, int id) {
		return (ListView) page.findViewById(id);
	}

	/** Waits until the list shows n rows. */
	static void rows(final ListView lv, final int n) throws Exception {
		// Phone.until polls the condition; on timeout the error lists the rows actually shown, so
		// a wrong filter count can be read straight from the failure. The 200 ms run afterwards
		// lets work posted with the last rows finish.
		if (!Phone.until(() -> W.rows(lv) == n)) throw new AssertionError(W.rows(lv) + " rows, not " + n + ": " + W.rowTexts(lv));
		Phone.run(200);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void redWineLibraryFiltersByPriceRegionAndType() throws Exception {
		JiukulistActivity host = host();
		Activity p = page(host, "JiukuDetails");
		ListView lv = list(p, R.id.recomend_listview11);
		rows(lv, 7);
		GridView grid = (GridView) p.findViewById(R.id.gridview);

		Phone.click(p, R.id.price);
		// Opening a filter shows lin_params, which holds the grid; a pick hides it again and
		// writes the chosen text into the matching label, here txt_price.
		assertEquals(View.VISIBLE, p.findViewById(R.id.lin_params).getVisibility());
		W.pick(grid, "1000以上");
		rows(lv, 2);
		assertEquals(View.GONE, p.findViewById(R.id.lin_params).getVisibility());
		assertEquals("1000以上", text(p, R.id.txt_price));

		Phone.click(p, R.id.country);
		W.pick(grid, "法国");
		// Picking a country reveals a second grid of that country's regions, and the region pick
		// narrows the two rows priced over 1000 to one.
		GridView france = (GridView) p.findViewById(R.id.gridview_france);
		assertEquals(View.VISIBLE, france.getVisibility());
		W.pick(france, "玛歌");
		rows(lv, 1);
		assertEquals("玛歌", text(p, R.id.txt_country));
		assertTrue(W.rowTexts(lv).contains("玛歌酒庄"));

		// Rows are tapped from index 1 throughout the library; the tapped wine's id travels as the
		// id extra.
		W.tapRow(lv, 1);
		Intent i = Phone.next(p);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", i.getStringExtra("id"));

		Phone.click(p, R.id.liebie);
		W.pick(grid, "桃红葡萄酒");
		// A type with no match toasts and empties the list. Picking 全部类别 then lifts only the type
		// filter, so the price and region filters still leave one row, and the label falls back to
		// 类别.
		Phone.toast("无相应记录,请重新筛选");
		rows(lv, 0);
		Phone.click(p, R.id.liebie);
		W.pick(grid, "全部类别");
		rows(lv, 1);
		assertEquals("类别", text(p, R.id.txt_liebie));
		// 全部产区 after 法国 → 玛歌 clears the region too: every wine over 1000 again.
		Phone.click(p, R.id.country);
		W.pick(grid, "全部产区");
		rows(lv, 2);
		assertEquals("产区", text(p, R.id.txt_country));
	}

	@Test
	public void redWineLibrarySortsAndFiltersByBrand() throws Exception {
		JiukulistActivity host = host();
		Activity p = page(host, "JiukuDetails");
		ListView lv = list(p, R.id.recomend_listview11);
		rows(lv, 7);
		GridView grid = (GridView) p.findViewById(R.id.gridview);
		Phone.click(p, R.id.paixu);
		W.pick(grid, "价格最低");
		// The ascending price sort is waited for by watching the cheaper wine reach row 1; the
		// assertion after it compares order, not fixed positions.
		Phone.until(() -> W.rowTexts(lv).indexOf("长城干红") == 1);
		List<String> t = W.rowTexts(lv);
		assertTrue(t.toString(), t.indexOf("长城干红") < t.indexOf("蒙特斯欧法赤霞珠"));
		assertEquals("价格最低", text(p, R.id.txt_paixu));
		Phone.click(p, R.id.pinzhong);
		W.pick(grid, "奔富");
		rows(lv, 1);
		assertTrue(W.rowTexts(lv).contains("奔富BIN389"));
		Phone.click(p, R.id.pinzhong);
		W.pick(grid, "全部品牌");
		rows(lv, 7);
		assertEquals("品牌", text(p, R.id.txt_pinzhong));

		// With the network cut, tapping a row shows the net_fail toast.
		Phone.offline();
		W.tapRow(lv, 1);
		assertEquals(p.getString(R.string.net_fail), Phone.toast());
	}

	@Test
	public void spiritsAndBaijiuLibraries() throws Exception {
		JiukulistActivity host = host();
		// Sliding to a tab starts its page, and only then can page() find it.
		W.slide(host, R.id.textview_brand_liejiu);
		Activity p = page(host, "JiukuDetails_yangjiu");
		ListView lv = list(p, R.id.recomend_listview11);
		rows(lv, 3);
		GridView grid = (GridView) p.findViewById(R.id.gridview);
		Phone.click(p, R.id.liebie);
		W.pick(grid, "威士忌");
		rows(lv, 1);
		assertTrue(W.rowTexts(lv).contains("尊尼获加黑牌"));
		W.tapRow(lv, 1);
		Intent i = Phone.next(p);
		assertEquals(WineDetailsView_bai_yang_jiu.class.getName(), i.getComponent().getClassName());
		assertEquals("20000002", i.getStringExtra("id"));
		// Spirits open WineDetailsView_bai_yang_jiu with winetype 0, while baijiu rows below send
		// winetype 1, so the details page can tell the two kinds apart.
		assertEquals(0, i.getIntExtra("winetype", -1));
		Phone.click(p, R.id.liebie);
		W.pick(grid, "全部类型");
		rows(lv, 3);
		// Each library names its reset choice and default label differently: 全部类型/类型 here, 全部香型/香型
		// for baijiu, and 全部类别/类别 or 全部品牌/品牌 for red wine.
		assertEquals("类型", text(p, R.id.txt_liebie));

		W.slide(host, R.id.textview_brand_baijiu);
		p = page(host, "JiukuDetails_baijiu");
		ListView lv2 = list(p, R.id.recomend_listview11);
		rows(lv2, 3);
		Phone.click(p, R.id.liebie);
		W.pick((GridView) p.findViewById(R.id.gridview), "浓香型");
		rows(lv2, 1);
		assertEquals("浓香型", text(p, R.id.txt_liebie));
		W.tapRow(lv2, 1);
		i = Phone.next(p);
		assertEquals("10000002", i.getStringExtra("id"));
		assertEquals(1, i.getIntExtra("winetype", -1));
		Phone.click(p, R.id.liebie);
		W.pick((GridView) p.findViewById(R.id.gridview), "全部香型");
		rows(lv2, 3);
		assertEquals("香型", text(p, R.id.txt_liebie));
	}

	@Test
	public void rankingsOfScannedClickedAndReviewedWines() throws Exception {
		JiukulistActivity host = host();
		// The rankings are reached by clicking header tabs; the scanned ranking holds one wine,
		// while the clicked and reviewed rankings show ten rows each.
		W.click(host, R.id.textview_jiuku_zzs);
		Activity p = page(host, "JiukuZzsActivity");
		ListView lv = list(p, R.id.at_listview1);
		rows(lv, 1);
		assertTrue(W.rowTexts(lv).contains("拉菲古堡"));
		W.tapRow(lv, 1);
		assertEquals("1001", Phone.next(p).getStringExtra("id"));

		W.click(host, R.id.textview_jiuku_djb);
		p = page(host, "JiukuDjbActivity");
		rows(list(p, R.id.at_listview1), 10);
		W.click(host, R.id.textview_jiuku_rpb);
		p = page(host, "JiukuRpbActivity");
		lv = list(p, R.id.at_listview1);
		rows(lv, 10);
		W.tapRow(lv, 1);
		Intent i = Phone.next(p);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		// Only a non-empty id is required from the reviewed ranking's first row.
		assertTrue(i.getStringExtra("id").length() > 0);

		Phone.offline();
		W.tapRow(lv, 1);
		assertEquals(p.getString(R.string.net_fail), Phone.toast());
	}
}
