/*
 * Drives one note's comment list and the comment editor's friend picker under Robolectric, each
 * test starting from the reset data and signed-in uid 101 that P.up sets. The comments helper
 * reaches the list the way a user does, from the comment count of a note on user 102's page. It
 * checks the Intent that tap starts before opening the list. The first test posts a comment
 * straight through the API, then sends the refresh broadcast so the open list reloads. The second
 * hands the picker's result back to the editor through receiveResult.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.personal.MyFriendView;
import com.melriNor.ui.personal.Personal_listView;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.view.XListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A note's full comment list (from a note's comment count) and the @friend picker of the comment editor. */
@RunWith(RobolectricTestRunner.class)
public class NoteCommentsTest {
	@Before
	public void up() {
		// The comment button and the friend list both depend on this login.
		P.up();
	}

	/** The comment list of note 601, opened from its comment count on its author's page. */
	private static Personal_listView comments() throws Exception {
		// Note 601 is row 1 of user 102's note list, so a change in the seed order breaks the
		// wineid check below.
		Personal_otherView o = OtherUserTest.page("uid", "102", "酒友小李");
		XListView notes = (XListView) o.findViewById(R.id.personal_other_listview1);
		// The click goes to the count view inside the row, not to the row itself, which
		// OtherUserTest shows opening the note detail.
		P.row(notes, 1).findViewById(R.id.testnote_commentNum).performClick();
		Intent it = Phone.started(o);
		// Checking the tag and note id first makes a wrong start fail here rather than later as an
		// empty list.
		assertEquals("更多评论列表", it.getStringExtra("tag"));
		assertEquals("601", it.getStringExtra("wineid"));
		final Personal_listView l = P.follow(Personal_listView.class, it);
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		// Rows arrive later than the screen, so the helper waits for at least one bound row before
		// returning.
		assertTrue(Phone.until(() -> Phone.count(lv) > 0));
		return l;
	}

	@Test
	public void noteCommentsListTotalAndReloadAfterAComment() throws Exception {
		final Personal_listView l = comments();
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		// The total reads 2 for the two seeded comments; row 1 is the second of them.
		assertEquals("2", P.text(l, R.id.person_three_total).getText().toString());
		assertTrue(P.rows(lv).toString(), P.rows(lv).get(1).contains("同感！这个年份很棒。"));
		P.click(l, R.id.person_three_comment);
		Intent it = Phone.started(l);
		assertEquals("CommentView", P.cls(it));
		assertEquals("601", it.getStringExtra("tid"));
		// replyId is present but empty for a comment on the note itself, and the API call below
		// sends it empty too.
		assertEquals("", it.getStringExtra("replyId"));

		// Posts a URL-encoded comment as uid 101 with the same query the screens send, without
		// driving the editor.
		P.get("weibo.reply&topicId=601&uid=101&replyId=&content=%E5%86%8D%E6%9D%A5%E4%B8%80%E6%9D%AF");
		// The list reloads on this broadcast action, after which both the row count and the total
		// go from 2 to 3.
		Phone.app().sendBroadcast(new Intent("com.eswine.COMMENT_REFFESH"));
		assertTrue(Phone.until(() -> Phone.count(lv) == 3));
		assertEquals("3", P.text(l, R.id.person_three_total).getText().toString());

		// Signed out, the same button is refused with a toast and starts the login screen instead
		// of the editor.
		Logininfo.loginOut(Phone.app());
		P.click(l, R.id.person_three_comment);
		Phone.toast("您还未登录，请先登录！");
		assertEquals("LoginActivity", P.startedName(l));
	}

	@Test
	public void friendPickerPutsTheChosenNamesIntoTheComment() throws Exception {
		CommentView cv = Phone.open(CommentView.class, Phone.intent(CommentView.class).putExtra("tid", "606").putExtra("replyId", ""));
		P.click(cv, R.id.comment_tab03);
		// The picker is started for a result with request code 0.
		ShadowActivity.IntentForResult req = shadowOf((android.app.Activity) cv).getNextStartedActivityForResult();
		assertEquals(0, req.requestCode);
		final MyFriendView f = P.follow(MyFriendView.class, req.intent);
		final XListView lv = (XListView) f.findViewById(R.id.myfriend_list);
		assertTrue(Phone.until(() -> Phone.count(lv) == 1));
		P.tapRow(lv, 0);
		// Tapping a row marks it chosen by showing its select view.
		assertEquals(View.VISIBLE, P.row(lv, 0).findViewById(R.id.myfriend_select).getVisibility());
		P.click(f, R.id.myfriend_ok);
		assertTrue(f.isFinishing());
		// The name comes back as @name plus a trailing space, and the editor appends it to the end
		// of its text.
		assertEquals("@酒友小李 ", shadowOf(f).getResultIntent().getStringExtra("name"));
		shadowOf((android.app.Activity) cv).receiveResult(req.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertTrue(((EditText) cv.findViewById(R.id.comment_content_ed)).getText().toString().endsWith("@酒友小李 "));

		// A second picker opened with the same Intent and left by back returns code 0 and an empty
		// name.
		MyFriendView g = P.follow(MyFriendView.class, req.intent);
		P.click(g, R.id.myfriend_back);
		assertEquals(0, shadowOf(g).getResultCode());
		assertEquals("", shadowOf(g).getResultIntent().getStringExtra("name"));
	}
}
