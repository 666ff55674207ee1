/*
 * Tests two shop screens that are opened directly with a uid extra: Shop_followView for followed
 * shops and Shop_commentView for the user's own shop comments. Each test waits for the single row,
 * then checks what the row or its name starts. It then removes the item through a dialog and
 * checks the empty view and the server's total of "0".
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.personal.Shop_commentView;
import com.melriNor.ui.personal.Shop_followView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The followed shops and the own shop comments (screens that take the user's uid; nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class MyShopsTest {
	@Before
	public void up() {
		P.up();
	}

	@Test
	public void followedShopOpensAndIsUnfollowed() throws Exception {
		final Shop_followView s = Phone.open(Shop_followView.class, Phone.intent(Shop_followView.class).putExtra("uid", "101"));
		final XListView lv = (XListView) s.findViewById(R.id.shop_follow_list);
		assertTrue(Phone.until(() -> Phone.count(lv) == 1));
		assertEquals("1", P.text(s, R.id.shop_follow_num).getText().toString());
		assertTrue(P.rows(lv).get(0).contains("国贸酒窖"));
		P.tapRow(lv, 0);
		Intent it = Phone.started(s);
		assertEquals("ShopsDetailActivity", P.cls(it));
		assertEquals("301", it.getStringExtra("id"));

		((JiupingApp) Phone.app()).setPersonalFresh(false);
		P.longPressRow(lv, 0);
		// Item 1 of the long-press menu unfollows the shop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Phone.until(() -> s.findViewById(R.id.shop_follow_nodata).getVisibility() == View.VISIBLE));
		// Once the empty view is visible, the list itself must no longer be shown.
		assertTrue(!lv.isShown());
		assertEquals("0", ((JSONObject) P.get("user.get_follow_shops&uid=101&self=101&next_cursor=0")).getString("total"));
		assertTrue(((JiupingApp) Phone.app()).getIsPersonalFresh());
	}

	@Test
	public void ownShopCommentIsDeletedAfterConfirming() throws Exception {
		// Logs in as uid 102, the author of the comment, and opens the screen for that same uid.
		Phone.login("13800000002");
		final Shop_commentView s = Phone.open(Shop_commentView.class, Phone.intent(Shop_commentView.class).putExtra("uid", "102"));
		final XListView lv = (XListView) s.findViewById(R.id.shop_comment_list);
		assertTrue(Phone.until(() -> Phone.count(lv) == 1));
		assertTrue(P.rows(lv).get(0).contains("送货很快，包装完好，店员很专业，值得推荐的一家店。"));
		P.row(lv, 0).findViewById(R.id.shop_cmt_nameView).performClick();
		// Tapping the shop name starts a screen for shop 301.
		assertEquals("301", Phone.started(s).getStringExtra("id"));
		P.row(lv, 0).findViewById(R.id.shop_cmt_delete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除后将不可恢复，是否确定删除？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> s.findViewById(R.id.shop_comment_nodata).getVisibility() == View.VISIBLE));
		assertEquals("0", ((JSONObject) P.get("user.get_comments&uid=102&self=102&next_cursor=0")).getString("total"));

		P.click(s, R.id.shop_comment_near);
		// If the near button raised a new dialog that is showing, its positive button is pressed.
		// The comparison with d skips the delete confirmation from before. Either way, NearbyView
		// must be started.
		if (ShadowAlertDialog.getLatestAlertDialog() != d && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("NearbyView", P.startedName(s));
	}
}
