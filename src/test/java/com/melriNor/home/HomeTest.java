package com.melriNor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.melriNor.R;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.set.MicroblogView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.tuan.ProductDetailView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab: banner, shop tiles, category buttons, update check, QQ re-auth, back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void up() {
		H.up();
	}

	static String dot(LinearLayout points, int i) {
		return points.getResources().getResourceEntryName(shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId());
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	@Test
	public void bannerScrollsByItselfAndOpensItsPage() throws Exception {
		HomeView home = H.home();
		final Gallery g = home.findViewById(R.id.image_wall_gallery);
		final LinearLayout points = home.findViewById(R.id.gallery_point_linear);
		assertEquals(View.GONE, home.findViewById(R.id.home_img).getVisibility());
		assertEquals(3, points.getChildCount());
		assertEquals("feature_point_cur", dot(points, 0));
		assertEquals("feature_point", dot(points, 1));

		final int first = g.getSelectedItemPosition();
		assertTrue("scrolled", H.until(() -> g.getSelectedItemPosition() == first + 1));
		assertEquals("feature_point_cur", dot(points, 1));
		assertEquals("feature_point", dot(points, 0));

		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		Intent i = H.started(home, MicroblogView.class);
		assertEquals("http://wine.example/staticpage/20141118/index.html", i.getStringExtra("url"));
		assertEquals("推荐", i.getStringExtra("title"));
	}

	@Test
	public void shopTilesOpenTheirGoodsAndTheFlashSale() throws Exception {
		HomeView home = H.home();
		final ImageView tile = home.findViewById(R.id.home_shangou3);
		assertTrue(H.until(() -> tile.getDrawable() != null));
		touch(tile, MotionEvent.ACTION_DOWN);
		assertNotNull("dimmed", tile.getColorFilter());
		H.pause();
		touch(tile, MotionEvent.ACTION_UP);
		assertNull(tile.getColorFilter());
		assertEquals("503", H.started(home, ProductDetailView.class).getStringExtra("id"));

		H.tap(home, R.id.home_shangou);
		H.started(home, ShangouView.class);
		H.tap(home, R.id.home_shangou_more);
		H.started(home, ShangouView.class);
	}
}
