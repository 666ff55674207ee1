package com.melriNor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.stubserver.StubServer;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the backend stand-in, screens, waiting for the app's worker threads (with or without the clock),
 * reading a screen as a person would, toasts, the next screen, the network. */
public final class Phone {
	private Phone() {
	}

	/** Brings up the backend stand-in. Sets up the native graphics runtime and its NIO buffer classes on this
	 * thread first: set up first on one of the app's worker threads (an image decode), it aborts the JVM. Gives the
	 * phone the ANDROID_ID that a phone has and Robolectric lacks. */
	public static void server() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		StubServer.ensureStarted();
	}

	/** Signs a seed user in as LoginActivity does (account API "login", then JsonParseUtil saves Logininfo). */
	public static Logininfo login(String username) {
		Context ctx = RuntimeEnvironment.getApplication();
		String reply = Net.setLogin_Register(ctx, "{\"key\":\"login\",\"condition\":{\"username\":\"" + username
				+ "\",\"password\":\"123456\"},\"limit\":\"1\"}");
		JsonParseUtil.getLoginResult(ctx, reply, 0);
		if (!JsonParseUtil.tag) throw new AssertionError("login failed: " + reply);
		return new Logininfo(ctx);
	}

	/** Sets the screen size in Const as the home screen does when it measures the phone. */
	public static void measured() {
		android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
		Const.SCREEN_WEITH = dm.widthPixels;
		Const.SCREEN_HEIGHT = dm.heightPixels;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static Intent intent(Class<?> c) {
		return new Intent(app(), c);
	}

	public static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	public static <T extends Activity> T open(Class<T> c) {
		return open(c, intent(c));
	}

	/** Lets the main looper run what the app's threads post until the condition holds (10 s at most). */
	public static boolean settle(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(40);
		}
	}

	/** Lets the app's threads and the main looper run for a while. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run, the clock included (postDelayed work), until the condition
	 * holds (10 s at most). */
	public static boolean until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(30);
		}
	}

	/** Lets the app's threads and the main looper run for a while, the clock included. */
	public static void run(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() > end);
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Waits until the screen shows the text. */
	public static void see(final Activity a, final String text) throws Exception {
		if (!until(() -> texts(a).contains(text))) throw new AssertionError("not shown: " + text + " in " + texts(a));
	}

	/** Text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast is the text. */
	public static void toast(final String text) throws Exception {
		if (!until(() -> text.equals(toast()))) throw new AssertionError("no toast " + text + ", last: " + toast());
	}

	/** The next screen the activity started, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The next screen the activity started, which must be of class c. */
	public static Intent next(Activity a, Class<?> c) {
		Intent in = next(a);
		if (in == null) throw new AssertionError("no screen started; toast: " + toast());
		if (in.getComponent() == null || !c.getName().equals(in.getComponent().getClassName()))
			throw new AssertionError("started " + in + " instead of " + c.getSimpleName());
		return in;
	}

	/** Waits until the activity starts a screen and returns its Intent. */
	public static Intent started(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		until(() -> (got[0] = next(a)) != null);
		if (got[0] == null) throw new AssertionError("nothing started by " + a.getClass().getSimpleName());
		return got[0];
	}

	/** Waits until the activity starts a screen, which must be of class c. */
	public static Intent started(Activity a, Class<?> c) throws Exception {
		Intent in = started(a);
		if (!c.getName().equals(in.getComponent().getClassName()))
			throw new AssertionError("started " + in.getComponent().getClassName() + ", not " + c.getName());
		return in;
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The list's data rows as it is laid out now (header and footer left out), each row's shown texts. */
	public static List<List<String>> rows(ListView l) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < l.getChildCount(); i++) {
			int pos = l.getFirstVisiblePosition() + i;
			if (pos < l.getHeaderViewsCount() || pos >= l.getCount() - l.getFooterViewsCount()) continue;
			out.add(texts(l.getChildAt(i)));
		}
		return out;
	}

	/** Opens the screen, then destroys it as leaving it does; true while a receiver of it is still registered. */
	public static boolean listensAfterDestroy(Class<? extends Activity> c, Intent in) throws Exception {
		return listens(Robolectric.buildActivity(c, in).setup().destroy().get());
	}

	/** True while a receiver of the activity (one of its inner classes) is registered. */
	public static boolean listens(Activity a) throws Exception {
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			for (java.lang.reflect.Field f : w.broadcastReceiver.getClass().getDeclaredFields())
				if (f.getName().startsWith("this$")) {
					f.setAccessible(true);
					if (f.get(w.broadcastReceiver) == a) return true;
				}
		return false;
	}

	/** The data rows of a list (header and footer left out). */
	public static int count(ListView l) {
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The name of the drawable resource the view's background was made from, or "". */
	public static String bg(View v) {
		int id = shadowOf(v.getBackground()).getCreatedFromResId();
		return id == 0 ? "" : v.getResources().getResourceEntryName(id);
	}

	/** The view's id name, or the view itself where the code gave it its id. */
	public static String name(View v) {
		return v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
	}

	/** Lets the next guarded tap through (Tools.isFastDoubleClick ignores taps within 800 ms): a person's taps come
	 * further apart. */
	public static void tapAgain() {
		try {
			java.lang.reflect.Field f = com.melriNor.util.Tools.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown TextViews (buttons included) under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0) out.add(t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Taps a view as a person would: it must be shown, have a size and lie on the screen (scrolled to if it is
	 * below the fold), and take taps. */
	public static void tap(View v) {
		Rect r = new Rect();
		if (v.isShown() && !v.getGlobalVisibleRect(r)) {
			shadowOf(Looper.getMainLooper()).idle(); // a view just shown is laid out first
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!v.isShown() || !v.getGlobalVisibleRect(r)) throw new AssertionError("a person can't see " + name(v));
		if (!v.performClick()) throw new AssertionError("no click listener on " + name(v));
	}

	/** Taps the activity's view with that id as a person would (tap). */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		tap(v);
	}

	/** Draws the view to a PNG file. */
	public static void shot(View root, String file) throws Exception {
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream o = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
