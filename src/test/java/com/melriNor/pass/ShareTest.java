/*
 * Before each test, up() resets the backend, opens the launcher on tab 4, taps the share row and
 * keeps the intent it starts, so every test can open a new sheet from that intent with sheet(). A
 * tap on a channel whose app is missing toasts and finishes the sheet, QQ writes the logo into the
 * image cache, and e-mail and SMS start intents carrying the app's text. The note test starts the
 * sheet from Testnote_WineDetail and checks the type and id it leaves in Const.
 */
package com.melriNor.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.set.SetView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.wxapi.WXEntryActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing the app from the more tab, and a tasting note from its page; WeChat, QQ and Weibo are not on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private SetView more;
	private Intent shareIntent;

	@Before
	public void up() throws Exception {
		P.up();
		MainTableView main = Phone.open(MainTableView.class, Phone.intent(MainTableView.class).putExtra("tabid", 4));
		more = (SetView) main.getCurrentActivity();
		Phone.click(more, R.id.set_share);
		shareIntent = Phone.next(more, WXEntryActivity.class);
		// Sharing the app leaves the shared id at "0", while a tasting note sets it to the note's
		// id.
		assertEquals("0", Const.SHATR_TID);
	}

	private WXEntryActivity sheet() {
		// A sheet finishes after most taps, so each try opens a new activity from the saved
		// intent.
		return Phone.open(WXEntryActivity.class, shareIntent);
	}

	@Test
	public void weChatAndWeiboSayTheyAreMissingAndTheSheetCloses() throws Exception {
		WXEntryActivity s = sheet();
		Phone.click(s, R.id.share_weixin_f);
		assertEquals("您需要安装微信才可以分享!", P.toast());
		assertTrue(s.isFinishing());
		s = sheet();
		Phone.click(s, R.id.share_weixin_r);
		assertEquals("您需要安装微信才可以分享!", P.toast());
		s = sheet();
		Phone.click(s, R.id.share_sina);
		assertEquals("您尚未安装微博客户端，或当前微博版本不支持SDK分享，请下载或更新当前版本！", P.toast());
		assertTrue(s.isFinishing());
		// offline the sheet stays for another try
		Phone.offline();
		s = sheet();
		Phone.click(s, R.id.share_sina);
		assertEquals(s.getString(R.string.net_fail), P.toast());
		assertFalse(s.isFinishing());
		// The Weibo button stays clickable, so the user can try again once the network is back.
		assertTrue(s.findViewById(R.id.share_sina).isClickable());
	}

	@Test
	public void qqEmailAndMessageTakeTheAppsText() throws Exception {
		WXEntryActivity s = sheet();
		Phone.click(s, R.id.share_qq);
		assertTrue(s.isFinishing());
		// QQ gets the logo as a file
		assertTrue(new File(Const.IMGFILE + "cache/logoimg.jpeg").length() > 0);
		s = sheet();
		Phone.click(s, R.id.share_email);
		Intent mail = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("分享软件", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("超百万人使用的买酒第一神器！"));
		s = sheet();
		Phone.click(s, R.id.share_message);
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith("超百万人使用的买酒第一神器！"));
		s = sheet();
		Phone.click(s, R.id.share_cancel);
		assertTrue(s.isFinishing());
	}

	@Test
	public void aTastingNoteIsSharedWithoutEmailOrMessage() throws Exception {
		Testnote_WineDetail note = Phone.open(Testnote_WineDetail.class, Phone.intent(Testnote_WineDetail.class).putExtra("id", "601"));
		// The share tab may only respond once the note has loaded, so the tap is repeated until an
		// intent is queued. peekNextStartedActivity leaves that intent in place for Phone.next.
		Phone.settle(() -> {
			Phone.click(note, R.id.testnote_detail_tab01);
			return org.robolectric.Shadows.shadowOf(note).peekNextStartedActivity() != null;
		});
		Intent in = Phone.next(note, WXEntryActivity.class);
		assertEquals("酒评", Const.SHARE_TYPE);
		assertEquals("601", Const.SHATR_TID);
		WXEntryActivity s = Phone.open(WXEntryActivity.class, in);
		// A note's sheet hides the e-mail and SMS channels, which the app share offers.
		assertEquals(View.GONE, s.findViewById(R.id.share_email).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.share_message).getVisibility());
		Phone.click(s, R.id.share_weixin_f);
		assertEquals("您需要安装微信才可以分享!", P.toast());
	}
}
