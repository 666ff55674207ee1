/*
 * Checks WineDetailsView, the general wine page, against data reset by W.up. open waits for the
 * name field and then runs more pending work. rows counts the laid-out review rows, and note posts
 * a review the way the write-note screen does, so tests can add reviews without opening it. The
 * tests cover red wines and spirits, links to other screens, follow and write-note behind login,
 * review paging, reporting a wrongly scanned wine, waiting for a location, and placeholders and
 * failures. The @After hook clears the location property that one test sets.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.NetInfo;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.advert.WineDetails_mingzhuang;
import com.melriNor.ui.home.advert.WineDetails_pingfen;
import com.melriNor.ui.home.advert.shopListView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.Personal_threeView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.util.Net;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** WineDetailsView: the wine page opened from search, brands, the library, notes and followed wines. */
@RunWith(RobolectricTestRunner.class)
public class WineDetailsTest {
	@Before
	public void up() {
		W.up();
	}

	@After
	public void down() {
		// withoutACityThePageWaitsForTheLocation sets this property to get a location with an
		// empty city. Clearing it after every test stops that empty city from reaching later
		// tests.
		System.clearProperty("baidu.location.city");
	}

	static WineDetailsView open(String id) throws Exception {
		WineDetailsView a = Phone.open(WineDetailsView.class, Phone.intent(WineDetailsView.class).putExtra("id", id));
		// The name view must exist and hold text before the page counts as loaded. The extra
		// Phone.run(300) lets the rest of the reply be applied before texts are read.
		Phone.until(() -> a.findViewById(R.id.winedetails_cname) != null
				&& ((android.widget.TextView) a.findViewById(R.id.winedetails_cname)).length() > 0);
		Phone.run(300);
		return a;
	}

	static int rows(WineDetailsView a) {
		// Counts the child views of the review container directly, not adapter rows, so it
		// measures what is actually laid out.
		return ((ViewGroup) a.findViewById(R.id.winedetails_listview_jiuping)).getChildCount();
	}

	/** Posts a note as the write-note screen does. */
	static void note(String uid, String wine, String content) {
		List<NetInfo> l = new ArrayList<NetInfo>();
		// Each pair becomes one NetInfo parameter. Only uid, wine id and content vary between
		// calls, while name, year, price and score are fixed.
		String[][] kv = { { "uid", uid }, { "wine_id", wine }, { "wine_name", "长城干红" }, { "wine_year", "2013" },
				{ "price", "88" }, { "wine_score", "4" }, { "content", content } };
		for (String[] p : kv) {
			NetInfo n = new NetInfo();
			n.setParameter(p[0]);
			n.setValue(p[1]);
			l.add(n);
		}
		// The reply to jiuping.send must contain "tid", so a rejected post fails the test at once
		// rather than later as a missing review row.
		assertTrue(Net.setNet(l, "jiuping.send").contains("tid"));
	}

