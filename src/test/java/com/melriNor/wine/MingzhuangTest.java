/*
 * Exercises the famous-chateau screens. MingzhuangView hosts embedded list pages for popular,
 * French, American and Italian chateaux, and their rows open MingzhuangDetail with a jiuzhuang
 * string and a JiuZhuangDetailInfo under detail_Info. The French page opens
 * MingzhuangFranceBEDListView, passing a classification name as mingzhuang, and the result is
 * shown either as an expandable list of grouped classes or as a flat list. The detail page fills
 * scores, wines and a photo after it opens, so each check waits with Phone.until before reading
 * views.
 */
package com.melriNor.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.mingzhuang.MingzhuangDetail;
import com.melriNor.ui.mingzhuang.MingzhuangFranceBEDListView;
import com.melriNor.ui.mingzhuang.MingzhuangFranceBEDView;
import com.melriNor.ui.mingzhuang.MingzhuangView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Famous chateaux (名庄): the popular, French, American and Italian lists over the local database, and a chateau's page. */
@RunWith(RobolectricTestRunner.class)
public class MingzhuangTest {
	@Before
	public void up() {
		W.up();
	}

	/** Opens the chateaux as the knowledge screen's 名庄 tile does. */
	static MingzhuangView host() throws Exception {
		// The host waits until the popular list has rows, so every test starts from loaded data.
		MingzhuangView h = Phone.open(MingzhuangView.class, Phone.intent(MingzhuangView.class));
		final ListView remen = (ListView) page(h, "MingzhuangRemenView").findViewById(R.id.jiuzhuang_remen_listview);
		Phone.until(() -> W.rows(remen) > 0);
		return h;
	}

	static Activity page(MingzhuangView h, String id) {
		return h.getLocalActivityManager().getActivity(id);
	}

	/** The chateau page opened from a row of a list. */
	static MingzhuangDetail detail(Activity list) throws Exception {
		// Checks that the last started Intent targets MingzhuangDetail, then starts that same
		// Intent, so the page reads exactly the extras the list put in.
		Intent i = Phone.next(list);
		assertEquals(MingzhuangDetail.class.getName(), i.getComponent().getClassName());
		return Phone.open(MingzhuangDetail.class, i);
	}

	@Test
	public void popularAmericanAndItalianChateaux() throws Exception {
		MingzhuangView h = host();
		Activity remen = page(h, "MingzhuangRemenView");
		ListView lv = (ListView) remen.findViewById(R.id.jiuzhuang_remen_listview);
		assertEquals(11, W.rows(lv));
		List<String> t = W.rowTexts(lv);
		// Row texts hold the Chinese and English names along with group names such as 一级酒庄 and
		// 美国名庄.
		assertTrue(t.toString(), t.contains("拉菲古堡") && t.contains("Chateau Lafite Rothschild") && t.contains("一级酒庄")
				&& t.contains("作品一号") && t.contains("美国名庄"));
		W.tapRow(lv, 0);
		Intent i = Phone.next(remen);
		// From the popular list, jiuzhuang is the chateau's own name and detail_Info is its record
		// with id 1; from the French classes below, jiuzhuang is the class name instead.
		assertEquals("拉菲古堡", i.getStringExtra("jiuzhuang"));
		assertEquals(1, ((JiuZhuangDetailInfo) i.getSerializableExtra("detail_Info")).getId());

		W.click(h, R.id.tv_mingzhuang_three);
		ListView us = (ListView) page(h, "MingzhuangAmericaView").findViewById(R.id.jiuzhuang_meiguo_listview);
		// The American list is counted right after the tab click, with no wait.
		assertEquals(2, W.rows(us));
		assertTrue(W.rowTexts(us).containsAll(java.util.Arrays.asList("作品一号", "啸鹰酒庄")));
		ListView it = (ListView) page(h, "MingzhuangItalyView").findViewById(R.id.jiuzhuang_meiguo_listview);
		assertTrue(W.rowTexts(it).containsAll(java.util.Arrays.asList("西施佳雅酒庄", "奥纳亚酒庄")));
		W.tapRow(it, 1);
		MingzhuangDetail d = detail(page(h, "MingzhuangItalyView"));
		assertTrue(W.shows(d, "奥纳亚酒庄") && W.shows(d, "意大利名庄"));
	}

