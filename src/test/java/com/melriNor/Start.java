package com.melriNor;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import com.melriNor.ui.main.MainTableView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program on Robolectric, its host here (the README's start command):
 * mvn -B test -Dtest=Start -Dtabid=0 -Dsurefire.failIfNoSpecifiedTests=false
 * The backend stand-in comes up, the launcher starts through its Application, the window is drawn to
 * target/start-tab&lt;tabid&gt;.png and the texts on screen are printed. Not a test: surefire runs it only when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Phone.server();
		int tabid = Integer.getInteger("tabid", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTableView.class).putExtra("tabid", tabid);
		TabActivity main = Robolectric.buildActivity(MainTableView.class, intent).setup().get();
		Phone.settle(4000);
		Activity tab = main.getCurrentActivity();
		String file = "target/start-tab" + tabid + ".png";
		Phone.shot(main.getWindow().getDecorView(), file);
		System.out.println("Started " + main.getClass().getSimpleName() + ", tab " + tabid + ": "
				+ (tab == null ? "none" : tab.getClass().getSimpleName()) + "; drawn to " + file);
		for (String t : Phone.texts(main.getWindow().getDecorView())) System.out.println("  " + t);
	}
}
