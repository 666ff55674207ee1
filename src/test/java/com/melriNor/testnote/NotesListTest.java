/*
 * Robolectric tests of the note lists under the notes tab: the newest list, the My and Follow
 * tabs, topic lists and the personal own and collected lists. Before each test, Tn.up resets the
 * server's seed data and the app statics it touches. Each test seeds notes through Tn.note, which
 * posts straight to the notes API. It then opens a screen, waits through Phone.until for the
 * adapter to bind, and drives rows, the "查看更多" footer, pull-down refresh, taps and dialogs. Row
 * counts depend on the seed: six notes in the newest list, two of them by uid 101, and pages of
 * ten.
 */
package com.melriNor.testnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.ui.testnote.Testnote_NewView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.Testnote_MyView;
import com.melriNor.ui.testnote.Testnote_FollowView;
import com.melriNor.ui.testnote.Testnote_TopicView;
import com.melriNor.ui.testnote.Testnote_otherView;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageButton;
import android.widget.TextView;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The notes tab: newest, followed-wine and own notes, the topic list and the personal note lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesListTest {
	@Before
	public void up() {
		// Runs before every test, so notes posted and follows changed in one test do not leak into
		// the next.
		Tn.up();
	}

	@Test
	public void newestNotesComeTenAPageRefreshOnTabTapAndOpenTheirDetail() throws Exception {
		// Six new notes plus the six seeded ones make twelve, one more page than the ten the first
		// load shows.
		for (int i = 1; i <= 6; i++)
			Tn.note("102", "1006", "长城干红", "新酒评" + i);
		// Stores a refresh time two hours in the past under this screen's key, which the list
		// header renders as the last-refresh label checked below.
		new FreshTimeDBUtil(Phone.app()).addRecord("Testnote_NewView", "wine_new",
				String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L));
		Testnote_MainView m = Tn.notesTab();
		Testnote_NewView n = (Testnote_NewView) m.getCurrentActivity();
		final ListView l = (ListView) n.findViewById(R.id.testnote_listview1);
		assertTrue(Phone.until(() -> Phone.count(l) == 10));
		assertTrue("last refresh shown", Phone.texts(m).contains("上次更新：2小时前"));
		List<String> first = Phone.texts(Tn.row(l, 0));
		// The last note posted is on top; the price text comes from the fixed price of 88 that
		// Tn.note sends.
		assertTrue(first.toString(), first.contains("新酒评6") && first.contains("酒友小李") && first.contains("¥ 88"));
		// The footer loads the second page, adding the remaining two of twelve notes.
		Tn.more(l);
		assertEquals(12, Phone.count(l));
		// Row 11 is the oldest seeded note, the one that carries a topic tag.
		assertTrue(Phone.texts(Tn.row(l, 11)).contains("层次丰富，单宁细腻，回味很长 #波尔多# @品酒师小王"));
		// Once every note is loaded the footer is hidden, and Tn.find skips hidden views, so it
		// returns null.
		assertEquals(null, Tn.find(l, "查看更多"));

		Tn.note("103", "1002", "玛歌酒庄", "刚写的酒评");
		// Pulling down reloads from the first page, so the list drops back from twelve rows to
		// ten, with the new note first.
		Tn.pull(l);
		assertTrue(Phone.until(() -> Phone.texts(Tn.row(l, 0)).contains("刚写的酒评")));
		assertEquals(10, Phone.count(l));

		Tn.tapRow(l, 1);
		Intent i = Phone.started(n);
		assertEquals(Testnote_WineDetail.class.getName(), i.getComponent().getClassName());
		// The detail screen gets the id of a note that the server's first page really lists, not a
		// position.
		assertEquals(Tn.get("jiuping.get_jp&page=1").toString().contains("\"id\":\"" + i.getStringExtra("id") + "\""), true);
		// With the network off the same tap shows the network-failure toast.
		Phone.offline();
		Tn.tapRow(l, 1);
		Phone.toast(n.getString(R.string.net_fail));
	}

	@Test
	public void myNotesNeedALoginShowTenAPageAndOwnNotesCanBeDeleted() throws Exception {
		Testnote_MainView m = Tn.notesTab();
		// With nobody logged in, the My tab toasts and starts the login screen instead of showing
		// a list.
		Tn.click(m, R.id.testnote_downlist_my);
		Phone.toast("您还未登录，请先登录！");
		assertEquals(LoginActivity.class.getName(), Phone.next(m).getComponent().getClassName());

		Phone.login("13800000001");
		// Ten own notes plus the two that uid 101 has in the seed make twelve, so the first page
		// holds ten and the footer adds two.
		for (int i = 1; i <= 10; i++)
			Tn.note("101", "1006", "长城干红", "我的第" + i + "条");
		Tn.click(m, R.id.testnote_downlist_my);
		Testnote_MyView my = (Testnote_MyView) m.getCurrentActivity();
		final ListView l = (ListView) my.findViewById(R.id.testnote_listview2);
		assertTrue(Phone.until(() -> Phone.count(l) == 10));
		View row = Tn.row(l, 0);
		assertTrue(Phone.texts(row).contains("我的第10条"));
		// Rows of the logged-in user's own notes show the delete control.
		assertEquals(View.VISIBLE, row.findViewById(R.id.testnote_RelativeLayout_delete).getVisibility());
		Tn.more(l);
		assertEquals(12, Phone.count(l));

		Tn.tap(Tn.row(l, 0).findViewById(R.id.testnote_delete));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除后将不可恢复，是否确定删除？", shadowOf(d).getMessage().toString());
		// Confirming the dialog deletes the note on the server.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> !Phone.texts(Tn.row(l, 0)).contains("我的第10条")));
		Phone.run(300);
		// After the delete the list reloads its first page: eleven notes remain, so ten rows show,
		// with the ninth note on top.
		assertEquals(10, Phone.count(l));
		assertTrue(Phone.texts(Tn.row(l, 0)).contains("我的第9条"));
		assertFalse(Tn.get("jiuping.get_jp_by_uid_v27&uid=101&self=101&next_cursor=0").toString().contains("我的第10条"));
		// Destroying the tab host's child activities must unregister the list's refresh receiver,
		// which the next line checks.
		m.getLocalActivityManager().dispatchDestroy(true);
		assertFalse("the closed list still takes refresh broadcasts", Phone.listens(my));
	}

	@Test
	public void withoutOwnNotesTheMyTabOffersToWriteOne() throws Exception {
		Phone.login("zhao@mail.example");
		// Deletes notes 603 and 606 as uid 103 through the API, so this account's My list comes
		// back empty.
		for (String tid : new String[] { "603", "606" })
			Net.setNet(NetParameters.setJiupingDelete(tid, "103"), "jiuping.delete");
		Testnote_MainView m = Tn.notesTab();
		Tn.click(m, R.id.testnote_downlist_my);
		Testnote_MyView my = (Testnote_MyView) m.getCurrentActivity();
		assertTrue(Phone.until(() -> my.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE));
		Tn.click(my, R.id.testnote_writeWine);
		Intent i = Phone.next(my);
		assertEquals(AddView.class.getName(), i.getComponent().getClassName());
		// The empty-state write button opens the write screen in add mode, the value 0 that the
		// tab's pen also sends.
		assertEquals(0, i.getIntExtra("upORadd", -1));
	}

	@Test
	public void followTabShowsNotesOnFollowedWinesElseRecommendsWinesToFollow() throws Exception {
		Phone.login("13800000001");
		Testnote_MainView m = Tn.notesTab();
		Tn.click(m, R.id.testnote_downlist_follow);
		Testnote_FollowView f = (Testnote_FollowView) m.getCurrentActivity();
		final ListView l = (ListView) f.findViewById(R.id.testnote_listview3);
		// This account follows wines that have two notes in the seed.
		assertTrue(Phone.until(() -> Phone.count(l) == 2));
		assertTrue(Phone.texts(Tn.row(l, 0)).contains("清爽的百香果和青草香气 #新西兰#"));
		Tn.tapRow(l, 1);
		assertEquals("601", Phone.next(f).getStringExtra("id"));

		// A second account that follows no wine gets the empty layout and a list of four
		// recommended wines instead.
		Phone.login("13800000002");
		m = Tn.notesTab();
		Tn.click(m, R.id.testnote_downlist_follow);
		final Testnote_FollowView f2 = (Testnote_FollowView) m.getCurrentActivity();
		final ListView rec = (ListView) f2.findViewById(R.id.listview_wine_no_guanzhu);
		assertTrue(Phone.until(() -> rec.getAdapter() != null && rec.getCount() == 4));
		assertEquals(View.VISIBLE, f2.findViewById(R.id.layout_no_data_follow).getVisibility());
		View wine = Tn.row(rec, 2);
		assertTrue(Phone.texts(wine).contains("奔富BIN389"));
		Tn.tap(wine);
		Intent i = Phone.next(f2);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		// The recommended wine's detail screen gets its wine id and a from extra naming the Follow
		// tab.
		assertEquals("1003", i.getStringExtra("id"));
		assertEquals("关注", i.getStringExtra("from"));
		ImageButton b = (ImageButton) wine.findViewById(R.id.btn_wine_Noguanzhu_item);
		// Each tap toggles the follow state on the server. The row is fetched again before each
		// later tap because the adapter may rebind it.
		Tn.tap(b);
		assertTrue(Phone.until(() -> followIcon(rec) == R.drawable.btn_wine_add_guanzhu_ok));
		Tn.tap(Tn.row(rec, 2).findViewById(R.id.btn_wine_Noguanzhu_item));
		assertTrue(Phone.until(() -> followIcon(rec) == R.drawable.btn_wine_add_guanzhu));
		Tn.tap(Tn.row(rec, 2).findViewById(R.id.btn_wine_Noguanzhu_item));
		assertTrue(Phone.until(() -> followIcon(rec) == R.drawable.btn_wine_add_guanzhu_ok));

		m = Tn.notesTab();
		Tn.click(m, R.id.testnote_downlist_follow);
		final ListView l3 = (ListView) m.getCurrentActivity().findViewById(R.id.testnote_listview3);
		// After reopening the tab, the wine followed above (1003) contributes its one note.
		assertTrue(Phone.until(() -> Phone.count(l3) == 1));
		assertTrue(Phone.texts(Tn.row(l3, 0)).contains("果香浓郁，性价比很高 #澳洲酒#"));
	}

	static int followIcon(ListView rec) {
		// Reads the resource id that the follow button's current drawable was created from, for
		// the third recommended wine (row 2).
		return shadowOf(((ImageButton) Tn.row(rec, 2).findViewById(R.id.btn_wine_Noguanzhu_item)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aTopicInANoteListsTheNotesOfThatTopic() throws Exception {
		Tn.note("103", "1002", "玛歌酒庄", "今晚也喝 #波尔多# 的酒");
		Testnote_MainView m = Tn.notesTab();
		Testnote_NewView n = (Testnote_NewView) m.getCurrentActivity();
		final ListView l = (ListView) n.findViewById(R.id.testnote_listview1);
		// One new note plus six seeded ones. Row 6 is the oldest seeded note, whose text carries
		// the topic.
		assertTrue(Phone.until(() -> Phone.count(l) == 7));
		TextView text = (TextView) Tn.row(l, 6).findViewById(R.id.testnote_info);
		Spanned sp = (Spanned) text.getText();
		int at = sp.toString().indexOf("#波尔多#");
		// Takes the clickable span that covers the topic's first character and fires it, as a tap
		// on that text would.
		ClickableSpan[] spans = sp.getSpans(at, at + 1, ClickableSpan.class);
		spans[0].onClick(text);
		Intent i = Phone.next(n);
		assertEquals(Testnote_TopicView.class.getName(), i.getComponent().getClassName());
		assertEquals("#波尔多#", i.getStringExtra("name"));

		Testnote_TopicView t = Phone.open(Testnote_TopicView.class, i);
		final ListView tl = (ListView) t.findViewById(R.id.testnote_listview1);
		// The topic list holds the two notes that contain this topic: the one just posted and the
		// seeded one.
		assertTrue(Phone.until(() -> Phone.count(tl) == 2));
		assertTrue(Phone.texts(t).contains("#波尔多#"));
		assertTrue(Phone.texts(Tn.row(tl, 0)).contains("今晚也喝 #波尔多# 的酒"));
		Tn.row(tl, 0).findViewById(R.id.testnote_info).performLongClick();
		AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A long press offers a dialog whose first item copies the note text to the clipboard.
		shadowOf(copy).clickOnItem(0);
		Phone.toast("已复制");
		android.content.ClipboardManager cb = (android.content.ClipboardManager) Phone.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("今晚也喝 #波尔多# 的酒", cb.getPrimaryClip().getItemAt(0).getText().toString());
		Tn.tapRow(tl, 1);
		assertEquals("601", Phone.next(t).getStringExtra("id"));

		// A topic no note uses opens the topic screen, which only shows the not-found toast.
		Phone.open(Testnote_TopicView.class, Phone.intent(Testnote_TopicView.class).putExtra("name", "#没有的话题#"));
		Phone.toast("没有找到相关话题！");
	}

	@Test
	public void personalPageListsMyNotesAndMyCollectedNotes() throws Exception {
		Phone.login("13800000001");
		// Nine own notes plus two seeded ones for uid 101 make eleven: ten on the first page, one
		// more after the footer.
		for (int i = 1; i <= 9; i++)
			Tn.note("101", "1006", "长城干红", "我的第" + i + "条");
		// The title extra chooses between the own-notes list and the collected-notes list; uid
		// chooses whose.
		Testnote_otherView mine = Phone.open(Testnote_otherView.class,
				Phone.intent(Testnote_otherView.class).putExtra("title", "我的酒评").putExtra("uid", "101"));
		final ListView l = (ListView) mine.findViewById(R.id.testnote_listview1);
		assertTrue(Phone.until(() -> Phone.count(l) == 10));
		assertTrue(Phone.texts(mine).contains("我的酒评"));
		Tn.more(l);
		assertEquals(11, Phone.count(l));
		Tn.tap(Tn.row(l, 0).findViewById(R.id.testnote_delete));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After deleting the newest (the ninth) note, the eighth is on top, and the reload leaves
		// ten notes on one page.
		assertTrue(Phone.until(() -> Phone.texts(Tn.row(l, 0)).contains("我的第8条")));
		Phone.run(300);
		assertEquals(10, Phone.count(l));

		Testnote_otherView liked = Phone.open(Testnote_otherView.class,
				Phone.intent(Testnote_otherView.class).putExtra("title", "我收藏的酒评").putExtra("uid", "101"));
		final ListView ll = (ListView) liked.findViewById(R.id.testnote_listview1);
		// In the seed, uid 101 has one collected note, note 606.
		assertTrue(Phone.until(() -> Phone.count(ll) == 1));
		assertTrue(Phone.texts(Tn.row(ll, 0)).contains("优雅的紫罗兰花香 @酒友小李"));
		Tn.tapRow(ll, 0);
		assertEquals("606", Phone.next(liked).getStringExtra("id"));

		Phone.login("13800000002");
		Testnote_otherView none = Phone.open(Testnote_otherView.class,
				Phone.intent(Testnote_otherView.class).putExtra("title", "我收藏的酒评").putExtra("uid", "102"));
		// uid 102 has collected nothing, so the page shows its empty-state text.
		Phone.see(none, "亲，你还没有收藏的酒评！");
		assertFalse("the closed list still takes refresh broadcasts", Phone.listensAfterDestroy(Testnote_otherView.class,
				Phone.intent(Testnote_otherView.class).putExtra("title", "我的酒评").putExtra("uid", "102")));
	}
}
