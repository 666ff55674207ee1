/*
 * Shows a filterable, paged list of wines with a five-tab filter bar whose options come from a
 * bundled asset and a remote brand request. onCreate runs getCityCache, getData, initView and
 * setFirstData in that order, each relying on state the previous one set. Worker threads fetch
 * JSON into fields and post message codes to mHandler, which parses on the main thread and updates
 * the list adapter. Filter picks return through upData, which updates the str_* filter values that
 * getUrl reads, then restarts the refresh.
 */
package com.melriNor.ui.home.jiuku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.FranceAdapter;
import com.melriNor.adapter.JiukuGridDetailAdapter;
import com.melriNor.adapter.RecomendListAdapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.view.XListView;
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

public class JiukuDetails extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,GridViewListener {

	/**
	 * Holds the live activity for getInstance; cleared in onDestroy only when it still points at
	 * this object, so a newer instance is not wiped by an older one being destroyed.
	 */
	static JiukuDetails instance=null;
	
	public static String host = "http://api.catalog.example";
	
	GridView gridView_france,gridview;
	private XListView listview;
	JiukuGridDetailAdapter adapter;
	FranceAdapter adapter_france;
	RecomendListAdapter adapter_wine;
	
	RelativeLayout rel_country,rel_pinzhong,rel_price,rel_fenlei,
				 rel_sort,lin_gridview;

	ImageView img_animation;
	TextView txt_liebie,txt_guojia,txt_pzh,txt_pxu,txt_price;
	
	private int bmpW;
	LinearLayout lin_img;
	
	private double latitude;
	private double longitude;
	
	public final String url_getWine = host+"/index.php?m=api/jk/jk.hwine_filter_list&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET"; 
	public final String url_brand = host+"/index.php?m=api/jk/jk.hwine_filter&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET"; 
	
	String str_fenlei,str_country,str_pinpai,str_price,str_paixu,str_temp,str_france,str_from;
	/**
	 * Static, so it is shared by every instance; jsonData clears it before refilling on each
	 * create.
	 */
	static List<Map<String,String>> list_france=new ArrayList<Map<String,String>>();
	List<Map<String,String>> list_fenlei=new ArrayList<Map<String,String>>(),
							 list_country=new ArrayList<Map<String,String>>(),
							 list_pinpai=new ArrayList<Map<String,String>>(),
							 list_price=new ArrayList<Map<String,String>>(),
							 list_paixu=new ArrayList<Map<String,String>>();
	
	
	/**
	 * The four message codes must stay distinct: FAIL is 1, REFRESH 2, LOADMORE 3 and BRAND 4.
	 */
	protected static final int MSG_GET_BRAND = 4 ;
	public final int MSG_GET_FAIL=1;
	public final int MSG_GET_REFRESH=MSG_GET_FAIL+1 ;
	public final int MSG_GET_LOADMORE=MSG_GET_REFRESH+1;
	/**
	 * Count of rows in the last parsed page, set by jsonWine and read by the load-more branch of
	 * the handler.
	 */
	int len;
	private int offset=0;
	/**
	 * Starts at 6, outside the 0 to 4 tab range, so the first tab click never counts as a repeat
	 * click; it also sets where the first indicator slide starts.
	 */
	private int currIndex=6;
	int one=0;
	List<Map<String,String>> list_new=new ArrayList<Map<String,String>>();
	int page=1;
	
