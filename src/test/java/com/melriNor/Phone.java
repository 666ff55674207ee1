package com.melriNor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melriNor.been.Logininfo;
import com.melriNor.stubserver.StubServer;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the backend stand-in, waiting for the app's worker threads, and reading a screen as a person would. */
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
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String name = v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
		if (!v.isShown() || !v.getGlobalVisibleRect(r)) throw new AssertionError("a person can't see " + name);
		if (!v.performClick()) throw new AssertionError("no click listener on " + name);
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
