package com.melriNor.saoma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.saoma.SaoMaMyFindEndActivity;
import com.melriNor.ui.saoma.SaoMaMyFindIngActivity;
import com.melriNor.ui.saoma.SaoMaMyFindNoActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Helpers of the scan tests: fresh backend, the next screen, the camera's surface, label photos, taps. */
final class S {
	private S() {
	}

	/** Fresh seed data; the home screen has measured the phone (as HomeView leaves Const). */
	static void up() {
		Phone.server();
		StubServer.reset();
		Phone.measured();
		// Screens of an earlier test stay in these statics (one class loader for a test class).
		MySaoMaActivity.instance = null;
		SaoMaMyFindEndActivity.instanceActivity = null;
		SaoMaMyFindIngActivity.instance = null;
		SaoMaMyFindNoActivity.instance = null;
	}

	/** Opens the screen an activity started, with the Intent it sent. */
	static <T extends Activity> T follow(Activity from, Class<T> c) throws Exception {
		return Phone.open(c, Phone.started(from, c));
	}

	/** The phone shows the preview: the surface of the camera screen comes up. */
	static void surface(Activity a) {
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.mSurfaceView);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
			cb.surfaceChanged(sv.getHolder(), 0, sv.getWidth(), sv.getHeight());
		}
	}

	/** A photo file of the label image of the backend's data (label_<wine>.png, note1.png ...). */
	static File photo(String name) throws Exception {
		File f = new File(Phone.app().getCacheDir(), "photo_" + name);
		Files.copy(Paths.get("stubs", "data", "img", name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** A photo file: the left part white, the rest the colour of the label image (a label beside a white wall). */
	static File besideWall(String label) throws Exception {
		Bitmap l = BitmapFactory.decodeFile(Paths.get("stubs", "data", "img", label).toString());
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		c.drawBitmap(l, null, new Rect(100, 0, 200, 200), null);
		File f = new File(Phone.app().getCacheDir(), "wall_" + label);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/** A photo of a label: the label image filling a 640x480 JPEG. */
	static byte[] lens(String label) {
		Bitmap l = BitmapFactory.decodeFile(Paths.get("stubs", "data", "img", label).toString());
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(l, 640, 480, true).compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	/** Drags a finger on a view from one point to another. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Taps a view as a person would: it must be shown and take taps. */
	static void tap(View v) {
		if (!v.isShown() || !v.isClickable()) throw new AssertionError("can't tap " + Phone.name(v));
		if (!v.performClick()) throw new AssertionError("no click listener on " + Phone.name(v));
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}
}
