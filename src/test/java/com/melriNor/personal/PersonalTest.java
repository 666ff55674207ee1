/*
 * Tests the launcher's personal tab for the signed-in user: the profile and counts it shows, the
 * screens its rows start, how opening an inbox clears a badge on the server, and its behaviour
 * without a network. The tab helper opens the launcher with tabid 3 and takes its current activity
 * as the tab. The shown helper reads a view's text only when it is visible and gives a dash
 * otherwise, so hidden badges compare as "-". The last test builds the launcher through an
 * ActivityController so it can pause and resume it, the way a return from another screen reaches
 * the tab.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.personal.PersonalEditView;
import com.melriNor.ui.personal.PersonalView;
import java.util.List;
import org.json.JSONObject;
import android.app.Instrumentation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The personal tab: the signed-in user's profile, counts and "new" badges, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	@Before
	public void up() {
		P.up();
	}

	/** The launcher opened on its personal tab (tabid 3, as screens return to it), with the profile loaded. */
	static PersonalView tab(String name) throws Exception {
		// The tab under test is the launcher's current activity, so it runs inside its host.
		MainTableView main = Phone.open(MainTableView.class, Phone.intent(MainTableView.class).putExtra("tabid", 3));
		PersonalView p = (PersonalView) main.getCurrentActivity();
		// Waiting for the user's name is how the helper knows the profile has loaded.
		Phone.see(p, name);
		return p;
	}

	private static String shown(PersonalView p, int id) {
		View v = p.findViewById(id);
		// A hidden view reads as "-", so a hidden badge can't pass for a shown zero.
		return v.getVisibility() == View.VISIBLE ? P.text(p, id).getText().toString() : "-";
	}

	@Test
	public void tabShowsProfileCountsAndBadges() throws Exception {
		PersonalView p = tab("品酒师小王");
		List<String> t = Phone.texts(p);
		assertTrue(t.toString(), t.contains("波尔多爱好者，喜欢老年份的赤霞珠。"));
		int[] counts = { R.id.personal_fans_num, R.id.personal_scan_count_num, R.id.personal_carWine_num,
				R.id.personal_carPerson_num, R.id.personal_mytestintnote_num, R.id.personal_mylike_num, R.id.personal_mydraftbox_num };
		StringBuilder sb = new StringBuilder();
		for (int id : counts) sb.append(shown(p, id)).append(' ');
		// In the order of the ids above: fans, scans, followed wines, followed people, notes,
		// liked notes and drafts; the drafts count is visible and reads 0.
		assertEquals("2 2 2 1 2 1 0 ", sb.toString());
		// new: praises of my notes, comments to me, messages to me, mentions of me
		assertEquals("2 2 2 2", shown(p, R.id.personal_praise_new) + " " + shown(p, R.id.personal_mycomment_new) + " "
				+ shown(p, R.id.personal_mymessage_new) + " " + shown(p, R.id.personal_myat_new));
		assertEquals(View.VISIBLE, p.findViewById(R.id.personal_expert).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.personal_level).getVisibility());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		PersonalView p = tab("品酒师小王");
		// Each tappable view paired with the simple class name of the screen it must start.
		Object[][] rows = { { R.id.personal_set, "PassActivity" }, { R.id.personal_userimage, "ShopPictureDetailView" },
				{ R.id.personal_edit_view, "PersonalEditView" }, { R.id.personal_fans_view, "Personal_threeView" },
				{ R.id.personal_carWine_view, "Personal_threeView" }, { R.id.personal_carPerson_view, "Personal_threeView" },
				{ R.id.personal_scan_count_view, "MySaoMaActivity" }, { R.id.personal_mytestintnote_view, "Testnote_otherView" },
				{ R.id.personal_mylike_view, "Testnote_otherView" }, { R.id.personal_mydraftbox_view, "DraftView" },
				{ R.id.personal_myshangou_view, "MyShangouView" }, { R.id.personal_myorder_view, "MyorderView" } };
		StringBuilder tags = new StringBuilder();
		for (Object[] r : rows) {
			Phone.tap(p.findViewById((Integer) r[0]));
			Intent it = Phone.started(p);
			assertEquals(r[1], P.cls(it));
			// The identifying extras of every started Intent go into one string checked at the
			// end; a tag counts only when a uid comes with it.
			if (it.hasExtra("tag") && it.getStringExtra("uid") != null) tags.append(it.getStringExtra("tag")).append(it.getStringExtra("uid")).append(' ');
			if (it.hasExtra("title")) tags.append(it.getStringExtra("title")).append(' ');
			if (it.hasExtra("nickname")) tags.append(it.getStringExtra("nickname") + it.getStringExtra("sex")).append(' ');
			if (it.hasExtra("scanCount")) tags.append("scans" + it.getStringExtra("scanCount")).append(' ');
			// Only the file name of the first image path is kept.
			if (it.hasExtra("imglist")) tags.append(it.getStringArrayListExtra("imglist").get(0).replaceAll(".*/", "")).append(' ');
		}
		// In row order: avatar file, nickname plus sex from the edit row, the three list tags each
		// with uid 101, the scan count, then the two note-list titles.
		assertEquals("avatar1.png 品酒师小王0 粉丝101 关注的酒101 关注的人101 scans2 我的酒评 我收藏的酒评 ", tags.toString());
	}

	@Test
	public void openingAnInboxClearsItsBadgeOnTheServer() throws Exception {
		final PersonalView p = tab("品酒师小王");
		// Each entry holds the row to tap, its badge view, the screen it must start, and the user
		// field that must read 0 on the server afterwards.
		Object[][] rows = { { R.id.personal_mymessage_view, R.id.personal_mymessage_new, "Message_listView", "msg_new" },
				{ R.id.personal_myat_view, R.id.personal_myat_new, "At_Activity", "at_new" },
				{ R.id.personal_mycomment_view, R.id.personal_mycomment_new, "CommentActivity", "comment_new" },
				{ R.id.personal_praise_view, R.id.personal_praise_new, "PriseActivity", "new_praise_num" } };
		for (final Object[] r : rows) {
			P.click(p, (Integer) r[0]);
			assertEquals(r[2], P.startedName(p));
			// The badge hides after the tap; the message names the field being checked when this
			// fails.
			assertTrue((String) r[3], Phone.until(() -> p.findViewById((Integer) r[1]).getVisibility() == View.GONE));
			// Reads the user record straight from the API, so the clearing is checked on the
			// server and not only in the view.
			JSONObject u = (JSONObject) P.get("user.get&uid=101&self=101");
			assertEquals("0", u.getString((String) r[3]));
		}
		// a new message brings the badge back once the tab reloads
		P.get("msg.publish_msg&uid=102&touid=101&msg=hi");
		P.click(p, R.id.personal_refresh);
		Phone.until(() -> "1".equals(shown(p, R.id.personal_mymessage_new)));
		assertEquals("1", shown(p, R.id.personal_mymessage_new));
	}

	@Test
	public void zeroCountsOpenTheEmptyScreensAndFailuresShowAToast() throws Exception {
		// Signs in as user 103, who has no fans and follows no wine.
		Phone.login("zhao@mail.example");
		PersonalView p = tab("赵老师");
		Phone.tap(p.findViewById(R.id.personal_fans_view));
		assertEquals("Personal_NoFunsView", P.startedName(p));
		Phone.tap(p.findViewById(R.id.personal_carWine_view));
		assertEquals("Wine_NoGuanZhuView", P.startedName(p));
		Phone.tap(p.findViewById(R.id.personal_carPerson_view));
		// This user does follow people, so that row opens the ordinary list.
		assertEquals("Personal_threeView", P.startedName(p));

		Phone.offline();
		// Offline, the order row shows the net_fail toast and starts nothing, while the settings
		// row still opens its screen.
		P.click(p, R.id.personal_myorder_view);
		Phone.toast(P.netFail());
		assertNull(Phone.next(p));
		P.click(p, R.id.personal_set);
		assertEquals("PassActivity", P.startedName(p));
	}

	@Test
	public void offlineStartLeavesNoProfileUntilARefresh() throws Exception {
		Phone.offline();
		// Starting offline leaves the tab with no profile loaded.
		MainTableView main = Phone.open(MainTableView.class, Phone.intent(MainTableView.class).putExtra("tabid", 3));
		final PersonalView p = (PersonalView) main.getCurrentActivity();
		Phone.toast(P.netFail());
		Phone.online();
		P.click(p, R.id.personal_edit_view);
		// Even back online, editing is refused until a refresh has loaded the profile.
		Phone.toast("暂无用户信息，请刷新后尝试！");
		assertNull(Phone.next(p));
		P.click(p, R.id.personal_refresh);
		Phone.see(p, "品酒师小王");
		P.click(p, R.id.personal_edit_view);
		assertEquals("PersonalEditView", P.startedName(p));
		// a login the server no longer knows: its refusal is shown
		new com.melriNor.been.Logininfo(Phone.app()).setUid("999");
		P.click(p, R.id.personal_refresh);
		Phone.toast("用户不存在");
	}

	/** Back on the launcher: it and, as ActivityGroup.onResume does through its LocalActivityManager, its tab resume
	 * (the test host's LocalActivityManager doesn't pass resume on). */
	private static void resume(ActivityController<MainTableView> c, PersonalView tab) {
		c.pause().resume();
		new Instrumentation().callActivityOnResume(tab);
	}

	@Test
	public void tabReloadsOnlyWhenAScreenAsksForIt() throws Exception {
		// Built through a controller so the test can pause and resume the launcher later.
		ActivityController<MainTableView> c = Robolectric.buildActivity(MainTableView.class,
				Phone.intent(MainTableView.class).putExtra("tabid", 3)).setup();
		final PersonalView p = (PersonalView) c.get().getCurrentActivity();
		Phone.see(p, "品酒师小王");
		// Changes the description on the server without going through the tab.
		P.get("user.update_description&uid=101&description=hello");
		resume(c, p);
		Phone.run(300);
		// A plain resume leaves the old description in place even after 300 ms of clock time.
		assertTrue(Phone.texts(p).contains("波尔多爱好者，喜欢老年份的赤霞珠。"));

		P.click(p, R.id.personal_edit_view);
		PersonalEditView edit = P.follow(PersonalEditView.class, Phone.started(p));
		// Leaving the edit screen by its back button is what makes the next resume reload the tab,
		// so the new description shows.
		P.click(edit, R.id.personal_edit_back);
		resume(c, p);
		Phone.see(p, "hello");
	}
}
