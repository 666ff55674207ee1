/*
 * Covers the seller pages reached from a wine. shopListView lists local sellers of wine_id and
 * sorts them by distance or by price in either direction; after the local rows, a last row counts
 * sellers elsewhere and leads to OtherCitysShopsListView. A wine sold only elsewhere hides the
 * list and shows just that row, and a count of 0 ends in a toast. Both lists also fill when opened
 * before the phone has a location. WineDetails_pingfen shows per-year scores for one alias id, or
 * a no-score panel.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.home.advert.OtherCitysShopsListView;
import com.melriNor.ui.home.advert.WineDetails_pingfen;
import com.melriNor.ui.home.advert.shopListView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sellers of a wine (商户列表), sellers in other cities, and the yearly scores table. */
@RunWith(RobolectricTestRunner.class)
public class SellersTest {
	@Before
	public void up() {
		W.up();
	}

	/** Opens the sellers as the wine page's sellers row does. */
	static shopListView sellers(String wine, int count) {
		return Phone.open(shopListView.class, Phone.intent(shopListView.class).putExtra("wine_id", wine)
				.putExtra("offLine_shop_count", count));
	}

	static List<String> firstRow(ListView lv) {
		// Asks the adapter for position 1 afresh instead of reading a child view, so the texts can
		// be read whether or not that row is on screen; position 1 holds the first seller.
		return Phone.texts(lv.getAdapter().getView(1, null, lv));
	}

	@Test
	public void localSellersSortByDistanceAndPrice() throws Exception {
		shopListView a = sellers("1001", 3);
		final ListView lv = (ListView) a.findViewById(R.id.lv_sellers);
		assertTrue(Phone.until(() -> W.rows(lv) >= 2));
		assertEquals("商户列表", ((android.widget.TextView) a.findViewById(R.id.textview_title)).getText().toString());
		List<String> t = firstRow(lv);
		assertTrue(t.toString(), t.contains("国贸酒窖") && t.contains("￥5600") && t.contains("010-55500001"));
		// The text just before a seller's name is its distance; local sellers end in m, while the
		// other-city seller below ends in km.
		assertTrue(t.toString(), t.get(t.indexOf("国贸酒窖") - 1).endsWith("m"));

		// The first click on the price header shows the descending arrow iv_price_dse and brings
		// the other seller to the top; a second click switches to ascending and brings the first
		// seller back.
		W.click(a, R.id.rl_price_bijiao);
		assertTrue(Phone.until(() -> W.rows(lv) >= 2 && firstRow(lv).contains("王府井名酒行")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_price_dse).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_price_ase).getVisibility());
		W.click(a, R.id.rl_price_bijiao);
		assertTrue(Phone.until(() -> W.rows(lv) >= 2 && firstRow(lv).contains("国贸酒窖")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_price_ase).getVisibility());
		W.click(a, R.id.tv_distance_bijiao);
		assertTrue(Phone.until(() -> W.rows(lv) >= 2 && firstRow(lv).contains("国贸酒窖")));

		// the phone number offers to dial
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.winedetails_txt_tel).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's negative button is the one that dials; the number 010-55500001 becomes
		// tel:01055500001, with the hyphen dropped.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent dial = Phone.started(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01055500001", dial.getDataString());

		// all local sellers shown: a last row leads to the seller in another city
		View more = lv.getChildAt(lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount() - lv.getFirstVisiblePosition());
		assertTrue(Phone.texts(more).contains("商家1个"));
		Phone.tap(more.findViewById(R.id.lin_toOtherCity));
		Intent i = Phone.next(a);
		assertEquals(OtherCitysShopsListView.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("wine_id"));
	}

	@Test
	public void sellersOnlyInOtherCities() throws Exception {
		shopListView a = sellers("1004", 1);
		Phone.see(a, "商家1个");
		// For wine 1004 the list view itself is gone, and only the other-city row is left to tap.
		assertEquals(View.GONE, a.findViewById(R.id.lv_sellers).getVisibility());
		Phone.tap(a.findViewById(R.id.lin_toOtherCity));
		Intent i = Phone.next(a);
		assertEquals("1004", i.getStringExtra("wine_id"));

		OtherCitysShopsListView o = Phone.open(OtherCitysShopsListView.class, i);
		final ListView lv = (ListView) o.findViewById(R.id.lv_sellers);
		assertTrue(Phone.until(() -> W.rows(lv) == 1));
		List<String> t = W.rowTexts(lv);
		assertTrue(t.toString(), t.contains("外滩酒业") && t.contains("￥188") && t.get(t.indexOf("外滩酒业") - 1).endsWith("km"));
		// lin_toubu stays hidden on the other-city page.
		assertEquals(View.GONE, o.findViewById(R.id.lin_toubu).getVisibility());

		// opened before the phone is located, both lists load once the location comes
		final ListView other = (ListView) W.openLocating(OtherCitysShopsListView.class, i).findViewById(R.id.lv_sellers);
		assertTrue(Phone.until(() -> W.rows(other) == 1));
		final ListView local = (ListView) W.openLocating(shopListView.class, Phone.intent(shopListView.class)
				.putExtra("wine_id", "1001").putExtra("offLine_shop_count", 3)).findViewById(R.id.lv_sellers);
		assertTrue(Phone.until(() -> W.rows(local) >= 2));

		sellers("1005", 0);
		// An offLine_shop_count of 0 ends in the 没有商户售卖此酒 toast.
		Phone.toast("没有商户售卖此酒");
	}

	@Test
	public void yearlyScoresOfAWine() throws Exception {
		WineDetails_pingfen a = Phone.open(WineDetails_pingfen.class,
				Phone.intent(WineDetails_pingfen.class).putExtra("alias_wine_id", "1001"));
		final ViewGroup rows = (ViewGroup) a.findViewById(R.id.winedetails_listview_pingfen);
		// Wine 1001 has two child rows in the table, holding a year and several scores.
		assertTrue(Phone.until(() -> rows.getChildCount() == 2));
		List<String> t = Phone.texts(a);
		assertTrue(t.toString(), t.contains("2008") && t.contains("96") && t.contains("95") && t.contains("18"));
		assertEquals(View.GONE, a.findViewById(R.id.lin_no_pingfen).getVisibility());

		a = Phone.open(WineDetails_pingfen.class, Phone.intent(WineDetails_pingfen.class).putExtra("alias_wine_id", "10000001"));
		final View none = a.findViewById(R.id.lin_no_pingfen);
		// An id without scores gives no row to wait for, so the looper runs a fixed 500 ms before
		// checking that the no-score panel shows and the table header is hidden.
		Phone.run(500);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_lin_pingfen_biaotou).getVisibility());
	}
}
