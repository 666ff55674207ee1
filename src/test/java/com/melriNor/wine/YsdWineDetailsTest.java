/*
 * Checks Ysd_WineDetailsView, the page of one shop's goods for one-hour delivery. open passes a
 * GoodsInfo with id, type and a Beijing address, then waits for the shop name, and see asserts
 * that several texts appear. The tests cover the tabs for details, scores and reviews, buying and
 * the cart behind login, and spirit goods. They also cover following and notes through the wine
 * behind the goods, review paging, and shops that cannot deliver. The cart test reads the backend
 * cart afterwards to confirm what the page reported.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.car.YsdWriteOrder;
import com.melriNor.ui.home.advert.WineDetails_mingzhuang;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.shops.ShopsDetailActivity;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.util.NetParameters;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ysd_WineDetailsView: a shop's goods (one-hour delivery), opened from the delivery list and shop pages. */
@RunWith(RobolectricTestRunner.class)
public class YsdWineDetailsTest {
	@Before
	public void up() {
		W.up();
	}

	/** Opens the goods as the one-hour-delivery list does. */
	static Ysd_WineDetailsView open(String goodsId, String type) throws Exception {
		GoodsInfo g = new GoodsInfo();
		g.setGoods_id(goodsId);
		g.setGoods_type(type);
		g.setProvince("北京");
		g.setCity("北京");
		g.setDistrict("东城区");
		g.setPosition("东长安街");
		// Besides the goods id and type, the address fields are filled as the delivery list would
		// fill them; goods below sets only id and type.
		g.setAddress("1号");
		Ysd_WineDetailsView a = Phone.open(Ysd_WineDetailsView.class, Phone.intent(Ysd_WineDetailsView.class).putExtra("goods", g));
		final TextView name = (TextView) a.findViewById(R.id.winedetails_shopname);
		Phone.until(() -> name.length() > 0);
		// The shop name being filled marks the load as done, and 400 more of pending work follows
		// before texts are read.
		Phone.run(400);
		return a;
	}

	static void see(Ysd_WineDetailsView a, String... texts) {
		// Phone.texts is read once, so every text is checked against one snapshot. A failure names
		// the missing text and shows what was on screen.
		List<String> t = Phone.texts(a);
		for (String s : texts)
			assertTrue(s + " in " + t, t.contains(s));
	}

