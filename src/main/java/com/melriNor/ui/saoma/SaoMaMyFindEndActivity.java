/*
 * Shows a paged list of completed scan records for the user id passed in the launching intent,
 * fetched over HTTP and parsed from JSON. A pull-down resets `page` to 1 and a pull-up increments
 * it; each then builds a URL with getUrl, fetches on a background thread, parses with jsonScan and
 * posts the rows to `handler`, which changes `list` and the adapter on the UI thread. `page` is
 * read by getUrl when the delayed runnable runs, so it is set inside that runnable before the URL
 * is built. Whether the list or the empty view is shown depends on
 * MySaoMaActivity.instance.count_iend, not on how many rows were loaded.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.MySaoMaEndListAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的扫码 鉴定完成列表
 */
public class SaoMaMyFindEndActivity extends Activity implements XListView.IXListViewListener {


	/**
	 * Stored under "isLeftMove" in every row that jsonScan builds.
	 */
	public static final String STATUS = "1";
	/**
	 * Used as both keys of the refresh-time record that onLoad reads and writes.
	 */
	String activityname ="SaoMaMyFindEndActivity";
	Intent intent = null;
	/**
	 * One-based page number for getUrl. onRefresh sets it to 1, onLoadMore adds 1, and a failed
	 * load-more (message -1) subtracts 1, so a failed fetch of page 2 leaves it at 1.
	 */
	public int page = 1;
	private String uid;
	ProgressDialog pd = null;
	FreshTimeDBUtil dbUtil = null;
	
