/*
 * Shows a paged list of nearby one-hour-delivery wines for a coordinate passed in the launching
 * intent, with type, price and sort filters. onCreate starts a reverse geocode for the address,
 * builds the views and fetches the filter counts on a worker thread. Every network call runs on
 * its own thread, stores the raw body in a field and posts a message code to mHandler, which
 * parses it on the main thread into list_new, the list shared with the wine adapter. While total
 * is still "0", refreshes are held back. Once the filter response sets it, mHandler builds the
 * three option lists and replays a held-back refresh. Pull gestures and filter choices set page
 * and str_fenlei/str_price/str_paixu, which getUrl turns into query parameters.
 */
package com.melriNor.ui.home.onehourarrive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melriNor.R;
import com.melriNor.adapter.ShopjiukuGridDetailAdapter;
import com.melriNor.adapter.YsdWineDetailsAdapter;
import com.melriNor.been.GoodsInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.view.SearchViewForYsd;
import com.melriNor.ui.view.SearchViewForYsd.callBackYsdListener;
import com.melriNor.ui.view.XListView;
import com.melriNor.ui.view.XListView.IXListViewListener;
import com.melriNor.util.GridViewListener;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 一时达酒的详细信息列表页面
 */
public class YishidaWineDetailsListView  extends BaseActivity implements OnClickListener, IXListViewListener,GridViewListener,callBackYsdListener{
	/**
	 * Assigned in onCreate before initView runs, so the adapters built in initView receive a
	 * non-null context.
	 */
	private Context context;
	/**
	 * Filled by the reverse-geocode callback at some later point and null until then, so every
	 * reader checks it first.
	 */
	private  MKGeocoderAddressComponent address;//地址信息
	private ListView  listview_shaixuan;//筛选列表
	private XListView listview;//详细信息列表
	private SearchViewForYsd search;
	private RelativeLayout rel_price,rel_sort,rel_fenlei,rl_nodata;
	private LinearLayout lin_img,lin_select,lin_wineCount;//筛选栏下面选项
	private JiupingApp jiuping_app;
	private double latitude, longitude;//百度经纬度
	private String txt_address,txt_position;//地址信息
	private TextView txt_liebie,txt_price,txt_pxu,tv_wineCount;
	/**
	 * All derived in init_img; currIndex is the filter tab the indicator image currently sits
	 * under (0 type, 1 price, 2 sort).
	 */
	private int bmpW, offset,currIndex,one;// 动画图片宽度，偏移量，当前选项，选项间偏移量
	private ImageView img_animation;
	private Button btn_goshangou;
	List<Map<String, String>> list_fenlei = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_price = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_paixu = new ArrayList<Map<String, String>>();
	private ShopjiukuGridDetailAdapter adapter; //筛选页面的网格adapter
	private YsdWineDetailsAdapter adapter_wine;//酒的信息页面的列表适配器
	/**
	 * Set to 1 by a refresh and incremented by load-more; a failed load-more rolls it back.
	 * jsonWine clears list_new only when it is 1.
	 */
	private int page;
	/**
	 * Item count of the last parsed page; jsonWine resets it to 0 first, so a response that fails
	 * to parse counts as empty.
	 */
	private int len;// 列表的长度
	/**
	 * Selected option ids, sent as the t, p and o parameters; getData sets each to "1" and upData
	 * replaces them with the user's choice.
	 */
	String str_fenlei,str_paixu,str_price;
	private MKSearch mMKSearch;
	protected static final int MSG_GET_FAIL = 0;
	protected static final int MSG_GET_SHAIXUAN = 1;//筛选数据获取成功
	protected static final int MSG_GET_REFRESH = 2;//刷新成功
	protected static final int MSG_GET_LOADMORE = 3;//加载更多
	protected static final int MSG_GET_ADDRESS = 4;// 获取地址信息
	private List<Map<String, String>> list_shaixuan = new ArrayList<Map<String, String>>();
	/**
	 * Raw response bodies; a worker thread writes each one before sending its message, and the
	 * handler reads it on the main thread.
	 */
	String data_shaixuan = "";
	private String data_refresh,data_loadmore;
	String url_shaixuan = Net.url_dzjp + "goods.ysd_goods_list_filter_type" + Const.token;
	String url_base = Net.url_dzjp + "goods.ysd_goods_list" + Const.token; // 接口地址
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	/**
	 * Count from the first filter entry; while it is "0", threadRefresh sends no request.
	 */
	private String total = "0";//商品总数
	/**
	 * Set when threadRefresh declined to run so the filter message can start that refresh once a
	 * non-zero total is known.
	 */
	private boolean refreshSkipped = false;
	
	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Either a refresh or a load-more may have failed, so both the header and footer
			// indicators are stopped.
			case MSG_GET_FAIL:
				Tools.setToast(YishidaWineDetailsListView.this, getString(R.string.net_fail));
				listview.stopRefresh();
				listview.stopLoadMore();
				break;
			case MSG_GET_SHAIXUAN:
				// The filter lists must be parsed before getData(), which reads the "count" of the
				// first four entries of list_shaixuan; a missing entry gives a count of "0".
				jsonShaixuan(data_shaixuan);
				getData();
				// Example: a refresh is started before the filter reply is parsed, is skipped and
				// flagged; the reply then sets total to "35", so the header refresh is started
				// again here.
				if (refreshSkipped && !total.equals("0")) {
					refreshSkipped = false;
					listview.startHeaderRefresh();
				}
				break;
			case MSG_GET_REFRESH:
				// page is 1 on this path, so jsonWine replaces list_new rather than appending to
				// it.
				jsonWine(data_refresh);
				rl_nodata.setVisibility(View.GONE);
				lin_select.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				if (list_new.size()>0) {
					adapter_wine.setDataChanged(list_new);
					// Load-more is offered only when the first page holds at least 10 items; 10
					// enables it, 9 leaves it off.
					if (list_new.size() > 9) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					adapter_wine.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
					Tools.setToast(YishidaWineDetailsListView.this,"没有相应的记录，请重新选择筛选项");
					lin_wineCount.setVisibility(View.GONE);
				}
				onLoad();
				break;
			case MSG_GET_LOADMORE:// 加载更多
				jsonWine(data_loadmore);// json数据
				if (list_new.size()>0) {
					adapter_wine.setDataChanged(list_new);
					// The footer stays enabled only if this page returned 20 or more items; 20
					// keeps it on, 13 turns it off.
					if (len < 20) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
					}
				} else {
					if (list_new.size() == Integer.parseInt(total)) {
						listview.setPullLoadEnable(false);
					} else {
						adapter_wine.setDataChanged(list_new);
						listview.setPullLoadEnable(false);
					}
				}
				onLoad();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Keeps the last refresh time under a fixed key pair; onLoad reads and rewrites it.
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysdwinedetailslist);
		// Both default to 0.0 when the extras are missing, and are copied into Const's static
		// fields for other screens.
		longitude = getIntent().getDoubleExtra("longitude", 0.00);
		latitude = getIntent().getDoubleExtra("latitude", 0.00);
		Const.latitude = latitude;
		Const.longitude = longitude;
		txt_address = getIntent().getStringExtra("address");
		txt_position = getIntent().getStringExtra("position");
		// initBDMap runs first because getAddressInfo initialises its search with the shared
		// JiupingApp.mBMapMan.
		initBDMap();
		getAddressInfo();
		context = YishidaWineDetailsListView.this;
		initView();
		threadShaixuan();
	}
 
	private void getAddressInfo() {
		mMKSearch = new MKSearch();
		mMKSearch.init(JiupingApp.mBMapMan, new mySearchListener());
		// GeoPoint takes microdegrees; latitude 31.23 becomes 31230000, with the cast dropping any
		// fraction.
		mMKSearch.reverseGeocode(new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6)));
	}
	
	/**
	 * Only the address result is used; each other callback has an empty body.
	 */
	public class mySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int type) {
			address = result.addressComponents;

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
		}
	}
	
	/**
	 * Builds the shared map manager only when none exists; onResume repeats the same check and
	 * then starts it.
	 */
	private void initBDMap() {
		jiuping_app = (JiupingApp) getApplication();
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
	}
	
	private void initView() {
		listview=(XListView)findViewById(R.id.recomend_listview11);
		// Load-more starts disabled; the refresh handler enables it once a page with at least 10
		// items arrives.
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setXListViewListener(this);
		lin_select=(LinearLayout)findViewById(R.id.lin_select);
		rl_nodata=(RelativeLayout)findViewById(R.id.rl_nodata);
		btn_goshangou=(Button)findViewById(R.id.btn_goshangou);
		btn_goshangou.setOnClickListener(this);
		search=(SearchViewForYsd)findViewById(R.id.searchForYsd);
		search.setListener(this);
		txt_liebie=(TextView) findViewById(R.id.txt_liebie);
		txt_price=(TextView) findViewById(R.id.txt_price);
		txt_pxu=(TextView) findViewById(R.id.txt_paixu);
		lin_img=(LinearLayout) findViewById(R.id.lin1);
		listview_shaixuan = (ListView) findViewById(R.id.lv_select);
		listview_shaixuan.setSelector(new ColorDrawable(Color.TRANSPARENT));
		rel_price=(RelativeLayout) findViewById(R.id.price);
		rel_sort=(RelativeLayout)findViewById(R.id.paixu);
		rel_fenlei=(RelativeLayout) findViewById(R.id.liebie);
		rel_sort.setOnClickListener(this);
		rel_fenlei.setOnClickListener(this);
		rel_price.setOnClickListener(this);
		init_img();
		adapter_wine=new YsdWineDetailsAdapter(list_new, context, "");
		listview.setAdapter(adapter_wine);
		// A refresh that reaches threadRefresh before the filter counts are parsed is flagged in
		// refreshSkipped and replayed by the MSG_GET_SHAIXUAN case.
		listview.startHeaderRefresh();
		lin_wineCount=(LinearLayout)findViewById(R.id.lin_wineCount);
		tv_wineCount=(TextView) findViewById(R.id.tv_wineCount);
		// Every scroll state hides the count banner.
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					lin_wineCount.setVisibility(View.GONE);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					lin_wineCount.setVisibility(View.GONE);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					lin_wineCount.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int total_count) {
			}
		});
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Intent it = new Intent(YishidaWineDetailsListView.this, Ysd_WineDetailsView.class);
				GoodsInfo goods=new GoodsInfo();
				// Positions are shifted by one, so position 1 maps to list_new index 0, the first
				// data row.
				goods.setGoods_id( list_new.get(position-1).get("goods_id"));
				goods.setPosition(txt_position);
				goods.setAddress(txt_address);
				// Before the geocode result arrives, city, province and district are left unset on
				// the goods object.
				if (address != null) {
					goods.setCity(address.city);
					goods.setProvince(address.province);
					goods.setDistrict(address.district);
				}
				goods.setGoods_type(list_new.get(position-1).get("standa_wine_type"));
				it.putExtra("goods",goods);
				startActivity(it);
			}

		});
	}
	
	/**
	 * Centers the indicator inside one third of the screen. Example: width 1080 and bmpW 120 give
	 * offset (360-120)/2 = 120 and one = 120*2+120 = 360, a full third.
	 */
	private void init_img() {
		img_animation = (ImageView) findViewById(R.id.img_animation);
		bmpW = img_animation.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        offset = (dm.widthPixels/3 - bmpW ) / 2;
        Matrix matrix = new Matrix();  
        matrix.postTranslate(offset, 0);  
        img_animation.setImageMatrix(matrix);
        one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量  
	}
	
	private void threadShaixuan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null body means the request failed and is reported through MSG_GET_FAIL
				// instead.
				data_shaixuan = Net.getHttpResult(getUrlShaixuan());
				if (data_shaixuan != null) {
					mHandler.sendEmptyMessage(MSG_GET_SHAIXUAN);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	
	private void threadRefresh() {
		// No request is made while total is still "0", so a refresh started before the filter
		// response has been parsed, or after it reported a count of "0", only stops the header.
		if(!total.equals("0")){
			new Thread(new Runnable() {
				@Override
				public void run() {
					data_refresh = Net.getHttpResult(getUrl());
					if (data_refresh != null) {
						mHandler.sendEmptyMessage(MSG_GET_REFRESH);
					} else {
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}
				}
			}).start();
		} else {
			// Read by the MSG_GET_SHAIXUAN case, which restarts the refresh once total is
			// non-zero.
			refreshSkipped = true;
			listview.stopRefresh();
		}
		
	}
	
	private void threadLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// page was already incremented on the main thread before this thread started, so
				// the URL asks for the next page.
				data_loadmore = Net.getHttpResult(getUrl());
				if (data_loadmore != null) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					// On failure, the page increment is undone on the main thread, where it was
					// made, so the next pull asks for the same page again.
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
	
	private String getUrlShaixuan() {
		// Filter counts depend only on the location, not on the current selections.
		return url_shaixuan+"&lng=" + longitude + "&lat=" + latitude;
	}
	
	private String getUrl() {
		// Example: type 2, price 3, sort 1 on page 2 ends with "&t=2&p=3&o=1&page=2".
		return url_base+"&lng=" + longitude + "&lat=" + latitude + "&t=" + str_fenlei
				+ "&p=" + str_price + "&o=" + str_paixu + "&page=" + page;
	}
	
	/**
	 * Builds the three option lists with 1-based string ids. Only the type list takes counts, from
	 * the same index of list_shaixuan. Example: counts 35, 20, 10, 5 give "全部类型" 35 and "红酒" 20,
	 * and a missing entry gives "0".
	 */
	private void getData() {  
		String[] str_leibie = { "全部类型", "红酒", "白酒", "洋酒" };
		for (int i = 0; i < str_leibie.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", i < list_shaixuan.size() ? list_shaixuan.get(i).get("count") : "0");
			map.put("cname", str_leibie[i]);
			map.put("id", (i + 1) + "");
			list_fenlei.add(map);
		}

		String[] str_prices = { "全部", "1~99", "100~199", "200~499", "500~999",
				"1000以上" };
		for (int i = 0; i < str_prices.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cname", str_prices[i]);
			map.put("id", (i + 1) + "");
			list_price.add(map);
		}

		String[] str_sort = { "默认排序", "价格最高", "价格最低", "评论最高" };
		for (int i = 0; i < str_sort.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cname", str_sort[i]);
			map.put("id", (i + 1) + "");
			list_paixu.add(map);
		}
		// Id "1" selects the first option of each list, so the first query asks for all types and
		// prices in default order.
		str_fenlei = "1";
		str_paixu = "1";
		str_price = "1";
	}
	
	private void setAnimation(int arg0) {
		// Tapping the tab that is already selected toggles the option panel; tapping another tab
		// always opens it with that tab's options.
		if (arg0 == currIndex) {// 点击当前选项时切换筛选列表的显示
			if (lin_img.getVisibility() == View.GONE) {
				listview_shaixuan.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.alpha_in));
				lin_img.setVisibility(View.VISIBLE);
				listview_shaixuan.setVisibility(View.VISIBLE);
				setGridView(arg0);
			} else {
				listview_shaixuan.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.alpha_out));
				lin_img.setVisibility(View.GONE);
				listview_shaixuan.setVisibility(View.GONE);
			}
		} else {
			lin_img.setVisibility(View.VISIBLE);
			listview_shaixuan.setVisibility(View.VISIBLE);
			setGridView(arg0);
		}
		// Built before currIndex is updated, because the start position uses the old tab; moving
		// from tab 0 to 2 with one = 360 slides from 0 to 720.
		Animation animation = new TranslateAnimation(one * currIndex, one * arg0,
				0, 0);
		currIndex = arg0;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		img_animation.startAnimation(animation);
	}
	
	/**
	 * Each adapter gets the list, a tag naming the filter (passed back to upData) and the current
	 * selected id.
	 */
	private void setGridView(int arg0) {

		if (adapter != null) {
			adapter = null;
		}
		if (arg0 == 0) {
			adapter = new ShopjiukuGridDetailAdapter(list_fenlei, context,
					this, "类型", str_fenlei);
			listview_shaixuan.setAdapter(adapter);
		} else if (arg0 == 1) {
			adapter = new ShopjiukuGridDetailAdapter(list_price, context,
					this, "价格", str_price);
			listview_shaixuan.setAdapter(adapter);
		} else if (arg0 == 2) {
			adapter = new ShopjiukuGridDetailAdapter(list_paixu, context,
					this, "排序", str_paixu);
			listview_shaixuan.setAdapter(adapter);
		}
	}
	
	// 解析数据
	private List<Map<String, String>> jsonWine(String data) {
		// Reset before parsing so a failed parse leaves len at 0 for the load-more check.
		len = 0;
		try {
			// Page 1 replaces the list for a refresh; higher pages append to it for load-more.
			if (page == 1) {
				list_new.clear();
			}
			org.json.JSONObject object = new org.json.JSONObject(data);
			// Only errno "0" is read as success; any other value adds nothing, though page 1 has
			// already emptied the list.
			if (object.getString("errno").equals("0")) {
				JSONArray arry = object.getJSONObject("rst").getJSONArray("data");
				len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					org.json.JSONObject object2 = arry.getJSONObject(i);
					map.put("goods_id", object2.getString("goods_id"));
					// A non-empty year is prefixed to the name: year "2010" and name "X" give
					// "2010年X".
					if (!object2.getString("goods_year").equals("")) {
						map.put("goods_cname", object2.getString("goods_year")
								+ "年" + object2.getString("goods_cname"));
					} else {
						map.put("goods_cname", object2.getString("goods_cname"));
					}
					map.put("goods_year", object2.getString("goods_year"));
					map.put("goods_price", object2.getString("goods_price"));// 原价
					map.put("goods_re_price",
							object2.getString("goods_re_price"));
					map.put("standa_wine_type",
							object2.getString("standa_wine_type"));
					map.put("standa_wine_img",
							object2.getString("standa_wine_img"));
					map.put("standa_wine_comment_num",
							object2.getString("standa_wine_comment_num"));
					map.put("shop_is_warrant", object2.getString("shop_is_warrant")); // 是否已经认证
					map.put("shop_delivery",
							object2.getString("shop_delivery")); // 一时达送
					map.put("shop_distance",
							object2.getString("shop_distance")); // 距离
					map.put("shop_dely_text",
							object2.getString("shop_dely_text")); // 一时达文字
					list_new.add(map);
				}
			}
		} catch (Exception e) {
			// A missing field or bad JSON stops parsing; items already added stay in list_new, and
			// len keeps the array length.
			e.printStackTrace();
		}
		return list_new;
	}
	
	// 解析筛选json数据
	private void jsonShaixuan(String data_shaixuan) {
		try {
			// Cleared first so repeated filter responses do not pile up.
			list_shaixuan.clear();
			org.json.JSONObject object = new org.json.JSONObject(data_shaixuan);
			if (object.getString("errno").equals("0")) {
				JSONArray rststr = object.getJSONArray("rst");
				int len = rststr.length();
				// Taken from the first entry; an empty rst array throws here, so total and the
				// views stay unchanged.
				total=rststr.getJSONObject(0).getString("count");
				tv_wineCount.setText(total);
				// A zero count swaps the list for the no-data panel and hides the filter bar.
				if(total.equals("0")){
					rl_nodata.setVisibility(View.VISIBLE);
					lin_select.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					lin_wineCount.setVisibility(View.GONE);
				} else {
					lin_wineCount.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < len; i++) {
					Map<String, String> map_sx = new HashMap<String, String>();
					org.json.JSONObject jobject = rststr.getJSONObject(i);
					map_sx.put("val", jobject.getString("val"));
					map_sx.put("desc", jobject.getString("desc"));
					map_sx.put("count", jobject.getString("count"));
					list_shaixuan.add(map_sx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		// The previous stored time is shown before the current time is written, so the label says
		// when the last load happened.
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"YishidaWineDetailsListView", "WineDetails")));
		dbUtil.addRecord("YishidaWineDetailsListView", "WineDetails", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Called when the user picks a filter option. It stores the chosen id, updates the tab label
	 * and closes the panel, and the refresh it starts fetches page 1 with the new id.
	 */
	@Override
	public void upData(String data, String type, String name, String france) {
		if (type.equals("类型")) {
			str_fenlei = data;
			if (name.equals("全部类型")) {
				// substring(2) drops the first two characters, so "全部类型" shows as "类型" and "默认排序"
				// as "排序".
				txt_liebie.setText(name.substring(2));
			} else {
				txt_liebie.setText(name);
			}
		} else if (type.equals("排序")) {
			str_paixu = data;
			if (name.equals("默认排序")) {
				txt_pxu.setText(name.substring(2));
			} else {
				txt_pxu.setText(name);
			}
		} else if (type.equals("价格")) {
			str_price = data;
			txt_price.setText(name);
		}
		lin_img.setVisibility(View.GONE);
		listview_shaixuan.setVisibility(View.GONE);
		listview.startHeaderRefresh();
	}

	@Override
	public void onRefresh() {
		// Waits 1000 ms, then resets page to 1 on the main thread before fetching.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				threadRefresh();
			}
		}, 1000);
	}
	
	@Override
	public void onLoadMore() {
		// Waits 1000 ms, then advances page on the main thread; threadLoadMore undoes this if the
		// request fails.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				threadLoadMore();
			}
		}, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.liebie:
			setAnimation(0);
			break;
		case R.id.price:
			setAnimation(1);
			break;
		case R.id.paixu:
			setAnimation(2);
			break;
		case R.id.btn_goshangou:
			// Ignores a rapid second tap; a network status of 0 shows the failure toast instead of
			// opening the screen.
			if(!Tools.isFastDoubleClick()){
				if (Tools.IsNetWork(this) != 0) {
					Intent intent_daogou2 = new Intent(YishidaWineDetailsListView.this,ShangouView.class);
					startActivity(intent_daogou2);
				} else {
					Tools.setToast(this, getString(R.string.net_fail));
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void getKeywordResult(String keyword) {
		Intent intent_SResult = new Intent(YishidaWineDetailsListView.this, YsdSearchResultView.class);
		intent_SResult.putExtra("kw", keyword);
		intent_SResult.putExtra("latitude", latitude);
		intent_SResult.putExtra("longitude", longitude);
		if (address != null) {
			intent_SResult.putExtra("province", address.province);
			intent_SResult.putExtra("city", address.city);
			intent_SResult.putExtra("province", address.province);
			intent_SResult.putExtra("city", address.city);
			intent_SResult.putExtra("district", address.district);
		}
		intent_SResult.putExtra("address", txt_address);
		intent_SResult.putExtra("position", txt_position);
		startActivity(intent_SResult);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Recreates the shared manager if it is missing, then starts it before the activity
		// resumes.
		jiuping_app = (JiupingApp) getApplication();
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	public void hideWineShow() {
		lin_wineCount.setVisibility(View.GONE);
	}
	
}
