/*
 * Checks the 知识 screen and the 活动 page, with the stub backend reset and Phone.measured called
 * before each test. Tapping the chateaux tile opens MingzhuangView, and each of the four page
 * tiles opens MicroblogView with its url and title, read from the intents that get started. One
 * page is then opened directly to check its title bar and the URL its WebView last loaded.
 * Offline, the page tiles only toast, while the chateaux tile still opens.
 */
package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.home.KnowledgeView;
import com.melriNor.ui.home.huodong.HuodongView;
import com.melriNor.ui.mingzhuang.MingzhuangView;
import com.melriNor.ui.set.MicroblogView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 知识: six tiles to the famous chateaux and four knowledge pages; 活动: the campaign page. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
	@Before
	public void up() {
		H.up();
		Phone.measured();
	}

	@Test
	public void tilesOpenTheChateauxAndTheKnowledgePages() throws Exception {
		KnowledgeView k = Phone.open(KnowledgeView.class);
		// The chateaux tile is laid out at half of Const.SCREEN_WEITH.
		assertEquals(com.melriNor.manager.Const.SCREEN_WEITH / 2, k.findViewById(R.id.home_knowlede_mz).getWidth());
		H.tap(k, R.id.home_knowlede_mz);
		Phone.started(k, MingzhuangView.class);
		int[] tiles = { R.id.home_knowlede_cq, R.id.home_knowlede_map, R.id.home_knowlede_pz, R.id.home_knowlede_class };
		String[][] pages = { { "http://region.site.example/wap/index.shtml", "产区" },
				{ "http://region.site.example/map/index.shtml", "葡萄酒产区地图" },
				{ "http://grape.site.example/wap/index.shtml", "葡萄品种" },
				{ "http://public.site.example/knowledge/knowledge.html", "1分钟课程" } };
		// Tile i must send the url and title in row i of pages.
		for (int i = 0; i < tiles.length; i++) {
			H.tap(k, tiles[i]);
			Intent in = Phone.started(k, MicroblogView.class);
			assertEquals(pages[i][0], in.getStringExtra("url"));
			assertEquals(pages[i][1], in.getStringExtra("title"));
		}
		// Opens MicroblogView with the same extras the map tile sends. The title view must show
		// the title, and the WebView must load exactly that url.
		MicroblogView page = Phone.open(MicroblogView.class, new Intent(Phone.intent(MicroblogView.class)).putExtra("url", pages[1][0])
				.putExtra("title", pages[1][1]));
		assertEquals("葡萄酒产区地图", ((TextView) page.findViewById(R.id.textview_web_title)).getText().toString());
		assertEquals(pages[1][0], shadowOf((WebView) page.findViewById(R.id.webview_web)).getLastLoadedUrl());

		H.tap(k, R.id.home_knowlede_back);
		assertTrue(k.isFinishing());
	}

	@Test
	public void offlineThePagesOnlyToast() throws Exception {
		KnowledgeView k = Phone.open(KnowledgeView.class);
		Phone.offline();
		// Offline, a page tile starts nothing and shows net_fail, but MingzhuangView still opens
		// because it needs no network check.
		H.tap(k, R.id.home_knowlede_cq);
		assertNull(Phone.next(k));
		assertEquals(k.getString(R.string.net_fail), Phone.toast());
		H.tap(k, R.id.home_knowlede_mz);
		Phone.started(k, MingzhuangView.class);
	}

	@Test
	public void huodongShowsTheCampaignPage() throws Exception {
		HuodongView h = Phone.open(HuodongView.class);
		assertEquals("精彩活动", ((TextView) h.findViewById(R.id.textview_web_title)).getText().toString());
		assertEquals("http://wine.example/staticpage/huodong/index.html",
				shadowOf((WebView) h.findViewById(R.id.webview_web)).getLastLoadedUrl());
		H.tap(h, R.id.imagebutton_web_back);
		assertTrue(h.isFinishing());
	}
}