	MySaoMaEndListAdapter adapter;
	/**
	 * Backing list shared with the adapter; only the handler changes it, so changes happen on the
	 * UI thread.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	XListView listView_end;
	
	
	private LinearLayout lin_noJiubiao;
	private TextView iv_nowScan;
	
	Logininfo logininfo;
	
	/**
	 * Set in onCreate and returned by getInstance.
	 */
	public static SaoMaMyFindEndActivity instanceActivity ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma_my_end);
		
		instanceActivity = this;

		dbUtil = new FreshTimeDBUtil(this);
		intent =  getIntent();
		// Without a non-empty uid the views are not bound and initView is not called, so
		// listView_end stays null; onResume and setFirstData check for that.
		if(intent !=null && intent.getStringExtra("uid") != null && !intent.getStringExtra("uid").equals("")){
			uid = intent.getStringExtra("uid");
			// The uid is also copied to the shared Const.uid.
			Const.uid = uid;
			lin_noJiubiao = (LinearLayout) findViewById(R.id.lin_noJiubiao);
			iv_nowScan = (TextView) findViewById(R.id.iv_nowScan);
			iv_nowScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(SaoMaMyFindEndActivity.this,SaoMaActivity.class);
					it.putExtra("tag", "myScan");
					startActivity(it);
				}
			});
			initView();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(Const.SCREEN_WEITH == 0){
			//获得屏幕的宽度
			Const.SCREEN_WEITH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			// 首次进入时刷新列表
			if (listView_end != null) listView_end.startHeaderRefresh();
		}
		
		System.out.println("走了Onresume（）没有啊？");
	}
	
	public static SaoMaMyFindEndActivity getInstance(){
		return instanceActivity;
	}

	/**
	 * Must run before any handler message or onLoad call, because both use listView_end and the
	 * adapter.
	 */
	private void initView() {
		logininfo = new Logininfo(this);
		listView_end = (XListView) findViewById(R.id.listview_saoma_my_end);
		adapter = new MySaoMaEndListAdapter(this,list,listView_end,lin_noJiubiao);
		listView_end.setAdapter(adapter);
		listView_end.setXListViewListener(this);
		// Load-more stays off until a refresh or first page brings the list to at least 10 rows.
		listView_end.setPullLoadEnable(false);
		listView_end.setFooterDividersEnabled(false);
		listView_end.setHeaderDividersEnabled(false);
	}
	
	/**
	 * Starts a header refresh only when no rows are loaded and the list view is not already
	 * refreshing.
	 */
	public void setFirstData() {
		/** 本地如果有数据读取，没有就去取数据 **/
		if (list.size() <= 0) {
			if (list.size() <= 0) {
				if (listView_end != null && !listView_end.mPullRefreshing) {
					listView_end.startHeaderRefresh();
				}
			} 
		}
	}
	
	/**
	 * Sends message 0 when the response is empty or parses to no rows, otherwise message 1 with
	 * the rows. The network check runs on the calling thread before the thread starts.
	 */
	public void getRecord(final String url) {
		if(Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				String result = Net.getHttpResult(url);
				if (result == null || TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(0);// 返回数据为空
					return;
				} else {
					// The handler clears the shown list when page is 1, so a first-page load
					// replaces the rows rather than adding to them.
					List<Map<String, String>> rows = jsonScan(result);
					if (rows == null || rows.size() == 0) {
						handler.sendEmptyMessage(0); // 返回数据为空
						return;
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = rows;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	

	// 解析返回的扫码记录
	private List<Map<String, String>> jsonScan(String result) {
		// Returned in every case: when errno is not "0" it is empty, and when an exception (such
		// as a missing key) is thrown part way through, it holds the rows parsed before that
		// point.
		List<Map<String, String>> list_load = new ArrayList<Map<String, String>>();
		try {
			// The parsed rows come back in a new list. The handler empties `list` for a page-1
			// response, so the fresh first page replaces the old rows, and then adds the new rows
			// on the UI thread.
			
			JSONObject object = new JSONObject(result);			
			if(object.getString("errno").equals("0")){
				
				JSONObject rststr = object.getJSONObject("rst");
				JSONArray arry = rststr.getJSONArray("data");
				
				for (int i = 0, len = arry.length(); i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object2 = arry.getJSONObject(i);
					// The total from "rst" is copied into each row, so every row carries the same
					// value.
					map.put("total", rststr.getString("total"));
					map.put("alias_wine_id", object2.getString("alias_wine_id"));
					map.put("standa_wine_id", object2.getString("standa_wine_id"));
					map.put("cname", object2.getString("cname"));
					map.put("ename", object2.getString("ename"));
					map.put("scan_id", object2.getString("scan_id"));
					map.put("scan_img", object2.getString("scan_img"));
					map.put("scan_time", object2.getString("scan_time"));
					map.put("scan_status", object2.getString("scan_status"));
					map.put("scan_error", object2.getString("scan_error"));
					map.put("jp_avg_score", object2.getString("jp_avg_score"));
					map.put("jp_count", object2.getString("jp_count"));
					
					map.put("isLeftMove", STATUS);
					
					list_load.add(map);
				}
				return list_load;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_load;
	}
	

	// 上拉加载更多（Fore）
	public void getRecordUpPullForeRefresh(final String url) {
		// An empty response sends -1, which rolls `page` back; any other response sends 2, even
		// when it parses to no rows.
		if(Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				String result = Net.getHttpResult(url);
				if (result == null || TextUtils.isEmpty(result)) {	// 返回数据异常
					handler.sendEmptyMessage(-1);
				} else {
					List<Map<String, String>> rows = jsonScan(result);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = rows;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	// 下拉刷新（Fore）
		public void getRecordDownPullForeRefresh(final String url) {
			// Called before the network check, so it runs even when offline.
			MySaoMaActivity.getInstance().threadFindEnd();
			if(Tools.IsNetWork(this) == 0) {
				Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread() {
				public void run() {
					// 稍等片刻再发送请求
					try {
						// This 500 ms wait comes on top of the 1200 ms delay in onRefresh.
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					String result = Net.getHttpResult(url);
					if (result == null || TextUtils.isEmpty(result)) {	// 返回数据异常
						handler.sendEmptyMessage(0);
					} else {
						List<Map<String, String>> rows = jsonScan(result);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = rows;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 加载解析好的数据进行更新ListView
			onLoad();
			switch (msg.what) {
			case -2:// 没有更多数据
				listView_end.setPullLoadEnable(false);
				Toast.makeText(SaoMaMyFindEndActivity.this, "没有更多记录！", Toast.LENGTH_SHORT).show();
				break;
			case -1:// 数据加载失败
				page--;
				Toast.makeText(SaoMaMyFindEndActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
				break;
			
			case 0:// list为空，或数据加载失败
				// The count from MySaoMaActivity decides which view is shown; an empty response
				// with a non-zero count still shows the list view.
				if(MySaoMaActivity.instance.count_iend == 0){
					listView_end.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				}else{
					listView_end.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				break;
				
			case 1:
				if (page == 1) {
					list.clear();
				}
				list.addAll((List<Map<String, String>>) msg.obj);
				// A first page of 10 rows turns load-more on. A page of 7 does not turn it off, so
				// it keeps whatever state it had before.
				if (list.size() >= 10) {
					listView_end.setPullLoadEnable(true);
				} 
				
				if(MySaoMaActivity.instance.count_iend == 0){
					listView_end.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				}else{
					listView_end.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
				break;
			case 2:
				list.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				// A load-more page of exactly 10 rows keeps load-more on. A page of 4 or 0 rows
				// turns it off, because it is taken as the last page.
				if (((List<Map<String, String>>) msg.obj).size() != 10) {
					listView_end.setPullLoadEnable(false);
				}
				break;
			// Message 3 comes from the pull-down refresh and is handled the same way as message 1.
			case 3:
				if (page == 1) {
					list.clear();
				}
				list.addAll((List<Map<String, String>>) msg.obj);
				if (list.size() >= 10) {
					listView_end.setPullLoadEnable(true);
				} 
				
				if(MySaoMaActivity.instance.count_iend == 0){
					listView_end.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				}else{
					listView_end.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
				
				break;
			}
			listView_end.stopRefresh();
			listView_end.stopLoadMore();
		};
	};

	
	// 获得鉴定完成记录的分页URL（fore）
	public String getUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(Net.url_saomiao).append("api/dzjp/scan.know_scan_list_by_user_id").append(Const.token);
		builder.append("&user_id=").append(uid);
		builder.append("&page=").append(page);
		builder.append("&limit=").append(10);
		return builder.toString();
	}
	
	@Override
	public void onRefresh() {
		if(Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			listView_end.stopRefresh();
			return;
		} else {
			// Stops the indicators and records the refresh time before the delayed request starts.
			onLoad();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reset here, not before the delay, so the URL built on the next line asks for
					// the first page.
					page = 1;
					getRecordDownPullForeRefresh(getUrl());
				}
			}, 1200);
		}
	}

	@Override
	public void onLoadMore() {
		if(Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			listView_end.stopLoadMore();
			return;
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Incremented just before getUrl reads it, so the request asks for the next
					// page.
					page++;
					getRecordUpPullForeRefresh(getUrl());
				}
			}, 1000);
		}
	}

	private void onLoad() {
		listView_end.stopRefresh();
		listView_end.stopLoadMore();
		// Reads the previous timestamp before storing the current one, so the header shows the
		// time of the last refresh, not of this one.
		listView_end.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}


}
