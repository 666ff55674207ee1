/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list loaded from the server. The
 * user can add, edit or delete an address, or pick one and send it back as the result when the
 * screen was opened with extra "from" set to "order". A pull refresh waits 1500 ms, then a worker
 * thread fetches the list and posts the parsing back to the UI thread, where list_temp, which the
 * adapter shares, is rewritten. Deletion runs on another worker thread and reports back through
 * the handler with what 2, and every handler message ends in onLoad.
 */
package com.melriNor.ui.tuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.MyAddressListAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.SerializableMap;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressView extends Activity implements XListView.IXListViewListener {
	private XListView listView;
	/**
	 * Relative query: onCreate prefixes it with the server base once, and initData appends the
	 * member id for each request.
	 */
	private String URL = "?mod=openapi&code=MobileApi&act=addresslist&uid=";
	private MyAddressListAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place with clear, add and remove and
	 * the adapter is then notified. It is never replaced.
	 */
	private List<Map<String, String>> list_temp;
	private Logininfo logininfo;
	private Intent intent;
	/**
	 * Index into list_temp of the long-pressed row. It is set before the dialog opens, so the edit
	 * choice reads the same row.
	 */
	private int deleteindex = 0;
	private View view_no_data;
	/**
	 * Last "data" text from a delete reply. It is written on the worker thread and shown as a
	 * toast when the status is not "1".
	 */
	private String data;
	private FreshTimeDBUtil dbUtil;
	/**
	 * Dialog choices: index 0 deletes, 1 edits, and 2 only closes the dialog.
	 */
	String[] operations = new String[3];
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means the list has rows and 0 means it is empty. 2 is a delete reply, with
			// the status in obj and the address id in the bundle. Any other value, such as -1
			// after an unreadable delete reply, only reaches onLoad.
			switch (msg.what) {
			case 1:
				listView.removeHeaderView(view_no_data);
				adapter.notifyDataSetChanged();
				break;
			case 0:
				// Removing the header first keeps the empty-state header from being added twice
				// when two loads in a row come back empty.
				listView.removeHeaderView(view_no_data);
				listView.addHeaderView(view_no_data);
				
				break;
			case 2:
				if (msg.obj.equals("1")) {
					String delId = msg.getData().getString("id");
					// Matches by id, not by deleteindex, and removes only the first row that
					// matches.
					for (int i = 0; i < list_temp.size(); i++) {
						if (delId.equals(list_temp.get(i).get("id"))) {
							list_temp.remove(i);
							break;
						}
					}
					if (list_temp.size() > 0) {
						adapter.notifyDataSetChanged();
					} else {
						// Deleting the only address leaves size 0, so the empty-state header is
						// shown instead of notifying the adapter.
						listView.addHeaderView(view_no_data);

					}
				} else {
					Tools.setToast(getApplicationContext(), data);
				}

				break;
			}
			// Runs for every message, so the refresh indicators stop whatever the result.
			onLoad();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_list);
		list_temp = new ArrayList<Map<String, String>>();
		// Runs once per activity instance; running it again would add the base prefix a second
		// time.
		URL = Net.getTuanURL() + URL;
		intent = getIntent();
		logininfo = new Logininfo(this);
		dbUtil = new FreshTimeDBUtil(this);
		initTile();
		initView();
	}

	private void initTile() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.textview_title);
		tv_title.setText("我的地址");
		Button btn_add = (Button) findViewById(R.id.btn_add);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAddressView.this, AddressEditeView.class);

				// Caps the list at 10 addresses: with 10 rows only a toast appears and the add
				// screen is not opened.
				if (list_temp != null && list_temp.size() >= 10) {
					Tools.setToast(MyAddressView.this, "收货地址不能超过10个");
				} else {
					intent.putExtra("flag", "add");
					// Request code 0 marks an add; onActivityResult refreshes the list when the
					// add returns RESULT_OK.
					startActivityForResult(intent, 0);
				}

			}
		});
	}

	private void setNullDataView() {
		// Inflated against the list without attaching it; the handler adds or removes it as a
		// header to show an empty state.
		view_no_data = LayoutInflater.from(this).inflate(R.layout.layout_no_data2, listView, false);
	}

	// 添加或编辑地址返回之后刷新列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:

				// The header refresh goes through the XListView listener set in initView, which
				// leads to onRefresh and a reload.
				listView.startHeaderRefresh();

				break;
			case 1:
				listView.startHeaderRefresh();
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview_myaddress_list);
		adapter = new MyAddressListAdapter(this, list_temp);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setXListViewListener(this);
		// Stops any indicator and stores a refresh time before the first automatic refresh starts.
		onLoad();
		listView.startHeaderRefresh();
		// The handler adds and removes this view, so it has to exist before any load result
		// arrives.
		setNullDataView();

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 长按的是头部视图时没有对应的地址
				if (position - 1 < 0 || position - 1 >= list_temp.size()) {
					return false;
				}
				// Adapter positions count the list header, so position 1 maps to list_temp index
				// 0.
				deleteindex = position - 1;
				showView(list_temp.get(deleteindex).get("id"));
				// 如果返回为false,依然会执行
				// 短点击事件，如果返回为true,不会执行短点击事件
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list_temp.size() != 0) {

					// A caller passing "order" gets the tapped address back under "map" with
					// RESULT_OK. Any other caller opens the address for editing. Both use position
					// - 1 because of the header.
					if (intent.getStringExtra("from").equals("order")) {
						Intent intent = new Intent();
						SerializableMap serializableMap = new SerializableMap();
						serializableMap.setMap(list_temp.get(position - 1));
						Bundle bundle = new Bundle();
						bundle.putSerializable("map", serializableMap);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();

					} else {
						Intent intent = new Intent(MyAddressView.this, AddressEditeView.class);
						intent.putExtra("flag", "update");
						SerializableMap serializableMap = new SerializableMap();
						serializableMap.setMap(list_temp.get(position - 1));
						Bundle bundle = new Bundle();
						bundle.putSerializable("map", serializableMap);
						intent.putExtras(bundle);
						// Request code 1 marks an edit; a RESULT_OK return refreshes the list.
						startActivityForResult(intent, 1);
					}

				}

			}
		});
		operations[0] = "删除";
		operations[1] = "编辑";
		operations[2] = "取消";

	}

	/**
	 * Fetches on a worker thread, and parseJsonStr then rewrites list_temp on the UI thread. The
	 * handler is then told 1 or 0 based on the resulting size.
	 */
	private void initData() {
		if (Tools.IsNetWork(this) != 0) {
			// The member id goes into a local string, so the URL field stays as it is across
			// refreshes.
			final String lastUrl = URL + logininfo.getMid();
			Thread thread = new Thread() {
				@Override
				public void run() {

					final String result = Net.getHttpResult(lastUrl);
					// Parsing is posted to the handler so that list_temp and the adapter are only
					// changed on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							parseJsonStr(result);
							if (list_temp != null && list_temp.size() > 0) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					});
				}
			};
			thread.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	public void showView(final String id) {

		AlertDialog ad = new AlertDialog.Builder(this).setItems(operations, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (Tools.IsNetWork(MyAddressView.this) != 0) {
						Thread thread = new Thread() {
							@Override
							public void run() {
								Message msg = Message.obtain();
								// The id travels in the message bundle so the handler can remove
								// the matching row once the status is "1".
								msg.getData().putString("id", id);
								// The delete request is built from the member id, the address id
								// and the common parameters from NetParameters.
								String lastUrl = "addressdel&uid=" + logininfo.getMid() + "&address_id=" + id + NetParameters.getTuanNetListStr(getApplicationContext());
								String result = Net.setNetShangou(lastUrl);
								JSONObject object;
								try {
									object = new JSONObject(result);
									if (object.has("status")) {
										msg.obj = object.getString("status");
										// When the reply has no "status", what keeps its default 0
										// and the handler runs its empty-list case.
										msg.what = 2;
									}
									if (object.has("data")) {
										data = object.getString("data");
									}
								} catch (JSONException e) {
									// An unreadable reply sends what -1, which the handler passes
									// straight to onLoad.
									msg.what = -1;
									e.printStackTrace();
								}
								handler.sendMessage(msg);

							};
						};
						thread.start();
					} else {
						Tools.setToast(MyAddressView.this, getString(R.string.net_fail));
					}
				} else if (which == 1) {
					Intent intent = new Intent(MyAddressView.this, AddressEditeView.class);
					intent.putExtra("flag", "update");
					SerializableMap serializableMap = new SerializableMap();
					// Edits the row found by deleteindex from the long press, not the row with the
					// matching id.
					serializableMap.setMap(list_temp.get(deleteindex));
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", serializableMap);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		}).create();
		ad.show();

	}

	@Override
	public void onRefresh() {
		// Loading starts 1500 ms after the pull. Without a network there is only a toast, and
		// onLoad stops the indicators.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(MyAddressView.this) != 0) {
					initData();
				} else {
					Tools.setToast(MyAddressView.this, getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1500);
	}

	/**
	 * Pull-to-load is turned off in initView, so this is never needed.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Clears and refills list_temp only when the status is "1"; any other status keeps the old
	 * rows. Each item must have all sixteen keys, or the JSONException returns null after the rows
	 * parsed so far. initData ignores the return value and reads list_temp directly.
	 */
	private List<Map<String, String>> parseJsonStr(String jsonStr) {
		if (jsonStr != null && !"".equals(jsonStr)) {

			JSONObject object;
			try {
				object = new JSONObject(jsonStr);

				if (object.getString("status").equals("1")) {
					JSONArray array = object.getJSONArray("data");
					list_temp.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item_object = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();

						map.put("id", item_object.getString("id"));
						map.put("owner", item_object.getString("owner"));
						map.put("name", item_object.getString("name"));
						map.put("region", item_object.getString("region"));
						map.put("address", item_object.getString("address"));
						map.put("zip", item_object.getString("zip"));
						map.put("phone", item_object.getString("phone"));
						map.put("lastuse", item_object.getString("lastuse"));
						map.put("default", item_object.getString("default"));
						map.put("loc_province", item_object.getString("loc_province"));
						map.put("loc_city", item_object.getString("loc_city"));
						map.put("loc_country", item_object.getString("loc_country"));
						map.put("region_loc", item_object.getString("region_loc"));

						map.put("province_id", item_object.getString("province_id"));
						map.put("city_id", item_object.getString("city_id"));
						map.put("country_id", item_object.getString("country_id"));

						list_temp.add(map);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return list_temp;
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopHeaderRefresh();
		// Shows the time stored by the previous onLoad and then stores the current time, so the
		// label shows when the last load finished, not this one.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("MyAddressView", "MyAddressView")));
		dbUtil.addRecord("MyAddressView", "MyAddressView", String.valueOf(System.currentTimeMillis()));
	}
}
