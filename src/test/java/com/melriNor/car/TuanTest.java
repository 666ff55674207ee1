/*
 * Walks the group-buy flow across screens under Robolectric: product page, then order form, then
 * confirm and pay, then order detail, plus the zero-price claim with phone verification. Helpers
 * build on one another: product opens and waits for a price, placing taps buy and waits for the
 * default address, and confirm raises the count to three and adds a note. Payment outcomes are
 * read back through orderInfo, which queries the order over Net using the logged-in user's mid and
 * the static CommitOrderView.ordId. Most flows require Phone.login to have run first; without it,
 * buy leads to LoginActivity.
 */
package com.melriNor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.tuan.AddressEditeView;
import com.melriNor.ui.tuan.CommitOrderView;
import com.melriNor.ui.tuan.OrderDetailView;
import com.melriNor.ui.tuan.PlacingOrderView;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.ui.tuan.ShopzeroChecksignActivity;
import com.melriNor.ui.tuan.ShopzeroOrderActivity;
import com.melriNor.ui.tuan.ShopzeroOrderdetatilActivity;
import com.melriNor.util.Net;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Group-buy: the product page, placing the order, paying for it (unpaid unless a test plays Alipay) and the order detail. */
@RunWith(RobolectricTestRunner.class)
public class TuanTest {
	/**
	 * Application context for hand-made intents and for resolving the net_fail string.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so orders and claims made in one test start from StubServer's reset
	 * state in the next.
	 */
	@Before
	public void setUp() throws Exception {
		Phone.server();
		StubServer.reset();
	}

	/**
	 * Waits for the currency sign, which appears once the price has loaded. The extra 200 ms lets
	 * the rest of the page, such as reviews and countdown, fill in.
	 */
	private ProductDetailView product(String id) throws Exception {
		Intent it = new Intent(ctx, ProductDetailView.class).putExtra("id", id);
		ProductDetailView p = Robolectric.buildActivity(ProductDetailView.class, it).setup().get();
		Phone.settle(() -> Shop.screen(p).contains("￥"));
		Phone.settle(200);
		return p;
	}

	/**
	 * Sets text directly on the view, which runs the view's text listeners the way typing would.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Product 501 → 购买 → the order screen with its default address loaded. */
	private PlacingOrderView placing() throws Exception {
		ProductDetailView p = product("501");
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		PlacingOrderView po = Robolectric.buildActivity(PlacingOrderView.class, Phone.next(p)).setup().get();
		// Waiting for the default address's name makes sure the address has loaded before a test
		// taps buy.
		Phone.settle(() -> Shop.screen(po).contains("王先生"));
		return po;
	}

