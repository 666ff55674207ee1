/*
 * Lists wine entries from a fixed server method with pull-to-refresh and opens a detail screen for
 * the tapped row. A refresh waits one second on the handler, checks the network, and starts a
 * worker thread. That thread fetches and parses the JSON and sends a success or failure message
 * back to the same handler. The handler replaces or extends the shared list and notifies the
 * adapter. Nothing in init starts the first load; it comes from onResume or from setFirstData
 * called through getInstance.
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

public class JiukuRpbActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final int MSG_GET_FAILED = 0;
	private static final int MSG_GET_SUCCESS = 1;

	private static final int ACT_GET = 10;

	private XListView mlistview;
	private JiukulistAdapter adapter;
	/**
	 * Static handle to the live screen, assigned in onCreate, so outside code can call
	 * setFirstData on it.
	 */
	static JiukuRpbActivity instance;
	
	String activityname="JiukuRpbActivity";
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * A value of 1 makes the next result replace the list; the request does not send it, so it
	 * only controls clear-versus-append.
	 */
	private int page = 1;
	private String url = "wine.jk_alias_wine_jp_hot_list";	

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
		// The field is cleared only if it still points at this screen, so destroying an older
		// screen does not drop a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// When the shared width is still 0, this is also the point where the first fetch starts,
		// because init itself does not start one.
		if(Const.SCREEN_WEITH==0){
			Const.SCREEN_WEITH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}
		
	}
	
	public static JiukuRpbActivity getInstance() {
		return instance;
	}

	/**
	 * Starts a refresh only for an empty list with no pull refresh already running; otherwise it
	 * does nothing.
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
		adapter = new JiukulistAdapter(list, JiukuRpbActivity.this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setXListViewListener(this);
		onLoad();
	}

	@Override
	public void onRefresh() {
		// The delay lets the header animation show; without network, onLoad closes the indicators
		// and no thread is started.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Tools.IsNetWork(JiukuRpbActivity.this) == 0) {
					Tools.setToast(JiukuRpbActivity.this, getString(R.string.net_fail));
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
				if (Tools.IsNetWork(JiukuRpbActivity.this) == 0) {
					Tools.setToast(JiukuRpbActivity.this, getString(R.string.net_fail));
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
		if (Tools.IsNetWork(JiukuRpbActivity.this.getApplicationContext()) == 0) {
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
				// The network is re-checked on the worker thread, since it can change during the
				// delay; a failure still goes through the handler so indicators stop.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_GET_FAILED;
				} else {
					switch (state) {
					case ACT_GET:
						String jsonstr = Net.getHttpResult(Net.url_dzjp + url
								+ Const.token);
						// Both a null and an empty body count as failure; parsing runs off the
						// main thread and the result travels in msg.obj.
						if (!TextUtils.isEmpty(jsonstr)) {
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
	 * Bound to the main-thread looper, so list and adapter changes happen on the UI thread, in the
	 * order the messages arrive.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onLoad();
			switch (msg.what) {
			case MSG_GET_FAILED:
				// Rolls back the increment made before the request: a failed page 3 returns to 2,
				// and page 1 never drops to 0.
				if (page != 1) {
					page--;
				}

				Tools.setToast(JiukuRpbActivity.this, getString(R.string.net_fail));
				break;
			case MSG_GET_SUCCESS:
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				// For a first-page result, old rows are dropped and the adapter is told before the
				// new batch is added, so a refresh replaces content.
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
	 * Stops both indicators for every outcome. It shows the time saved by the previous call as a
	 * friendly label, then saves now for next time.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil
				.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

}
