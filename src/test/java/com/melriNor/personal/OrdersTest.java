/*
 * Exercises the member's order screens against the reset server data, signed in as uid 101, whose
 * member id 5001 appears in every direct trade call. The helpers follow the user's path:
 * placeOrder creates an order through the cart and order APIs, orders opens the list from the
 * personal tab, detail taps a row and waits for its log and state, and button presses a button on
 * the newest alert dialog. serverOrder reads an order back so a test can check what the screens
 * changed on the server. Row 0 is the seeded finished order 1201 unless a test first places a new
 * one, which then comes first.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.personal.MyorderCancelSuccessView;
import com.melriNor.ui.personal.MyorderCancelView;
import com.melriNor.ui.personal.MyorderDetailView;
import com.melriNor.ui.personal.MyorderShopcmtView;
import com.melriNor.ui.personal.MyorderView;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.NetParameters;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders: the list, an order's detail and log, cancelling an open order and reviewing the shop of a finished one. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Before
	public void up() {
		P.up();
	}

	/** Orders goods 403 for member 5001 as the cart's checkout does; returns the order id. */
	static String placeOrder() throws Exception {
		// The cart item carries this address; the order's consignee info repeats the same place.
		JSONObject addr = new JSONObject().put("province", "北京").put("city", "北京市").put("district", "朝阳区")
				.put("position", "国贸").put("address", "示例路1号");
		// Adds two of goods 403 to the common cart; the reply's data holds a tag that the order
		// call must carry to refer to that cart.
		JSONObject cart = new JSONObject(NetParameters.getMorder("wine.trade.cart.add", new JSONObject().put("mid", "5001")
				.put("goods", new JSONObject().put("goods_id", "403").put("quantity", "2").put("cart_type", "common").put("addr", addr)).toString()));
		// The order names the same cart type, cart tag and goods id, plus shipping, payment, an
		// empty buyer note and the consignee.
		JSONObject order = new JSONObject().put("mid", "5001").put("cart_type", "common").put("tag", cart.getJSONObject("data").getString("tag"))
				.put("goods_ids", new JSONArray().put("403")).put("shipping_type", "2").put("pay_name", "货到付款").put("buyer_mark", "")
				.put("consignee_info", new JSONObject().put("consignee", "王先生").put("mobile", "13800000001").put("province", "北京")
						.put("city", "北京市").put("district", "朝阳区").put("address", "示例路1号"));
		// The reply lists the created orders in an array; the first entry's order_id is the one
		// returned.
		JSONObject r = new JSONObject(NetParameters.getMorder("wine.trade.sold.add", new JSONObject().put("order", order).toString()));
		return r.getJSONArray("data").getJSONObject(0).getString("order_id");
	}

	static JSONObject serverOrder(String id) throws Exception {
		// The id is spliced into the JSON text as it is, and only the reply's data object is
		// returned.
		return new JSONObject(NetParameters.getMorder("wine.trade.sold.get", "{\"mid\":\"5001\",\"order_id\":\"" + id + "\"}")).getJSONObject("data");
	}

	static MyorderView orders() throws Exception {
		PersonalView tab = PersonalTest.tab("品酒师小王");
		P.click(tab, R.id.personal_myorder_view);
		// Opening with the Intent the tab started makes a wrong target fail inside P.follow.
		MyorderView o = P.follow(MyorderView.class, Phone.started(tab));
		final XListView lv = (XListView) o.findViewById(R.id.myorder_list);
		// Either rows or the no-data view ends the wait; the boolean is not asserted, so on a
		// timeout the caller's own checks fail.
		Phone.until(() -> Phone.count(lv) > 0 || o.findViewById(R.id.myorder_nodata).getVisibility() == View.VISIBLE);
		return o;
	}

	static MyorderDetailView detail(MyorderView o, int row) throws Exception {
		XListView lv = (XListView) o.findViewById(R.id.myorder_list);
		// The detail screen is opened with the very Intent this tap started.
		P.tapRow(lv, row);
		final MyorderDetailView d = P.follow(MyorderDetailView.class, Phone.started(o));
		final ListView log = (ListView) d.findViewById(R.id.myorderdetail_loglist);
		// The detail counts as loaded only once both the log rows and the state text are there.
		assertTrue(Phone.until(() -> Phone.count(log) > 0 && P.text(d, R.id.myorderdetail_state).getText().length() > 0));
		return d;
	}

	static void button(int which) {
		// Acts on the dialog shown last, so it must be called straight after the action that opens
		// that dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
	}

	@Test
	public void finishedOrderShowsDetailLogAndLinks() throws Exception {
		MyorderView o = orders();
		XListView lv = (XListView) o.findViewById(R.id.myorder_list);
		List<String> row = P.rows(lv).get(0);
		// containsAll checks the row's texts without regard to their order in the row.
		assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("订单号：20150101000001", "已完成", "卖家：国贸酒窖")));
		MyorderDetailView d = detail(o, 0);
		assertEquals("订单号：20150101000001 已完成 王先生 13800000001", P.text(d, R.id.myorderdetail_num).getText() + " "
				+ P.text(d, R.id.myorderdetail_state).getText() + " " + P.text(d, R.id.myorderdetail_name).getText() + " "
				+ P.text(d, R.id.myorderdetail_phone).getText());
		// A finished order keeps the cancel button's space but hides it (INVISIBLE) and shows the
		// review area; an open order gets the reverse in openOrderIsCancelledWithAReason.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.myorderdetail_cancel).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.myorderdetail_shopcmtV).getVisibility());

		ListView goods = (ListView) d.findViewById(R.id.myorderdetail_goodslist);
		// the goods row shows whole, down to its 写酒评 button
		Button jp = (Button) goods.getChildAt(0).findViewById(R.id.myorderdetail_writejp);
		assertEquals("写酒评", jp.getText().toString());
		Phone.tap(jp);
		Intent note = Phone.started(d);
		// The write-note Intent carries upORadd 2 plus the wine name, wine id 1003 and year 2012
		// taken from the order's goods row.
		assertEquals(2, note.getIntExtra("upORadd", 0));
		assertEquals("奔富BIN389 1003 2012", note.getStringExtra("cname") + " " + note.getStringExtra("wineid") + " " + note.getStringExtra("years"));
		// A tap on the row outside the button opens the wine detail for the same wine id.
		P.tapRow(goods, 0);
		Intent wine = Phone.started(d);
		assertEquals("WineDetailsView", P.cls(wine));
		assertEquals("1003", wine.getStringExtra("id"));

		// the shop's phone number in the log opens the dialer
		ListView log = (ListView) d.findViewById(R.id.myorderdetail_loglist);
		// Three log entries; the shop's number is in the last one, row 2.
		assertEquals(3, Phone.count(log));
		TextView first = (TextView) P.row(log, 2).findViewById(R.id.order_contents);
		// The number is a ClickableSpan inside the text, and onClick is called on it directly, as
		// a tap on the span would.
		ClickableSpan[] links = ((Spanned) first.getText()).getSpans(0, first.getText().length(), ClickableSpan.class);
		links[0].onClick(first);
		// The link first shows a confirm dialog, and its negative button is the one that starts
		// the dialer, here and for the service button below.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("tel:010-55500001", Phone.started(d).getData().toString());
		assertEquals("联系客服", P.text(d, R.id.myorderdetail_kefu).getText().toString());
		Phone.tap(d.findViewById(R.id.myorderdetail_kefu));
		button(DialogInterface.BUTTON_NEGATIVE);
		Intent dial = Phone.started(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service button dials its own fixed number with ACTION_DIAL.
		assertEquals("tel:4000000000", dial.getData().toString());
	}

	@Test
	public void finishedOrdersShopIsReviewedOnce() throws Exception {
		MyorderDetailView d = detail(orders(), 0);
		P.click(d, R.id.myorderdetail_shopcmt);
		// The shop review screen is started for a result with request code 1.
		ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		MyorderShopcmtView c = P.follow(MyorderShopcmtView.class, req.intent);
		assertEquals("国贸酒窖", P.text(c, R.id.myorder_shopcmt_title).getText().toString());
		EditText text = (EditText) c.findViewById(R.id.myorder_shopcmt_content);
		P.click(c, R.id.myorder_shopcmt_send);
		// With no rating and no text, the rating rule is the one reported.
		Phone.toast("评分不能为空");
		((RatingBar) c.findViewById(R.id.myorder_shopcmt_scroe)).setRating(4);
		text.setText("送货很快");
		// With the four characters typed the counter reads 16 more, so it counts towards 4 + 16 =
		// 20.
		assertEquals("还需要 16 字", P.text(c, R.id.myorder_shopcmt_content_num).getText().toString());
		// Lets 900 ms of clock time pass before the next send.
		Phone.run(900);
		P.click(c, R.id.myorder_shopcmt_send);
		Phone.toast("评论字数必须大于20！");
		text.setText("送货很快，包装完好，酒的品质也很好，下次还会再来这家店买。");
		Phone.run(900);
		P.click(c, R.id.myorder_shopcmt_send);
		// The send is tapped twice in a row; the test still expects the success toast, a finishing
		// screen and result code 1.
		P.click(c, R.id.myorder_shopcmt_send);
		Phone.toast("已成功点评！");
		assertTrue(c.isFinishing());
		assertEquals(1, shadowOf(c).getResultCode());
		// The review's result is handed to the detail by hand, with the same request Intent and
		// code 1.
		shadowOf(d).receiveResult(req.intent, 1, null);
		// After that result the review button no longer takes clicks, and the server holds
		// is_comment 1 for order 1201.
		assertFalse(d.findViewById(R.id.myorderdetail_shopcmt).isClickable());
		assertEquals("1", serverOrder("1201").getString("is_comment"));
		// reopened, the detail shows the order as reviewed
		MyorderDetailView again = detail(orders(), 0);
		assertFalse(again.findViewById(R.id.myorderdetail_shopcmt).isClickable());
		// A freshly loaded detail of the reviewed order also shows the reviewed icon on that
		// button.
		assertEquals(R.drawable.btn_shop_writecmt_have, FollowsTest.icon(again.findViewById(R.id.myorderdetail_shopcmt)));
	}

	@Test
	public void openOrderIsCancelledWithAReason() throws Exception {
		// Placing an order first gives the list two orders, with the new open one at row 0.
		String id = placeOrder();
		MyorderView o = orders();
		XListView lv = (XListView) o.findViewById(R.id.myorder_list);
		assertEquals(2, Phone.count(lv));
		assertTrue(P.rows(lv).get(0).contains("已下单"));
		MyorderDetailView d = detail(o, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.myorderdetail_cancel).getVisibility());
		// An open order shows the cancel button and removes the review area entirely (GONE).
		assertEquals(View.GONE, d.findViewById(R.id.myorderdetail_shopcmtV).getVisibility());
		Phone.tap(d.findViewById(R.id.myorderdetail_cancel));
		Intent it = Phone.started(d);
		assertEquals(id, it.getStringExtra("order_id"));
		MyorderCancelView c = P.follow(MyorderCancelView.class, it);
		P.click(c, R.id.myordercancel_ok);
		// Confirming with no preset reason chosen and none typed is refused with a toast.
		Phone.toast("请选择或输入取消原因！");
		// The second preset reason's label is read before tapping it, since the server log must
		// repeat that exact text.
		String reason = P.text(c, R.id.myordercancel_reason02).getText().toString();
		Phone.tap(c.findViewById(R.id.myordercancel_reason02));
		P.click(c, R.id.myordercancel_ok);
		MyorderCancelSuccessView ok = P.follow(MyorderCancelSuccessView.class, Phone.started(c));
		JSONObject s = serverOrder(id);
		assertEquals("TRADE_CANCELED", s.getString("status"));
		// the log tells why
		JSONObject log = new JSONObject(NetParameters.getMorder("wine.trade.oplog.get", "{\"mid\":\"5001\",\"order_id\":\"" + id + "\"}"));
		// The newest log entry, at index 0, is a fixed prefix followed by the chosen reason.
		assertEquals("用户取消订单，原因 " + reason, log.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("content"));

		assertEquals("返回订单列表", P.text(ok, R.id.myordercancel_success_backtoorder).getText().toString());
		Phone.tap(ok.findViewById(R.id.myordercancel_success_backtoorder));
		MyorderView back = P.follow(MyorderView.class, Phone.started(ok));
		final XListView bl = (XListView) back.findViewById(R.id.myorder_list);
		// The list reached from the success screen still holds two orders, the first now shown as
		// cancelled.
		assertTrue(Phone.until(() -> Phone.count(bl) == 2 && P.rows(bl).get(0).contains("已取消")));
		assertEquals("返回首页", P.text(ok, R.id.myordercancel_success_backtohome).getText().toString());
		Phone.tap(ok.findViewById(R.id.myordercancel_success_backtohome));
		Intent home = Phone.started(ok);
		assertEquals("MainTableView", P.cls(home));
		// Default -1 makes a missing tabid fail instead of passing as 0.
		assertEquals(0, home.getIntExtra("tabid", -1));

		// a typed reason for an order that can no longer be cancelled: the server's reason shows
		c = P.follow(MyorderCancelView.class, it);
		((EditText) c.findViewById(R.id.myordercancel_reason_other)).setText("不想要了");
		// Reusing the first Intent targets the order already cancelled, and the typed reason
		// passes the local empty check, so this send reaches the server and its refusal is shown.
		P.click(c, R.id.myordercancel_ok);
		Phone.toast("该订单已不能取消");
	}

	@Test
	public void noOrdersLeadToTheFlashSaleAndOfflineSaysSo() throws Exception {
		// Switches to a second seeded account that has no orders.
		Phone.login("13800000002");
		PersonalView tab = PersonalTest.tab("酒友小李");
		P.click(tab, R.id.personal_myorder_view);
		MyorderView o = P.follow(MyorderView.class, Phone.started(tab));
		// With no orders the no-data view shows, and its button starts the flash-sale screen.
		assertTrue(Phone.until(() -> o.findViewById(R.id.myorder_nodata).getVisibility() == View.VISIBLE));
		P.click(o, R.id.myorder_shangou);
		assertEquals("ShangouView", P.startedName(o));

		// With the network off, merely opening the list shows the app's net_fail text as a toast.
		Phone.offline();
		Phone.open(MyorderView.class);
		Phone.toast(P.netFail());
	}
}
