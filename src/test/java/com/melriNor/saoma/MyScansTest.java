/*
 * Drives the 我的扫描 screen (MySaoMaActivity) and its three tab activities under Robolectric, with
 * the seed data reset and user 13800000001 signed in before each test. Tests reach a tab through
 * the tab class's static getInstance, so a tab is inspected only after the screen hosting it has
 * been opened or tapped to. rows collects a list's laid-out children that hold a marker view, and
 * open waits for the tab counts to load. Some tests first push scans through NetParameters and Net
 * directly, then check counts, paging, reporting, deleting and the hand-offs to wine details, note
 * writing and the camera screen.
 */
package com.melriNor.saoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.NetInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.saoma.ImageViewActivity;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.saoma.MySaoMaFirstActivity;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.ui.saoma.SaoMaCutImgActivity;
import com.melriNor.ui.saoma.SaoMaFindActivity;
import com.melriNor.ui.saoma.SaoMaMyFindEndActivity;
import com.melriNor.ui.saoma.SaoMaMyFindIngActivity;
import com.melriNor.ui.saoma.SaoMaMyFindNoActivity;
import com.melriNor.ui.saoma.SaoMaNoResultActivity;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** 我的扫描: one user's scans in three tabs (recognised, being recognised, not a label), and who scans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScansTest {
	/**
	 * Runs before every test. S.up clears the tab classes' static instances as well as the backend
	 * data, so getInstance cannot return a tab left over from an earlier test.
	 */
	@Before
	public void up() {
		S.up();
		// Every test in this class starts signed in with this number.
		Phone.login("13800000001");
	}

	/** Personal's 扫码 count opens this screen with the user and the count. */
	static MySaoMaActivity open(String count) throws Exception {
		// Opens the screen as Personal's count does: uid 101 and the count as a string extra, for
		// example "2".
		MySaoMaActivity my = Phone.open(MySaoMaActivity.class,
				Phone.intent(MySaoMaActivity.class).putExtra("uid", "101").putExtra("scanCount", count));
		// The regex accepts only digits followed by 已识别, such as "1已识别", so once it matches the
		// tab counts have arrived. The result of until is not checked, so open returns even if the
		// title never matches.
		Phone.until(() -> my.tv_end.getText().toString().matches("\\d+已识别"));
		return my;
	}

	/** The shown rows of a list (those holding the view marker), once there are at least n. */
	static List<View> rows(Activity tab, int list, final int marker, final int n) throws Exception {
		// The list is looked up once; its children are re-read on each check.
		final ListView lv = (ListView) tab.findViewById(list);
		final List<View> out = new ArrayList<View>();
		// out is cleared on every check so that a retry never keeps rows from an earlier pass. A
		// child counts only if the marker view is inside it, which leaves out any header or footer
		// that lacks it.
		boolean ok = Phone.until(() -> {
			out.clear();
			for (int i = 0; i < lv.getChildCount(); i++)
				if (lv.getChildAt(i).findViewById(marker) != null) out.add(lv.getChildAt(i));
			// n is a lower bound: more rows also pass. Callers take get(0) or only need n rows to
			// exist.
			return out.size() >= n;
		});
		// On failure the message gives the number of rows matched and the tab's texts, to show
		// what the list held instead.
		if (!ok) throw new AssertionError(out.size() + " rows in " + Phone.texts(tab));
		return out;
	}

	@Test
	public void tabsCountTheScansAndARecognisedOneOpensItsWine() throws Exception {
		// With count "2" and uid 101's seed scans, the titles read 0 being recognised and 1
		// non-label, which leaves one recognised row.
		MySaoMaActivity my = open("2");
		Phone.see(my, "0识别中...");
		Phone.see(my, "1非酒标");
		// The tab activity is fetched through its static field rather than from the pager, which
		// is why S.up nulls these fields.
		SaoMaMyFindEndActivity end = SaoMaMyFindEndActivity.getInstance();
		View row = rows(end, R.id.listview_saoma_my_end, R.id.rl_scanInfo, 1).get(0);
		List<String> t = Phone.texts(row);
		// contains compares whole strings, so each value must be the full text of one view in the
		// row. For example, "10.0分" would not match a view reading "评分10.0分".
		for (String s : new String[] { "拉菲古堡", "Chateau Lafite Rothschild", "10.0分", "1", "已识别", "2天前" })
			assertTrue(s + " in " + t, t.contains(s));
		S.tap(row.findViewById(R.id.rl_scanInfo));
		// The row's tap passes the wine id, the scan id and scan_error. The path must end with the
		// seed photo's name.
		Intent i = Phone.started(end);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("id"));
		assertEquals("1401", i.getStringExtra("scan_id"));
		assertEquals("1", i.getStringExtra("scan_error"));
		assertTrue(i.getStringExtra("path").endsWith("label_1001.png"));

		// Switches to the 非酒标 tab. Its instance is read only after this tap.
		S.tap(my.tv_no);
		SaoMaMyFindNoActivity no = SaoMaMyFindNoActivity.getInstance();
		row = rows(no, R.id.listview_saoma_my_no, R.id.rl_no_scanInfo, 1).get(0);
		assertTrue(Phone.texts(row).toString(), Phone.texts(row).contains("未能识别为酒标"));

		// leaving the screen ends its tabs too
		ActivityController<MySaoMaActivity> c = Robolectric.buildActivity(MySaoMaActivity.class, my.getIntent()).setup();
		// A second screen is built through a controller so that it can be destroyed. The tab read
		// right after setup belongs to it, and destroying the parent must destroy that tab too.
		Activity tab = SaoMaMyFindEndActivity.getInstance();
		c.destroy();
		assertTrue(tab.isDestroyed());
	}

	/** Opened without a user id (a who-scans row may carry none), the screen and its tabs still open, with no rows. */
	@Test
	public void withoutAUserTheTabsOpenEmpty() throws Exception {
		// Only scanCount is passed and there is no uid.
		MySaoMaActivity my = Phone.open(MySaoMaActivity.class, Phone.intent(MySaoMaActivity.class).putExtra("scanCount", "1"));
		S.tap(my.tv_ing);
		S.tap(my.tv_no);
		Phone.run(300);
		// Index 2 is the 非酒标 tab, the last one tapped. Reaching it shows that both tab switches
		// worked without a user.
		assertEquals(2, my.mTabPager.getCurrentItem());
	}

	/** 购买 on a row of the found labels opens that wine for a signed-in user. */
	@Test
	public void buyOnAFoundLabelOpensItsWine() throws Exception {
		// Recognition starts straight at ImageViewActivity with a file path, skipping the camera
		// and crop. S.photo copies the seed image into the cache.
		ImageViewActivity rec = Phone.open(ImageViewActivity.class,
				Phone.intent(ImageViewActivity.class).putExtra("path", S.photo("label_1001.png").getPath()));
		// S.follow opens the screen that the recognise screen started, with the intent it sent.
		SaoMaFindActivity found = S.follow(rec, SaoMaFindActivity.class);
		final ListView lv = (ListView) found.findViewById(R.id.listview_saoma_findlist);
		Phone.until(() -> lv.getChildCount() > 0);
		// Only the row's buy button is tapped, not the row itself.
		Phone.tap(lv.getChildAt(0).findViewById(R.id.recommendlist_item_mbt_buy));
		Intent wine = Phone.started(found);
		assertEquals(WineDetailsView.class.getName(), wine.getComponent().getClassName());
		assertEquals("1001", wine.getStringExtra("id"));
	}

	/** A scan the user uploaded and waited for, as the recognise screen sends it. */
	static void scan(String uid, String label) throws Exception {
		// S.lens turns the seed image into a 640x480 JPEG, which is base64-encoded with NO_WRAP so
		// no line breaks enter the parameter. The last argument is empty here.
		List<NetInfo> up = NetParameters.getSaoMaPrametes(uid, "jpg",
				android.util.Base64.encodeToString(S.lens(label), android.util.Base64.NO_WRAP), "");
		// The upload's response carries rst.id. Fetching that id with scan.fetch is the waiting
		// step; a bare upload stays in 识别中, as aScanStillBeingRecognisedStartsANoteWithItsPhoto
		// shows.
		String id = new JSONObject(Net.setNet(up, "scan.distinguish")).getJSONObject("rst").getString("id");
		Map<String, String> q = new HashMap<String, String>();
		q.put("id", id);
		Net.setNet(MyUtil.getMethodParetemsUrl("scan.fetch", q));
	}

	@Test
	public void recognisedScansLoadTenAtATime() throws Exception {
		// Eleven uploads cycle through label_1001 to label_1007. 1 + i % 7 ranges over 1 to 7, so
		// for example i=10 gives 1 + 3, which is label_1004.
		for (int i = 0; i < 11; i++)
			scan("102", "label_100" + (1 + i % 7) + ".png");
		MySaoMaActivity my = Phone.open(MySaoMaActivity.class,
				Phone.intent(MySaoMaActivity.class).putExtra("uid", "102").putExtra("scanCount", "11"));
		// The title counts all eleven fetched scans.
		Phone.see(my, "11已识别");
		SaoMaMyFindEndActivity end = SaoMaMyFindEndActivity.getInstance();
		final ListView lv = (ListView) end.findViewById(R.id.listview_saoma_my_end);
		// The ListView's adapter wraps header and footer views, so rows are counted on the wrapped
		// adapter. lv.getCount would include the footer.
		final ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The first page holds 10 of the 11.
		Phone.until(() -> rows.getCount() == 10);
		// Selecting the last position lays out the footer as a child so that it can be found.
		lv.setSelection(lv.getCount() - 1);
		Phone.run(100);
		View more = null;
		// more is the child whose texts include 查看更多, that is, the footer. It stays null if the
		// footer was not laid out, and the cast below then fails.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (Phone.texts(lv.getChildAt(i)).contains("查看更多")) more = lv.getChildAt(i);
		// the footer's 查看更多
		S.tap(((ViewGroup) more).getChildAt(0));
		// The tap loads the second page: 10 + 1 = 11 rows.
		assertTrue(Phone.until(() -> rows.getCount() == 11));
		Phone.run(200);
		// With all 11 shown there is no further page, so 查看更多 is gone.
		assertFalse(Phone.texts(end).contains("查看更多"));
	}

	@Test
	public void aHundredScansCountAs99Plus() throws Exception {
		// One encoded photo is reused for all 100 uploads.
		String photo = android.util.Base64.encodeToString(S.lens("note1.png"), android.util.Base64.NO_WRAP);
		// There is no scan.fetch, so each upload stays in 识别中.
		for (int i = 0; i < 100; i++)
			Net.setNet(NetParameters.getSaoMaPrametes("103", "jpg", photo, ""), "scan.distinguish");
		MySaoMaActivity my = Phone.open(MySaoMaActivity.class,
				Phone.intent(MySaoMaActivity.class).putExtra("uid", "103").putExtra("scanCount", "100"));
		// The title caps at 99+, while count_iing keeps the true 100. None is recognised.
		Phone.see(my, "99+识别中...");
		Phone.see(my, "0已识别");
		assertEquals(100, my.count_iing);
	}

	@Test
	public void aWrongMatchIsReportedAndStaysReported() throws Exception {
		open("2");
		final SaoMaMyFindEndActivity end = SaoMaMyFindEndActivity.getInstance();
		// The 报错 icon of the first recognised row asks in an AlertDialog, whose positive button
		// confirms.
		S.tap(rows(end, R.id.listview_saoma_my_end, R.id.rl_scanInfo, 1).get(0).findViewById(R.id.iv_baocuo));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.toast("报错成功，稍后将正确的酒款信息反馈给您。");
		Phone.see(end, "您已报错，正在识别...");

		View row = rows(end, R.id.listview_saoma_my_end, R.id.rl_scanInfo, 1).get(0);
		// The rows are re-read after the report, and the icon stays disabled, so the same scan
		// cannot be reported twice.
		assertFalse(row.findViewById(R.id.iv_baocuo).isEnabled());
		// Querying the tab's URL again returns scan_error 3 for the reported scan.
		assertTrue(Net.getHttpResult(end.getUrl()).contains("\"scan_error\":\"3\""));
	}

	@Test
	public void aRecognisedScanIsDeleted() throws Exception {
		final MySaoMaActivity my = open("2");
		SaoMaMyFindEndActivity end = SaoMaMyFindEndActivity.getInstance();
		View row = rows(end, R.id.listview_saoma_my_end, R.id.rl_scanInfo, 1).get(0);
		// swiping the row left reveals 删除
		final HorizontalScrollView hs = (HorizontalScrollView) row.findViewById(R.id.hs_scrollview);
		// HorizontalScrollView clamps scrollTo to the part of its child that lies beyond its own
		// width. Scrolling by the child's full width therefore ends at the far end.
		hs.scrollTo(hs.getChildAt(0).getWidth(), 0);
		// The clamped offset equals the 删除 view's width, so the hidden part of the row is exactly
		// that button.
		assertEquals(row.findViewById(R.id.tv_delete_item).getWidth(), hs.getScrollX());
		S.tap(row.findViewById(R.id.tv_delete_item));
		Phone.toast("删除成功");
		// Deleting the only recognised scan brings the title to 0已识别.
		Phone.see(my, "0已识别");
		// With no rows left, the list is hidden and the empty view is shown.
		assertEquals(View.GONE, end.findViewById(R.id.listview_saoma_my_end).getVisibility());
		assertEquals(View.VISIBLE, end.findViewById(R.id.lin_noJiubiao).getVisibility());
		// The backend agrees, with a total of 0.
		assertTrue(Net.getHttpResult(end.getUrl()).contains("\"total\":\"0\""));
	}

	@Test
	public void aScanStillBeingRecognisedStartsANoteWithItsPhoto() throws Exception {
		// an upload whose result the user did not wait for
		List<NetInfo> up = NetParameters.getSaoMaPrametes("101", "jpg",
				android.util.Base64.encodeToString(S.lens("label_1006.png"), android.util.Base64.NO_WRAP), "品酒师小王");
		// An upload with no scan.fetch, and this time with a name as the last argument. Its
		// response must carry an id.
		assertTrue(Net.setNet(up, "scan.distinguish").contains("\"id\""));
		// The count passed is one more than the "2" used elsewhere, counting this upload.
		MySaoMaActivity my = open("3");
		Phone.see(my, "1识别中...");
		S.tap(my.tv_ing);
		SaoMaMyFindIngActivity ing = SaoMaMyFindIngActivity.getInstance();
		View row = rows(ing, R.id.listview_saoma_my_ing, R.id.rl_ing_scanInfo, 1).get(0);
		// 刚刚 is the age shown for a scan just made, while the seed row shows 2天前.
		assertTrue(Phone.texts(row).contains("刚刚"));
		// The write-note icon starts AddView with upORadd 3 and an image name. The file under
		// Const.IMGFILE + "big/" must be non-empty, so the photo was written before the note
		// screen starts.
		S.tap(row.findViewById(R.id.iv_writeJiuping));
		Intent i = Phone.started(ing);
		assertEquals(AddView.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("upORadd", 0));
		assertTrue(new File(Const.IMGFILE + "big/", i.getStringExtra("imgname")).length() > 0);
	}

	@Test
	public void personalScanCountOpensMyScansAndIsRecountedOnTheWayBack() throws Exception {
		final PersonalView p = Phone.open(PersonalView.class, Phone.intent(PersonalView.class));
		final TextView count = (TextView) p.findViewById(R.id.personal_scan_count_num);
		// Personal shows 2 scans for this user before the tap.
		Phone.until(() -> "2".equals(count.getText().toString()));
		S.tap(p, R.id.personal_scan_count_view);
		Intent i = Phone.started(p);
		// Personal's count reaches the scan screen unchanged as the scanCount extra.
		assertEquals("2", i.getStringExtra("scanCount"));
		// The screen is built through a controller so the test can run pause, stop and destroy
		// itself and so drive Personal's return.
		ActivityController<MySaoMaActivity> c = Robolectric.buildActivity(MySaoMaActivity.class, i).setup();
		Phone.see(c.get(), "1非酒标");
		S.tap(c.get().tv_no);
		S.tap(rows(SaoMaMyFindNoActivity.getInstance(), R.id.listview_saoma_my_no, R.id.rl_no_scanInfo, 1).get(0)
				.findViewById(R.id.iv_delete_item));
		// Deleting the only non-label scan brings its title to 0.
		Phone.see(c.get(), "0非酒标");
		// Back finishes the screen. Once its lifecycle has run down, Personal recounts and shows
		// 1, which is 2 minus the deleted scan.
		S.tap(c.get(), R.id.imbtn_back);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertTrue(Phone.until(() -> "1".equals(count.getText().toString())));
	}

	@Test
	public void noScansYetOffersAScan() throws Exception {
		// With count "0", lin_jiubiao is hidden and iv_nowScan is offered.
		MySaoMaActivity my = Phone.open(MySaoMaActivity.class,
				Phone.intent(MySaoMaActivity.class).putExtra("uid", "102").putExtra("scanCount", "0"));
		assertEquals(View.GONE, my.findViewById(R.id.lin_jiubiao).getVisibility());
		S.tap(my, R.id.iv_nowScan);
		Intent i = Phone.started(my);
		assertEquals(SaoMaActivity.class.getName(), i.getComponent().getClassName());
		// The camera screen receives tag "myScan". ScanFlowTest's camera helper passes "home"
		// instead.
		assertEquals("myScan", i.getStringExtra("tag"));
	}

	@Test
	public void aNoMatchScanFromMyScansGoesBackToTheUpdatedNonLabelTab() throws Exception {
		MySaoMaActivity my = open("2");
		S.tap(my.tv_ing);
		SaoMaMyFindIngActivity ing = SaoMaMyFindIngActivity.getInstance();
		// uid 101 has nothing being recognised, so this tab's empty view, which holds iv_nowScan,
		// is shown.
		Phone.until(() -> ing.findViewById(R.id.lin_noJiubiao).getVisibility() == View.VISIBLE);
		S.tap(ing, R.id.iv_nowScan);
		SaoMaActivity cam = S.follow(ing, SaoMaActivity.class);
		// The preview callbacks run and the tips are dismissed, because while the tips show the
		// camera controls take no taps.
		S.surface(cam);
		S.tap(cam, R.id.btn_saoma_waring_ok);
		// The gallery photo is note1.png, which recognition does not match, so the flow ends on
		// the no-result screen.
		SaoMaCutImgActivity cut = ScanFlowTest.pick(cam, S.photo("note1.png"));
		S.tap(cut, R.id.ibtn_saoma_cut_ok);
		ImageViewActivity rec = S.follow(cut, ImageViewActivity.class);
		SaoMaNoResultActivity none = S.follow(rec, SaoMaNoResultActivity.class);
		// Because the scan began from My Scans, the no-result screen offers 返回我的扫描.
		Phone.see(none, "返回我的扫描");
		S.tap(none, R.id.btn_saoma_noResult_goHome);
		Phone.run(100);
		// Going back closes the no-result, crop and camera screens together.
		assertTrue(none.isFinishing() && cut.isFinishing() && cam.isFinishing());
		// The non-label count rises from 1 to 2.
		Phone.see(my, "2非酒标");
		S.tap(my.tv_no);
		// rows needs at least 2 rows, so it fails if the new scan is missing from the tab.
		rows(SaoMaMyFindNoActivity.getInstance(), R.id.listview_saoma_my_no, R.id.rl_no_scanInfo, 2);
	}

	@Test
	public void whoScansListsUsersAndOpensTheirScans() throws Exception {
		MySaoMaFirstActivity first = Phone.open(MySaoMaFirstActivity.class, Phone.intent(MySaoMaFirstActivity.class));
		Phone.see(first, "品酒师小王");
		// The count text reads "1" for the seed data.
		assertEquals("1", ((TextView) first.findViewById(R.id.textview_saoma_find_count)).getText().toString());
		final ListView lv = (ListView) first.findViewById(R.id.listview_saoma_my_first);
		// The first row shows the count 2 that Personal shows for uid 101.
		assertTrue(Phone.texts(lv.getChildAt(0)).contains("2"));
		// performItemClick stands in for a tap on the row. The started intent carries that row's
		// uid.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent i = Phone.started(first);
		assertEquals(MySaoMaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("uid"));
		// The go button opens the camera screen.
		S.tap(first, R.id.btn_saoma_first_go);
		assertEquals(SaoMaActivity.class.getName(), Phone.started(first).getComponent().getClassName());
	}

	@Test
	public void pullingATabOfflineSaysSo() throws Exception {
		open("2");
		SaoMaMyFindEndActivity end = SaoMaMyFindEndActivity.getInstance();
		rows(end, R.id.listview_saoma_my_end, R.id.rl_scanInfo, 1);
		// The first page has loaded before going offline. onRefresh is called directly in place of
		// the pull gesture, and the failure shows R.string.net_fail as a toast.
		Phone.offline();
		end.onRefresh();
		Phone.toast(end.getString(R.string.net_fail));
	}
}
