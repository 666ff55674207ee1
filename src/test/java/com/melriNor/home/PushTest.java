/*
 * Sends the push service's broadcast actions through the application and checks what the app does
 * with them. A message's text ends up in Const.EXTRA_MESSAGE, and a method's answer fills
 * Const.RESPONSE_METHOD, RESPONSE_ERRCODE and RESPONSE_CONTENT. A notification click starts
 * MainTableView in a new task, and when that intent is used to build it, the home tab opens
 * CustomActivity with the title and content and clears both push flags.
 */
package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.view.CustomActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The push service's broadcasts: a message, a method's answer, and a tapped notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void up() {
		H.up();
	}

	@Test
	public void messagesAndAnswersAreKept() throws Exception {
		Phone.app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "新酒到货"));
		Phone.run(100);
		// The receivers store what they get in static Const fields, so the test reads those fields
		// after Phone.run has let the broadcast arrive.
		assertEquals("新酒到货", Const.EXTRA_MESSAGE);
		Phone.app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("error_msg", 0).putExtra("content", "{\"response_params\":{}}".getBytes("UTF-8")));
		Phone.run(100);
		assertEquals("method_bind", Const.RESPONSE_METHOD);
		assertEquals(0, Const.RESPONSE_ERRCODE);
		// The content goes out as UTF-8 bytes and is stored back as the same JSON text.
		assertEquals("{\"response_params\":{}}", Const.RESPONSE_CONTENT);
	}

	@Test
	public void aTappedNotificationOpensTheAppAndShowsIt() throws Exception {
		Phone.app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "周末品鉴会").putExtra("notification_content", "本周六下午两点，欢迎参加"));
		Phone.run(100);
		Intent open = org.robolectric.Shadows.shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(MainTableView.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Clearing the shadow's dialogs first means getLatestDialog can only see a dialog raised
		// by this launch.
		ShadowDialog.reset();
		MainTableView main = Robolectric.buildActivity(MainTableView.class, open).setup().get();
		assertFalse("the home tab loads without a progress dialog", ShadowDialog.getLatestDialog() != null);
		assertTrue(main.getCurrentActivity() instanceof HomeView);
		Intent show = Phone.started(main, CustomActivity.class);
		CustomActivity c = Phone.open(CustomActivity.class, show);
		assertEquals("周末品鉴会", ((android.widget.TextView) c.findViewById(R.id.title)).getText().toString());
		assertEquals("本周六下午两点，欢迎参加", ((android.widget.TextView) c.findViewById(R.id.content)).getText().toString());
		// Once the notification has been shown, both static flags on MainTableView are false
		// again.
		assertFalse(MainTableView.is_frompush);
		assertFalse(MainTableView.is_show);
	}
}
