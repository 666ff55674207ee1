/*
 * Tests the quick order for one-hour delivery. The wine's page starts MyService, whose fix fills
 * the location fields in Const, and its buy button opens YsdWriteOrder with the goods. The order
 * form checks the detail address, name, phone, phone format and payment in that order, and it
 * limits the quantity. On commit it finishes and opens the success screen with the order id.
 * Placed orders are read back from the stub backend with NetParameters.getMorder and the user's
 * mid. Each test logs in the same user after Ysd.fresh(), and fromList builds the GoodsInfo that a
 * one-hour list row would pass.
 */
package com.melriNor.ysd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
import com.melriNor.ui.car.ShoppingOrderCommitSuccessView;
import com.melriNor.ui.car.YsdWriteOrder;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.util.NetParameters;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Quick order with one-hour delivery, from a wine's page once the location service has found the city. */
@RunWith(RobolectricTestRunner.class)
public class YsdOrderTest {
	/**
	 * The logged-in user; its mid is used to query the backend for that user's orders.
	 */
	private Logininfo me;

	@Before
	public void setUp() throws Exception {
		Ysd.fresh();
		me = Phone.login("13800000001");
	}

	/** The goods a row of the one-hour list hands to the wine's page. */
	private static GoodsInfo fromList(String goodsId, String type) {
		GoodsInfo g = new GoodsInfo();
		g.setGoods_id(goodsId);
		g.setGoods_type(type);
		g.setPosition("北京市东城区东长安街");
		g.setAddress("3号楼501");
		g.setProvince("北京市");
		g.setCity("北京市");
		g.setDistrict("东城区");
		return g;
	}

	/** The goods the wine's page hands on for 长城干红 once loaded. */
	private static GoodsInfo greatWall() {
		GoodsInfo g = fromList("406", "1");
		g.setCname("2013年长城干红");
		g.setPrice("85");
		return g;
	}

