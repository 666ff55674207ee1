/*
 * Covers another user's page and the lists opened from it, run as uid 101 on reset data unless a
 * test signs in otherwise. The page helper opens a profile by uid or by name, waits for the shown
 * name and for the notes list to fill, and NoteCommentsTest reuses it. Follow changes are checked
 * both on the page's icon and on the server, through FollowsTest.uids reading a follow list by API
 * query. The last test signs out and finds that following, the fans view and the menu's chat
 * option each start the login screen.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.personal.Persnoan_other_ActView;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.personal.Personal_threeView;
import com.melriNor.ui.view.XListView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's page (from a list row, or by @name), following them, their lists and notes, the … menu. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {
	@Before
	public void up() {
		P.up();
	}

	static Personal_otherView page(String extra, String value, String shownName) throws Exception {
		// The extra key is uid or name; the page is expected to resolve either to the same
		// profile.
		final Personal_otherView o = Phone.open(Personal_otherView.class, Phone.intent(Personal_otherView.class).putExtra(extra, value));
		Phone.see(o, shownName);
		final XListView lv = (XListView) o.findViewById(R.id.personal_other_listview1);
		// The wait's result is not asserted; callers check the list themselves.
		Phone.until(() -> Phone.count(lv) > 0);
		return o;
	}

	@Test
	public void pageShowsProfileAndNotesAndFollowsWithAThrottle() throws Exception {
		final Personal_otherView o = page("uid", "102", "酒友小李");
		XListView lv = (XListView) o.findViewById(R.id.personal_other_listview1);
		List<String> t = Phone.texts(o);
		// Fans, followed people and notes counts of user 102, joined with spaces into one string.
		assertEquals("1 1 2", P.text(o, R.id.personal_other_fans_num).getText() + " " + P.text(o, R.id.personal_other_carPerson_num).getText()
				+ " " + P.text(o, R.id.personal_other_mytestintnote_num).getText());
		assertEquals(2, Phone.count(lv));
		assertTrue(t.toString(), t.contains("适合加冰或调酒。"));
		// Row 0 is note 605, and a row tap starts the note detail with that id.
		P.tapRow(lv, 0);
		Intent note = Phone.started(o);
		assertEquals("Testnote_WineDetail", P.cls(note));
		assertEquals("605", note.getStringExtra("id"));

		// 101 follows 102 already: the first tap unfollows, a quick second tap is refused
		assertEquals(R.drawable.btn_personal_add_guanzhu_ok, FollowsTest.icon(o.findViewById(R.id.personal_other_follow_imagev)));
		P.click(o, R.id.personal_other_follow_view);
		// The second tap follows the first at once and is refused with a toast, so only the
		// unfollow goes through.
		P.click(o, R.id.personal_other_follow_view);
		Phone.toast("稍后再点哦！");
		assertTrue(Phone.until(() -> FollowsTest.icon(o.findViewById(R.id.personal_other_follow_imagev)) == R.drawable.btn_personal_add_guanzhu));
		// After the unfollow, 101's follow list on the server is empty and
		// Personal_threeView.isfollowrefresh is set.
		assertEquals("", FollowsTest.uids("user.follow_list&uid=101&self=101&page=1"));
		assertTrue(Personal_threeView.isfollowrefresh);
		// After 1100 ms of clock time a tap is accepted again and follows 102 once more.
		Phone.run(1100);
		P.click(o, R.id.personal_other_follow_view);
		assertTrue(Phone.until(() -> FollowsTest.icon(o.findViewById(R.id.personal_other_follow_imagev)) == R.drawable.btn_personal_add_guanzhu_ok));
		assertEquals("102", FollowsTest.uids("user.follow_list&uid=101&self=101&page=1"));

		P.click(o, R.id.personal_other_fans_view);
		Intent fans = Phone.started(o);
		// The fans list is started with its tag and the page owner's uid.
		assertEquals("粉丝", fans.getStringExtra("tag"));
		assertEquals("102", fans.getStringExtra("uid"));
	}

	@Test
	public void othersFansListFollowsFromItsRowsAndLeavesTheOwnRowInert() throws Exception {
		// Signed in as 102, the test opens the fans list of user 101, which holds 103 and then
		// 102.
		Phone.login("13800000002");
		Personal_threeView l = Phone.open(Personal_threeView.class, Phone.intent(Personal_threeView.class).putExtra("tag", "粉丝").putExtra("uid", "101"));
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		assertTrue(Phone.until(() -> Phone.count(lv) > 0));
		assertEquals("[赵老师, 酒友小李]", FollowsTest.names(lv).toString());
		// Row 1 is the signed-in user: its follow button is GONE and tapping the row starts
		// nothing.
		assertEquals(android.view.View.GONE, P.row(lv, 1).findViewById(R.id.person_three_follow).getVisibility());
		P.row(lv, 1).performClick();
		assertNull(Phone.next(l));
		assertEquals(R.drawable.btn_personal_add_guanzhu, FollowsTest.icon(P.row(lv, 0).findViewById(R.id.person_three_follow_text)));
		// Following 103 from row 0 flips that row's icon but leaves both rows, and 102's follow
		// list then holds 103 and 101.
		P.row(lv, 0).findViewById(R.id.person_three_follow).performClick();
		assertTrue(Phone.until(() -> FollowsTest.icon(P.row(lv, 0).findViewById(R.id.person_three_follow_text)) == R.drawable.btn_personal_add_guanzhu_ok));
		assertEquals(2, Phone.count(lv));
		assertEquals("103 101", FollowsTest.uids("user.follow_list&uid=102&self=102&page=1"));
	}

	@Test
	public void byNameZeroCountsAndGuests() throws Exception {
		Personal_otherView o = page("name", "赵老师", "赵老师");
		((XListView) o.findViewById(R.id.personal_other_listview1)).scrollListBy(-2000); // a finger scrolls back to the top
		// Lets 100 ms of clock time pass after the scroll before the header views are tapped.
		Phone.run(100);
		Phone.tap(o.findViewById(R.id.personal_other_fans_view));
		Phone.toast("暂无粉丝！");
		Phone.tap(o.findViewById(R.id.personal_other_carWine_view));
		Phone.toast("暂无关注酒!");
		Phone.tap(o.findViewById(R.id.personal_other_carPerson_view));
		// Unlike the two empty counts, the followed-people view starts a list, for uid 103.
		assertEquals("103", Phone.started(o).getStringExtra("uid"));

		// The … menu receives the shown name and the uid as tid.
		P.click(o, R.id.personal_other_action);
		Intent act = Phone.started(o);
		assertEquals("赵老师", act.getStringExtra("name"));
		assertEquals("103", act.getStringExtra("tid"));
		Persnoan_other_ActView menu = P.follow(Persnoan_other_ActView.class, act);
		// choic_photo here starts a chat with the page's user and finishes the menu.
		P.click(menu, R.id.choic_photo);
		Intent chat = Phone.started(menu);
		assertEquals("Message_chatView", P.cls(chat));
		assertEquals("103", chat.getStringExtra("touid"));
		assertTrue(menu.isFinishing());
		menu = P.follow(Persnoan_other_ActView.class, act);
		P.click(menu, R.id.choic_local);
		// choic_local sends a report and is answered with a toast.
		Phone.toast("举报成功！");

		// After signing out, each guarded action below starts the login screen instead of its own.
		Logininfo.loginOut(Phone.app());
		o = page("uid", "102", "酒友小李");
		P.click(o, R.id.personal_other_follow_view);
		Phone.toast("您还未登录，请先登录！");
		assertEquals("LoginActivity", P.startedName(o));
		P.click(o, R.id.personal_other_fans_view);
		assertEquals("LoginActivity", P.startedName(o));
		// The menu is reopened with the earlier Intent, which still names user 103.
		menu = P.follow(Persnoan_other_ActView.class, act);
		P.click(menu, R.id.choic_photo);
		assertEquals("LoginActivity", P.startedName(menu));
	}
}