	@Test
	public void redWineShowsItsDetailsAndLinks() throws Exception {
		WineDetailsView a = open("1001");
		List<String> t = Phone.texts(a);
		for (String s : new String[] { "拉菲古堡", "Chateau Lafite Rothschild", "¥ 5500-5700", "3", "红葡萄酒/一级庄",
				"赤霞珠、梅洛", "法国>波尔多>波亚克", "帕克98分", "10.0", "酒友小李", "年份：2008", "168" })
			assertTrue(s + " in " + t, t.contains(s));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_mingzhuang).getVisibility());
		assertEquals("icon_star_big_over", Phone.bg(a.findViewById(R.id.img5)));

		W.click(a, R.id.winedetails_view_jiuzhuang);
		Intent i = Phone.next(a);
		assertEquals(WineDetails_mingzhuang.class.getName(), i.getComponent().getClassName());
		assertEquals("201", i.getStringExtra("winery_id"));
		assertEquals("拉菲古堡", i.getStringExtra("name"));
		// The more-sellers row is tapped with Phone.tap rather than W.click, which would insist on
		// a click listener on that exact view.
		Phone.tap(a.findViewById(R.id.winedetails_more_sellers));
		i = Phone.next(a);
		assertEquals(shopListView.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("wine_id"));
		// This wine hands on 3 offline sellers, against 1 for the spirit in SpiritDetailsTest.
		assertEquals(3, i.getIntExtra("offLine_shop_count", 0));
		W.click(a, R.id.winedetails_view_pingfeng);
		i = Phone.next(a);
		assertEquals(WineDetails_pingfen.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("alias_wine_id"));
		W.click(a, R.id.winedetails_shangou);
		i = Phone.next(a);
		assertEquals(ProductDetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("501", i.getStringExtra("id"));
		((ViewGroup) a.findViewById(R.id.winedetails_listview_jiuping)).getChildAt(0).performClick();
		// The first review row carries its note id, 601, to Testnote_WineDetail.
		i = Phone.next(a);
		assertEquals(Testnote_WineDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("601", i.getStringExtra("id"));
	}

	@Test
	public void spiritsShowTheirOwnFields() throws Exception {
		// Spirit ids open in this same WineDetailsView. The baijiu 10000001 shows flavour, origin
		// and ingredients, and the brandy 20000001 shows its kind and region.
		WineDetailsView a = open("10000001");
		List<String> t = Phone.texts(a);
		for (String s : new String[] { "贵州茅台飞天", "百年品牌", "酱香型", "贵州仁怀", "53%vol", "500ml", "高粱、小麦", "国际烈酒大赛金奖",
				"传统工艺酿造" })
			assertTrue(s + " in " + t, t.contains(s));
		a = open("20000001");
		t = Phone.texts(a);
		assertTrue(t.toString(), t.contains("轩尼诗VSOP") && t.contains("白兰地") && t.contains("法国干邑"));
	}

	@Test
	public void followAndUnfollowNeedLoginAndAreStored() throws Exception {
		WineDetailsView a = open("1003");
		W.click(a, R.id.winedetails_mbt_attention);
		// Without login, the follow button opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), Phone.next(a).getComponent().getClassName());

		Phone.login("13800000002");
		// The page is opened again after Phone.login, and for 1003 the button starts with the
		// not-followed background.
		a = open("1003");
		assertEquals("winedetails_guanzhu_normal", Phone.bg(a.findViewById(R.id.winedetails_mbt_attention)));
		// isfollowrefresh is a static flag that W.up does not reset, so only its change is
		// checked, not a fixed value.
		boolean refresh = Personal_threeView.isfollowrefresh;
		W.click(a, R.id.winedetails_mbt_attention);
		final View b = a.findViewById(R.id.winedetails_mbt_attention);
		// The background switches once the follow has gone through. The result of Phone.until is
		// asserted so that a lost reply fails here.
		assertTrue(Phone.until(() -> Phone.bg(b).equals("winedetails_guanzhu_press")));
		assertNotEquals(refresh, Personal_threeView.isfollowrefresh);

		// A fresh page must read the followed state back from the backend, not from the earlier
		// screen.
		a = open("1003");
		final View b2 = a.findViewById(R.id.winedetails_mbt_attention);
		assertTrue("read back", Phone.until(() -> Phone.bg(b2).equals("winedetails_guanzhu_press")));
		W.click(a, R.id.winedetails_mbt_attention);
		assertTrue(Phone.until(() -> Phone.bg(b2).equals("winedetails_guanzhu_normal")));
		a = open("1003");
		Phone.run(500);
		// Even after 500 more of pending work, a fresh page shows the normal background, so the
		// unfollow was stored.
		assertEquals("winedetails_guanzhu_normal", Phone.bg(a.findViewById(R.id.winedetails_mbt_attention)));

		Phone.offline();
		W.click(a, R.id.winedetails_mbt_attention);
		// With the phone offline, the follow tap ends in the network-failure toast.
		Phone.toast(a.getString(R.string.net_fail));
	}

	@Test
	public void writeNoteNeedsLoginAndANewNoteReloadsThePage() throws Exception {
		WineDetailsView a = open("1006");
		W.click(a, R.id.winedetails_mbt_writenote);
		assertEquals(LoginActivity.class.getName(), Phone.next(a).getComponent().getClassName());
		// Wine 1006 starts with no reviews, so the no-review placeholder is visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.winedetails_no_jiuping).getVisibility());

		Phone.login("13800000001");
		a = open("1006");
		W.click(a, R.id.winedetails_mbt_writenote);
		Intent i = Phone.next(a);
		assertEquals(AddView.class.getName(), i.getComponent().getClassName());
		// AddView is given upORadd 2 together with the wine's name and id, so the note is written
		// for this wine.
		assertEquals(2, i.getIntExtra("upORadd", 0));
		assertEquals("长城干红", i.getStringExtra("cname"));
		assertEquals("1006", i.getStringExtra("wineid"));

		note("101", "1006", "第一条酒评");
		// The post goes through note, not through AddView; the broadcast alone is what makes the
		// open page reload and show the new review.
		a.sendBroadcast(new Intent("com.eswine.NOTE_SUCESS"));
		Phone.see(a, "第一条酒评");
		note("101", "1006", "第二条酒评");
		a.sendBroadcast(new Intent("com.eswine.NOTE_SUCESS"));
		Phone.see(a, "第二条酒评");
		Phone.run(500);
		// Two posts give exactly two review rows, and the review count "2" is shown.
		assertEquals(2, rows(a));
		assertTrue(W.shows(a, "2"));
	}

	@Test
	public void reviewsComeTenAPageWhenScrolledToTheBottom() throws Exception {
		// Twelve notes by user 102 on 1006, which is two more than one page.
		for (int n = 1; n <= 12; n++)
			note("102", "1006", "酒评" + n);
		WineDetailsView a = open("1006");
		Phone.until(() -> rows(a) == 10);
		assertEquals(10, rows(a));
		// The first page stops at 10 rows, and the more hint shows that more remain.
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_more_visible_comment).getVisibility());
		View src = a.findViewById(R.id.winedetails_src);
		// Scrolling by the content's height puts the view at its end. A move at y=300 and then an
		// up at y=100, both with down time t, make an upward drag there. After that the second
		// page should bring 10 + 2 = 12 rows.
		src.scrollTo(0, ((ViewGroup) src).getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		src.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		src.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(Phone.until(() -> rows(a) == 12));
		// Both the first and the last posted notes are shown, so the second page is added to the
		// first rather than replacing it.
		assertTrue(W.shows(a, "酒评1"));
		assertTrue(W.shows(a, "酒评12"));
	}

	@Test
	public void aScannedWineCanBeReportedAsWronglyRecognised() throws Exception {
		Phone.login("13800000001");
		Intent in = Phone.intent(WineDetailsView.class).putExtra("id", "1001").putExtra("scan_id", "1401")
				.putExtra("scan_error", "1");
		WineDetailsView a = Phone.open(WineDetailsView.class, in);
		Phone.run(500);
		View report = a.findViewById(R.id.winedetails_baocuo);
		assertEquals(View.VISIBLE, report.getVisibility());
		report.performClick();
		// The report asks for confirmation first, and the positive button sends it.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定报错？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.toast("报错成功，稍后将正确的酒款信息反馈给您。");
		// After the report succeeds, the button takes the btn_re_yet background and no longer
		// accepts clicks.
		assertEquals("btn_re_yet", Phone.bg(report));
		assertFalse(report.isClickable());

		// The backend scan list for user 101 now holds scan_error "3".
		String list = Net.getHttpResult(Net.url_dzjp + "scan.know_scan_list_by_user_id" + Const.token + "&user_id=101");
		assertTrue(list, list.contains("\"scan_error\":\"3\""));
		// in.putExtra changes the same Intent, so only scan_error differs, and with "3" the report
		// button is disabled.
		a = Phone.open(WineDetailsView.class, in.putExtra("scan_error", "3"));
		assertFalse(a.findViewById(R.id.winedetails_baocuo).isEnabled());
	}

	@Test
	public void withoutACityThePageWaitsForTheLocation() throws Exception {
		Const.locate_city = "";
		WineDetailsView a = Phone.open(WineDetailsView.class, Phone.intent(WineDetailsView.class).putExtra("id", "1002"));
		// With no city, even 500 more of pending work does not load the wine; the page has started
		// MyService instead.
		Phone.run(500);
		assertFalse(W.shows(a, "玛歌酒庄"));
		Intent service = shadowOf((android.app.Activity) a).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		// Running the service's start command by hand delivers the location. The page then loads
		// and Const.locate_city is 北京 again.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		Phone.see(a, "玛歌酒庄");
		assertEquals("北京", Const.locate_city);

		// A failed location (no city) still loads the page.
		Const.locate_city = "";
		// Setting baidu.location.city to empty is how this test gets a location with no city;
		// @After clears it afterwards.
		System.setProperty("baidu.location.city", "");
		a = Phone.open(WineDetailsView.class, Phone.intent(WineDetailsView.class).putExtra("id", "1002"));
		Robolectric.buildService(MyService.class, shadowOf((android.app.Activity) a).getNextStartedService()).create().startCommand(0, 1);
		Phone.see(a, "玛歌酒庄");
	}

	@Test
	public void placeholdersAndFailures() throws Exception {
		// Wine 1005 has no sellers, winery, reviews or scores. Each of those parts is hidden or
		// shows 暂无 or 暂无酒评 instead of an empty view.
		WineDetailsView a = open("1005");
		List<String> t = Phone.texts(a);
		assertTrue(t.toString(), t.contains("天娜干红") && t.contains("暂无"));
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_more_sellers).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.img_mingzhuang).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.winedetails_no_jiuping).getVisibility());
		assertTrue(t.contains("暂无酒评"));
		assertEquals(View.GONE, a.findViewById(R.id.winedetails_view_pingfeng).getVisibility());

		// Id 1999, loaded after locating, fails with the network-failure toast.
		W.openLocating(WineDetailsView.class, Phone.intent(WineDetailsView.class).putExtra("id", "1999"));
		Phone.toast(a.getString(R.string.net_fail));
	}
}
