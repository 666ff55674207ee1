/*
 * Tests a tasting note's detail page, the comment screen and the notes list, after Tn.up has run
 * before each test. open waits until the page holds the requested note and the footer's progress
 * bar has gone, then lets 200 ms pass so that checks see the loaded comments. Tests mix taps on
 * the screens with direct Net calls that set up or check backend state. Some go offline to check
 * that a failure is shown and what it leaves open.
 */
package com.melriNor.testnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.NetInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.Personal_listView;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.shops.ShopPictureDetailView;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.ui.testnote.Testnote_NewView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.wxapi.WXEntryActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A note's page: its data, comments and praises, like and praise, commenting and replying; the list rows' actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteDetailTest {
	@Before
	public void up() {
		Tn.up();
	}

	static Testnote_WineDetail open(String id) throws Exception {
		final Testnote_WineDetail d = Phone.open(Testnote_WineDetail.class, Phone.intent(Testnote_WineDetail.class).putExtra("id", id));
		// The id is compared because another note's page may be open. Loading counts as done only
		// once the footer's progress bar is gone.
		Phone.until(() -> d.wine != null && id.equals(d.wine.getId())
				&& d.findViewById(R.id.xlistview_footer_progressbar1).getVisibility() == View.GONE);
		Phone.run(200);
		return d;
	}

	static int comments(Testnote_WineDetail d) {
		// The child count of the comment list, which is compared with page sizes below.
		return ((ViewGroup) d.findViewById(R.id.testnotedetails_commentlist)).getChildCount();
	}

	static void comment(String uid, String tid, String text) {
		// Posts a comment by uid on note tid through weibo.reply without any screen.
		Net.setNet(NetParameters.setComment(uid, tid, text), "weibo.reply");
	}

	@Test
	public void aNoteShowsItsWineCommentsAndPraisesAndLinksOn() throws Exception {
		Testnote_WineDetail d = open("601");
		List<String> t = Phone.texts(d);
		// Each value, including a reply line with its 回复 @ prefix, must be the whole text of one
		// view.
		for (String s : new String[] { "酒友小李", "层次丰富，单宁细腻，回味很长 #波尔多# @品酒师小王", "拉菲古堡",
				"Chateau Lafite Rothschild", "年份： 2008", "¥ 5800", "同感！这个年份很棒。", "回复 @品酒师小王 : 2008年份确实值得收藏" })
			assertTrue(s + " in " + t, t.contains(s));
		// The note starts with 2 comments.
		assertEquals("2", Phone.texts(d.findViewById(R.id.testnote_detail_commentNum)).get(0));
		assertEquals(View.VISIBLE, d.findViewById(R.id.testnote_detail_img1).getVisibility());
		// Opening the praise card shows who praised. Tapping the first praiser starts a page for
		// uid 101.
		Tn.click(d, R.id.testnote_detail_praise_card);
		assertEquals(View.VISIBLE, d.findViewById(R.id.testnotedetails_praiseView).getVisibility());
		assertTrue(Phone.texts(d).contains("品酒师小王"));
		Tn.tap(((ViewGroup) d.findViewById(R.id.testnotedetails_praiseList)).getChildAt(0));
		assertEquals("101", Phone.next(d).getStringExtra("uid"));

		Tn.click(d, R.id.testnote_detail_name1);
		Intent i = Phone.next(d);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("id"));
		// The wine name starts wine details for wine 1001 with buy set to 1.
		assertEquals(1, i.getIntExtra("buy", 0));
		Tn.click(d, R.id.testnote_detail_tab01);
		// Sharing starts WXEntryActivity and leaves the note id and the type 酒评 in Const.
		assertEquals(WXEntryActivity.class.getName(), Phone.next(d).getComponent().getClassName());
		assertEquals("601", Const.SHATR_TID);
		assertEquals("酒评", Const.SHARE_TYPE);
		// Without a login, the comment, like and praise tabs each start LoginActivity.
		for (int b : new int[] { R.id.testnote_detail_tab02, R.id.testnote_detail_tab03, R.id.testnote_detail_tab04 }) {
			Tn.click(d, b);
			assertEquals(LoginActivity.class.getName(), Phone.next(d).getComponent().getClassName());
		}
		Phone.toast("您还未登录，请先登录！");
	}

	@Test
	public void likeAndPraiseToggleAndAreKept() throws Exception {
		Phone.login("13800000001");
		Testnote_WineDetail d = open("603");
		// a second note's page opened over this one leaves this page on its own note
		open("601");
		final View like = d.findViewById(R.id.testnote_detail_tab03), praise = d.findViewById(R.id.testnote_detail_tab04);
		// The note starts neither liked nor praised, which shows in the background names.
		assertEquals("btn_detail_like", Phone.bg(like));
		Tn.tap(like);
		// Each toggle is checked through its background, and until's result is asserted so that a
		// timeout fails the test.
		assertTrue(Phone.until(() -> Phone.bg(like).equals("btn_detail_like_true")));
		Tn.tap(praise);
		assertTrue(Phone.until(() -> Phone.bg(praise).equals("btn_detail_praise_true")));
		Tn.click(d, R.id.testnote_detail_praise_card);
		Phone.see(d, "品酒师小王");

		// Reopening the note shows both kept, with a praise count of 1, and uid 101's like list
		// includes note 603.
		d = open("603");
		assertEquals("btn_detail_like_true", Phone.bg(d.findViewById(R.id.testnote_detail_tab03)));
		assertEquals("btn_detail_praise_true", Phone.bg(d.findViewById(R.id.testnote_detail_tab04)));
		assertEquals("1", Phone.texts(d.findViewById(R.id.testnote_detail_praiseNum)).get(0));
		assertTrue(Tn.get("jiuping.like_list&uid=101&self=101&page=1").toString().contains("\"id\":\"603\""));
		final View praise2 = d.findViewById(R.id.testnote_detail_tab04);
		// Praising again undoes it, and the count drops to 0.
		Tn.tap(praise2);
		assertTrue(Phone.until(() -> Phone.bg(praise2).equals("btn_detail_praise")));
		// d was reassigned, so a final copy is needed for the lambda.
		final Testnote_WineDetail d2 = d;
		assertTrue(Phone.until(() -> Phone.texts(d2.findViewById(R.id.testnote_detail_praiseNum)).get(0).equals("0")));
	}

	@Test
	public void commentsComeTenAPageAndANewCommentOrReplyShowsFirst() throws Exception {
		// Eleven comments by uid 102, one more than a page.
		for (int n = 1; n <= 11; n++)
			comment("102", "603", "评论" + n);
		Phone.login("13800000001");
		final Testnote_WineDetail d = open("603");
		// The first page shows 10 of the 11.
		assertEquals(10, comments(d));
		Tn.click(d, R.id.testnote_detail_tab02);
		Intent i = Phone.next(d);
		assertEquals(CommentView.class.getName(), i.getComponent().getClassName());
		assertEquals("603", i.getStringExtra("tid"));
		CommentView c = Phone.open(CommentView.class, i);
		((EditText) c.findViewById(R.id.comment_content_ed)).setText("好酒，谢谢分享");
		Tn.click(c, R.id.comment_ok);
		assertTrue(Phone.until(() -> c.isFinishing()));
		// The new comment appears in the first row.
		assertTrue(Phone.until(() -> Phone.texts(((ViewGroup) d.findViewById(R.id.testnotedetails_commentlist)).getChildAt(0))
				.contains("好酒，谢谢分享")));
		Phone.run(300);
		// Still 10 rows after the new comment: the first page is shown again, now out of 12.
		assertEquals(10, comments(d));

		android.widget.ScrollView src = (android.widget.ScrollView) d.findViewById(R.id.testnote_detail_scrollview);
		// After scrolling to the bottom, a move and an up event with the finger rising from y 300
		// to 100 load the next page: 10 + 2 = 12.
		src.scrollTo(0, src.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		src.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		src.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(Phone.until(() -> comments(d) == 12));

		// The second row's reply button puts its author's name into the 回复 prefix, both in the
		// nameStr extra and in the editor's hint.
		ViewGroup row = (ViewGroup) ((ViewGroup) d.findViewById(R.id.testnotedetails_commentlist)).getChildAt(1);
		Tn.tap(row.findViewById(R.id.comment_reply));
		i = Phone.next(d);
		assertEquals(" 回复 @酒友小李 : ", i.getStringExtra("nameStr"));
		CommentView r = Phone.open(CommentView.class, i);
		assertEquals(" 回复 @酒友小李 : ", ((EditText) r.findViewById(R.id.comment_content_ed)).getHint().toString());
		((EditText) r.findViewById(R.id.comment_content_ed)).setText("不客气");
		Tn.click(r, R.id.comment_ok);
		// The reply appears first, with the prefix before its text.
		assertTrue(Phone.until(() -> Phone.texts(((ViewGroup) d.findViewById(R.id.testnotedetails_commentlist)).getChildAt(0))
				.contains("回复 @酒友小李 : 不客气")));
	}

	@Test
	public void aCommentMustHaveTextAsksBeforeItIsDroppedAndCanBeSentAgainAfterAFailure() throws Exception {
		Phone.login("13800000001");
		// An empty replyId makes this a plain comment on note 603.
		Intent i = Phone.intent(CommentView.class).putExtra("tid", "603").putExtra("replyId", "");
		CommentView c = Phone.open(CommentView.class, i);
		Tn.click(c, R.id.comment_ok);
		// An empty comment is refused with a toast.
		Phone.toast("请输入内容!");
		EditText ed = (EditText) c.findViewById(R.id.comment_content_ed);
		ed.setText("等会再说");
		Tn.click(c, R.id.comment_back);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃编辑？", shadowOf(ask).getMessage().toString());
		// Going back with text asks first, and the negative button keeps the screen open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(!c.isFinishing());

		Phone.offline();
		Tn.click(c, R.id.comment_ok);
		// Offline, sending fails with net_fail and the screen stays open with its text.
		Phone.toast(c.getString(R.string.net_fail));
		Phone.online();
		Tn.click(c, R.id.comment_ok);
		assertTrue(Phone.until(() -> c.isFinishing()));
		// Once online, the same text is sent, the screen finishes, and note 603's reply list holds
		// it.
		assertTrue(Tn.get("weibo.reply_list_v28&id=603&next_cursor=0").toString().contains("等会再说"));
	}

	@Test
	public void aMissingNoteOrNoNetworkClosesThePageWithAMessage() throws Exception {
		Testnote_WineDetail d = Phone.open(Testnote_WineDetail.class, Phone.intent(Testnote_WineDetail.class).putExtra("id", "999"));
		// Id 999 has no note, so the page shows this toast and finishes.
		Phone.toast("该酒评不存在或已删除，请先刷新列表！");
		assertTrue(d.isFinishing());
		Phone.offline();
		d = Phone.open(Testnote_WineDetail.class, Phone.intent(Testnote_WineDetail.class).putExtra("id", "601"));
		// Offline, an existing note's page also shows net_fail and finishes.
		Phone.toast(d.getString(R.string.net_fail));
		assertTrue(d.isFinishing());
	}

	@Test
	public void listRowsPraiseOpenCommentsPicturesAuthorsAndLongText() throws Exception {
		StringBuilder longText = new StringBuilder();
		// Twenty numbered sentences make a text longer than a row shows at first.
		for (int n = 0; n < 20; n++)
			longText.append("第").append(n).append("段香气和口感。");
		Tn.note("103", "1002", "玛歌酒庄", longText.toString());
		Phone.login("13800000001");
		Testnote_MainView m = Tn.notesTab();
		Testnote_NewView n = (Testnote_NewView) m.getCurrentActivity();
		final ListView l = (ListView) n.findViewById(R.id.testnote_listview1);
		// The list has 7 rows, the long note among them.
		assertTrue(Phone.until(() -> Phone.count(l) == 7));

		View row = Tn.row(l, 0);
		android.widget.TextView all = (android.widget.TextView) row.findViewById(R.id.testnote_infoAll);
		android.widget.TextView text = (android.widget.TextView) row.findViewById(R.id.testnote_info);
		assertEquals("全文", all.getText().toString());
		// Collapsed, the row shows 143 characters. 全文 expands it to the whole text and turns into
		// 收起.
		assertEquals(143, text.getText().length());
		Tn.tap(all);
		assertEquals(longText.length(), text.getText().length());
		assertEquals("收起", all.getText().toString());
		android.widget.TextView count = (android.widget.TextView) row.findViewById(R.id.testnote_commentNum);
		// On this note, which has no comments, the count opens the comment editor. The same count
		// on note 601, which has comments, opens the 更多评论 list instead.
		Tn.tap(count);
		Intent i = Phone.next(n);
		assertEquals(CommentView.class.getName(), i.getComponent().getClassName());
		Tn.tap(row.findViewById(R.id.testnote_userhead));
		i = Phone.next(n);
		// The author's head opens that author's page, uid 103.
		assertEquals(Personal_otherView.class.getName(), i.getComponent().getClassName());
		assertEquals("103", i.getStringExtra("uid"));

		View r601 = Tn.row(l, 6);
		Tn.tap(r601.findViewById(R.id.testnote_commentNum));
		i = Phone.next(n);
		assertEquals(Personal_listView.class.getName(), i.getComponent().getClassName());
		assertEquals("601", i.getStringExtra("wineid"));
		Tn.tap(r601.findViewById(R.id.testnote_wineImage01));
		i = Phone.next(n);
		assertEquals(ShopPictureDetailView.class.getName(), i.getComponent().getClassName());
		// A picture opens ShopPictureDetailView with the note's one image.
		assertEquals(1, i.getStringArrayListExtra("imglist").size());
		android.widget.TextView praises = (android.widget.TextView) r601.findViewById(R.id.testnote_praiseNum);
		assertEquals("1", praises.getText().toString());
		// Note 601 starts praised by the signed-in user, with a count of 1 and the true
		// background.
		assertEquals("btn_testnote_praisetrue", Phone.bg(praises));
		Tn.tap(praises);
		// The row is looked up again on every check in case the list has rebound its views after
		// the change.
		assertTrue(Phone.until(() -> ((android.widget.TextView) Tn.row(l, 6).findViewById(R.id.testnote_praiseNum)).getText().toString().equals("0")));
		assertEquals("btn_testnote_praisefalse", Phone.bg(Tn.row(l, 6).findViewById(R.id.testnote_praiseNum)));
		// The backend agrees that no praise remains.
		assertTrue(Tn.get("praise.show&id=601&page=1").toString().contains("\"total\":\"0\""));
	}

	/** A note's 更多评论列表, as its row's comment count opens it: ten comments a page, and a new comment's refresh
	 * broadcast shows the first page again. */
	@Test
	public void moreCommentsPageByTenAndARefreshShowsTheFirstPageAgain() throws Exception {
		for (int k = 1; k <= 9; k++)
			Tn.get("weibo.reply&topicId=601&uid=101&replyId=&content=c" + k);
		Intent in = Phone.intent(Personal_listView.class).putExtra("tag", "更多评论列表").putExtra("wineid", "601");
		Personal_listView p = Phone.open(Personal_listView.class, in);
		final ListView l = (ListView) p.findViewById(R.id.person_three_listview);
		assertTrue(Phone.until(() -> Phone.count(l) == 10));
		// Loading more adds the 11th comment.
		Tn.more(l);
		assertEquals(11, Phone.count(l));
		p.sendBroadcast(new Intent("com.eswine.COMMENT_REFFESH"));
		Phone.run(1000);
		// The refresh broadcast shows only the first page again, back to 10.
		assertEquals(10, Phone.count(l));
		// Once the list screen is destroyed it must no longer receive the refresh broadcast.
		assertFalse("the closed list still takes refresh broadcasts", Phone.listensAfterDestroy(Personal_listView.class, in));
	}
}
