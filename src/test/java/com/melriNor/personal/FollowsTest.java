/*
 * Covers the fans, followed-people and followed-wines lists that Personal_threeView shows from the
 * personal tab of uid 101. It also covers the three empty-state screens that recommend people and
 * wines to follow. After each UI action the test queries the server, through uids or P.get, to
 * check that the change was stored. Follow buttons are told apart by the drawable resource their
 * background or image was created from. list opens a filled list, names reads the row titles, and
 * icon reads the button state.
 */
package com.melriNor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.personal.Personal_NoFunsView;
import com.melriNor.ui.personal.Personal_NoGuanZhuView;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.personal.Personal_threeView;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.personal.Wine_NoGuanZhuView;
import com.melriNor.ui.view.XListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The own fans, followed people and followed wines, and the empty states with recommendations. */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {
	@Before
	public void up() {
		P.up();
	}

	/** The list the personal tab's count opens. */
	private static Personal_threeView list(int row) throws Exception {
		// The tab belongs to uid 101. The argument is the id of the count view that opens the
		// wanted list. The helper waits for at least one row, so it cannot serve an empty list.
		PersonalView tab = PersonalTest.tab("品酒师小王");
		Phone.tap(tab.findViewById(row));
		final Personal_threeView l = P.follow(Personal_threeView.class, Phone.started(tab));
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		assertTrue(Phone.until(() -> Phone.count(lv) > 0));
		return l;
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		// The first text found in each row is taken as that row's name.
		for (List<String> r : P.rows(lv)) out.add(r.get(0));
		return out;
	}

	/** uids in a user list the server gives. */
	static String uids(String query) throws Exception {
		// Reads the data array and joins each uid with one space, then trims the trailing space.
		// An empty list gives "", and uids 102 then 101 give "102 101".
		JSONArray a = ((JSONObject) P.get(query)).getJSONArray("data");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) sb.append(a.getJSONObject(i).getString("uid")).append(' ');
		return sb.toString().trim();
	}

	static int icon(View v) {
		// Robolectric's shadow reports the resource id the background drawable was created from.
		// This distinguishes the follow and unfollow states without comparing images.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void ownFanIsRemovedAndARowOpensTheFansPage() throws Exception {
		Personal_threeView l = list(R.id.personal_fans_view);
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		assertEquals("粉丝", P.text(l, R.id.person_three_title).getText().toString());
		assertEquals("[赵老师, 酒友小李]", names(lv).toString());
		// On the fans list, each row's button carries the remove icon rather than a follow icon.
		assertEquals(R.drawable.btn_fans_remove, icon(P.row(lv, 0).findViewById(R.id.person_three_follow_text)));

		P.row(lv, 1).performClick();
		Intent it = Phone.started(l);
		assertEquals("Personal_otherView", P.cls(it));
		// Row 1 opens the user page of uid 102.
		assertEquals("102", it.getStringExtra("uid"));

		P.row(lv, 0).findViewById(R.id.person_three_follow).performClick();
		// After the first fan is removed, one row remains, and the server's fans list for 101
		// holds only 102.
		assertTrue(Phone.until(() -> Phone.count(lv) == 1));
		assertEquals("[酒友小李]", names(lv).toString());
		assertEquals("102", uids("user.fans_list&uid=101&self=101&page=1"));
	}

	@Test
	public void listReloadsAfterAFollowChangedOnAUsersPage() throws Exception {
		PersonalView tab = PersonalTest.tab("品酒师小王");
		Phone.tap(tab.findViewById(R.id.personal_carPerson_view));
		// The list is built through an ActivityController so the test can pause, stop, restart and
		// resume the same instance.
		ActivityController<Personal_threeView> c = Robolectric.buildActivity(Personal_threeView.class, Phone.started(tab)).setup();
		final XListView lv = (XListView) c.get().findViewById(R.id.person_three_listview);
		assertTrue(Phone.until(() -> Phone.count(lv) == 1));
		P.row(lv, 0).performClick();
		// The list is stopped before the user page opens, like a screen left in the background.
		c.pause().stop();
		final Personal_otherView o = OtherUserTest.page("uid", Phone.started(c.get()).getStringExtra("uid"), "酒友小李");
		P.click(o, R.id.personal_other_follow_view);
		// The test waits for the static flag Personal_threeView.isfollowrefresh to be set by the
		// unfollow before it brings the list back.
		assertTrue(Phone.until(() -> Personal_threeView.isfollowrefresh));
		// After restart and resume, the list must drop to zero rows, because its only followed
		// person was unfollowed.
		c.restart().resume();
		assertTrue(Phone.until(() -> Phone.count(lv) == 0));
	}

	@Test
	public void followedPersonIsUnfollowedAndFollowedAgain() throws Exception {
		Personal_threeView l = list(R.id.personal_carPerson_view);
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		assertEquals("[酒友小李]", names(lv).toString());
		assertEquals(R.drawable.btn_personal_add_guanzhu_ok, icon(P.row(lv, 0).findViewById(R.id.person_three_follow_text)));
		P.row(lv, 0).findViewById(R.id.person_three_follow).performClick();
		// The first click switches to the plain add icon, and the server's follow list becomes "".
		// The second click restores the ok icon and uid 102.
		assertTrue(Phone.until(() -> icon(P.row(lv, 0).findViewById(R.id.person_three_follow_text)) == R.drawable.btn_personal_add_guanzhu));
		assertEquals("", uids("user.follow_list&uid=101&self=101&page=1"));
		P.row(lv, 0).findViewById(R.id.person_three_follow).performClick();
		assertTrue(Phone.until(() -> icon(P.row(lv, 0).findViewById(R.id.person_three_follow_text)) == R.drawable.btn_personal_add_guanzhu_ok));
		assertEquals("102", uids("user.follow_list&uid=101&self=101&page=1"));
	}

	@Test
	public void followedWinesOpenTheWineAndCanBeUnfollowed() throws Exception {
		Personal_threeView l = list(R.id.personal_carWine_view);
		final XListView lv = (XListView) l.findViewById(R.id.person_three_listview);
		List<List<String>> rows = P.rows(lv);
		assertEquals(2, rows.size());
		assertEquals("云雾之湾长相思", rows.get(0).get(0));
		assertEquals("拉菲古堡", rows.get(1).get(0));

		P.tapRow(lv, 1);
		Intent it = Phone.started(l);
		assertEquals("WineDetailsView", P.cls(it));
		assertEquals("1001", it.getStringExtra("id"));
		assertEquals("other", it.getStringExtra("from"));

		// The button with the buy id on row 0 unfollows that wine. Its icon becomes
		// btn_wine_add_guanzhu, and the server keeps only wine 1001, the wine in row 1.
		P.row(lv, 0).findViewById(R.id.jiuku_item_mbt_buy).performClick();
		assertTrue(Phone.until(() -> icon(P.row(lv, 0).findViewById(R.id.jiuku_item_mbt_buy)) == R.drawable.btn_wine_add_guanzhu));
		// The followed-wines action answers with a bare array. The user lists instead nest theirs
		// under data.
		JSONArray left = (JSONArray) P.get("wine.get_follow_wine_v28&uid=101&self=101&page=1");
		assertEquals(1, left.length());
		assertEquals("1001", left.getJSONObject(0).getString("id"));
	}

	@Test
	public void emptyStatesRecommendPeopleAndWinesToFollow() throws Exception {
		// Logs in an account without fans or follows; the queries below address it as uid 103.
		Phone.login("zhao@mail.example");
		Personal_NoFunsView nf = Phone.open(Personal_NoFunsView.class);
		Phone.tap(nf.findViewById(R.id.layout_writeWine));
		// The write button on the no-fans screen starts AddView.
		assertEquals("AddView", P.startedName(nf));

		final Personal_NoGuanZhuView np = Phone.open(Personal_NoGuanZhuView.class);
		final ListView pl = (ListView) np.findViewById(R.id.listview_personal_no_guanzhu);
		assertTrue(Phone.until(() -> Phone.count(pl) > 0));
		assertEquals("[品酒师小王, 酒友小李, 赵老师]", names(pl).toString());
		final ImageButton pb = (ImageButton) P.row(pl, 1).findViewById(R.id.btn_personal_Noguanzhu_item);
		pb.performClick();
		assertTrue(Phone.until(() -> shadowOf(pb.getDrawable()).getCreatedFromResId() == R.drawable.btn_personal_add_guanzhu_ok));
		// After row 1, uid 102, is followed, the server lists 102 ahead of 101 for uid 103.
		assertEquals("102 101", uids("user.follow_list&uid=103&self=103&page=1"));
		P.row(pl, 1).performClick();
		assertEquals("102", Phone.started(np).getStringExtra("uid"));

		final Wine_NoGuanZhuView nw = Phone.open(Wine_NoGuanZhuView.class);
		final ListView wl = (ListView) nw.findViewById(R.id.listview_wine_no_guanzhu);
		assertTrue(Phone.until(() -> Phone.count(wl) > 0));
		String first = P.rows(wl).get(0).get(0);
		final ImageButton wb = (ImageButton) P.row(wl, 0).findViewById(R.id.btn_wine_Noguanzhu_item);
		wb.performClick();
		assertTrue(Phone.until(() -> shadowOf(wb.getDrawable()).getCreatedFromResId() == R.drawable.btn_wine_add_guanzhu_ok));
		JSONArray mine = (JSONArray) P.get("wine.get_follow_wine_v28&uid=103&self=103&page=1");
		// The first recommended wine's name must match the first entry of 103's followed wines.
		// Tapping that row passes the same id, with from set to "关注".
		assertEquals(first, mine.getJSONObject(0).getString("cname"));
		P.row(wl, 0).performClick();
		Intent it = Phone.started(nw);
		assertEquals(mine.getJSONObject(0).getString("id"), it.getStringExtra("id"));
		assertEquals("关注", it.getStringExtra("from"));
	}
}
