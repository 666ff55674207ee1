/*
 * Drives the shop goods screen ShopJiukuDetails for shop 301. Each test opens the screen through
 * open and waits through rows for the goods list to reach an expected size. It then works the
 * type, price and sort choices through the shared filter grid and checks the remaining rows. It
 * also checks the Intent that a row tap or an in-shop search starts. When rows gives up, it fails
 * with the real count and row texts, so a wrong filter shows what it produced.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.home.jiuku.ShopJiukuDetails;
import com.melriNor.ui.home.onehourarrive.YsdSearchResultView;
import com.melriNor.ui.view.SearchViewForYsd;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ShopJiukuDetails: all goods of one shop, opened from the shop page's "all goods". */
@RunWith(RobolectricTestRunner.class)
public class ShopJiukuTest {
	@Before
	public void up() {
		// Every test starts from StubServer.reset and a Beijing location set by W.up, so goods or
		// filters touched in one test cannot leak into the next.
		W.up();
	}

	/**
	 * Only the shop id, shop name and city are set on the GoodsInfo that is sent as the "goods"
	 * extra.
	 */
	static ShopJiukuDetails open(String shop) throws Exception {
		GoodsInfo g = new GoodsInfo();
		g.setShop_id(shop);
		g.setShop_name("国贸酒窖");
		g.setCity("北京");
		return Phone.open(ShopJiukuDetails.class, Phone.intent(ShopJiukuDetails.class).putExtra("goods", g));
	}

	static void rows(final ListView lv, final int n) throws Exception {
		// The boolean from Phone.until decides the check. On false, the error carries the actual
		// count and texts, for example "3 rows: [...]" when 4 were expected. The Phone.run(200)
		// after it lets queued work run before the caller reads or taps the list.
		if (!Phone.until(() -> W.rows(lv) == n)) throw new AssertionError(W.rows(lv) + " rows: " + W.rowTexts(lv));
		Phone.run(200);
	}

	@Test
	public void shopGoodsFilterByTypeAndPriceAndOpenTheGoods() throws Exception {
		ShopJiukuDetails a = open("301");
		ListView lv = (ListView) a.findViewById(R.id.recomend_listview11);
		rows(lv, 4);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		Phone.click(a, R.id.liebie);
		List<String> cells = W.rowTexts(grid);
		// The grid holds type names beside their counts. "全部类型" with 4 matches the four rows
		// above, and "红酒" with 2 matches the two rows left after picking it.
		assertTrue(cells.toString(), cells.containsAll(java.util.Arrays.asList("全部类型", "4", "红酒", "2", "白酒", "洋酒")));
		W.pick(grid, "红酒");
		rows(lv, 2);
		assertEquals("红酒", ((TextView) a.findViewById(R.id.txt_liebie)).getText().toString());
		Phone.click(a, R.id.price);
		W.pick(grid, "1000以上");
		// The price choice narrows the two red wines to one, the 2008年拉菲古堡 row.
		rows(lv, 1);
		assertTrue(W.rowTexts(lv).toString(), W.rowTexts(lv).contains("2008年拉菲古堡"));

		// W.tapRow counts header views in the position, as onItemClick does. Here 1 reaches goods
		// 401, whose id and type "1" travel on in the "goods" extra.
		W.tapRow(lv, 1);
		Intent i = Phone.next(a);
		assertEquals(Ysd_WineDetailsView.class.getName(), i.getComponent().getClassName());
		GoodsInfo g = (GoodsInfo) i.getSerializableExtra("goods");
		assertEquals("401", g.getGoods_id());
		assertEquals("1", g.getGoods_type());

		Phone.click(a, R.id.liebie);
		W.pick(grid, "洋酒");
		// A type with no matching goods shows this toast and empties the list rather than leaving
		// the earlier row.
		Phone.toast("无相应记录,请重新筛选");
		rows(lv, 0);
	}

	@Test
	public void searchInTheShopAndSortByPrice() throws Exception {
		ShopJiukuDetails a = open("301");
		ListView lv = (ListView) a.findViewById(R.id.recomend_listview11);
		rows(lv, 4);
		Phone.click(a, R.id.paixu);
		W.pick((GridView) a.findViewById(R.id.gridview), "价格最低");
		// The result of Phone.until is ignored here. If the re-sort never lands, the assertion
		// below still reports the row order it found.
		Phone.until(() -> W.rowTexts(lv).indexOf("2008年拉菲古堡") > W.rowTexts(lv).indexOf("贵州茅台飞天"));
		List<String> t = W.rowTexts(lv);
		// Cheapest first: 奔富 before 轩尼诗 before 茅台 before 拉菲, and the chained comparisons check all
		// four positions.
		assertTrue(t.toString(), t.indexOf("2012年奔富BIN389") < t.indexOf("轩尼诗VSOP")
				&& t.indexOf("轩尼诗VSOP") < t.indexOf("贵州茅台飞天") && t.indexOf("贵州茅台飞天") < t.indexOf("2008年拉菲古堡"));

		SearchViewForYsd search = (SearchViewForYsd) a.findViewById(R.id.searchForYsd);
		EditText box = search.et_search;
		assertEquals("店内搜索", box.getHint().toString());
		box.setText("奔富");
		search.findViewById(R.id.btn_saoma_notfind_cancel).performClick();
		Intent i = Phone.next(a);
		assertEquals(YsdSearchResultView.class.getName(), i.getComponent().getClassName());
		assertEquals("301", i.getStringExtra("shop_id"));
		// The keyword travels URL-encoded in "kw", so it is decoded as UTF-8 before being compared
		// with what was typed.
		assertEquals("奔富", java.net.URLDecoder.decode(i.getStringExtra("kw"), "UTF-8"));
	}
}
