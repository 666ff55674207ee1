/*
 * Shows a paged list of wine entries, 10 per request, from a fixed server method. Pull-down
 * reloads page 1, and pull-up loads the next page while the last batch was full. Each request
 * waits one second, checks the network, and runs on a worker thread that fetches with limit and
 * page parameters. The thread parses the rows with getJiuKuSaolist and sends a message to the
 * handler. The handler appends or replaces rows and turns pull-up loading on or off based on the
 * batch size. Tapping a row opens WineDetailsView with the row's alias_wine_id.
 */
package com.melriNor.ui.home.jiuku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.JiukulistSaoAdapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JiukuZzsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final int MSG_GET_FAILED = 0;
	private static final int MSG_GET_SUCCESS = 1;

	private static final int ACT_GET = 10;

	private XListView mlistview;
	private JiukulistSaoAdapter adapter;
	/**
	 * Set in onCreate and cleared when that screen is destroyed; getInstance returns whichever
	 * live screen was created last.
	 */
	static JiukuZzsActivity instance;
	
	String activityname="JiukuZzsActivity";
	
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Holds the last batch received; its size, not the total list size, decides whether another
	 * page may exist.
	 */
	public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * Current page sent with each request, starting at 1; it is raised before a load-more and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	private String url = "wine.jk_alias_wine_scan_list";	

	FreshTimeDBUtil dbUtil=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daogou_sange);
		instance = this;
		dbUtil=new FreshTimeDBUtil(this);
		init();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The first screen resumed while the shared width is still 0 records it and starts the
		// first fetch; init itself does not load data.
		if(Const.SCREEN_WEITH==0){
			Const.SCREEN_WEITH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}
	
	}
	
	public static JiukuZzsActivity getInstance() {
		return instance;
	}

	/**
	 * Starts a refresh only when the list is empty and no pull refresh is running, so repeated
	 * outside calls do not stack requests.
	 */
	public void setFirstData() {
		if (list.size() > 0)
			return;
		if (list.size() <= 0 && !mlistview.mPullRefreshing) {
			mlistview.startHeaderRefresh();
		}
	}

	private void init() {
		mlistview = (XListView) findViewById(R.id.at_listview1);
		adapter = new JiukulistSaoAdapter(list, JiukuZzsActivity.this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
		onLoad();
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Tools.IsNetWork(JiukuZzsActivity.this) == 0) {
					Tools.setToast(JiukuZzsActivity.this, getString(R.string.net_fail));
					onLoad();
				} else {
					page = 1;
					initThread(ACT_GET);
				}
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A last batch under 10 rows means the final page was already reached, so the
				// footer is disabled with a short toast and no request is made.
				if (list_temp.size() < 10) {
					Toast.makeText(JiukuZzsActivity.this, "已是最后一条！", Toast.LENGTH_SHORT).show();
					mlistview.setPullLoadEnable(false);
				} else if (Tools.IsNetWork(JiukuZzsActivity.this) == 0) {
					Tools.setToast(JiukuZzsActivity.this, getString(R.string.net_fail));
					onLoad();
				} else {

					// The page is raised on the main thread before the worker starts, so the
					// thread reads the new value when it builds the URL.
					page++;
					initThread(ACT_GET);
				}
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (Tools.IsNetWork(JiukuZzsActivity.this.getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		} else {
			String id = ((Map<String, String>) mlistview.getItemAtPosition(arg2)).get("alias_wine_id").toString();
			Intent it = new Intent(this, WineDetailsView.class);						
			it.putExtra("id", id);
			startActivity(it);
		}
	}

	private void initThread(final int state) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_GET_FAILED;
				} else {
					switch (state) {
					case ACT_GET:
						String jsonstr = Net.getHttpResult(Net.url_dzjp + url
								+ Const.token  + "&limit="+ 10+ "&page=" + page);
						if (!TextUtils.isEmpty(jsonstr)) {
							msg.what = MSG_GET_SUCCESS;
							msg.obj = JsonParseUtil.getJiuKuSaolist(jsonstr);
						} else {
							msg.what = MSG_GET_FAILED;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onLoad();
			switch (msg.what) {
			case MSG_GET_FAILED:
				// For example, a failed page 3 request puts page back to 2, so the next load-more
				// asks for page 3 again; list_temp keeps the previous batch.
				if (page != 1) {
					page--;
				}
				Tools.setToast(JiukuZzsActivity.this, getString(R.string.net_fail));
				break;
			case MSG_GET_SUCCESS:
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				// A first-page result clears the old rows before appending, so pull-down refresh
				// replaces the list instead of growing it.
				if (page == 1) {
					list.clear();
					adapter.setDataChanged(list);
				}
				if (list_temp.size() > 0) {
					list.addAll(list_temp);
					adapter.setDataChanged(list);
				}
				// A full batch enables pull-up loading. For example, 10 rows on page 1 enable it,
				// and then 4 rows on page 2 disable it.
				if(list_temp.size() >= 10){
					mlistview.setPullLoadEnable(true);
				}else{
					mlistview.setPullLoadEnable(false);
				}
				break;
			}
		}
	};

	/**
	 * Called at the start of every handler message and on network failure, so indicators always
	 * stop. The label shows the time stored by the previous call before the current time is saved.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil
				.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

}
