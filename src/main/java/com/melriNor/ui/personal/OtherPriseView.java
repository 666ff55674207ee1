/*
 * Shows a paged list of the praise the logged-in user has received, fetched from an HTTP API. The
 * pull-to-refresh and load-more callbacks wait 1.5 s on the handler and then call initData, which
 * builds the URL from uid, LIMIT and cursor and fetches on a worker thread. parseJsonStr fills
 * list_temp, total and cursor from the response. The main-thread handler then merges list_temp
 * into the adapter's list and decides whether load-more stays enabled. isInit, cursor, list_temp
 * and total are shared between the worker thread and the handler, and onLoad closes every cycle.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.OtherPriseAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人的赞
 * 
 */
public class OtherPriseView extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private XListView listView;
	private OtherPriseAdapter adapter;
	private Logininfo logininfo;
	private FreshTimeDBUtil dbUtil;
	/**
	 * Paging position sent as the cursor parameter; refresh resets it to "0", and each good parse
	 * replaces it with the server's "cursor" value, so load-more continues from there.
	 */
	private String cursor = "0";
	private final int LIMIT = 10;// 每次最多请求条数
	/**
	 * The same instance is handed to the adapter in initView; only its contents change, followed
	 * by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Page just parsed on the worker thread; the handler appends it to list and sets it to null,
	 * so it stays null unless a later good response creates a new one.
	 */
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * Total count reported by the server; only the first-page branch of the handler reads it.
	 */
	private int total;
	/**
	 * True for a refresh and false for load-more; it decides whether list is cleared before
	 * appending and whether an empty result means "no data" (0) or "no more data" (-1).
	 */
	private boolean isInit = true;// 标识是第一次进来
	View view_no_data;

	static final String URL = "http://api.winesite.example/index.php?m=api/jiuping/praise.receive_list&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_otherprise_layout);
		logininfo = new Logininfo(this);
		dbUtil = new FreshTimeDBUtil(OtherPriseView.this);
		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview_personal_other_prise);
		adapter = new OtherPriseAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setXListViewListener(this);
		onLoad();
		listView.startHeaderRefresh();
		// The empty-data view is only built here; case 0 of the handler attaches it as a list
		// header.
		setNullDataView();
	}
	
	/**
	 * 设置一个无数据View
	 */
	private void setNullDataView(){
		// Passing listView as parent with attachToRoot false gives the view layout params without
		// adding it to the list.
		view_no_data = LayoutInflater.from(OtherPriseView.this).inflate(R.layout.no_data_layout, listView, false);
		LinearLayout layout = (LinearLayout)view_no_data.findViewById(R.id.layout_no_data);
		TextView textView = (TextView)view_no_data.findViewById(R.id.textview_warning);
		TextView textView_info = (TextView)view_no_data.findViewById(R.id.textview_tell_info);
		LinearLayout layout_write = (LinearLayout)view_no_data.findViewById(R.id.layout_writeWine);
		textView.setText("亲，您还没收到过赞!");
		textView_info.setText("写篇精彩的酒评和大家交流交流吧。");
		
		layout_write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherPriseView.this,AddView.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData(final String cursor) {
		// A non-zero network result lets the request go out; otherwise only a toast is shown and
		// no handler message is sent.
		if (Tools.IsNetWork(OtherPriseView.this) != 0) {
			// With LIMIT 10 and cursor "0", this appends "&uid=<uid>&limit=10&cursor=0".
			final String lastUrl = URL + "&uid=" + logininfo.getUid()
					+ "&limit=" + LIMIT + "&cursor=" + cursor;
			new Thread() {
				public void run() {
					String result = Net.getHttpResult(lastUrl);
					parseJsonStr(result);
					// The codes are 1 when at least one item was parsed, 0 when a first page is
					// empty, and -1 when a later page is empty.
					if (list_temp != null && list_temp.size() >= 1) {
						handler.sendEmptyMessage(1);
					} else if (isInit) {// 第一次请求时数据为空
						handler.sendEmptyMessage(0);
					} else {// 上拉加载时没有更多数据
						handler.sendEmptyMessage(-1);
					}
				};
			}.start();
		} else {
			Tools.setToast(OtherPriseView.this,
					getString(R.string.net_fail));
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The handler belongs to the main thread, so this Runnable runs there after 1500 ms; only
		// initData's worker thread does network work.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(OtherPriseView.this) != 0) {
					// Resetting isInit and cursor makes the handler replace the list with the
					// first page instead of appending.
					isInit = true;
					cursor = "0";
					initData(cursor);
				} else {
					Tools.setToast(OtherPriseView.this,getString(R.string.net_fail));
					onLoad();
				}
			};
		}, 1500);

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(OtherPriseView.this) != 0) {
					// The cursor is kept from the last parse, so the next page follows the items
					// already shown.
					isInit = false;
					initData(cursor);
				} else {
					Tools.setToast(OtherPriseView.this,getString(R.string.net_fail));
					onLoad();
				}
			};
		}, 1500);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取数据成功时
				listView.removeHeaderView(view_no_data);
				// On a refresh the old items are dropped before the new page is added.
				if (isInit && list != null) {
					list.clear();
				}
				list.addAll(list_temp);
				// A first page with total 8 and LIMIT 10 turns load-more off; a later page of 7
				// items also turns it off; a full page of 10 turns it on.
				if (isInit && total <= LIMIT) {// 如果是第一页并且请求一页就能请求完
					listView.setPullLoadEnable(false);
				} else if (list_temp != null && list_temp.size() < LIMIT) {// 如果数据小于LIMIT
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				list_temp = null;
				adapter.notifyDataSetChanged();
				break;
			case 0:// 第一次进来时数据为空
				// Removing before adding keeps repeated empty refreshes from stacking the same
				// header twice.
				listView.removeHeaderView(view_no_data);
				listView.addHeaderView(view_no_data);
				list.clear();
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
				break;
			case -1:// 上拉加载时没有更多数据
				Tools.setToast(OtherPriseView.this, "没有更多数据了！");
				listView.setPullLoadEnable(false);
				break;
			default:
				break;
			}
			// Every message code ends here, so the refresh and load-more indicators always stop
			// and the time is recorded.
			onLoad();
		};

	};

	/**
	 * 解析json
	 */
	private List<Map<String, String>> parseJsonStr(String jsonStr) {
		// A null or empty response skips parsing and returns list_temp as it stands.
		if (jsonStr != null && !"".equals(jsonStr)) {
			JSONObject object;
			JSONObject object_rst;
			JSONArray array;
			JSONObject object2;
			try {
				object = new JSONObject(jsonStr);
				// Only errno "0" is processed; any other value leaves list_temp, total and cursor
				// unchanged.
				if (object.getString("errno").equals("0")) {
					object_rst = object.getJSONObject("rst");
					array = object_rst.getJSONArray("data");
					list_temp = new ArrayList<Map<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						object2 = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Each field is read with getString, so a missing key throws JSONException
						// and the catch returns null.
						map.put("nickname", object2.getString("nickname"));
						map.put("avatar_filename",
								object2.getString("avatar_filename"));
						map.put("gender", object2.getString("gender"));
						map.put("uid", object2.getString("uid"));
						map.put("create_time",
								object2.getString("create_time"));
						map.put("content", object2.getString("content"));
						map.put("jp_id", object2.getString("jp_id"));
						map.put("topic_id", object2.getString("topic_id"));
						map.put("show", object2.getString("show"));
						list_temp.add(map);
					}
					total = Integer
							.parseInt(object_rst.getString("total"));
					cursor = object_rst.getString("cursor");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return list_temp;
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the previously stored refresh time first and then overwrites it with now, so the
		// label always reflects the prior refresh.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"OtherPriseView", "OtherPriseView")));
		dbUtil.addRecord("OtherPriseView", "OtherPriseView",
				String.valueOf(System.currentTimeMillis()));
	}

}
