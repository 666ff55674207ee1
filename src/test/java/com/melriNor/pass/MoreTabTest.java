/*
 * Drives the launcher's more tab under Robolectric and checks each row against the backend, which
 * P.up resets before every test. Every test starts through open(), directly or through
 * openWithCard, so the fields main and more hold the launcher and the SetView it shows as its
 * current tab. Taps go through Phone.click. Screens they start are picked up with Phone.next or
 * P.follow, and results are read back from views, toasts, dialogs, started intents and files.
 * Phone.offline and Phone.online switch the network, so several tests check the failure message
 * next to the working path.
 */
package com.melriNor.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.NetInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.set.AboutView;
import com.melriNor.ui.set.AppView;
import com.melriNor.ui.set.BusinessView;
import com.melriNor.ui.set.FeedBackView;
import com.melriNor.ui.set.MicroblogView;
import com.melriNor.ui.set.SetView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The more tab: cache, pages, recommended apps, feedback, the update, business contact, about, the phone line, back key. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	/**
	 * Set by open(); more is the activity this launcher reports as its current tab, cast to
	 * SetView.
	 */
	private MainTableView main;
	private SetView more;

	@Before
	public void up() throws Exception {
		P.up();
	}

	/** The launcher on its more tab. */
	private void open() throws Exception {
		// The tabid extra of 4 is what makes getCurrentActivity return the SetView here, so the
		// cast on the next line depends on it.
		main = Phone.open(MainTableView.class, Phone.intent(MainTableView.class).putExtra("tabid", 4));
		more = (SetView) main.getCurrentActivity();
		Phone.settle(300);
		// Clears the toasts raised while the tab started up, so P.toast, which returns an empty
		// string when nothing was shown, only sees toasts the test itself causes.
		ShadowToast.reset();
	}

	/** A phone with a memory card (the image cache and the update download go there), on the more tab. */
	private void openWithCard() throws Exception {
		// This must come before open(), so the tab already sees a mounted card when it starts and
		// reads the cache size.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		// This is the directory whose size the tab shows and whose files clearing removes.
		File cache = new File(Environment.getExternalStorageDirectory(), "come.eswine/PublicWine/cache/");
		cache.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(cache, "a.jpg"))) {
			o.write(new byte[300 * 1024]);
		}
		openWithCard();
		// The 300 KiB file is 307200 bytes, and 307200 / 1048576 ≈ 0.293, which is shown with two
		// decimals as 0.29M.
		assertEquals("0.29M", P.text(more, R.id.set_clear_text));
		// The update row's label is "V " followed by the installed package's versionName.
		assertEquals("V " + Phone.app().getPackageManager().getPackageInfo(Phone.app().getPackageName(), 0).versionName,
				P.text(more, R.id.set_update_text));
		Phone.click(more, R.id.set_clear);
		// Clearing reports success by toast, so the test waits for that toast before it reads the
		// label and the directory.
		assertTrue(Phone.settle(() -> "缓存清除成功！".equals(P.toast())));
		assertEquals("0.00M", P.text(more, R.id.set_clear_text));
		assertEquals(0, cache.list().length);
	}

	@Test
	public void withoutACardClearingTheCacheKeepsTheDraftsAndWineData() throws Exception {
		open();
		// With no card mounted, the size of DBFILE1 is taken before clearing and compared after
		// it, to prove the clear leaves that database untouched.
		long drafts = new File(Const.DBFILE1).length();
		assertTrue(drafts > 0);
		Phone.click(more, R.id.set_clear);
		assertTrue(Phone.settle(() -> "缓存清除成功！".equals(P.toast())));
		assertEquals(drafts, new File(Const.DBFILE1).length());
		assertTrue(new File(Const.DBFILE2).length() > 0);
	}

	@Test
	public void introductionAndOfficialWeiboOpenInTheAppsBrowser() throws Exception {
		open();
		Phone.click(more, R.id.set_introduction);
		// Phone.next takes the intent the tab started and checks its class; the url extra it
		// carries is the page the web screen must load.
		Intent in = Phone.next(more, MicroblogView.class);
		MicroblogView web = Phone.open(MicroblogView.class, in);
		assertEquals("功能介绍", P.text(web, R.id.textview_web_title));
		assertEquals(in.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
		Phone.offline();
		Phone.click(more, R.id.set_microblog);
		// Offline, the tap only toasts. getNextStartedActivity removes the queued intent, so null
		// shows that nothing was started at all.
		assertEquals(more.getString(R.string.net_fail), P.toast());
		assertEquals(null, shadowOf(more).getNextStartedActivity());
		Phone.online();
		Phone.click(more, R.id.set_microblog);
		web = P.follow(more, MicroblogView.class);
		assertEquals("官方微博", P.text(web, R.id.textview_web_title));
		// The title bar's back button finishes the web screen.
		web.findViewById(R.id.imagebutton_web_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void recommendedAppsListFromTheServerAndOpenInTheBrowser() throws Exception {
		open();
		Phone.offline();
		Phone.click(more, R.id.set_recommend);
		assertEquals(more.getString(R.string.net_fail), P.toast());
		Phone.online();
		Phone.click(more, R.id.set_recommend);
		AppView apps = P.follow(more, AppView.class);
		ListView list = (ListView) apps.findViewById(R.id.soft_listview);
		// The list fills only after the server replies, so the test waits for an adapter with
		// exactly the two rows the backend returns.
		assertTrue(Phone.settle(() -> list.getAdapter() != null && list.getChildCount() == 2));
		List<String> seen = Phone.texts(list);
		assertTrue(seen.toString(), seen.contains("葡萄酒百科") && seen.contains("记录每一次品鉴"));
		// Tapping the first row hands that app's page URL to the system browser as an ACTION_VIEW
		// intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://wine.example/staticpage/20141118/index.html", open.getDataString());
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() throws Exception {
		open();
		Phone.click(more, R.id.set_feedback);
		FeedBackView fb = P.follow(more, FeedBackView.class);
		// A message of only spaces counts as empty and is rejected before anything is sent.
		P.type(fb, R.id.feedback_content, "   ");
		Phone.click(fb, R.id.feedback_send);
		assertEquals("反馈内容不能为空", P.toast());
		P.type(fb, R.id.feedback_content, "扫码识别很准，希望增加更多产区。");
		Phone.click(fb, R.id.feedback_send);
		// The screen closes only once the send has succeeded, and the thanks toast follows.
		assertTrue(Phone.settle(fb::isFinishing));
		assertEquals("非常感谢您的反馈", P.toast());
		// offline it warns and sends nothing, so the screen stays for another try
		Phone.click(more, R.id.set_feedback);
		FeedBackView fb2 = P.follow(more, FeedBackView.class);
		Phone.offline();
		P.type(fb2, R.id.feedback_content, "好用");
		Phone.click(fb2, R.id.feedback_send);
		// After a fixed wait the screen must still be open. showedToast searches every toast since
		// the last reset, so the warning is found even if another toast came after it.
		Phone.settle(1000);
		assertFalse(fb2.isFinishing());
		assertTrue(ShadowToast.showedToast("网络不给力，请稍后再试！"));
	}

	/** The launcher's version check (HomeView) found a later version: what it keeps from the server's reply. */
	private static JSONObject laterVersion(JiupingApp app) throws Exception {
		// The form holds one field, "parameter", whose JSON asks checkVn for version 0.9. The
		// reply's result object supplies the url, description and vn that are copied into the app.
		List<NetInfo> form = new ArrayList<NetInfo>();
		NetInfo p = new NetInfo();
		p.setParameter("parameter");
		p.setValue("{\"get\":\"checkVn\",\"vn\":\"0.9\"}");
		form.add(p);
		JSONObject r = new JSONObject(Net.getResult(form, "http://www.shop.example/Api/index/project_id/7/")).getJSONObject("result");
		// Setting these flags on JiupingApp is what makes the update row offer the download dialog
		// instead of the "already latest" toast.
		app.setVerNew(true);
		app.setUrlstr(r.getString("url"));
		app.setDescription(r.getString("description"));
		app.setVer(r.getString("vn"));
		return r;
	}

	@Test
	public void aFailedDownloadEndsTheDownload() throws Exception {
		openWithCard();
		JiupingApp app = (JiupingApp) Phone.app();
		// the package named in the reply has been taken off the server
		app.setUrlstr(laterVersion(app).getString("url").replace("PublicWine.apk", "PublicWine_old.apk"));
		Phone.click(more, R.id.set_update);
		// The dialog's confirm button starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.updata_ok).performClick();
		assertTrue(Phone.until(() -> "下载失败！".equals(P.toast())));
		// Two seconds of main-looper time let the delayed work after the failure run. Only then is
		// the download marked ended and the notification count checked as zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(app.isUpdataend());
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// another try offers the dialog again
		Phone.click(more, R.id.set_update);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateDownloadsTheNewPackageAndOpensTheInstaller() throws Exception {
		openWithCard();
		JiupingApp app = (JiupingApp) Phone.app();
		Phone.click(more, R.id.set_update);
		// Before laterVersion runs, the app holds no newer version, so the row only toasts.
		assertEquals("当前已是最新版本！", P.toast());
		JSONObject r = laterVersion(app);
		Phone.click(more, R.id.set_update);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		List<String> seen = Phone.texts(d.getWindow().getDecorView());
		// The dialog shows the reply's description and "版本：" followed by its vn.
		assertTrue(seen.toString(), seen.contains(r.getString("description")) && seen.contains("版本：" + r.getString("vn")));
		d.findViewById(R.id.updata_ok).performClick();
		assertFalse(d.isShowing());
		Phone.click(more, R.id.set_update);
		// While a download is running, another tap only toasts instead of reopening the dialog.
		assertEquals("正在下载中，请耐心等候...", P.toast());
		// the back key asks before it stops the download
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载安装包，退出后将停止下载，确认退出？", shadowOf(ask).getMessage().toString());
		// The negative button leaves the download running; the test then waits until the installer
		// intent has been queued.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Phone.until(() -> shadowOf(more).peekNextStartedActivity() != null));
		assertTrue(app.isUpdataend());
		Intent install = shadowOf(more).getNextStartedActivity();
		// The installer intent carries the APK MIME type and a file URI. The file is
		// PublicWine.apk at the root of external storage and must not be empty.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PublicWine.apk"), apk);
		assertTrue(apk.length() > 0);
	}

	@Test
	public void backKeyOnTheMoreTabGoesThroughHome() throws Exception {
		open();
		// The back key on this tab goes through the home screen, so HomeView's instance must
		// already exist for the exit prompt to appear.
		assertNotNull(HomeView.getInstance());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出!", P.toast());
	}

	@Test
	public void businessContactAboutAndThePhoneLine() throws Exception {
		open();
		Phone.click(more, R.id.set_business);
		BusinessView biz = P.follow(more, BusinessView.class);
		Phone.click(biz, R.id.layout_bussiness_web);
		// Each business row starts an intent: the web row opens the site, the phone row opens
		// ACTION_DIAL on the number, and the mail row opens a mailto address.
		assertEquals("http://www.wine.example", shadowOf(biz).getNextStartedActivity().getDataString());
		Phone.click(biz, R.id.layout_bussiness_phone);
		Intent dial = shadowOf(biz).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-12345678", dial.getDataString());
		Phone.click(biz, R.id.layout_bussiness_email);
		assertEquals("mailto:bd@wine.example", shadowOf(biz).getNextStartedActivity().getDataString());
		// no mail app on the phone
		shadowOf((android.app.Application) Phone.app()).checkActivities(true);
		Phone.click(biz, R.id.layout_bussiness_email);
		assertEquals("您的邮箱客户端未关联，请先关联邮箱账号!", P.toast());
		shadowOf((android.app.Application) Phone.app()).checkActivities(false);

		Phone.click(more, R.id.set_about);
		AboutView about = P.follow(more, AboutView.class);
		// The about screen must have loaded a background into its image view.
		assertNotNull(about.findViewById(R.id.about_img).getBackground());

		Phone.click(more, R.id.set_tel);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否拨打电话", shadowOf(ask).getMessage().toString());
		// In this dialog, the negative button is the one that dials, and the number comes from the
		// row's own label.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.settle(0);
		dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + P.text(more, R.id.set_tel_text), dial.getDataString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.set_tel).getVisibility());
	}
}
