/*
 * Checks WineDetailsView_bai_yang_jiu, the detail page for spirits and baijiu. open builds the
 * Intent with "from" set to "other", the wine id and a winetype. It waits for the name field to
 * fill and runs pending work once more before tests read texts or tap links. One test follows the
 * flash-sale, more-sellers and cart links and checks each Intent's extras. The other reads the
 * baijiu fields, then takes a load that fails after locating.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.home.advert.WineDetailsView_bai_yang_jiu;
import com.melriNor.ui.home.advert.shopListView;
import com.melriNor.ui.tuan.ProductDetailView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WineDetailsView_bai_yang_jiu: a spirit or baijiu opened from the spirits and baijiu libraries. */
@RunWith(RobolectricTestRunner.class)
public class SpiritDetailsTest {
	@Before
	public void up() {
		W.up();
	}

	static WineDetailsView_bai_yang_jiu open(String id, int winetype) throws Exception {
		Intent in = Phone.intent(WineDetailsView_bai_yang_jiu.class).putExtra("from", "other").putExtra("id", id)
				.putExtra("winetype", winetype);
		WineDetailsView_bai_yang_jiu a = Phone.open(WineDetailsView_bai_yang_jiu.class, in);
		final TextView name = (TextView) a.findViewById(R.id.winedetails_cname);
		// The name text being filled is what marks the load as done; reading texts earlier would
		// see the empty layout.
		Phone.until(() -> name.length() > 0);
		Phone.run(200);
		return a;
	}

	@Test
	public void spiritShowsItsFieldsFlashSaleAndSellers() throws Exception {
		WineDetailsView_bai_yang_jiu a = open("20000001", 0);
		List<String> t = Phone.texts(a);
		for (String s : new String[] { "酒款详情", "轩尼诗VSOP", "￥388", "388", "1", "轩尼诗", "白兰地", "法国干邑", "40%vol", "700ml",
				"葡萄、大麦", "国际烈酒大赛金奖", "￥358" })
			assertTrue(s + " in " + t, t.contains(s));
		assertEquals(View.VISIBLE, a.findViewById(R.id.winedetails_lin_gobuy_bg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tuijian_shangou).getVisibility());

		// W.click fails when the view has no click listener of its own, so a missing link fails
		// here rather than silently doing nothing.
		W.click(a, R.id.tuijian_shangou);
		Intent i = Phone.next(a);
		assertEquals(ProductDetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("504", i.getStringExtra("id"));
		Phone.click(a, R.id.lin_more_sellers);
		i = Phone.next(a);
		assertEquals(shopListView.class.getName(), i.getComponent().getClassName());
		assertEquals("20000001", i.getStringExtra("wine_id"));
		// The number of offline sellers is handed on: 1 for this spirit, against 3 for the Lafite
		// page in WineDetailsTest.
		assertEquals(1, i.getIntExtra("offLine_shop_count", 0));
		W.click(a, R.id.iv_shopCart);
		i = Phone.next(a);
		assertEquals(ShoppingCarActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("other", i.getStringExtra("flag"));
	}

	@Test
	public void baijiuShowsFlavourProcessAndDescription() throws Exception {
		WineDetailsView_bai_yang_jiu a = open("10000003", 1);
		List<String> t = Phone.texts(a);
		for (String s : new String[] { "汾酒青花", "清香型", "山西汾阳", "53%vol", "传统工艺酿造", "汾酒青花，香气馥郁，入口柔和。", "--" })
			assertTrue(s + " in " + t, t.contains(s));
		// This baijiu has no flash-sale link, while the spirit in the test above shows one.
		assertEquals(View.GONE, a.findViewById(R.id.tuijian_shangou).getVisibility());

		// W.openLocating clears the city, so the screen waits for MyService before loading. The
		// load for id 29999999 that follows the location ends in the network-failure toast.
		W.openLocating(WineDetailsView_bai_yang_jiu.class, Phone.intent(WineDetailsView_bai_yang_jiu.class).putExtra("id", "29999999")
				.putExtra("winetype", 0));
		// The string resource is read through the earlier screen only for its text; any Context
		// returns the same string.
		Phone.toast(a.getString(R.string.net_fail));
	}
}
