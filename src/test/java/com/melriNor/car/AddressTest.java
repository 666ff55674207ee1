/*
 * Drives the group-buy address screens against the backend that Phone.server() brings up. Each
 * test resets that backend, logs one member in, and builds the list, edit, product and order
 * activities with Robolectric. It passes intents and results between them by hand, because
 * building one activity does not open the next. Results are checked twice: in the screen texts
 * joined with "|", and in the server's own addresslist reply. Loads run in the background, so each
 * step idles the looper or waits with Phone.settle before it reads.
 */
package com.melriNor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.SerializableMap;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.tuan.AddressEditeView;
import com.melriNor.ui.tuan.MyAddressView;
import com.melriNor.ui.tuan.PlacingOrderView;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.util.Net;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The delivery addresses of group-buy orders: the list, adding, editing, deleting and picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * The Application, used as the Context for intents and for NetParameters requests.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Member logged in by setUp; its mid keys every address request and the serverList query.
	 */
	private Logininfo me;

	/**
	 * The order matters: the backend must be up before it is reset, and reset before login, so
	 * that earlier tests' addresses never leak in.
	 */
	@Before
	public void setUp() throws Exception {
		Phone.server();
		StubServer.reset();
		me = Phone.login("13800000001");
	}

	/** The list screen, after its pull-to-refresh load (started 1.5 s after opening). */
	private MyAddressView list(String from) throws Exception {
		// "from" selects the mode: "pass" lets a tap open the editor, while "order" (see
		// pickingAnAddressForAnOrderReturnsIt) makes a tap return the address.
		MyAddressView v = Robolectric.buildActivity(MyAddressView.class,
				new Intent(ctx, MyAddressView.class).putExtra("from", from)).setup().get();
		reload(v);
		return v;
	}

	private static void reload(Activity v) throws Exception {
		// 1600 ms moves the clock just past the 1500 ms delay before the refresh is posted; the
		// settle then lets the network reply reach the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Phone.settle(500);
	}

	/**
	 * Reads the member's addresses straight from the server, so a test can check what was stored,
	 * not only what the list shows.
	 */
	private JSONArray serverList() throws Exception {
		return new JSONObject(Net.getHttpResult(Net.getTuanURL() + "?mod=openapi&code=MobileApi&act=addresslist&uid="
				+ me.getMid())).getJSONArray("data");
	}

	private static ListView listView(Activity v) {
		return (ListView) v.findViewById(R.id.listview_myaddress_list);
	}

	@Test
	public void addingAnAddressReloadsTheList() throws Exception {
		// After reset the member holds exactly one address, shown as "name-phone|province city
		// district street".
		MyAddressView v = list("pass");
		assertTrue(Shop.screen(v), Shop.screen(v).contains("王先生-13800000001|北京北京市朝阳区示例路1号院2号楼"));
		Phone.click(v, R.id.btn_add);
		Intent add = Phone.next(v);
		assertEquals("add", add.getStringExtra("flag"));
		AddressEditeView edit = Robolectric.buildActivity(AddressEditeView.class, add).setup().get();
		Phone.settle(300);
		Addresses.fill(edit, "王太太", "13900000009", "北京", "北京市", "东城区", "示例胡同3号");
		Phone.click(edit, R.id.imageview_address_edite_set_default);
		Phone.tap(Shop.shown(edit, "保存"));
		Phone.settle(() -> edit.isFinishing());
		// Delivers the editor's result to the list by hand, since the two activities were built
		// separately; the list only reloads after it.
		shadowOf(v).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		reload(v);
		String s = Shop.screen(v);
		assertTrue(s, s.contains("王太太-13900000009|北京北京市东城区示例胡同3号"));
		JSONArray l = serverList();
		// Two addresses are expected: the seeded one plus the new one. Ticking "set default" put
		// the new one first and dropped the old one's default flag to "0".
		assertEquals(2, l.length());
		assertEquals("王太太", l.getJSONObject(0).getString("name"));
		assertEquals("1", l.getJSONObject(0).getString("default"));
		assertEquals("0", l.getJSONObject(1).getString("default"));
	}

	@Test
	public void tappingAnAddressEditsItAndLongPressDeletesIt() throws Exception {
		MyAddressView v = list("pass");
		// With only the seeded address present, position 1 is the row that opens it, as the
		// prefilled texts below confirm.
		listView(v).performItemClick(null, 1, 1);
		Intent upd = Phone.next(v);
		assertEquals("update", upd.getStringExtra("flag"));
		AddressEditeView edit = Robolectric.buildActivity(AddressEditeView.class, upd).setup().get();
		Phone.settle(300);
		// An update opens with every field prefilled, including the three region labels.
		assertTrue(Shop.screen(edit).contains("王先生|13800000001|示例路1号院2号楼|省份|北京|城市|北京市|区县|朝阳区"));
		Addresses.pick(edit, R.id.textview_address_edite_province, "北京");
		Addresses.pick(edit, R.id.textview_address_edite_city, "北京市");
		Addresses.pick(edit, R.id.textview_address_edite_town, "海淀区");
		Phone.click(edit, R.id.layout_address_edite_ok);
		Phone.settle(() -> edit.isFinishing());
		// A null result intent is enough here; the list only needs RESULT_OK to refresh.
		shadowOf(v).receiveResult(upd, Activity.RESULT_OK, null);
		reload(v);
		assertTrue(Shop.screen(v).contains("王先生-13800000001|北京北京市海淀区示例路1号院2号楼"));

		// Calls the long-press listener directly. Dialog item 0 is the delete entry, shown by the
		// server list then being empty.
		listView(v).getOnItemLongClickListener().onItemLongClick(listView(v), null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Phone.settle(() -> !Shop.screen(v).contains("王先生"));
		assertEquals(0, serverList().length());
	}

	@Test
	public void pickingAnAddressForAnOrderReturnsIt() throws Exception {
		// Adds a second address through the API rather than the form, with default "0", so 王先生
		// stays the default the order page shows first.
		Net.setTuanGou(com.melriNor.util.NetParameters.getAddAddress(ctx, me.getMid(), "王太太", "13900000009", "100000",
				"示例胡同3号", "1", "2", "5", "0"), Net.getTuanURL() + "?mod=openapi&code=MobileApi&act=addressadd");
		ProductDetailView p = Robolectric.buildActivity(ProductDetailView.class,
				new Intent(ctx, ProductDetailView.class).putExtra("id", "502")).setup().get();
		Phone.settle(() -> Shop.screen(p).contains("立即抢购"));
		Phone.click(p, R.id.layout_tuan_product_detail_buy);
		PlacingOrderView po = Robolectric.buildActivity(PlacingOrderView.class, Phone.next(p)).setup().get();
		Phone.settle(() -> Shop.screen(po).contains("王先生"));
		Phone.click(po, R.id.layout_address);
		Intent pick = Phone.next(po);
		// The order page opens the list in "order" mode.
		assertEquals("order", pick.getStringExtra("from"));
		MyAddressView v = Robolectric.buildActivity(MyAddressView.class, pick).setup().get();
		reload(v);
		listView(v).performItemClick(null, 1, 1);
		// In "order" mode a tap finishes at once, returning the address in a SerializableMap under
		// "map".
		assertTrue(v.isFinishing());
		Intent back = shadowOf(v).getResultIntent();
		assertEquals("王太太", ((SerializableMap) back.getExtras().get("map")).getMap().get("name"));
		// Delivering that result swaps the order page's address for the picked one.
		shadowOf(po).receiveResult(pick, Activity.RESULT_OK, back);
		String s = Shop.screen(po);
		assertTrue(s, s.contains("王太太|13900000009|北京北京市东城区示例胡同3号"));
	}

	@Test
	public void theFormWantsEveryFieldAndAtMostTenAddressesAreKept() throws Exception {
		AddressEditeView edit = Robolectric.buildActivity(AddressEditeView.class,
				new Intent(ctx, AddressEditeView.class).putExtra("flag", "add")).setup().get();
		Phone.settle(300);
		// The form checks one field per tap, in order: city before province, phone format,
		// province, district, street. The editor never finishes while a field is missing.
		Phone.click(edit, R.id.textview_address_edite_city);
		assertEquals("请先选择省份", Shop.toast());
		((android.widget.TextView) edit.findViewById(R.id.edittext_address_edite_uname)).setText("王太太");
		((android.widget.TextView) edit.findViewById(R.id.edittext_address_edite_phone)).setText("1390000");
		Phone.click(edit, R.id.layout_address_edite_ok);
		assertEquals("手机号码格式不正确", Shop.toast());
		((android.widget.TextView) edit.findViewById(R.id.edittext_address_edite_phone)).setText("13900000009");
		Phone.click(edit, R.id.layout_address_edite_ok);
		assertEquals("省份不能为空", Shop.toast());
		Addresses.pick(edit, R.id.textview_address_edite_province, "北京");
		Addresses.pick(edit, R.id.textview_address_edite_city, "北京市");
		Phone.click(edit, R.id.layout_address_edite_ok);
		assertEquals("区/县不能为空", Shop.toast());
		Addresses.pick(edit, R.id.textview_address_edite_town, "朝阳区");
		Phone.click(edit, R.id.layout_address_edite_ok);
		assertEquals("详细地址不能为空", Shop.toast());
		assertFalse(edit.isFinishing());

		// Nine added addresses plus the seeded one make 10, the cap. Add then only shows a toast
		// and starts no activity, so Phone.next returns null.
		for (int i = 0; i < 9; i++)
			Net.setTuanGou(com.melriNor.util.NetParameters.getAddAddress(ctx, me.getMid(), "王" + i, "13900000009", "100000",
					"示例路" + i, "1", "2", "3", "0"), Net.getTuanURL() + "?mod=openapi&code=MobileApi&act=addressadd");
		MyAddressView v = list("pass");
		Phone.click(v, R.id.btn_add);
		assertEquals("收货地址不能超过10个", Shop.toast());
		assertEquals(null, Phone.next(v));
	}
}
