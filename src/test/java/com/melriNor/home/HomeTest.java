/*
 * Drives the launcher's home tab under Robolectric against the stub backend, covering the banner's
 * own scrolling and page dots, the shop tiles, the category buttons, offline taps, the update
 * offer, the expired QQ sign-in prompt and the back key. Each test gets a fresh home from H.home,
 * which returns only after the banner is visible, then taps views and reads the intent started
 * next through Phone.started or Phone.next. Two tests hold the version check's AsyncTask with
 * holdVersionCheck, so its answer comes only when the test runs it. The back-key test swaps the
 * JVM security manager so the exit call becomes an exception, and puts the old one back in a
 * finally block.
 */
package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.set.MicroblogView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.tuan.ProductDetailView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.KnowledgeView;
import com.melriNor.ui.home.brands.BrandHomeView3_0_1;
import com.melriNor.ui.home.huodong.HuodongView;
import com.melriNor.ui.home.jiuku.JiukulistActivity;
import com.melriNor.ui.home.onehourarrive.OneHourArriveView;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The home tab: banner, shop tiles, category buttons, update check, QQ re-auth, back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Runs before every test so each one starts from the same backend: H.up calls Phone.server and
	 * then StubServer.reset.
	 */
	@Before
	public void up() {
		H.up();
	}

	/**
	 * Gives the resource entry name of the drawable behind dot i, for example "feature_point_cur"
	 * for the current page and "feature_point" for the others. Robolectric's drawable shadow
	 * supplies the resource id the background was created from.
	 */
	static String dot(LinearLayout points, int i) {
		return points.getResources().getResourceEntryName(shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId());
	}

	/**
	 * Sends one touch event at (5, 5), with the down time and the event time both set to now; only
	 * the action differs between calls.
	 */
	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	@Test
	public void bannerScrollsByItselfAndOpensItsPage() throws Exception {
		HomeView home = H.home();
		final Gallery g = home.findViewById(R.id.image_wall_gallery);
		final LinearLayout points = home.findViewById(R.id.gallery_point_linear);
		// Once the banner is up, home_img stays GONE, and the stub data gives three banner dots
		// with the first one marked current.
		assertEquals(View.GONE, home.findViewById(R.id.home_img).getVisibility());
		assertEquals(3, points.getChildCount());
		assertEquals("feature_point_cur", dot(points, 0));
		assertEquals("feature_point", dot(points, 1));

		// The banner moves without any input. The test notes the selected position, waits until it
		// is one further on, and then expects the current-dot drawable to have moved from dot 0 to
		// dot 1.
		final int first = g.getSelectedItemPosition();
		assertTrue("scrolled", Phone.until(() -> g.getSelectedItemPosition() == first + 1));
		assertEquals("feature_point_cur", dot(points, 1));
		assertEquals("feature_point", dot(points, 0));

		// Clicking the selected banner item starts MicroblogView with that item's page url and
		// title as extras.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		Intent i = Phone.started(home, MicroblogView.class);
		assertEquals("http://wine.example/staticpage/20141118/index.html", i.getStringExtra("url"));
		assertEquals("推荐", i.getStringExtra("title"));
	}

	@Test
	public void shopTilesOpenTheirGoodsAndTheFlashSale() throws Exception {
		HomeView home = H.home();
		final ImageView tile = home.findViewById(R.id.home_shangou3);
		// The tile takes touches only after its picture has arrived, so the test waits for a
		// drawable first.
		assertTrue(Phone.until(() -> tile.getDrawable() != null));
		// Pressing the tile dims it with a color filter, and releasing it clears the filter and
		// opens product 503. Phone.tapAgain comes before the release, as H.tap calls it before
		// each tap.
		touch(tile, MotionEvent.ACTION_DOWN);
		assertNotNull("dimmed", tile.getColorFilter());
		Phone.tapAgain();
		touch(tile, MotionEvent.ACTION_UP);
		assertNull(tile.getColorFilter());
		assertEquals("503", Phone.started(home, ProductDetailView.class).getStringExtra("id"));

		H.tap(home, R.id.home_shangou);
		Phone.started(home, ShangouView.class);
		H.tap(home, R.id.home_shangou_more);
		Phone.started(home, ShangouView.class);
	}

	@Test
	public void categoryButtonsAndScanOpenTheirScreens() throws Exception {
		HomeView home = H.home();
		int[] ids = { R.id.home_brand, R.id.home_jiuku, R.id.home_knowledge, R.id.home_huodong, R.id.home_saomiao };
		Class<?>[] screens = { BrandHomeView3_0_1.class, JiukulistActivity.class, KnowledgeView.class, HuodongView.class,
				SaoMaActivity.class };
		// Each button id must start the screen at the same index in screens. Only the scan button
		// adds the extra tag "home".
		for (int i = 0; i < ids.length; i++) {
			H.tap(home, ids[i]);
			Intent in = Phone.started(home, screens[i]);
			if (ids[i] == R.id.home_saomiao) assertEquals("home", in.getStringExtra("tag"));
		}

		// 一小时达: with GPS off a dialog offers to go on without it or to open the location settings.
		LocationManager lm = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		H.tap(home, R.id.home_ysd);
		H.press(H.alert("为了精确定位，是否打开GPS"), AlertDialog.BUTTON_NEGATIVE);
		// In this dialog BUTTON_NEGATIVE opens the system location settings and BUTTON_POSITIVE
		// goes on to OneHourArriveView.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Phone.next(home).getAction());
		H.tap(home, R.id.home_ysd);
		H.press(H.alert("为了精确定位，是否打开GPS"), AlertDialog.BUTTON_POSITIVE);
		Phone.started(home, OneHourArriveView.class);
		// With GPS on, the tap opens OneHourArriveView at once, with no dialog in between.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		H.tap(home, R.id.home_ysd);
		Phone.started(home, OneHourArriveView.class);
	}

	@Test
	public void offlineTheButtonsOnlyToastButKnowledgeStillOpens() throws Exception {
		HomeView home = H.home();
		Phone.offline();
		String fail = home.getString(R.string.net_fail);
		// Offline, each of these five buttons only shows the net_fail toast and starts nothing.
		// ShadowToast.reset before each tap makes Phone.toast read that tap's toast and not an
		// older one.
		for (int id : new int[] { R.id.home_brand, R.id.home_jiuku, R.id.home_huodong, R.id.home_ysd, R.id.home_shangou }) {
			ShadowToast.reset();
			H.tap(home, id);
			assertEquals(Phone.name(home.findViewById(id)), fail, Phone.toast());
			assertNull(Phone.next(home));
		}
		ShadowToast.reset();
		Gallery g = home.findViewById(R.id.image_wall_gallery);
		// An offline banner click also gives only the toast, while the knowledge button still
		// opens its screen.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		assertEquals(fail, Phone.toast());
		H.tap(home, R.id.home_knowledge);
		Phone.started(home, KnowledgeView.class);
	}

	/** The version check answers when the test lets it (as a slow network would), after the banner. */
	static List<Runnable> holdVersionCheck() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Every task that Robolectric's paused AsyncTask shadow would run goes into held and does
		// not run. The test then runs held.get(0) itself, and by then the banner is loaded.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	@Test
	public void anUpdateIsOfferedOnceBannerAndCheckAreDoneAndAFailedDownloadSaysSo() throws Exception {
		// Sets the installed versionName to "0.9". The dialog that follows offers "版本：1.0", and
		// getVersion must still report "0.9".
		shadowOf(Phone.app().getPackageManager()).getInternalMutablePackageInfo(Phone.app().getPackageName()).versionName = "0.9";
		List<Runnable> held = holdVersionCheck();
		HomeView home = H.home();
		// By the time the banner has loaded, exactly one task is held: the version check.
		assertEquals(1, held.size());
		Phone.run(300);
		// Before the held check answers, the latest dialog is still a ProgressDialog. An update
		// dialog appears only after the check has run.
		assertTrue("no dialog before the check", ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		// Runs the held check on its own thread, then waits until the latest dialog is no longer a
		// ProgressDialog.
		new Thread(held.get(0)).start();
		assertTrue(Phone.until(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> t = Phone.texts(d.getWindow().getDecorView());
		assertTrue(t.toString(), t.contains("修复已知问题，提升稳定性。") && t.contains("版本：1.0"));
		assertEquals("0.9", ((JiupingApp) home.getApplication()).getVersion());

		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Confirming closes the dialog and posts one progress notification. The stub download
		// fails with the shown toast, and within 1200 ms the notification is gone.
		d.findViewById(R.id.updata_ok).performClick();
		assertTrue(!d.isShowing());
		assertEquals(1, shadowOf(nm).size());
		Phone.toast("下载更新失败，请稍后重试");
		Phone.run(1200);
		assertEquals("the progress stops with the download", 0, shadowOf(nm).size());
		// A back press after that still only gives the press-again toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出!", Phone.toast());
	}

	@Test
	public void anExpiredQqSignInAsksToSignInAgain() throws Exception {
		Context ctx = Phone.app();
		// Signs in through openlogin with QQ (from "5") and expires_in "-60", so the token is
		// already past its life. The Logininfo is then marked as a QQ sign-in with openid QQ9.
		String reply = Net.setLogin_Register(ctx, "{\"key\":\"openlogin\",\"condition\":{\"from\":\"5\",\"sns_id\":\"QQ9\","
				+ "\"nickname\":\"小秦\",\"access_token\":\"t1\",\"expires_in\":\"-60\"},\"limit\":\"1\"}");
		JsonParseUtil.getLoginResult(ctx, reply, 5);
		Logininfo me = new Logininfo(ctx);
		me.setAuthFlag("5");
		me.setQq_openid("QQ9");
		// Holds the version check, so it never answers in this test.
		holdVersionCheck();
		HomeView home = H.home();
		H.press(H.alert("您的腾讯授权已过期，请重新登录。"), AlertDialog.BUTTON_POSITIVE);
		// Confirming the prompt leaves the stored auth flag at "5".
		assertEquals("5", me.getAuthFlag());

		// A QQ sign-in still valid asks nothing.
		ShadowAlertDialog.reset();
		reply = Net.setLogin_Register(ctx, "{\"key\":\"openlogin\",\"condition\":{\"from\":\"5\",\"sns_id\":\"QQ10\","
				+ "\"nickname\":\"小周\",\"access_token\":\"t2\",\"expires_in\":\"7200\"},\"limit\":\"1\"}");
		JsonParseUtil.getLoginResult(ctx, reply, 5);
		holdVersionCheck();
		H.home();
		Phone.run(1000);
		assertNull(H.alert());
	}

	@Test
	public void backAsksTwiceWithinFourSecondsThenLeavesAndWarnsDuringADownload() throws Exception {
		HomeView home = H.home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows the toast. Idling 4100 ms passes the four-second window, so
		// the next press shows the toast again (count + 1) and does not exit.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出!", Phone.toast());
		int shown = ShadowToast.shownToastCount();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4100));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("after 4 s it asks again", shown + 1, ShadowToast.shownToastCount());

		SecurityManager old = System.getSecurityManager();
		// Allows every permission but throws on exit with the status in the message, so
		// System.exit inside onKeyDown reaches the catch block. The finally block restores the old
		// manager whether or not an exit happens.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(old);
		}
		// The third press, within four seconds of the second, exits with status 0, and the last
		// broadcast sent carries Const.ACTION.
		assertEquals("exit 0", exit);
		List<Intent> sent = shadowOf((android.app.Application) Phone.app()).getBroadcastIntents();
		assertEquals(Const.ACTION, sent.get(sent.size() - 1).getAction());

		JiupingApp app = (JiupingApp) home.getApplication();
		// With setUpdataend(false), a back press asks for confirmation before exiting. The
		// negative button closes the alert, and the flag is set back to true afterwards.
		app.setUpdataend(false);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog d = H.alert("正在下载安装包，退出后将停止下载，确认退出？");
		H.press(d, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(!d.isShowing());
		app.setUpdataend(true);
	}
}
