/*
 * Shows a pull-to-refresh list of wine entries fetched from one fixed server method, and opens
 * WineDetailsView when a row is tapped. A refresh is posted with a one-second delay and the
 * network is checked. A new background thread then downloads and parses the JSON and sends a
 * result message to the handler, which updates the shared list and the adapter on the main thread.
 * onLoad stops the list's loading indicators and keeps a last-refresh time in a local table keyed
 * by the activity name.
 */
package com.melriNor.ui.home.jiuku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.melriNor.R;
import com.melriNor.adapter.JiukulistAdapter;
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

public class JiukuDjbActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final int MSG_GET_FAILED = 0;
	private static final int MSG_GET_SUCCESS = 1;

	private static final int ACT_GET = 10;

	private XListView mlistview;
	private JiukulistAdapter adapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns the most recently created
	 * screen while it is alive.
	 */
	static JiukuDjbActivity instance;
	
	String activityname="JiukuDjbActivity";
	/**
	 * Backing list given to the adapter in init; it is only cleared and appended to, never
	 * reassigned, so the adapter always sees the same object.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * A value of 1 means the next successful result replaces the list, and larger values mean it
	 * is appended; the request URL here does not include it.
	 */
	private int page = 1;
	private String url = "wine.jk_alias_wine_click_hot_list";	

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
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Screen width is stored once in a shared constant; the first screen resumed while it is
		// still 0 fills it in and also starts a header refresh.
		if(Const.SCREEN_WEITH==0){
			Const.SCREEN_WEITH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}
	}
	
	public static JiukuDjbActivity getInstance() {
		return instance;
	}

	/**
	 * Starts a header refresh only when nothing is loaded and no pull refresh is running, so
	 * repeated calls do not start overlapping requests.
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
		adapter = new JiukulistAdapter(list, JiukuDjbActivity.this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setXListViewListener(this);
		onLoad();
		mlistview.startHeaderRefresh();
	}

	@Override
	public void onRefresh() {
		// The one-second delay lets the pull header show before the request; with no network the
		// indicators are stopped at once and page is left as it was.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Tools.IsNetWork(JiukuDjbActivity.this) == 0) {
					Tools.setToast(JiukuDjbActivity.this, getString(R.string.net_fail));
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
				if (Tools.IsNetWork(JiukuDjbActivity.this) == 0) {
					Tools.setToast(JiukuDjbActivity.this, getString(R.string.net_fail));
					onLoad();
				} else {
					page++;
					initThread(ACT_GET);
				}
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (Tools.IsNetWork(JiukuDjbActivity.this.getApplicationContext()) == 0) {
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
				// The network is checked again on the worker thread because it may have dropped
				// during the one-second delay.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_GET_FAILED;
				} else {
					switch (state) {
					case ACT_GET:
						String jsonstr = Net.getHttpResult(Net.url_dzjp + url
								+ Const.token);
						// Only a null body counts as a failure here; an empty string is still
						// passed to the parser.
						if (null != jsonstr) {
							msg.what = MSG_GET_SUCCESS;
							msg.obj = JsonParseUtil.getJiuKulist(jsonstr);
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

	/**
	 * Created on the main thread with the default constructor, so handleMessage and the delayed
	 * runnables run on the UI thread and can safely touch the list and adapter.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onLoad();
			switch (msg.what) {
			case MSG_GET_FAILED:
				// Undoes the increment from onLoadMore: a failed page 2 falls back to 1, while
				// page 1 stays 1.
				if (page != 1) {
					page--;
				}

				Tools.setToast(JiukuDjbActivity.this, getString(R.string.net_fail));
				break;
			case MSG_GET_SUCCESS:
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				if (page == 1) {
					list.clear();
					adapter.setDataChanged(list);
				}
				System.out.println("list_temp: "+list_temp.size());
				if (list_temp.size() > 0) {
					list.addAll(list_temp);
					System.out.println("list: "+list.size());
					adapter.setDataChanged(list);
				}
				break;
			}
		}
	};

	/**
	 * The label shows the time stored by the previous onLoad call, and the current time is then
	 * stored for the next call. For example, after a refresh the header reads how long ago the
	 * previous load ended.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil
				.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

}
