/*
 * Drives a shop's detail screen under Robolectric, along with the screens it opens: goods, search,
 * introduction, pictures and comments. Phone.server and StubServer.reset run before every test.
 * Each test builds the shop page through shop(), which puts a GoodsInfo from goodsOf into the
 * start intent and waits for the page to load. It then taps views, takes the next started intent
 * from Phone.next and builds the target activity from that intent. Assertions read the screen as
 * one '|'-joined string through Shop.screen and read the latest toast through Shop.toast. Writing
 * a comment depends on call order: Phone.login, then pause and resume of the list, then the write
 * button.
 */
package com.melriNor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.shops.ShopMapActivity;
import com.melriNor.ui.shops.ShopPictureActivity;
import com.melriNor.ui.shops.ShopPictureDetailView;
import com.melriNor.ui.shops.ShopsCommentListActivity;
import com.melriNor.ui.shops.ShopsDetailActivity;
import com.melriNor.ui.shops.ShopsDetailIntroduceAcitvity;
import com.melriNor.ui.shops.WriteCommentActivity;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A shop's page from a one-hour-delivery wine: its goods, introduction, pictures, comments and writing one. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	/**
	 * Application context used to build every hand-made start intent and to resolve string
	 * resources such as net_fail.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every test starts from StubServer's reset state rather than from
	 * what an earlier test wrote.
	 */
	@Before
	public void setUp() throws Exception {
		Phone.server();
		StubServer.reset();
	}

	/** The goods the wine page passes on when its shop row is tapped. */
	private static GoodsInfo goodsOf(String shopId) {
		// Only the shop id varies; the goods id and the location fields are fixed, so every shop
		// page is opened with the same goods and address.
		GoodsInfo g = new GoodsInfo();
		g.setShop_id(shopId);
		g.setGoods_id("402");
		g.setProvince("北京");
		g.setCity("北京市");
		g.setDistrict("朝阳区");
		g.setPosition("国贸");
		g.setAddress("示例路1号");
		return g;
	}

	/**
	 * setup() runs create, start and resume. The test then waits until the screen text contains
	 * the introduction label, which only appears once the shop has loaded. The extra 300 ms settle
	 * gives later-arriving parts time to fill in, such as the goods list.
	 */
	private ActivityController<ShopsDetailActivity> shop(String shopId) throws Exception {
		ActivityController<ShopsDetailActivity> c = Robolectric.buildActivity(ShopsDetailActivity.class,
				new Intent(ctx, ShopsDetailActivity.class).putExtra("goods", goodsOf(shopId))).setup();
		// A condition on the screen text is used because the load time is not fixed.
		Phone.settle(() -> Shop.screen(c.get()).contains("商家介绍"));
		Phone.settle(300);
		return c;
	}

	@Test
	public void shopPageShowsItsFactsAndGoodsAndLeadsToThem() throws Exception {
		ShopsDetailActivity s = shop("301").get();
		String t = Shop.screen(s);
		// The whole row order is checked at once: name, deal count, service tags, minimum order,
		// the two entry labels and the first recommended wine.
		assertTrue(t, t.contains("1|国贸酒窖|成交|1|送货上门|正品保证|200元起送|商家介绍|用户点评|1|2008年拉菲古堡"));
		assertEquals(5f, ((RatingBar) s.findViewById(R.id.ratingbar_shops_detail_shopsScore)).getRating(), 0f);
		// The all-goods link stays hidden for this shop while its goods list still holds four
		// rows.
		assertEquals(View.GONE, s.findViewById(R.id.shops_detail_allgoodsV).getVisibility());
		ListView goods = (ListView) s.findViewById(R.id.shops_detail_recomend_listview1);
		assertEquals(4, goods.getAdapter().getCount());
		// Position 1 is passed both as position and as id; the started intent must carry goods 402
		// to the wine details screen.
		goods.performItemClick(null, 1, 1);
		Intent wine = Phone.next(s);
		assertEquals(Ysd_WineDetailsView.class.getName(), wine.getComponent().getClassName());
		assertEquals("402", ((GoodsInfo) wine.getSerializableExtra("goods")).getGoods_id());
		// The search field is tapped before text is set on it, matching how a user would focus it
		// first.
		Phone.click(s, R.id.edittext_saoma_notfind_search2);
		((TextView) s.findViewById(R.id.edittext_saoma_notfind_search2)).setText("拉菲");
		Phone.click(s, R.id.btn_saoma_notfind_cancel);
		Intent search = Phone.next(s);
		// The keyword travels URL-encoded, so it is decoded as UTF-8 before being compared; the
		// shop id goes with it so the search stays inside this shop.
		assertEquals("拉菲", java.net.URLDecoder.decode(search.getStringExtra("kw"), "UTF-8"));
		assertEquals("301", search.getStringExtra("shop_id"));
	}

	@Test
	public void introductionShowsAddressPhoneAndHoursAndDialsOnRequest() throws Exception {
		ShopsDetailActivity s = shop("301").get();
		// The introduction screen is built from the intent the shop page started, so it shows
		// exactly what the page passed on.
		Phone.click(s, R.id.shops_detail_layout_introduce);
		ShopsDetailIntroduceAcitvity intro = Robolectric.buildActivity(ShopsDetailIntroduceAcitvity.class, Phone.next(s)).setup().get();
		String t = Shop.screen(intro);
		// The address joins city, district and street, skipping the province here, followed by
		// phone, hours and the description.
		assertTrue(t, t.contains("北京市朝阳区示例路1号|010-55500001|09:00-22:00|商家简介|国贸酒窖经营进口葡萄酒"));
		Phone.click(intro, R.id.layout_shops_detail_phone);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// On this dialog the negative button is the one that dials.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.settle(50);
		Intent dial = Phone.next(intro);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hyphen in 010-55500001 is dropped, giving the bare digits 01055500001 in the tel:
		// URI.
		assertEquals("tel:01055500001", dial.getDataString());
		Phone.click(intro, R.id.layout_shops_detail_address);
		assertEquals(ShopMapActivity.class.getName(), Phone.next(intro).getComponent().getClassName());

		// A second introduction screen is fed a hand-made shop_info map with blank address and
		// phone and an overlong description.
		HashMap<String, String> m = new HashMap<String, String>();
		StringBuilder longText = new StringBuilder();
		while (longText.length() < 250) longText.append("正品保证，一小时送达。");
		m.put("shop_address", "");
		m.put("shop_tel", "");
		m.put("shop_business_time_text", "09:00-22:00");
		m.put("shop_description", longText.toString());
		ShopsDetailIntroduceAcitvity other = Robolectric.buildActivity(ShopsDetailIntroduceAcitvity.class,
				new Intent(ctx, ShopsDetailIntroduceAcitvity.class).putExtra("shop_info", m)).setup().get();
		TextView body = (TextView) other.findViewById(R.id.textview_shops_detail_shop_intro);
		// Collapsed, the body shows 203 characters rather than all 253.
		assertEquals(203, body.getText().length());
		// Blank address and phone each show the placeholder text instead of an empty field.
		assertTrue(Shop.screen(other).contains("暂无|暂无|09:00-22:00"));
		// Tapping the expand control shows the full 253-character text and relabels the control as
		// the collapse label.
		Phone.click(other, R.id.shops_detail_infoAll);
		assertEquals(longText.toString(), body.getText().toString());
		assertEquals("收起", ((TextView) other.findViewById(R.id.shops_detail_infoAll)).getText().toString());
		Phone.click(other, R.id.layout_shops_detail_phone);
		// d is the dialog from the first screen; if it is still the latest one, tapping the phone
		// row with no number opened no dialog.
		assertSame("no number, no dialog", d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shopPicturesOpenFullScreenAndCanBeSaved() throws Exception {
		// Starts from an empty image cache, so the file-exists wait below only succeeds once the
		// picture has really been fetched.
		Shop.freshImageCache();
		ShopsDetailActivity s = shop("301").get();
		// The shop image opens the picture grid, and the same intent's imgs list later supplies
		// the URL for the cache file names.
		Phone.click(s, R.id.imageview_shops_detail_img);
		Intent it = Phone.next(s);
		assertEquals(ShopPictureActivity.class.getName(), it.getComponent().getClassName());
		ShopPictureActivity grid = Robolectric.buildActivity(ShopPictureActivity.class, it).setup().get();
		Phone.settle(500);
		assertTrue(Shop.screen(grid).contains("国贸酒窖"));
		GridView g = (GridView) grid.findViewById(R.id.gridview);
		// Taps the lin_bg view inside the first grid cell rather than the cell itself.
		g.getChildAt(0).findViewById(R.id.lin_bg).performClick();
		ShopPictureDetailView full = Robolectric.buildActivity(ShopPictureDetailView.class, Phone.next(grid)).setup().get();
		// This phone has no SD card, so pictures are cached, and saved, inside the app's cache.
		String url = it.getStringArrayListExtra("imgs").get(0);
		// Cache files are named by the URL's String.hashCode with no extension; the saved copy
		// adds .png to the same name.
		java.io.File cached = new java.io.File(ctx.getCacheDir(), String.valueOf(url.hashCode()));
		Phone.settle(() -> cached.exists());
		// 1/1 shows the shop has a single picture.
		assertTrue(Shop.screen(full).contains("1/1"));
		Phone.click(full, R.id.mbt_xiazai);
		// The toast names a save folder, but the test checks for the saved file in the cache
		// directory.
		assertEquals("已保存到come.eswine/PublicWine/shopPic", Shop.toast());
		java.io.File saved = new java.io.File(ctx.getCacheDir(), url.hashCode() + ".png");
		assertTrue(saved.getPath(), saved.length() > 0);
	}

	@Test
	public void writtenCommentShowsInTheListAndOnTheShopPage() throws Exception {
		// The controller is kept so the shop page can be paused and resumed later to pick up the
		// new comment count.
		ActivityController<ShopsDetailActivity> sc = shop("301");
		ShopsDetailActivity s = sc.get();
		Phone.click(s, R.id.shops_detail_layout_comment);
		Intent it = Phone.next(s);
		assertEquals(ShopsCommentListActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<ShopsCommentListActivity> lc = Robolectric.buildActivity(ShopsCommentListActivity.class, it).setup();
		ShopsCommentListActivity list = lc.get();
		Phone.settle(() -> Shop.screen(list).contains("酒友小李"));
		// Before anyone writes, the list shows one comment, with its text and a relative time.
		assertTrue(Shop.screen(list), Shop.screen(list).contains("国贸酒窖|下拉刷新|上次更新：刚刚|全部评论：|1|酒友小李|送货很快，包装完好，店员很专业，值得推荐的一家店。|2天前"));
		// With no login, the write button shows a toast and starts LoginActivity instead of the
		// write screen.
		Phone.click(list, R.id.btn_commentlist_write_comments);
		assertEquals("您还未登录，请先登录！", Shop.toast());
		assertEquals(LoginActivity.class.getName(), Phone.next(list).getComponent().getClassName());

		Phone.login("13800000001");
		// Pausing and resuming the list lets it see the login, so the next tap opens the write
		// screen.
		lc.pause().resume();
		Phone.click(list, R.id.btn_commentlist_write_comments);
		Intent w = Phone.next(list);
		assertEquals(WriteCommentActivity.class.getName(), w.getComponent().getClassName());
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, w).setup().get();
		assertTrue(Shop.screen(write).contains("写点评"));
		// The checks run in order: ratings first, then length. An empty form therefore fails on
		// ratings before the text is looked at.
		Phone.click(write, R.id.btn_shops_write_comment_commit);
		assertEquals("评分不能为空!", Shop.toast());
		for (int id : new int[] { R.id.ratingBar_service, R.id.ratingBar_environment, R.id.ratingBar_synthesize })
			((RatingBar) write.findViewById(id)).setRating(4);
		((TextView) write.findViewById(R.id.edittext_shops_comments)).setText("酒不错");
		Phone.click(write, R.id.btn_shops_write_comment_commit);
		assertEquals("评论字数必须大于20!", Shop.toast());
		((TextView) write.findViewById(R.id.edittext_shops_comments)).setText("周末来买了两瓶红酒，店员介绍得很详细，价格也合适，下次还来。");
		Phone.click(write, R.id.btn_shops_write_comment_commit);
		Phone.settle(() -> write.isFinishing());
		assertEquals("发布成功！", Shop.toast());

		// Resuming the list reloads it: the count goes from 1 to 2, and the new comment sits above
		// the older one with time shown as just now.
		lc.pause().resume();
		Phone.settle(() -> Shop.screen(list).contains("品酒师小王"));
		assertTrue(Shop.screen(list), Shop.screen(list).contains("2|品酒师小王|周末来买了两瓶红酒，店员介绍得很详细，价格也合适，下次还来。|刚刚|酒友小李"));
		sc.pause().resume();
		Phone.settle(() -> "2".equals(((TextView) s.findViewById(R.id.shops_detail_user_comments_counts)).getText().toString()));
		// 4.5 lies halfway between the earlier score of 5 and the 4 given to all three ratings of
		// the new comment.
		assertEquals(4.5f, ((RatingBar) s.findViewById(R.id.ratingbar_shops_detail_shopsScore)).getRating(), 0f);
	}

	@Test
	public void ownCommentCanBeDeletedAndLeavingAnEditAsks() throws Exception {
		Phone.login("13800000002");
		// flag 1 with a comment_id opens the write screen in edit mode. Scores arrive as strings
		// on a 10-point scale.
		Intent it = new Intent(ctx, WriteCommentActivity.class).putExtra("id", "301").putExtra("flag", 1)
				.putExtra("comment_id", "1501").putExtra("complex", "10").putExtra("service", "8").putExtra("env", "8")
				.putExtra("comment", "送货很快，包装完好，店员很专业，值得推荐的一家店。");
		WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, it).setup().get();
		assertTrue(Shop.screen(w).contains("编辑点评"));
		// The composite score "10" shows as 5 stars, half the stored value.
		assertEquals(5f, ((RatingBar) w.findViewById(R.id.ratingBar_synthesize)).getRating(), 0f);
		((TextView) w.findViewById(R.id.edittext_shops_comments)).setText("送货很快，包装完好，店员很专业，值得推荐的一家店！！");
		// After an edit, back asks whether to drop the edit and leaves the screen open until
		// answered.
		Phone.click(w, R.id.btn_back);
		assertEquals("是否放弃编辑？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(w.isFinishing());
		Phone.click(w, R.id.btn_delete);
		// Confirming the delete dialog removes comment 1501 and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(() -> w.isFinishing());
		ShopsCommentListActivity list = Robolectric.buildActivity(ShopsCommentListActivity.class,
				new Intent(ctx, ShopsCommentListActivity.class).putExtra("shop_id", "301").putExtra("shop_name", "国贸酒窖")).setup().get();
		// A fixed wait is used here because the assertion checks for something to be absent, which
		// no condition can wait for.
		Phone.settle(800);
		assertFalse(Shop.screen(list).contains("酒友小李"));
	}

	@Test
	public void shopWithoutCommentsOrOfflineShowsAMessage() throws Exception {
		// Shop 303 has no comments. Tapping the comment entry shows a toast, starts nothing, and
		// leaves the entry clickable for another try.
		ShopsDetailActivity s = shop("303").get();
		Phone.click(s, R.id.shops_detail_layout_comment);
		assertEquals("该商家还没有人点评!", Shop.toast());
		assertEquals(null, Phone.next(s));
		assertTrue(s.findViewById(R.id.shops_detail_layout_comment).isClickable());
		// Goes offline before opening the page again: the load fails with the net_fail toast and
		// the scroll view holding the shop's content stays hidden.
		Phone.offline();
		ShopsDetailActivity off = Robolectric.buildActivity(ShopsDetailActivity.class,
				new Intent(ctx, ShopsDetailActivity.class).putExtra("goods", goodsOf("301"))).setup().get();
		Phone.settle(300);
		assertEquals(ctx.getString(R.string.net_fail), Shop.toast());
		assertEquals(View.GONE, off.findViewById(R.id.shops_detail_ScrollView).getVisibility());
		assertFalse(Shop.screen(off).contains("国贸酒窖"));
	}
}