	String data_refresh="",data_loadmore="";
	private String data_brand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuku_detail);
		instance=this;
		this.getCityCache();
		this.getData();
		this.initView();
		this.setFirstData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance==this){
			instance=null;
		}
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views, unlike the worker threads that fill data_refresh, data_loadmore and
	 * data_brand.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_FAIL:
				Tools.setToast(JiukuDetails.this,JiukuDetails.this.getString(R.string.net_fail));
                onLoad();
				break;
			case MSG_GET_REFRESH:
				jsonWine(data_refresh);
				// Ten rows is the full-page threshold: a first page with at least 10 rows enables
				// pull-to-load-more, fewer disables it.
				if(list_new.size()>0){
					adapter_wine.setDataChanged(list_new);
					if(list_new.size()>=10){
						listview.setPullLoadEnable(true);
					}else {
						listview.setPullLoadEnable(false);
					}
				}else{
					// On an empty result the adapter still gets the now-cleared list, so rows from
					// the previous filter disappear.
					adapter_wine.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
					Tools.setToast(JiukuDetails.this,"无相应记录,请重新筛选");
				}
				onLoad();
				break;
			case MSG_GET_LOADMORE:
				jsonWine(data_loadmore);
				if(list_new.size()>0){
					adapter_wine.setDataChanged(list_new);	
					// Load-more judges by len, the size of the page just fetched, not the total
					// list; a page with fewer than 10 rows means no further pages.
					if(len<10){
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
			case MSG_GET_BRAND:
				// Replaces list_pinpai contents with the fetched brands. This message can only be
				// handled after onCreate returns, so it always overwrites the grape list parsed
				// from the asset in getData.
				jsonData(data_brand, "brand", list_pinpai);
				break;

			default:
				break;
			}
		}
		
	};
	private void getData(){
		// The bundled asset supplies the type, country, region and grape option lists without a
		// network call.
		String dataJsonStr=getText("jiuku.txt");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_brand=Net.getHttpResult(url_brand);
				if(data_brand!=null){
					mHandler.sendEmptyMessage(MSG_GET_BRAND);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
		jsonData(dataJsonStr, "type", list_fenlei);
		jsonData(dataJsonStr, "country", list_country);
		jsonData(dataJsonStr, "france_region", list_france);
		jsonData(dataJsonStr, "grape", list_pinpai);
		
		// Price and sort options are built locally. Each gets its array index as its id, so price
		// ids run 0 to 5 and sort ids 0 to 4, and the default filter value "0" matches the first
		// entry.
		String[] str_prices={"全部","1~99","100~199","200~499","500~999","1000以上"};
		for (int i = 0; i < str_prices.length; i++) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("cname", str_prices[i]);
			map.put("id", i+"");
			list_price.add(map);
		}
		String[] str_sort={"默认排序","评论最多","分数最高","价格最高","价格最低"};
		for (int i = 0; i < str_sort.length; i++) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("cname", str_sort[i]);
			map.put("id", i+"");
			list_paixu.add(map);
		}
		str_price="0";
		str_fenlei="0";
		str_country="0";
		str_pinpai="0";
		str_france="0";
		str_paixu="0";
		str_temp="全部产区";
		// str_from and str_temp decide the initial tab labels in initView; with these values the
		// country tab shows "产区".
		str_from="country";
		
	}
	
	/**
	 * Parses a response of the form errno/rst/<flag>[] into id, cname and fname maps. It fills the
	 * caller's list in place and returns that same list. If errno is not "0" the list is left
	 * untouched. Any parse exception is only printed, so the list may stay cleared or partly
	 * filled.
	 */
	private List<Map<String, String>> jsonData(String json,String flag,List<Map<String, String>> list){
		
		try {
		
			JSONObject obj=new JSONObject(json);
			if(obj.getString("errno").equals("0")){
				JSONObject objData=obj.getJSONObject("rst");
				JSONArray arry=objData.getJSONArray(flag);
				if(list!=null)list.clear();
				int len=arry.length();
				for (int i = 0; i < len; i++) {
					Map<String,String> map=new HashMap<String, String>();
					JSONObject objBrand=arry.getJSONObject(i);
					map.put("id", objBrand.getString("id"));
					map.put("cname", objBrand.getString("cname"));
					map.put("fname", objBrand.getString("fname"));
					list.add(map);
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	public GridView getFranceView(){
		return gridView_france;
	}
	
	/**
	 * Reads a whole asset file, sized by available(), as UTF-8; an IOException is rethrown
	 * unchecked, so a missing asset fails onCreate.
	 */
	public String getText(String name) {
		  try {
		   InputStream is = getAssets().open(name);
		   int size = is.available();
		   byte[] buffer = new byte[size];
		   is.read(buffer);
		   is.close();
		   return new String(buffer, "utf-8");
		  } catch (IOException e) {
		   throw new RuntimeException(e);
		  }
		 }
	
	

    /**
     * Centers the indicator image inside one fifth of the screen width and computes one, the width
     * of a tab slot. Example: with widthPixels 1080 and bmpW 100, offset is (216 - 100) / 2 = 58
     * and one is 58 * 2 + 100 = 216.
     */
    private void init_img() {
    	img_animation= (ImageView) findViewById(R.id.img_animation);
    	bmpW=img_animation.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        offset = (dm.widthPixels / 5 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        img_animation.setImageMatrix(matrix);
        one = offset * 2 + bmpW;
    }
	
	private void initView(){
		
		 txt_liebie=(TextView) findViewById(R.id.txt_liebie);
		 txt_guojia=(TextView) findViewById(R.id.txt_country);
		 txt_price=(TextView) findViewById(R.id.txt_price);
		 txt_pzh=(TextView) findViewById(R.id.txt_pinzhong);
		 txt_pxu=(TextView) findViewById(R.id.txt_paixu);
		
		 // Only one of these branches matches, chosen by str_from; a "全部…" value resets the tab to
		 // its plain label.
		 if(str_from.equals("country")){
			 if(str_temp.equals("全部产区")){
				 txt_guojia.setText("产区");
			 }else{
				 txt_guojia.setText(str_temp); 
			 }
		 }
		 if(str_from.equals("fenlei")){
			 if(str_temp.equals("全部类别")){
				 txt_liebie.setText("类别");
			 }else{
				 txt_liebie.setText(str_temp); 
			 }
		 }
		 if(str_from.equals("pinzhong")){
			 if(str_temp.equals("全部品种")){
				 txt_pzh.setText("品种");
			 }else{
				 txt_pzh.setText(str_temp); 
			 }
		 }
		 if(str_from.equals("france")){
			 if(str_temp.equals("全部")){
				 txt_guojia.setText("法国");
			 }else{
				 txt_guojia.setText(str_temp); 
			 }
		 }
		 lin_gridview=(RelativeLayout) findViewById(R.id.lin_params);
		 lin_gridview.setOnClickListener(this);
		 
		 lin_img=(LinearLayout) findViewById(R.id.lin1);
		 gridview=(GridView) findViewById(R.id.gridview);
	     gridView_france=(GridView) findViewById(R.id.gridview_france);
	     gridview.setSelector(new ColorDrawable(0));
	     gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	    
	    listview = (XListView) findViewById(R.id.recomend_listview11);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);

		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opening a wine detail needs a network, checked by IsNetWork returning non-zero;
				// the row's winename_id becomes the detail id.
				if (Tools.IsNetWork(JiukuDetails.this)!=0) {
					String id=((Map)listview.getItemAtPosition(arg2)).get("winename_id").toString();
					Intent it=new Intent(JiukuDetails.this,WineDetailsView.class);
						it.putExtra("from", "other");
	    				it.putExtra("id", id);
	    				startActivity(it);
				}else {
					Tools.setToast(JiukuDetails.this,getString(R.string.net_fail));
				}
				}

		});
		// Already calls dbUtil, which is built in its field initializer during construction, so it
		// exists before onCreate.
		onLoad();
	    
	    rel_country = (RelativeLayout) findViewById(R.id.country);
		rel_pinzhong = (RelativeLayout) findViewById(R.id.pinzhong);
		rel_price = (RelativeLayout) findViewById(R.id.price);
		rel_sort = (RelativeLayout) findViewById(R.id.paixu);
		rel_fenlei = (RelativeLayout) findViewById(R.id.liebie);
		
		rel_country.setOnClickListener(this);
		rel_pinzhong.setOnClickListener(this);
		rel_sort.setOnClickListener(this);
		rel_fenlei.setOnClickListener(this);
		rel_price.setOnClickListener(this);
		
		init_img();
		
				// The adapter wraps list_new itself, so later clears and appends in jsonWine are
				// what the list shows after setDataChanged.
				adapter_wine=new RecomendListAdapter(list_new,this,"jiukudetail","");
				listview.setAdapter(adapter_wine);

	}
	
	
	/**
	 * Clicking the open tab toggles the panel closed or open; clicking another tab always opens it
	 * and rebuilds the grid. The indicator then slides from one * currIndex to one * num. For
	 * example, with one at 216, moving from tab 1 to tab 3 goes from 216 to 648. currIndex is
	 * updated only after the animation is built.
	 */
	private void setAnimation(int num) {
		if (num==currIndex) {
			if (lin_img.getVisibility()==View.GONE) {
				lin_gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
				lin_img.setVisibility(View.VISIBLE);
				lin_gridview.setVisibility(View.VISIBLE);
				setGridView(num);
			}else {
				lin_gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
				lin_img.setVisibility(View.GONE);
				lin_gridview.setVisibility(View.GONE);
			}
		}else {
			lin_img.setVisibility(View.VISIBLE);
			lin_gridview.setVisibility(View.VISIBLE);
			setGridView(num);
		}
		TranslateAnimation animation = new TranslateAnimation(one * currIndex, one
				* num, 0, 0);
		currIndex = num;
		animation.setFillAfter(true);
		animation.setDuration(300);
		img_animation.startAnimation(animation);
	}
	
	
	/**
	 * Tab numbers 0 to 4 map to type, country, pinpai, price and sort lists, each passed with its
	 * current selection so the adapter can mark it; other numbers leave the grid as it was.
	 */
	private void setGridView(int num) {
		if (adapter!=null) {
			adapter=null;
		}
		if (num==0) {
			adapter=new JiukuGridDetailAdapter(list_fenlei,JiukuDetails.this,JiukuDetails.this,"类别",str_fenlei);
			gridview.setAdapter(adapter);
		}else if (num==1) {
			adapter=new JiukuGridDetailAdapter(list_country,JiukuDetails.this,JiukuDetails.this,"国家",str_country);
			gridview.setAdapter(adapter);
			// When the chosen country id is "14", the region grid is rebuilt as well, with the
			// current str_france marked.
			if(str_country.equals("14")){
				if(adapter_france!=null){
					adapter_france=null;
				}
				adapter_france=new FranceAdapter(JiukuDetails.this,JiukuDetails.this,list_france,str_france);
				gridView_france.setAdapter(adapter_france);
				gridView_france.setVisibility(View.VISIBLE);
			}
		}else if (num==2) {
			adapter=new JiukuGridDetailAdapter(list_pinpai,JiukuDetails.this,JiukuDetails.this,"品牌",str_pinpai);
			gridview.setAdapter(adapter);
		}else if (num==3) {
			adapter=new JiukuGridDetailAdapter(list_price,JiukuDetails.this,JiukuDetails.this,"价格",str_price);
			gridview.setAdapter(adapter);
		}else if (num==4) {
			adapter=new JiukuGridDetailAdapter(list_paixu,JiukuDetails.this,JiukuDetails.this,"排序",str_paixu);
			gridview.setAdapter(adapter);
		}
	}


	public static JiukuDetails getInstance(){
		return instance;
	}


	/**
	 * Starts the list's header refresh only when nothing is loaded and a refresh is not already
	 * running.
	 */
	public void setFirstData() {

		if (list_new.size() <= 0 
				&&list_new.size()<=0
				&& !listview.mPullRefreshing) {listview.startHeaderRefresh();}
	}
	
	/**
	 * Reads the filter fields and page at call time on a worker thread, so the request uses
	 * whatever values were set just before the thread started.
	 */
	private String getUrl(){
		return new StringBuilder().append(url_getWine).append("&o=").append(str_paixu).append("&t=").append(str_fenlei).
				append("&c=").append(str_country).append("&b=").append(str_pinpai).append("&page=").append(page)
				.append("&r=").append(str_france).append("&p=").append(str_price).append("&lng=").append(longitude).append("&lat=").append(latitude)
				.toString();
	}
	
	@SuppressWarnings("rawtypes")
	private List<Map<String, String>> jsonWine(String data){
		// Reset first so that a failed parse reads as an empty page in the load-more check.
		len=0;
		try {
			// Only page 1 clears earlier rows; later pages append to list_new.
			if(page==1){list_new.clear();}
			JSONObject obj=new JSONObject(data);
			if(obj.getString("errno").equals("0")){
				JSONObject objData=obj.getJSONObject("rst");
				JSONArray arry=objData.getJSONArray("data");
				len=arry.length();
				for (int i = 0; i < len; i++) {
					Map<String,String> map=new HashMap<String, String>();
					JSONObject objBrand=arry.getJSONObject(i);
					map.put("price", objBrand.getString("price"));
					map.put("comment_num", objBrand.getString("comment_num"));
					map.put("country_id", objBrand.getString("country_id"));
					map.put("wine_score", objBrand.getString("wine_score"));
					map.put("winetype_id", objBrand.getString("winetype_id"));
					map.put("winename_id", objBrand.getString("winename_id"));
					map.put("cname", objBrand.getString("cname"));
					map.put("fname", objBrand.getString("fname"));
					map.put("ename", objBrand.getString("ename"));
					map.put("wine_id", objBrand.getString("wine_id"));
					map.put("wine_hid", objBrand.getString("wine_hid"));
					map.put("img", objBrand.getString("img"));
					map.put("tc_shop_count", objBrand.getString("tc_shop_count"));
					map.put("type", "1");
					
					// An is_t value other than "0" or "1" leaves the is_t key out of the map.
					if(objBrand.getString("is_t").equals("0")){
						map.put("is_t", "false");
					}else{
						if(objBrand.getString("is_t").equals("1")){
							map.put("is_t", "true");
						}
					}
					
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
		// Every click hides the region grid first; setGridView shows it again only for the country
		// tab when id "14" is selected.
		gridView_france.setVisibility(View.GONE);
		int viewId = v.getId();
		// Tapping the panel area repeats the current tab, so through setAnimation it closes an
		// open panel.
		if(viewId==R.id.lin_params){
			setAnimation(currIndex);
		}else if(viewId==R.id.liebie){
			setAnimation(0);
		}else if(viewId==R.id.country){
			setAnimation(1);
		}else if(viewId==R.id.pinzhong){
			setAnimation(2);
		}else if(viewId==R.id.price){
			setAnimation(3);
		}else if(viewId==R.id.paixu){
			setAnimation(4);
		}
	}
	
	private void threadRefresh(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_refresh=Net.getHttpResult(getUrl());
				if(data_refresh!=null){
					mHandler.sendEmptyMessage(MSG_GET_REFRESH);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	
	private void threadLoadMore(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_loadmore=Net.getHttpResult(getUrl());
				if(data_loadmore!=null){
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				}else{
					// Posted before the failure message, so page is decremented on the main thread
					// before MSG_GET_FAIL is handled, undoing the increment from onLoadMore so a
					// retry requests the same page.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							page--;
						}
					});
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, which makes jsonWine clear the old rows.
		page=1;
		threadRefresh();
	}

	@Override
	public void onLoadMore() {
			page++;
			threadLoadMore();
	}


	@Override
	public void upData(String data, String type,String name,String france) {
		if(TextUtils.isEmpty(type)){
			str_france=france;
			txt_guojia.setText(name);
			lin_img.setVisibility(View.GONE);
			lin_gridview.setVisibility(View.GONE);
			listview.startHeaderRefresh();
		}else{
			if(type.equals("类别")){
				str_fenlei=data;
				if(name.equals("全部类别")){
					// substring(2) drops the first two characters, so "全部类别" shows as "类别".
					txt_liebie.setText(name.substring(2));
				}else{
					txt_liebie.setText(name);
				}
				
			}else if(type.equals("国家")){
				str_country=data;
				if(name.equals("全部产区")){
					// Choosing all countries also clears any region filter.
					str_france="0";
					txt_guojia.setText(name.substring(2));
				}else{
					txt_guojia.setText(name);
					
					// Picking this country opens the region grid and returns early, without
					// closing the panel or refreshing, so the list reloads only after a region is
					// chosen through the empty-type branch.
					if(name.equals("法国")){
						if(adapter_france!=null){
							adapter_france=null;
						}
						adapter_france=new FranceAdapter(JiukuDetails.this,JiukuDetails.this,list_france,str_france);
						gridView_france.setAdapter(adapter_france);
						gridView_france.setVisibility(View.VISIBLE);
						lin_gridview.setVisibility(View.VISIBLE);
						return;
						
					}else{
						str_france="0";
					}
				}
			}else if(type.equals("品牌")){
				str_pinpai=data;
				if(name.equals("全部品牌")){
					txt_pzh.setText(name.substring(2));
				}else{
					txt_pzh.setText(name);
				}
			}else if(type.equals("排序")){
				str_paixu=data;
				if(name.equals("默认排序")){
					txt_pxu.setText(name.substring(2));
				}else{
					txt_pxu.setText(name);
				}
			}else if(type.equals("价格")){
				str_price=data;
				txt_price.setText(name);
			}
				// Every other pick closes the filter panel and reloads from page 1 through the
				// header refresh.
				lin_img.setVisibility(View.GONE);
				lin_gridview.setVisibility(View.GONE);
				listview.startHeaderRefresh();
		}
	}
	
	/**
	 * Stops both pull indicators, then shows the previous refresh time before recording the
	 * current time; swapping these two calls would always show the time just written.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("JiukuDetails","jiukuxiangxi")));
		dbUtil.addRecord("JiukuDetails","jiukuxiangxi",String.valueOf(System.currentTimeMillis()));
	}
	
	private FreshTimeDBUtil dbUtil=new FreshTimeDBUtil(this); 
	private void getCityCache() {
		SharedPreferences sp = getSharedPreferences("city_data", Context.MODE_PRIVATE);
		// Falls back to the built-in coordinates when none are cached; a stored value that is not
		// a number makes parseDouble throw.
		latitude = Double.parseDouble(sp.getString("lat", "39.912089"));
		longitude = Double.parseDouble(sp.getString("lng", "116.403928"));
	}
	
}
