package com.melriNor.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.been.Logininfo;
import com.melriNor.util.NetParameters;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Area helpers: puts goods in the cart as the wine page's "加入购物车" does, and reads what a person sees. */
final class Shop {
	private Shop() {
	}

	/** The cart request Ysd_WineDetailsView sends for goodsId delivered to the given address; returns the reply. */
	static JSONObject addToCart(String mid, String goodsId, String position, String address) throws Exception {
		JSONObject addr = new JSONObject().put("province", "北京").put("city", "北京市").put("district", "朝阳区")
				.put("position", position).put("address", address);
		JSONObject goods = new JSONObject().put("goods_id", goodsId).put("quantity", "1").put("cart_type", "common")
				.put("addr", addr);
		JSONObject reply = new JSONObject(NetParameters.getMorder("wine.trade.cart.add",
				new JSONObject().put("mid", mid).put("goods", goods).toString()));
		new Logininfo(RuntimeEnvironment.getApplication()).setCartnum(reply.getJSONObject("data").getString("total_count"));
		return reply;
	}

	/** Text of the latest toast, or "". */
	static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t;
	}

	/** Texts on the activity's window, joined. */
	static String screen(Activity a) {
		return String.join("|", Phone.texts(a.getWindow().getDecorView()));
	}

	/** The control a person taps where word shows: the text itself, or the button or row it lies in. */
	static View shown(Activity a, String word) {
		View v = find(a.getWindow().getDecorView(), word);
		if (v == null) throw new AssertionError("nothing reads " + word + ": " + screen(a));
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		return v;
	}

	private static View find(View v, String word) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(word)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), word);
			if (f != null) return f;
		}
		return null;
	}

	/** A finger on the middle of the view: down and up through the window, as the screen delivers a tap. */
	static void touch(View v) {
		Rect r = new Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(r)) throw new AssertionError("a person can't see " + v);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Empties ImageLoader's static memory cache, which outlives the files of earlier tests, as a newly started app has it. */
	static void freshImageCache() throws Exception {
		java.lang.reflect.Field f = com.melriNor.util.ImageLoader.class.getDeclaredField("memoryCache");
		f.setAccessible(true);
		((android.util.LruCache<?, ?>) f.get(null)).evictAll();
	}
}
