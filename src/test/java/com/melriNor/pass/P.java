package com.melriNor.pass;

import android.app.Activity;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.been.Logininfo;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.pass.view.UiManager;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account and "more" tests: fresh backend, account calls, the next screen, typing, toasts. */
final class P {
	private P() {
	}

	/** A fresh backend, and no step view left over from an earlier test in the shared UiManager. */
	static void up() {
		Phone.server();
		StubServer.reset();
		UiManager.getInstance().clearCache();
	}

	/** Signs in as the login screen does once QQ has answered: openlogin from "5", then authFlag "5". */
	static void qqLogin(String openid, String nickname) {
		String reply = Net.setLogin_Register(Phone.app(), "{\"key\":\"openlogin\",\"condition\":{\"from\":\"5\",\"sns_id\":\""
				+ openid + "\",\"nickname\":" + JSONObject.quote(nickname) + ",\"access_token\":\"T" + openid
				+ "\",\"expires_in\":\"7776000\"},\"limit\":\"1\"}");
		JsonParseUtil.getLoginResult(Phone.app(), reply, 5);
		new Logininfo(Phone.app()).setAuthFlag("5");
	}

	/** Whether the account server takes this account and password. */
	static boolean passwordWorks(String account, String pw) throws Exception {
		String reply = Net.setLogin_Register(Phone.app(), "{\"key\":\"login\",\"condition\":{\"username\":"
				+ JSONObject.quote(account) + ",\"password\":" + JSONObject.quote(pw) + "},\"limit\":\"1\"}");
		return "1".equals(new JSONObject(reply).getString("status"));
	}

	/** What the account server now tells the signed-in user about the account (getinfo's data). */
	static JSONObject info() throws Exception {
		String reply = Net.setLogin_Register(Phone.app(), "{\"key\":\"getinfo\",\"condition\":{\"sid\":\""
				+ new Logininfo(Phone.app()).getSid() + "\"},\"limit\":\"1\"}");
		return new JSONObject(reply).getJSONObject("data");
	}

	/** A phone account made as the register screens make it (number not yet verified, no e-mail). */
	static void newPhoneUser(String mobile) throws Exception {
		Net.setLogin_Register(Phone.app(), "{\"key\":\"mobile_sign_secode\",\"condition\":{\"mobile\":\"" + mobile
				+ "\"},\"limit\":\"1\"}");
		Net.setLogin_Register(Phone.app(), "{\"key\":\"set_sign_password_no_valid\",\"condition\":{\"mobile\":\""
				+ mobile + "\",\"password\":\"123456\"},\"limit\":\"1\"}");
	}

	/** Opens the screen that the activity started last (asserting it is of class c). */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		return Phone.open(c, Phone.next(from, c));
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
		Phone.click(a, id);
		Phone.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		return toast();
	}
}
