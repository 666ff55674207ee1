/*
 * Tests the wine search box on the home tab and on the result screen, and the result screen
 * itself. history taps the box and waits until every history item has a row view. suggest types a
 * term and waits for suggestion rows. result opens SearchWineResultView with searchContent and
 * waits for either the data panel or the no-data panel. The tests follow a history kept newest
 * first without duplicates, suggestions that arrive after the text was cleared and stay hidden,
 * offline taps that only toast, results paged ten at a time, and recommendations when nothing is
 * found.
 */
package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.jiuku.JiukulistActivity;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.ui.view.XListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wine search: the home box (suggestions, history), the result screen and its search widget. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void up() {
		H.up();
	}

	/**
	 * Sends only the key-down of Enter, which is enough to make the box search.
	 */
	static void enter(EditText et) {
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Opens the box and waits for the history list. */
	static ListView history(Activity a) throws Exception {
		// Tapping the box opens the history panel. The wait ends when the child count equals the
		// item count, so every history entry has been bound.
		H.tap(a, R.id.edittext_saoma_notfind_search2);
		ListView l = a.findViewById(R.id.home_search_history_listview);
		assertTrue(shown(a, R.id.home_search_history_background));
		Phone.until(() -> l.getChildCount() == l.getCount());
		return l;
	}

	static ListView suggest(Activity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.edittext_saoma_notfind_search2)).setText(text);
		ListView l = a.findViewById(R.id.home_search_listview);
		// Throws when no suggestion row appears within Phone.until's wait, naming the term.
		if (!Phone.until(() -> l.isShown() && l.getChildCount() > 0)) throw new AssertionError("no suggestions for " + text);
		return l;
	}

	@Test
	public void homeBoxSuggestsSearchesAndKeepsTheHistoryNewestFirst() throws Exception {
		HomeView home = H.home();
		EditText et = home.findViewById(R.id.edittext_saoma_notfind_search2);
		assertFalse(shown(home, R.id.home_search_history_background));
		ListView hist = history(home);
		assertTrue(shown(home, R.id.btn_saoma_notfind_cancel));
		assertFalse(shown(home, R.id.home_saomiao));
		assertFalse("nothing to clear yet", shown(home, R.id.rel_clear_history));
		// Enter on an empty box starts nothing and only shows the toast asking for a wine name.
		enter(et);
		assertEquals("请输入要搜索的酒名", Phone.toast());

		ListView sug = suggest(home, "拉菲");
		assertEquals("拉菲古堡 Chateau Lafite Rothschild|", H.rows(sug));
		// With text in the box, the cancel button reads 搜索 and starts a search.
		assertEquals("搜索", ((TextView) home.findViewById(R.id.btn_saoma_notfind_cancel)).getText().toString());
		H.tapRow(sug, 0);
		assertEquals("1001", Phone.started(home, WineDetailsView.class).getStringExtra("id"));
		// A search started from the box clears the text and hides the search panel.
		H.tap(home, R.id.btn_saoma_notfind_cancel);
		assertEquals("拉菲", Phone.started(home, SearchWineResultView.class).getStringExtra("searchContent"));
		assertFalse(shown(home, R.id.home_search_lin_background));
		assertEquals("", et.getText().toString());

		history(home);
		suggest(home, "奔富");
		enter(et);
		assertEquals("奔富", Phone.started(home, SearchWineResultView.class).getStringExtra("searchContent"));
		hist = history(home);
		assertEquals("奔富|拉菲|", H.rows(hist));
		assertTrue(shown(home, R.id.rel_clear_history));

		// Tapping the second history row searches for "拉菲" and moves it to the top.
		H.tapRow(hist, 1);
		assertEquals("拉菲", Phone.started(home, SearchWineResultView.class).getStringExtra("searchContent"));
		hist = history(home);
		assertEquals("a tapped term moves to the top", "拉菲|奔富|", H.rows(hist));
		// Searching "奔富" again keeps two entries, because a repeated term is not added a second
		// time.
		suggest(home, "奔富");
		H.tap(home, R.id.btn_saoma_notfind_cancel);
		Phone.started(home, SearchWineResultView.class);
		hist = history(home);
		assertEquals("no duplicates", 2, hist.getCount());

		// 取消 and Back close the open search; clearing empties the history.
		H.tap(home, R.id.btn_saoma_notfind_cancel);
		assertFalse(shown(home, R.id.home_search_history_background));
		assertTrue(shown(home, R.id.home_saomiao));
		history(home);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shown(home, R.id.home_search_history_background));
		assertFalse(shown(home, R.id.btn_saoma_notfind_cancel));
		history(home);
		// Clearing empties the list already held in hist, and the history is still empty when the
		// box is opened again.
		H.tap(home, R.id.bt_clear_search_history);
		Phone.run(100);
		assertEquals(0, hist.getCount());
		H.tap(home, R.id.btn_saoma_notfind_cancel);
		assertEquals(0, history(home).getCount());
	}

	@Test
	public void staleSuggestionsStayHiddenAndOfflineTapsOnlyToast() throws Exception {
		HomeView home = H.home();
		EditText et = home.findViewById(R.id.edittext_saoma_notfind_search2);
		history(home);
		// Types "玛" and clears it at once. Even after 800 ms, the reply for "玛" must not bring up
		// the suggestion list over the history panel.
		et.setText("玛");
		et.setText("");
		Phone.run(800);
		assertFalse("a reply after the text was cleared is not shown", shown(home, R.id.home_search_listview));
		assertTrue(shown(home, R.id.home_search_history_background));

		ListView sug = suggest(home, "玛歌");
		Phone.offline();
		// Offline, tapping a suggestion and pressing the search button each only show net_fail.
		H.tapRow(sug, 0);
		assertEquals(home.getString(R.string.net_fail), Phone.toast());
		H.tap(home, R.id.btn_saoma_notfind_cancel);
		assertNull(Phone.next(home));
		assertEquals(home.getString(R.string.net_fail), Phone.toast());
	}

	static SearchWineResultView result(String term) throws Exception {
		SearchWineResultView a = Phone.open(SearchWineResultView.class,
				Phone.intent(SearchWineResultView.class).putExtra("searchContent", term));
		Phone.until(() -> shown(a, R.id.lin_data) || shown(a, R.id.scr_nodata));
		return a;
	}

	@Test
	public void resultsListTenAPageAndOpenTheWine() throws Exception {
		// The stub has 11 wines for "a", and the first page shows ten of them, not counting the
		// list's header and footer.
		SearchWineResultView a = result("a");
		assertEquals("与\" a \"相关的酒款共有11款", ((TextView) a.findViewById(R.id.txt_data_tishi)).getText().toString());
		assertEquals("a", ((EditText) a.findViewById(R.id.edittext_saoma_notfind_search2)).getText().toString());
		final XListView l = a.findViewById(R.id.recomend_listview11);
		assertEquals(10, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
		assertTrue(Phone.texts(l).toString(), Phone.texts(l).contains("拉菲古堡"));

		// The load-more control is child 0 of the footer view the adapter gives at the last
		// position. The list is scrolled to its end so that control is shown and can take the tap.
		final View more = ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
		l.setSelection(l.getCount() - 2);
		Phone.run(100);
		l.scrollListBy(l.getHeight());
		Phone.until(() -> more.isShown());
		H.tap(more);
		// The second page adds the one remaining wine, and the control hides because there is no
		// further page.
		assertTrue(Phone.until(() -> l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 11));
		assertFalse("the last page", more.isShown());

		// Data row 10 is the eleventh wine, the one loaded by the second page.
		H.tapRow(l, 10);
		assertEquals("20000003", Phone.started(a, WineDetailsView.class).getStringExtra("id"));
	}

	@Test
	public void noResultShowsSuggestionsAndTheWayOn() throws Exception {
		SearchWineResultView a = result("香槟王");
		assertEquals("抱歉,没有找到与\" 香槟王 \"相关的酒款", ((TextView) a.findViewById(R.id.txt_tishi_nodata)).getText().toString());
		assertFalse(shown(a, R.id.lin_data));
		ViewGroup rows = a.findViewById(R.id.listview_nodate);
		// With no results, four recommended wines are listed. Tapping the fourth opens 1007 with
		// from "other".
		assertEquals("the recommended wines", 4, rows.getChildCount());
		assertTrue(Phone.texts(rows).contains("云雾之湾长相思"));
		H.tap(rows.getChildAt(3));
		Intent i = Phone.started(a, WineDetailsView.class);
		assertEquals("1007", i.getStringExtra("id"));
		assertEquals("other", i.getStringExtra("from"));
		H.tap(a, R.id.loadmore_wine);
		Phone.started(a, JiukulistActivity.class);
		// search_again only finishes the result screen.
		H.tap(a, R.id.search_again);
		assertTrue(a.isFinishing());
	}

	@Test
	public void theResultScreensSearchWidgetSearchesAgainAndLeaves() throws Exception {
		SearchWineResultView a = result("拉菲");
		EditText et = a.findViewById(R.id.edittext_saoma_notfind_search2);
		assertEquals("拉菲", et.getText().toString());
		// Emptying the prefilled box shows the history panel, and its list is left with no rows
		// here.
		et.setText("");
		assertTrue(shown(a, R.id.home_search_history_background));
		Phone.until(() -> ((ListView) a.findViewById(R.id.home_search_history_listview)).getChildCount() == 0);
		ListView sug = suggest(a, "Margaux");
		assertEquals("玛歌酒庄 Chateau Margaux|", H.rows(sug));
		H.tapRow(sug, 0);
		Intent i = Phone.started(a, WineDetailsView.class);
		assertEquals("1002", i.getStringExtra("id"));
		// After a suggestion tap, the term stays in the box, so Enter searches "Margaux".
		enter(et);
		assertEquals("Margaux", Phone.started(a, SearchWineResultView.class).getStringExtra("searchContent"));
		H.tap(a, R.id.home_saomiao);
		// The scan button on the result screen sends no tag, unlike the home tab's "home".
		assertNull(Phone.started(a, SaoMaActivity.class).getStringExtra("tag"));
		history(a);
		et.setText("奔富");
		H.tap(a, R.id.btn_saoma_notfind_cancel);
		assertEquals("奔富", Phone.started(a, SearchWineResultView.class).getStringExtra("searchContent"));
		ListView hist = history(a);
		// The history lists the latest search first, and a term typed by hand counts the same as
		// one picked from the list.
		assertEquals("奔富|Margaux|", H.rows(hist));

		H.tap(a, R.id.btn_saoma_notfind_cancel);
		assertFalse(shown(a, R.id.home_search_history_background));
		H.tap(a, R.id.recomendlist_mbt_back);
		assertTrue(a.isFinishing());
	}
}
