/*
 * Tests the private messages of uid 101 under Robolectric. It covers the conversation list opened
 * from the personal tab and the chat screen Message_chatView. It also covers the friend picker for
 * a new message, sending with a face, deleting one or several messages, and the offline case.
 * After each action, server() reads the stored conversation so that persistence is checked, not
 * only the list. chat() reaches a chat screen and waits for its first messages.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.personal.Message_chatView;
import com.melriNor.ui.personal.Message_listView;
import com.melriNor.ui.personal.MyFriend2View;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.view.XListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inbox (one row per correspondent) and a conversation: send, faces, delete one or several. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Before
	public void up() {
		P.up();
	}

	/** The messages of the conversation with another user, as the server holds them for 101. */
	static List<String> server(String other) throws Exception {
		// The conversation as seen by uid 101. Each entry's message field is collected in the
		// order the server returns.
		JSONArray a = (JSONArray) P.get("msg.get_msg&uid=101&to_uid=" + other);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString("message"));
		return out;
	}

	static List<String> contents(XListView lv) {
		List<String> out = new ArrayList<String>();
		// Only each row's content view is read; names and heads are ignored.
		for (int i = 0; i < Phone.count(lv); i++)
			out.add(((TextView) P.row(lv, i).findViewById(R.id.msghcat_item_content)).getText().toString());
		return out;
	}

	static Message_chatView chat(Intent it) throws Exception {
		final Message_chatView c = P.follow(Message_chatView.class, it);
		final XListView lv = (XListView) c.findViewById(R.id.msgchat_listview);
		// chat() waits for a non-empty list, so it cannot open an offline or empty conversation.
		// The offline test opens its first screen through Phone.open instead.
		assertTrue(Phone.until(() -> Phone.count(lv) > 0));
		return c;
	}

	static void menu(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// In the chat's long-press menu, item 0 deletes one message and item 1 starts
		// multi-select. In the inbox, item 0 deletes the conversation.
		shadowOf(d).clickOnItem(item);
	}

	@Test
	public void inboxListsConversationsAndOpensOne() throws Exception {
		PersonalView tab = PersonalTest.tab("品酒师小王");
		P.click(tab, R.id.personal_mymessage_view);
		final Message_listView in = P.follow(Message_listView.class, Phone.started(tab));
		final XListView lv = (XListView) in.findViewById(R.id.msg_listview);
		assertTrue(Phone.until(() -> Phone.count(lv) == 2));
		List<List<String>> rows = P.rows(lv);
		assertTrue(rows.toString(), rows.get(0).contains("赵老师") && rows.get(0).contains("欢迎来听品酒课。"));
		// Each conversation row shows the correspondent and the last message exchanged.
		assertTrue(rows.toString(), rows.get(1).contains("酒友小李") && rows.get(1).contains("好啊，带上那瓶拉菲！"));

		P.tapRow(lv, 1);
		Intent it = Phone.started(in);
		assertEquals("102", it.getStringExtra("touid"));
		assertEquals("酒友小李", it.getStringExtra("name"));
		Message_chatView c = chat(it);
		assertEquals("酒友小李", P.text(c, R.id.msgchat_title).getText().toString());
		XListView cl = (XListView) c.findViewById(R.id.msgchat_listview);
		assertEquals("[你好，周末一起品酒吗？, 好啊，带上那瓶拉菲！]", contents(cl).toString());
		P.row(cl, 0).findViewById(R.id.msghcat_item_userhead).performClick();
		// Tapping a message's head starts the page of uid 102.
		assertEquals("102", Phone.started(c).getStringExtra("uid"));

		// long-press 删除 drops the whole conversation once the server agrees
		P.longPressRow(lv, 0);
		menu(0);
		assertTrue(Phone.until(() -> Phone.count(lv) == 1));
		// Row 0 is the conversation with uid 103. After it is deleted, the server holds no
		// messages between 101 and 103.
		assertEquals(0, server("103").size());

		// 新 picks a followed user to write to
		P.click(in, R.id.msg_new);
		final MyFriend2View f = P.follow(MyFriend2View.class, Phone.started(in));
		final XListView fl = (XListView) f.findViewById(R.id.myfriend_list);
		assertTrue(Phone.until(() -> Phone.count(fl) == 1));
		// The picker lists the single followed user, and choosing it starts a chat with touid 102.
		P.tapRow(fl, 0);
		Intent to = Phone.started(f);
		assertEquals("Message_chatView", P.cls(to));
		assertEquals("102", to.getStringExtra("touid"));
	}

	@Test
	public void chatSendsTextWithAFace() throws Exception {
		final Message_chatView c = chat(Phone.intent(Message_chatView.class).putExtra("touid", "102").putExtra("name", "酒友小李"));
		final XListView lv = (XListView) c.findViewById(R.id.msgchat_listview);
		EditText box = (EditText) c.findViewById(R.id.msgchat_text);
		P.click(c, R.id.msgchat_send);
		// Sending an empty box only shows the toast; nothing is posted.
		Phone.toast("消息不能为空！");

		box.setText("周六见");
		P.click(c, R.id.msgchat_face);
		assertEquals(View.VISIBLE, c.findViewById(R.id.msg_feel_face).getVisibility());
		// The face panel is a child activity registered as "face" in the chat's
		// LocalActivityManager. face_4 appends "[表情4]" to the text already typed.
		Activity faces = c.getLocalActivityManager().getActivity("face");
		faces.findViewById(R.id.face_4).performClick();
		assertEquals("周六见[表情4]", box.getText().toString());
		P.click(c, R.id.msgchat_send);
		assertTrue(Phone.until(() -> Phone.count(lv) == 3));
		// After a successful send the box is cleared, and the server then holds three messages.
		assertEquals("", box.getText().toString());
		assertEquals("[你好，周末一起品酒吗？, 好啊，带上那瓶拉菲！, 周六见[表情4]]", server("102").toString());

		Phone.offline();
		box.setText("还在吗");
		P.click(c, R.id.msgchat_send);
		Phone.toast(P.netFail());
		// Offline, a send shows the network-failure toast and the server count stays at three.
		assertEquals(3, server("102").size());
	}

	@Test
	public void chatDeletesOneOrSeveralMessages() throws Exception {
		// uid 102 posts a URL-encoded third message, so the conversation starts with three rows.
		P.get("msg.publish_msg&uid=102&touid=101&msg=%E5%86%8D%E8%A7%81");
		final Message_chatView c = chat(Phone.intent(Message_chatView.class).putExtra("touid", "102").putExtra("name", "酒友小李"));
		final XListView lv = (XListView) c.findViewById(R.id.msgchat_listview);
		assertEquals(3, Phone.count(lv));

		P.longPressRow(lv, 0);
		menu(0);
		assertTrue(Phone.until(() -> Phone.count(lv) == 2));
		// Only the long-pressed first message is deleted; the server keeps the other two.
		assertEquals("[好啊，带上那瓶拉菲！, 再见]", server("102").toString());

		P.longPressRow(lv, 0);
		menu(1);
		assertEquals(View.VISIBLE, c.findViewById(R.id.msg_footer_delete).getVisibility());
		P.click(c, R.id.msgchat_delete_ok);
		// Confirming multi-delete with nothing checked shows a toast and deletes nothing.
		Phone.toast("请选择您要删除的内容！");
		P.row(lv, 1).findViewById(R.id.msghcat_item_deletestate).performClick();
		P.rows(lv);
		assertEquals("1", P.text(c, R.id.msgchat_delete_num).getText().toString());
		P.click(c, R.id.msgchat_selectall);
		Phone.run(200);
		// One checked row shows "1", and select-all raises the count to "2", covering both
		// remaining rows.
		assertEquals("2", P.text(c, R.id.msgchat_delete_num).getText().toString());
		P.click(c, R.id.msgchat_delete_ok);
		assertTrue(Phone.until(() -> Phone.count(lv) == 0));
		assertEquals("[]", server("102").toString());
		// the other side keeps its copy
		assertEquals(3, ((JSONArray) P.get("msg.get_msg&uid=102&to_uid=101")).length());
	}

	@Test
	public void chatOfflineSaysSoAndADismissedMenuSelectsNothing() throws Exception {
		Phone.offline();
		Message_chatView off = Phone.open(Message_chatView.class, Phone.intent(Message_chatView.class).putExtra("touid", "102").putExtra("name", "酒友小李"));
		// The chat is opened offline, so the first load shows the network-failure toast. Once back
		// online, the refresh button loads the two messages.
		Phone.toast(P.netFail());
		Phone.online();
		P.click(off, R.id.msgchat_refresh);
		final XListView ol = (XListView) off.findViewById(R.id.msgchat_listview);
		assertTrue(Phone.until(() -> Phone.count(ol) == 2));

		final Message_chatView c = chat(Phone.intent(Message_chatView.class).putExtra("touid", "102").putExtra("name", "酒友小李"));
		final XListView lv = (XListView) c.findViewById(R.id.msgchat_listview);
		P.longPressRow(lv, 0);
		// A cancelled menu deletes nothing. Deleting row 1 afterwards leaves only the first
		// message, both in the list and on the server.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		P.longPressRow(lv, 1);
		menu(0);
		assertTrue(Phone.until(() -> Phone.count(lv) < 2));
		Phone.run(300);
		assertEquals("[你好，周末一起品酒吗？]", contents(lv).toString());
		assertEquals("[你好，周末一起品酒吗？]", server("102").toString());
	}
}
