/*
 * Shows one shop's goods in a pull-to-refresh, paged list, with three filter tabs (type, price,
 * sort) that open a grid panel under a sliding indicator image. onCreate reads the shop from the
 * "goods" extra, sets up the views and starts a header refresh, then fetches per-type counts that
 * getData turns into the filter lists. Each request runs on its own thread through
 * Net.getHttpResult. The thread stores the raw reply in a shared string field and sends a message
 * code to mHandler, which parses it on the main thread. Picking a grid cell calls upData, which
 * stores the chosen id and refreshes the list from page 1.
 */
package com.melriNor.ui.home.jiuku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.ShopjiukuGridDetailAdapter;
import com.melriNor.adapter.YsdWineDetailsAdapter;
import com.melriNor.been.GoodsInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.home.onehourarrive.YsdNoData;
import com.melriNor.ui.home.onehourarrive.YsdSearchResultView;
import com.melriNor.ui.view.SearchViewForYsd;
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

public class ShopJiukuDetails extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,GridViewListener,SearchViewForYsd.callBackYsdListener {

	Context context;
	GoodsInfo goodsinfo;
	String shop_id;
	String shop_name;
	
	private XListView listview;
	/**
	 * getUrl appends the coordinates, shop id, the three filter ids and the page to this base.
	 */
	public final String url_getWine = Net.url_dzjp+"goods.ysd_shop_goods_list"+Const.token;
	public final String url_shaixuan = Net.urlhost+"jk/jk.shop_wine_filter"+Const.token;
	/**
	 * Message codes that the worker threads send to mHandler; each is handled by one case in
	 * handleMessage.
	 */
	public final int MSG_GET_FAIL = 1;
	public final int MSG_GET_REFRESH = 2;
	public final int MSG_GET_SHAIXUAN = 4;
	public final int MSG_GET_LOADMORE = 3;
	private YsdWineDetailsAdapter adapter_wine;
	private SearchViewForYsd search;
	RelativeLayout rel_price;
	RelativeLayout rel_sort;
	RelativeLayout rel_fenlei;
	GridView gridview;
	ImageView img_animation;
	LinearLayout lin_img;
	TextView txt_liebie;
	TextView txt_price;
	TextView txt_pxu;
	ShopjiukuGridDetailAdapter adapter;
	/**
	 * Pixel distance the indicator moves per tab, set in init_img.
	 */
	int one = 0;
	/**
	 * The same list object is handed to adapter_wine and refilled by jsonWine, so the adapter and
	 * the parser share one row list.
	 */
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	/**
	 * Page numbers start at 1: onRefresh resets to 1, onLoadMore adds one, and a failed load-more
	 * takes one back.
	 */
	int page = 1;
	/**
	 * Raw replies written by the worker threads just before they send their message, and read by
	 * mHandler.
	 */
	String data_refresh = "";
	String data_shaixuan = "";
	String data_loadmore = "";
	List<Map<String, String>> list_fenlei = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_price = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_paixu = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_shaixuan = new ArrayList<Map<String, String>>();
	private int bmpW;
	private int offset = 0;
	/**
	 * Starts at 6, outside tabs 0 to 2, so the first tab click always takes the open branch of
	 * setAnimation, and the indicator slides in from one * 6.
	 */
	private int currIndex = 6;
	/**
	 * Ids sent as t, o and p; getData sets the defaults "1", "0" and "1", and upData replaces
	 * them.
	 */
	String str_fenlei;
	String str_paixu;
	String str_price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_jiuku_detail);
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			// goodsinfo supplies shop_id here, and is reused later for item clicks and for the
			// search extras.
			goodsinfo = (GoodsInfo) intent.getSerializableExtra("goods");
			shop_id = goodsinfo.getShop_id();
			shop_name = goodsinfo.getShop_name();
		}
		
		initView();
		// Filter counts are requested only after initView has started the first list refresh.
		threadShaixuan();
	}
	
	private void getData() {
		// Type and price ids are 1-based, while sort ids start at 0, so the defaults set at the
		// end point at the first entry of each list.
		String[] str_leibie = {"全部类型","红酒","白酒","洋酒"};
		for (int i = 0; i < str_leibie.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// Reads entries of list_shaixuan in the same order as str_leibie. If there are fewer,
			// the missing counts are left empty.
			map.put("count", i < list_shaixuan.size() ? list_shaixuan.get(i).get("count") : "");
			map.put("cname", str_leibie[i]);
			map.put("id", (i+1)+"");
			list_fenlei.add(map);
		}
		String[] str_prices = {"全部","1~99","100~199","200~499","500~999","1000以上"};
		for (int i = 0; i < str_prices.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cname", str_prices[i]);
			map.put("id", (i+1)+"");
			list_price.add(map);
		}
		String[] str_sort = {"默认排序","距离近到远","价格最高","价格最低","评论最多"};
		for (int i = 0; i < str_sort.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cname", str_sort[i]);
			map.put("id", i+"");
			list_paixu.add(map);
		}
		str_fenlei = "1";
		str_paixu = "0";
		str_price = "1";
	}

	/**
	 * Clears the given list and refills it with id, cname and fname from rst[flag]. If errno is
	 * not "0" or parsing throws, the list is returned without new rows.
	 */
	private List<Map<String, String>> jsonData(String json, String flag,List<Map<String, String>> list) {
		JSONObject object;
		try {
			object = new JSONObject(json);
			if (object.getString("errno").equals("0")) {
				JSONObject rst = object.getJSONObject("rst");
				JSONArray arry = rst.getJSONArray(flag);
				if(list != null){
					list.clear();
				}
				int len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject row = arry.getJSONObject(i);
					map.put("id", row.getString("id"));
					map.put("cname", row.getString("cname"));
					map.put("fname", row.getString("fname"));
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void initView(){
		listview = (XListView) findViewById(R.id.recomend_listview11);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// A zero result from Tools.IsNetWork is taken as no network and only shows a
				// toast.
				if (Tools.IsNetWork(context) != 0) {
					Intent it = new Intent(ShopJiukuDetails.this, Ysd_WineDetailsView.class);
					// The click position is reduced by one before indexing list_new, so position 1
					// reads row 0.
					goodsinfo.setGoods_id(list_new.get(arg2-1).get("goods_id"));
					goodsinfo.setGoods_type(list_new.get(arg2-1).get("standa_wine_type"));
					it.putExtra("goods", goodsinfo);
					startActivity(it);
				}else{
					Tools.setToast(context, getString(R.string.net_fail));
				}
             
			}});
        // Called here so the stored last-refresh time exists before the first pull.
        onLoad();
        
        search = (SearchViewForYsd) findViewById(R.id.searchForYsd);
        search.setListener(this);
        search.et_search.setHint("店内搜索");
        txt_liebie = (TextView) findViewById(R.id.txt_liebie);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_pxu = (TextView) findViewById(R.id.txt_paixu);
        lin_img = (LinearLayout) findViewById(R.id.lin1);
        gridview = (GridView) findViewById(R.id.gridview);
		// A transparent selector, so pressed grid cells show no highlight.
		gridview.setSelector(new ColorDrawable(0));
		rel_price = (RelativeLayout) findViewById(R.id.price);
		rel_sort = (RelativeLayout) findViewById(R.id.paixu);
		rel_fenlei = (RelativeLayout) findViewById(R.id.liebie);
		rel_sort.setOnClickListener(this);
		rel_fenlei.setOnClickListener(this);
		rel_price.setOnClickListener(this);
		init_img();
		adapter_wine = new YsdWineDetailsAdapter(list_new, context,"");
		listview.setAdapter(adapter_wine);
		// Starts the first list load with page 1.
		listview.startHeaderRefresh();
	}
	
	private void init_img() {
		img_animation = (ImageView) findViewById(R.id.img_animation);
		bmpW = img_animation.getLayoutParams().width;// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator within one third of the screen. For example, screenW 1080 and bmpW
		// 60 give offset (360 - 60) / 2 = 150, and one = 150 * 2 + 60 = 360, a full third.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		img_animation.setImageMatrix(matrix);// 设置动画初始位置
		one = offset * 2 + bmpW;// 移动一页的偏移量,比如1->2,或者2->3
	}
	
	private String getUrl() {
		return url_getWine+"&lng="+Const.longitude+"&lat="+Const.latitude+"&shop_id="+shop_id+"&t="+str_fenlei+"&o="+str_paixu+"&p="+str_price+"&page="+page;
	}
	
	protected String getUrlShaixuan() {
		return url_shaixuan+"&shop_id="+shop_id;
	}
	
	int len = 0;
	private List<Map<String, String>> jsonWine(String data) {
		JSONObject object;
		try {
			// len holds the row count of this reply only; MSG_GET_LOADMORE uses it to decide
			// whether more pages exist.
			len = 0;
			// Page 1 replaces the rows, and later pages append to them.
			if(page == 1){
				list_new.clear();
			}
			object = new JSONObject(data);
			if (object.getString("errno").equals("0")) {
				JSONObject rst = object.getJSONObject("rst");
				JSONArray arry = rst.getJSONArray("data");
				len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject row = arry.getJSONObject(i);
					map.put("goods_id", row.getString("goods_id"));
					// A non-empty year is put before the name, so "2010" and "X" become "2010年X".
					if(!row.getString("goods_year").equals("")){
						map.put("goods_cname", row.getString("goods_year") + "年"	+ row.getString("goods_cname"));
					}else{
						map.put("goods_cname", row.getString("goods_cname"));
					}
					map.put("goods_year", row.getString("goods_year"));
					map.put("goods_price", row.getString("goods_price"));
					map.put("goods_re_price", row.getString("goods_re_price"));
					map.put("standa_wine_type", row.getString("standa_wine_type"));
					map.put("standa_wine_img", row.getString("standa_wine_img"));
					map.put("standa_wine_comment_num", row.getString("standa_wine_comment_num"));
					map.put("shop_is_warrant", row.getString("shop_is_warrant"));//正品保证
					map.put("shop_delivery", row.getString("shop_delivery"));//1小时送达
					map.put("shop_distance", row.getString("shop_distance"));//公里标注
					map.put("shop_dely_text", row.getString("shop_dely_text"));
					list_new.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_new;
	}
	
	/**
	 * Fills list_shaixuan with id, name and count from the rst array, in reply order; getData
	 * reads the counts by position.
	 */
	protected void jsonShaixuan(String data_shaixuan) {
		JSONObject object;
		try {
			// Cleared before parsing, so an error response leaves it empty, and getData then shows
			// empty counts.
			list_shaixuan.clear();
			object = new JSONObject(data_shaixuan);
			if (object.getString("errno").equals("0")) {
				JSONArray rststr = object.getJSONArray("rst");
				int len = rststr.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map_sx = new HashMap<String, String>();
					JSONObject jobject = rststr.getJSONObject(i);
					map_sx.put("id", jobject.getString("id"));
					map_sx.put("name", jobject.getString("name"));
					map_sx.put("count", jobject.getString("count"));
					list_shaixuan.add(map_sx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liebie:
			setAnimation(0);
			break;
		case R.id.price:
			setAnimation(1);
			break;
		case R.id.paixu:
			setAnimation(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null reply is reported as MSG_GET_FAIL, and data_refresh is left null.
	 */
	private void threadRefresh() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_refresh = Net.getHttpResult(getUrl());
				if(data_refresh != null){
					mHandler.sendEmptyMessage(MSG_GET_REFRESH);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	
	private void threadShaixuan() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_shaixuan = Net.getHttpResult(getUrlShaixuan());
				if(data_shaixuan != null){
					mHandler.sendEmptyMessage(MSG_GET_SHAIXUAN);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	
	private void threadLoadMore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_loadmore = Net.getHttpResult(getUrl());
				if(data_loadmore != null){
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					// The undo runs on the main thread, where onLoadMore raised page, so the next
					// pull asks for the same page again. For example, page 2 fails, page returns
					// to 1, and the next load-more requests 2.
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
	
	/**
	 * Clicking the open tab again fades the panel in or out. Clicking another tab shows the panel
	 * with that tab's grid. Either way the indicator then slides to tab i.
	 */
	private void setAnimation(int i) {
		if(i == currIndex){
			if(lin_img.getVisibility() == View.GONE){
				Animation animation=AnimationUtils.loadAnimation(context, R.anim.alpha_in);
	        	gridview.startAnimation(animation);
				lin_img.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.VISIBLE);
				setGridView(i);
			}else{
	        	Animation animation=AnimationUtils.loadAnimation(context, R.anim.alpha_out);
	        	gridview.startAnimation(animation);
	        	lin_img.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
			}
		}else{
			lin_img.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
			setGridView(i);
		}
		// Moves from the old tab to the new one in steps of one. With one = 360, going from tab 0
		// to tab 2 runs from x 0 to x 720.
		Animation animation = new TranslateAnimation(one * currIndex, one * i, 0,
				0);
		currIndex = i;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		img_animation.startAnimation(animation);
	}

	/**
	 * Builds a new adapter for tab i from its list, the tab label and the currently chosen id. The
	 * label given here is the type string that upData later receives.
	 */
	private void setGridView(int i) {
		if(adapter!= null){
			adapter = null;
		}
		if(i == 0){
			adapter = new ShopjiukuGridDetailAdapter(list_fenlei, context,
					this,"类型",str_fenlei);
			gridview.setAdapter(adapter);
		}else if(i == 1){
			adapter = new ShopjiukuGridDetailAdapter(list_price, context,
					this,"价格",str_price);
			gridview.setAdapter(adapter);
		}else if(i == 2){
			adapter = new ShopjiukuGridDetailAdapter(list_paixu, context,
					this,"排序",str_paixu);
			gridview.setAdapter(adapter);
		}
	}

	@Override
	public void upData(String data, String type, String name, String france) {
		if(type.equals("类型")){
			str_fenlei = data;
			if(name.equals("全部类型")){
				// substring(2) drops the first two characters, so "全部类型" shows as "类型" and, below,
				// "默认排序" as "排序".
				txt_liebie.setText(name.substring(2));
			}else{
				txt_liebie.setText(name);
			}
		}else if(type.equals("排序")){
			str_paixu = data;
			if(name.equals("默认排序")){
				txt_pxu.setText(name.substring(2));
			}else{
				txt_pxu.setText(name);
			}
		}else if(type.equals("价格")){
			str_price = data;
			txt_price.setText(name);
		}
		lin_img.setVisibility(View.GONE);
		gridview.setVisibility(View.GONE);
		listview.startHeaderRefresh();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_REFRESH:
				jsonWine(data_refresh);
				// More than 9 rows, for example a full first page of 10, enables load-more; fewer
				// means everything fits on one page.
				if (list_new.size() > 0) {
					adapter_wine.setDataChanged(list_new);
					if(list_new.size() > 9){
						listview.setPullLoadEnable(true);
					}else{
						listview.setPullLoadEnable(false);
					}
				} else {
					adapter_wine.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
					Tools.setToast(context, "无相应记录,请重新筛选");
				}
				onLoad();
				break;
			case MSG_GET_LOADMORE:
				jsonWine(data_loadmore);
				if (list_new.size() > 0) {
					adapter_wine.setDataChanged(list_new);
					// Uses this page's count, not the total. For example, 10 + 7 rows gives len 7,
					// which turns load-more off.
					if(len < 10){
						listview.setPullLoadEnable(false);
					}else{
						listview.setPullLoadEnable(true);
					}
				} else {
					adapter_wine.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
				}
				onLoad();
				break;
				
			// Sent by any of the three threads when the reply is null; it opens YsdNoData and
			// stops the list indicators.
			case MSG_GET_FAIL:
				Intent intent = new Intent(ShopJiukuDetails.this, YsdNoData.class);
				startActivity(intent);
				onLoad();
				break;
				
			case MSG_GET_SHAIXUAN:
				// getData needs list_shaixuan filled first, because it copies counts from it by
				// position.
				jsonShaixuan(data_shaixuan);
				getData();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onRefresh() {
		// After a one-second delay, resets page to 1 before the request, so jsonWine replaces the
		// list instead of appending.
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
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is raised before the request; threadLoadMore lowers it again if the
				// reply is null.
				page = page + 1;
				threadLoadMore();
			}
		}, 1000);
	}
	
	/**
	 * 持久化记录刷新时间
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);
	// 刷新上拉、下拉控件
	private void onLoad() {
		// Stops both indicators, shows the previously stored time, then stores the current time
		// under the same two keys for the next pull.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("shopJiukuDetails", "shopjiukuxiangxi")));
		dbUtil.addRecord("shopJiukuDetails", "shopjiukuxiangxi", String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void getKeywordResult(String keyword) {

		// Opens YsdSearchResultView with the keyword, the current coordinates, the address fields
		// from goodsinfo and this shop's id.
		Intent intent_SResult = new Intent(this, YsdSearchResultView.class);
		intent_SResult.putExtra("kw", keyword);
		intent_SResult.putExtra("latitude", Const.latitude);
		intent_SResult.putExtra("longitude", Const.longitude);
		intent_SResult.putExtra("province", goodsinfo.getProvince()); 
		intent_SResult.putExtra("city", goodsinfo.getCity());
		intent_SResult.putExtra("district", goodsinfo.getDistrict());
		intent_SResult.putExtra("address", goodsinfo.getAddress());
		intent_SResult.putExtra("position", goodsinfo.getPosition());
		intent_SResult.putExtra("shop_id", shop_id);
		startActivity(intent_SResult);
	
	}


	/**
	 * Left empty, so this callback has no effect here.
	 */
	@Override
	public void hideWineShow() {
		
	}
}
