package com.melriNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.set.SetView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: five tabs, the home screen's banner and shop tiles filled from the server, the tabid extra. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void up() {
		Phone.server();
	}

	@Test
	public void launcherShowsFiveTabsAndTheHomeScreenFilledFromTheServer() throws Exception {
		MainTableView main = Robolectric.buildActivity(MainTableView.class).setup().get();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		for (int id : new int[] { R.id.main_tab_home, R.id.main_tab_testnote, R.id.main_tab_gouwu, R.id.main_tab_personal, R.id.main_tab_more })
			assertTrue(((TextView) main.findViewById(id)).getText().length() > 0);
		final HomeView home = (HomeView) main.getCurrentActivity();
		final Gallery banner = (Gallery) home.findViewById(R.id.image_wall_gallery);
		final int[] tiles = { R.id.home_shangou1, R.id.home_shangou2, R.id.home_shangou3, R.id.home_shangou4, R.id.home_shangou5 };
		assertTrue(Phone.settle(() -> {
			if (banner.getAdapter() == null || banner.getAdapter().getCount() == 0) return false;
			for (int t : tiles)
				if (((ImageView) home.findViewById(t)).getDrawable() == null) return false;
			return true;
		}));
	}

	@Test
	public void tabidPicksTheTabAndTheCartTabAsksForALogin() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainTableView.class).putExtra("tabid", 4);
		MainTableView main = Robolectric.buildActivity(MainTableView.class, it).setup().get();
		assertTrue(main.getCurrentActivity() instanceof SetView);
		main.findViewById(R.id.main_tab_gouwu).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf((android.app.Activity) main).getNextStartedActivity().getComponent().getClassName());
		Phone.login("13800000001");
		main.findViewById(R.id.main_tab_gouwu).performClick();
		Phone.settle(300);
		assertTrue(main.getCurrentActivity() instanceof ShoppingCarActivity);
		assertNotNull(main.getCurrentActivity().getWindow().getDecorView());
	}
}
