package com.melriNor.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		v.performClick();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Empties ImageLoader's static memory cache, which outlives the files of earlier tests, as a newly started app has it. */
	static void freshImageCache() throws Exception {
		java.lang.reflect.Field f = com.melriNor.util.ImageLoader.class.getDeclaredField("memoryCache");
		f.setAccessible(true);
		((android.util.LruCache<?, ?>) f.get(null)).evictAll();
	}
}
