/*
 * Shows a paged list of WineInfo records in a pull-to-refresh XListView and opens
 * Testnote_WineDetail with the tapped record's id. onRefresh and onLoadMore set page after a delay
 * posted on mHandler, then initThread fetches on a worker thread and sends the parsed list to
 * handler. handler reads success from the static JsonParseUtil.tag, replaces or extends
 * winelist_new, and pushes it to the adapter with setdata. winelist2_size carries the size of the
 * last page from handler to onLoadMore, which uses it to decide whether another page is requested.
 * onLoad stops the indicators and stores the refresh time.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AT_JiuPingView extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Handler mHandler;

	private XListView mlistview1;

	private TestNotinglistAdapter wineadp;

	/**
	 * winelist_new is the list shown by the adapter; winelist2 holds the page just parsed and is
	 * nulled after its rows are copied.
	 */
	private ArrayList<WineInfo> winelist_new = null, winelist2 = null;

	/**
	 * Size of the last page received; onLoadMore requests more only when it was at least 10.
	 */
	private int winelist2_size = 0;

	private String url;

	/**
	 * Equals MSG_GET1, so successful fetches reach that handler case.
	 */
	private int tag_num = 1;

	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_GET1 = 1;

	/**
	 * The only request kind initThread handles.
	 */
	private static final int ACT_GET = 10;

	private FreshTimeDBUtil dbUtil = null;
	private int page = 1;
	private Logininfo logininfo;
	// 第一次进入没有数据显示的view
	private View view_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_new);
		dbUtil = new FreshTimeDBUtil(this);
		init();
	}

	private void init() {
		logininfo = new Logininfo(getApplicationContext());
		winelist_new = new ArrayList<WineInfo>();
		// Used only to delay the refresh and load-more callbacks; fetch results come back through
		// the separate handler field.
		mHandler = new Handler();
		mlistview1 = (XListView) findViewById(R.id.testnote_listview1);
		wineadp = new TestNotinglistAdapter(this, winelist_new, false);
		mlistview1.setAdapter(wineadp);
		mlistview1.setXListViewListener(this);
		mlistview1.setVisibility(View.VISIBLE);
		mlistview1.setPullLoadEnable(false);
		mlistview1.setFooterDividersEnabled(false);
		mlistview1.setFocusable(true);
		mlistview1.setOnItemClickListener(this);
		onLoad();
		mlistview1.startHeaderRefresh();
		setNullDataView();
	}

	private void setNullDataView() {
		view_no_data = LayoutInflater.from(this).inflate(R.layout.no_data_layout,
				mlistview1, false);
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
				Intent intent = new Intent(AT_JiuPingView.this,
						AddView.class);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offline taps only show a toast and open nothing.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(AT_JiuPingView.this, getString(R.string.net_fail));
		} else {
			WineInfo wine = (WineInfo) mlistview1.getItemAtPosition(position);
			// 点击的是头部或底部视图
			if (wine == null) {
				return;
			}
			Intent it = new Intent(AT_JiuPingView.this, Testnote_WineDetail.class);
			it.putExtra("id", wine.getId());
			startActivity(it);
			MobclickAgent.onEvent(this, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL");
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NET_FAILE:
				Tools.setToast(AT_JiuPingView.this, getString(R.string.net_fail));
				mlistview1.setPullLoadEnable(false);
				onLoad();
				break;
			case MSG_GET1:
				// Success is read from the static JsonParseUtil.tag rather than from the message,
				// and on failure its failMessage is shown.
				if (JsonParseUtil.tag) {
					// 如果是下拉刷新就清除之前数据
					if (page == 1 && winelist_new != null) {
						// Later pages append instead; for example a full page of 10 on page 2
						// grows 10 rows to 20 and keeps load-more on.
						winelist_new.clear();
					}
					winelist2 = (ArrayList<WineInfo>) msg.obj;
					winelist2_size = winelist2.size();
					if (winelist2_size < 10) {
						mlistview1.setPullLoadEnable(false);
					} else {
						mlistview1.setPullLoadEnable(true);
					}

					for (int i = 0; i < winelist2.size(); i++) {
						winelist_new.add(winelist2.get(i));
					}
					winelist2 = null;
					// 判空
					if (winelist_new.size() == 0) {
						// Removing before adding keeps exactly one no-data header.
						mlistview1.removeHeaderView(view_no_data);
						mlistview1.addHeaderView(view_no_data);
					}else {
						mlistview1.removeHeaderView(view_no_data);
					}
					wineadp.setdata(winelist_new);
				} else {
					Tools.setToast(AT_JiuPingView.this, "" + JsonParseUtil.failMessage);
					mlistview1.setPullLoadEnable(false);
					// On failure the no-data header is shown even if rows from earlier pages are
					// still listed.
					mlistview1.removeHeaderView(view_no_data);
					mlistview1.addHeaderView(view_no_data);
				}
				onLoad();

				break;

			default:
				break;
			}
		}

	};

	private void initThread(final int state) {
		// 开启线程
		new Thread() {
			@Override
			public void run() {
				// The message is bound to handler, so handleMessage runs on the main thread.
				Message msg = handler.obtainMessage();
				// 判断网络
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;

				} else {
					switch (state) {

					case ACT_GET:
						// 设置的路径
						url = "weibo.at_list_v285" + Const.token + "&uid="
								+ logininfo.getUid() + "&page=" + page;
						// 调用解析方法获得json 数据
						String jsonstr = Net.setNet(url);
						// A null reply is handled the same way as a lost connection.
						if (jsonstr != null) {
							msg.what = tag_num;
							msg.obj = JsonParseUtil.get_jp(jsonstr, AT_JiuPingView.this);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					}
				}
				// 发送消息
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Decided from the last page's size without a request: fewer than 10 rows, say 7,
				// means no further page is requested.
				if (winelist2_size < 10) {
					Toast.makeText(AT_JiuPingView.this, "已是最后一条！", Toast.LENGTH_SHORT)
							.show();
					mlistview1.setPullLoadEnable(false);
				} else {
					page++;
					initThread(ACT_GET);
				}
			}
		}, 1500);

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// No network check here; initThread does it and reports failure through
				// MSG_NET_FAILE, whose handler case also stops the indicators.
				page = 1;
				initThread(ACT_GET);
			}
		}, 1000);

	}

	private void onLoad() {
		mlistview1.stopRefresh();
		mlistview1.stopHeaderRefresh();
		mlistview1.stopLoadMore();
		// The previous time is read before the current time is stored, so the label shows the
		// prior refresh.
		mlistview1.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"AT_JiuPingView", "AT_JiuPingView")));
		dbUtil.addRecord("AT_JiuPingView", "AT_JiuPingView",
				String.valueOf(System.currentTimeMillis()));
	}

}
