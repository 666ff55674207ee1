/*
 * Shows a pull-to-refresh list of the user's scan records, fetched from the server ten rows per
 * page. onCreate saves the "uid" extra into Const.uid and builds the list; a pull-down calls
 * onRefresh, which resets page to 1, and a pull-up calls onLoadMore, which increments it. Both
 * requests run on worker threads that fetch getUrl(), parse the reply with jsonScan_noWine and
 * post the rows to the handler. The handler, on the main thread, merges them into the shared list
 * and chooses between the list and the empty view. The static instance lets other screens, such as
 * the no-result screen, start a reload from outside.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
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
import com.melriNor.adapter.MySaoMaNoListAdapter;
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
 * 无酒标
 */
public class SaoMaMyFindNoActivity extends Activity implements XListView.IXListViewListener{
	
	Intent intent=null;
	private TextView iv_nowScan;
	/**
	 * 1-based page number sent in the URL; onRefresh sets it to 1, onLoadMore increments it, and
	 * handler case -1 decrements it again.
	 */
	public int page=1;
	XListView listView_no;
	MySaoMaNoListAdapter adapter;
	/**
	 * Rows backing the adapter; they are changed only inside the handler, so all changes happen on
	 * the main thread.
	 */
	List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	public static final String STATUS="3";
	/**
	 * Set in onCreate and read through getInstance and by other activities to trigger a reload.
	 */
	public static SaoMaMyFindNoActivity instance=null;
	Logininfo logininfo;
	FreshTimeDBUtil dbUtil=null;
	/**
	 * Key under which dbUtil stores this screen's last refresh time.
	 */
	String activityname="SaoMaMyFindNoActivity";
	private LinearLayout lin_noJiubiao;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma_my_no);
		intent=getIntent();
		instance=this;
		dbUtil=new FreshTimeDBUtil(this);
		// If the uid extra is missing or empty, onCreate returns before any view is looked up, so
		// listView_no and adapter stay null.
		if(intent!=null&&intent.getStringExtra("uid")!=null&&!intent.getStringExtra("uid").equals("")){
			uid=intent.getStringExtra("uid");
			Const.uid=uid;
		}else{
			return;
		}
		
		lin_noJiubiao=(LinearLayout)findViewById(R.id.lin_noJiubiao);
		iv_nowScan=(TextView)findViewById(R.id.iv_nowScan);
		iv_nowScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(SaoMaMyFindNoActivity.this,SaoMaActivity.class);
				it.putExtra("tag", "myScan");
				startActivity(it);
			}
		});
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A width of 0 means it has not been recorded yet, so only the first resume stores the
		// display width and starts a header refresh.
		if(Const.SCREEN_WEITH==0){
			Const.SCREEN_WEITH=getWindow().getWindowManager().getDefaultDisplay().getWidth(); 
			if(listView_no!=null)listView_no.startHeaderRefresh();
		}
	}
	
	public static SaoMaMyFindNoActivity getInstance(){
		return instance;
	}
	
	/** 初始化布局 1：设置listview的滚动方式 2：点击事件的监听 */
	private void initView() {
		logininfo=new Logininfo(this);
		listView_no=(XListView)findViewById(R.id.listview_saoma_my_no);
		adapter=new MySaoMaNoListAdapter(SaoMaMyFindNoActivity.this, list,listView_no,lin_noJiubiao);
		listView_no.setAdapter(adapter);
		listView_no.setXListViewListener(this);		
		// Loading more stays off until the handler sees at least 10 rows.
		listView_no.setPullLoadEnable(false);		
		listView_no.setPullRefreshEnable(true);	
		listView_no.setFooterDividersEnabled(false);
		listView_no.setHeaderDividersEnabled(false);
	}
	
	public void setFirstData(){
		// Starts a header refresh only when no rows are loaded and no refresh is already running.
		if(list.size()<=0){
			if(list.size()<=0&&listView_no!=null&&!listView_no.mPullRefreshing){
				listView_no.startHeaderRefresh();
			}
		}
	}

	/**
	 * 网络请求
	 * @param url
	 */
	public void getRecord(final String url) {
		// IsNetWork returning 0 means no connection, so only a toast is shown and no thread
		// starts.
		if(Tools.IsNetWork(SaoMaMyFindNoActivity.this)==0){
			Toast.makeText(SaoMaMyFindNoActivity.this,this.getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				public void run() {
					String result=Net.getHttpResult(url);
					if(result!=null && !TextUtils.isEmpty(result)){
						// The parsed rows are handed to the handler, which clears the old
						// contents first when page is 1.
						List<Map<String,String>> rows=jsonScan_noWine(result);
						// An empty parse result (errno not "0", a parse error or no data) sends 0,
						// which only updates the empty view.
						if(rows!=null&&rows.size()!=0){
							Message msg=Message.obtain();
							msg.what=1;
							msg.obj=rows;
							msg.arg1=page;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(0);
						}
					}else{
						handler.sendEmptyMessage(0);
					}
				};
			}.start();
		}
	}
	
	/**
	 * 解析获得数据
	 * @param result
	 * @return
	 */
	private List<Map<String,String>> jsonScan_noWine(String result){
		List<Map<String,String>> list_load=new ArrayList<Map<String,String>>();
		try {
			JSONObject object=new JSONObject(result);
			if(object.getString("errno").equals("0")){
				JSONObject rststr=object.getJSONObject("rst");
				JSONArray arry=rststr.getJSONArray("data");
				int len=arry.length();
				for(int i=0;i<len;i++){
					Map<String,String> map= new HashMap<String, String>();
					JSONObject item=arry.getJSONObject(i);
					map.put("scan_id", item.getString("scan_id"));
					map.put("total", rststr.getString("total"));
					map.put("scan_img", item.getString("scan_img"));
					map.put("scan_time", item.getString("scan_time"));
					map.put("scan_status", item.getString("scan_status"));
					map.put("scan_error", item.getString("scan_error"));
					map.put("isLeftMove", "1");
					list_load.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_load;
	}
	
	/**
	 * 网络请求-----上拉刷新
	 * @param url
	 */
	public void getRecordUpPullForeRefresh(final String url) {
		if(Tools.IsNetWork(SaoMaMyFindNoActivity.this)==0){
			Toast.makeText(SaoMaMyFindNoActivity.this,this.getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				public void run() {
					String result=Net.getHttpResult(url);
					if(result!=null && !TextUtils.isEmpty(result)){
						list_temp=jsonScan_noWine(result);
						Message msg=Message.obtain();
						msg.what=2;
						msg.obj=list_temp;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(-1);
					}
				};
			}.start();
		}
	}
	
	/**
	 * 网络请求-----下拉刷新
	 * @param url
	 */
	public void getRecordDownPullForeRefresh(final String url) {
		// Called before the network check, so it runs even when the request is then skipped.
		MySaoMaActivity.getInstance().threadNoFind();
		if(Tools.IsNetWork(SaoMaMyFindNoActivity.this)==0){
			Toast.makeText(SaoMaMyFindNoActivity.this,this.getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					String result=Net.getHttpResult(url);
					if(result!=null && !TextUtils.isEmpty(result)){
						list_temp=jsonScan_noWine(result);
						Message msg=Message.obtain();
						msg.what=3;
						msg.obj=list_temp;
						msg.arg1=page;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(0);
					}
				};
			}.start();
		}
	}
	
	public String getUrl(){
		// The limit of 10 matches the handler's 10-row checks; for page 2 the query ends
		// "&page=2&limit=10".
		return Net.url_saomiao+"api/dzjp/scan.nowine_scan_list_by_user_id"+Const.token+"&user_id="+uid+"&page="+page+"&limit="+10;
	}
	
	
	/** Handler消息处理 */
	private Handler handler=new Handler(){
		// Every message first goes through onLoad, which stops both indicators and records the
		// refresh time. Codes: 0 means no rows, -1 a failed page append, 1 first load, 2 append, 3
		// pull-down refresh.
		public void handleMessage(android.os.Message msg) {
			onLoad();
			switch (msg.what) {
			case 0:
				if(list.size()==0){
					listView_no.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				}else{
					listView_no.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				break;
			case -1:
				page--;
				Toast.makeText(SaoMaMyFindNoActivity.this, "数据加载失败！", 0).show();
				break;
			case -2:
				listView_no.setPullLoadEnable(false);
				Toast.makeText(SaoMaMyFindNoActivity.this, "没有更多记录！", 0).show();
				break;
			// The empty view is chosen from MySaoMaActivity.instance.count_ino rather than from
			// this list's size.
			case 1:	if(msg.arg1==1)list.clear();
			list.addAll((List<Map<String,String>>)msg.obj);
			if(list.size()>=10)listView_no.setPullLoadEnable(true);
			if(MySaoMaActivity.instance.count_ino==0){
				listView_no.setVisibility(View.GONE);
				lin_noJiubiao.setVisibility(View.VISIBLE);
			}else{
				listView_no.setVisibility(View.VISIBLE);
				lin_noJiubiao.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
			case 2:
				list.addAll((List<Map<String,String>>)msg.obj);
				adapter.notifyDataSetChanged();
				// A page with other than 10 rows is treated as the last. For example, 7 rows turn
				// loading more off, and 10 rows leave it on.
				if(list_temp.size()!=10) listView_no.setPullLoadEnable(false);
				break;
			// On page 1 the shared list is emptied first, then the new rows are appended,
			// so a refresh replaces rows instead of duplicating them.
			case 3:	if(msg.arg1==1)list.clear();
			list.addAll((List<Map<String,String>>)msg.obj);
			if(list.size()>=10)listView_no.setPullLoadEnable(true);
			if(MySaoMaActivity.instance.count_ino==0){
				listView_no.setVisibility(View.GONE);
				lin_noJiubiao.setVisibility(View.VISIBLE);
			}else{
				listView_no.setVisibility(View.VISIBLE);
				lin_noJiubiao.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			listView_no.stopRefresh();
			break;
			}
			// Runs after every case, so both indicators stop even for codes 0, -1 and -2.
			listView_no.stopRefresh();
			listView_no.stopLoadMore();
		};
	};
	/**
	 * Last parsed page, written by the worker threads of both pull methods and read by handler
	 * case 2.
	 */
	private List<Map<String,String>> list_temp;
	
	/** XListView控件刷新事件监听接口 */
	@Override
	public void onRefresh() {
		// Without a network, only the header indicator is stopped and no request is scheduled.
		if(Tools.IsNetWork(SaoMaMyFindNoActivity.this)==0){
			Toast.makeText(SaoMaMyFindNoActivity.this,this.getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
			listView_no.stopRefresh();
		}else{
			onLoad();
			// The reload starts 1200 ms later on the main thread; the request itself then runs on
			// its own thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Resetting page to 1 makes the handler clear the list before the new rows are
					// appended.
					page=1;getRecordDownPullForeRefresh(getUrl());
				}
			}, 1200);
		}
	}
	@Override	
	public void onLoadMore() {
		if(Tools.IsNetWork(SaoMaMyFindNoActivity.this)==0){
			Toast.makeText(SaoMaMyFindNoActivity.this,this.getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
			listView_no.stopRefresh();
		}else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The page is incremented before the URL is built, so the request asks for the
					// next page.
					page++;getRecordUpPullForeRefresh(getUrl());
				}
			}, 1000);
		}
	}
	
	/**XListView控件加载完成*/
	private void onLoad() {
		// Reads the time stored by the previous load before overwriting it with now, so the header
		// shows when the list was last refreshed before this one.
		listView_no.stopRefresh();
		listView_no.stopLoadMore();
		listView_no.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}
	
}
