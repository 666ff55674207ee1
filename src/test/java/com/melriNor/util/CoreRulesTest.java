/*
 * Checks the shared plumbing under a Robolectric application, with Phone.server() called before
 * each test. A login reply is parsed into the stored account, while a failed login yields null and
 * a non-empty failMessage. A note list parses into WineInfo beans. The order API accepts a request
 * signed through NetParameters.getMorder but answers 签名错误 to one carrying a fixed sign value.
 */
package com.melriNor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.melriNor.Phone;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.Const;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared core the jobs rest on: replies turned into beans, errors into failMessage, the signed order API. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void up() {
		Phone.server();
	}

	@Test
	public void loginReplySavesTheAccountAndAnErrorReplyGivesItsMessage() {
		String ok = Net.setLogin_Register(ctx, "{\"key\":\"login\",\"condition\":{\"username\":\"13800000001\",\"password\":\"123456\"},\"limit\":\"1\"}");
		// getLoginResult reports success through the static flag JsonParseUtil.tag, so the flag is
		// read right after the call; a fresh Logininfo then reads back the account values the
		// parse stored.
		JsonParseUtil.getLoginResult(ctx, ok, 0);
		assertTrue(JsonParseUtil.tag);
		Logininfo saved = new Logininfo(ctx);
		assertEquals("5001", saved.getMid());
		assertEquals("101", saved.getUid());
		assertEquals("13800000001", saved.getPhoneNum());
		assertFalse(saved.getSid().isEmpty());

		String bad = Net.setLogin_Register(ctx, "{\"key\":\"login\",\"condition\":{\"username\":\"13800000001\",\"password\":\"wrong\"},\"limit\":\"1\"}");
		// A wrong password makes the parse return null, clear tag and fill failMessage; these are
		// static fields shared by every call, so each check must follow the call it belongs to.
		assertNull(JsonParseUtil.getLoginResult(ctx, bad, 0));
		assertFalse(JsonParseUtil.tag);
		assertTrue(JsonParseUtil.failMessage.length() > 0);
	}

	@Test
	public void noteListBecomesWineInfos() {
		// The request string is the method name with Const.token and the page number appended;
		// each parsed bean must come back with its wine name and user nickname filled.
		ArrayList<WineInfo> notes = JsonParseUtil.get_jp(Net.setNet("jiuping.get_jp" + Const.token + "&page=1"), ctx);
		assertFalse(notes.isEmpty());
		WineInfo first = notes.get(0);
		assertFalse(first.getWine_name().isEmpty());
		assertFalse(first.getUser_nick().isEmpty());
	}

	@Test
	public void orderApiTakesTheSignedRequestAndRefusesAnAlteredOne() throws Exception {
		Logininfo user = Phone.login("13800000001");
		String data = "{\"mid\":\"" + user.getMid() + "\",\"cart_type\":\"common\"}";
		JSONObject signed = new JSONObject(NetParameters.getMorder("wine.trade.cart.get", data));
		// Signed by getMorder, the reply may carry any message except the signature error.
		assertFalse("签名错误".equals(signed.optString("msg")));

		List<NetInfo> list = new ArrayList<NetInfo>();
		NetInfo d = new NetInfo();
		d.setParameter("data");
		d.setValue(data);
		list.add(d);
		// Same data and method, but the sign is a fixed value, not one computed from these
		// parameters, and the request goes straight through Net.setOrder; the server must refuse
		// it with 签名错误.
		String altered = Net.setOrder(list, "appkey=YOUR_ORDER_APP_KEY&version=2.0&method=wine.trade.cart.get&timestamp="
				+ Tools.getCurrentTime2() + "&sign=0123456789ABCDEF0123456789ABCDEF");
		assertEquals("签名错误", new JSONObject(altered).getString("msg"));
	}
}
