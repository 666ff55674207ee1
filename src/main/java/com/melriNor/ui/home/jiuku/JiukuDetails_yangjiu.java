/*
 * Shows a filterable, paged list of wines loaded from a server, with five filters: type, brand,
 * region, price and sort order. On create it reads cached coordinates, builds the views, and
 * fetches the filter options on a worker thread; the main-thread handler then parses them into
 * option lists. Tapping a filter tab opens a grid of options, and the chosen option comes back
 * through upData, which stores its id and starts a list refresh. Each fetch runs on a worker
 * thread that saves the raw response in a field and posts a message code. The handler parses that
 * response into list_new, the list the row adapter shares, while page decides whether rows replace
 * or extend it.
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
import com.melriNor.adapter.JiukuGridDetail_yangjiu_Adapter;
import com.melriNor.adapter.RecomendListAdapter_baijiu;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.WineDetailsView_bai_yang_jiu;
import com.melriNor.ui.view.XListView;
import com.melriNor.ui.view.searchView;
import com.melriNor.util.GridViewListener;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiukuDetails_yangjiu extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,GridViewListener,searchView.callBackListener {
	/**
	 * Set in onCreate and returned by getInstance, so it points at the most recently created
	 * screen and is null before any onCreate.
	 */
	public static JiukuDetails_yangjiu instance ;
	RelativeLayout lin_gridview;
	LinearLayout lin_img;
	GridView gridview;
	JiukuGridDetail_yangjiu_Adapter adapter ;
		private XListView listview;//列表
		
		/**
		 * 参数接口
		 */
		public final String url_getWine_canshu
				= JiukuDetails.host+"/index.php?m=api/jk/jk.lwine_filter&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
		/**
		 *  酒列表接口
		 */
		public final String url_getWine
			= JiukuDetails.host+"/index.php?m=api/jk/jk.lwine_filter_list&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
		

		
		TextView  txt_leixing,txt_chandi,txt_pinpai,txt_pxu,txt_price;
		RelativeLayout rel_fenlei,rel_country,rel_pinpai,rel_sort,rel_price ;
		/**
		 * Ids of the current selection for each filter, sent as query values by getUrl; "0" is the
		 * starting value and getData resets all five to it.
		 */
		String str_pinpai = "0",str_from,str_leixing = "0",str_price = "0",str_paixu = "0",str_chandi = "0",str_temp;
		/**
		 * 类别
		 */
		List<Map<String, String>> list_leixing = new ArrayList<Map<String,String>>();
		/**
		 * 产地
		 */
		List<Map<String, String>> list_chandi = new ArrayList<Map<String,String>>();
		/**
		 * 价格
		 */
		List<Map<String, String>> list_price = new ArrayList<Map<String,String>>();
		/**
		 * 排序
		 */
		List<Map<String, String>> list_paixu = new ArrayList<Map<String,String>>();
		/**
		 * 品牌
		 */
		List<Map<String, String>> list_pinpai = new ArrayList<Map<String,String>>();
		/**
		 * 失败标记
		 */
		public final  int MSG_GET_FAIL = 1;
		/**
		 * Message codes sent by the worker threads and dispatched in mHandler.handleMessage.
		 */
		public final int MSG_GET_REFRESH = 2;
		/**加载更多*/
		public final int MSG_GET_LOADMORE = 3;
		/**
		 * 参数加载失败
		 */
		public final int MSG_GET_CANSHU_FAIL = 4;
		public final int MSG_GET_CANSHU_SUCCESS = 5;
		/** 当前选中的页 */
		private int currIndex = 6;
		 
		/** 经度 */
		private double longitude;
		/** 纬度 */
		private double latitude;
		/**
		 * 列表适配器
		 */
		RecomendListAdapter_baijiu adapter_wine;
		/**
		 * One list instance is handed to adapter_wine and refilled in place: jsonWine clears it
		 * for page 1 and appends to it for later pages, so it holds every page loaded since the
		 * last refresh.
		 */
		List<Map<String, String>> list_new = new ArrayList<Map<String,String>>() ;
		
		/**记录列表数量*/
		int len,page =1 ;
		
		/**
		 * Raw response bodies, written by worker threads and read by the handler only after the
		 * matching message arrives.
		 */
		String data_canshu,data_refresh = "",data_loadmore = "" ;
		
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_GET_FAIL:
					Tools.setToast(JiukuDetails_yangjiu.this, getString(R.string.net_fail));
					onLoad();
					break;
				case MSG_GET_REFRESH:
					// A refresh always has page 1, so jsonWine replaces the list; 20 or more rows
					// enables pulling up for more.
					jsonWine(data_refresh);
					if(list_new.size()>0){
						adapter_wine.setDataChanged(list_new);
						if(list_new.size()>=20){
							listview.setPullLoadEnable(true);
						}else{
							listview.setPullLoadEnable(false);
						}
					}else{
						adapter_wine.setDataChanged(list_new);
						listview.setPullLoadEnable(false);
						Tools.setToast(JiukuDetails_yangjiu.this, "无相应记录,请重新筛选");
					}
					onLoad();
					break;
				case MSG_GET_LOADMORE:
					jsonWine(data_loadmore);
					if(list_new.size()>0){
						adapter_wine.setDataChanged(list_new);
						// len counts only the rows of the page just parsed; a last page with, say,
						// 7 rows disables further loading.
						if(len < 20){
							listview.setPullLoadEnable(false);
						}else{
							listview.setPullLoadEnable(true);
						}
					}else{
						adapter_wine.setDataChanged(list_new);
						listview.setPullLoadEnable(false);
					}
					onLoad();
					break;
				// Sent by the parameter fetch in onCreate.
				case MSG_GET_CANSHU_FAIL://获取数据失败
					Tools.setToast(JiukuDetails_yangjiu.this, getString(R.string.net_fail));
					break;
				// Parameter text is present, so the option lists can now be built.
				case MSG_GET_CANSHU_SUCCESS://获取参数成功
					getData();
					break;
				default:
					break;
				}
			};
		};
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.jiuku_detail_yangjiu);
			instance = this;
			getCityCache();
			initView();
			// The request runs off the main thread, and the result reaches the UI only through a
			// handler message.
			new Thread(new Runnable() {
				public void run() {
					data_canshu = Net.getHttpResult(url_getWine_canshu);
					// isEmpty treats both null and "" as a failed fetch.
					if(TextUtils.isEmpty(data_canshu)){
						mHandler.sendEmptyMessage(MSG_GET_CANSHU_FAIL);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_CANSHU_SUCCESS);
					}
				}
			}).start();
		}
		
		/** 
		 * 描述：解析参数，分类，产地，品牌
		 */
		private void jsonP(String data){
			try {
				JSONObject root = new JSONObject(data);
				// Only errno "0" fills the lists; any parse exception is printed, and the lists
				// keep whatever was added before it.
				if(root.getString("errno").equals("0")){
					JSONObject rst = root.getJSONObject("rst");
					JSONArray arry_type = rst.getJSONArray("type");
					int len_type = arry_type.length();
					// Each entry becomes an id/cname map appended without clearing, so parsing
					// twice would repeat entries.
					for(int i = 0;i < len_type;i++){
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item = arry_type.getJSONObject(i);
						map.put("id", item.getString("id"));
						map.put("cname", item.getString("cname"));
						list_leixing.add(map);
					}
					
					JSONArray arry_region = rst.getJSONArray("region");
					int len_region = arry_region.length();
					for(int i = 0;i < len_region;i++){
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item = arry_region.getJSONObject(i);
						map.put("id", item.getString("id"));
						map.put("cname", item.getString("cname"));
						list_chandi.add(map);
					}
					
					
					JSONArray arry_pinpai = rst.getJSONArray("brand");
					int len_pinpai = arry_pinpai.length();
					for(int i = 0;i < len_pinpai;i++){
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item = arry_pinpai.getJSONObject(i);
						map.put("id", item.getString("id"));
						map.put("cname", item.getString("cname"));
						list_pinpai.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 获取参数
		 */
		private void getData(){
			jsonP(data_canshu);
			// Price options are built locally; their id is the array index, so "全部" is "0" and
			// "1000以上" is "5".
			String str_prices[] = { "全部", "1~99", "100~199",
					"200~499", "500~999", "1000以上" };
			for (int i = 0; i < str_prices.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("cname", str_prices[i]);
				map.put("id", i+"");
				list_price.add(map);
			}
			
			String str_sort[] ={"默认排序","价格最高","价格最低"} ;
			for (int i = 0; i < str_sort.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("cname", str_sort[i]);
				// Sort ids skip values: index 0 gives "0", index 1 gives "3", index 2 gives "4".
				if(i==0){
					map.put("id", i+"");
				}else{
					map.put("id", (i+2)+"");
				}
				list_paixu.add(map);
			}
			str_leixing = "0";
			str_chandi = "0";
			str_price = "0";
			str_paixu = "0" ;
			str_pinpai = "0" ;
		}

		/**
		 * 描述：解析筛选所需参数，参数描述：筛选Json数据
		 */
		private List<Map<String, String>> jsonData(String json,String flag,List<Map<String, String>> list){
			try {
				JSONObject root = new JSONObject(json);
				if(root.getString("errno").equals("0")){
					JSONObject rst = root.getJSONObject("rst");
					JSONArray arry = rst.getJSONArray(flag);
					if(list != null){ list.clear(); }
					int len = arry.length();
					
					for(int i = 0;i < len;i++){
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item = arry.getJSONObject(i);
						map.put("id", item.getString("id"));
						map.put("cname", item.getString("cname"));
						map.put("fname", item.getString("fname"));
						list.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return list;
		}
		
		/** 读取assets中的文本文件 */
		public String getText(String fileName){
		    try {
		        InputStream is = getAssets().open(fileName);
		        int size = is.available();
		    	byte[] buffer = new byte[size];
		    	is.read(buffer);
		    	is.close();
		    	return new String(buffer, "utf-8");
		    } catch (IOException e) {
		        throw new RuntimeException(e);
		    }
		}

		
		private void initView() {
			txt_leixing = (TextView) findViewById(R.id.txt_liebie);
			txt_chandi = (TextView) findViewById(R.id.txt_country);
			txt_price =(TextView) findViewById(R.id.txt_price);
			txt_pinpai = (TextView) findViewById(R.id.txt_pinpai);
			txt_pxu = (TextView) findViewById(R.id.txt_paixu);
			txt_leixing.setText("类别");
			txt_pinpai.setText("品牌");
			txt_chandi.setText("产区");
			txt_price.setText("价格");
			txt_pxu.setText("排序");
			
			/** 初始化参数布局 */
			lin_gridview = (RelativeLayout) findViewById(R.id.lin_params);
			// Tapping the overlay passes the open tab's own index to setAnimation, which closes
			// the grid.
			lin_gridview.setOnClickListener(this);
			
			lin_img =(LinearLayout) findViewById(R.id.lin1);
			gridview = (GridView) findViewById(R.id.gridview);
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
			
			listview = (XListView)findViewById(R.id.recomend_listview11);
			listview.setPullRefreshEnable(true);
			listview.setPullLoadEnable(false);
			listview.setHeaderDividersEnabled(false);
			listview.setFooterDividersEnabled(true);
			listview.setXListViewListener(this);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// A result of 0 shows the network failure toast and opens nothing.
					if(Tools.IsNetWork(JiukuDetails_yangjiu.this)==0){
						Tools.setToast(JiukuDetails_yangjiu.this, getString(R.string.net_fail));
						return ;
					}
					// Reads the row map through the list view at the clicked position and takes
					// its id string.
					String id = ((String)((Map) listview.getItemAtPosition(position)).get("id")).toString();
					Intent it = new Intent(JiukuDetails_yangjiu.this,WineDetailsView_bai_yang_jiu.class);
					it.putExtra("from", "other");
					it.putExtra("id", id);          //id
					it.putExtra("winetype",0);
					startActivity(it);
				}
				
			});
			// Stops any pull indicators and records a first refresh time as soon as the list
			// exists.
			onLoad();
			
			
			rel_country = (RelativeLayout) findViewById(R.id.country);
			rel_price = (RelativeLayout) findViewById(R.id.price);
			rel_sort = (RelativeLayout) findViewById(R.id.paixu);
			rel_fenlei = (RelativeLayout) findViewById(R.id.liebie);
			rel_pinpai = (RelativeLayout) findViewById(R.id.pinpai);
			
			rel_country.setOnClickListener(this);
			rel_sort.setOnClickListener(this);
			rel_pinpai.setOnClickListener(this);
			rel_fenlei.setOnClickListener(this);
			rel_price.setOnClickListener(this);
			
			 /**列表*/
		    adapter_wine = new RecomendListAdapter_baijiu(list_new,this,"","");
		    listview.setAdapter(adapter_wine);
		}
		
		/** 设置动画 */
		private void setAnimation(int index) {
			// Pressing the open tab again toggles the grid with a fade, for example currIndex 0
			// and the type tab pressed while visible fades it out. Pressing a different tab, say
			// price (3), shows the grid at once with price options and no animation.
			if (index == currIndex) {
				if (lin_img.getVisibility() == View.GONE) {
					lin_gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
					lin_img.setVisibility(View.VISIBLE);
					lin_gridview.setVisibility(View.VISIBLE);
					setGridView(index);
				} else {
					lin_gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
					lin_img.setVisibility(View.GONE);
					lin_gridview.setVisibility(View.GONE);
				}
			} else {
				lin_img.setVisibility(View.VISIBLE);
				lin_gridview.setVisibility(View.VISIBLE);
				setGridView(index);
			}
			currIndex = index;
		}
		
		/** * 设置Gird显示 */
		private void setGridView(int index) {
			// A new adapter is built on each switch, carrying the current selection id so the
			// chosen option can be marked.
			if (adapter != null) {
				adapter = null;
			}
			// Index order 0 type, 1 brand, 2 region, 3 price, 4 sort matches the tab cases in
			// onClick.
			if (index == 0) {
				adapter = new JiukuGridDetail_yangjiu_Adapter(list_leixing, this,this,"类型",str_leixing);
				gridview.setAdapter(adapter) ;
			} else if (index == 1) {
				adapter = new JiukuGridDetail_yangjiu_Adapter(list_pinpai, this,this,"品牌",str_pinpai);
				gridview.setAdapter(adapter) ;
			} else if (index == 2) {
				adapter = new JiukuGridDetail_yangjiu_Adapter(list_chandi, this,this,"产地",str_chandi);
				gridview.setAdapter(adapter) ;
			} else if(index == 3){
				adapter = new JiukuGridDetail_yangjiu_Adapter(list_price, this,this,"价格",str_price);
				gridview.setAdapter(adapter) ;
			}  else if (index == 4) {
				adapter = new JiukuGridDetail_yangjiu_Adapter(list_paixu, this,this,"排序",str_paixu);
				gridview.setAdapter(adapter) ;
			} 
		}
		
		/**地址*/
		private String getUrl(){
			// Called on the worker thread and reads the filter fields and page at that moment;
			// with defaults and page 1 it appends &t=0&r=0&page=1&o=0&p=0&b=0 followed by lng and
			// lat.
			StringBuilder url_wine = new StringBuilder(url_getWine)
			 	.append("&t=").append(str_leixing);   //类别
			 	url_wine.append("&r=").append(str_chandi);       //产地
			 	url_wine.append("&page=").append(page);        //第几页
			 	url_wine.append("&o=").append(str_paixu);      //排序
			 	url_wine.append("&p=").append(str_price);      //价格
			 	url_wine.append("&b=").append(str_pinpai);      //品牌
		 		url_wine.append("&lng=").append(longitude);       //经度
		 		url_wine.append("&lat=").append(latitude);       //纬度
			return url_wine.toString();
		}
		
		/** 
		 * 描述：解析服务器酒水数据
		 */
		private List<Map<String, String>> jsonWine(String data){
			// Reset first so a failed parse leaves len at 0, which disables load-more in the
			// handler.
			len = 0 ;
			try {
				// The clear happens before parsing, so on page 1 even a bad response empties the
				// list.
				if(page==1){
					list_new.clear();
				}
				JSONObject root = new JSONObject(data);
				if(root.getString("errno").equals("0")){
					JSONArray arry = root.getJSONObject("rst").getJSONArray("data");
					len = arry.length();
					for(int i = 0;i < len;i++){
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
			return list_new ;
		}
		
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lin_params:
				// Reuses the current tab index, which toggles the open grid closed.
				setAnimation(currIndex);
				break;
			case R.id.recomendlist_mbt_back:   //返回
				finish();
				break;
			case R.id.liebie:        //类别
				setAnimation(0);
				break;
			case R.id.country:       //产地
				setAnimation(2);
				break;
			case R.id.price:         //价格
				setAnimation(3);
				break;
			case R.id.paixu:         //排序
				setAnimation(4);
				break;	
			case R.id.pinpai:      //品牌
				setAnimation(1);
				break;
			default:
				break;
			}
		}

		/**
		 * Only a null response counts as failure; an empty string still reaches jsonWine, whose
		 * parse fails, leaving an empty page-1 list and the "no records" toast.
		 */
		private void threadRefresh(){
			new Thread(new Runnable() {
				public void run() {
					data_refresh = Net.getHttpResult(getUrl());
					if(data_refresh!=null){
						mHandler.sendEmptyMessage(MSG_GET_REFRESH);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}
				}
			}).start();
		}
		
		private void threadLoadMore(){
			// Captures the page this request asked for, so the rollback below can tell whether a
			// refresh has reset page in the meantime.
			final int loadPage = page;
			new Thread(new Runnable() {
				public void run() {
					data_loadmore = Net.getHttpResult(getUrl());
					if(data_loadmore!=null){
						mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
						// Undoes the increment from onLoadMore on the main thread, unless a refresh
						// has reset page since, so the next pull asks for the same page again.
						mHandler.post(new Runnable() {
							public void run() {
								if(page == loadPage){
									page--;
								}
							}
						});
					}
				}
			}).start();
		}
		
		
		@Override
		public void onRefresh() {
			// Must be set before the thread starts because getUrl reads page there.
			page =1;
			threadRefresh();
		}

		@Override
		public void onLoadMore() {
			// Incremented before the fetch so getUrl asks for the next page, for example 2 after
			// the first page.
			page++;
			threadLoadMore();
		}

		@Override
		public void upData(String data, String type, String name,
				String france) {
			// type is the label that setGridView passed to the adapter. For the "all" choices,
			// substring(2) drops the first two characters, so "全部类型" shows as "类型"; price labels
			// are shown as given.
			if(type.equals("类型")){
				str_leixing = data ;
				
				if(name.equals("全部类型")){
					txt_leixing.setText(name.substring(2));
				}else{
					txt_leixing.setText(name);
				}
				
			}else if(type.equals("产地")){
				str_chandi = data;
				
				if(name.equals("全部产地")){
					txt_chandi.setText(name.substring(2));
				}else{
					txt_chandi.setText(name);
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
				
			}else if (type.equals("品牌")){
				str_pinpai = data ;
				if(name.equals("全部品牌")){
					txt_pinpai.setText(name.substring(2));
				}else{
					txt_pinpai.setText(name);
				}
				
			}
		
			// Closes the grid without animation, then starts the list's header refresh so the list
			// reflects the new filters.
			lin_img.setVisibility(View.GONE);
			lin_gridview.setVisibility(View.GONE);
			listview.startHeaderRefresh();

		}

		/**
		 * Shows the time of the previous refresh before storing the current one; swapping the two
		 * steps would always display now.
		 */
		private void onLoad() {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("JiukuDetails", "jiukuxiangxi")));
			dbUtil.addRecord("JiukuDetails", "jiukuxiangxi", String.valueOf(System.currentTimeMillis()));
		}
		

		@Override
		public void finishActivity() {
			finish();
		}
		/**
		 * Created in the constructor, so it exists before initView calls onLoad.
		 */
		private FreshTimeDBUtil dbUtil;
		/*** 获取缓存的城市数据 */
		private void getCityCache(){
			// Fixed default coordinates are used when nothing is cached; a stored value that isn't
			// a number makes parseDouble throw NumberFormatException.
			SharedPreferences preferences = getSharedPreferences("city_data", Activity.MODE_PRIVATE);
			latitude = Double.parseDouble(preferences.getString("lat", "39.912089"));
			longitude = Double.parseDouble(preferences.getString("lng", "116.403928")); 
		}
		
		public JiukuDetails_yangjiu() {
			dbUtil = new FreshTimeDBUtil(this);
		}
		/**
		 * Returns null until the screen's onCreate has run.
		 */
		public static JiukuDetails_yangjiu getInstance() {
			return instance;
		}


	
	public void setFirstData() {
		// Starts a refresh only when no rows are loaded and the list isn't already pulling,
		// reading the list's mPullRefreshing field directly.
		if(list_new.size()<=0&&list_new.size()<=0&&listview.mPullRefreshing==false){
			listview.startHeaderRefresh();
		}
	}
}
