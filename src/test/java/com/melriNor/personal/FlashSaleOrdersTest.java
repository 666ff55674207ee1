/*
 * Exercises the flash-sale order screens for member 5001 under Robolectric, against the server
 * reached through Net. Orders are placed directly with the server's addorder action. The tests
 * then click the personal tab's flash-sale row and inspect its two child lists, unpaid and bought.
 * Each test checks which screen a row or button starts, and with which extras. Deletions are
 * confirmed by querying the server again. The helpers chain: order creates the data, mine reaches
 * the MyShangouView, and list picks out the list of its current child activity.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.personal.MyShangouView;
import com.melriNor.ui.personal.Myshangou_daifukuan;
import com.melriNor.ui.personal.Myshangou_yigoumai;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 我的闪购: unpaid flash-sale orders (pay, delete) and bought ones (write a note, open the order or the claimed prize). */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleOrdersTest {
	@Before
	public void up() {
		P.up();
	}

	static JSONObject tuan(String act) throws Exception {
		// Appends act, an action name with its parameters, to Net.url_shangou and parses the whole
		// reply as one JSON object. A reply that is not a JSON object makes the constructor throw,
		// which fails the test.
		return new JSONObject(Net.getHttpResult(Net.url_shangou + act));
	}

	/** A flash-sale order of member 5001 as the order screen places it; returns its id. */
	static String order(String product, int num) throws Exception {
		// Address 1301, payment alipay, and an empty phone and note are fixed for every order. The
		// new id is read from data.orderid in the reply.
		return tuan("addorder&uid=5001&product_id=" + product + "&num_buys=" + num + "&address_id=1301&pay=alipay&phone=&beizhu=")
				.getJSONObject("data").getString("orderid");
	}

	static MyShangouView mine() throws Exception {
		// The tab is looked up by the nickname stored in Logininfo, so it follows whichever
		// account is logged in. nothingBoughtLeadsToTheFlashSale logs in another account before
		// calling this.
		PersonalView tab = PersonalTest.tab(new com.melriNor.been.Logininfo(Phone.app()).getNickname());
		P.click(tab, R.id.personal_myshangou_view);
		return P.follow(MyShangouView.class, Phone.started(tab));
	}

	static XListView list(MyShangouView m, Class<? extends Activity> c) throws Exception {
		// MyShangouView shows its tabs as child activities through its LocalActivityManager. The
		// class assertion fails if a tab switch did not take place.
		Activity a = m.getLocalActivityManager().getCurrentActivity();
		assertEquals(c, a.getClass());
		final XListView lv = (XListView) a.findViewById(R.id.at_listview1);
		// A list counts as ready when it has rows or more than one header view. The second
		// alternative lets an empty result pass, as the no-orders test needs.
		assertTrue(Phone.until(() -> Phone.count(lv) > 0 || lv.getHeaderViewsCount() > 1));
		return lv;
	}

	@Test
	public void unpaidOrderIsPaidFromItsButtonOrDeleted() throws Exception {
		String id = order("501", 2);
		MyShangouView m = mine();
		assertTrue(Phone.texts(m).containsAll(java.util.Arrays.asList("待付款", "已购买")));
		final XListView lv = list(m, Myshangou_daifukuan.class);
		List<String> row = P.rows(lv).get(0);
		// Two units of product 501 show as "￥ 336" in one row, next to the quantity and the pay
		// button.
		assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("￥ 336", "数量：2", "付款")));
		Activity unpaid = (Activity) lv.getContext();
		P.row(lv, 0).findViewById(R.id.bt_shangou_item_fukuan).performClick();
		Intent pay = Phone.started(unpaid);
		assertEquals("CommitOrderView", P.cls(pay));
		// Both extras are joined into one string so that a single assertion checks the order id
		// and the from value "other".
		assertEquals(id + " other", pay.getStringExtra("id") + " " + pay.getStringExtra("from"));
		P.row(lv, 0).performClick();
		// Tapping the row body, not the button, starts a screen with the same order id.
		assertEquals(id, Phone.started(unpaid).getStringExtra("id"));

		P.row(lv, 0).performLongClick();
		// Item 0 of the long-press menu deletes the order. The list must empty, and the server's
		// unpaid list (pay=0) for 5001 must be empty as well.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Phone.until(() -> Phone.count(lv) == 0));
		assertEquals(0, tuan("orderlist&pay=0&page=1&uid=5001").getJSONArray("data").length());
		// With no rows left, the no-data button must lead back to ShangouView.
		lv.findViewById(R.id.bt_myshangou_nodata).performClick();
		assertEquals("ShangouView", P.cls(Phone.started(unpaid)));
	}

	@Test
	public void boughtOrdersOpenTheOrderOrThePrizeAndInviteANote() throws Exception {
		String paid = order("501", 1);
		// The notify call with TRADE_SUCCESS turns the order into a paid one. The phone is then
		// verified with the code the stub server last issued, and prize 505 is claimed, so the
		// bought tab holds two entries.
		Net.getHttpResult(Net.url_shangou + "notify&out_trade_no=" + paid + "&trade_status=TRADE_SUCCESS");
		tuan("s2phone&uid=5001&phone=13800000001");
		tuan("vfcode&uid=5001&phone=13800000001&vcode=" + StubServer.lastCode("13800000001"));
		tuan("get_gift&uid=5001&productid=505&msgext=");

		MyShangouView m = mine();
		P.click(m, R.id.textview_myshangou_right);
		XListView lv = list(m, Myshangou_yigoumai.class);
		Activity bought = (Activity) lv.getContext();
		assertEquals(2, Phone.count(lv));
		// newest first: the prize, then the paid order
		Button note = (Button) P.row(lv, 1).findViewById(R.id.bt_shangou_item_fukuan);
		assertEquals("写酒评", note.getText().toString());
		note.performClick();
		Intent add = Phone.started(bought);
		assertEquals("AddView", P.cls(add));
		// The note button asks AddView for mode 4 with wine 1001, which is the wine expected for
		// product 501.
		assertEquals(4, add.getIntExtra("upORadd", 0));
		assertEquals("1001", add.getStringExtra("wineid"));
		P.row(lv, 1).performClick();
		Intent detail = Phone.started(bought);
		assertEquals("OrderDetailView", P.cls(detail));
		assertEquals(paid, detail.getStringExtra("id"));
		// The prize row opens ShopzeroOrderdetatilActivity with the product id 505, not with an
		// order id.
		P.row(lv, 0).performClick();
		Intent prize = Phone.started(bought);
		assertEquals("ShopzeroOrderdetatilActivity", P.cls(prize));
		assertEquals("505", prize.getStringExtra("id"));
	}

	@Test
	public void nothingBoughtLeadsToTheFlashSale() throws Exception {
		// A second account with no orders, so both tabs must stay empty.
		Phone.login("13800000002");
		MyShangouView m = mine();
		XListView lv = list(m, Myshangou_daifukuan.class);
		assertEquals(0, Phone.count(lv));
		P.click(m, R.id.textview_myshangou_right);
		lv = list(m, Myshangou_yigoumai.class);
		assertEquals(0, Phone.count(lv));
		lv.findViewById(R.id.bt_myshangou_nodata).performClick();
		Intent it = Phone.started((Activity) lv.getContext());
		assertEquals("ShangouView", P.cls(it));
		// The no-data button of the bought tab also passes tag 1 to ShangouView.
		assertEquals(1, it.getIntExtra("tag", 0));
	}
}
