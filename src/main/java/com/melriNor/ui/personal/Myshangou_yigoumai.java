/*
 * Shows a pull-to-refresh list of order rows for the logged-in user, fetched one page at a time. A
 * pull or load-more posts a delayed runnable that checks the network, sets `page` and calls
 * `initThread`. The worker thread builds the request, parses the reply with `JsonParseUtil` and
 * hands the rows to `handler`. On the main thread, `handler` either replaces or appends to `list`,
 * turns load-more on or off by page size, or shows the no-data header. `page` is shared by these
 * steps, and a failed load rolls it back. `onLoad` stops both spinners and records the refresh
 * time.
 */
package com.melriNor.ui.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Myshangou_yigoumai extends BaseActivity implements View.OnClickListener,
 AdapterView.OnItemClickListener, XListView.IXListViewListener
{

	private XListView mlistview;
	private Personal_Myshangou_Adapter adapter;
	private String user_id;

	private static final int ACT_GET = 10;
	private static final int MSG_GET_FAILED = 0;
	private static final int MSG_GET_SUCCESS = 1;
	/**
	 * Inflated once in `setNullDataView`. It is added as a list header only when the first page
	 * comes back empty.
	 */
	View view_no_data;
	/**
	 * Backing list handed to the adapter. `list_temp` holds the last page delivered by the worker.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * One-based page number sent with the request. It is reset to 1 on refresh, raised before
	 * load-more, and lowered again when a load fails.
	 */
	private int page = 1;

	FreshTimeDBUtil dbUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshangou__liangge);
		// The static `instance` lets `getInstance` return this activity to other code. Nothing in
		// this class clears it.
		instance=this;
		user_id = new Logininfo(this).getMid();
		dbUtil = new FreshTimeDBUtil(this);
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only while the stored screen width is still 0 does resuming record the width and start a
		// refresh.
		if (Const.SCREEN_WEITH == 0)
		{
			Const.SCREEN_WEITH = getWindow().getWindowManager()
					.getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}
	}
	static Myshangou_yigoumai instance;
	 
	public static Myshangou_yigoumai getInstance() {
		return instance;
	}
	/**
	 * Starts a header refresh only when nothing is loaded and no pull refresh is running, so a
	 * second request is not started on top of one in flight.
	 */
	public void setFirstData() {
		if (list.size() <= 0 && list.size() <= 0 && !mlistview.mPullRefreshing) {
			mlistview.startHeaderRefresh();
		}
	}
	private void init()
	{
		mlistview = (XListView) this.findViewById(R.id.at_listview1);
		adapter = new Personal_Myshangou_Adapter(list, this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setFooterDividersEnabled(false);
		mlistview.startHeaderRefresh();
		setNullDataView();
	}

	private void setNullDataView()
	{

		view_no_data = LayoutInflater.from(this).inflate(
				R.layout.myshangou_no_data, mlistview, false);
		view_no_data.findViewById(R.id.bt_myshangou_nodata)
				.setOnClickListener(this);

	}

	@Override
	public void onRefresh()
	{
		// After a 1000 ms delay the network is checked. When offline, `onLoad` stops the spinner
		// and `page` is left unchanged.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if (Tools.IsNetWork(Myshangou_yigoumai.this) == 0)
				{
					Tools.setToast(Myshangou_yigoumai.this,
							getString(R.string.net_fail));
					onLoad();
				}
				else
				{
					page = 1;
					initThread(ACT_GET);
				}

			}
		}, 1000);
	}

	@Override
	public void onLoadMore()
	{
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if (Tools.IsNetWork(Myshangou_yigoumai.this) == 0)
				{
					Tools.setToast(Myshangou_yigoumai.this,
							getString(R.string.net_fail));
					onLoad();
				}
				else
				{
					// The page is advanced before the request, so the handler's rollback on
					// failure makes a retry ask for the same page.
					page = page + 1;
					initThread(ACT_GET);
				}
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// A click only warns when offline. No screen is opened.
		if (Tools.IsNetWork(getApplicationContext()) == 0)
		{
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Runs first for every message, so the spinners stop whatever the outcome.
			onLoad();
			switch (msg.what)
			{
			case MSG_GET_FAILED:
				// Rollback example: a failed load of page 3 sets `page` back to 2. Page 1 is never
				// lowered.
				if (page != 1)
				{
					page = page - 1;
				}
				Tools.setToast(Myshangou_yigoumai.this,
						getString(R.string.net_fail));
				break;
			case MSG_GET_SUCCESS:
				list_temp.clear();
				// Replaced by the rows parsed on the worker thread.
				list_temp = (List<Map<String, String>>) msg.obj;
				if (page == 1)
				{
					if (list_temp.size() > 0)
					{
						mlistview.removeHeaderView(view_no_data);
						list.clear();
						list.addAll(list_temp);
						adapter.setDataChanged(list);
						// A page of 6 or more rows is treated as full. 6 rows enables load-more,
						// while 5 disables it as the last page.
						if (list_temp.size() >= 6)
						{
							mlistview.setPullLoadEnable(true);
						}
						else
						{
							mlistview.setPullLoadEnable(false);
						}
					}
					else
					{
						// The header is removed before it is added, so repeated empty refreshes
						// leave a single copy.
						mlistview.removeHeaderView(view_no_data);
						mlistview.addHeaderView(view_no_data);
						mlistview.setHeaderDividersEnabled(false);
						mlistview.setFooterDividersEnabled(false);
					}
				}
				else
				{
					// Later pages are appended, and the page size again decides whether more can
					// be loaded.
					list.addAll(list_temp);
					adapter.setDataChanged(list);
					if (list_temp.size() >= 6)
					{
						mlistview.setPullLoadEnable(true);
					}
					else
					{
						mlistview.setPullLoadEnable(false);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	private void initThread(final int state)
	{
		new Thread()
		{
			public void run()
			{

				// The handler was created on the main thread, so the list is changed there, not
				// on this worker.
				Message msg = handler.obtainMessage();
				// The network is checked again on the worker, since it may have dropped after the
				// delayed check.
				if (Tools.IsNetWork(getApplicationContext()) == 0)
				{
					msg.what = MSG_GET_FAILED;
				}
				else
				{
					switch (state)
					{
					case ACT_GET:
						String jsonstr;

						// The request carries `pay=1`, the current `page` and the user id. `page`
						// is read at the moment the worker runs.
						jsonstr = Net
								.getHttpResult(Net.url_shangou + "orderlist"
										+ "&pay=1" + "&page=" + page + "&uid="
										+ user_id);
						// A null or empty response counts as failure. Anything else is parsed and
						// sent as a success.
						if (!TextUtils.isEmpty(jsonstr))
						{
							msg.what = MSG_GET_SUCCESS;
							msg.obj = JsonParseUtil
									.get_Myshangou_data(jsonstr, Myshangou_yigoumai.this);
						}
						else
						{
							msg.what = MSG_GET_FAILED;
						}
						break;
					default:
						break;
					}
				}
				// Sent on every path. For an unknown state, `what` keeps its default of 0, which
				// is `MSG_GET_FAILED`.
				handler.sendMessage(msg);
			};
		}.start();
	}

	private void onLoad()
	{
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		// The label shows the previously stored time, and then the current time is stored. The
		// next refresh therefore shows when this one happened.
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Myshangou_yigoumai",
				"Myshangou_yigoumai")));
		dbUtil.addRecord("Myshangou_yigoumai", "Myshangou_yigoumai", String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_myshangou_nodata:
			// The no-data button opens `ShangouView` with the extra `tag` set to 1.
			Intent intent = new Intent(Myshangou_yigoumai.this, ShangouView.class);
			intent.putExtra("tag", 1);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
