/*
 * Shows a paged list of goods from the server in a pull-to-refresh list. A pull, or a call to
 * startHeaderRefresh, reaches onRefresh, which waits one second, checks the network, resets page
 * to 1 and starts a worker thread. The thread requests "goodslist&page=" plus the page number,
 * parses the reply and sends the result to handler on the main thread. The handler stops the
 * refresh animations and swaps the adapter data. The last refresh time is kept in FreshTimeDBUtil,
 * and a broadcast with action ORDER.COMMIT.OVER closes the screen.
 */
package com.melriNor.ui.daogou;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melriNor.R;
import com.melriNor.adapter.Shop_shangou_Adapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopShanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Static reference set in onCreate so other code can reach the live screen through
	 * getInstance; nothing here clears it.
	 */
	static ShopShanActivity instance = null;
	private final static int MSG_GET_SUCCESS = 0x01;
	private final static int MSG_GET_FAILED = 0x00;
	private final static int ACT_GET = 10;
	/**
	 * list is the adapter's backing data, and list_temp receives each parsed page from the worker
	 * thread.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	private XListView mlistview;
	private Shop_shangou_Adapter adapter;
	private String user_id;
	/**
	 * Relative request path with the page number appended; page 2 gives "goodslist&page=2".
	 */
	private static final String url = "goodslist&page=";
	private int page = 1;
	FreshTimeDBUtil dbUtil = null;
	private FinishReciver reciver;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daogou_sange);
		instance = this;
		user_id = getIntent().getStringExtra("uid");
		dbUtil = new FreshTimeDBUtil(this);
		init();
		reciver = new FinishReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ORDER.COMMIT.OVER");
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver(reciver, filter);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
	}

	Handler handler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first ends the pull animations and records the refresh time, so a
			// failed request never leaves the list stuck loading.
			ShopShanActivity.this.onLoad();
			switch (msg.what) {
			case MSG_GET_FAILED:
				// On failure, a page counter already raised by onLoadMore is rolled back so the
				// next try asks for the same page; page 1 is never lowered to 0.
				if (page != 1) {
					page -= 1;
				}
				Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
				break;

			case MSG_GET_SUCCESS:
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				// An empty result leaves the current rows on screen; a non-empty one replaces all
				// rows rather than appending them.
				if (list_temp.size() > 0) {
					list.clear();
					list.addAll(list_temp);
					adapter.setDataChanged(list);
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Screen width is stored once in a shared constant, and only a resume that still finds it
		// 0 triggers an extra header refresh.
		if (Const.SCREEN_WEITH == 0) {
			Const.SCREEN_WEITH = ShopShanActivity.this.getWindow()
					.getWindowManager().getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}
	}

	public static ShopShanActivity getInstance() {
		return instance;
	}

	/**
	 * Starts a refresh only when the list is empty and no pull refresh is already running, which
	 * avoids a second concurrent request.
	 */
	public void setFirstData() { // 添加list数据
		if (list.size() <= 0) {
			if (list.size() <= 0 && !mlistview.mPullRefreshing) {
				mlistview.startHeaderRefresh();
			}
		}
	}

	private void init() {
		mlistview = (XListView) findViewById(R.id.at_listview1);
		adapter = new Shop_shangou_Adapter(list, this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
		// Resets the header state and time label before the automatic first refresh.
		this.onLoad();
		mlistview.startHeaderRefresh();
	}

	@Override
	public void onRefresh() {
		// Posted on the same handler, so after the one-second delay the network check and thread
		// start run on the main thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Tools.IsNetWork(ShopShanActivity.this) == 0) {
					Tools.setToast(ShopShanActivity.this,getString(R.string.net_fail));
					ShopShanActivity.this.onLoad();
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
				if (Tools.IsNetWork(ShopShanActivity.this) == 0) {
					Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
					ShopShanActivity.this.onLoad();
				} else {
					page += 1;
					initThread(ACT_GET);
				}
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap only warns when the device is offline; nothing opens here.
		if(Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
		}
	}

	/**
	 * Runs the request off the main thread, and every path ends in handler.sendMessage, so onLoad
	 * always runs afterwards.
	 */
	private void initThread(final int state) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_GET_FAILED;
				} else {
					switch (state) {
					case ACT_GET:
						String url_temp = url + page;
						String jsonstr = Net.setNetShangou(url_temp);
						// A null or empty response counts as a failure.
						if (!TextUtils.isEmpty(jsonstr)) {
							msg.what = MSG_GET_SUCCESS;
							msg.obj = JsonParseUtil.getshangou_data(jsonstr);
						} else {
							msg.what = MSG_GET_FAILED;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		// Reads the previous refresh time before the next line stores the current one, so the
		// label always shows the refresh before this one.
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("ShopShanActivity", "ShopShanActivity")));
		dbUtil.addRecord("ShopShanActivity", "ShopShanActivity", System.currentTimeMillis() + "");
	}

	class FinishReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ShopShanActivity.this.finish();
		}

	}

}
