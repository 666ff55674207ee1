/*
 * Tests 闪购, a ShangouView group whose left and right tabs each host a child activity with an
 * at_listview1 list, and the ShopGuideActivity guide with its 导购 tabs and 闪购 tab. list reads the
 * list of whichever child activity is current, and goods counts items without headers and footers.
 * The tests check the goods each tab lists, the product a row opens, the offline toast, the
 * expired-offer button, and the 闪购 tab loading by pull and closing on an order broadcast.
 */
package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.daogou.ShopDaoActivity;
import com.melriNor.ui.daogou.ShopGuideActivity;
import com.melriNor.ui.daogou.ShopShanActivity;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.shangou.ShopShan2Activity;
import com.melriNor.ui.tuan.ProductDetailView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 闪购 (the home's flash sale: two goods categories) and the shopping guide (闪购/导购). */
@RunWith(RobolectricTestRunner.class)
public class ShangouTest {
	@Before
	public void up() {
		H.up();
		Phone.measured();
	}

	static ListView list(ActivityGroup g) {
		return g.getCurrentActivity().findViewById(R.id.at_listview1);
	}

	static int goods(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void flashSaleListsBothCategoriesAndOpensTheGoods() throws Exception {
		ShangouView s = Phone.open(ShangouView.class);
		final ListView one = list(s);
		// The left tab is selected at first and lists three goods.
		assertTrue(Phone.until(() -> goods(one) == 3));
		assertTrue(H.rows(one), H.rows(one).startsWith("拉菲传奇波尔多红酒 限时抢购 ￥ 168 ￥ 298"));
		assertTrue(s.findViewById(R.id.textview_shangou_left).isSelected());

		// The right tab swaps the current child to ShopShan2Activity, which lists two goods; row 1
		// opens product 504.
		H.tap(s, R.id.textview_shangou_right);
		assertTrue(s.getCurrentActivity() instanceof ShopShan2Activity);
		assertTrue(s.findViewById(R.id.textview_shangou_right).isSelected());
		final ListView two = list(s);
		assertTrue(Phone.until(() -> goods(two) == 2));
		assertTrue(H.rows(two), H.rows(two).startsWith("贵州茅台飞天 会员价 ￥ 1499 ￥ 1599"));
		H.tapRow(two, 1);
		assertEquals("504", Phone.started(s, ProductDetailView.class).getStringExtra("id"));

		H.tap(s, R.id.textview_shangou_left);
		// Back on the left tab, the count is read without waiting, so the first list must still be
		// loaded.
		assertEquals("the first list is kept", 3, goods(list(s)));
		H.tap(s, R.id.imbtn_back);
		assertTrue(s.isFinishing());

		// A "tag" extra of 2 opens ShangouView straight on the right tab.
		ShangouView s2 = Phone.open(ShangouView.class, Phone.intent(ShangouView.class).putExtra("tag", 2));
		assertTrue(s2.getCurrentActivity() instanceof ShopShan2Activity);
	}

	@Test
	public void offlineTheFlashSaleSaysSo() throws Exception {
		Phone.offline();
		ShangouView s = Phone.open(ShangouView.class);
		// Offline, the screen shows net_fail and lists no goods.
		Phone.toast(s.getString(R.string.net_fail));
		assertEquals(0, goods(list(s)));
	}

	/** The guide screens have no way in from the app's screens; they are opened as a caller of ShopGuideActivity would. */
	@Test
	public void shoppingGuideListsOffersAndChecksThemBeforeOpeningTheWine() throws Exception {
		ShopGuideActivity g = Phone.open(ShopGuideActivity.class, Phone.intent(ShopGuideActivity.class).putExtra("tag", 2));
		ShopDaoActivity dao = (ShopDaoActivity) g.getCurrentActivity();
		final TextView third = dao.findViewById(R.id.textview_daogou_three);
		assertTrue(Phone.until(() -> "洋酒".equals(third.getText().toString())));
		// Each guide tab is a local activity reached by its id, "ShopGuideView_One" or
		// "ShopGuideView_Two".
		final ListView l = dao.getLocalActivityManager().getActivity("ShopGuideView_One").findViewById(R.id.at_listview1);
		assertTrue(Phone.until(() -> goods(l) == 2));
		assertEquals("拉菲古堡2008 特惠 一级庄经典年份 ￥5600 ￥6200 已售 8 6天 去看看", String.join(" ", Phone.texts(H.row(l, 0))));
		String second = String.join(" ", Phone.texts(H.row(l, 1)));
		assertTrue(second, second.startsWith("奔富BIN389 直降 澳洲经典 ￥329 ￥420 已售 30"));

		// A still-valid offer opens WineDetailsView for 1001 with buy set to "no".
		H.tap(H.row(l, 0).findViewById(R.id.bt_buy));
		Intent in = Phone.started(g, WineDetailsView.class);
		assertEquals("1001", in.getStringExtra("id"));
		assertEquals("no", in.getStringExtra("buy"));
		final Button expired = H.row(l, 1).findViewById(R.id.bt_buy);
		// The expired offer toasts on the first tap and relabels its button 已过期. A second tap
		// starts nothing.
		H.tap(expired);
		Phone.toast("此导购信息已过期");
		assertTrue(Phone.until(() -> "已过期".equals(expired.getText().toString())));
		H.tap(expired);
		Phone.run(300);
		assertEquals(null, Phone.next(g));

		H.tap(dao, R.id.textview_daogou_two);
		final ListView l2 = dao.getLocalActivityManager().getActivity("ShopGuideView_Two").findViewById(R.id.at_listview1);
		assertTrue(Phone.until(() -> goods(l2) == 1));
		assertTrue(H.rows(l2), H.rows(l2).startsWith("茅台飞天 会员价 酱香典范 ￥1499"));

		// 闪购 tab: all goods; pulled down it loads, and a finished order closes it.
		H.tap(g, R.id.textview_personal_at_left);
		ShopShanActivity shan = (ShopShanActivity) g.getCurrentActivity();
		final ListView sl = shan.findViewById(R.id.at_listview1);
		// Pulling the 闪购 list down loads all seven goods.
		H.pull(sl);
		assertTrue(Phone.until(() -> goods(sl) == 7));
		// The order-finished broadcast closes only the 闪购 child and leaves the guide group open.
		shan.sendBroadcast(new Intent("ORDER.COMMIT.OVER"));
		Phone.run(100);
		assertTrue(shan.isFinishing());
		assertFalse(g.isFinishing());
	}
}
