/*
 * Robolectric tests of the write-note screen (AddView) and the screens it starts: wine-name
 * suggestions and search, year picker, price checks, star rating, the text screen, photo picking,
 * sending, and drafts. Robolectric does not launch started activities, so each child screen is
 * opened by hand from the recorded intent. Its result is then handed back with receiveResult in
 * the order a device would deliver it. Pictures added to the note live in the image list of the
 * ListInfo singleton, which Tn.up replaces with a new BasicInfo before each test. Sent notes are
 * checked on the server through newest().
 */
package com.melriNor.testnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.personal.DraftView;
import com.melriNor.ui.personal.Personal_note_save_View;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.ui.testnote.Testnote_NewView;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.testnote.add.SearchView;
import com.melriNor.ui.testnote.add.photo.LocalPhoto;
import com.melriNor.ui.testnote.add.photo.PhotoSelect;
import com.melriNor.ui.testnote.add.photo.WatchPhoto;
import com.melriNor.ui.testnote.add.photo.TakePhoto;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Writing a note: names with suggestions, year, price, stars, text, photos; sending it; drafts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteNoteTest {
	@Before
	public void up() {
		Tn.up();
	}

	/**
	 * Sets the text directly, so the field's text watchers run; the price checks in the form test
	 * rely on that.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void year(AddView a, String y) {
		Tn.click(a, R.id.add_year);
		// The year field opens a list dialog. Its items are bare labels like "2008" or "无年份",
		// while the field later shows the chosen year with a suffix.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().equals(y)) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		// Fails when the label is not offered, rather than leaving the year unset.
		throw new AssertionError("no year " + y);
	}

	/** Opens the text screen from the write screen and returns from it with its text done (完成). */
	static CommentView text(AddView a, String s) {
		Tn.click(a, R.id.add_text);
		// The text screen is started for a result, so it is taken from the shadow's queue and
		// opened here with that same intent.
		ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CommentView.class.getName(), f.intent.getComponent().getClassName());
		CommentView c = Phone.open(CommentView.class, f.intent);
		assertEquals("新建酒评", Phone.texts(c.findViewById(R.id.comment_title)).get(0));
		((EditText) c.findViewById(R.id.comment_content_ed)).append(s);
		// The back button (完成) finishes the text screen with its text as the result.
		Tn.click(c, R.id.comment_back);
		assertTrue(c.isFinishing());
		// Without this hand-back, the write screen would keep its old text.
		shadowOf(a).receiveResult(f.intent, shadowOf((Activity) c).getResultCode(), shadowOf((Activity) c).getResultIntent());
		return c;
	}

	/** The newest note the server lists. */
	static JSONObject newest() throws Exception {
		// Relies on the server's first page listing the newest note at index 0.
		return ((JSONArray) Tn.get("jiuping.get_jp&page=1")).getJSONObject(0);
	}

	@Test
	public void aNoteWrittenFromTheTabIsPostedAndTheTabShowsItUnderNewest() throws Exception {
		Phone.login("13800000001");
		// the notes tab in the launcher: the launcher is left for the write screen and comes back
		ActivityController<MainTableView> main = Robolectric.buildActivity(MainTableView.class,
				Phone.intent(MainTableView.class).putExtra("tabid", 1)).setup();
		Testnote_MainView m = (Testnote_MainView) main.get().getCurrentActivity();
		// Switches to the My tab first, so the later check can see the return from the write
		// screen land on tab 0 instead.
		Tn.click(m, R.id.testnote_downlist_my);
		Tn.click(m, R.id.testnote_write);
		Intent i = Phone.next(m);
		assertEquals(0, i.getIntExtra("upORadd", -1));
		// Moves the launcher through pause and stop as leaving it for the write screen would; the
		// restart below replays the return.
		main.pause().stop();
		final AddView a = Phone.open(AddView.class, i);
		type(a, R.id.add_china, "拉菲");
		final ListView sug = (ListView) a.findViewById(R.id.add_cnamelist);
		// Typing part of a name fills a suggestion list; choosing the first entry fills both names
		// and ties the note to wine 1001.
		assertTrue(Phone.until(() -> sug.getVisibility() == View.VISIBLE && sug.getCount() > 0));
		sug.performItemClick(Tn.row(sug, 0), 0, 0);
		assertEquals("拉菲古堡", ((EditText) a.findViewById(R.id.add_china)).getText().toString());
		assertEquals("Chateau Lafite Rothschild", ((EditText) a.findViewById(R.id.add_english)).getText().toString());
		year(a, "2008");
		assertEquals("2008年", Phone.texts(a.findViewById(R.id.add_year)).get(0));
		type(a, R.id.add_price, "5600");
		((RatingBar) a.findViewById(R.id.add_scroe)).setRating(4);
		text(a, "果香浓郁，单宁柔顺");
		assertEquals("果香浓郁，单宁柔顺", Phone.texts(a.findViewById(R.id.add_text)).get(0));
		Tn.click(a, R.id.add_ok);
		assertTrue(Phone.until(() -> a.isFinishing()));
		// A successful send finishes the screen with RESULT_OK, which the launcher uses on return.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject n = newest();
		assertEquals("果香浓郁，单宁柔顺", n.getString("content"));
		assertEquals("1001", n.getString("wine_cname_id"));
		assertEquals("2008", n.getString("wine_year"));
		assertEquals("5600", n.getString("price"));
		assertEquals("4", n.getString("wine_score"));
		// The logged-in account posts as uid 101.
		assertEquals("101", n.getString("uid"));

		main.restart().resume();
		assertEquals("back on 最新", 0, m.getTabHost().getCurrentTab());
		final Testnote_NewView nv = (Testnote_NewView) m.getCurrentActivity();
		final ListView l = (ListView) nv.findViewById(R.id.testnote_listview1);
		// Six seeded notes plus the new one make seven rows, with the new note on top.
		assertTrue(Phone.until(() -> Phone.count(l) == 7 && Phone.texts(Tn.row(l, 0)).contains("果香浓郁，单宁柔顺")));
		assertTrue("the pen takes taps again", m.findViewById(R.id.testnote_write).isClickable());
		Tn.click(m, R.id.testnote_downlist_my);
		// A plain pause and resume, not after a write, must not move the tab host back to the
		// newest list.
		main.pause().resume();
		Phone.run(300);
		assertEquals("stays on my tab", 1, m.getTabHost().getCurrentTab());
	}

	/** Picks a 600x400 picture from the gallery through the write screen's gallery button. */
	static void pick(AddView a) throws Exception {
		// The gallery button opens LocalPhoto, which asks for content through ACTION_GET_CONTENT
		// for a result.
		Tn.click(a, R.id.add_tab06);
		Intent i = Phone.next(a);
		assertEquals(LocalPhoto.class.getName(), i.getComponent().getClassName());
		LocalPhoto lp = Phone.open(LocalPhoto.class, i);
		ShadowActivity.IntentForResult pick = shadowOf(lp).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File f = new File(Phone.app().getCacheDir(), "gallery.jpg");
		// Writes a 600x400 JPEG to the cache directory; its file Uri is the picked content.
		Bitmap bm = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The image count before the pick picks the slot: with one picture already added, the new
		// one fills SLOTS[1]. SLOTS has five entries, so pick must not run on a full note.
		int before = com.melriNor.been.ListInfo.getInstance().getAddbasicInfo().getImg_list().size();
		shadowOf(lp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		final android.widget.ImageView slot = (android.widget.ImageView) a.findViewById(SLOTS[before]);
		// The shown bitmap is 300 wide, half of the 600-pixel source, so the check waits for the
		// scaled picture and not a placeholder.
		assertTrue(Phone.until(() -> slot.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 300));
	}

	/**
	 * Image slots in list order; index n shows the nth entry of the note's image list.
	 */
	static final int[] SLOTS = { R.id.add_img1, R.id.add_img2, R.id.add_img3, R.id.add_img4, R.id.add_img5 };

	@Test
	public void aPhotoFromTheGalleryIsShownUploadedAndCanBeRemoved() throws Exception {
		Phone.login("13800000001");
		final AddView a = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
		// The empty first slot opens the source chooser. Its local choice only toasts and closes
		// here, so pictures come through the gallery button instead.
		Tn.click(a, R.id.add_img1);
		Intent i = Phone.next(a);
		assertEquals(PhotoSelect.class.getName(), i.getComponent().getClassName());
		PhotoSelect ps = Phone.open(PhotoSelect.class, i);
		Tn.click(ps, R.id.choic_local);
		Phone.toast(ps.getString(R.string.sdcare_fail));
		assertTrue(ps.isFinishing());
		pick(a);
		// After one picture the next slot is made visible as the place for another.
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_img2).getVisibility());
		Tn.click(a, R.id.add_img1);
		i = Phone.next(a);
		assertEquals(WatchPhoto.class.getName(), i.getComponent().getClassName());
		// A picture not yet saved with a note opens in the viewer with noteid "new".
		assertEquals("new", i.getStringExtra("noteid"));
		WatchPhoto w = Phone.open(WatchPhoto.class, i);
		assertNotNull(((android.widget.ImageView) w.findViewById(R.id.bigimg_img)).getDrawable());
		Tn.click(w, R.id.bigimg_back);

		Tn.click(a, R.id.add_tab05);
		TakePhoto tp = Phone.open(TakePhoto.class, Phone.next(a));
		ShadowActivity.IntentForResult cam = shadowOf(tp).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera screen's result carries the same cached JPEG, which fills the second slot.
		shadowOf(tp).receiveResult(cam.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Phone.app().getCacheDir(), "gallery.jpg"))));
		final android.widget.ImageView slot2 = (android.widget.ImageView) a.findViewById(R.id.add_img2);
		assertTrue(Phone.until(() -> slot2.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) slot2.getDrawable()).getBitmap().getWidth() == 300));

		type(a, R.id.add_english, "My Garage Wine");
		// An English name alone satisfies the name rule, and the no-year label counts as a chosen
		// year.
		year(a, "无年份");
		// a send that failed on the network is sent again with the same two pictures
		Phone.offline();
		// The failed send keeps the screen and its two pictures, so the send after going online
		// posts both.
		Tn.click(a, R.id.add_ok);
		Phone.toast(a.getString(R.string.net_fail));
		Phone.online();
		Tn.click(a, R.id.add_ok);
		assertTrue(Phone.until(() -> a.isFinishing()));
		JSONObject n = newest();
		// No text was typed, so the content checked is the fixed text the screen stores for a note
		// with only pictures.
		assertEquals("#图片酒评#同样精彩", n.getString("content"));
		assertEquals(2, n.getJSONArray("img").length());
		// The stored picture's original URL must be readable through Net.getHttpResult.
		assertNotNull(com.melriNor.util.Net.getHttpResult(n.getJSONArray("img").getJSONObject(0).getString("img_url_ori")));

		final AddView b = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
		for (int k = 0; k < 5; k++)
			pick(b);
		Tn.click(b, R.id.add_tab06);
		// With five pictures the gallery button refuses and toasts the limit of five.
		Phone.toast("最多可以添加5张图片！");
		Tn.click(b, R.id.add_img1);
		w = Phone.open(WatchPhoto.class, Phone.next(b));
		Tn.click(w, R.id.bigimg_delet);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.run(300);
		assertTrue(w.isFinishing());
		// Deleting in the viewer removes the entry from the shared image list, leaving four of
		// five.
		assertEquals(4, com.melriNor.been.ListInfo.getInstance().getAddbasicInfo().getImg_list().size());
		Tn.click(b, R.id.add_img5);
		// Slot 5 is empty again, so tapping it opens the source chooser rather than the viewer.
		assertEquals(PhotoSelect.class.getName(), Phone.next(b).getComponent().getClassName());

		// a picture that no longer reads is dropped when the pictures are shown again, and the next moves up
		final AddView c = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
		pick(c);
		pick(c);
		List<String> names = com.melriNor.been.ListInfo.getInstance().getAddbasicInfo().getImg_list();
		// Deletes the first picture's big file behind the screen's back; names is the same list
		// the screen edits.
		assertTrue(new File(com.melriNor.manager.Const.IMGFILE + "big/" + names.get(0)).delete());
		String second = names.get(1);
		// This broadcast makes the screen show the pictures again. It drops the unreadable one, so
		// the list shrinks to just the second name.
		c.sendBroadcast(new Intent("com.eswine.PHOTO_SUCCESS"));
		Phone.run(300);
		assertEquals(java.util.Arrays.asList(second), names);
		assertEquals(View.VISIBLE, c.findViewById(R.id.add_img2).getVisibility());
		// With one picture left, slot 2 is the next empty slot and shows, and slot 3 stays hidden.
		assertEquals(View.INVISIBLE, c.findViewById(R.id.add_img3).getVisibility());
	}

	static boolean Net200(String url) {
		return com.melriNor.util.Net.getHttpResult(url) != null;
	}

	@Test
	public void theFormChecksNameYearPriceAndContentAndSearchesWines() throws Exception {
		Phone.login("13800000001");
		final AddView a = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
		Tn.click(a, R.id.add_ok);
		// The checks on send run in order: name, then year, then text or photo; each failing step
		// toasts and stops the send.
		Phone.toast("中文名/英文名/必须填写一项！");
		type(a, R.id.add_china, "不存在的酒");
		Tn.click(a, R.id.add_china_search);
		Phone.toast("没有搜索到相关酒款！");
		Tn.click(a, R.id.add_ok);
		Phone.toast("年份必须填写！");
		year(a, "2012");
		EditText price = (EditText) a.findViewById(R.id.add_price);
		price.setText("0");
		Phone.toast("价格不能为0，请从新输入！");
		// A price of 0 is rejected as it is typed and the field is cleared.
		assertEquals("", price.getText().toString());
		price.setText("1234567");
		price.setText("12345678");
		Phone.toast("价格最多输入7位数！");
		// An eighth digit is refused and the field goes back to its seven digits.
		assertEquals("1234567", price.getText().toString());
		Tn.click(a, R.id.add_ok);
		Phone.toast("图片/文字必须填写一项！");

		type(a, R.id.add_china, "奔富");
		// Lets the suggestion lookup for the typed name run before searching.
		Phone.run(500);
		Tn.click(a, R.id.add_china_search);
		ShadowActivity.IntentForResult f = null;
		// The search result screen may start only after a network reply, so the queue is polled up
		// to 100 times at 50 ms, about five seconds.
		for (int k = 0; k < 100 && f == null; k++) {
			Phone.run(50);
			f = shadowOf(a).getNextStartedActivityForResult();
		}
		assertEquals(SearchView.class.getName(), f.intent.getComponent().getClassName());
		SearchView s = Phone.open(SearchView.class, f.intent);
		ListView l = (ListView) s.findViewById(R.id.search_list);
		assertTrue(Phone.texts(Tn.row(l, 0)).contains("奔富BIN389"));
		l.performItemClick(Tn.row(l, 0), 0, 0);
		// Picking a search result and handing it back fills the English name from that wine.
		shadowOf(a).receiveResult(f.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("Penfolds Bin 389", ((EditText) a.findViewById(R.id.add_english)).getText().toString());
		text(a, "性价比高");

		Phone.offline();
		Tn.click(a, R.id.add_ok);
		Phone.toast(a.getString(R.string.net_fail));
		// After a failed send the send button is enabled again, so the user can retry.
		assertTrue(a.findViewById(R.id.add_ok).isEnabled());
	}

	@Test
	public void aNoteOnABoughtWineKeepsItsNameYearAndPrice() throws Exception {
		Phone.login("13800000001");
		// Mode 2 opens the form prefilled from a bought wine: names, wine id, year and price come
		// from the extras.
		Intent it = Phone.intent(AddView.class).putExtra("upORadd", 2).putExtra("cname", "奔富BIN389")
				.putExtra("fname", "Penfolds Bin 389").putExtra("wineid", "1003").putExtra("years", "2010")
				.putExtra("price", "380");
		final AddView a = Phone.open(AddView.class, it);
		assertEquals("奔富BIN389", ((EditText) a.findViewById(R.id.add_china)).getText().toString());
		// The suggestion list stays hidden because the name came prefilled, not typed.
		assertEquals(View.GONE, a.findViewById(R.id.add_cnamelist).getVisibility());
		text(a, "买来自己喝");
		Tn.click(a, R.id.add_ok);
		assertTrue(Phone.until(() -> a.isFinishing()));
		JSONObject n = newest();
		assertEquals("1003", n.getString("wine_cname_id"));
		assertEquals("2010", n.getString("wine_year"));
		// The stored note keeps the extras' id, year and price without any edit on the form.
		assertEquals("380", n.getString("price"));
		// stars left untouched: the lowest score
		assertEquals("1", n.getString("wine_score"));
	}

	@Test
	public void theTextScreenWritesSmartPhrasesFacesTopicsAndFriends() throws Exception {
		Phone.login("13800000001");
		AddView a = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
		Tn.click(a, R.id.add_text);
		ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		CommentView c = Phone.open(CommentView.class, f.intent);
		EditText ed = (EditText) c.findViewById(R.id.comment_content_ed);
		// The phrase tab shows a panel run as a child activity of the text screen, so its buttons
		// are found on that child.
		Tn.click(c, R.id.comment_tab04);
		assertEquals(View.VISIBLE, c.findViewById(R.id.feel_view).getVisibility());
		Activity panel = c.getLocalActivityManager().getCurrentActivity();
		Tn.tap(panel.findViewById(R.id.feel_14));
		assertEquals("外观呈宝石红色", ed.getText().toString());
		Tn.click(c, R.id.feel_taste);
		panel = c.getLocalActivityManager().getCurrentActivity();
		Tn.tap(panel.findViewById(R.id.nose_4));
		Tn.tap(panel.findViewById(R.id.nose_43));
		// Phrases are joined with commas in the order they were tapped.
		assertEquals("外观呈宝石红色,闻起来浓郁,紫罗兰的香气", ed.getText().toString());
		Tn.click(c, R.id.feel_watse);
		panel = c.getLocalActivityManager().getCurrentActivity();
		Tn.tap(panel.findViewById(R.id.waste_1));
		assertEquals("外观呈宝石红色,闻起来浓郁,紫罗兰的香气,口感" + com.melriNor.ui.testnote.add.feel.TxtContent.showWaste[0],
				ed.getText().toString());

		Tn.click(c, R.id.comment_tab02);
		// The topic button appends an empty pair of topic markers to the text.
		assertTrue(ed.getText().toString().endsWith("##"));
		Tn.click(c, R.id.comment_tab03);
		ShadowActivity.IntentForResult friend = shadowOf((Activity) c).getNextStartedActivityForResult();
		assertEquals(com.melriNor.ui.personal.MyFriendView.class.getName(), friend.intent.getComponent().getClassName());
		// Data comes back with result code 0 (RESULT_CANCELED), yet the friend's name is still
		// appended; the next lines show that null data leaves the text alone.
		shadowOf((Activity) c).receiveResult(friend.intent, 0, new Intent().putExtra("name", "@酒友小李 "));
		assertTrue(ed.getText().toString().endsWith("##@酒友小李 "));
		// backing out of the picker hands back no data and leaves the text as it was
		Tn.click(c, R.id.comment_tab03);
		friend = shadowOf((Activity) c).getNextStartedActivityForResult();
		shadowOf((Activity) c).receiveResult(friend.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ed.getText().toString().endsWith("##@酒友小李 "));
		Tn.click(c, R.id.comment_tab01);
		panel = c.getLocalActivityManager().getCurrentActivity();
		String before = ed.getText().toString();
		Tn.tap(panel.findViewById(R.id.face_1));
		// A face inserts something into the text, so the length grows.
		assertTrue(ed.getText().length() > before.length());
		Tn.click(c, R.id.comment_back);
		shadowOf(a).receiveResult(f.intent, shadowOf((Activity) c).getResultCode(), shadowOf((Activity) c).getResultIntent());
		// The write screen shows the returned text trimmed.
		assertEquals(ed.getText().toString().trim(), Phone.texts(a.findViewById(R.id.add_text)).get(0));
	}

	@Test
	public void aNoteLeftUnsentCanBeKeptAsADraftAndPublishedLater() throws Exception {
		Phone.login("13800000001");
		AddView a = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
		type(a, R.id.add_china, "自酿葡萄酒");
		year(a, "2010");
		type(a, R.id.add_price, "99");
		text(a, "放一放再写");
		pick(a);
		// Going back from a form with content opens the keep-or-discard screen instead of closing.
		Tn.click(a, R.id.add_back);
		Intent i = Phone.next(a);
		assertEquals(Personal_note_save_View.class.getName(), i.getComponent().getClassName());
		Personal_note_save_View save = Phone.open(Personal_note_save_View.class, i);
		assertEquals("存为草稿", Phone.texts(save.findViewById(R.id.choic_photo)).get(0));
		// The save-as-draft button stores the note and its picture as a draft, then closes the
		// write screen.
		Tn.click(save, R.id.choic_photo);
		final AddView a1 = a;
		assertTrue(Phone.until(() -> a1.isFinishing()));

		for (String[] d : new String[][] { { "不要了", "choic_photo" }, { "算了", "choic_local" } }) {
			final AddView o = Phone.open(AddView.class, Phone.intent(AddView.class).putExtra("upORadd", 0));
			type(o, R.id.add_china, d[0]);
			Tn.click(o, R.id.add_back);
			Personal_note_save_View sv = Phone.open(Personal_note_save_View.class, Phone.next(o));
			// Looks the button ids up by name. The first note is kept as a draft, the second is
			// dropped, leaving two drafts in all.
			Tn.click(sv, sv.getResources().getIdentifier(d[1], "id", sv.getPackageName()));
			assertTrue(Phone.until(() -> o.isFinishing()));
		}

		DraftView dv = Phone.open(DraftView.class, Phone.intent(DraftView.class));
		ListView l = (ListView) dv.findViewById(R.id.recomendmerchant_listview);
		assertEquals(2, l.getCount());
		// The draft saved last is listed first.
		assertEquals("不要了", Phone.texts(Tn.row(l, 0)).get(0));
		// Turns on delete mode, so each row's icon deletes that draft.
		Tn.click(dv, R.id.recomendlist_mbt_delect);
		Phone.run(100);
		Tn.tap(Tn.row(l, 0).findViewById(R.id.search_user_item_img1));
		assertEquals(1, l.getCount());
		// Reopening the list reads the stored drafts again, confirming that the delete was saved,
		// not only shown.
		dv = Phone.open(DraftView.class, Phone.intent(DraftView.class));
		l = (ListView) dv.findViewById(R.id.recomendmerchant_listview);
		assertEquals(1, l.getCount());
		assertEquals("自酿葡萄酒", Phone.texts(Tn.row(l, 0)).get(0));
		l.performItemClick(Tn.row(l, 0), 0, 0);
		i = Phone.next(dv);
		// Opening a draft starts the write screen in mode 1 with its fields restored.
		assertEquals(1, i.getIntExtra("upORadd", -1));
		final AddView e = Phone.open(AddView.class, i);
		assertEquals("自酿葡萄酒", ((EditText) e.findViewById(R.id.add_china)).getText().toString());
		assertEquals("2010年", Phone.texts(e.findViewById(R.id.add_year)).get(0));
		assertEquals("放一放再写", Phone.texts(e.findViewById(R.id.add_text)).get(0));
		// the draft's picture is a saved one; a picture added to it is new
		Tn.click(e, R.id.add_img1);
		// The draft's picture was saved with it, so the viewer gets a numeric id instead of "new".
		assertTrue(Phone.next(e).getStringExtra("noteid").matches("\\d+"));
		pick(e);
		Tn.click(e, R.id.add_img2);
		assertEquals("new", Phone.next(e).getStringExtra("noteid"));
		Tn.click(e, R.id.add_ok);
		assertTrue(Phone.until(() -> e.isFinishing()));
		JSONObject n = newest();
		assertEquals("放一放再写", n.getString("content"));
		assertEquals("2010", n.getString("wine_year"));
		assertEquals("99", n.getString("price"));

		dv = Phone.open(DraftView.class, Phone.intent(DraftView.class));
		// Publishing removes the draft, so the draft list is empty.
		assertEquals(View.VISIBLE, dv.findViewById(R.id.layout_no_data).getVisibility());
		assertNotNull(n);
	}
}
