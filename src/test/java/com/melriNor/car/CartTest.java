/*
 * Tests the cart screen against the backend. fillCart puts three goods in the cart with the same
 * cart.add request the wine page sends, and openCart builds ShoppingCarActivity and waits for its
 * load. Tests then tap rows, quantity buttons, delete and checkout. Results are checked on screen,
 * in the totals line "(pieces) price", in the member's stored cart count, and in the server's own
 * cart read by serverCart. Checkout tests hand the intents on by hand through the write-order,
 * goods-list and success screens.
 */
package com.melriNor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ShoppingCarAddressGroup;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.car.ShoppingOrderCommitSuccessView;
import com.melriNor.ui.car.ShoppingOrdersListsView;
import com.melriNor.ui.car.ShoppingWriteOrderView;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.personal.MyorderDetailView;
import com.melriNor.ui.personal.MyorderView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.NetParameters;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cart tab: goods grouped by delivery address and shop, ticking, quantities, delete and checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CartTest {
	/**
	 * The Application, used as Context and cast to JiupingApp for the cart-refresh flag.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Member logged in by setUp; its mid keys all cart requests.
	 */
	private Logininfo me;

	@Before
	public void setUp() throws Exception {
		// Backend up, then reset, then login, so each test starts with an empty cart.
		Phone.server();
		StubServer.reset();
		me = Phone.login("13800000001");
	}

	/** Goods 401 (shop 301) and 405 (shop 302) for 国贸, goods 402 for 望京, as the wine page adds them. */
	private void fillCart() throws Exception {
		// Goods sharing a position form one address group. 国贸 gets two goods from two shops; 望京 is
		// a second group. Afterwards the member's cart count is 3.
		Shop.addToCart(me.getMid(), "401", "国贸", "示例路1号");
		Shop.addToCart(me.getMid(), "405", "国贸", "示例路1号");
		Shop.addToCart(me.getMid(), "402", "望京", "示例街9号");
	}

	/** The cart opened from a wine page ("去购物车"), loaded. */
	private ShoppingCarActivity openCart() throws Exception {
		((JiupingApp) ctx).setGouwuFresh(true);
		// "other" opens the cart outside the tab host, the way a wine page's link does.
		Intent it = new Intent(ctx, ShoppingCarActivity.class).putExtra("flag", "other");
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class, it).setup().get();
		// The flag was set true to request a load and goes false once the load is done, so waiting
		// for false waits for the data. The extra 100 ms lets the rows render.
		Phone.settle(() -> !((JiupingApp) ctx).isGouwuFresh());
		Phone.settle(100);
		return cart;
	}

	/** The shown rows of the cart list that hold the view id, in order. */
	private static List<View> rows(Activity cart, int id) {
		// Only laid-out rows are children, which is why the class config asks for a 2400dp-tall
		// screen so every row is present.
		ExpandableListView lv = (ExpandableListView) cart.findViewById(R.id.expandableListView_shoppingCar);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Group and goods rows are mixed; the id decides which count. The checkbox id occurs
			// in both kinds, giving 5 matches, while the tick-area layout occurs only in the 3
			// goods rows.
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null) out.add(v);
		}
		return out;
	}

	/**
	 * Reads "(ticked pieces) total price", e.g. "(2) 11300.00" for 5600 + 5700.
	 */
	private String totals(Activity cart) {
		return ((TextView) cart.findViewById(R.id.textview_shop_car_product_num)).getText() + " "
				+ ((TextView) cart.findViewById(R.id.textview_shop_car_price_totle)).getText();
	}

	/** Quantities the server holds for this member's cart, by goods id. */
	private String serverCart() throws Exception {
		// The reply nests groups → shop → goods_list. This yields a string such as "401x1 405x1
		// 402x1", in server order.
		JSONObject r = new JSONObject(NetParameters.getMorder("wine.trade.cart.get",
				new JSONObject().put("mid", me.getMid()).put("cart_type", "common").toString()));
		StringBuilder sb = new StringBuilder();
		JSONArray groups = r.optJSONArray("data");
		// A cart with no data array gives "".
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray shops = groups.getJSONObject(i).getJSONArray("shop");
			for (int j = 0; j < shops.length(); j++) {
				JSONArray goods = shops.getJSONObject(j).getJSONArray("goods_list");
				for (int k = 0; k < goods.length(); k++)
					sb.append(goods.getJSONObject(k).getString("goods_id")).append("x")
							.append(goods.getJSONObject(k).getString("quantity")).append(" ");
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void cartTabShowsGoodsByAddressAndShopWithFirstGroupTicked() throws Exception {
		fillCart();
		// Tab id 2 opens the cart inside the tab host.
		Intent intent = new Intent(ctx, MainTableView.class).putExtra("tabid", 2);
		TabActivity main = Robolectric.buildActivity(MainTableView.class, intent).setup().get();
		Activity cart = main.getCurrentActivity();
		assertTrue(cart instanceof ShoppingCarActivity);
		Phone.settle(() -> Shop.screen(cart).contains("望京"));
		String s = Shop.screen(cart);
		assertTrue(s, s.matches(".*国贸\\|示例路1号\\|国贸酒窖.*拉菲.*5600.00.*王府井名酒行.*5700.00.*望京\\|示例街9号\\|国贸酒窖.*360.00.*"));
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.btn_back).getVisibility());
		// Only the first group starts ticked: 401 at 5600.00 plus 405 at 5700.00. The 360.00 of
		// 402 is left out.
		assertEquals("(2) 11300.00", totals(cart));
		// The count spans all groups (3 pieces), and the tab badge shows the same.
		assertEquals("3", me.getCartnum());
		assertEquals("3", ((TextView) main.findViewById(R.id.cartnum)).getText().toString());
		// The first back press only shows a toast and does not finish.
		cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出!", Shop.toast());
		assertFalse(cart.isFinishing());
	}

	@Test
	public void tickingGoodsOfAnotherAddressUnticksTheFirst() throws Exception {
		fillCart();
		ShoppingCarActivity cart = openCart();
		List<View> boxes = rows(cart, R.id.layout_checkBox_shop_car_list_item_child);
		assertEquals(3, boxes.size());
		// Index 2 is the 望京 goods. Only one address can be ticked, so ticking it unticks 国贸.
		Shop.touch(boxes.get(2).findViewById(R.id.checkbox_shop_car_list_item_child));
		Phone.settle(100);
		List<View> checks = rows(cart, R.id.checkbox_shop_car_list_item_child);
		// group, its two goods, group, its goods
		assertEquals("[false, false, false, true, true]", checked(checks));
		// Only 402 is ticked: 1 piece at 360.00.
		assertEquals("(1) 360.00", totals(cart));
		// Tapping 国贸's group header ticks both its goods again and unticks 望京.
		Phone.tap(rows(cart, R.id.layout_shoppingCar_group).get(0));
		Phone.settle(100);
		assertEquals("[true, true, true, false, false]", checked(rows(cart, R.id.checkbox_shop_car_list_item_child)));
		assertEquals("(2) 11300.00", totals(cart));
	}

	private static String checked(List<View> boxes) {
		List<Boolean> l = new ArrayList<Boolean>();
		for (View v : boxes) l.add(((android.widget.CheckBox) v).isChecked());
		return l.toString();
	}

	@Test
	public void plusAndMinusStoreTheQuantityAndRecountTheCart() throws Exception {
		fillCart();
		ShoppingCarActivity cart = openCart();
		// Two plus taps take 401 from 1 to 3. The update is stored in the background, so the test
		// waits on the server and on the cart count (3+1+1 = 5). The totals become 3×5600 + 5700 =
		// 22500.00 for 4 ticked pieces.
		Phone.tap(rows(cart, R.id.imageview_shop_car_list_item_child_add).get(0));
		Phone.tap(rows(cart, R.id.imageview_shop_car_list_item_child_add).get(0));
		Phone.settle(() -> serverCart().startsWith("401x3"));
		Phone.settle(() -> "5".equals(me.getCartnum()));
		assertEquals("401x3 405x1 402x1", serverCart());
		assertEquals("(4) 22500.00", totals(cart));
		// One minus gives 2×5600 + 5700 = 16900.00 for 3 pieces, and a cart count of 4.
		Phone.tap(rows(cart, R.id.imageview_shop_car_list_item_child_jian).get(0));
		Phone.settle(() -> serverCart().startsWith("401x2"));
		Phone.settle(() -> "4".equals(me.getCartnum()));
		assertEquals("4", me.getCartnum());
		assertEquals("(3) 16900.00", totals(cart));
	}

	@Test
	public void aQuantityTypedPastTenDigitsIsCappedAt999() throws Exception {
		fillCart();
		ShoppingCarActivity cart = openCart();
		// Quantity field of the first goods row; its text watcher replaces an over-long entry with
		// 999.
		TextView num = (TextView) rows(cart, R.id.edittext_shop_car_list_item_child_num).get(0);
		num.setText("12345678901");
		assertEquals("999", num.getText().toString());
		assertEquals("一件商品最多只能购买999件", Shop.toast());
	}

	@Test
	public void deleteRemovesTheTickedGoodsAfterConfirming() throws Exception {
		fillCart();
		ShoppingCarActivity cart = openCart();
		// Index 1 is 405's tick area. Tapping it unticks 405 and leaves only 401 ticked.
		Phone.tap(rows(cart, R.id.layout_checkBox_shop_car_list_item_child).get(1));
		Phone.settle(100);
		Phone.click(cart, R.id.btn_delete);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除购物车商品么？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(() -> Shop.toast().equals("删除成功！"));
		Phone.settle(() -> !Shop.screen(cart).contains("5600.00"));
		// Only the ticked 401 was removed; 405's shop still shows.
		assertEquals("405x1 402x1", serverCart());
		assertEquals("2", me.getCartnum());
		assertTrue(Shop.screen(cart).contains("王府井名酒行"));
	}

	@Test
	public void emptyCartShowsTheNoDataRowThatLeadsToFlashSales() throws Exception {
		// Nothing added, so the cart loads empty.
		ShoppingCarActivity cart = openCart();
		View go = cart.findViewById(R.id.layout_shop_car_btn_nodata);
		assertNotNull(go);
		assertEquals(View.GONE, cart.findViewById(R.id.layout_shop_car_jiesuan).getVisibility());
		assertFalse(Phone.texts(cart).contains("结算"));
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.btn_delete).getVisibility());
		Phone.tap(go);
		Intent next = Phone.next(cart);
		assertEquals(ShangouView.class.getName(), next.getComponent().getClassName());
		// The no-data row opens flash sales with tag 1.
		assertEquals(1, next.getIntExtra("tag", 0));
	}

	@Test
	public void nothingTickedOrOfflineGivesAMessageAndNoRequest() throws Exception {
		fillCart();
		ShoppingCarActivity cart = openCart();
		// Tapping the ticked group's header unticks it, leaving nothing ticked; checkout and
		// delete then refuse with toasts.
		Phone.tap(rows(cart, R.id.layout_shoppingCar_group).get(0));
		Phone.settle(100);
		Phone.click(cart, R.id.layout_shop_car_btn_jiesuan);
		assertEquals("请选择您要购买的商品", Shop.toast());
		Phone.click(cart, R.id.btn_delete);
		assertEquals("请选择您要删除的商品", Shop.toast());
		Phone.offline();
		cart.getData();
		assertEquals(ctx.getString(R.string.net_fail), Shop.toast());
		// Offline, delete reports the network failure even though nothing is ticked.
		Phone.click(cart, R.id.btn_delete);
		assertEquals(ctx.getString(R.string.net_fail), Shop.toast());
	}

	@Test
	public void checkoutSendsTheTickedGoodsOfOneAddressAndPlacesTheOrder() throws Exception {
		fillCart();
		ShoppingCarActivity cart = openCart();
		// Unticks 405, so checkout sends only 401: money 5600.00 for the 国贸 group.
		Phone.tap(rows(cart, R.id.layout_checkBox_shop_car_list_item_child).get(1));
		Phone.settle(100);
		Phone.tap(Shop.shown(cart, "结算"));
		Intent it = Phone.next(cart);
		assertEquals(ShoppingWriteOrderView.class.getName(), it.getComponent().getClassName());
		assertEquals("5600.00", it.getStringExtra("money"));
		assertEquals("国贸", ((ShoppingCarAddressGroup) it.getSerializableExtra("group")).getPosition());

		ShoppingWriteOrderView order = Robolectric.buildActivity(ShoppingWriteOrderView.class, it).setup().get();
		String s = Shop.screen(order);
		assertTrue(s, s.contains("国贸") && s.contains("示例路1号") && s.contains("￥5600.00元"));
		Phone.tap(Shop.shown(order, "查看商品清单"));
		// The goods list holds only the ticked goods, so 405's shop is absent.
		ShoppingOrdersListsView goods = Robolectric.buildActivity(ShoppingOrdersListsView.class, Phone.next(order)).setup().get();
		Phone.settle(100);
		s = Shop.screen(goods);
		assertTrue(s, s.contains("商品清单|拉菲古堡|￥5600.0|卖方:国贸酒窖|1件"));
		assertFalse(s, s.contains("王府井名酒行"));

		// Name and phone are still empty here, so commit stops at the phone check.
		Phone.click(order, R.id.layout_shopCar_writeOrder_btn_commit);
		assertEquals("电话号码格式错误", Shop.toast());
		((TextView) order.findViewById(R.id.edittext_shopCar_writeOrder_uname)).setText("王先生");
		((TextView) order.findViewById(R.id.edittext_shopCar_writeOrder_phone)).setText("13800000001");
		Phone.click(order, R.id.textview_shopCar_writeOrder_fukuan);
		// Item 1 of the payment picker is POS机, as the next assertion shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("POS机", ((TextView) order.findViewById(R.id.textview_shopCar_writeOrder_fukuan)).getText().toString());
		Phone.tap(Shop.shown(order, "提交订单"));
		// Waits for the success toast, then for the form to finish. "single" marks one order. The
		// ordered 401 leaves the server cart, and the name is saved for the next order.
		Phone.settle(() -> Shop.toast().equals("提交成功"));
		Phone.settle(() -> order.isFinishing());
		Intent done = Phone.next(order);
		assertEquals(ShoppingOrderCommitSuccessView.class.getName(), done.getComponent().getClassName());
		assertEquals("single", done.getStringExtra("flag"));
		assertEquals("405x1 402x1", serverCart());
		assertEquals("2", me.getCartnum());
		assertEquals("王先生", ctx.getSharedPreferences("saveUnameAndPhone", 0).getString("name", ""));

		ShoppingOrderCommitSuccessView ok = Robolectric.buildActivity(ShoppingOrderCommitSuccessView.class, done).setup().get();
		assertTrue(Shop.screen(ok).contains("您的订单已经提交成功"));
		Phone.tap(Shop.shown(ok, "查看订单"));
		Intent detail = Phone.next(ok);
		assertEquals(MyorderDetailView.class.getName(), detail.getComponent().getClassName());
		// Opening the order detail sets the cart-refresh flag, so the cart reloads when shown
		// again.
		assertTrue(((JiupingApp) ctx).isGouwuFresh());
		JSONObject o = new JSONObject(NetParameters.getMorder("wine.trade.sold.get",
				new JSONObject().put("mid", me.getMid()).put("order_id", detail.getStringExtra("order_id")).toString()));
		assertEquals("POS机", o.getJSONObject("data").getString("pay_name"));
		// The order's address joins position and street.
		assertEquals("国贸示例路1号", o.getJSONObject("data").getJSONObject("consignee").getString("address"));
	}

	@Test
	public void goodsOfTwoShopsBecomeTwoOrdersAndLeadToTheOrderList() throws Exception {
		fillCart();
		// Saved name and phone prefill the form, so commit passes its checks without typing.
		ctx.getSharedPreferences("saveUnameAndPhone", 0).edit().putString("name", "王先生").putString("phone", "13800000001").commit();
		ShoppingCarActivity cart = openCart();
		// The default tick covers 401 (shop 301) and 405 (shop 302). Two shops give two orders,
		// flag "more", and 402 of 望京 stays in the cart.
		Phone.click(cart, R.id.layout_shop_car_btn_jiesuan);
		ShoppingWriteOrderView order = Robolectric.buildActivity(ShoppingWriteOrderView.class, Phone.next(cart)).setup().get();
		assertTrue(Shop.screen(order).contains("王先生|13800000001"));
		Phone.click(order, R.id.layout_shopCar_writeOrder_btn_commit);
		Phone.settle(() -> order.isFinishing());
		Intent done = Phone.next(order);
		assertEquals("more", done.getStringExtra("flag"));
		ShoppingOrderCommitSuccessView ok = Robolectric.buildActivity(ShoppingOrderCommitSuccessView.class, done).setup().get();
		assertTrue(Shop.screen(ok).contains("您的订单拆分成2个订单"));
		Phone.click(ok, R.id.button_shopcar_success_check_orders);
		assertEquals(MyorderView.class.getName(), Phone.next(ok).getComponent().getClassName());
		Phone.tap(Shop.shown(ok, "去逛逛"));
		assertEquals(ShangouView.class.getName(), Phone.next(ok).getComponent().getClassName());
		assertEquals("402x1", serverCart());
	}
}
