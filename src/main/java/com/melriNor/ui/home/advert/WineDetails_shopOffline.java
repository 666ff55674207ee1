/*
 * Shows the shops that sell a given wine offline in a paged pull-to-refresh list, and lets the
 * user dial a shop's number. Pull gestures call onRefresh or onLoadMore, which set page and start
 * a worker thread. The thread stores the raw HTTP body in data_refresh or data_loadmore and posts
 * a message to mHandler. On the main thread the handler parses that body with jsonP into list_new,
 * which the adapter shares, then toggles load-more and calls onLoad to stop the indicators. Page 1
 * replaces the list; later pages append to it.
 */
package com.melriNor.ui.home.advert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.BuyListAdapter_offline;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回线下经营商
 * 
 */
public class WineDetails_shopOffline extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	BuyListAdapter_offline adapter_offline;
	private XListView listview;
	ImageButton mbt_back;
	TextView wineName;
	String wineid;
	/**
	 * The field is final and initialised with the instance, so its lat and lng are the values read
	 * from Const when the activity object was created.
	 */
	public final String url_offline = "http://api.shop-data.example/index.php?m=api/jiuping/wine.offline_shop_list"
			+ "&access_token=YOUR_ACCESS_TOKEN"
			+ "&token_secret=YOUR_TOKEN_SECRET"
			+ "&lat="
			+ Const.latitude
			+ "&lng="
			+ Const.longitude;
	public final int MSG_GET_FAIL = 1;
	public final int MSG_GET_REFRESH = 2;
	public final int MSG_GET_LOADMORE = 3;
	/**
	 * Backing list handed to the adapter; jsonP changes it in place on the main thread, so the
	 * adapter and the handler always refer to this one instance.
	 */
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	int page = 1;
	/**
	 * Number of records in the last parsed page; 10 or more is treated as a full page that may
	 * have a successor.
	 */
	int size = 0;
	String data_refresh = "";
	String data_loadmore = "";

	/**
	 * Runs on the thread that created the activity, so list and view updates happen there even
	 * though the fetch runs on a worker thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_GET_FAIL:
				// A failed fetch leaves list_new, the stored refresh time and the load-more state
				// untouched.
				Tools.setToast(WineDetails_shopOffline.this,
						getString(R.string.net_fail));
				listview.stopRefresh();
				listview.stopLoadMore();
				break;

			case MSG_GET_REFRESH:
				jsonP(data_refresh);
				if (list_new.size() > 0) {
					adapter_offline.setDataChanged(list_new);
					// A page of 10 records enables pulling for more, while a page of 7 marks the
					// end.
					if (size >= 10) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					adapter_offline.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
					Tools.setToast(WineDetails_shopOffline.this,
							getString(R.string.net_fail));
				}
				onLoad();
				break;

			case MSG_GET_LOADMORE:
				jsonP(data_loadmore);
				if (list_new.size() > 0) {
					adapter_offline.setDataChanged(list_new);
					if (size >= 10) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					adapter_offline.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winedetails_buy_onoffline);

		Intent intent = getIntent();
		wineid = intent.getStringExtra("wineid");
		initView(intent.getStringExtra("winename"));

	}

	/**
	 * 初始化
	 * 
	 * @param WineName
	 */
	private void initView(String WineName) {
		wineName = (TextView) findViewById(R.id.wineName);
		wineName.setText(WineName);

		listview = (XListView) this.findViewById(R.id.shoponline_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Log.e("test", "here");

				MobclickAgent.onEvent(WineDetails_shopOffline.this,
						"WINDEDETAIL_MORE_MERCHANT_OFFLINE");
				// The number goes into a field because the dialog's dial handler reads tel only
				// when pressed; "010-1234" is stored as "0101234".
				tel = ((String) ((Map) listview.getItemAtPosition(arg2))
						.get("tel")).replace("-", "");
				// Activity-managed dialogs are built once per id in onCreateDialog and then
				// reused, which is why the current number comes from the field and not from the
				// dialog.
				showDialog(1);
			}

		});
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(WineDetails_shopOffline.this);
		// Called before any data loads, so the indicators are reset and the header shows the last
		// stored refresh time.
		onLoad();

		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		adapter_offline = new BuyListAdapter_offline(list_new, this);
		listview.setAdapter(adapter_offline);
		listview.startHeaderRefresh();
	}

	private String getUrl() {

		// page is read when the worker thread builds the URL, not when the request was triggered.
		return url_offline + "&page=" + page + "&wineid=" + wineid;
	}

	/**
	 * Returns list_new itself, not a copy; the handler ignores the result and uses the field.
	 */
	private List<Map<String, String>> jsonP(String data) {
		JSONObject object;
		try {
			// Reset first so that a parse failure reads as an empty page and disables load-more.
			size = 0;
			// On page 1 the old rows are dropped so a refresh replaces the list instead of
			// appending to it.
			if (page == 1) {
				list_new.clear();
			}
			object = new JSONObject(data);
			// A missing "rst" throws before errno is checked. A malformed record is skipped; any
			// other exception ends parsing and keeps the rows already added.
			JSONObject object1 = object.getJSONObject("rst");

			if (object.getString("errno").equals("0")) {
				JSONArray arry = object1.getJSONArray("data");
				size = arry.length();
				for (int i = 0; i < size; i++) {
					try {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object2 = arry.getJSONObject(i);
					map.put("id", object2.getString("id"));
					map.put("name", object2.getString("name"));
					map.put("cname", object2.getString("cname"));
					map.put("tel", object2.getString("tel"));
					map.put("year", object2.getString("year") + "年  ");
					map.put("price", "￥" + object2.getString("price"));
					// Only the integer metres are kept. "1534.7" gives 1534, then 1.534 km, which
					// the "#" pattern shows as "2km"; "850.2" gives 0.85 km and is shown as
					// "850m". Exactly 1000 m stays "1000m" because the test is strictly greater
					// than 1.
					String[] strs = object2.getString("distance").split("[.]");

					double distance = Double.parseDouble(strs[0]) / 1000;

					if (distance > 1) {
						DecimalFormat df = new DecimalFormat("#");

						String km = df.format(distance);
						map.put("distance", km + "km");

					} else
						map.put("distance", strs[0] + "m");
					list_new.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_new;

	}

	// 事件点击
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recomendlist_mbt_back) {
			finish();
		}

	}

	private void threadRefresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				data_refresh = Net.getHttpResult(getUrl());
				if (!TextUtils.isEmpty(data_refresh)) {
					mHandler.sendEmptyMessage(MSG_GET_REFRESH);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	private void threadLoadMore() {
		// The page this load asked for, so a failure rolls the counter back only if no later
		// refresh or load has changed it.
		final int requestedPage = page;
		new Thread(new Runnable() {

			@Override
			public void run() {
				data_loadmore = Net.getHttpResult(getUrl());
				if (!TextUtils.isEmpty(data_loadmore)) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					// The rollback runs on the handler's thread. If a load of page 3 fails, page
					// returns to 2 and the next pull asks for page 3 again. If a refresh has
					// already set page to 1, the counter is left alone.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (page == requestedPage) {
								page--;
							}
						}
					});
				}
			}
		}).start();
	}

	// 刷新动作
	@Override
	public void onRefresh() {
		page = 1;
		threadRefresh();
	}

	// 翻页
	@Override
	public void onLoadMore() {
		// Incremented before the request so getUrl sends the new page number; threadLoadMore
		// undoes it if the fetch returns nothing.
		page = page + 1;
		threadLoadMore();

	}

	private void onLoad() {
		// The stored time is read before the current time is written, so the header shows when the
		// previous load finished rather than now.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"WineDetails_shopOnline", "jiukuanxiangqingonline")));
		dbUtil.addRecord("WineDetails_shopOnline", "jiukuanxiangqingonline",
				String.valueOf(System.currentTimeMillis()));

	}

	/**
	 * dialog.
	 */
	String tel = "";

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The positive button carries the cancel label and only closes the dialog; dialling
			// sits on the negative button.
			builder.setMessage("是否拨打电话").setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton("拨号",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still has to place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + tel));
							startActivity(intent);

						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

}
