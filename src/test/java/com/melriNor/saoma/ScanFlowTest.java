package com.melriNor.saoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.saoma.ImageViewActivity;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.ui.saoma.SaoMaCutImgActivity;
import com.melriNor.ui.saoma.SaoMaFindActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {
	@Before
	public void up() {
		S.up();
	}

	@Test
	public void galleryLabelIsRecognised() throws Exception {
		Phone.login("13800000001");
		SaoMaActivity cam = S.open(SaoMaActivity.class, S.intent(SaoMaActivity.class).putExtra("tag", "home"));
		S.surface(cam);
		S.tap(cam, R.id.btn_saoma_waring_ok);
		S.tap(cam, R.id.ibtn_saoma_goPhoto);
		Intent pick = S.next(cam);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(S.photo("label_1001.png"))));
		SaoMaCutImgActivity cut = S.follow(cam, SaoMaCutImgActivity.class);
		S.tap(cut, R.id.ibtn_saoma_cut_ok);
		ImageViewActivity rec = S.follow(cut, ImageViewActivity.class);
		SaoMaFindActivity found = S.follow(rec, SaoMaFindActivity.class);
		S.see(found, "拉菲古堡");
		System.out.println(S.texts(found));
	}
}
