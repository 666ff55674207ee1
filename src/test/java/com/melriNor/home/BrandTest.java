/*
 * Checks the brand campaign screens under Robolectric: the running-campaign list, one campaign's
 * goods, offline failure, and the brand museum grid leading to a brand, its wines and its full
 * introduction. Each test opens an activity with Phone.open, waits on list content with
 * Phone.until, reads rows through H.rows, and follows taps by pulling the started intent out of
 * Phone.started to open the next screen. press sends raw touch events to tiles in the brand grids.
 */
package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.brands.BrandIntroDetailView;
import com.melriNor.ui.home.brands.BrandListActivity;
import com.melriNor.ui.home.brands.BrandListItemDetailView;
import com.melriNor.ui.home.brands.WhiteWineActivity;
import com.melriNor.R;
import com.melriNor.ui.home.brands.BrandHomeView3_0_1;
import com.melriNor.ui.home.brands.BrandListView3_01;
import com.melriNor.ui.tuan.ProductDetailView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 品牌专场: the running brand campaigns and the goods of one. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest {
	@Before
	public void up() {
		// Both calls run before each test; Phone.measured is called after H.up.
		H.up();
		Phone.measured();
	}

	@Test
	public void runningCampaignsListWithTheirCountdownAndOpenTheirGoods() throws Exception {
		BrandHomeView3_0_1 a = Phone.open(BrandHomeView3_0_1.class);
		final ListView l = a.findViewById(R.id.listview_brandhome_301);
		// More than two children must be present before the two campaign rows are read.
		assertTrue(Phone.until(() -> l.getChildCount() > 2));
		String rows = H.rows(l);
		// Each countdown runs to seconds, and the seconds vary with timing, so they match any
		// digits.
		assertTrue(rows, rows.matches("新西兰葡萄酒专场 剩余9天23小时59分\\d+秒\\|威士忌品鉴周 剩余4天23小时59分\\d+秒\\|"));
		assertEquals("品牌专场", Phone.texts(a).get(1));

		H.tapRow(l, 1);
		BrandListView3_01 goods = Phone.open(BrandListView3_01.class, Phone.started(a, BrandListView3_01.class));
		// Tapping the second campaign passes its type 12 to the goods list.
		assertEquals("12", goods.getIntent().getStringExtra("type"));
		final ListView g = goods.findViewById(R.id.listview_brand_list301);
		assertTrue(Phone.until(() -> H.rows(g).length() > 0));
		// 7.3折 matches 219 / 299 ≈ 0.732; 42 closes the row.
		assertEquals("尊尼获加黑牌 专场价 ￥ 219 ￥ 299 7.3折 42|", H.rows(g));
		// a pull-up asks for the next page, which has no more goods
		goods.onLoadMore();
		// The row text is compared again after 1.5 s to show that the empty next page left the
		// single row in place.
		Phone.run(1500);
		assertEquals("尊尼获加黑牌 专场价 ￥ 219 ￥ 299 7.3折 42|", H.rows(g));
		H.tapRow(g, 0);
		// A goods row opens the group-buy product page with the goods id 507.
		assertEquals("507", Phone.started(goods, ProductDetailView.class).getStringExtra("id"));
		H.tap(goods, R.id.btn_back);
		assertTrue(goods.isFinishing());
	}

	@Test
	public void offlineTheCampaignsAndGoodsSayTheyFailed() throws Exception {
		Phone.offline();
		BrandHomeView3_0_1 a = Phone.open(BrandHomeView3_0_1.class);
		Phone.toast("加载失败，请重试或检查网络！");
		// Offline, both screens show a failure toast and the goods list stays empty.
		BrandListView3_01 goods = Phone.open(BrandListView3_01.class, Phone.intent(BrandListView3_01.class).putExtra("type", "11"));
		Phone.toast(goods.getString(R.string.net_fail));
		assertEquals("", H.rows((ListView) goods.findViewById(R.id.listview_brand_list301)));
	}

	/**
	 * Sends a down and an up at (5, 5) with event times 50 ms apart, both on the current uptime
	 * clock, straight to the tile's touch dispatch.
	 */
	static void press(View tile) {
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The brand museum screens have no way in from the app's screens; they are opened as their grids would. */
	@Test
	public void brandMuseumShowsABrandsIntroAndWines() throws Exception {
		BrandListActivity grid = Phone.open(BrandListActivity.class);
		final GridView g = grid.findViewById(R.id.gridView_brand_list);
		// The museum grid holds two brands; the first carries id 1 and its name into the detail
		// intent.
		assertTrue(Phone.until(() -> g.getChildCount() == 2));
		press(g.getChildAt(0).findViewById(R.id.imageView_band_item));
		Intent in = Phone.started(grid, BrandListItemDetailView.class);
		assertEquals("1", in.getStringExtra("id"));
		assertEquals("拉菲", in.getStringExtra("name"));

		BrandListItemDetailView b = Phone.open(BrandListItemDetailView.class, in);
		final ListView l = b.findViewById(R.id.listview_brand_detail_list);
		assertTrue(Phone.until(() -> H.rows(l).contains("拉菲古堡")));
		// Headers and footers are subtracted so only the wine rows are counted.
		assertEquals("its two wines", 2, l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
		TextView intro = b.findViewById(R.id.textview_brand_detail_intro);
		assertTrue(intro.getText().length() > 10);
		H.tapRow(l, 0);
		assertEquals("1001", Phone.started(b, WineDetailsView.class).getStringExtra("id"));
		// Tapping the intro's parent opens the full introduction, which repeats the same text and
		// uses the brand name as its title.
		H.tap((View) intro.getParent());
		in = Phone.started(b, BrandIntroDetailView.class);
		BrandIntroDetailView page = Phone.open(BrandIntroDetailView.class, in);
		assertEquals(intro.getText().toString(), ((TextView) page.findViewById(R.id.textView_intro)).getText().toString());
		assertEquals("拉菲", ((TextView) page.findViewById(R.id.textview_title)).getText().toString());

		// The spirits grid loads when its (missing) host shows it.
		WhiteWineActivity spirits = Phone.open(WhiteWineActivity.class);
		// Calls firstFresh on the spirits screen directly to start its load.
		spirits.firstFresh();
		assertTrue(Phone.until(() -> spirits.findViewById(R.id.imageView_band_item) != null));
		press(spirits.findViewById(R.id.imageView_band_item));
		in = Phone.started(spirits, BrandListItemDetailView.class);
		// A spirits tile sends type 3 to the brand detail, which then lists spirits.
		assertEquals(3, in.getIntExtra("type", 0));
		b = Phone.open(BrandListItemDetailView.class, in);
		final ListView l2 = b.findViewById(R.id.listview_brand_detail_list);
		assertTrue(Phone.until(() -> H.rows(l2).contains("轩尼诗VSOP")));
	}
}
