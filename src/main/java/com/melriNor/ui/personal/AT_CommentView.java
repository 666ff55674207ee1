/*
 * Shows the logged-in user's paged list of reply entries in a pull-to-refresh XListView, one
 * string map per entry. onRefresh and onLoadMore wait 1.5 seconds on the main thread, set page and
 * isInit, and call getData. getData fetches and parses on a worker thread and sends the result to
 * handler, which changes list and redraws through the adapter. Every handler message ends in
 * onLoad, which stops both indicators and records the refresh time in FreshTimeDBUtil. Handler
 * case 100 removes the row passed in msg.obj, and onCreate publishes the activity through the
 * static instance.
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
import com.melriNor.adapter.AtCommentAdapter;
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

public class AT_CommentView extends Activity implements XListView.IXListViewListener {

	private XListView listView;
	/**
	 * Backing rows shared with AtCommentAdapter; the handler clears and refills this same instance
	 * rather than replacing it, so the adapter always sees the current rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	private AtCommentAdapter adapter;
	/**
	 * True when the latest request is a refresh of page 1 and false for a load-more; getData
	 * copies it into each request so replies can be checked against the current mode.
	 */
	private boolean isInit = true;
	/**
	 * Next page number sent in the query; refresh resets it to 1 and each load-more raises it by
	 * one before fetching.
	 */
	private int page = 1;
	private Logininfo logininfo;
	private int total;
	private FreshTimeDBUtil dbUtil;
	/**
	 * Set in onCreate to the most recently created activity and returned by getInstance.
	 */
	public static AT_CommentView instance;

	public static AT_CommentView getInstance() {
		return instance;
	}

	/**
	 * getData appends the uid and page parameters to this base request.
	 */
	static final String URL = "http://api.service.example/index.php?m=api/jiuping/weibo.at_list_reply&access_token=ACCESS_TOKEN_PLACEHOLDER&token_secret=TOKEN_SECRET_PLACEHOLDER";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each case breaks only out of the switch, so onLoad below runs for every message and
			// stops the refresh and load-more indicators.
			switch (msg.what) {
			case -1:
				Tools.setToast(AT_CommentView.this, "没有更多数据了！");
				listView.setPullLoadEnable(false);
				break;

			case 0:
				// 没有数据
				listView.removeHeaderView(view_no_data);
				// Removing first keeps a single copy of the header when several empty results
				// arrive in a row.
				listView.addHeaderView(view_no_data);
				listView.setPullLoadEnable(false);
				break;

			case 1:
				List<Map<String, String>> items = (List<Map<String, String>>) msg.obj;
				boolean init = msg.arg1 == 1;
				// A load-more reply (arg1 0) that arrives after a refresh has set isInit back to
				// true is dropped, so stale later-page rows are not appended to the new first
				// page.
				if (!init && isInit) {
					break;
				}
				listView.removeHeaderView(view_no_data);
				if (init && list != null) {
					list.clear();
				}
				list.addAll(items);
				// Both branches come to the same rule: a page of fewer than 10 rows, say 7, turns
				// load-more off, and 10 or more turns it on.
				if (init && items.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					if (items.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}
				// Cleared after use; each fetch passes its own page in the message.
				list_temp = null;
				adapter.notifyDataSetChanged();
				break;

			case 100:
				// List.remove compares by Map equality, so the first row whose keys and values all
				// match is the one removed.
				Map<String, String> mapDel = (Map<String, String>) msg.obj;
				list.remove(mapDel);
				adapter.notifyDataSetChanged();
				break;

			case -100:
				Tools.setToast(AT_CommentView.this, "删除失败！");
				break;

			default:
				break;
			}
			onLoad();
		}

	};
	// 第一次进入没有数据显示的view
	View view_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_at_comment_layout);
		instance = this;
		logininfo = new Logininfo(this);
		dbUtil = new FreshTimeDBUtil(this);
		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview_personal_at_comment);
		adapter = new AtCommentAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setXListViewListener(this);
		onLoad();
		listView.startHeaderRefresh();
		// view_no_data is built here; handler cases 0 and 1 add or remove it as a list header.
		setNullDataView();
	}

	private void setNullDataView() {
		view_no_data = LayoutInflater.from(this).inflate(
				R.layout.no_data_layout, listView, false);
		LinearLayout layout = (LinearLayout) view_no_data
				.findViewById(R.id.layout_no_data);
		TextView textView = (TextView) view_no_data
				.findViewById(R.id.textview_warning);
		TextView textView_info = (TextView) view_no_data
				.findViewById(R.id.textview_tell_info);
		final LinearLayout layout_write = (LinearLayout) view_no_data
				.findViewById(R.id.layout_writeWine);

		textView.setText("亲，还没人@过您！");
		textView_info.setText("写篇精彩的酒评和大家交流交流吧。");
		layout_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AT_CommentView.this, AddView.class);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		// IsNetWork returning 0 means no connection; in that case only a toast is shown.
		if (Tools.IsNetWork(this) != 0) {
			final String lastUrl = URL + "&uid=" + logininfo.getUid()
					+ "&page=" + page;
			// Copied now so the reply is tagged with the mode in force when the request started,
			// not when it returns.
			final boolean init = isInit;
			new Thread() {
				@Override
				public void run() {
					// Runs off the main thread; results reach the views only through handler
					// messages.
					String json = Net.getHttpResult(lastUrl);
					List<Map<String, String>> items = parseJsonStr(json);
					// Null covers network, errno and parse failures alike; an empty first page
					// shows the no-data header (what 0) and an empty later page shows the
					// no-more-data toast (what -1).
					if (items == null || items.size() < 1) {
						if (init) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-1);
						}
					} else {
						// arg1 carries the refresh flag: 1 for a refresh, 0 for a load-more.
						handler.obtainMessage(1, init ? 1 : 0, 0, items).sendToTarget();
					}
				}
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after 1.5 seconds and resets to page 1 in refresh mode before
		// fetching.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(AT_CommentView.this) != 0) {
					isInit = true;
					page = 1;
					getData();
				} else {
					Tools.setToast(AT_CommentView.this,
							getString(R.string.net_fail));
					// Without a connection no handler message will arrive, so the indicators are
					// stopped here.
					onLoad();
				}
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(AT_CommentView.this) != 0) {
					isInit = false;
					// Page is raised before the fetch, for example from 1 to 2 after the first
					// refresh.
					page++;
					getData();
				} else {
					Tools.setToast(AT_CommentView.this,
							getString(R.string.net_fail));
					onLoad();
				}

			}
		}, 1500);
	}

	private List<Map<String, String>> parseJsonStr(String jsonStr) {
		List<Map<String, String>> items = null;
		// Null or empty text returns null without parsing.
		if (jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				// Any errno other than the string 0 yields null.
				if (!object.getString("errno").equals("0")) {
					return items;
				}
				// rst is tested by the length of its raw text, so "[]" (length 2) or any array
				// text of 10 characters or fewer counts as no data and returns no page.
				if ((!object.has("rst")) || object.getString("rst").length() <= 10) {
					return items;
				}
				JSONArray array = object.getJSONArray("rst");
				items = new ArrayList<Map<String, String>>();
				JSONObject obj;
				// Every field is read with getString, so an entry missing any of these keys throws
				// and the catch below discards the whole page.
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("reply_tid", obj.getString("reply_tid"));
					map.put("reply_uid", obj.getString("reply_uid"));
					map.put("reply_nickname", obj.getString("reply_nickname"));
					map.put("reply_personal_domain",
							obj.getString("reply_personal_domain"));
					map.put("reply_content", obj.getString("reply_content"));

					// 话题的id
					map.put("root_topic_id", obj.getString("root_topic_id"));
					// 给哪条酒评回复的
					map.put("to_reply_id", obj.getString("to_reply_id"));
					// 给哪个人回复的
					map.put("to_uid", obj.getString("to_uid"));

					map.put("reply_create_time",
							obj.getString("reply_create_time"));
					map.put("reply_personal_domain",
							obj.getString("reply_personal_domain"));
					map.put("reply_avatar_filename",
							obj.getString("reply_avatar_filename"));

					map.put("tid", obj.getString("tid"));
					map.put("id", obj.getString("id"));
					map.put("uid", obj.getString("uid"));
					// The content key is filled from the t_content field.
					map.put("content", obj.getString("t_content"));
					map.put("r_duo_tid", obj.getString("r_duo_tid"));
					map.put("r_duo_uid", obj.getString("r_duo_uid"));
					map.put("r_duo_content", obj.getString("r_duo_content"));
					map.put("u_to_nickname", obj.getString("u_to_nickname"));
					map.put("reply_parse_time", obj.getString("reply_parse_time"));
					map.put("reply_avatar_image", obj.getString("reply_avatar_image"));
					// 类型
					map.put("type_name", obj.getString("type_name"));
					map.put("type", obj.getString("type"));

					items.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Returning null makes getData treat a malformed reply like an empty one.
				return null;
			}
		}
		return items;
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The stored time is read before being overwritten, so the label shows when the previous
		// load finished; then the current time is recorded for the next one.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"AT_CommentView", "AT_CommentView")));
		dbUtil.addRecord("AT_CommentView", "AT_CommentView",
				String.valueOf(System.currentTimeMillis()));
	}
}