	/**
	 * Opens the order form straight from the goods, without going through the wine page.
	 */
	private static YsdWriteOrder orderScreen(GoodsInfo g) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), YsdWriteOrder.class).putExtra("goods", g);
		return Robolectric.buildActivity(YsdWriteOrder.class, i).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Taps the payment row and picks item which in its dialog; in the first test, item 1 is POS机.
	 */
	private static void pay(YsdWriteOrder o, int which) {
		Phone.tap(o.findViewById(R.id.textview_fukuan));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void serviceLocatesThenBuyOrdersTwoForDelivery() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Ysd_WineDetailsView.class)
				.putExtra("goods", fromList("401", "1"));
		Ysd_WineDetailsView page = Robolectric.buildActivity(Ysd_WineDetailsView.class, in).setup().get();
		// The page starts MyService; Robolectric only records started services, so the test runs
		// it by hand with create and startCommand.
		Intent service = shadowOf((android.app.Activity) page).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		// The page's texts contain the wine name only once it has loaded, so the test waits for
		// that.
		Ysd.await(() -> Phone.texts(page.getWindow().getDecorView()).contains("2008年拉菲古堡"));
		// The service's fix gives 北京 for both city and province, plus the default latitude.
		assertEquals("北京", Const.locate_city);
		assertEquals("北京", Const.locate_province);
		assertEquals(39.9087, Const.latitude, 1e-9);

		Phone.tap(page.findViewById(R.id.winedetails_mbt_buy));
		Intent buy = Phone.next(page, YsdWriteOrder.class);
		YsdWriteOrder o = Robolectric.buildActivity(YsdWriteOrder.class, buy).setup().get();
		assertEquals("下单", text(o, R.id.textview_title));
		assertEquals("2008年拉菲古堡", text(o, R.id.tv_wineName));
		// Quantity 1 at 5600; after iv_add the total is 2 × 5600 = 11200, shown with two decimals.
		assertEquals("￥5600.0元", text(o, R.id.textview_plan));
		assertEquals("北京市东城区东长安街", text(o, R.id.tv_location_content));
		// The position and detail address come from the goods built by fromList.
		assertEquals("3号楼501", text(o, R.id.et_address_content));

		Phone.tap(o.findViewById(R.id.iv_add));
		assertEquals("2", text(o, R.id.et_num));
		assertEquals("￥11200.00元", text(o, R.id.textview_payMoney_real));
		type(o, R.id.et_uname, "王先生");
		type(o, R.id.et_uphone, "13800000001");
		type(o, R.id.et_beizhu, "请送到前台");
		pay(o, 1);
		assertEquals("POS机", text(o, R.id.textview_fukuan));
		Phone.tap(o.findViewById(R.id.lin_btn_commit));
		Ysd.await(() -> o.isFinishing());
		assertEquals("提交成功", Phone.toast());
		Intent done = Phone.next(o, ShoppingOrderCommitSuccessView.class);
		// The success screen gets flag single and the new order's id.
		assertEquals("single", done.getStringExtra("flag"));

		// The order is fetched by mid and order_id, and its data holds goods, pay_name, buyer_mark
		// and consignee.
		JSONObject order = new JSONObject(NetParameters.getMorder("wine.trade.sold.get", new JSONObject()
				.put("mid", me.getMid()).put("order_id", done.getStringExtra("id")).toString())).getJSONObject("data");
		assertEquals("2", order.getJSONArray("goods").getJSONObject(0).getString("goods_number"));
		assertEquals("POS机", order.getString("pay_name"));
		assertEquals("请送到前台", order.getString("buyer_mark"));
		// The consignee address is the position and the detail address joined with no separator.
		assertEquals("北京市东城区东长安街3号楼501", order.getJSONObject("consignee").getString("address"));

		// the next quick order starts with the same name and phone
		YsdWriteOrder again = orderScreen(greatWall());
		assertEquals("王先生", text(again, R.id.et_uname));
		assertEquals("13800000001", text(again, R.id.et_uphone));
	}

	@Test
	public void fixWithoutCityIsReportedAndThePageLoadsAnyway() throws Exception {
		// With an empty city the service leaves Const.locate_city empty and sends the
		// locate-failed broadcast, yet the page still loads.
		System.setProperty("baidu.location.city", "");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Ysd_WineDetailsView.class)
				.putExtra("goods", fromList("406", "1"));
		Ysd_WineDetailsView page = Robolectric.buildActivity(Ysd_WineDetailsView.class, in).setup().get();
		Robolectric.buildService(MyService.class, shadowOf((android.app.Activity) page).getNextStartedService()).create()
				.startCommand(0, 1);
		Ysd.await(() -> Phone.texts(page.getWindow().getDecorView()).contains("2013年长城干红"));
		assertEquals("", Const.locate_city);
		boolean failed = false;
		// Scans every broadcast sent so far for the locate-failed action; |= keeps failed true
		// once a match is found.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			failed |= "com.eswine.LOCATE_FAILED".equals(b.getAction());
		assertTrue(failed);
	}

	@Test
	public void formRulesAndQuantityLimits() throws Exception {
		GoodsInfo g = greatWall();
		// An empty detail address makes the first rule fail.
		g.setAddress("");
		YsdWriteOrder o = orderScreen(g);
		// Each step fills one more field, and the toast names the first rule still broken:
		// address, name, phone, phone format, then payment.
		String[][] steps = { { "", "", "", "详细地址不能为空" }, { "3号楼", "", "", "姓名不能为空" },
				{ "3号楼", "王先生", "", "电话不能为空" }, { "3号楼", "王先生", "12345", "电话号码格式错误" },
				{ "3号楼", "王先生", "13800000001", "请选择付款方式" } };
		for (String[] s : steps) {
			type(o, R.id.et_address_content, s[0]);
			type(o, R.id.et_uname, s[1]);
			type(o, R.id.et_uphone, s[2]);
			Phone.tap(o.findViewById(R.id.lin_btn_commit));
			assertEquals(s[3], Phone.toast());
		}

		// Tapping iv_jian at quantity 1 keeps it at 1.
		Phone.tap(o.findViewById(R.id.iv_jian));
		assertEquals("1", text(o, R.id.et_num));
		// 1000 is capped to 999 with a toast, and the price becomes 999 × 85 = 84915.00.
		type(o, R.id.et_num, "1000");
		assertEquals("数量不能大于999", Phone.toast());
		assertEquals("999", text(o, R.id.et_num));
		assertEquals("84915.00", text(o, R.id.tv_price));
		// A leading zero, as in 05, is rejected.
		type(o, R.id.et_num, "05");
		assertEquals("数量输入不合法，请重新输入!", Phone.toast());
		// None of the rejected submits opened another screen.
		assertNull(shadowOf(o).getNextStartedActivity());
	}

	@Test
	public void offlineOrEmptyQuantityPlacesNoOrder() throws Exception {
		YsdWriteOrder o = orderScreen(greatWall());
		type(o, R.id.et_uname, "王先生");
		type(o, R.id.et_uphone, "13800000001");
		// Picking item 0 makes the payment rule pass, so only the network and the quantity decide
		// the commit.
		pay(o, 0);

		// Offline, commit neither finishes the screen nor opens the success screen.
		Phone.offline();
		Phone.tap(o.findViewById(R.id.lin_btn_commit));
		Phone.settle(300);
		assertFalse(o.isFinishing());
		assertNull(shadowOf(o).getNextStartedActivity());

		Phone.online();
		// Back online, an empty quantity ends in 提交失败, and the user's sold orders hold no goods
		// 406.
		type(o, R.id.et_num, "");
		Phone.tap(o.findViewById(R.id.lin_btn_commit));
		Ysd.await(() -> "提交失败".equals(Phone.toast()));
		assertFalse(o.isFinishing());
		// The whole order list is searched as JSON text for goods_id 406.
		assertTrue(new JSONObject(NetParameters.getMorder("wine.trades.sold.get",
				new JSONObject().put("mid", me.getMid()).toString())).toString().indexOf("\"goods_id\":\"406\"") < 0);
	}
}
