/*
 * Lists comments the logged-in user has received from a paged JSON service, and lets the user
 * delete them. A refresh or load-more posts a 1500 ms delayed runnable that sets `isInit` and
 * `page` and then calls `getData`. On a worker thread, `getData` fetches a page, lets
 * `parseJsonStr` fill the `list_temp` field, and sends `handler` a code: 1 for rows, 0 for an
 * empty first page, -1 for no more pages. Deleting goes through `deleteItemData`, which asks for
 * confirmation, then `delete` posts the request on a worker and reports 100 or -100. `isInit`,
 * `page` and `list_temp` are shared across these steps, and every handled message ends in
 * `onLoad`.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.OtherCommentAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCommentView extends Activity implements XListView.IXListViewListener {
	private XListView listView;
	private OtherCommentAdapter adapter;
	private Logininfo logininfo;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	private LinearLayout layout_no_data;
	private FreshTimeDBUtil dbUtil;
	/**
	 * True for a refresh of page 1. The handler then replaces `list` instead of appending, and an
	 * empty result shows the no-data header instead of the "no more" toast.
	 */
	private boolean isInit = true;
	private int page = 1;
	/**
	 * Size of the accumulated list after each successful load.
	 */
	private int total;
	final static String URL = "http://api.service.example/index.php?m=api/jiuping/weibo.reply_input&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
	View view_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_othercomment_layout);
		instance=this;
		logininfo = new Logininfo(this);
		dbUtil = new FreshTimeDBUtil(this);
		initView();
	}
	/**
	 * Public and static. `onDestroy` clears it only while it still points to this activity, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static OtherCommentView instance;
	public static OtherCommentView getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	private void initView() {
		listView = (XListView) findViewById(R.id.listview_personal_other_comment);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		adapter = new OtherCommentAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setXListViewListener(this);
		// Called before the first refresh so the label shows the last stored time and the current
		// time is recorded.
		onLoad();
		listView.startHeaderRefresh();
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
		LinearLayout layout_write = (LinearLayout) view_no_data
				.findViewById(R.id.layout_writeWine);
		// Texts for the no-data header. Tapping its write area opens `AddView`.
		textView.setText("亲，你还没有收到评论!");
		textView_info.setText("写篇精彩的酒评和大家交流交流吧。");
		layout_write.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherCommentView.this, AddView.class);
				startActivity(intent);
			}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.removeHeaderView(view_no_data);
				if (isInit && list != null) {
					list.clear();
				}
				list.addAll(list_temp);
				total = list.size();
				// On a first load with total under 10, load-more is disabled. Otherwise a page
				// of under 10 rows marks the end. For example, 7 rows disables loading, while 10
				// rows keeps it enabled.
				if (isInit && total < 10) {
					listView.setPullLoadEnable(false);
				} else {
					if (list_temp != null && list_temp.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}
				// Set to null after copying. `parseJsonStr` only assigns a new list when rows are
				// present, so a later reply without rows leaves it null and `getData` reports no
				// data.
				list_temp = null;
				adapter.notifyDataSetChanged();
				break;
			case 100:
				// Removes the entry that `delete` was given. `List.remove` matches it by map
				// equality.
				Map<String, String> map = (Map<String, String>) msg.obj;
				list.remove(map);
				adapter.notifyDataSetChanged();
				break;
			case -100:
				Tools.setToast(OtherCommentView.this, "删除失败！");
				break;
			case -1:
				// Shown when a load-more returns no rows. Further loading is then disabled.
				Tools.setToast(OtherCommentView.this, "没有更多数据了！");
				listView.setPullLoadEnable(false);
				break;
			// Empty first page: the header is added once, the list is emptied and load-more is
			// turned off.
			case 0:
				listView.removeHeaderView(view_no_data);
				listView.addHeaderView(view_no_data);
				list.clear();
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
				break;
			default:
				break;
			}
			// Every message, including delete results, stops both spinners, stamps a new refresh
			// time and closes the delete's progress dialog.
			onLoad();
			Tools.dismissProgressDialog();
		};
	};

	private void getData() {
		String lastUrl;
		if (Tools.IsNetWork(this) != 0) {
			// The user id and current page are appended to the base query.
			lastUrl = URL + "&uid=" + logininfo.getUid() + "&page=" + page;
			new Thread() {
				public void run() {
					String result = Net.getHttpResult(lastUrl);
					parseJsonStr(result);
					// Null or empty rows send 0 on a first load and -1 on a later page.
					if (list_temp == null || list_temp.size() < 1) {
						// 没有数据
						if (isInit) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}else {
						handler.sendEmptyMessage(1);
					}
				};
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(OtherCommentView.this) != 0) {
					isInit = true;
					page = 1;
					getData();
				} else {
					Tools.setToast(OtherCommentView.this,
							getString(R.string.net_fail));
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
				if (Tools.IsNetWork(OtherCommentView.this) != 0) {
					// Marks the load as a continuation and advances the page before fetching.
					isInit = false;
					page++;
					getData();
				} else {
					Tools.setToast(OtherCommentView.this,
							getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1500);
	}

	private List<Map<String, String>> parseJsonStr(String jsonStr) {
		// A null or empty string skips parsing and returns the current `list_temp` field
		// unchanged.
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				JSONObject result = new JSONObject(jsonStr);
				// Rows are read only when `errno` is "0" and `rst` exists with a string form
				// longer than 10 characters. A short value such as "[]" is treated as no rows.
				if (result.getString("errno").equals("0")) {
					if (result.has("rst")
							&& result.getString("rst").length() > 10) {
						Map<String, String> map;
						JSONArray jsonArray = result.getJSONArray("rst");
						// A fresh list is built for each parse, and each object is copied key by
						// key. A missing key throws `JSONException`, which is handled below.
						list_temp = new ArrayList<Map<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jj = jsonArray.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("reply_tid", jj.getString("reply_tid"));
							map.put("reply_uid", jj.getString("reply_uid"));
							map.put("reply_content",
									jj.getString("reply_content"));
							map.put("root_topic_id",
									jj.getString("root_topic_id"));
							map.put("reply_touid", jj.getString("reply_touid"));
							map.put("reply_create_time",
									jj.getString("reply_create_time"));
							map.put("uid", jj.getString("uid"));
							map.put("reply_personal_domain",
									jj.getString("reply_personal_domain"));
							map.put("reply_nickname",
									jj.getString("reply_nickname"));
							map.put("reply_avatar_filename",
									jj.getString("reply_avatar_filename"));
							map.put("gender", jj.getString("gender"));
							map.put("tid", jj.getString("tid"));
							map.put("id", jj.getString("id"));
							map.put("content", jj.getString("content"));
							map.put("topic_show", jj.getString("topic_show"));
							map.put("last_reply_content",
									jj.getString("last_reply_content"));
							map.put("last_reply_content_uname",
									jj.getString("last_reply_content_uname"));
							map.put("topic_author_name",
									jj.getString("topic_author_name"));
							map.put("format_time", jj.getString("format_time"));
							map.put("avatar_url", jj.getString("avatar_url"));
							map.put("extra_param_exists",
									jj.getString("extra_param_exists"));
							map.put("from_url", jj.getString("from_url"));
							list_temp.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// getData reads the list_temp field, not this return value. So on malformed JSON,
				// the field is cleared and no partial page is shown.
				list_temp = null;
				return null;
			}

		}
		return list_temp;

	}

	/**
	 * The confirmation dialog appears only when online. Its positive button calls `delete`.
	 */
	public void deleteItemData(final Map<String, String> map) {
		if (Tools.IsNetWork(this) != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定删除该条评论?");
			builder.setPositiveButton("删除",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete(map);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else {
			Tools.setToast(this, getResources().getString(R.string.net_fail));
		}

	}

	protected void delete(final Map<String, String> map) {
		// The progress dialog shown here is closed by the handler once the result message arrives.
		Tools.setDialog(this, "请稍候...");
		new Thread() {
			public void run() {
				// Sends the user id with the item's `reply_tid` and `tid` for the delete action. A
				// null or empty reply reports -100, and any other reply counts as success and
				// sends the map with code 100.
				String result = Net.setNet(NetParameters.getDelete(logininfo
						.getUid(), map.get("reply_tid"), map.get("tid")),
						"weibo.delete_sent_comment");
				if (result == null || result.equals("")) {
					handler.sendEmptyMessage(-100);
				} else {
					Message message = Message.obtain();
					message.obj = map;
					message.what = 100;
					handler.sendMessage(message);
				}
			};
		}.start();
	}

	private void onLoad() {
		// Stops both spinners, shows the previously stored refresh time under this screen's key,
		// then stores the current time.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("OtherCommentView",
				"OtherCommentView")));
		dbUtil.addRecord("OtherCommentView", "OtherCommentView", String.valueOf(System.currentTimeMillis()));
	}
}
