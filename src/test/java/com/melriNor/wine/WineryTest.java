/*
 * Opens the winery screen WineDetails_mingzhuang with a winery id and name, as the wine page's
 * winery link passes them. It checks the introduction, the list of the winery's wines, and the
 * links to the full introduction and to a wine's page. A winery id of "0" with an empty name
 * drives the failure path: a toast, the no-wines panel and an empty list.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.advert.WineDetails_mingzhuang;
import com.melriNor.ui.home.advert.Wine_jiuzhuang_IntroDetailView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The winery of a wine (酒庄介绍): its introduction and its wines. */
@RunWith(RobolectricTestRunner.class)
public class WineryTest {
	@Before
	public void up() {
		W.up();
	}

	static WineDetails_mingzhuang winery(String id, String name) {
		return Phone.open(WineDetails_mingzhuang.class, Phone.intent(WineDetails_mingzhuang.class).putExtra("winery_id", id)
				.putExtra("name", name));
	}

	@Test
	public void wineryShowsItsIntroductionAndWines() throws Exception {
		WineDetails_mingzhuang a = winery("201", "拉菲古堡");
		final ListView lv = (ListView) a.findViewById(R.id.listview_brand_detail_list);
		// The single wine row marks the load as done. The result of Phone.until is asserted so
		// that an empty list fails here.
		assertTrue(Phone.until(() -> W.rows(lv) == 1));
		Phone.run(200);
		TextView intro = (TextView) a.findViewById(R.id.wine_jiuzhuang_description);
		// Only the start of the introduction is compared, so the check does not depend on the full
		// text.
		assertTrue(intro.getText().toString().startsWith("拉菲古堡位于法国波尔多波亚克村"));
		assertEquals("拉菲古堡", ((TextView) a.findViewById(R.id.wine_jiuzhuang_name)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.lin_no_wines).getVisibility());
		assertTrue(W.rowTexts(lv).contains("拉菲古堡"));
		assertTrue(W.shows(a, "酒庄介绍"));

		Phone.tap(a.findViewById(R.id.wine_jiuzhuang_has_introduce));
		Intent i = Phone.next(a);
		assertEquals(Wine_jiuzhuang_IntroDetailView.class.getName(), i.getComponent().getClassName());
		// The Intent from the tap is opened as it is, so the detail screen is checked with exactly
		// the extras the winery screen sent. It must show the same introduction text.
		Wine_jiuzhuang_IntroDetailView d = Phone.open(Wine_jiuzhuang_IntroDetailView.class, i);
		assertTrue(W.shows(d, "酒庄详情") && W.shows(d, "拉菲古堡") && W.shows(d, intro.getText().toString()));

		// Positions count header views as onItemClick does, so the single wine row is reached at
		// 2. It opens WineDetailsView for 1001.
		W.tapRow(lv, 2);
		i = Phone.next(a);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("id"));
	}

	@Test
	public void aWineWithoutWinery() throws Exception {
		// Winery "0" with an empty name makes the introduction load fail with this toast.
		WineDetails_mingzhuang a = winery("0", "");
		Phone.toast("简介加载失败");
		final View none = a.findViewById(R.id.lin_no_wines);
		assertTrue(Phone.until(() -> none.getVisibility() == View.VISIBLE));
		// The no-wines panel replaces the list, which keeps 0 data rows.
		assertEquals(0, W.rows((ListView) a.findViewById(R.id.listview_brand_detail_list)));
	}
}