	@Test
	public void redWineGoodsShowsShopDetailsScoresAndReviews() throws Exception {
		Ysd_WineDetailsView a = open("401", "1");
		// Goods 401 in shop 国贸酒窖, with two prices, the score and review count, and the 200 minimum
		// order.
		see(a, "2008年拉菲古堡", "￥5600", "￥6200", "国贸酒窖", "10.0", "1", "酒友小李", "200元起送");
		// The distance ends in "m" here, while shop 411 below shows "km".
		assertTrue(((TextView) a.findViewById(R.id.winedetails_shopdistantce)).getText().toString().endsWith("m"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_label_v1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_sendtimeView).getVisibility());

		Phone.tap(a.findViewById(R.id.winedetails_lin_tuwenxiangqing));
		// The picture-and-text tab hides the review block and shows the wine's facts and winery
		// link.
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_lin_jiuping_content).getVisibility());
		see(a, "红葡萄酒", "法国/波尔多、波亚克", "赤霞珠、梅洛", "拉菲古堡-Chateau Lafite Rothschild");
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_mingzhuang).getVisibility());
		Phone.tap(a.findViewById(R.id.winedetails_txt_jiuzhuang));
		Intent i = Phone.next(a);
		assertEquals(WineDetails_mingzhuang.class.getName(), i.getComponent().getClassName());
		assertEquals("201", i.getStringExtra("winery_id"));
		Phone.tap(a.findViewById(R.id.winedetails_lin_rongyupingfen));
		assertFalse(W.shows(a, "红葡萄酒"));
		// The scores tab hides the facts. Phone.settle(0) is called before the score rows are
		// counted and their positions measured.
		Phone.settle(0);
		ViewGroup scores = (ViewGroup) a.findViewById(R.id.winedetails_listview_pingfen);
		// Goods 401 has two score rows, with the headings 年份, RP, WS and JR and the values 2009,
		// 98, 97 and 19.
		assertEquals(2, scores.getChildCount());
		see(a, "年份", "RP", "WS", "JR", "2009", "98", "97", "19");
		View row = scores.getChildAt(0); // a year's scores lie in one line, under the heading
		assertEquals(row.findViewById(R.id.year).getTop(), row.findViewById(R.id.jr).getTop());
		// The year cell must end at or before the left edge of the RP cell, so the columns do not
		// overlap.
		assertTrue(row.findViewById(R.id.year).getRight() <= row.findViewById(R.id.rp).getLeft());
		Phone.tap(a.findViewById(R.id.winedetails_lin_jiuping_count));
		see(a, "酒友小李");
		// The reviews tab brings back 酒友小李 and hides the scores again.
		assertFalse(W.shows(a, "2009"));
		W.click(a, R.id.winedetails_shopView);
		i = Phone.next(a);
		assertEquals(ShopsDetailActivity.class.getName(), i.getComponent().getClassName());
		// The shop page gets the goods back, with shop id 301.
		assertEquals("301", ((GoodsInfo) i.getSerializableExtra("goods")).getShop_id());
		W.click(a, R.id.iv_shopCart);
		i = Phone.next(a);
		assertEquals(ShoppingCarActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("other", i.getStringExtra("flag"));
	}

	@Test
	public void buyAndAddToCartNeedLoginAndTheCartKeepsTheGoods() throws Exception {
		Ysd_WineDetailsView a = open("402", "1");
		W.click(a, R.id.winedetails_mbt_addcart);
		// Without login, add-to-cart shows the login prompt and opens LoginActivity, and buy opens
		// LoginActivity too.
		assertEquals("您还未登录，请先登录！", Phone.toast());
		assertEquals(LoginActivity.class.getName(), Phone.next(a).getComponent().getClassName());
		W.click(a, R.id.winedetails_mbt_buy);
		assertEquals(LoginActivity.class.getName(), Phone.next(a).getComponent().getClassName());

		// The returned Logininfo supplies the mid used for the cart query at the end.
		Logininfo me = Phone.login("13800000001");
		a = open("402", "1");
		W.click(a, R.id.winedetails_mbt_buy);
		Intent i = Phone.next(a);
		assertEquals(YsdWriteOrder.class.getName(), i.getComponent().getClassName());
		GoodsInfo g = (GoodsInfo) i.getSerializableExtra("goods");
		assertEquals("402", g.getGoods_id());
		assertEquals("2012年奔富BIN389", g.getCname());
		// open set only id, type and address, yet the order screen gets the goods with name
		// 2012年奔富BIN389 and price 360 filled in.
		assertEquals("360", g.getPrice());

		final TextView badge = (TextView) a.findViewById(R.id.iv_shopCart_count);
		W.click(a, R.id.winedetails_mbt_addcart);
		// After the first add, the cart badge must be visible and read "1".
		assertTrue(Phone.until(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1")));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("商品已成功加入购物车", shadowOf(d).getMessage().toString());
		// The positive button of the confirmation dialog opens ShoppingCarActivity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ShoppingCarActivity.class.getName(), Phone.started(a).getComponent().getClassName());
		W.click(a, R.id.winedetails_mbt_addcart);
		assertTrue(Phone.until(() -> badge.getText().toString().equals("2")));
		// A second add raises the badge to 2, and the stored Logininfo cart count matches it.
		assertEquals("2", new Logininfo(Phone.app()).getCartnum());

		String cart = NetParameters.getMorder("wine.trade.cart.get", "{\"mid\":\"" + me.getMid() + "\",\"cart_type\":\"common\"}");
		// The backend's common cart for this member must hold goods 402 at quantity 2, so both
		// adds reached the server.
		assertTrue(cart, cart.contains("\"goods_id\":\"402\"") && cart.contains("\"quantity\":\"2\""));
	}

	@Test
	public void spiritGoodsShowTheirFieldsWithoutReviews() throws Exception {
		Ysd_WineDetailsView a = open("403", "2");
		// Goods 403 of type "2" shows baijiu fields, and follow, write-note and the review count
		// are hidden for it.
		see(a, "贵州茅台飞天", "￥1499", "茅台", "酱香型", "贵州仁怀", "53%vol", "500ml", "传统工艺酿造");
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_mbt_attention).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_mbt_writenote).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_lin_jiuping_count).getVisibility());
		a = open("404", "3");
		// Goods 404 of type "3" shows brandy fields.
		see(a, "轩尼诗VSOP", "轩尼诗", "白兰地", "法国干邑", "40%vol", "700ml");
	}

	@Test
	public void followTheWineOfTheGoodsAndWriteANote() throws Exception {
		Phone.login("13800000002");
		Ysd_WineDetailsView a = open("402", "1");
		final View b = a.findViewById(R.id.winedetails_mbt_attention);
		assertEquals("btn_ysdwinedetail_follow_unselectd", Phone.bg(b));
		b.performClick();
		// The result of Phone.until is asserted, so the follow must reach the selected background
		// or the test fails here.
		assertTrue(Phone.until(() -> Phone.bg(b).equals("btn_ysdwinedetail_follow_selected")));
		a = open("402", "1");
		// A fresh screen reads the followed state back for the same goods.
		assertEquals("btn_ysdwinedetail_follow_selected", Phone.bg(a.findViewById(R.id.winedetails_mbt_attention)));
		W.click(a, R.id.winedetails_mbt_writenote);
		Intent i = Phone.next(a);
		assertEquals(AddView.class.getName(), i.getComponent().getClassName());
		// The note is written for wine 1003, the wine behind goods 402, under the goods' name.
		assertEquals("1003", i.getStringExtra("wineid"));
		assertEquals("2012年奔富BIN389", i.getStringExtra("cname"));
	}

	@Test
	public void reviewsComeTwentyAPageWhenScrolledToTheBottom() throws Exception {
		// 22 notes by user 103 on wine 1003, the wine behind goods 402, which is two more than one
		// page of 20.
		for (int n = 1; n <= 22; n++)
			WineDetailsTest.note("103", "1003", "好酒" + n);
		Ysd_WineDetailsView a = open("402", "1");
		final ViewGroup rows = (ViewGroup) a.findViewById(R.id.winedetails_listview_jiuping);
		assertTrue(Phone.until(() -> rows.getChildCount() == 20));
		// The count reads 23, one more than was posted here, so one review of 1003 is already
		// present after the reset.
		see(a, "23");
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_more_visible_comment).getVisibility());
		// the page is scrolled to its end
		ScrollView src = (ScrollView) a.findViewById(R.id.winedetails_src);
		// Only scrollTo is used here, with no touch events. The remaining 3 rows should arrive: 20
		// + 3 = 23.
		src.scrollTo(0, src.getChildAt(0).getHeight());
		assertTrue(Phone.until(() -> rows.getChildCount() == 23));
		see(a, "好酒1", "好酒22");
		// With all 23 rows shown, the more hint is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.txt_more_visible_comment).getVisibility());
	}

	@Test
	public void shopsThatCannotDeliverDisableBuying() throws Exception {
		Ysd_WineDetailsView a = open("409", "1");
		see(a, "三里屯葡萄酒坊", "该商家暂不提供一小时送达", "300元起送");
		// Shop 409 does not deliver within the hour, so buy and add-to-cart stop taking clicks and
		// buy takes the unclickable background.
		assertFalse(a.findViewById(R.id.winedetails_mbt_buy).isClickable());
		assertFalse(a.findViewById(R.id.winedetails_mbt_addcart).isClickable());
		assertEquals("btn_winedetail_buy_unclickeable", Phone.bg(a.findViewById(R.id.winedetails_mbt_buy)));
		assertEquals(View.GONE, a.findViewById(R.id.lin_label_v1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lin_label_v2).getVisibility());
		// Of the labels checked, only lin_label_v5 stays visible for this shop.
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_label_v5).getVisibility());
		a = open("411", "1");
		see(a, "外滩酒业", "超出配送范围");
		// Shop 411 is out of delivery range, and its distance is shown in km.
		assertTrue(((TextView) a.findViewById(R.id.winedetails_shopdistantce)).getText().toString().endsWith("km"));

		// Goods 499, opened after locating, ends in the network-failure toast.
		W.openLocating(Ysd_WineDetailsView.class, Phone.intent(Ysd_WineDetailsView.class).putExtra("goods", goods("499")));
		Phone.toast(a.getString(R.string.net_fail));
	}

	/**
	 * Builds minimal goods with an id and type "1" only, and no address or city, unlike open.
	 */
	static GoodsInfo goods(String id) {
		GoodsInfo g = new GoodsInfo();
		g.setGoods_id(id);
		g.setGoods_type("1");
		return g;
	}
}
