/*
 * Tests the three inbox groups opened from the personal tab: mentions, praises and comments. Each
 * is an ActivityGroup with two child lists, switched by its right-hand title view. open reaches a
 * group, and shown checks which child is current and waits for its list. startedFrom reads an
 * extra of the intent started from the list's own activity. Between steps, server state is changed
 * with P.get to produce a deleted note or an already-removed comment. The toast the screen gives
 * in that case is then checked.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.personal.AT_CommentView;
import com.melriNor.ui.personal.AT_JiuPingView;
import com.melriNor.ui.personal.At_Activity;
import com.melriNor.ui.personal.CommentActivity;
import com.melriNor.ui.personal.MyCommentView;
import com.melriNor.ui.personal.MyPriseView;
import com.melriNor.ui.personal.OtherCommentView;
import com.melriNor.ui.personal.OtherPriseView;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.personal.PriseActivity;
import com.melriNor.ui.view.XListView;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tab's @我, 赞 and 我的评论 rows: two lists each, rows that open the note, replies, deleting a sent comment. */
@RunWith(RobolectricTestRunner.class)
public class InboxesTest {
	@Before
	public void up() {
		P.up();
	}

	/** The group the tab's row opens. */
	static <T extends ActivityGroup> T open(int row, Class<T> c) throws Exception {
		// The tab is found by the logged-in nickname, so open also works after switching to
		// another account.
		PersonalView tab = PersonalTest.tab(new com.melriNor.been.Logininfo(Phone.app()).getNickname());
		P.click(tab, row);
		return P.follow(c, Phone.started(tab));
	}

	/** The group's shown list, once it has rows (or its empty view). */
	static XListView shown(ActivityGroup g, Class<? extends Activity> c, int list) throws Exception {
		Activity a = g.getLocalActivityManager().getCurrentActivity();
		assertEquals(c, a.getClass());
		final XListView lv = (XListView) a.findViewById(list);
		// Rows, or more than one header view, count as ready. The second alternative admits an
		// empty list.
		assertTrue(Phone.until(() -> Phone.count(lv) > 0 || lv.getHeaderViewsCount() > 1));
		return lv;
	}

	static String startedFrom(XListView lv, String extra) throws Exception {
		// The list's context is the child activity, so the started intent is read from the child,
		// not from the group.
		return Phone.started((Activity) lv.getContext()).getStringExtra(extra);
	}

	@Test
	public void mentionsOfMeInCommentsAndNotes() throws Exception {
		At_Activity at = open(R.id.personal_myat_view, At_Activity.class);
		XListView lv = shown(at, AT_CommentView.class, R.id.listview_personal_at_comment);
		List<List<String>> rows = P.rows(lv);
		assertEquals(1, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("赵老师"));
		P.row(lv, 0).performClick();
		assertEquals("601", startedFrom(lv, "id"));
		P.row(lv, 0).findViewById(R.id.imageview_personal_otherComment_item_commentBtn).performClick();
		Intent reply = Phone.started((Activity) lv.getContext());
		assertEquals("CommentView", P.cls(reply));
		// The reply button passes topic 601, reply 802, and a prefilled name text that starts with
		// a space. With the three extras joined by single spaces, the expected string therefore
		// has two spaces after 802.
		assertEquals("601 802  回复 @赵老师 : ", reply.getStringExtra("tid") + " " + reply.getStringExtra("replyId") + " " + reply.getStringExtra("nameStr"));

		P.click(at, R.id.textview_personal_at_right);
		XListView notes = shown(at, AT_JiuPingView.class, R.id.testnote_listview1);
		assertEquals(1, Phone.count(notes));
		P.tapRow(notes, 0);
		Intent it = Phone.started((Activity) notes.getContext());
		assertEquals("Testnote_WineDetail", P.cls(it));
		assertEquals("601", it.getStringExtra("id"));

		// the note is deleted by its author: the mention stays, but opens nothing
		P.get("jiuping.delete&tid=601&uid=102");
		at = open(R.id.personal_myat_view, At_Activity.class);
		lv = shown(at, AT_CommentView.class, R.id.listview_personal_at_comment);
		P.row(lv, 0).performClick();
		Phone.toast("该主题内容已被删除!");
	}

