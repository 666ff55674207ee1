/*
 * Exercises the refresh-time store, the keyword history and the famous-winery level query, each
 * built directly on the Robolectric application context with no screen.
 */
package com.melriNor.sqlmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The refresh-time store that every list screen reads, and the keyword history the one-hour-delivery search shows. */
@RunWith(RobolectricTestRunner.class)
public class HistoryStoresTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void freshTimeKeepsOneTimePerScreenAndMode() {
		FreshTimeDBUtil fresh = new FreshTimeDBUtil(ctx);
		fresh.addRecord("HomeView", "1", "1000");
		// A second record for the same screen and mode replaces the first, and mode "2" keeps its
		// own record.
		fresh.addRecord("HomeView", "1", "2000");
		fresh.addRecord("HomeView", "2", "3000");
		assertEquals("2000", fresh.findLastTime("HomeView", "1"));
		assertEquals("3000", fresh.findLastTime("HomeView", "2"));
		long before = System.currentTimeMillis();
		// With no record, findLastTime returns a millisecond time no earlier than the call, so it
		// parses as a long at or after before.
		assertTrue(Long.parseLong(fresh.findLastTime("NearbyView", "1")) >= before);
	}

	@Test
	public void keywordHistoryNewestFirstAndCleared() {
		KwDao kw = new KwDao(ctx);
		kw.add("拉菲");
		kw.add("波尔多");
		// The later add comes first.
		assertEquals(Arrays.asList("波尔多", "拉菲"), kw.findAll());
		kw.deleteAll();
		assertTrue(kw.findAll().isEmpty());
	}

	/** The famous-winery levels (MingzhuangView) read from the wine library database. */
	@Test
	public void aFailedReadLeavesTheWineLibraryFreeForTheNext() {
		// A query on a missing table returns an empty list instead of throwing. The next query, on
		// a new SQList, still returns all 17 levels, so the failed read left the library usable.
		assertTrue(new SQList(ctx).getJiuzhuangFuList("SELECT * FROM no_such_table").isEmpty());
		assertEquals(17, new SQList(ctx).getJiuzhuangFuList("SELECT * FROM level ORDER BY queue ASC").size());
	}
}
