package com.melriNor.pass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.been.Logininfo;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.pass.view.UiManager;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account and "more" tests: fresh backend, screens, taps, typing, toasts, the next screen. */
final class P {
	private P() {
	}

	/** A fresh backend, and no step view left over from an earlier test in the shared UiManager. */
	static void up() {
		Phone.server();
		StubServer.reset();
		UiManager.getInstance().clearCache();
	}

	/** Signs the account in as the login screen does (password 123456); returns the stored session. */
	static Logininfo login(String account) {
		return Phone.login(account);
	}

	/** Signs in as the login screen does once QQ has answered: openlogin from "5", then authFlag "5". */
	static void qqLogin(String openid, String nickname) {
		String reply = Net.setLogin_Register(app(), "{\"key\":\"openlogin\",\"condition\":{\"from\":\"5\",\"sns_id\":\""
				+ openid + "\",\"nickname\":" + JSONObject.quote(nickname) + ",\"access_token\":\"T" + openid
				+ "\",\"expires_in\":\"7776000\"},\"limit\":\"1\"}");
		JsonParseUtil.getLoginResult(app(), reply, 5);
		new Logininfo(app()).setAuthFlag("5");
	}

	/** Whether the account server takes this account and password. */
	static boolean passwordWorks(String account, String pw) throws Exception {
		String reply = Net.setLogin_Register(app(), "{\"key\":\"login\",\"condition\":{\"username\":"
				+ JSONObject.quote(account) + ",\"password\":" + JSONObject.quote(pw) + "},\"limit\":\"1\"}");
		return "1".equals(new JSONObject(reply).getString("status"));
	}

	/** What the account server now tells the signed-in user about the account (getinfo's data). */
	static JSONObject info() throws Exception {
		String reply = Net.setLogin_Register(app(), "{\"key\":\"getinfo\",\"condition\":{\"sid\":\""
				+ new Logininfo(app()).getSid() + "\"},\"limit\":\"1\"}");
		return new JSONObject(reply).getJSONObject("data");
	}

	/** A phone account made as the register screens make it (number not yet verified, no e-mail). */
	static void newPhoneUser(String mobile) throws Exception {
		Net.setLogin_Register(app(), "{\"key\":\"mobile_sign_secode\",\"condition\":{\"mobile\":\"" + mobile
				+ "\"},\"limit\":\"1\"}");
		Net.setLogin_Register(app(), "{\"key\":\"set_sign_password_no_valid\",\"condition\":{\"mobile\":\""
				+ mobile + "\",\"password\":\"123456\"},\"limit\":\"1\"}");
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static Intent intent(Class<?> c) {
		return new Intent(app(), c);
	}

	static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, intent(c));
	}

	/** Opens the screen that the activity started last (asserting it is of class c). */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent in = next(from, c);
		return open(c, in);
	}

	/** The next screen the activity started, which must be of class c. */
	static Intent next(Activity from, Class<?> c) {
		Intent in = shadowOf(from).getNextStartedActivity();
		if (in == null) throw new AssertionError("no screen started; toast: " + toast());
		if (in.getComponent() == null || !c.getName().equals(in.getComponent().getClassName()))
			throw new AssertionError("started " + in + " instead of " + c.getSimpleName());
		return in;
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		Phone.tap(v);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, or "". */
	static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t;
	}

	/** Taps, then waits until a toast other than the one before shows (for work on the app's threads). */
	static String clickForToast(Activity a, int id) throws Exception {
		ShadowToast.reset();
		click(a, id);
		Phone.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		return toast();
	}

	/** Lets the app's threads and the main looper run, the clock included, until the condition holds. */
	static boolean until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(30);
		}
	}

	/** The phone loses (false) or gets back (true) its network. */
	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(ni);
	}
}
