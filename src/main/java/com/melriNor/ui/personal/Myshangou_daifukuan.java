/*
 * Lists the user's unpaid orders, with paging, pull-to-refresh, and deletion through a dialog.
 * initThread runs a fetch or a delete on a worker thread and posts the outcome to handler by what.
 * msg.arg1 carries the action, so a failure can tell whether to roll page back. A static instance
 * is exposed through getInstance, and setFirstData is public. The first refresh starts in
 * onResume, but only while Const.SCREEN_WEITH is still 0. An empty result is shown by adding
 * view_no_data as a list header.
 */
package com.melriNor.ui.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.melriNor.R;
import com.melriNor.adapter.Personal_Myshangou_Adapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Myshangou_daifukuan extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private final static int MSG_GET_FAILED = 0;
	private final static int ACT_GET = 1;
	private final static int ACT_DELETE = 2;
	private XListView mlistview;
	private Personal_Myshangou_Adapter adapter;
	private String user_id;
	private String data;

	/**
	 * Set in onCreate and cleared in onDestroy, so callers get null once this activity is gone.
	 */
	static Myshangou_daifukuan instance;

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	private int page = 1;
	FreshTimeDBUtil dbUtil = null;
	String[] items = new String[] { "删除", "取消" };

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACT_DELETE:
				// position was stored by showView before the delete thread started. Status "1"
				// means success; any other status shows the server's data text.
				if (((String) msg.obj).equals("1")) {
					list.remove(position);

					if (list.size() > 0) {
						adapter.notifyDataSetChanged();
					} else {
						mlistview.addHeaderView(view_no_data);
					}

				} else {
					Tools.setToast(getApplicationContext(), data);
				}
				break;
			case ACT_GET:
				// Clears the previous batch, which was already copied into list, before taking the
				// new batch's reference.
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				if (page == 1) {// 如果是页码为1
					if (list_temp.size() > 0) {
						mlistview.removeHeaderView(view_no_data);
						list.clear();
						list.addAll(list_temp);
						adapter.setDataChanged(list);
						// The page size here is taken as six; a full batch keeps load-more
						// available.
						if (list_temp.size() >= 6) {// 如果不少于6条 显示加载更多
							mlistview.setPullLoadEnable(true);
						} else {// 加载更多隐藏
							mlistview.setPullLoadEnable(false);
						}
					} else {
						// The header is removed before it is added, so repeated empty refreshes do
						// not stack duplicate no-data headers.
						mlistview.removeHeaderView(view_no_data);
						mlistview.addHeaderView(view_no_data);
						mlistview.setHeaderDividersEnabled(false);
						mlistview.setFooterDividersEnabled(false);
					}
				} else {
					list.addAll(list_temp);
					adapter.setDataChanged(list);
					if (list_temp.size() >= 6) {// 如果不少于6条 显示加载更多
						mlistview.setPullLoadEnable(true);
					} else {// 加载更多隐藏
						mlistview.setPullLoadEnable(false);
					}
				}
				onLoad();
				break;
			case MSG_GET_FAILED:
				// obtainMessage starts with what 0, which equals MSG_GET_FAILED. A delete response
				// without "status" therefore lands here, with arg1 ACT_DELETE, and page is left
				// alone.
				if (page != 1 && msg.arg1 == ACT_GET) {
					page--;
				}
				Tools.setToast(Myshangou_daifukuan.this,
						getString(R.string.net_fail));
				if (msg.arg1 == ACT_GET) {
					onLoad();
				}
				break;
			}
		};

	};
	View view_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshangou__liangge);

		instance = this;

		dbUtil = new FreshTimeDBUtil(this);
		init();

	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if no newer instance has replaced it since.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A width of 0 serves as the first-run flag. Only the first resume that sees 0 records the
		// screen width and starts the initial refresh.
		if (Const.SCREEN_WEITH == 0) {
			Const.SCREEN_WEITH = getWindow().getWindowManager()
					.getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}

	}

	private void init() {
		user_id = new Logininfo(this).getMid();

		mlistview = (XListView) findViewById(R.id.at_listview1);
		adapter = new Personal_Myshangou_Adapter(list, this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setFooterDividersEnabled(false);
		// Sets the refresh-time label and writes the first timestamp before any data loads.
		onLoad();
		setNullDataView();
	}

	private void setNullDataView() {
		view_no_data = LayoutInflater.from(this).inflate(
				R.layout.myshangou_no_data, mlistview, false);
		view_no_data.findViewById(R.id.bt_myshangou_nodata).setOnClickListener(
				this);

	}

	public static Myshangou_daifukuan getInstance() {
		return instance;
	}

	// 设置第一次的数据
	public void setFirstData() {
		// Starts a refresh only when nothing is loaded and the list is not already pulling, which
		// avoids overlapping fetches.
		if (list.size() <= 0) {
			if (list.size() <= 0) {
				if (!mlistview.mPullRefreshing) {
					mlistview.startHeaderRefresh();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Row taps only warn when offline; no screen is opened.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	private void initThread(final int state, final String orderid) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// Lets the handler know which action a MSG_GET_FAILED belongs to.
				msg.arg1 = state;
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_GET_FAILED;
				} else {
					String jsonstr;
					switch (state) {
					case ACT_GET:
						jsonstr = Net.getHttpResult(Net.url_shangou
								+ "orderlist&pay=0" + "&page=" + page
								+ "&uid=" + user_id);
						if (jsonstr != null) {
							msg.what = ACT_GET;
							msg.obj = JsonParseUtil.get_Myshangou_data(jsonstr,
									Myshangou_daifukuan.this);
						} else {
							msg.what = MSG_GET_FAILED;
						}
						break;
					case ACT_DELETE:
						jsonstr = Net.getHttpResult(Net.url_shangou
								+ "orderdel&orderid=" + orderid + "&uid="
								+ user_id
								+ NetParameters.getTuanNetListStr(getApplicationContext()));
						if (jsonstr != null) {
							try {
								JSONObject object = new JSONObject(jsonstr);
								if (object.has("status")) {
									msg.obj = object.getString("status");
									msg.what = ACT_DELETE;
								}
								if (object.has("data")) {
									// data is written on the worker thread and read by the handler
									// when the status is not "1".
									data = object.getString("data");
								}
							} catch (JSONException e) {
								// No handler case matches -1, so a malformed delete response shows
								// nothing.
								msg.what = -1;
								e.printStackTrace();
							}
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

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(Myshangou_daifukuan.this) == 0) {
					Tools.setToast(Myshangou_daifukuan.this,
							getString(R.string.net_fail));
					onLoad();
				} else {
					page++;
					initThread(ACT_GET, "");
				}
			}
		}, 1000);

	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(Myshangou_daifukuan.this) == 0) {
					Tools.setToast(Myshangou_daifukuan.this,
							getString(R.string.net_fail));
					onLoad();
				} else {
					page = 1;
					initThread(ACT_GET, "");
				}
			}
		}, 1000);
	}

	/**
	 * The previous timestamp is shown before the current time is recorded under this class's key.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"Myshangou_daifukuan", "Myshangou_daifukuan")));
		dbUtil.addRecord("Myshangou_daifukuan", "Myshangou_daifukuan",
				String.valueOf(System.currentTimeMillis()));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_myshangou_nodata) {
			Intent intent = new Intent(this, ShangouView.class);
			startActivity(intent);
		}

	}

	int position = 0;

	public void showView(int pos) {
		// Remembered for the handler, which removes this row only after the server confirms the
		// delete.
		position = pos;

		AlertDialog ad = new AlertDialog.Builder(this).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Item 0 deletes the order by the row's "orderid"; item 1 just closes the
						// dialog.
						case 0:
							initThread(ACT_DELETE, list.get(position).get(
									"orderid"));
							break;
						case 1:

							break;
						}
					}
				}).create();
		ad.show();
	}

}
