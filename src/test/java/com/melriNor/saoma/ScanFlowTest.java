/*
 * Walks the scan path from the camera screen through the crop step and recognition to the matched
 * or no-match screen, opening each step with S.follow from the intent the previous screen sent.
 * camera opens SaoMaActivity, runs its preview surface callbacks and dismisses the tips, which
 * otherwise keep the shutter from taking taps. pick feeds a gallery result to the camera screen
 * and returns the crop screen that follows. Tests that change shared state, such as the
 * camera.picture system property or Net.url, restore it in a finally block so that later tests see
 * the defaults.
 */
package com.melriNor.saoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.host.FileCamera;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.saoma.Crop_CanvasView;
import com.melriNor.ui.saoma.ImageViewActivity;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.ui.saoma.SaoMaCutImgActivity;
import com.melriNor.ui.saoma.SaoMaFindActivity;
import com.melriNor.ui.saoma.SaoMaNoResultActivity;
import com.melriNor.util.Net;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Label scanning: the camera screen, the crop step, recognition, and the matched and no-match screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {
	@Before
	public void up() {
		// Unlike MyScansTest, no one is signed in here. Tests that need a user call Phone.login
		// themselves.
		S.up();
	}

	/** Home's 扫一扫: the camera screen with its preview up and the first-run tips dismissed. */
	static SaoMaActivity camera(String tag) {
		// Every test in this class passes "home" as the tag.
		SaoMaActivity cam = Phone.open(SaoMaActivity.class, Phone.intent(SaoMaActivity.class).putExtra("tag", tag));
		// S.surface calls each SurfaceHolder callback with the view's holder and size, as a real
		// preview would.
		S.surface(cam);
		// Dismissing the tips makes the camera controls take taps.
		S.tap(cam, R.id.btn_saoma_waring_ok);
		return cam;
	}

	/** Picks a photo from the gallery and returns the crop screen it leads to. */
	static SaoMaCutImgActivity pick(SaoMaActivity cam, File photo) throws Exception {
		S.tap(cam, R.id.ibtn_saoma_goPhoto);
		// Phone.next gives the intent the camera screen started, which must ask for any image
		// content.
		Intent get = Phone.next(cam);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// Robolectric delivers the picked file as the activity result, and the camera screen then
		// starts the crop screen.
		shadowOf(cam).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return S.follow(cam, SaoMaCutImgActivity.class);
	}

	static int icon(ImageButton b) {
		// A button's icon is identified by the resource id its drawable was created from, so torch
		// modes can be compared with R.drawable ids.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** The phone's camera looks at label_1001 unless a test points it elsewhere (host.FileCamera). */
	@Test
	public void shotOfALabelFromTheHomeTabIsRecognisedAndKeptInMyScans() throws Exception {
		// Signed in, so the found row opens wine details instead of login, unlike
		// guestCropsTheLabelOutOfAGalleryPhoto.
		Phone.login("13800000001");
		// The activity is built through MainTableView so that HomeView is its current child
		// activity, as in the app.
		MainTableView main = Robolectric.buildActivity(MainTableView.class).setup().get();
		HomeView home = (HomeView) main.getCurrentActivity();
		// Under the paused looper the clock stands still while the banner's scroll posts itself: it ends at once instead.
		((Gallery) home.findViewById(R.id.image_wall_gallery)).setAnimationDuration(0);
		Phone.tap(home.findViewById(R.id.home_saomiao));
		SaoMaActivity cam = S.follow(home, SaoMaActivity.class);
		S.surface(cam);
		S.tap(cam, R.id.btn_saoma_waring_ok);
		S.tap(cam, R.id.ibtn_saoma_takingPhoto);
		SaoMaCutImgActivity cut = S.follow(cam, SaoMaCutImgActivity.class);
		S.tap(cut, R.id.ibtn_saoma_cut_ok);
		ImageViewActivity rec = S.follow(cut, ImageViewActivity.class);
		SaoMaFindActivity found = S.follow(rec, SaoMaFindActivity.class);
		// The recognise screen finishes once it has started the found screen.
		assertTrue(rec.isFinishing());
		Phone.see(found, "拉菲古堡");
		List<String> t = Phone.texts(found);
		// Each value must be a whole text on the found screen.
		for (String s : new String[] { "1", "Chateau Lafite Rothschild", "5500", "1条", "10.0分" })
			assertTrue(s + " in " + t, t.contains(s));

		final ListView lv = (ListView) found.findViewById(R.id.listview_saoma_findlist);
		Phone.until(() -> lv.getChildCount() > 0);
		S.tap(lv.getChildAt(0));
		Intent wine = Phone.started(found);
		assertEquals(WineDetailsView.class.getName(), wine.getComponent().getClassName());
		assertEquals("1001", wine.getStringExtra("id"));
		// The wine details intent is marked with from=saoma.
		assertEquals("saoma", wine.getStringExtra("from"));

		MySaoMaActivity my = Phone.open(MySaoMaActivity.class,
				Phone.intent(MySaoMaActivity.class).putExtra("uid", "101").putExtra("scanCount", "3"));
		// uid 101 had one recognised scan in the seed data, and this shot makes 2. The "3" passed
		// is the count Personal would send.
		Phone.see(my, "2已识别");
	}

	@Test
	public void guestCropsTheLabelOutOfAGalleryPhoto() throws Exception {
		SaoMaActivity cam = camera("home");
		// besideWall draws the label into the right half of a 200x200 white square.
		SaoMaCutImgActivity cut = pick(cam, S.besideWall("label_1002.png"));
		final Crop_CanvasView crop = (Crop_CanvasView) cut.findViewById(R.id.crop_Canvas_view);
		// The drag coordinates come from the view's width, so the test waits until it has been
		// laid out.
		Phone.until(() -> crop.getWidth() > 0);
		// the frame starts round the whole photo; its left edge is dragged past the white half
		S.drag(crop, 0, 0, crop.getWidth() * 0.6f, 0);
		S.tap(cut, R.id.ibtn_saoma_cut_ok);
		ImageViewActivity rec = S.follow(cut, ImageViewActivity.class);
		SaoMaFindActivity found = S.follow(rec, SaoMaFindActivity.class);
		Phone.see(found, "玛歌酒庄");

		final ListView lv = (ListView) found.findViewById(R.id.listview_saoma_findlist);
		Phone.until(() -> lv.getChildCount() > 0);
		S.tap(lv.getChildAt(0));
		// Without a login, the row's tap shows the login toast and starts LoginActivity.
		Phone.toast("您还未登录，请先登录！");
		assertEquals(LoginActivity.class.getName(), Phone.started(found).getComponent().getClassName());
	}

	@Test
	public void cropScreenResetsRetakesAndCancels() throws Exception {
		SaoMaActivity cam = camera("home");
		SaoMaCutImgActivity cut = pick(cam, S.photo("label_1003.png"));
		final Crop_CanvasView crop = (Crop_CanvasView) cut.findViewById(R.id.crop_Canvas_view);
		Phone.until(() -> crop.getWidth() > 0);
		// whole is the subset width when the frame surrounds the whole photo.
		int whole = crop.getSubsetBitmap().getWidth();
		// Dragging the top-left corner to the centre shrinks the frame.
		S.drag(crop, 0, 0, crop.getWidth() / 2f, crop.getHeight() / 2f);
		assertTrue(crop.getSubsetBitmap().getWidth() < whole);
		S.tap(cut, R.id.ibtn_saoma_cut_reset);
		Phone.run(100);
		// Reset brings the frame back to the whole photo.
		assertEquals(whole, crop.getSubsetBitmap().getWidth());

		S.tap(cut, R.id.ibtn_saoma_cut_reto_takingPhoto);
		// Retake finishes only the crop screen, and the camera stays open.
		assertTrue(cut.isFinishing());
		assertFalse(cam.isFinishing());

		cut = pick(cam, S.photo("label_1003.png"));
		S.tap(cut, R.id.ibtn_saoma_cut_cancel);
		Phone.run(100);
		assertTrue(cut.isFinishing());
		// Cancel closes the camera screen as well as the crop screen.
		assertTrue(cam.isFinishing());
	}

	@Test
	public void photoThatIsNoLabelOffersTextSearchOrAnotherScan() throws Exception {
		Phone.login("13800000001");
		SaoMaActivity cam = camera("home");
		SaoMaCutImgActivity cut = pick(cam, S.photo("note1.png"));
		S.tap(cut, R.id.ibtn_saoma_cut_ok);
		ImageViewActivity rec = S.follow(cut, ImageViewActivity.class);
		// For a non-label photo, the recognise screen starts the no-result screen instead of the
		// found screen.
		Intent sent = Phone.started(rec);
		assertEquals(SaoMaNoResultActivity.class.getName(), sent.getComponent().getClassName());
		SaoMaNoResultActivity none = Phone.open(SaoMaNoResultActivity.class, sent);
		List<String> t = Phone.texts(none);
		assertTrue(t.toString(), t.contains("扫描结果") && t.contains("返回首页"));
		// The no-result screen shows the photo.
		assertTrue(((android.widget.ImageView) none.findViewById(R.id.imageview_saoma_noResult)).getDrawable() != null);

		S.tap(none, R.id.btn_saoma_noResult_textScan);
		assertEquals(SearchWineResultView.class.getName(), Phone.started(none).getComponent().getClassName());
		S.tap(none, R.id.btn_saoma_noResult_continueScan);
		Phone.run(100);
		assertTrue(none.isFinishing());
		assertTrue(cut.isFinishing());
		// Continue closes the no-result and crop screens and leaves the camera open for another
		// shot.
		assertFalse(cam.isFinishing());
	}

	@Test
	public void torchIsOnForTheShotInAutoAndOnModesOnly() throws Exception {
		SaoMaActivity cam = camera("home");
		ImageButton light = (ImageButton) cam.findViewById(R.id.ibtn_saoma_light);
		// modes and flash are parallel arrays. Auto and on both shoot with the torch, and close
		// shoots with it off.
		int[] modes = { R.drawable.btn_saoma_light_auto, R.drawable.btn_saoma_light_open, R.drawable.btn_saoma_light_close };
		String[] flash = { Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF };
		for (int i = 0; i < 3; i++) {
			// Up to three taps are made to reach modes[i] on a cycle of three icons. The assert
			// then reports a mode that was never reached.
			for (int n = 0; n < 3 && icon(light) != modes[i]; n++)
				S.tap(light);
			assertEquals(modes[i], icon(light));
			S.tap(cam, R.id.ibtn_saoma_takingPhoto);
			// FileCamera.flashAtShot holds the flash mode the camera had when the picture was
			// taken.
			assertEquals(flash[i], FileCamera.flashAtShot);
			// Every shot leads on to the crop screen, whatever the flash mode.
			assertEquals(SaoMaCutImgActivity.class.getName(), Phone.started(cam).getComponent().getClassName());
		}
	}

	@Test
	public void emptyPictureFromTheCameraShowsAFailure() throws Exception {
		File empty = new File(Phone.app().getCacheDir(), "empty.jpg");
		empty.createNewFile();
		// The camera picture is pointed at an empty file.
		System.setProperty("camera.picture", empty.getPath());
		try {
			SaoMaActivity cam = camera("home");
			S.tap(cam, R.id.ibtn_saoma_takingPhoto);
			Phone.toast("失败");
			Phone.run(100);
			// The failure toast shows and no screen is started.
			assertNull(Phone.next(cam));
		} finally {
			System.clearProperty("camera.picture");
		}
	}

	@Test
	public void tipsShowOnTheFirstVisitOnlyAndBlockTheControls() throws Exception {
		SaoMaActivity cam = Phone.open(SaoMaActivity.class, Phone.intent(SaoMaActivity.class).putExtra("tag", "home"));
		View tips = cam.findViewById(R.id.layout_saoma_waring);
		assertEquals(View.VISIBLE, tips.getVisibility());
		// While the tips show, the shutter takes no taps.
		assertFalse(cam.findViewById(R.id.ibtn_saoma_takingPhoto).isClickable());
		S.tap(cam, R.id.btn_saoma_waring_ok);
		assertEquals(View.GONE, tips.getVisibility());
		// The tips button shows them again on the same visit.
		S.tap(cam, R.id.ibtn_saoma_waring);
		assertEquals(View.VISIBLE, tips.getVisibility());
		S.tap(cam, R.id.btn_saoma_waring_ok);
		S.tap(cam, R.id.ibtn_saoma_back);
		assertTrue(cam.isFinishing());

		// A second visit, even without a tag, starts with the tips hidden and the shutter active,
		// so the first dismissal outlives that activity.
		SaoMaActivity again = Phone.open(SaoMaActivity.class, Phone.intent(SaoMaActivity.class));
		assertEquals(View.GONE, again.findViewById(R.id.layout_saoma_waring).getVisibility());
		assertTrue(again.findViewById(R.id.ibtn_saoma_takingPhoto).isClickable());
	}

	@Test
	public void failedUploadIsReportedAndSentAgainOnATapButNotOffline() throws Exception {
		Phone.login("13800000001");
		SaoMaActivity cam = camera("home");
		SaoMaCutImgActivity cut = pick(cam, S.photo("label_1005.png"));
		S.tap(cut, R.id.ibtn_saoma_cut_ok);
		// The crop screen's intent is kept so that the recognise screen can be opened with it
		// twice.
		Intent sent = Phone.started(cut);
		String base = Net.url;
		// Net.url points at a host the upload cannot reach, so recognition fails with 请求超时. The
		// real URL is put back in finally.
		Net.url = "http://down.example/index.php?m=api/jiuping/";
		ImageViewActivity rec;
		try {
			rec = Phone.open(ImageViewActivity.class, sent);
			Phone.toast("请求超时！");
			// After the failure the progress dialog has closed and no screen has been started.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(Phone.next(rec));
		} finally {
			Net.url = base;
		}
		// once the dialog is gone, tapping the photo sends it again
		S.tap(rec, R.id.imageView_saoma_fromPhoto);
		// With Net.url restored, the tap uploads again and reaches the found screen.
		Phone.see(S.follow(rec, SaoMaFindActivity.class), "天娜干红");
		Phone.offline();
		// Offline, opening the same intent again shows net_fail and starts nothing.
		rec = Phone.open(ImageViewActivity.class, sent);
		Phone.toast(rec.getString(R.string.net_fail));
		Phone.run(300);
		assertNull(Phone.next(rec));
		// one upload reached the backend
		assertTrue(Net.getSaoMaRecord("scan.get_record&uid=101&self=101&page=1").contains("\"cn\":\"3\""));
	}
}
