/*
 * Baijiu catalogue page: a five-filter panel above a paged, pull-to-refresh list. onCreate reads
 * the cached coordinates, builds the views and fetches the filter values on a worker thread, and
 * the handler then turns them into grid options. Choosing an option stores its id, closes the
 * panel and refreshes. onRefresh and onLoadMore fetch a page built from the five ids, the page
 * number and the coordinates; the handler parses it on the UI thread into list_new, which the
 * adapter shows. Results pass between threads through the data_* fields, each followed by a
 * handler message.
 */
package com.melriNor.ui.home.jiuku;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.JiukuGridDetail_baijiu_Adapter;
import com.melriNor.adapter.RecomendListAdapter_baijiu;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.WineDetailsView_bai_yang_jiu;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.GridViewListener;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 白酒库: the baijiu list filtered by 香型/品牌/产地/价格/排序. The filter values come from the
 * server; picking one reloads the list, and a row opens WineDetailsView_bai_yang_jiu. Its host
 * starts the first load through setFirstData.
 */
public class JiukuDetails_baijiu extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, GridViewListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this page, so destroying
	 * an older page never wipes a newer one.
	 */
	public static JiukuDetails_baijiu instance;
	RelativeLayout lin_gridview;
	LinearLayout lin_img;
	GridView gridview;
	JiukuGridDetail_baijiu_Adapter adapter;
	private XListView listview;

	/** 参数接口：香型、产地、品牌 */
	public final String url_getWine_canshu
			= JiukuDetails.host + "/index.php?m=api/jk/jk.bwine_filter&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
	/** 酒列表接口 */
	public final String url_getWine
			= JiukuDetails.host + "/index.php?m=api/jk/jk.bwine_filter_list&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";

	TextView txt_xiangxing, txt_chandi, txt_pinpai, txt_pxu, txt_price;
	RelativeLayout rel_xiangxing, rel_country, rel_pinpai, rel_sort, rel_price;
	// Every filter starts at "0" (全部), so a load before the filter values arrive lists all.
	String str_xiangxing = "0", str_chandi = "0", str_pinpai = "0", str_price = "0", str_paixu = "0";
	/**
	 * Each option is a map: "id" is sent to the server and "cname" is shown in the grid. jsonP and
	 * getData clear these lists before refilling them.
	 */
	List<Map<String, String>> list_xiangxing = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_chandi = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_pinpai = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_price = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_paixu = new ArrayList<Map<String, String>>();

	public final int MSG_GET_FAIL = 1;
	public final int MSG_GET_REFRESH = 2;
	public final int MSG_GET_LOADMORE = 3;
	public final int MSG_GET_CANSHU_FAIL = 4;
	public final int MSG_GET_CANSHU_SUCCESS = 5;
	/** 当前选中的筛选项，6表示都没选 */
	private int currIndex = 6;
	private double longitude;
	private double latitude;
	RecomendListAdapter_baijiu adapter_wine;
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	/**
	 * len is the row count of the last parsed page, and page is the page last requested, starting
	 * at 1.
	 */
	int len, page = 1;
	/**
	 * Worker threads write these and mHandler reads them. Each message type reads its own field,
	 * so a refresh body and a load-more body never overwrite each other.
	 */
	String data_canshu, data_refresh = "", data_loadmore = "";
	private FreshTimeDBUtil dbUtil;

	/**
	 * Created in a field initializer on the UI thread, so the handler is bound to the main looper
	 * and all parsing and adapter updates below run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_FAIL:
				Tools.setToast(JiukuDetails_baijiu.this, getString(R.string.net_fail));
				// This ends the header or footer spinner even when the request fails.
				onLoad();
				break;
			case MSG_GET_REFRESH:
				jsonWine(data_refresh);
				adapter_wine.setDataChanged(list_new);
				// 20 rows a page: a full first page may have more behind it.
				listview.setPullLoadEnable(list_new.size() >= 20);
				if (list_new.size() == 0) {
					Tools.setToast(JiukuDetails_baijiu.this, "无相应记录,请重新筛选");
				}
				onLoad();
				break;
			case MSG_GET_LOADMORE:
				jsonWine(data_loadmore);
				adapter_wine.setDataChanged(list_new);
				// This uses the latest page's own row count: 20 rows means another page may
				// follow, and fewer means the end has been reached.
				listview.setPullLoadEnable(len >= 20);
				onLoad();
				break;
			case MSG_GET_CANSHU_FAIL:
				Tools.setToast(JiukuDetails_baijiu.this, getString(R.string.net_fail));
				break;
			case MSG_GET_CANSHU_SUCCESS:
				// The filter options are filled only here, so a panel opened before this message
				// arrives shows an empty grid.
				getData();
				break;
			default:
				break;
			}
		}
	};

	public JiukuDetails_baijiu() {
		// Created here because initView calls onLoad during onCreate.
		dbUtil = new FreshTimeDBUtil(this);
	}

	public static JiukuDetails_baijiu getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same filter bar and list as the spirits library.
		setContentView(R.layout.jiuku_detail_yangjiu);
		instance = this;
		// This must run before any load, because getUrl sends these coordinates.
		getCityCache();
		initView();
		new Thread(new Runnable() {
			public void run() {
				data_canshu = Net.getHttpResult(url_getWine_canshu);
				// isEmpty covers both a null reply and an empty one.
				if (TextUtils.isEmpty(data_canshu)) {
					mHandler.sendEmptyMessage(MSG_GET_CANSHU_FAIL);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_CANSHU_SUCCESS);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/** Starts the first load when nothing is listed and no refresh is running. */
	public void setFirstData() {
		// listview exists only after onCreate has run initView, so the host must call this
		// afterwards. The guard stops a repeat call from starting a second refresh.
		if (list_new.size() <= 0 && !listview.mPullRefreshing) {
			listview.startHeaderRefresh();
		}
	}

	/** 解析参数：rst{flavor[], region[], brand[]}, each {id, cname} */
	private void jsonP(String data) {
		try {
			JSONObject root = new JSONObject(data);
			// Any errno other than "0" leaves the lists as they were. A missing array throws and
			// skips the lists after it; for example, with no "region", list_chandi and list_pinpai
			// stay unchanged.
			if (root.getString("errno").equals("0")) {
				JSONObject rst = root.getJSONObject("rst");
				jsonList(rst.getJSONArray("flavor"), list_xiangxing);
				jsonList(rst.getJSONArray("region"), list_chandi);
				jsonList(rst.getJSONArray("brand"), list_pinpai);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jsonList(JSONArray array, List<Map<String, String>> list) throws Exception {
		// The list is cleared first so a second parse replaces the options instead of duplicating
		// them. An item without id or cname throws, keeping the items added before it.
		list.clear();
		for (int i = 0; i < array.length(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			JSONObject item = array.getJSONObject(i);
			map.put("id", item.getString("id"));
			map.put("cname", item.getString("cname"));
			list.add(map);
		}
	}

	private void getData() {
		jsonP(data_canshu);
		list_price.clear();
		String str_prices[] = { "全部", "1~99", "100~199", "200~499", "500~999", "1000以上" };
		for (int i = 0; i < str_prices.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cname", str_prices[i]);
			// Price ids are the list index, so "全部" gets "0", matching the default, and "200~499"
			// gets "3".
			map.put("id", i + "");
			list_price.add(map);
		}
		list_paixu.clear();
		// Sort ids as in the other libraries: 0 default, 3 highest price, 4 lowest price.
		String str_sort[] = { "默认排序", "价格最高", "价格最低" };
		String sort_ids[] = { "0", "3", "4" };
		for (int i = 0; i < str_sort.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cname", str_sort[i]);
			map.put("id", sort_ids[i]);
			list_paixu.add(map);
		}
	}

	private void initView() {
		txt_xiangxing = (TextView) findViewById(R.id.txt_liebie);
		txt_chandi = (TextView) findViewById(R.id.txt_country);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_pinpai = (TextView) findViewById(R.id.txt_pinpai);
		txt_pxu = (TextView) findViewById(R.id.txt_paixu);
		txt_xiangxing.setText("香型");
		txt_pinpai.setText("品牌");
		txt_chandi.setText("产地");
		txt_price.setText("价格");
		txt_pxu.setText("排序");

		lin_gridview = (RelativeLayout) findViewById(R.id.lin_params);
		lin_gridview.setOnClickListener(this);
		lin_img = (LinearLayout) findViewById(R.id.lin1);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listview = (XListView) findViewById(R.id.recomend_listview11);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (Tools.IsNetWork(JiukuDetails_baijiu.this) == 0) {
					Tools.setToast(JiukuDetails_baijiu.this, getString(R.string.net_fail));
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) listview.getItemAtPosition(position);
				Intent it = new Intent(JiukuDetails_baijiu.this, WineDetailsView_bai_yang_jiu.class);
				it.putExtra("from", "other");
				it.putExtra("id", map.get("id"));
				// 1 = 白酒
				it.putExtra("winetype", 1);
				startActivity(it);
			}
		});
		// Stops both spinners on the still-empty list and stores a first refresh time before any
		// request is made.
		onLoad();

		rel_xiangxing = (RelativeLayout) findViewById(R.id.liebie);
		rel_country = (RelativeLayout) findViewById(R.id.country);
		rel_price = (RelativeLayout) findViewById(R.id.price);
		rel_sort = (RelativeLayout) findViewById(R.id.paixu);
		rel_pinpai = (RelativeLayout) findViewById(R.id.pinpai);
		rel_xiangxing.setOnClickListener(this);
		rel_country.setOnClickListener(this);
		rel_price.setOnClickListener(this);
		rel_sort.setOnClickListener(this);
		rel_pinpai.setOnClickListener(this);

		adapter_wine = new RecomendListAdapter_baijiu(list_new, this, "", "");
		listview.setAdapter(adapter_wine);
	}

	/** Tapping the open filter again closes the panel; another filter swaps the grid. */
	private void setAnimation(int index) {
		// The fade-in plays only when the panel was hidden; switching filters while it is open
		// just swaps the grid. onClick passes currIndex for a tap on the panel itself, so that tap
		// takes the closing branch whenever the panel is open.
		if (index == currIndex && lin_img.getVisibility() == View.VISIBLE) {
			lin_gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
			lin_img.setVisibility(View.GONE);
			lin_gridview.setVisibility(View.GONE);
		} else {
			if (lin_img.getVisibility() == View.GONE) {
				lin_gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
			}
			lin_img.setVisibility(View.VISIBLE);
			lin_gridview.setVisibility(View.VISIBLE);
			setGridView(index);
		}
		currIndex = index;
	}

	/** 0 香型, 1 品牌, 2 产地, 3 价格, 4 排序; the label comes back as upData's type. */
	private void setGridView(int index) {
		// Any index outside 0–3, including the initial 6, falls through to the sort grid. A new
		// adapter is built on each open and given that filter's stored id.
		if (index == 0) {
			adapter = new JiukuGridDetail_baijiu_Adapter(list_xiangxing, this, this, "香型", str_xiangxing);
		} else if (index == 1) {
			adapter = new JiukuGridDetail_baijiu_Adapter(list_pinpai, this, this, "品牌", str_pinpai);
		} else if (index == 2) {
			adapter = new JiukuGridDetail_baijiu_Adapter(list_chandi, this, this, "产地", str_chandi);
		} else if (index == 3) {
			adapter = new JiukuGridDetail_baijiu_Adapter(list_price, this, this, "价格", str_price);
		} else {
			adapter = new JiukuGridDetail_baijiu_Adapter(list_paixu, this, this, "排序", str_paixu);
		}
		gridview.setAdapter(adapter);
	}

	private String getUrl() {
		// For example, page 2 with flavor id 5, the other filters at "0" and the default
		// coordinates gives &t=5&r=0&page=2&o=0&p=0&b=0&lng=116.403928&lat=39.912089.
		return new StringBuilder(url_getWine)
				.append("&t=").append(str_xiangxing)
				.append("&r=").append(str_chandi)
				.append("&page=").append(page)
				.append("&o=").append(str_paixu)
				.append("&p=").append(str_price)
				.append("&b=").append(str_pinpai)
				.append("&lng=").append(longitude)
				.append("&lat=").append(latitude).toString();
	}

	/** 酒列表：rst.data[{id, cname, price, tc_shop_count, img}] */
	private List<Map<String, String>> jsonWine(String data) {
		// Reset first so that a parse failure counts as an empty page and turns load more off.
		len = 0;
		try {
			// Page 1 replaces the list and later pages append to it. The clear happens before
			// parsing, so a failed refresh leaves the list empty.
			if (page == 1) {
				list_new.clear();
			}
			JSONObject root = new JSONObject(data);
			// A row missing any of the five keys throws, keeping the rows added before it.
			if (root.getString("errno").equals("0")) {
				JSONArray arry = root.getJSONObject("rst").getJSONArray("data");
				len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject item = arry.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("cname", item.getString("cname"));
					map.put("price", item.getString("price"));
					map.put("tc_shop_count", item.getString("tc_shop_count"));
					map.put("img", item.getString("img"));
					list_new.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_new;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_params:
			setAnimation(currIndex);
			break;
		case R.id.liebie:
			setAnimation(0);
			break;
		case R.id.pinpai:
			setAnimation(1);
			break;
		case R.id.country:
			setAnimation(2);
			break;
		case R.id.price:
			setAnimation(3);
			break;
		case R.id.paixu:
			setAnimation(4);
			break;
		default:
			break;
		}
	}

	private void loadThread(final int what) {
		new Thread(new Runnable() {
			public void run() {
				String data = Net.getHttpResult(getUrl());
				// Only null counts as a failure; an empty body goes on to parsing, where it yields
				// no rows.
				if (data == null) {
					if (what == MSG_GET_LOADMORE) {
						// The rollback is posted ahead of the fail message on the same queue, so
						// page goes back (for example, 3 to 2) before the UI reacts, and the next
						// load more asks for that page again.
						mHandler.post(new Runnable() {
							public void run() {
								page--;
							}
						});
					}
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					return;
				}
				if (what == MSG_GET_LOADMORE) {
					// The body is stored before the message is sent, so the handler finds it when
					// the message runs.
					data_loadmore = data;
				} else {
					data_refresh = data;
				}
				mHandler.sendEmptyMessage(what);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// Reset before the request so getUrl asks for page 1 and jsonWine replaces the list.
		page = 1;
		loadThread(MSG_GET_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, for example from 1 to 2, so getUrl asks for the next
		// page; loadThread undoes this on a null reply.
		page++;
		loadThread(MSG_GET_LOADMORE);
	}

	@Override
	public void upData(String data, String type, String name, String france) {
		// The "全部…" entries show the bare filter name, e.g. "全部香型" shows "香型".
		if (type.equals("香型")) {
			str_xiangxing = data;
			txt_xiangxing.setText(name.equals("全部香型") ? name.substring(2) : name);
		} else if (type.equals("产地")) {
			str_chandi = data;
			txt_chandi.setText(name.equals("全部产地") ? name.substring(2) : name);
		} else if (type.equals("品牌")) {
			str_pinpai = data;
			txt_pinpai.setText(name.equals("全部品牌") ? name.substring(2) : name);
		} else if (type.equals("价格")) {
			str_price = data;
			// Price labels are shown unchanged, so "全部" stays "全部".
			txt_price.setText(name);
		} else if (type.equals("排序")) {
			str_paixu = data;
			txt_pxu.setText(name.equals("默认排序") ? name.substring(2) : name);
		}
		// type is one of the labels setGridView gives the adapter. An unknown label changes no
		// filter but still closes the panel and refreshes.
		lin_img.setVisibility(View.GONE);
		lin_gridview.setVisibility(View.GONE);
		listview.startHeaderRefresh();
	}

	private void onLoad() {
		// Both spinners are stopped, because either a refresh or a load more may have been
		// running.
		listview.stopRefresh();
		listview.stopLoadMore();
		// Shows the previous refresh time, then records this one.
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("JiukuDetails_baijiu", "baijiuxiangxi")));
		dbUtil.addRecord("JiukuDetails_baijiu", "baijiuxiangxi", String.valueOf(System.currentTimeMillis()));
	}

	private void getCityCache() {
		SharedPreferences preferences = getSharedPreferences("city_data", Activity.MODE_PRIVATE);
		// The coordinates are cached as strings. With none saved, these defaults are used, and a
		// saved value that isn't a number makes parseDouble throw during onCreate.
		latitude = Double.parseDouble(preferences.getString("lat", "39.912089"));
		longitude = Double.parseDouble(preferences.getString("lng", "116.403928"));
	}
}
