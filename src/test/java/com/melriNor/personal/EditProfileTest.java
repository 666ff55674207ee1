/*
 * Checks the profile edit screen that the personal tab opens. Each row starts its editor for a
 * result with request code 1, and the test passes the editor's result back itself. editor() taps a
 * row and opens the editor it started. back() forwards the finished editor's result code and
 * intent to PersonalEditView, and me() is read after each save to check that the value reached the
 * backend. Native graphics mode lets the avatar test draw a bitmap and compress it into real JPEG
 * bytes.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.personal.PersonalEditView;
import com.melriNor.ui.personal.PersonalEdit_info;
import com.melriNor.ui.personal.PersonalEdit_name;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.testnote.add.photo.LocalPhoto;
import com.melriNor.ui.testnote.add.photo.PhotoSelect;
import com.melriNor.ui.testnote.add.photo.SexSelect;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Editing the own profile from the personal tab: avatar, sex, nickname and introduction. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {
	@Before
	public void up() {
		P.up();
	}

	/** The edit screen as the personal tab's 编辑 opens it. */
	private PersonalEditView edit() throws Exception {
		PersonalView tab = PersonalTest.tab("品酒师小王");
		P.click(tab, R.id.personal_edit_view);
		return P.follow(PersonalEditView.class, Phone.started(tab));
	}

	private static JSONObject me() throws Exception {
		return (JSONObject) P.get("user.get&uid=101&self=101");
	}

	/** Opens the editor the row starts, lets the test act on it, and hands its result back to the edit screen. */
	private static <T extends Activity> T editor(PersonalEditView edit, int row, Class<T> c) throws Exception {
		P.click(edit, row);
		ShadowActivity.IntentForResult it = shadowOf(edit).getNextStartedActivityForResult();
		// Every row asserted here starts its editor with request code 1.
		assertEquals(1, it.requestCode);
		return P.follow(c, it.intent);
	}

	private static void back(PersonalEditView edit, Activity done) {
		assertTrue(done.isFinishing());
		ShadowActivity s = shadowOf(done);
		// The request intent is rebuilt from the editor's class so receiveResult can match it to
		// the pending request, and PersonalEditView's onActivityResult then sees the editor's code
		// and data. The editor must already be finishing.
		shadowOf(edit).receiveResult(new Intent(edit, done.getClass()), s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void nicknameIsCheckedAndSaved() throws Exception {
		PersonalEditView edit = edit();
		PersonalEdit_name ed = editor(edit, R.id.personal_edit_name_view, PersonalEdit_name.class);
		EditText name = (EditText) ed.findViewById(R.id.personal_edit_username);
		assertEquals("品酒师小王", name.getText().toString());
		// Bad names: a leading underscore, a space, a single character, eight characters, and a
		// name another user already holds. The last one is rejected only by the server.
		String[][] bad = { { "_wang", "昵称字符格式不正确！" }, { "王 小", "昵称字符格式不正确！" }, { "w", "昵称字符长度不正确！" },
				{ "品酒师品酒师小王", "昵称字符长度不正确！" }, { "酒友小李", "昵称已存在" } };
		// Each bad name must raise its message and leave the editor open.
		for (String[] b : bad) {
			name.setText(b[0]);
			P.click(ed, R.id.personal_edit_save);
			Phone.toast(b[1]);
			assertFalse(ed.isFinishing());
		}
		// An underscore inside the name is accepted. The label on the edit screen and the stored
		// nickname must both change.
		name.setText("小王_2015");
		P.click(ed, R.id.personal_edit_save);
		Phone.until(ed::isFinishing);
		back(edit, ed);
		assertEquals("小王_2015", P.text(edit, R.id.personal_edit_username).getText().toString());
		assertEquals("小王_2015", me().getString("nickname"));

		// cancel keeps the label
		ed = editor(edit, R.id.personal_edit_name_view, PersonalEdit_name.class);
		// Back returns without saving, and the label keeps the saved name.
		P.click(ed, R.id.personal_edit_back);
		back(edit, ed);
		assertEquals("小王_2015", P.text(edit, R.id.personal_edit_username).getText().toString());
	}

	@Test
	public void introductionIsLimitedAndSaved() throws Exception {
		PersonalEditView edit = edit();
		PersonalEdit_info ed = editor(edit, R.id.personal_edit_info_view, PersonalEdit_info.class);
		EditText info = (EditText) ed.findViewById(R.id.personal_edit_info);
		StringBuilder longText = new StringBuilder();
		// 71 characters against a limit of 70 make the counter show 70 − 71 = −1, followed by the
		// clear mark.
		for (int i = 0; i < 71; i++) longText.append('酒');
		info.setText(longText);
		assertEquals("-1  X", P.text(ed, R.id.personal_edit_infoNum).getText().toString());
		P.click(ed, R.id.personal_edit_save);
		Phone.toast("内容长度不得超过70个字！");
		// Tapping the counter clears the whole text.
		P.click(ed, R.id.personal_edit_infoNum);
		assertEquals("", info.getText().toString());
		info.setText("喜欢勃艮第的黑皮诺");
		P.click(ed, R.id.personal_edit_save);
		Phone.until(ed::isFinishing);
		back(edit, ed);
		assertEquals("喜欢勃艮第的黑皮诺", P.text(edit, R.id.personal_edit_info).getText().toString());
		assertEquals("喜欢勃艮第的黑皮诺", me().getString("introduction"));

		ed = editor(edit, R.id.personal_edit_info_view, PersonalEdit_info.class);
		P.click(ed, R.id.personal_edit_back);
		back(edit, ed);
		assertEquals("暂无简介", P.text(edit, R.id.personal_edit_info).getText().toString());
	}

	@Test
	public void sexIsSavedAndBackRefreshesTheTab() throws Exception {
		PersonalEditView edit = edit();
		// The account starts as male.
		assertEquals("男", P.text(edit, R.id.personal_edit_sex).getText().toString());
		SexSelect s = editor(edit, R.id.personal_edit_sex_view, SexSelect.class);
		// Choosing the sexsectle_local option sets female, and the label updates only after the
		// server call returns, so the test waits for it.
		P.click(s, R.id.sexsectle_local);
		back(edit, s);
		Phone.until(() -> "女".equals(P.text(edit, R.id.personal_edit_sex).getText().toString()));
		assertEquals("女", P.text(edit, R.id.personal_edit_sex).getText().toString());
		assertEquals("1", me().getString("gender"));

		s = editor(edit, R.id.personal_edit_sex_view, SexSelect.class);
		// Back in the selector changes nothing, even after the looper runs for a while.
		P.click(s, R.id.sexsectle_back);
		back(edit, s);
		Phone.run(300);
		assertEquals("女", P.text(edit, R.id.personal_edit_sex).getText().toString());

		Phone.offline();
		s = editor(edit, R.id.personal_edit_sex_view, SexSelect.class);
		// Offline, the change fails with the network message and the stored gender stays as it
		// was.
		P.click(s, R.id.sexsectle_photo);
		back(edit, s);
		Phone.toast(P.netFail());
		assertEquals("1", me().getString("gender"));
		Phone.online();

		// Closing the edit screen sets the app's personal refresh flag, so the personal tab
		// reloads. The screen must also no longer receive photo broadcasts once destroyed.
		P.click(edit, R.id.personal_edit_back);
		assertTrue(edit.isFinishing());
		assertTrue(((com.melriNor.util.JiupingApp) Phone.app()).getIsPersonalFresh());
		assertFalse("the closed screen still takes photo broadcasts",
				Phone.listensAfterDestroy(PersonalEditView.class, edit.getIntent()));
	}

	@Test
	public void avatarFromTheGalleryIsUploaded() throws Exception {
		// The gallery path needs a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalEditView edit = edit();
		String before = me().getString("avatar_url_big");
		P.click(edit, R.id.personal_edit_img_view);
		// The avatar row sets the mode flag in Const before it opens the photo selector.
		assertEquals(2, Const.falg);
		PhotoSelect sel = P.follow(PhotoSelect.class, Phone.started(edit));
		P.click(sel, R.id.choic_local);
		LocalPhoto pick = P.follow(LocalPhoto.class, Phone.started(sel));
		// The local-photo screen asks the system for content with ACTION_GET_CONTENT.
		ShadowActivity.IntentForResult get = shadowOf(pick).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());

		// A 120×120 red JPEG written to a temporary file is returned to LocalPhoto as the picked
		// image with RESULT_OK.
		File photo = File.createTempFile("face", ".jpg");
		Bitmap bm = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(photo)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(pick).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload runs in the background, so the test waits until the stored large-avatar URL
		// differs from the one read before the change.
		assertTrue(Phone.until(() -> !me().getString("avatar_url_big").equals(before)));
		String url = me().getString("avatar_url_big");
		assertNotEquals(before, url);
		assertNull(Phone.toast());
	}
}