	@Test
	public void nobodyMentionedMeShowsTheEmptyViewInBothTabs() throws Exception {
		// This account has no mentions, so both tabs must show the empty text.
		Phone.login("zhao@mail.example");
		At_Activity at = open(R.id.personal_myat_view, At_Activity.class);
		XListView lv = shown(at, AT_CommentView.class, R.id.listview_personal_at_comment);
		assertTrue(Phone.texts(at).toString(), Phone.texts(at).contains("亲，还没人@过您！"));
		P.click(at, R.id.textview_personal_at_right);
		lv = shown(at, AT_JiuPingView.class, R.id.testnote_listview1);
		assertTrue(Phone.texts(at).contains("亲，还没人@过您！"));
		// The write button is found inside the list's own views, and it starts AddView.
		lv.findViewById(R.id.layout_writeWine).performClick();
		assertEquals("AddView", P.cls(Phone.started((Activity) lv.getContext())));
	}

	@Test
	public void praisesReceivedAndGiven() throws Exception {
		PriseActivity pr = open(R.id.personal_praise_view, PriseActivity.class);
		assertTrue(Phone.texts(pr).containsAll(java.util.Arrays.asList("收到的赞", "我赞过的")));
		// The received-praises tab is shown first, with two rows in the order of the fixture
		// users.
		XListView lv = shown(pr, OtherPriseView.class, R.id.listview_personal_other_prise);
		List<List<String>> rows = P.rows(lv);
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("赵老师") && rows.get(1).contains("酒友小李"));
		P.row(lv, 0).performClick();
		assertEquals("602", startedFrom(lv, "id"));

		P.click(pr, R.id.textview_personal_prise_right);
		// This tab uses the same list id, testnote_listview1, as the mentioned-notes tab. shown
		// searches only the current child, so the shared id does not matter.
		XListView mine = shown(pr, MyPriseView.class, R.id.testnote_listview1);
		assertEquals(2, Phone.count(mine));
		P.tapRow(mine, 1);
		assertEquals("601", startedFrom(mine, "id"));
	}

	@Test
	public void commentsReceivedAndSentAndDeletingOne() throws Exception {
		CommentActivity ca = open(R.id.personal_mycomment_view, CommentActivity.class);
		XListView lv = shown(ca, OtherCommentView.class, R.id.listview_personal_other_comment);
		List<List<String>> rows = P.rows(lv);
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("酒友小李") && rows.get(0).contains("在哪家店买的？"));
		P.row(lv, 0).performClick();
		assertEquals("602", startedFrom(lv, "id"));
		// The reply button on row 1 passes replyId 802.
		P.row(lv, 1).findViewById(R.id.imageview_personal_otherComment_item_commentBtn).performClick();
		assertEquals("802", startedFrom(lv, "replyId"));

		P.click(ca, R.id.textview_personal_comment_right);
		final XListView sent = shown(ca, MyCommentView.class, R.id.listview_personal_my_comment);
		assertEquals(1, Phone.count(sent));
		assertTrue(P.rows(sent).get(0).contains("同感！这个年份很棒。"));
		// The only sent comment asks for confirmation first. After the positive button, the list
		// empties and the server's reply_output for 101 returns nothing.
		Phone.tap(P.row(sent, 0).findViewById(R.id.layout_mycomment_item_delete));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除该条评论?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> Phone.count(sent) == 0));
		assertEquals(0, ((JSONArray) P.get("weibo.reply_output&uid=101&page=1")).length());

		// gone on the server already: the second delete fails
		P.get("weibo.reply&topicId=606&uid=101&replyId=&content=ok");
		ca = open(R.id.personal_mycomment_view, CommentActivity.class);
		P.click(ca, R.id.textview_personal_comment_right);
		final XListView again = shown(ca, MyCommentView.class, R.id.listview_personal_my_comment);
		String id = ((JSONArray) P.get("weibo.reply_output&uid=101&page=1")).getJSONObject(0).getString("reply_tid");
		P.get("weibo.delete_sent_comment&uid=101&id=" + id);
		Phone.tap(P.row(again, 0).findViewById(R.id.layout_mycomment_item_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.toast("删除失败！");
	}

	@Test
	public void sentCommentsQuoteWhatTheyAnswer() throws Exception {
		// an answer to 酒友小李's comment on my note 602, beside my comment on 酒友小李's note 601
		P.get("weibo.reply&topicId=602&uid=101&replyId=803&content=ok");
		CommentActivity ca = open(R.id.personal_mycomment_view, CommentActivity.class);
		P.click(ca, R.id.textview_personal_comment_right);
		String rows = P.rows(shown(ca, MyCommentView.class, R.id.listview_personal_my_comment)).toString();
		assertTrue(rows, rows.contains("回复 @酒友小李 的评论:\"在哪家店买的？\""));
		assertTrue(rows, rows.contains("回复酒友小李的酒评:\"层次丰富，单宁细腻，回味很长 #波尔多# @品酒师小王\""));
	}
}
