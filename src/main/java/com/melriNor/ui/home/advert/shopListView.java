/*
 * Shows the sellers of one wine near the user's location, sorted by distance or by price in either
 * direction, with pull-to-refresh and paged loading. Worker threads fetch JSON into the shared
 * fields data_refresh or data_loadmore and then message mHandler. The handler runs on the main
 * thread and parses the reply through jsonP_tc into list_sellers, then hands the list to the
 * adapter. The fields page, flag_bijiao and flag_price together decide which URL each request uses
 * and whether a parse replaces or extends the list.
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
import android.widget.LinearLayout;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also acts as the list's refresh and load-more listener and as the click listener
 * for the back button and both sort tabs.
 */
public class shopListView extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	/** 本地酒商数量 **/
	private int offLine_shops;

	/** 获取广告 **/
	protected static final int MSG_GET_AD = 0;
	/**
	 * Sent when a fetch returns nothing; the handler hides the progress dialog, shows a failure
	 * toast and stops both list indicators.
	 */
	protected static final int MSG_GET_FAIL = 1;
	/**
	 * Sent after a further page arrives, so that page is appended to the list.
	 */
	protected static final int MSG_GET_LOADMORE = 2;
	/** 适配器 **/
	private AdapterShopList adapterShopList;

	private View iv_price_dse;

	/** x列表view **/
	private XListView listView;

	private ImageView iv_price_ase;

	/** 标题 **/
	private TextView txt_title_cname;
	/** 返回 **/
	private Button bt_back;

	private RelativeLayout lin_toOtherCity,otherCity_sellers;
	/** 无商家销售此酒 **/
	private TextView tv_othersellers;
	private RelativeLayout rl_price_bijiao;
	private TextView tv_distance_bijiao;
	private LinearLayout lin_sellersList;
	/** 开关 价格降序升序 **/
	private boolean flag_price = false;
	/**
	 * Sort mode: 0 by distance, 1 price ascending, 2 price descending; onRefresh and onLoadMore
	 * switch on it to pick a fetch thread.
	 */
	private int flag_bijiao = 0;
	/** 当前页码 **/
	int page = 1;
	/**
	 * Number of rows in the page jsonP_tc parsed last.
	 */
	int size = 0;
	/** 加载刷新数据 **/
	String data_refresh = "";
	/**
	 * Written by a worker thread before it sends its message, then read by mHandler on the main
	 * thread.
	 */
	String data_loadmore = "";
	/** url **/
	private String url = "";
	private String wine_id = "";
	/** 价格升序 **/
	private String url_low_price;
	/** 价格降序 **/
	private String url_high_price;
	/** gps数据获取及存储 **/
	private Logininfo in = null;
	/** 滑块全局变量 **/
	private int currIndex = 0;
	/**
	 * Width in pixels of one tab slot, so tab index times this gives the slider offset.
	 */
	int one = 0;

	private ImageView img_animation;
	/** 列表广告实体类 **/
	private List<Sellers> list_sellers = new ArrayList<Sellers>();
	/**
	 * map 无商家
	 * **/
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * jsonP_tc sets this to false when a reply fails to parse.
	 */
	private boolean is_json = true;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// is_json is reset first so that a failure from an earlier reply is not carried over
			// to this one.
			case MSG_GET_AD:
				is_json = true;
				jsonP_tc(data_refresh);
				if (is_json) {
					// setData builds a new adapter from the whole list each time a first page
					// arrives.
					setData();
					Tools.dismissProgressDialog();
				} else {
					if (adapterShopList != null) {
						adapterShopList.setDataChanged(list_sellers);
					}
					Tools.dismissProgressDialog();
					Tools.setToast(shopListView.this, getString(R.string.net_fail));
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				break;
			case MSG_GET_FAIL:
				Tools.dismissProgressDialog();
				Tools.setToast(getApplicationContext(),
						getString(R.string.net_fail));
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			// Pull-to-load stays enabled only while the last
			// parsed page had rows, because size holds that page's row count.
			case MSG_GET_LOADMORE:
				// Because page is above 1 here, jsonP_tc keeps the existing rows and appends the
				// new ones.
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
			}
		}

	};
	/**
	 * Stores the time of each list update, keyed by this screen and list name.
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellers_list);
		initView();
		// 获取传递过来的酒id
		Intent intent = getIntent();
		wine_id = intent.getStringExtra("wine_id");
		offLine_shops = intent.getIntExtra("offLine_shop_count", 0);
		in = new Logininfo(this);
		// The three base URLs differ only in order: 1 sorts by distance, 2 by low price and 3 by
		// high price; coordinates and page are added when each request is made, so the latest
		// location is used.
		String url_base = Net.urlhost + "jk/jk.wine_shop";
		url = url_base + Const.token + "&wineid=" + wine_id + "&tc=0"
				+ "&order=1";
		url_low_price = url_base + Const.token + "&wineid=" + wine_id
				+ "&order=2" + "&tc=0";
		url_high_price = url_base + Const.token + "&wineid=" + wine_id
				+ "&order=3" + "&tc=0";
		Tools.setDialog(this);
		// With no located city yet, MyService is started and the list loads when it reports a
		// location or a failure. Otherwise the list is loaded at once.
		IntentFilter filter = new IntentFilter("com.eswine.LOCATE_SUCCESS");
		filter.addAction("com.eswine.LOCATE_FAILED");
		registerReceiver(locateReceiver, filter);
		if (TextUtils.isEmpty(Const.locate_city) == true) {
			startService(new Intent(shopListView.this, MyService.class));
		} else {
			myThread();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(locateReceiver);
	}

	/** Loads the list once MyService has located the phone, or has given up. */
	private BroadcastReceiver locateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			myThread();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		is_json = true;
		in = new Logininfo(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** 初始化页面控件 **/
	private void initView() {
		initTitle();
		// 初始化滑块
		init_img();
		txt_title_cname.setText("商户列表");

		tv_distance_bijiao = (TextView) findViewById(R.id.tv_distance_bijiao);
		rl_price_bijiao = (RelativeLayout) findViewById(R.id.rl_price_bijiao);

		tv_distance_bijiao.setOnClickListener(this);
		rl_price_bijiao.setOnClickListener(this);

		iv_price_ase = (ImageView) findViewById(R.id.iv_price_ase);
		iv_price_dse = (View) findViewById(R.id.iv_price_dse);

		listView = (XListView) findViewById(R.id.lv_sellers);

		lin_sellersList = (LinearLayout) findViewById(R.id.lin_sellersList);
	}

	/** 填充页面title头部 **/
	private void initTitle() {
		bt_back = (Button) findViewById(R.id.btn_back);
		bt_back.setOnClickListener(this);
		txt_title_cname = (TextView) findViewById(R.id.textview_title);
		Button relate_syn = (Button) findViewById(R.id.btn_delete);
		relate_syn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化滑块
	 * 
	 * **/
	private void init_img() {
		img_animation = (ImageView) findViewById(R.id.img_animation);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams relaParams = (RelativeLayout.LayoutParams) img_animation
				.getLayoutParams();
		// The slider covers half the screen because there are two tabs.
		relaParams.width = dm.widthPixels / 2;

		img_animation.setLayoutParams(relaParams);

		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		img_animation.setImageMatrix(matrix);// 设置tab下滑线的初始位置
		// For example, a 1080-pixel-wide screen gives one = 540.
		one = dm.widthPixels / 2;
	}

	/**
	 * 滑块动画
	 * 
	 * @param i
	 *            目标位置
	 * **/
	private void setAnimation(int i) {

		if (i != currIndex) {
			Animation animation = null;

			// Moving from tab 0 to tab 1 on that screen slides from x = 0 to x = 540; setFillAfter
			// keeps the slider at its end position.
			animation = new TranslateAnimation(one * currIndex, one * i, 0, 0);

			currIndex = i;

			animation.setFillAfter(true);// true:设置保持动画最后的状态
			animation.setDuration(300);// 设置动画时间
			img_animation.startAnimation(animation);// 是用imageview来显示动画的
		}
	}

	/** 获取线程信息 **/
	private void myThread() {

		// The list is cleared on the main thread before the worker starts, so a reply is always
		// parsed into an empty list.
		list_sellers.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// getUrl sends no page parameter, so this always requests the first page of the
				// distance order.
				data_refresh = Net.getHttpResult(getUrl());
				if (!TextUtils.isEmpty(data_refresh)) {
					mHandler.sendEmptyMessage(MSG_GET_AD);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}

			}
		}).start();

	}

	/** 加载更多线程 **/
	private void threadLoadMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				data_loadmore = Net.getHttpResult(getUrlLoad());
				if (!TextUtils.isEmpty(data_loadmore)) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					// Steps the page back after a failed load, so the next pull asks for the same
					// page again. This runs on the main thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							page--;
						}
					});
				}
			}
		}).start();
	}

	/** TC解析商家json **/
	private void jsonP_tc(String data) {
		// A first page replaces the list; any later page is appended.
		if (page == 1) {
			list_sellers.clear();
		}
		try {
			JSONObject jo = new JSONObject(data);
			// rst is read before errno is checked, so a reply without rst throws and counts as a
			// parse failure.
			JSONObject jorst = jo.getJSONObject("rst");
			if (jo.getString("errno").equals("0")) {

				JSONArray ja = jorst.getJSONArray("list");

				// yc_count is kept in map, where setData and the adapter read it.
				map.put("yc_count", jorst.getString("yc_count"));
				size = ja.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Sellers sellers = new Sellers();
						JSONObject jo2 = ja.getJSONObject(i);
						// A price of "0" or an empty price shows placeholder text instead of an
						// amount.
						if (!jo2.getString("price").equals("0")
								&& !jo2.getString("price").equals("")) {
							sellers.setPrice("￥" + jo2.getString("price"));
						} else {
							sellers.setPrice("暂无");
						}

						sellers.setId(jo2.getString("id"));
						sellers.setYc_count(jorst.getString("yc_count"));
						sellers.setTotal(jorst.getString("total"));
						sellers.setCname(jo2.getString("cname"));
						sellers.setYear(jo2.getString("year"));

						sellers.setFname(jo2.getString("fname"));

						// Only the whole-metre part of distance is kept. For example, "2345.6"
						// becomes 2345 and then 2.345 km; the "#" format rounds this to "2km".
						// "850.2" gives 0.85 km, which is not above 1, so it shows "850m". Exactly
						// 1000 m gives 1.0 and shows "1000m".
						String[] strings = jo2.getString("distance").split(
								"[.]");
						double distance = Double.parseDouble(strings[0]) / 1000;

						if (distance > 1) {
							DecimalFormat df;
							df = new DecimalFormat("#");
							String km = df.format(distance);
							sellers.setDistance(km + "km");
						} else {
							sellers.setDistance(strings[0] + "m");
						}

						sellers.setCoordinate_city(jo2
								.getString("coordinate_city"));

						sellers.setId(jo2.getString("id"));
						sellers.setShop_id(jo2.getString("shop_id"));
						sellers.setShop_name(jo2.getString("shop_name"));
						sellers.setTel(jo2.getString("shop_tel"));

						list_sellers.add(sellers);
					}
				}

			}
		} catch (Exception e) {
			// When parsing fails, MSG_GET_AD shows the network failure toast for this reply.
			is_json = false;
			e.printStackTrace();
		}
	}

	/** 商家从json获取信息填充items **/
	private void setData() {

		// If rows exist, the list is shown. If yc_count is "0", only a toast appears. Otherwise
		// the list is hidden and a panel offers sellers in other cities.
		if ((list_sellers != null) && (list_sellers.size() > 0)) {

			adapterShopList = new AdapterShopList(list_sellers, this,
					offLine_shops, wine_id,listView,map);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(this);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(true);// 页面底部分割线
			listView.setAdapter(adapterShopList);
			onLoad();
		} else if((map.get("yc_count")!=null)&&(map.get("yc_count").equals("0"))){
			Tools.setToast(shopListView.this, "没有商户售卖此酒");
			onLoad();
		}else{
			// This branch also runs when map has no yc_count, and the panel then shows "null" as
			// the count.
			listView.setVisibility(View.GONE);
			otherCity_sellers = (RelativeLayout)findViewById(R.id.otherCity_sellers);
			otherCity_sellers.setVisibility(View.VISIBLE);
			// 无商家售卖此商品
			tv_othersellers = (TextView)findViewById(R.id.tv_othersellers);
			tv_othersellers.setText("商家"+map.get("yc_count")+"个");
			lin_toOtherCity = (RelativeLayout)findViewById(R.id.lin_toOtherCity);
			lin_toOtherCity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_toOtherCitys = new Intent(shopListView.this,
							OtherCitysShopsListView.class);
					intent_toOtherCitys.putExtra("wine_id", wine_id);
					startActivity(intent_toOtherCitys);
				}
			});
			
		}
	}

	/** 商家列表url获取 **/
	private String getUrl() {

		return url + "&lat=" + Const.latitude + "&lng=" + Const.longitude;
	}

	/** 加载更多url **/
	private String getUrlLoad() {
		// page already holds the number that onLoadMore incremented.
		return url + "&lat=" + Const.latitude + "&lng=" + Const.longitude
				+ "&page=" + page;
	}

	/** 刷新数据 */
	@Override
	public void onRefresh() {

		// Every case resets page to 1 so jsonP_tc replaces the list. Cases 1 and 2 share one
		// thread because getUrlPrice chooses ascending or descending from flag_price.
		switch (flag_bijiao) {
		case 0:// 距离比较刷新
			page = 1;
			threadRefresh();
			break;
		case 1:// 价格升序刷新
			page = 1;
			threadRefreshPriceLow();
			break;
		case 2:// 价格降序刷新
			page = 1;
			threadRefreshPriceLow();
			break;

		default:
			break;
		}

	}

	/** 加载更多 **/
	@Override
	public void onLoadMore() {
		switch (flag_bijiao) {
		case 0:// 距离比较加载
			// page is incremented before the thread starts, because the thread reads it while
			// building the URL.
			page++;
			threadLoadMore();
			break;
		case 1:// 价格升序加载
			page++;
			threadLoadMorePriceLow();
			break;
		case 2:// 价格降序加载
			page++;
			threadLoadMorePriceHigh();
			break;

		default:
			break;
		}

	}

	/** 刷新线程 **/
	private void threadRefresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				data_refresh = Net.getHttpResult(getUrl());
				// The refresh threads treat only null as failure; an empty reply goes to
				// MSG_GET_AD, fails to parse there and shows the failure toast.
				if (data_refresh != null) {
					mHandler.sendEmptyMessage(MSG_GET_AD);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}

			}
		}).start();

	}

	/** 刷新线程价格升序Url获取 **/
	private void threadRefreshPriceLow() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				data_refresh = Net.getHttpResult(getUrlPrice());
				if (data_refresh != null) {
					mHandler.sendEmptyMessage(MSG_GET_AD);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}

			}
		}).start();

	}

	/** 加载更多价格升序url **/
	private void threadLoadMorePriceLow() {
		// Both price load-more threads share the same body; getUrlPrice picks the order from
		// flag_price.
		new Thread(new Runnable() {

			@Override
			public void run() {

				data_loadmore = Net.getHttpResult(getUrlPrice());
				if (!TextUtils.isEmpty(data_loadmore)) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							page--;
						}
					});
				}
			}
		}).start();
	}

	/** 加载更多价格降序url **/
	private void threadLoadMorePriceHigh() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				data_loadmore = Net.getHttpResult(getUrlPrice());
				if (!TextUtils.isEmpty(data_loadmore)) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							page--;
						}
					});
				}
			}
		}).start();
	}

	/** 列表更新 **/
	private void onLoad() {
		// The label shows the time stored by the previous update, and only then is the current
		// time recorded, so it reads as the last refresh before this one.
		listView.stopRefresh();
		listView.stopLoadMore();

		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"shopListView", "sellers")));

		dbUtil.addRecord("shopListView", "sellers",
				String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// myThread's URL uses neither flag_bijiao nor page. Its reply is parsed on the main thread
		// after this handler returns, so page is already 1 by then.
		case R.id.tv_distance_bijiao:
			// 移动动画至第一页
			setAnimation(0);
			myThread();
			flag_bijiao = 0;
			page = 1;
			break;
		case R.id.rl_price_bijiao:
			// 移动动画至第二页
			setAnimation(1);

			// Each tap on the price tab flips flag_price and sets flag_bijiao to 1 or 2. Later
			// refreshes and loads use flag_bijiao to choose the request. The request starts once
			// the flags and page are set, since its thread reads them.
			if (flag_price == true) {
				// flag_price true means descending was active, so this tap switches to ascending;
				// clearing flag_price makes getUrlPrice choose the low-price URL.
				flag_bijiao = 1;
				page = 1;
				if (flag_bijiao == 1) {
					iv_price_ase.setVisibility(View.VISIBLE);
					iv_price_dse.setVisibility(View.GONE);
				}
				flag_price = false;
			} else {
				flag_price = true;
				flag_bijiao = 2;
				page = 1;
				if (flag_bijiao == 2) {
					iv_price_dse.setVisibility(View.VISIBLE);
					iv_price_ase.setVisibility(View.GONE);
				}
			}
			myThreadPrice();
			break;

		default:
			break;
		}

	}

	/** 开辟线程获取数据 **/
	private void myThreadPrice() {
		// The list is cleared, and the request carries page=1, set just before this call.
		list_sellers.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {

				data_refresh = Net.getHttpResult(getUrlPrice());
				if (!TextUtils.isEmpty(data_refresh)) {
					mHandler.sendEmptyMessage(MSG_GET_AD);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();

	}

	/** 价格url **/
	private String getUrlPrice() {

		String url_price = "";
		// For example, with flag_price false and page 2, the URL is the order=2 base followed by
		// lat, lng and page=2.
		if (!flag_price) {// 价格升序
			url_price = url_low_price + "&lat=" + Const.latitude + "&lng="
					+ Const.longitude + "&page=" + page;
		} else {
			url_price = url_high_price + "&lat=" + Const.latitude + "&lng="
					+ Const.longitude + "&page=" + page;
		}

		return url_price;
	}
}