	/** Three bottles with a note, through to the confirm screen. */
	private CommitOrderView confirm() throws Exception {
		PlacingOrderView po = placing();
		// Two taps on add raise the quantity from 1 to 3, so the confirm screen expects 3 × 168 =
		// 504.0.
		Phone.click(po, R.id.imageview_placing_order_number_add);
		Phone.click(po, R.id.imageview_placing_order_number_add);
		type(po, R.id.edite_beizhu_submit, "请下午送");
		// The buy button is found by its shown label rather than by id.
		Phone.tap(Shop.shown(po, "立即购买"));
		Intent it = Phone.next(po);
		assertEquals(CommitOrderView.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(CommitOrderView.class, it).setup().get();
	}

	private static JSONObject orderInfo(String mid, String oid) throws Exception {
		// Builds the orderinfo query from the tuan base URL, fetches it with Net.getHttpResult and
		// returns the data object; a reply without data throws here.
		return new JSONObject(Net.getHttpResult(Net.getTuanURL() + "?mod=openapi&code=MobileApi&act=orderinfo&uid=" + mid
				+ "&oid=" + oid)).getJSONObject("data");
	}

	@Test
	public void productPageShowsPriceStockTimeAndReviewsAndBuyingNeedsALogin() throws Exception {
		ProductDetailView p = product("501");
		String s = Shop.screen(p);
		// The page opens with back, title, deal price 168, original price 298, product name and
		// description in that order.
		assertTrue(s, s.startsWith("返回|商品详情|￥168|￥298|拉菲传奇波尔多红酒 限时抢购|拉菲传奇波尔多红酒 限时抢购，限时特价，数量有限。"));
		// 5.6折 matches 168 / 298 ≈ 0.564. 88/100 is stock left against total. The day count may
		// read 6 or 7, and hours and minutes can be any digits.
		assertTrue(s, s.matches(".*立即抢购\\|5.6折\\|88/100\\|[67]天\\d+小时\\d+分\\|酒友小李\\|3天前.*"));
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		assertEquals("您还未登录，请先登录！", Shop.toast());
		assertEquals(LoginActivity.class.getName(), Phone.next(p).getComponent().getClassName());
		// The share button starts the WeChat entry activity named by its string.
		Phone.click(p, R.id.btn_delete);
		assertEquals("com.melriNor.wxapi.WXEntryActivity", Phone.next(p).getComponent().getClassName());
	}

	@Test
	public void placingAnOrderChecksQuantityAndPhoneThenConfirms() throws Exception {
		Phone.login("13800000001");
		PlacingOrderView po = placing();
		assertTrue(Shop.screen(po).contains("拉菲传奇波尔多红酒 限时抢购|168|168|1|王先生|13800000001|北京北京市朝阳区示例路1号院2号楼"));
		// Five taps on add would reach 6 from the starting 1; the cap of 5 holds the count at 5
		// and shows the limit toast.
		for (int i = 0; i < 5; i++) Phone.click(po, R.id.imageview_placing_order_number_add);
		assertEquals("该商品一次最多限购5个", Shop.toast());
		// Price, subtotal and count: 5 × 168 = 840.0.
		assertTrue(Shop.screen(po).contains("168|840.0|5"));
		// Typing 9 into the count field hits the same cap and snaps back to 5.
		type(po, R.id.edite_placing_order_number, "9");
		assertEquals("该商品一次最多限购5个", Shop.toast());
		assertTrue(Shop.screen(po).contains("168|840.0|5"));
		// Seven digits fail the phone format check, so buy only shows a toast.
		type(po, R.id.edite_placing_order_user_phone_submit, "1380000");
		Phone.click(po, R.id.layout_placing_order_buy);
		assertEquals("手机号码格式不正确", Shop.toast());
		type(po, R.id.edite_placing_order_user_phone_submit, "13900000009");
		Phone.click(po, R.id.layout_placing_order_buy);
		Intent it = Phone.next(po);
		assertEquals("5", it.getStringExtra("number"));
		assertEquals("840.0", it.getStringExtra("price_total"));
		// The confirm intent carries count and total as strings, and from=add marks a new order
		// rather than one reopened later.
		assertEquals("add", it.getStringExtra("from"));
		Phone.tap(Shop.shown(po, "联系客服"));
		assertEquals("tel:5550100123", Phone.next(po).getDataString());
	}

	@Test
	public void withoutAnAddressTheOrderAsksForOneAndReloadsAfterItIsAdded() throws Exception {
		Phone.login("13800000002");
		// Uses placing0 because this user has no address, so there is no name to wait for.
		PlacingOrderView po = placing0();
		assertEquals(android.view.View.VISIBLE, po.findViewById(R.id.layout_address_null).getVisibility());
		Phone.click(po, R.id.layout_placing_order_buy);
		assertEquals("请输入正确的地址", Shop.toast());
		Phone.tap(Shop.shown(po, "添加收货地址"));
		Intent add = Phone.next(po);
		assertEquals(AddressEditeView.class.getName(), add.getComponent().getClassName());
		// flag=new opens the address editor empty for a new address.
		assertEquals("new", add.getStringExtra("flag"));
		AddressEditeView edit = Robolectric.buildActivity(AddressEditeView.class, add).setup().get();
		Phone.settle(300);
		Addresses.fill(edit, "李女士", "13800000002", "北京", "北京市", "海淀区", "示例大街8号");
		Phone.click(edit, R.id.layout_address_edite_ok);
		Phone.settle(() -> edit.isFinishing());
		// The editor finishes with RESULT_OK; the result is then delivered to the order screen by
		// hand, since two built activities are not linked.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(po).receiveResult(add, android.app.Activity.RESULT_OK, null);
		Phone.settle(() -> Shop.screen(po).contains("李女士"));
		assertTrue(Shop.screen(po).contains("李女士|13800000002|北京北京市海淀区示例大街8号"));
	}

	/**
	 * Same as placing without the address wait; a fixed 500 ms settle stands in, because the
	 * screen has no name to look for.
	 */
	private PlacingOrderView placing0() throws Exception {
		ProductDetailView p = product("501");
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		PlacingOrderView po = Robolectric.buildActivity(PlacingOrderView.class, Phone.next(p)).setup().get();
		Phone.settle(500);
		return po;
	}

	@Test
	public void alipayOrderIsStoredAndStaysUnpaid() throws Exception {
		Logininfo me = Phone.login("13800000001");
		CommitOrderView c = confirm();
		// The confirm screen shows quantity 3, express delivery, total 504.0, the default address
		// and the note.
		assertTrue(Shop.screen(c).contains("确认订单|拉菲传奇波尔多红酒 限时抢购|168|3|快递|504.0|王先生-13800000001|北京北京市朝阳区示例路1号院2号楼|请下午送"));
		android.widget.RadioButton alipay = (android.widget.RadioButton) c.findViewById(R.id.radioButton_zhifubao);
		android.widget.RadioButton wechat = (android.widget.RadioButton) c.findViewById(R.id.radioButton_weixin);
		// WeChat Pay is the preselected method.
		assertTrue(wechat.isChecked());
		// Touching the Alipay label switches the radio group, leaving only Alipay checked.
		Shop.touch(Shop.shown(c, "支付宝"));
		assertTrue(alipay.isChecked());
		assertFalse(wechat.isChecked());
		Phone.tap(Shop.shown(c, "提交订单"));
		// Without a shadowed Alipay the payment fails, yet the order is already stored, which the
		// query below shows.
		Phone.settle(() -> Shop.toast().equals("付款失败！"));
		assertEquals("付款失败！", Shop.toast());
		JSONObject o = orderInfo(me.getMid(), CommitOrderView.ordId);
		assertEquals("未付款", o.getString("process"));
		assertEquals("3", o.getString("productnum"));
		// The server keeps the total as 504, without the .0 the screen shows.
		assertEquals("504", o.getString("totalprice"));
		assertEquals("请下午送", o.getString("note"));
	}

	@Test
	public void wechatPayCannotStartWithoutWechat() throws Exception {
		Phone.login("13800000001");
		CommitOrderView c = confirm();
		// The default WeChat payment cannot start because WeChat is not installed.
		Phone.click(c, R.id.layout_commit_order_commit_to_buy);
		Phone.settle(() -> Shop.toast().startsWith("无法完成支付"));
		assertEquals("无法完成支付，请检查微信是否安装或升级至5.0以上！", Shop.toast());
	}

	@Test
	@Config(shadows = PaidAliPay.class, instrumentedPackages = "com.alipay")
	public void paidAlipayOrderLeadsToItsDetailAndClosesTheBuyScreens() throws Exception {
		Phone.login("13800000001");
		ProductDetailView p = product("501");
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		PlacingOrderView po = Robolectric.buildActivity(PlacingOrderView.class, Phone.next(p)).setup().get();
		Phone.settle(() -> Shop.screen(po).contains("王先生"));
		// Buys at the default quantity of 1.
		Phone.click(po, R.id.layout_placing_order_buy);
		CommitOrderView c = Robolectric.buildActivity(CommitOrderView.class, Phone.next(po)).setup().get();
		Phone.click(c, R.id.layout_commit_order_zhifubao);
		Phone.click(c, R.id.layout_commit_order_commit_to_buy);
		Phone.settle(() -> Shop.toast().equals("支付成功！"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付成功！", shadowOf(d).getTitle().toString());
		// Confirming the success dialog finishes all three buy screens and starts the order detail
		// from the confirm screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(100);
		assertTrue(p.isFinishing() && po.isFinishing() && c.isFinishing());
		Intent it = Phone.next(c);
		assertEquals(OrderDetailView.class.getName(), it.getComponent().getClassName());
		OrderDetailView od = Robolectric.buildActivity(OrderDetailView.class, it).setup().get();
		Phone.settle(() -> Shop.screen(od).contains("已付款"));
		String s = Shop.screen(od);
		assertTrue(s, s.contains("拉菲传奇波尔多红酒 限时抢购") && s.contains("￥168") && s.contains("王先生-13800000001"));
		// The product row leads back to product 501, and the service row dials its number.
		Phone.click(od, R.id.layout_order_detail_name);
		assertEquals("501", Phone.next(od).getStringExtra("id"));
		Phone.click(od, R.id.layout_order_detail_kefu);
		assertEquals("tel:4000000000", Phone.next(od).getDataString());
		// Stock drops from 88 to 87 after one bottle is paid for.
		assertTrue(Shop.screen(product("501")).contains("87/100"));
	}

	@Test
	public void payingLaterReloadsTheOrderAndUpdatesItsPayment() throws Exception {
		Logininfo me = Phone.login("13800000001");
		CommitOrderView first = confirm();
		// The first payment fails for lack of WeChat, but the order and its ordId already exist.
		Phone.click(first, R.id.layout_commit_order_commit_to_buy);
		Phone.settle(() -> Shop.toast().startsWith("无法完成支付"));
		String oid = CommitOrderView.ordId;
		// from=other with an order id makes the confirm screen reload an existing order rather
		// than take fields from the intent.
		Intent it = new Intent(ctx, CommitOrderView.class).putExtra("id", oid).putExtra("from", "other");
		CommitOrderView later = Robolectric.buildActivity(CommitOrderView.class, it).setup().get();
		Phone.settle(() -> Shop.screen(later).contains("王先生"));
		String s = Shop.screen(later);
		// A reloaded order shows the server's form: total 504 and the address parts separated by
		// spaces.
		assertTrue(s, s.contains("拉菲传奇波尔多红酒 限时抢购|168|3|快递|504|王先生-13800000001|北京 北京市 朝阳区示例路1号院2号楼|请下午送"));
		Phone.click(later, R.id.layout_commit_order_zhifubao);
		Phone.click(later, R.id.layout_commit_order_commit_to_buy);
		Phone.settle(() -> Shop.toast().equals("付款失败！"));
		// A failed retry leaves the stored order unpaid.
		assertEquals("未付款", orderInfo(me.getMid(), oid).getString("process"));
	}

	@Test
	public void offlineOrMissingProductShowsNothingToBuy() throws Exception {
		// Product 999 does not exist: after a second of waiting the page shows no price and no buy
		// button.
		ProductDetailView gone = Robolectric.buildActivity(ProductDetailView.class,
				new Intent(ctx, ProductDetailView.class).putExtra("id", "999")).setup().get();
		Phone.settle(1000);
		assertFalse(Shop.screen(gone).contains("立即抢购"));
		assertFalse(Shop.screen(gone).contains("￥"));
		ProductDetailView p = product("501");
		Phone.offline();
		// Offline, tapping buy on a loaded page shows net_fail and starts nothing.
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		assertEquals(ctx.getString(R.string.net_fail), Shop.toast());
		assertEquals(null, Phone.next(p));
		// Clearing toasts ensures the next check sees a toast raised by the fresh page and not the
		// one left from the tap.
		ShadowToast.reset();
		Robolectric.buildActivity(ProductDetailView.class, new Intent(ctx, ProductDetailView.class).putExtra("id", "501")).setup();
		assertEquals(ctx.getString(R.string.net_fail), Shop.toast());
	}

	@Test
	public void zeroPriceClaimVerifiesThePhoneOnceAndShowsTheClaim() throws Exception {
		Phone.login("13800000001");
		// Product 505 is the zero-price item. Its buy action may start the claim screen or show a
		// toast, so the wait accepts either.
		ProductDetailView p = product("505");
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		Phone.settle(() -> shadowOf(p).peekNextStartedActivity() != null || Shop.toast().length() > 0);
		Intent it = Phone.next(p);
		assertEquals(ShopzeroChecksignActivity.class.getName(), it.getComponent().getClassName());
		// An empty phone extra means this user's phone is not yet verified, so the
		// already-verified section stays hidden.
		assertEquals("", it.getStringExtra("phone"));
		ShopzeroChecksignActivity sign = Robolectric.buildActivity(ShopzeroChecksignActivity.class, it).setup().get();
		assertEquals(android.view.View.GONE, sign.findViewById(R.id.checksign_already).getVisibility());
		Phone.click(sign, R.id.checksign_phone_getcode);
		// Asking for a code with no number shows a toast and sends nothing.
		assertEquals("请输入手机号！", Shop.toast());
		type(sign, R.id.checksign_inputphone, "13800000001");
		// Puts 900 ms between the first tap on get-code and the second.
		Thread.sleep(900);
		Phone.click(sign, R.id.checksign_phone_getcode);
		Phone.settle(() -> Shop.toast().equals("短信发送成功！"));
		// After sending, the button becomes a 40-second countdown.
		assertEquals("40S", ((TextView) sign.findViewById(R.id.checksign_phone_getcode)).getText().toString());
		// Picks a code guaranteed to differ from the one the stub sent: 111111 if the real code is
		// 000000, otherwise 000000.
		type(sign, R.id.checksign_phone_inputcode, "000000".equals(StubServer.lastCode("13800000001")) ? "111111" : "000000");
		Phone.click(sign, R.id.checksign_submit);
		Phone.settle(() -> Shop.toast().equals("验证码错误"));
		// The real code passes, and the note is carried through to the claim.
		type(sign, R.id.checksign_phone_inputcode, StubServer.lastCode("13800000001"));
		type(sign, R.id.checksign_order_note, "周末到店取");
		Phone.click(sign, R.id.checksign_submit);
		Phone.settle(() -> sign.isFinishing());
		ShopzeroOrderActivity done = Robolectric.buildActivity(ShopzeroOrderActivity.class, Phone.next(sign)).setup().get();
		String s = Shop.screen(done);
		// The claim shows name, number 0004 and the note, and the detail page adds that the draw
		// has not happened yet.
		assertTrue(s, s.contains("0元试饮 长城干红|0004|周末到店取"));
		Phone.click(done, R.id.shopzero_gotodetail);
		ShopzeroOrderdetatilActivity detail = Robolectric.buildActivity(ShopzeroOrderdetatilActivity.class, Phone.next(done)).setup().get();
		Phone.settle(() -> Shop.screen(detail).contains("暂未开奖"));
		assertTrue(Shop.screen(detail).contains("0元试饮 长城干红|0004|周末到店取|暂未开奖"));

		// A second claim by the same user is refused with a toast and opens nothing.
		ProductDetailView again = product("505");
		Phone.click(again, R.id.layout_tuan_product_detail_buy);
		Phone.settle(() -> Shop.toast().equals("您已经领取过了"));
		assertEquals(null, Phone.next(again));
	}

	@Test
	public void aPhoneVerifiedBeforeOnlyNeedsTheClaimButton() throws Exception {
		Logininfo me = Phone.login("13800000002");
		// Appends the signing parameters from NetParameters so the two direct calls below match
		// what the app itself would send.
		String sign0 = com.melriNor.util.NetParameters.getTuanNetListStr(ctx);
		// Sends the code request and then verification with the sent code, straight through Net,
		// so the phone is verified before the product page opens.
		Net.setNetShangou("s2phone&uid=" + me.getMid() + "&phone=13800000002" + sign0);
		Net.setNetShangou("vfcode&uid=" + me.getMid() + "&phone=13800000002&vcode=" + StubServer.lastCode("13800000002") + sign0);
		ProductDetailView p = product("505");
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		Phone.settle(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent it = Phone.next(p);
		// A verified phone reaches the claim screen in the phone extra. The screen then shows the
		// number with the claim button and no verify link.
		assertEquals("13800000002", it.getStringExtra("phone"));
		ShopzeroChecksignActivity sign = Robolectric.buildActivity(ShopzeroChecksignActivity.class, it).setup().get();
		String s = Shop.screen(sign);
		assertTrue(s, s.contains("0元试饮 长城干红") && s.contains("13800000002|抢兑取货"));
		assertFalse(s, s.contains("去验证"));
		Phone.click(sign, R.id.checksign_submit2);
		Phone.settle(() -> sign.isFinishing());
		ShopzeroOrderActivity done = Robolectric.buildActivity(ShopzeroOrderActivity.class, Phone.next(sign)).setup().get();
		// With no note given, the claim shows the no-note text in place of one.
		assertTrue(Shop.screen(done).contains("0元试饮 长城干红|0004|无"));
		Phone.click(done, R.id.shopzero_gohome);
		assertEquals("com.melriNor.ui.main.MainTableView", Phone.next(done).getComponent().getClassName());
	}
}