	@Test
	public void frenchClassifications() throws Exception {
		MingzhuangView h = host();
		W.slide(h, R.id.tv_mingzhuang_two);
		Activity fr = page(h, "MingzhuangFranceBEDView");
		Phone.click(fr, R.id.lin1);
		Intent i = Phone.next(fr);
		// lin1 passes MingzhuangFranceBEDView.str1 as mingzhuang. For that name the list page
		// builds an expandable list of five groups with the first one expanded, and hides the flat
		// jiuzhuang_listview.
		assertEquals(MingzhuangFranceBEDView.str1, i.getStringExtra("mingzhuang"));
		MingzhuangFranceBEDListView a = Phone.open(MingzhuangFranceBEDListView.class, i);
		final ExpandableListView ex = (ExpandableListView) a.findViewById(R.id.jiuzhuanglist_e);
		assertTrue(Phone.until(() -> ex.getExpandableListAdapter() != null));
		assertEquals(5, ex.getExpandableListAdapter().getGroupCount());
		assertTrue(ex.isGroupExpanded(0));
		assertEquals(View.GONE, a.findViewById(R.id.jiuzhuang_listview).getVisibility());
		List<String> t = W.rowTexts(ex);
		assertTrue(W.shows(a, MingzhuangFranceBEDView.str1));
		assertTrue(t.toString(), t.contains("一级酒庄") && t.contains("(5个)")
				&& t.contains("拉菲古堡") && t.contains("五级酒庄"));
		// In the flattened expandable list, position 0 is the expanded first group and position 1
		// is its first child, so this taps the first chateau of that class.
		ex.performItemClick(null, 1, 0);
		Intent c = Phone.next(a);
		assertEquals("一级酒庄", c.getStringExtra("jiuzhuang"));
		assertEquals("拉菲古堡", ((JiuZhuangDetailInfo) c.getSerializableExtra("detail_Info")).getCname());

		// lin2 passes str2, which gets the flat list of two chateaux instead, and a tapped row
		// sends str2 as jiuzhuang.
		Phone.click(fr, R.id.lin2);
		a = Phone.open(MingzhuangFranceBEDListView.class, Phone.next(fr));
		final ListView lv = (ListView) a.findViewById(R.id.jiuzhuang_listview);
		assertTrue(Phone.until(() -> W.rows(lv) == 2));
		assertTrue(W.rowTexts(lv).containsAll(java.util.Arrays.asList("黑教皇酒庄", "侯伯王酒庄")));
		assertTrue(W.shows(a, MingzhuangFranceBEDView.str2));
		W.tapRow(lv, 0);
		assertEquals(MingzhuangFranceBEDView.str2, Phone.next(a).getStringExtra("jiuzhuang"));

		// A name other than these two leaves the flat list empty; with no row to wait for, the
		// looper just runs 500 ms.
		a = Phone.open(MingzhuangFranceBEDListView.class, Phone.intent(MingzhuangFranceBEDListView.class).putExtra("mingzhuang", "勃艮第"));
		Phone.run(500);
		assertEquals(0, W.rows((ListView) a.findViewById(R.id.jiuzhuang_listview)));
	}

	@Test
	public void chateauPageShowsHistoryScoresWinesAndPhoto() throws Exception {
		MingzhuangView h = host();
		Activity remen = page(h, "MingzhuangRemenView");
		W.tapRow((ListView) remen.findViewById(R.id.jiuzhuang_remen_listview), 0);
		MingzhuangDetail d = detail(remen);
		final ViewGroup scores = (ViewGroup) d.findViewById(R.id.score_item);
		// Three score rows mark the detail load as done, so texts are read only after that.
		assertTrue(Phone.until(() -> scores.getChildCount() == 3));
		List<String> t = Phone.texts(d);
		for (String s : new String[] { "拉菲古堡", "Chateau Lafite Rothschild", "一级酒庄", "约112公顷", "约40年", "赤霞珠(71%)",
				"年产量：     约2万箱" })
			assertTrue(s + " in " + t, t.contains(s));
		final ImageView photo = (ImageView) d.findViewById(R.id.img);
		// The photo arrives after the texts, so the drawable is awaited separately.
		assertTrue(Phone.until(() -> photo.getDrawable() != null));

		W.click(d, R.id.bt_history);
		// Each tab button swaps which scroll section is visible: history shows scr_xiangxilishi
		// and hides the introduction section.
		assertEquals(View.VISIBLE, d.findViewById(R.id.scr_xiangxilishi).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.scr_zhuangyuanjeshao).getVisibility());
		Phone.click(d, R.id.bt_pingfen);
		Phone.settle(0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.scr_pingfen).getVisibility());
		t = Phone.texts(d);
		for (String s : new String[] { "正牌拉菲古堡", "副牌拉菲珍宝", "年份", "RP1", "JR2", "2005", "96", "97", "18.5" })
			assertTrue(s + " in " + t, t.contains(s));
		View row = scores.getChildAt(0); // a year's scores lie in one line
		// These comparisons read laid-out positions, so they hold only after the score rows have
		// been measured and placed.
		assertEquals(row.findViewById(R.id.year).getTop(), row.findViewById(R.id.jr2).getTop());
		assertTrue(row.findViewById(R.id.year).getRight() <= row.findViewById(R.id.rp1).getLeft());

		Phone.click(d, R.id.bt_description);
		ViewGroup wines = (ViewGroup) d.findViewById(R.id.listview_jiuinfo);
		// Each wine in listview_jiuinfo has its own mbt_xiangqing button; the page it opens gets
		// from=jiuzhuang along with the wine id.
		Phone.tap(wines.getChildAt(0).findViewById(R.id.mbt_xiangqing));
		Intent i = Phone.next(d);
		assertEquals(WineDetailsView.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("id"));
		assertEquals("jiuzhuang", i.getStringExtra("from"));

		// a chateau the server has no photo of
		W.tapRow((ListView) remen.findViewById(R.id.jiuzhuang_remen_listview), 10);
		d = detail(remen);
		final View img = d.findViewById(R.id.img);
		// When the server has no photo, the img view's background is expected to become the
		// load-fail drawable, which Phone.bg reports by name.
		assertTrue(Phone.until(() -> Phone.bg(img).equals("bg_1855_details_img_loadfail")));
		// The page still shows text, so a missing photo leaves the rest of the page intact.
		assertTrue(Phone.texts(d.getWindow().getDecorView()).size() > 0);
	}
}
