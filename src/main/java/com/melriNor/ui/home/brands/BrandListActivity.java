/*
 * Shows brands as an image grid loaded page by page, with pull-down refresh and pull-up paging.
 * onCreate sets up the refresh-time store, title bar and grid, then requests page 1. initData
 * fetches on a worker thread, where parseJsonStr appends entries to list_temp and a code 0, 1 or 2
 * goes to handler. On the main thread handler merges list_temp into list or shows a toast, ends
 * both refresh indicators and stores the refresh time. isInit, page and list_temp are shared by
 * the listeners, the worker and handler.
 */
package com.melriNor.ui.home.brands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.PullToRefreshView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	PullToRefreshView pullToRefreshView;
	GridView gridView_list;
	MyGridViewAdapter adapter;
	
	/**
	 * Current page, starting at 1; pull-up paging increments it and pull-down refresh resets it to
	 * 1.
	 */
	int page=1;
	static final int PAGE_COUNTS=10;
	String type="1";
	String dataJsonStr="";
	static final String URL=Net.urlhost+"brand/grape.show"+Const.token;
	List<Map<String, String>> list=new ArrayList<Map<String,String>>();//adapter显示用
	/**
	 * Filled by the worker in parseJsonStr and drained by handler case 1, which then swaps in a
	 * fresh list so the next request starts empty.
	 */
	List<Map<String, String>> list_temp=new ArrayList<Map<String,String>>();//暂时用来存储数据用，防止出现没有数据时候把老的数据替换了
	
	/**
	 * Set by the pull listeners before each request; handler reads this field, while the worker
	 * uses the copy passed to initData.
	 */
	boolean isInit=true;//确定是刷新还是分页！
	FreshTimeDBUtil dbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_layout);
		dbUtil=new FreshTimeDBUtil(this);
		/**********************基本view初始化***************************/
		titleManager();
		initView();
		/*****************************初始化数据********************************/
		initData(isInit,type,String.valueOf(page));
	}
	
	/**********************友盟统计***********************************/
	 
	public void onResume() {
	    super.onResume();
	    // Reports this screen's resume and pause to the Umeng analytics SDK.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 is an empty first page or refresh, 1 is new data, 2 is an empty page during
			// paging.
			switch (msg.what) {
				case 0: Toast.makeText(BrandListActivity.this, "获取数据失败，请重试！", Toast.LENGTH_LONG).show();
			   break;
			   case 1: 
				   //如果是刷新，则清空原数据
				   if(isInit){
					   list.clear();
				   }
				   list.addAll(list_temp);
				   adapter.notifyDataSetChanged();
				   pullToRefreshView.restartFooterRefresh();
				   list_temp=new ArrayList<Map<String,String>>();
			   break;
			   case 2:Toast.makeText(BrandListActivity.this, "沒有更多数据了", Toast.LENGTH_LONG).show();
			   		  pullToRefreshView.cancelFooterRefresh();
			   	break;
			   
			}
			// The header label uses the time saved by the previous message, because the current
			// time is stored only afterwards.
			pullToRefreshView.onHeaderRefreshComplete(Tools.friendly_time(dbUtil.findLastTime("BrandListActivity", "BrandListActivity")));
			pullToRefreshView.onFooterRefreshComplete();
			
			// Saved after every message, including failures, so the next label counts from this
			// attempt.
			dbUtil.addRecord("BrandListActivity", "BrandListActivity", String.valueOf(System.currentTimeMillis()));
			Tools.dismissProgressDialog();
		}
	};

	private void titleManager(){
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tView_title.setText("品牌馆");
		btn_delete.setVisibility(View.INVISIBLE);
		btn_delete.setFocusable(false);
		btn_delete.setClickable(false);
	}
	
	private void initView(){
		pullToRefreshView=(PullToRefreshView) findViewById(R.id.pull_refresh_view_brand);
		gridView_list=(GridView) findViewById(R.id.gridView_brand_list);
		adapter=new MyGridViewAdapter(this, list);
		gridView_list.setAdapter(adapter);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}
	/**************************异步初始化数据****************************************/
	private void initData(final Boolean isInit,String type, String page){
		// With type "1" and page "2" the request ends in &type=1&page=2&count=10.
		final String lastUrl=URL+"&type="+type+"&page="+page+"&count="+PAGE_COUNTS;
		/**是否有网络*/
		if(Tools.IsNetWork(this)==0){
			Tools.setToast(this, getString(R.string.net_fail));
		}else{
			// The progress dialog is shown only for a first page; handler dismisses it for every
			// code.
			if(isInit){Tools.setDialog(this);}
			new Thread(){public void run() {
				dataJsonStr=Net.getHttpResult(lastUrl);
				parseJsonStr(dataJsonStr);
				// An empty result ends a refresh with failure code 0 but ends paging with code 2.
				if(list_temp==null||list_temp.size()<1){
					if(isInit){   handler.sendEmptyMessage(0); }else{ handler.sendEmptyMessage(2); }
				}else{
					handler.sendEmptyMessage(1);
				}
			};}.start();
		}
	}
	/****************************解析json************************************/
	private List<Map<String,String>> parseJsonStr(String jsonStr){
		// A null or empty reply adds nothing, so list_temp stays empty and initData reports no
		// data.
		if(jsonStr==null||"".equals(jsonStr)){}else{
			try {
				JSONObject object =new JSONObject(jsonStr);
				// Entries are read only when errno is "0"; any other value adds nothing.
				if(object.getString("errno").equals("0")){
					object= object.getJSONObject("rst");
					JSONArray array=object.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						object=array.getJSONObject(i);
						Map<String,String> map=new HashMap<String, String>();
						map.put("id",object.getString("id"));
						map.put("name",object.getString("name"));
						map.put("logo",object.getString("logo"));
						list_temp.add(map);
					}
				}
					
			} catch (JSONException e) {
				// Entries added before the error stay in list_temp, so initData still reports them
				// as new data; it ignores the return value.
				e.printStackTrace();
				return null;
			}
		}
		return list_temp;
	}
	
	
	/*****************************上啦加载数据*****************************************/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both pull listeners wait 1500 ms on handler before acting, so the work runs on the main
		// thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Tools.IsNetWork(BrandListActivity.this)!=0){
					isInit=false;
					// Incremented before the request, so the first pull-up asks for page 2.
					page++;
					initData(isInit,"1",String.valueOf(page));
				}else{
					Tools.setToast(BrandListActivity.this, getString(R.string.net_fail));
					pullToRefreshView.onFooterRefreshComplete();
				}
			}
		}, 1500);
	}
	/*****************************下啦刷新数据*****************************************/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Tools.IsNetWork(BrandListActivity.this)!=0){
					// Resetting isInit makes handler clear list before adding the new first page.
					isInit=true;
					page=1;
					initData(isInit,"1",String.valueOf(page));
				}else{
					Tools.setToast(BrandListActivity.this, getString(R.string.net_fail));
					pullToRefreshView.onHeaderRefreshComplete(Tools.friendly_time(dbUtil.findLastTime("BrandListActivity", "BrandListActivity")));
				}
			}
		}, 1500);
	}
	
	class MyGridViewAdapter extends BaseAdapter{
		private List<Map<String, String>> list;
		Context context;
		ImageLoader loader;
		
		public MyGridViewAdapter(Context context,List<Map<String, String>> list){
			this.context=context;
			this.list=list;
			loader=new ImageLoader(context);
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		class GridViewHolder{
			ImageView imageView;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if(convertView==null){
				holder=new GridViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.brand_list_item, null);
				holder.imageView=(ImageView) convertView.findViewById(R.id.imageView_band_item);
				convertView.setTag(holder);
			}else{
				holder=(GridViewHolder) convertView.getTag();
			}
			// Cells are half the screen wide with height scaled from width; on a 720-pixel screen
			// width is 360 and height (int)(360 × 1.0135…) = 364.
			final int width=Const.SCREEN_WEITH/2;
			double FATE=1.0135135135135136;//图片高宽比
			final int height=(int) (width*FATE);
			
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
			final Map<String, String> map = list.get(position);
			loader.DisplayImage(map.get("logo"), holder.imageView, false);
			
			
			// Returning true consumes every touch; press darkens the image, release or cancel
			// restores it, and release also opens BrandListItemDetailView with id, name, logo and
			// the cell size.
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {  
					  switch (event.getAction()) {
			            case MotionEvent.ACTION_DOWN: changeLight((ImageView)view, -10);
			                break;
			            case MotionEvent.ACTION_UP: changeLight((ImageView)view, 0);
			            	if(Tools.IsNetWork(BrandListActivity.this)!=0){
								Intent intent=new Intent(BrandListActivity.this,BrandListItemDetailView.class);
								intent.putExtra("id", map.get("id"));
								intent.putExtra("name", map.get("name"));
								intent.putExtra("logo", map.get("logo"));
								intent.putExtra("width", width);
								intent.putExtra("height", height);
								startActivity(intent);
								MobclickAgent.onEvent(BrandListActivity.this, "HOME_BRAND_ENTER");
							}else{
								Tools.setToast(BrandListActivity.this, getString(R.string.net_fail));
							}
			            	
			                break;
			            case MotionEvent.ACTION_CANCEL: changeLight((ImageView)view, 0);
			                break;
			            default:
			                break;
			        }
			        return true;  
				}
				
			});
			return convertView;
		}
		
		/**
		 * Adds brightness to the red, green and blue offsets while leaving alpha alone; -10
		 * darkens each channel by 10 of 255, and 0 gives the identity, clearing the earlier tint.
		 */
		private void changeLight(ImageView imageview, int brightness) {
	        ColorMatrix matrix = new ColorMatrix();
	        matrix.set(new float[] { 1, 0, 0, 0, brightness, 
	                0, 1, 0, 0, brightness, 
	                0, 0, 1, 0, brightness, 
	                0, 0, 0, 1, 0 });
	        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	    }
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
}
