/*
 * Shows a pull-to-refresh list of entries for one wine, chosen by the id extra, fetched page by
 * page from the jiuping fetch_list endpoint. The list starts from data held by the JiupingApp
 * application object. A pull down resets page to 1 and a pull up increments it, and each starts a
 * worker thread that stores the raw response in a field and signals mHandler. mHandler parses it
 * into list_new with jsonJiuping, passes it to the adapter as a refresh or load-more, and enables
 * pull-up loading only after a full page. onLoad closes both loading indicators and stores the
 * refresh time through FreshTimeDBUtil.
 */
package com.melriNor.ui.home.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.melriNor.R;
import com.melriNor.adapter.JiupingListAdapter1;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiupingListView extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	Logininfo in;
	private XListView listview;
	
	private ImageButton mbt_back;
	/**
	 * MSG_GET_FAIL serves both a failed refresh and a failed load-more.
	 */
	private final int MSG_GET_FAIL = 1;
	private final int MSG_GET_REFRESH = 2;
	private final int MSG_GET_LOADMORE = 3;
	
	/**
	 * initView replaces this list with the one held by JiupingApp, and the adapter is built over
	 * that list.
	 */
	List<Map<String, String>> list_total = new ArrayList<Map<String, String>>();// 总数据
	List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();// 分页数据
	JiupingListAdapter1 adapter = null;
	
	/**
	 * getUrl appends wine_id and the page, e.g. wine_id 42 and page 3 give url_jiuping +
	 * "42&page=3".
	 */
	String url_jiuping = Net.urlhost + "jiuping/jiuping.fetch_list" + Const.token + "&wine_id=";

	String wine_id = "";
	String data_refresh = "";//刷新数据
	String data_loadmore = "";// 更多数据
	String className = "JiupingListView";
	JiupingApp es_app = null;
	
	int page = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winedetails_buy_onoffline);
		// If the extra is missing, wine_id is null and string concatenation in getUrl inserts the
		// text null.
		wine_id = this.getIntent().getStringExtra("id");
		initView();
	}
	
	private void initView() {
		in = new Logininfo(this);
		es_app = (JiupingApp) this.getApplication();
		list_total = es_app.getList_jiuping();
		
		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		
		listview = (XListView) findViewById(R.id.shoponline_listview);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> pr, final View view, final int pos, final long arg3) {
				// Rows are maps keyed by field name; the id entry becomes the id extra for
				// Testnote_WineDetail.
				String id = ((Map<String,String>)listview.getItemAtPosition(pos)).get("id").toString();
				Intent in = new Intent(JiupingListView.this, Testnote_WineDetail.class);
				in.putExtra("id", id);
				startActivity(in);
			}
		});
		
		// 设置是否显示刷新 和加载更多
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new JiupingListAdapter1(list_total, this);
		listview.setAdapter(adapter);
		// No fetch starts here: the list shows the application's data until the user pulls, and
		// onLoad only resets indicators and records the time.
		onLoad();
	}
	
	/**
	 * Built without a Looper, so it runs on the thread that constructs the activity, and list and
	 * adapter changes asked for by the worker threads happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_FAIL:
				Tools.dismissProgressDialog();
				onLoad();
				break;
			case MSG_GET_REFRESH:
				Tools.dismissProgressDialog();
				// jsonJiuping clears list_new first, so a response whose errno is not "0" leaves
				// it empty and the adapter is left unchanged.
				jsonJiuping(data_refresh);
				if (list_new.size() > 0) {
					// 添加数据到list 并刷新ui
					adapter.changeItem(list_new,"refresh");
				}
				// 如果获取的数据小于 pageSize 隐藏上拉加载;否则显示
				if (list_new.size() < 10) {
					// Ten is the page size: a page of 7 items turns pull-up loading off, a full
					// page of 10 keeps it on.
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
				onLoad();
				break;
			case MSG_GET_LOADMORE:
				jsonJiuping(data_loadmore);
				// 如果有新数据,添加到list 并刷新ui
				if (list_new.size() > 0) {
					adapter.changeItem(list_new,"loadmore");
				}
				// 如果获取的数据小于 pageSize 隐藏上拉加载;否则显示
				if (list_new.size() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
				onLoad();
				break;
			}
		};
	};
	
	private List<Map<String, String>> jsonJiuping(final String data_jiuping) {
		try {
			// Clearing first keeps one page's items from mixing with the previous page's.
			list_new.clear();
			JSONObject jso = new JSONObject(data_jiuping);
			// Only errno "0" counts as success; a missing key makes getString throw, which goes to
			// the catch.
			if (jso.getString("errno").equals("0")) {
				JSONArray array = jso.getJSONArray("rst");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject item = array.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("uid", item.getString("uid"));
					map.put("nickname", item.getString("nickname"));
					map.put("sub_content", item.getString("sub_content"));
					map.put("wine_year", item.getString("wine_year"));
					map.put("wine_score", item.getString("wine_score"));
					map.put("replys", item.getString("replys"));// 回复数
					map.put("avatar_url", item.getString("avatar_url"));
					map.put("price", item.getString("price"));
					map.put("wine_name", item.getString("wine_name"));
					map.put("wine_e_name", item.getString("wine_e_name"));
					map.put("create_time", Tools.distanceBetweenCurren(item.getString("create_time")));
					list_new.add(map);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// Callers ignore the return value and read list_new directly.
			return null;
		}
		return list_new;
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.recomendlist_mbt_back:
			finish();
			break;
		}
	}
	
	private void threadRefresh() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// sendEmptyMessage carries no data, so the response is kept in a field for the
				// handler to read after MSG_GET_REFRESH.
				data_refresh = Net.getHttpResult(getUrl());
				if (null != data_refresh) {
					mHandler.sendEmptyMessage(MSG_GET_REFRESH);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	
	private void threadLoadMore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_loadmore = Net.getHttpResult(getUrl());
				if (null != data_loadmore) {
					mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
				} else {
					// 获取失败处理分页数
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
					// onLoadMore already incremented page, so a failure rolls it back, e.g. 2
					// becomes 3 and then 2 again; the post runs after the MSG_GET_FAIL queued just
					// before.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							page--;
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the next load-more ask for page 2.
		page = 1;
		threadRefresh();
	}

	@Override
	public void onLoadMore() {
		page++;
		threadLoadMore();
	}
	
	private String getUrl() {
		return url_jiuping + wine_id + "&page="  + page;
	}
	
	// 设置刷新时间
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();

		// The last time is read before the new one is written, so the header shows the previous
		// refresh and not the current moment.
		listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(className,"jiupinglist")));

		dbUtil.addRecord(className,"jiupinglist", String.valueOf(System.currentTimeMillis()));
	}
	
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so dbUtil exists
	 * when initView calls onLoad.
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);

}
