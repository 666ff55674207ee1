/*
 * Shows a list of shops selling one wine, each with its price and its distance from the phone.
 * onCreate builds the base request from the wine_id extra, then either fetches at once or waits
 * for a location broadcast. Every fetch runs on a new background thread that stores the raw
 * response and posts a message code to mHandler, which parses or applies it on the main thread.
 * jsonP_tc turns a response into Sellers in list_sellers, which the threads, the handler and
 * AdapterShopList all share. Pull-to-refresh resets page to 1 and reloads; load-more increments
 * page and appends, and size from the latest parse decides whether load-more stays enabled.
 */
package com.melriNor.ui.home.advert;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.AdapterShopList;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Sellers;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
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

public class OtherCitysShopsListView extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private Button bt_back;
	private TextView txt_title_cname;
	private ImageView iv_animation;
	private TextView tv_distance_bijiao;
	private RelativeLayout rl_price_bijiao;
	private XListView listView;
	private ImageView iv_price_ase;
	private View iv_price_dse;
	private ImageView img_animation;
	private boolean flag_price = false;
	/**
	 * onRefresh and onLoadMore act only while this is 0, its initial value.
	 */
	private int flag_bijiao = 0;
	/**
	 * Page last requested; while it is 1 the next parse replaces list_sellers instead of appending
	 * to it.
	 */
	int page = 1;
	/**
	 * Number of shops in the most recently parsed page; 0 turns load-more off.
	 */
	int size = 0;
	String data_refresh = "";
	String data_loadmore = "";
	private String url = "";
	private String wine_id = "";
	private String data;
	private Logininfo in = null;
	private RelativeLayout lin_toubu;
	private int currIndex = 0;
	int one = 0;
	private AdapterShopList adapterShopList;
	private List<Sellers> list_sellers = new ArrayList<Sellers>();
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Set to false by jsonP_tc when a response fails to parse; set back to true in onResume and
	 * before each refresh parse.
	 */
	private boolean is_json = true;
	protected static final int MSG_GET_AD = 0;
	protected static final int MSG_GET_FAIL = 1;
	protected static final int MSG_GET_LOADMORE = 2;
	protected static final int MSG_GET_REFRESH = 3;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_FAIL:
				Tools.dismissProgressDialog();
				Tools.setToast(getApplicationContext(),
						getString(R.string.net_fail));
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			case MSG_GET_AD:
				// For MSG_GET_AD the response was already parsed on the worker thread, so only
				// is_json is checked here.
				if (is_json) {
					setData();
					Tools.dismissProgressDialog();
					if (size > 0) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else {
					Tools.dismissProgressDialog();
					Tools.setToast(OtherCitysShopsListView.this,
							getString(R.string.net_fail));
				}
				break;
			case MSG_GET_LOADMORE:
				// page is above 1 here, so the parse appends the new shops to list_sellers.
				jsonP_tc(data_loadmore);
				if (list_sellers.size() > 0) {
					adapterShopList.setDataChanged(list_sellers);
					if (size > 0) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else {
					adapterShopList.setDataChanged(list_sellers);
					listView.setPullLoadEnable(false);
				}
				onLoad();
				break;
			case MSG_GET_REFRESH:
				// Set before parsing so that an earlier parse failure does not hide a good
				// refresh.
				is_json = true;
				jsonP_tc(data_refresh);
				if (is_json) {
					// setData replaces the adapter with a new one over list_sellers.
					setData();
					Tools.dismissProgressDialog();
					if (size > 0) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else {
					adapterShopList.setDataChanged(list_sellers);
					Tools.dismissProgressDialog();
					Tools.setToast(OtherCitysShopsListView.this,
							getString(R.string.net_fail));
					onLoad();
				}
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
		setContentView(R.layout.sellers_list);
		initView();
		// The wine whose shops are listed; it goes into every request as the wineid parameter.
		wine_id = getIntent().getStringExtra("wine_id");
		in = new Logininfo(this);
		String url_base = "http://api.wine.example/index.php?m=api/jk/jk.wine_shop";
		url = url_base + Const.token + "&wineid=" + wine_id + "&order=" + 1
				+ "&tc=1";

		Tools.setDialog(OtherCitysShopsListView.this);
		// Without a located city, this method starts MyService, and the list loads when it
		// reports a location or a failure.
		IntentFilter filter = new IntentFilter("com.eswine.LOCATE_SUCCESS");
		filter.addAction("com.eswine.LOCATE_FAILED");
		registerReceiver(locateReceiver, filter);
		if(TextUtils.isEmpty(Const.locate_city)){
			startService(new Intent(OtherCitysShopsListView.this, MyService.class));
		}else{
			myThread();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locateReceiver);
	}

	/** Loads the list once MyService has located the phone, or has given up. */
	private BroadcastReceiver locateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Success and failure both load the list; after a failure the request carries whatever
			// Const.latitude and Const.longitude hold.
			myThread();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears a parse failure left over from before the pause.
		is_json = true;
		in = new Logininfo(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		initTitle();
		init_img();
		txt_title_cname.setText("商户列表");
		tv_distance_bijiao = (TextView) findViewById(R.id.tv_distance_bijiao);
		rl_price_bijiao = (RelativeLayout) findViewById(R.id.rl_price_bijiao);
		tv_distance_bijiao.setOnClickListener(this);
		rl_price_bijiao.setOnClickListener(this);
		iv_price_ase = (ImageView) findViewById(R.id.iv_price_ase);
		iv_price_dse = findViewById(R.id.iv_price_dse);
		listView = (XListView) findViewById(R.id.lv_sellers);
		iv_animation = (ImageView) findViewById(R.id.img_animation);
		iv_animation.setVisibility(View.GONE);
		lin_toubu = (RelativeLayout) findViewById(R.id.lin_toubu);
		lin_toubu.setVisibility(View.GONE);
	}

	private void initTitle() {
		bt_back = (Button) findViewById(R.id.btn_back);
		bt_back.setOnClickListener(this);
		txt_title_cname = (TextView) findViewById(R.id.textview_title);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setVisibility(View.INVISIBLE);
	}

	private void init_img() {
		img_animation = (ImageView) findViewById(R.id.img_animation);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) img_animation
				.getLayoutParams();
		// The indicator takes half the screen width and one holds the same value; a screen 1080
		// pixels wide gives 540.
		linearParams.width = dm.widthPixels / 2;
		img_animation.setLayoutParams(linearParams);
		Matrix matrix = new Matrix();
		matrix.postTranslate(2, 0);
		img_animation.setImageMatrix(matrix);
		one = dm.widthPixels / 2;

	}

	private void setAnimation(int index) {
		if (index != currIndex) {
			// Slides by one slot per index step: going from 0 to 1 on that screen moves it from 0
			// to 540 pixels, and setFillAfter keeps it there.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			img_animation.startAnimation(animation);
		}
	}

	private void myThread() {
		// Emptied before the request so the first page starts from an empty list.
		list_sellers.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				data = Net.getHttpResult(getUrl());
				if (!TextUtils.isEmpty(data)) {
					// Parsed here on the worker thread, before the handler reads the list.
					jsonP_tc(data);
					mHandler.sendEmptyMessage(MSG_GET_AD);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	private void threadLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				data_loadmore = Net.getHttpResult(getUrlLoad());
				if (!TextUtils.isEmpty(data_loadmore)) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread and undoes the increment made by onLoadMore,
							// so the next load-more asks for the same page again.
							page--;
						}
					});
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	private void jsonP_tc(String data) {
		// Page 1 replaces the list, and later pages append to it.
		if (page == 1) {
			list_sellers.clear();
		}
		try {
			JSONObject root = new JSONObject(data);
			JSONObject rst = root.getJSONObject("rst");
			// An errno other than "0" leaves the list and size as they were without marking a
			// failure, while a missing field throws and sets is_json to false.
			if (root.getString("errno").equals("0")) {
				JSONArray shops = rst.getJSONArray("list");
				size = shops.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Sellers sellers = new Sellers();
						JSONObject shop = shops.getJSONObject(i);
						// A price of "0" or an empty price shows a fixed placeholder label; any
						// other price gets a currency sign in front.
						if (shop.getString("price").equals("0") ||shop.getString("price").equals("")) {
							sellers.setPrice("暂无");
						} else {
							sellers.setPrice("￥" + shop.getString("price"));
						}

						sellers.setId(shop.getString("id"));
						sellers.setCname(shop.getString("cname"));
						sellers.setYear(shop.getString("year"));
						sellers.setFname(shop.getString("fname"));
						sellers.setTel(shop.getString("shop_tel"));

						sellers.setTotal(rst.getString("total"));
						sellers.setYc_count("0");
						// Only the whole metres are kept. For example, "2345.6" becomes 2345,
						// which is 2.345 and shows as "2km"; "800.2" shows as "800m"; exactly 1000
						// is not above 1, so it shows as "1000m".
						String[] strs = shop.getString("distance").split("[.]");
						double distance = Double.parseDouble(strs[0]) / 1000;
						if (distance > 1) {
							DecimalFormat df = new DecimalFormat("#");
							String km = df.format(distance);
							sellers.setDistance(km + "km");
						} else {
							sellers.setDistance(strs[0] + "m");
						}
						sellers.setCoordinate_city(shop
								.getString("coordinate_city"));
						sellers.setId(shop.getString("id"));
						sellers.setShop_id(shop.getString("shop_id"));
						sellers.setShop_name(shop.getString("shop_name"));

						list_sellers.add(sellers);
					}
				}
			}
		} catch (Exception e) {
			is_json = false;
			e.printStackTrace();
		}
	}

	private void setData() {
		if (list_sellers != null) {
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(this);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(true);
			adapterShopList = new AdapterShopList(list_sellers, this, 0, null,
					listView);  
			listView.setAdapter(adapterShopList);
			onLoad();
		}
	}

	private String getUrl() {
		// The coordinates are read at each call, so every request uses the latest location.
		return url + "&lat=" + Const.latitude + "&lng=" + Const.longitude;
	}

	
	private String getUrlLoad() {
		return url + "&lat=" + Const.latitude + "&lng=" + Const.longitude
				+ "&page=" + page;
	}

	@Override
	public void onRefresh() {
		switch (flag_bijiao) {
		case 0:
			// A refresh always starts again from the first page.
			page = 1;
			threadRefresh();
			break;
		}
		
	}

	@Override
	public void onLoadMore() {
		switch (flag_bijiao) {
		case 0:
			// Incremented before the request so that getUrlLoad asks for the next page; the
			// failure path in threadLoadMore takes it back.
			page++;
			threadLoadMore();
			break;
		}
	}

	private void threadRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				data_refresh = Net.getHttpResult(getUrl());
				// Only null counts as a failure here; an empty string goes on to MSG_GET_REFRESH,
				// where the parse throws and is_json becomes false.
				if (data_refresh != null) {
					mHandler.sendEmptyMessage(MSG_GET_REFRESH);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The last stored time is read before the new one is written, so the header shows when the
		// previous load happened.
		listView.setRefreshTime2(Tools
				.friendly_time(dbUtil.findLastTime(
						"OtherCitysShopsListView", "sellers")));
		dbUtil.addRecord("OtherCitysShopsListView", "sellers",
				System.currentTimeMillis() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
