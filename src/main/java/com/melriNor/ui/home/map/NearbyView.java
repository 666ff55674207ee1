/*
 * Shows a paged list of shops near a located or chosen city, with drop-down panels for picking the
 * city, the distance range and the sort order. On a first visit it starts the Baidu location
 * client; the listener stores the fix in Const and in the "city_data" preferences, then either
 * offers to switch to the located city or fetches the first page and the city list on a worker
 * thread. Worker threads put raw responses in data_refresh, data_city or data_loadmore and send a
 * message code; the main-thread handler parses them into list_new and updates the list, the
 * no-data and location-failure panels, and pull-to-refresh. Later visits reuse the cached city and
 * the distance and sort choices kept in Const and fetch at once. Picking a city (upData), a range
 * or a sort resets page to 1 and fetches again.
 */
package com.melriNor.ui.home.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melriNor.R;
import com.melriNor.adapter.AdapterCity;
import com.melriNor.adapter.AdapterDistance;
import com.melriNor.adapter.AdapterProvince;
import com.melriNor.adapter.AdapterSort;
import com.melriNor.adapter.NearByAdapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.shops.ShopsDetailActivity;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.FileOperation;
import com.melriNor.util.GridViewListener;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyView extends BaseActivity implements View.OnClickListener,
		GridViewListener, XListView.IXListViewListener {
	XListView listview;
	LinearLayout lin_nodata, lin_city, lin_sort, lin_distance, lin_loc_fail;
	ListView gridview_city, gridview_provice, listview_sort, listview_distance;
	Button bt_locate, bt_map;
	ImageButton mbt_back;
	NearByAdapter adapter;
	AdapterCity adapter_city;
	AdapterProvince adapter_province;
	AdapterSort adapter_sort;
	AdapterDistance adapter_distance;
	RelativeLayout rel_city, rel_remind_message, rel_qita, rel_range;
	TextView txt_city, txt_qita, txt_range;
	/**
	 * current_* are the city and province shown in the header; locate_* come from the latest
	 * accepted location fix.
	 */
	String current_provice, current_cityname, locate_cityname, locate_province,
			has_tishi;
	int current_cityid;
	/**
	 * Set when the shop detail or the map is opened, so onResume dismisses any progress dialog
	 * left open.
	 */
	boolean toOther = false;
	/**
	 * A str_sort index i maps to request sort value i + 1. str_distance indexes 0 to 3 map to
	 * range 2, 5, 10 and 10000 km; str_distance2 holds only the whole-city entry, used when the
	 * shown city is not the located one.
	 */
	String[] str_sort = { "距离最近", "综合", "环境", "服务", "评论最多" },

			str_distance = { "2km", "5km", "10km", "全城" },
			str_distance2 = { "全城" };
	/**
	 * Backing list of adapter_distance; it is cleared and refilled in place from one of the two
	 * arrays, so the adapter keeps the same list object.
	 */
	List<String> list_distance = new ArrayList<String>();

	/**
	 * Raw response bodies, written on worker threads and read by the handler once the matching
	 * message arrives.
	 */
	String data_refresh = "", data_city = "", data_loadmore = "";
	/**
	 * list_new holds the page parsed last; list_total backs the NearByAdapter built in setAda.
	 */
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_total = new ArrayList<Map<String, String>>();
	double latitude = 0.0;
	Button bt_del_remind, bt_range_one, bt_range_three, bt_range_two;

	/**
	 * getURL appends the query parameters to this base.
	 */
	public static final String base_url = Net.url_location + "shop.get_list_v2" + Const.token;
	public static final String url_city = Net.url_location
			+ "shop.get_city_list" + Const.token;
	/**
	 * Message codes handled by handler; workers send them after a request ends.
	 */
	public static final int MSG_GET_SUCCESS = 1;
	public static final int MSG_GET_FAIL1 = 2;
	public static final int MSG_GET_REFRESH = 3;
	public static final int MSG_GET_LOADMORE = 4;
	public static final int MSG_GET_FAIL_refresh = 5;
	public static final int MSG_GET_FAIL_loadmore = 6;
	public static final int MSG_GET_FAIL_params_choice = 7;
	public static final int MSG_GET_LOCATE_FAIL = 8;
	public static final int MSG_GET_FINISH = 9;
	LocationClient LocClient;
	double longitude;

	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * The listener acts on a fix only while this is true, and clears it after the first one it
	 * handles; the locate button sets it again.
	 */
	private boolean mIsFirstLoc = true;
	/**
	 * 0 for pull-to-refresh, 1 after a city pick; it decides whether a failed refresh sends
	 * MSG_GET_FAIL_refresh or MSG_GET_FAIL_params_choice.
	 */
	private int refresh_fangshi = 0;
	/**
	 * One-based page number; getURL asks for 10 shops per page.
	 */
	int page = 1;
	/**
	 * range is in km, with 10000 standing for the whole city; sort takes the values 1 to 5.
	 */
	int range = 5;
	int sort = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbyview);
		// Const.isFirstToNearBy is cleared by the listener after its first accepted fix, so only
		// visits before that start locating.
		if (Const.isFirstToNearBy) {
			getCityCache();
			initView();
			// With no cached city the header shows a default name while current_cityname stays
			// empty; the listener treats an empty value as matching any located city.
			if (TextUtils.isEmpty(current_cityname)) {
				txt_city.setText("北京");
			} else {
				txt_city.setText(current_cityname);
			}
			Tools.setDialogh(this);
			initLocData();
			// 打开gps
			starLoc();
		} else {
			// No location client is created on this path, so LocClient stays null until the locate
			// button is tapped.
			mIsFirstLoc = false;
			getCityCache();
			initView();
			txt_city.setText(current_cityname);
			// 设置距离选中Item
			if (Const.locate_city.equals(current_cityname)) {
				list_distance.clear();
				int lenth = str_distance.length;
				for (int i = 0; i < lenth; i++) {
					list_distance.add(str_distance[i]);
				}
				// -1 means no distance was picked yet; index 1 gives "5km". Example:
				// distance_choice 2 shows "10km" and sets range to 10.
				if (Const.distance_choice == -1) {
					Const.distance_choice = 1;
				}
				adapter_distance.setSelectedPosition(Const.distance_choice);
				adapter_distance.notifyDataSetInvalidated();
				txt_range.setText(str_distance[Const.distance_choice]);
				switch (Const.distance_choice) {
				case 0:
					range = 2;
					break;
				case 1:
					range = 5;
					break;
				case 2:
					range = 10;
					break;
				case 3:
					range = 10000;
					break;
				}
				// The stored sort index maps to sort = index + 1, e.g. index 3 sends sort=4.
				adapter_sort.setSelectedPosition(Const.sort_choice);
				adapter_sort.notifyDataSetInvalidated();
				txt_qita.setText(str_sort[Const.sort_choice]);
				switch (Const.sort_choice) {
				case 0:
					sort = 1;
					break;
				case 1:
					sort = 2;
					break;
				case 2:
					sort = 3;
					break;
				case 3:
					sort = 4;
					break;
				case 4:
					sort = 5;
					break;
				}

			} else {
				list_distance.clear();
				int lenth = str_distance2.length;
				for (int i = 0; i < lenth; i++) {
					list_distance.add(str_distance2[i]);
				}
				adapter_distance.setSelectedPosition(0);
				adapter_distance.notifyDataSetInvalidated();
				txt_range.setText("全城");
				range = 10000;
			}
			Tools.setDialogh(this);
			// threadRefreshkaishi fetches the shops and the city list, and its MSG_GET_SUCCESS
			// builds the list adapter and the province panel.
			threadRefreshkaishi();
			Tools.dismissProgressDialog();
		}
	}

	/**
	 * Stores lat and lng as strings; getCityCache parses them back with Double.parseDouble. commit
	 * writes synchronously.
	 */
	private void setCityCache() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"city_data", MODE_PRIVATE);
		SharedPreferences.Editor editors = sharedPreferences.edit();
		editors.putString("province", current_provice);
		editors.putString("city", current_cityname);
		editors.putString("lat", latitude + "");
		editors.putString("lng", longitude + "");
		editors.commit();
	}

	/**
	 * With no cache the province and city are empty, the coordinates take fixed defaults, and
	 * has_tishi is "have", so the reminder banner shows until bt_del stores "no".
	 */
	private void getCityCache() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"city_data", MODE_PRIVATE);
		current_provice = sharedPreferences.getString("province", "");
		current_cityname = sharedPreferences.getString("city", "");
		latitude = Double.parseDouble(sharedPreferences.getString("lat",
				"39.912089"));
		longitude = Double.parseDouble(sharedPreferences.getString("lng",
				"116.403928"));
		has_tishi = sharedPreferences.getString("havetishi", "have");
	}

	/**
	 * Created on the main thread, so every case here runs there and may touch views; worker
	 * threads only send codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_SUCCESS:
				// A null result means the body was not valid JSON, so the message is re-dispatched
				// as a general failure.
				if (jsonP(data_refresh) == null) {
					sendEmptyMessage(MSG_GET_FAIL1);
					break;
				}
				jsonCity(data_city);
				if (list_provice.size() > 0) {
					adapter_province = new AdapterProvince(list_provice,
							NearbyView.this);
					gridview_provice.setAdapter(adapter_province);
					int index = 0;
					int len = list_provice.size();
					// Ends with the last province whose name equals current_provice, or 0 when
					// none does.
					for (int i = 0; i < list_provice.size(); i++) {
						if (list_provice.get(i).get("province")
								.equals(current_provice)) {
							index = i;
						}
					}
					adapter_province.setSelectedPosition(index);
					adapter_province.notifyDataSetInvalidated();
					setAda();
					listview.setVisibility(View.VISIBLE);
					lin_loc_fail.setVisibility(View.GONE);
					if (list_total.size() > 0) {
						// A page shorter than the limit of 10 means no more data, so pull-to-load
						// is turned off. Example: 7 shops disables it, 10 keeps it on.
						if (list_total.size() < 10) {
							listview.setPullLoadEnable(false);
						} else {
							listview.setPullLoadEnable(true);
						}
					} else {
						listview.setPullLoadEnable(false);
						listview.setVisibility(View.GONE);
						lin_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					// With no provinces parsed, setAda is skipped and the list is hidden behind
					// the no-data panel.
					listview.setVisibility(View.GONE);
					lin_nodata.setVisibility(View.VISIBLE);
				}
				Tools.dismissProgressDialog();
				onLoad();
				break;
			case MSG_GET_FAIL1:
				// Gives the list an adapter over the current list_new, so later refresh and
				// load-more messages have one to update.
				if (adapter == null) {
					setAda();
				}
				listview.setPullRefreshEnable(true);
				listview.setPullLoadEnable(false);
				Tools.dismissProgressDialog();
				Tools.setToast(NearbyView.this, getString(R.string.net_fail));
				onLoad();
				break;
			case MSG_GET_REFRESH:
				if (jsonP(data_refresh) == null) {
					// A city pick (refresh_fangshi 1) reports failure through
					// MSG_GET_FAIL_params_choice, which also hides the list.
					sendEmptyMessage(refresh_fangshi == 0 ? MSG_GET_FAIL_refresh
							: MSG_GET_FAIL_params_choice);
					break;
				}
				Log.e("test", "size:" + list_new.size());
				if (list_new.size() > 0) {
					listview.setVisibility(View.VISIBLE);
					lin_nodata.setVisibility(View.GONE);
					lin_loc_fail.setVisibility(View.GONE);
					adapter.changeItem(list_new, "refresh");
					listview.setSelection(0);
					// Same 10-item rule as the first page: a short page ends pull-to-load.
					if (list_new.size() < 10) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
					}
				} else {
					listview.setVisibility(View.GONE);
					lin_nodata.setVisibility(View.VISIBLE);
					lin_loc_fail.setVisibility(View.GONE);
					adapter.changeItem(list_new, "refresh");
					listview.setPullLoadEnable(false);
					Tools.setToast(NearbyView.this, "无相应记录,请重新筛选");
				}
				Tools.dismissProgressDialog();
				onLoad();
				break;

			case MSG_GET_LOADMORE:
				if (jsonP(data_loadmore) == null) {
					// Steps page back so the next load-more asks for the same page again.
					page--;
					sendEmptyMessage(MSG_GET_FAIL_loadmore);
					break;
				}
				if (list_new.size() > 0) {
					adapter.changeItem(list_new, "loadmore");
					if (list_new.size() < 10) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
					}
				} else {
					// An empty page means the end of the results.
					listview.setPullLoadEnable(false);
				}
				onLoad();
				break;
			case MSG_GET_FAIL_refresh:
				Tools.dismissProgressDialog();
				Tools.setToast(NearbyView.this, getString(R.string.net_fail));
				onLoad();
				break;
			case MSG_GET_FAIL_loadmore:
				Tools.dismissProgressDialog();
				Tools.setToast(NearbyView.this, getString(R.string.net_fail));
				onLoad();
				break;
			// Hides the list and both panels, and does not call onLoad.
			case MSG_GET_FAIL_params_choice:
				lin_nodata.setVisibility(View.GONE);
				lin_loc_fail.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				Tools.dismissProgressDialog();
				Tools.setToast(NearbyView.this, getString(R.string.net_fail));
				break;
			case MSG_GET_LOCATE_FAIL:
				// Also closes the distance panel and shows the location-failure panel instead of
				// the list.
				listview.setVisibility(View.GONE);
				lin_nodata.setVisibility(View.GONE);
				lin_distance.setVisibility(View.GONE);
				lin_loc_fail.setVisibility(View.VISIBLE);
				Tools.dismissProgressDialog();
				break;
			case MSG_GET_FINISH:
				// Sent by the broadcast receiver.
				finish();
				break;
			}
		}
	};

	/**
	 * Stores the last refresh time under the keys passed in onLoad.
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);

	/**
	 * Replaces list_total with the newly parsed shops and builds a fresh adapter over the whole list.
	 */
	private void setAda() {
		list_total.clear();
		list_total.addAll(list_new);
		adapter = new NearByAdapter(list_total, NearbyView.this);
		listview.setAdapter(adapter);
	}

	/**
	 * Fills the city column for current_provice from map_city, falling back to the located
	 * province when none is set; a city tap there reaches upData, the GridViewListener callback of
	 * this class.
	 */
	private void setCityData() {
		if (TextUtils.isEmpty(current_provice)) {
			current_provice = Const.locate_province;
			List<Map<String, String>> list_city = map_city.get(current_provice);
			if (list_city.size() > 0) {
				adapter_city = new AdapterCity(list_city, NearbyView.this,
						NearbyView.this, current_cityname);
				gridview_city.setAdapter(adapter_city);
			}
		} else {
			List<Map<String, String>> list_city = map_city.get(current_provice);
			if (list_city.size() > 0) {
				adapter_city = new AdapterCity(list_city, NearbyView.this,
						NearbyView.this, current_cityname);
				gridview_city.setAdapter(adapter_city);
			}
		}
	}

	/**
	 * Reads the previous refresh time for the label before recording the current time, so the
	 * header shows when the refresh before this one happened.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"NearbyView", "fujinjiujiao")));
		dbUtil.addRecord("NearbyView", "fujinjiujiao",
				String.valueOf(System.currentTimeMillis()));
	}

	private List<Map<String, String>> jsonP(String data) {
		try {
			// list_new is cleared before parsing, and the handlers read the field, not the return
			// value. A non-"0" errno leaves it empty. A JSON error empties it again and returns
			// null.
			list_new.clear();
			JSONObject root = new JSONObject(data);
			// errno is compared as a string; only "0" parses the shop array.
			if (root.getString("errno").equals("0")) {
				JSONObject rst = root.getJSONObject("rst");
				JSONArray jsonArray = rst.getJSONArray("data");
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject item = jsonArray.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("name", item.getString("name"));
					map.put("address", item.getString("address"));
					map.put("lat", item.getString("lat"));
					map.put("lng", item.getString("lng"));
					map.put("e_score", item.getString("e_score"));
					map.put("s_score", item.getString("s_score"));
					map.put("c_score", item.getString("c_score"));
					map.put("delivery", item.getString("delivery"));
					map.put("delivery_up", item.getString("delivery_up"));
					// cm_cn is read as an int and stored as its decimal string.
					map.put("cm_cn", item.getInt("cm_cn") + "");

					// Keeps the "middle" image of the first entry, or an empty string when imgs is
					// empty.
					JSONArray array_imgs = item.getJSONArray("imgs");
					int lenth = array_imgs.length();
					if (lenth > 0) {
						JSONObject img_obj = array_imgs.getJSONObject(0);
						map.put("img", img_obj.getString("middle"));
					} else {
						map.put("img", "");
					}
					// Keeps the text before the first dot, so "1234.56" becomes "1234"; a value
					// with no dot stays whole.
					map.put("distance", item.getString("distance").split("[.]")[0]);
					list_new.add(map);
				}
			} else {
				return list_new;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list_new.clear();
			return null;
		}
		return list_new;
	}

	/**
	 * Province rows for the left column, and map_city from province name (or special city name) to
	 * that province's city rows.
	 */
	List<Map<String, String>> list_provice = new ArrayList<Map<String, String>>();
	Map<String, List<Map<String, String>>> map_city = new HashMap<String, List<Map<String, String>>>();

	/**
	 * Rebuilds list_provice and map_city from data_city; getCacheData runs first so data_city is
	 * written to, or reloaded from, citydata.txt.
	 */
	private void jsonCity(String data) {
		list_provice.clear();
		map_city.clear();
		getCacheData();
		data = data_city;
		try {
			if (data != null) {
				// The same text is also written to nearby_city.txt before parsing.
				fileOperation.InSD("nearby_city.txt", data.toString(),
						NearbyView.this);
				JSONObject root = new JSONObject(data);
				JSONObject rst = root.getJSONObject("rst");
				JSONArray array_special = rst.getJSONArray("special");
				int len_special = array_special.length();
				// Each "special" entry becomes a province row on its own with one city under it.
				// Example: city_name X with count 3 gives row {province X, city_size 3} and
				// map_city X to one city X with shop_size 3.
				for (int i = 0; i < len_special; i++) {
					JSONObject provinceObj = array_special.getJSONObject(i);
					Map<String, String> map_p = new HashMap<String, String>();
					map_p.put("province", provinceObj.getString("city_name"));
					map_p.put("city_size", provinceObj.getString("count"));
					list_provice.add(map_p);
					Map<String, String> map = new HashMap<String, String>();
					map.put("city_id", provinceObj.getString("city_id"));
					map.put("city_name", provinceObj.getString("city_name"));
					map.put("shop_size", provinceObj.getString("count"));
					List<Map<String, String>> list_c = new ArrayList<Map<String, String>>();
					list_c.add(map);
					map_city.put(provinceObj.getString("city_name"), list_c);
				}

				// "common" entries are provinces, each holding a "cities" array.
				JSONArray array_common = rst.getJSONArray("common");
				int len_common = array_common.length();
				for (int i = 0; i < len_common; i++) {
					JSONObject provinceObj = array_common.getJSONObject(i);
					Map<String, String> map_p = new HashMap<String, String>();
					map_p.put("province", provinceObj.getString("province"));
					map_p.put("city_size", provinceObj.getString("count"));
					list_provice.add(map_p);
					JSONArray array_c = provinceObj.getJSONArray("cities");
					int len_c = array_c.length();
					List<Map<String, String>> list_c = new ArrayList<Map<String, String>>();
					for (int j = 0; j < len_c; j++) {
						JSONObject cityObj = array_c.getJSONObject(j);
						Map<String, String> map_c = new HashMap<String, String>();
						map_c.put("city_id", cityObj.getString("city_id"));
						map_c.put("city_name", cityObj.getString("city_name"));
						map_c.put("shop_size", cityObj.getString("count"));
						list_c.add(map_c);
					}
					map_city.put(provinceObj.getString("province"), list_c);
				}
			}
		} catch (Exception e) {
			// Any parse error is swallowed, leaving whatever rows were added before it.
			e.printStackTrace();
		}
	}

	/**
	 * Null data_city is refilled from citydata.txt when that file can be read; a non-null value is
	 * written to it. An IOException sets data_city to null.
	 */
	private void getCacheData() {
		try {
			if (data_city == null) {
				String value = fileOperation.OutSD("citydata.txt", this);
				if (value != null) {
					data_city = value;
				}
			} else {
				fileOperation.InSD("citydata.txt", data_city, this);
			}
		} catch (IOException e) {
			data_city = null;
			e.printStackTrace();
		}

	}

	/**
	 * setLocationOption works on LocClient, so initLocData must have run first.
	 */
	private void starLoc() {
		setLocationOption();
		LocClient.start();
	}

	// 初始化locationClient
	private void initLocData() {
		// Uses the application context; myListener receives every fix from this client.
		LocClient = new LocationClient(getApplicationContext());
		LocClient.setAK("YOUR_BAIDU_LOCATION_AK");
		LocClient.registerLocationListener(myListener);
	}

	/**
	 * Finishes the activity when the FINISH_NEARBYVIEW action is broadcast; registered in initView
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.eswine.FINISH_NEARBYVIEW")) {
				Tools.setDialogh(NearbyView.this);
				handler.sendEmptyMessage(MSG_GET_FINISH);
			}
		}
	};

	private void registerBroadcast() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.FINISH_NEARBYVIEW");
		registerReceiver(receiver, filter);
	}

	private void initView() {
		rel_remind_message = (RelativeLayout) findViewById(R.id.rel_reminder_message);
		if (!has_tishi.equals("have")) {
			rel_remind_message.setVisibility(View.GONE);
		}
		bt_del_remind = (Button) findViewById(R.id.bt_del);
		bt_del_remind.setOnClickListener(this);
		// initView runs once per onCreate, so the receiver is registered once per instance,
		// matching the single unregister in onDestroy.
		registerBroadcast();
		lin_city = (LinearLayout) findViewById(R.id.lin_city);
		lin_city.setOnClickListener(this);
		gridview_city = (ListView) findViewById(R.id.gridview_city1);
		gridview_provice = (ListView) findViewById(R.id.gridview_provice);
		gridview_provice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 设置选中城市
				adapter_province.setSelectedPosition(arg2);
				adapter_province.notifyDataSetInvalidated();
				// Swaps the city column to the tapped province's cities from map_city.
				current_provice = ((Map<String, String>) gridview_provice
						.getItemAtPosition(arg2)).get("province").toString();
				adapter_province.notifyDataSetChanged();
				List<Map<String, String>> list_city = map_city
						.get(current_provice);
				adapter_city = new AdapterCity(list_city, NearbyView.this,
						NearbyView.this, current_cityname);
				gridview_city.setAdapter(adapter_city);
			}
		});
		bt_locate = (Button) findViewById(R.id.bt_locate);
		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		bt_map = (Button) findViewById(R.id.bt_map);
		mbt_back.setOnClickListener(this);
		bt_map.setOnClickListener(this);
		bt_locate.setOnClickListener(this);
		txt_range = (TextView) findViewById(R.id.txt_range);
		// range starts at 5, so the label reads "5km", matching the default distance selection
		// below.
		txt_range.setText(range + "km");
		rel_range = (RelativeLayout) findViewById(R.id.rel_range);
		rel_range.setOnClickListener(this);
		txt_city = (TextView) findViewById(R.id.txt_city);
		rel_city = (RelativeLayout) findViewById(R.id.rel_city);
		rel_city.setOnClickListener(this);
		txt_qita = (TextView) findViewById(R.id.txt_qita);
		rel_qita = (RelativeLayout) findViewById(R.id.rel_qita);
		rel_qita.setOnClickListener(this);
		lin_nodata = (LinearLayout) findViewById(R.id.lin_nodata);
		lin_loc_fail = (LinearLayout) findViewById(R.id.lin_dingwei);
		listview = (XListView) findViewById(R.id.nearby_listview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Tools.IsNetWork returns 0 when there is no network; the shop is then not opened.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					Tools.setToast(getApplicationContext(),
							getString(R.string.net_fail));
				} else {
					toOther = true;
					Map<String, String> map = (Map<String, String>) listview
							.getItemAtPosition(position);
					MobclickAgent.onEvent(NearbyView.this, "HOME_NEAR_MERCHANT");
					Intent intent_shop = new Intent(NearbyView.this,
							ShopsDetailActivity.class);
					intent_shop.putExtra("id", map.get("id"));
					intent_shop.putExtra("name", map.get("name"));
					startActivity(intent_shop);
				}
			}
		});
		lin_sort = (LinearLayout) findViewById(R.id.lin_sort);
		lin_sort.setOnClickListener(this);
		listview_sort = (ListView) findViewById(R.id.listview_sort);
		adapter_sort = new AdapterSort(str_sort, NearbyView.this);
		listview_sort.setAdapter(adapter_sort);
		listview_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A sort pick needs both a network and a located city; otherwise the panel closes
				// with a toast.
				if (Tools.IsNetWork(NearbyView.this) == 0) {
					lin_sort.setVisibility(View.GONE);
					Tools.setToast(NearbyView.this,
							getString(R.string.net_fail));
				} else if (TextUtils.isEmpty(Const.locate_city)) {
					lin_sort.setVisibility(View.GONE);
					Tools.setToast(NearbyView.this, "定位失败，请重新定位");
				} else {
					adapter_sort.setSelectedPosition(arg2);
					adapter_sort.notifyDataSetInvalidated();
					switch (arg2) {
					case 0:
						Const.sort_choice = 0;
						setSortData(1, "距离最近");
						break;
					case 1:
						Const.sort_choice = 1;
						setSortData(2, "综合");
						break;
					case 2:
						Const.sort_choice = 2;
						setSortData(3, "环境");
						break;
					case 3:
						Const.sort_choice = 3;
						setSortData(4, "服务");
						break;
					case 4:
						Const.sort_choice = 4;
						setSortData(5, "评论最多");
						break;
					}
				}
			}
		});
		int lenth = str_distance.length;
		for (int i = 0; i < lenth; i++) {
			list_distance.add(str_distance[i]);
		}
		lin_distance = (LinearLayout) findViewById(R.id.lin_distance);
		lin_distance.setOnClickListener(this);
		listview_distance = (ListView) findViewById(R.id.listview_distance);
		adapter_distance = new AdapterDistance(list_distance, NearbyView.this);
		listview_distance.setAdapter(adapter_distance);
		// Index 1 is "5km", matching the starting range of 5.
		adapter_distance.setSelectedPosition(1);
		adapter_distance.notifyDataSetInvalidated();
		listview_distance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (Tools.IsNetWork(NearbyView.this) == 0) {
					lin_distance.setVisibility(View.GONE);
					Tools.setToast(NearbyView.this,
							getString(R.string.net_fail));
				} else if (TextUtils.isEmpty(Const.locate_city)) {
					lin_distance.setVisibility(View.GONE);
					Tools.setToast(NearbyView.this, "定位失败，请重新定位");
				} else {
					adapter_distance.setSelectedPosition(arg2);
					adapter_distance.notifyDataSetInvalidated();
					switch (arg2) {
					case 0:
						Const.distance_choice = 0;
						// When only the whole-city entry is listed, index 0 means whole city, not
						// 2km.
						if (list_distance.size() == 1) {
							setDistanceData(10000, "全城");
						} else {
							setDistanceData(2, "2km");
						}
						break;
					case 1:
						Const.distance_choice = 1;
						setDistanceData(5, "5km");
						break;
					case 2:
						Const.distance_choice = 2;
						setDistanceData(10, "10km");
						break;
					case 3:
						Const.distance_choice = 3;
						setDistanceData(10000, "全城");
						break;
					}
				}
			}
		});
	}

	/**
	 * Closes the sort panel, checks the network again, then refetches page 1 with the new sort;
	 * refresh_fangshi is left as it was.
	 */
	private void setSortData(int mSort, String str_sort) {
		lin_sort.setVisibility(View.GONE);
		if (Tools.IsNetWork(NearbyView.this) == 0) {
			Tools.setToast(NearbyView.this, getString(R.string.net_fail));
		} else {
			sort = mSort;
			txt_qita.setText(str_sort);
			Tools.setDialogh(NearbyView.this);
			threadRefresh();
		}
	}

	/**
	 * Closes the distance panel and refetches through setRequest, which resets the page.
	 */
	private void setDistanceData(int distance, String str_distance) {
		lin_distance.setVisibility(View.GONE);
		if (Tools.IsNetWork(NearbyView.this) == 0) {
			Tools.setToast(NearbyView.this, getString(R.string.net_fail));
		} else if (TextUtils.isEmpty(Const.locate_city)) {
			Tools.setToast(NearbyView.this, "请重新定位");
		} else {
			setRequest(distance, str_distance, false);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast in initView; LocClient exists only after location was
		// started.
		unregisterReceiver(receiver);
		if (LocClient != null)
			LocClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while hidden; onResume starts the client again.
		if (LocClient != null)
			LocClient.stop();
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);// 统计时长
		if (toOther) {
			Tools.dismissProgressDialog();
		}
		// Re-enables the map button two seconds after resume; the map tap turns it off.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				bt_map.setClickable(true);
			}
		}, 2000);
		// LocClient exists after a first-visit onCreate or the first locate tap; it is stopped
		// in onPause and restarted here.
		if (LocClient != null && !LocClient.isStarted()) {
			LocClient.start();
		}
		super.onResume();
	}

	/**
	 * Every shown caller passes first as false, so a later fix does not override the chosen range.
	 */
	private void setRequest(int fanwei, String distance, boolean first) {
		range = fanwei;
		txt_range.setText(distance);
		page = 1;
		mIsFirstLoc = first;
		Tools.setDialogh(NearbyView.this);
		threadRefresh();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt_del:
			rel_remind_message.setVisibility(View.GONE);
			SharedPreferences sharedPreferences = this.getSharedPreferences(
					"city_data", MODE_PRIVATE);
			SharedPreferences.Editor editors = sharedPreferences.edit();
			// getCityCache reads this key, so the banner stays hidden on later visits.
			editors.putString("havetishi", "no");
			editors.commit();
			break;
		case R.id.bt_locate:// 定位
			if (Tools.IsNetWork(NearbyView.this) == 0) {
				Tools.setToast(NearbyView.this, getString(R.string.net_fail));
			} else {
				// Lets the listener handle the next fix, and resets the range to 5km to match what
				// that fix applies.
				mIsFirstLoc = true;
				Tools.setDialogh(NearbyView.this);
				bt_locate.setEnabled(false);
				lin_distance.setVisibility(View.GONE);
				range = 5;
				txt_range.setText("5km");
				// On later visits no client exists yet, so it is created and started here before
				// the request.
				if (LocClient == null) {
					initLocData();
					starLoc();
				}
				LocClient.requestLocation();
				// Keeps the button off for 1.5 s so repeated taps do not queue requests.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						bt_locate.setEnabled(true);
					}
				}, 1500);
			}
			break;
		case R.id.rel_range:
			lin_city.setVisibility(View.GONE);
			lin_sort.setVisibility(View.GONE);
			// Opening one drop-down panel closes the other two.
			if (lin_distance.getVisibility() == View.VISIBLE) {
				lin_distance.setVisibility(View.GONE);
			} else {
				lin_distance.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.recomendlist_mbt_back:
			finish();
			break;
		case R.id.bt_map:
			if (TextUtils.isEmpty(Const.locate_city)) {
				Tools.setToast(NearbyView.this, "定位失败，请重新定位");
			} else {
				MobclickAgent.onEvent(NearbyView.this, "HOME_NEAR_MAP");
				toOther = true;
				bt_map.setClickable(false);
				Intent intent = new Intent(this, com.melriNor.ui.home.map.MapActivity.class);
				// When the shown city is the located one, or there are no shops, only the device
				// coordinates are passed.
				if (Const.locate_city.equals(current_cityname) || list_total.isEmpty()) {
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
				} else {
					// When the located city differs from the shown city and list_total is not
					// empty, the map is also given the first listed shop's coordinates and flag 1.
					Map<String, String> map = list_total.get(0);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					intent.putExtra("cur_lng",
							Double.parseDouble(map.get("lng")));
					intent.putExtra("cur_lat",
							Double.parseDouble(map.get("lat")));
					intent.putExtra("flag", 1);
				}
				startActivity(intent);
			}

			break;
		case R.id.rel_city:
			// The city panel opens only after jsonCity has loaded provinces.
			if (list_provice.size() > 0) {
				lin_distance.setVisibility(View.GONE);
				lin_sort.setVisibility(View.GONE);
				if (lin_city.getVisibility() == View.VISIBLE) {
					lin_city.setVisibility(View.GONE);
				} else {
					lin_city.setVisibility(View.VISIBLE);
					setCityData();
				}
			}
			break;
		case R.id.rel_qita:// 其它
			lin_distance.setVisibility(View.GONE);
			lin_city.setVisibility(View.GONE);
			if (lin_sort.getVisibility() == View.VISIBLE) {
				lin_sort.setVisibility(View.GONE);
			} else {
				lin_sort.setVisibility(View.VISIBLE);
			}
			break;
		// Tapping the panel's own background closes it.
		case R.id.lin_city:
			lin_city.setVisibility(View.GONE);
			break;
		case R.id.lin_sort:
			lin_sort.setVisibility(View.GONE);
			break;
		case R.id.lin_distance:
			lin_distance.setVisibility(View.GONE);
			break;
		}
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置是否使用gps
		// bd09ll is the Baidu latitude/longitude type; the listener stores these values and later
		// sends them in getURL.
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// The listener reads getCity and getProvince, so the fix must carry address data.
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setPriority(2);// 设置定位优先级
		option.disableCache(false);
		LocClient.setLocOption(option);
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 1:
			dialog = new AlertDialog.Builder(this)
					.setMessage("定位城市与所选城市不符，是否切换")
					.setPositiveButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tools.setDialogh(NearbyView.this);
									// Keeps the shown city and fetches across the whole city.
									range = 10000;
									threadRefreshkaishi();
								}
							})
					.setNegativeButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tools.setDialogh(NearbyView.this);
									range = 5;
									// Adopts the located city and province, saves them, and
									// restores the full distance list at 5km before fetching.
									current_cityname = locate_cityname;// 设置当前城市
									current_provice = locate_province;// 设置省份
									txt_city.setText(locate_cityname);// 设置城市名ui
									setCityCache();

									list_distance.clear();
									int lenth = str_distance.length;
									for (int i = 0; i < lenth; i++) {
										list_distance.add(str_distance[i]);
									}
									adapter_distance
											.setSelectedPosition(1);
									adapter_distance.notifyDataSetInvalidated();
									txt_range.setText("5km");
									threadRefreshkaishi();
								}
							}).create();

			break;
		}
		return dialog;
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location == null) {
				return;
			}
			// Result types other than these three count as failed fixes; each failure asks again
			// until locate_time passes 10, and the 11th shows the failure panel.
			if (location.getLocType() != 61 && location.getLocType() != 161
					&& location.getLocType() != 68) {
				locate_time++;
				if (locate_time > 10) {
					handler.sendEmptyMessage(MSG_GET_LOCATE_FAIL);
				} else {
					LocClient.requestLocation();
				}
			} else {
				if (mIsFirstLoc) {// 第一次定位
					mIsFirstLoc = false;
					Const.isFirstToNearBy = false;
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					String city = location.getCity();
					if (TextUtils.isEmpty(city)) {
						handler.sendEmptyMessage(MSG_GET_LOCATE_FAIL);
						return;
					}
					// 实时更新的定位城市，但不用于设置显示城市
					locate_cityname = city.substring(0, city.length() - 1);
					locate_province = location.getProvince().substring(0,
							location.getProvince().length() - 1);
					Const.locate_city = locate_cityname;
					Const.locate_province = locate_province;
					Const.latitude = latitude;
					Const.longitude = longitude;
					// 定位到的城市与current_city不相等
					if (!current_cityname.equals(locate_cityname)
							&& !current_cityname.equals("")) {
						list_distance.clear();
						int lenth = str_distance2.length;
						for (int i = 0; i < lenth; i++) {
							list_distance.add(str_distance2[i]);
						}
						adapter_distance.setSelectedPosition(0);
						adapter_distance.notifyDataSetInvalidated();
						txt_range.setText("全城");
						Tools.dismissProgressDialog();
						showDialog(1);
						return;
					} else {// current_city等于定位city，或处于初始setting状态
						current_cityname = locate_cityname;// 设置当前城市
						setCityCache();
						list_distance.clear();
						int lenth = str_distance.length;
						for (int i = 0; i < lenth; i++) {
							list_distance.add(str_distance[i]);
						}
						adapter_distance.setSelectedPosition(1);
						adapter_distance.notifyDataSetInvalidated();
						txt_range.setText("5km");
						// Fetches the first page, then the city list; an empty first-page response
						// sends MSG_GET_FAIL1 without fetching the city list.
						new Thread(new Runnable() {

							@Override
							public void run() {
								data_refresh = Net.getHttpResult(getURL(
										latitude, longitude));
								if (TextUtils.isEmpty(data_refresh)) {
									handler.sendEmptyMessage(MSG_GET_FAIL1);
								} else {
									data_city = Net.getHttpResult(url_city);
									handler.sendEmptyMessage(MSG_GET_SUCCESS);
								}
							}
						}).start();
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * Count of failed fixes seen by the listener.
	 */
	int locate_time = 0;

	/**
	 * Example: range 5, page 2 and sort 1 append
	 * "&range=5&page=2&limit=10&city=<name>&city_id=0&sort=1"; current_cityid is 0 until a city is
	 * picked in upData.
	 */
	private String getURL(double lat, double lng) {
		return base_url + "&latitude=" + lat + "&longitude=" + lng + "&range="
				+ range + "&page=" + page + "&limit=" + 10 + "&city="
				+ current_cityname + "&city_id=" + current_cityid + "&sort="
				+ sort;
	}

	private FileOperation fileOperation = new FileOperation();

	@Override
	public void onRefresh() {
		// A pull refresh reports failure through MSG_GET_FAIL_refresh, which keeps the list shown.
		refresh_fangshi = 0;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resets to page 1 on the main thread after a 1 s delay.
				page = 1;
				threadRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Without a network the indicators stop at once and the page is not advanced.
		if (Tools.IsNetWork(NearbyView.this) == 0) {
			Tools.setToast(NearbyView.this, getString(R.string.net_fail));
			onLoad();
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Incremented on the main thread before the worker starts, so getURL reads the
					// new page.
					page++;
					threadLoadMore();
				}
			}, 1000);
		}
	}

	/**
	 * First-load fetch: shops, then the city list, ending in MSG_GET_SUCCESS, which builds the
	 * adapter and the province panel.
	 */
	private void threadRefreshkaishi() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				data_refresh = Net.getHttpResult(getURL(latitude, longitude));
				if (data_refresh != null) {
					data_city = Net.getHttpResult(url_city);
					handler.sendEmptyMessage(MSG_GET_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_GET_FAIL1);
				}
			}
		}).start();
	}

	private void threadRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every refresh starts again from page 1.
				page = 1;
				data_refresh = Net.getHttpResult(getURL(latitude, longitude));
				if (TextUtils.isEmpty(data_refresh)) {
					if (refresh_fangshi == 0) {
						handler.sendEmptyMessage(MSG_GET_FAIL_refresh);
					} else {
						handler.sendEmptyMessage(MSG_GET_FAIL_params_choice);
					}
				} else {
					handler.sendEmptyMessage(MSG_GET_REFRESH);
				}
			}
		}).start();
	}

	private void threadLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				data_loadmore = Net.getHttpResult(getURL(latitude, longitude));
				if (TextUtils.isEmpty(data_loadmore)) {
					// The rollback is posted before the failure message from the same thread, so
					// page is restored before the handler reports the error.
					handler.post(new Runnable() {
						@Override
						public void run() {
							page--;
						}
					});
					handler.sendEmptyMessage(MSG_GET_FAIL_loadmore);
				} else {
					handler.sendEmptyMessage(MSG_GET_LOADMORE);
				}
			}
		}).start();
	}

	/**
	 * Called when a city is tapped in the city panel; city_id must be a decimal integer string for
	 * Integer.valueOf.
	 */
	@Override
	public void upData(String statusValue, String city_id, String city_name,
			String wuguan) {
		listview.setVisibility(View.VISIBLE);
		lin_nodata.setVisibility(View.GONE);
		lin_city.setVisibility(View.GONE);
		if (Tools.IsNetWork(NearbyView.this) == 0) {
			Tools.setToast(NearbyView.this, getString(R.string.net_fail));
		} else {
			current_cityname = city_name;
			txt_city.setText(city_name);
			current_cityid = Integer.valueOf(city_id);
			// The located city gets the stored distance choice (default 5km); any other city
			// searches the whole city.
			if (city_name.equals(Const.locate_city)) {
				list_distance.clear();
				int lenth = str_distance.length;
				for (int i = 0; i < lenth; i++) {
					list_distance.add(str_distance[i]);
				}
				if (Const.distance_choice == -1) {
					Const.distance_choice = 1;
				}
				txt_range.setText(str_distance[Const.distance_choice]);

				switch (Const.distance_choice) {
				case 0:
					range = 2;
					break;
				case 1:
					range = 5;
					break;
				case 2:
					range = 10;
					break;
				case 3:
					range = 10000;
					break;
				}
				adapter_distance.setSelectedPosition(Const.distance_choice);
				adapter_distance.notifyDataSetInvalidated();
			} else {
				list_distance.clear();
				int lenth = str_distance2.length;
				for (int i = 0; i < lenth; i++) {
					list_distance.add(str_distance2[i]);
				}
				txt_range.setText("全城");
				adapter_distance.setSelectedPosition(0);
				adapter_distance.notifyDataSetInvalidated();
				range = 10000;
			}
			setCityCache();
			page = 1;
			// Marks this as a city pick, so a failed fetch hides the list and both panels.
			refresh_fangshi = 1;
			Tools.setDialogh(NearbyView.this);
			threadRefresh();
		}
	}

	@Override
	protected void onStop() {
		// Dismisses any progress dialog still shown when the activity leaves the screen.
		Tools.dismissProgressDialog();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Dismisses the progress dialog on back press, then the default back handling runs.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Tools.dismissProgressDialog();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
