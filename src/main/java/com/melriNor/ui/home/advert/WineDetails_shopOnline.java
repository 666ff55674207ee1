/*
 * Lists the online sellers of a given wine in a paged pull-to-refresh list and opens a tapped
 * seller's page in WebActivity. Refresh and load-more gestures set page and start a worker thread
 * that fetches the body into data_refresh or data_loadmore and posts a message to mHandler. The
 * handler parses the body on the main thread into list_new, which the adapter shares, and then
 * enables or disables load-more. Page 1 replaces the list and later pages append to it. Usage
 * analytics start and pause with the activity's resume and pause.
 */
package com.melriNor.ui.home.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.BuyListAdapter_online;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.set.WebActivity;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回线上经营商
 * 
 * 
 */
public class WineDetails_shopOnline extends BaseActivity  implements
		View.OnClickListener, XListView.IXListViewListener {
	BuyListAdapter_online adapter_online;
	private XListView listview;
	ImageButton mbt_back;
	TextView wineName;
	String wineid;
	public final String url_online = "http://api.shop-data.example/index.php?m=api/jiuping/wine.buy_agents_all&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
	public final int MSG_GET_FAIL = 1;
	public final int MSG_GET_REFRESH = 2;
	public final int MSG_GET_LOADMORE = 3;
	/**
	 * Shared with the adapter and changed in place by jsonP, so the adapter sees each page without
	 * being given a new list.
	 */
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	int page = 1;
	int size = 0;
	String data_refresh = "";
	String data_loadmore = "";

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_GET_FAIL:
				Tools.setToast(WineDetails_shopOnline.this,
						getString(R.string.net_fail));
				listview.stopRefresh();
				listview.stopLoadMore();
				break;

			// Unlike the offline list, an empty result clears the list without showing a toast.
			case MSG_GET_REFRESH:
				jsonP(data_refresh);
				if (list_new.size() > 0) {
					adapter_online.setDataChanged(list_new);
					// Ten or more records means the page was full and another may exist; fewer
					// records end paging.
					if (size >= 10) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					adapter_online.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
				}
				onLoad();
				break;

			case MSG_GET_LOADMORE:
				jsonP(data_loadmore);
				if (list_new.size() > 0) {
					adapter_online.setDataChanged(list_new);
					if (size >= 10) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					adapter_online.setDataChanged(list_new);
					listview.setPullLoadEnable(false);
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winedetails_buy_onoffline);

		Intent intent = getIntent();
		wineid = intent.getStringExtra("wineid");
		initView(intent.getStringExtra("winename"));

	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
	
	
	
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);

	/**
	 * 初始化
	 * 
	 * @param WineName
	 */
	private void initView(String WineName) {
		wineName = (TextView) findViewById(R.id.wineName);
		wineName.setText(WineName);

		listview = (XListView) this.findViewById(R.id.shoponline_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				MobclickAgent.onEvent(WineDetails_shopOnline.this,
						"WINDEDETAIL_MORE_MERCHANT_ONLINE");
				
				Intent intent = new Intent(WineDetails_shopOnline.this,
						WebActivity.class);
				// The url and name come from the row map filled by jsonP; "wap_url" is stored
				// there too but is not read here.
				intent.putExtra("url", ((Map) listview.getItemAtPosition(arg2))
						.get("url").toString());
				intent.putExtra("title", ((Map) listview.getItemAtPosition(arg2))
						.get("name").toString());
				
				startActivity(intent);

			}

		});
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(WineDetails_shopOnline.this);
		onLoad();

		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		adapter_online = new BuyListAdapter_online(list_new, this);
		listview.setAdapter(adapter_online);
		listview.startHeaderRefresh();
	}

	private String getUrl() {

		return url_online + "&page=" + page + "&wineid=" + wineid;
	}

	private List<Map<String, String>> jsonP(String data) {
		JSONObject object;
		try {
			size = 0;
			// Page 1 clears the old rows so a refresh replaces the list.
			if (page == 1) {
				list_new.clear();
			}
			object = new JSONObject(data);
			// A missing "rst" throws before errno is checked and leaves an empty result.
			JSONObject object1 = object.getJSONObject("rst");

			if (object.getString("errno").equals("0")) {
				JSONArray arry = object1.getJSONArray("data");
				size = arry.length();
				// There is no per-record catch here, so the first record missing any of the six
				// keys ends the loop. The rows added before it are kept, and size still counts the
				// whole array.
				for (int i = 0; i < size; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object2 = arry.getJSONObject(i);
					map.put("price", object2.getString("price"));
					map.put("name", object2.getString("name"));
					map.put("url", object2.getString("url"));
					map.put("wap_url", object2.getString("wap_url"));
					map.put("winename", object2.getString("winename"));
					map.put("agent_logo", object2.getString("agent_logo"));
					list_new.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_new;

	}

	// 事件点击
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recomendlist_mbt_back) {
			finish();
		}

	}

	private void threadRefresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				data_refresh = Net.getHttpResult(getUrl());
				if (!TextUtils.isEmpty(data_refresh)) {
					mHandler.sendEmptyMessage(MSG_GET_REFRESH);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	private void threadLoadMore() {
		// Remembers the requested page so a failed fetch rolls page back only if nothing has
		// changed it since.
		final int loadPage = page;
		new Thread(new Runnable() {

			@Override
			public void run() {
				data_loadmore = Net.getHttpResult(getUrl());
				if (!TextUtils.isEmpty(data_loadmore)) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					// The rollback runs on the handler's thread; a failed load of page 2 returns
					// page to 1, so the next pull retries page 2.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (page == loadPage) {
								page--;
							}
						}
					});
				}
			}
		}).start();
	}

	// 刷新动作
	@Override
	public void onRefresh() {
		page = 1;
		threadRefresh();
	}

	// 翻页
	@Override
	public void onLoadMore() {
		// Incremented before the fetch so that getUrl, called on the worker thread, sends the next
		// page.
		page = page + 1;
		threadLoadMore();

	}

	private void onLoad() {
		// Reads the previous load time before storing now, so the header shows the last completed
		// load.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"WineDetails_shopOnline", "jiukuanxiangqingonline")));
		dbUtil.addRecord("WineDetails_shopOnline", "jiukuanxiangqingonline",
				String.valueOf(System.currentTimeMillis()));

	}
}
