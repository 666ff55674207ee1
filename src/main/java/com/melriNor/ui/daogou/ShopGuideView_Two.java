/*
 * Lists a second set of guide entries fetched page by page from a remote endpoint, with XListView
 * giving pull-to-refresh and pull-to-load-more. A gesture waits one second in onRefresh or
 * onLoadMore, sets page and starts initThread. The worker downloads and parses that page and posts
 * the list to handler, which on the main thread replaces or extends list_two and toggles
 * load-more. page is shared by the callbacks, the worker and handler, and a failure rolls it back.
 * Each outcome ends in onLoad, which stops the indicators and keeps a refresh time in
 * FreshTimeDBUtil under this class's name.
 */
package com.melriNor.ui.daogou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.melriNor.R;
import com.melriNor.adapter.DaogouAdapter;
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

public class ShopGuideView_Two extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private DaogouAdapter adapter;
	private XListView mlistview;
	/**
	 * 获取失败
	 */
	private static final int MSG_GET_FAILED = 0;
	/**
	 * 获取成功
	 */
	private static final int MSG_GET_SUCCESS = 1;
	/**
	 * Sole request code in initThread; other values leave what at 0 and are handled as failure.
	 */
	private static final int ACT_GET = 10;

	/**
	 * The current page number is appended to this string for each request.
	 */
	private static final String url = "http://api.example/index.php?m=api/ad/wine_guide.show&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&count=10&type=2&page=";

	/**
	 * Newest created screen, exposed by getInstance.
	 */
	static ShopGuideView_Two instance;

	/*** 存放当前列表数据集合 **/
	private List<Map<String, String>> list_two = new ArrayList<Map<String, String>>();
	/** 存储临时集合 **/
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * Page of the latest request, starting at 1: reset by onRefresh, raised by onLoadMore and
	 * lowered after a failed page above 1. For example, a failed page 2 returns it to 1.
	 */
	private int page = 1;
	FreshTimeDBUtil dbUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daogou_sange);
		instance = this;
		dbUtil = new FreshTimeDBUtil(this);
		init();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The shared static width is set only once, so only a screen that resumes while it is
		// still 0 triggers the automatic header refresh.
		if (Const.SCREEN_WEITH == 0) {
			Const.SCREEN_WEITH = this.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth();
			mlistview.startHeaderRefresh();
		}
	}

	private void init() {
		mlistview = (XListView) findViewById(R.id.at_listview1);

		adapter = new DaogouAdapter(this, list_two);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		// Load-more opens only after a batch of at least 10 items arrives.
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);

		// Shows the stored refresh time at startup and saves the current time as the new stamp.
		onLoad();
	}

	public static ShopGuideView_Two getInstance() {
		return instance;
	}

	/*** 当前列表为空时：传入数据不为空则直接显示，否则开始下拉刷新 **/
	public void setFirstData(int currentIdx, List<Map<String, String>> from) {

		// Only an empty list_two is seeded; a non-empty from replaces it by reference, so later
		// handler updates modify that same list.
		if (list_two.size() <= 0) {
			if (from.size() <= 0) {
				if (!mlistview.mPullRefreshing) {
					mlistview.startHeaderRefresh();
				}
			} else {
				list_two = from;
				adapter.setDataChanged(list_two);
			}

		}

	}

	/** XListView中的item监听事件 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no network a toast appears; otherwise the click has no effect.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {

			Tools.setToast(this, getString(R.string.net_fail));
			return;
		}
	}

	/**
	 * 子线程
	 */
	private void initThread(final int state) {
		new Thread() {

			@Override
			public void run() {
				// The network call and JSON parsing happen on this worker thread; the result
				// reaches handler as a Message.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_GET_FAILED;

				} else {
					switch (state) {
					case ACT_GET:
						String jsonstr = Net.getHttpResult(url + page);
						// A null response is the only failure case; an empty string still goes to
						// the parser.
						if (jsonstr != null) {
							msg.what = MSG_GET_SUCCESS;
							msg.obj = JsonParseUtil.get_DaogouData(jsonstr,
									ShopGuideView_Two.this);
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_SUCCESS:
				// list_two received copies through addAll, so clearing the last batch leaves the
				// visible rows alone.
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				// On page 1 a non-empty batch replaces all rows and an empty batch keeps the old
				// ones; later pages append. A batch of 10 keeps load-more on and a batch of 3
				// turns it off.
				if (page == 1) {
					if (list_temp.size() > 0) {
						list_two.clear();
						list_two.addAll(list_temp);
						adapter.setDataChanged(list_two);
						if (list_temp.size() >= 10) {
							mlistview.setPullLoadEnable(true);
						} else {
							mlistview.setPullLoadEnable(false);
						}

					}
				} else {
					list_two.addAll(list_temp);
					adapter.setDataChanged(list_two);
					if (list_temp.size() >= 10) {
						mlistview.setPullLoadEnable(true);
					} else {
						mlistview.setPullLoadEnable(false);
					}
				}
				// Stops the indicators and stores the refresh time. The failure branch also
				// calls this.
				onLoad();
				break;

			case MSG_GET_FAILED:
				// Cancels the onLoadMore increment so the failed page is fetched again on the next
				// pull.
				if (page != 1) {
					page--;
				}
				Tools.setToast(ShopGuideView_Two.this,
						getString(R.string.net_fail));
				onLoad();
				break;
			}
		};
	};

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Posts to the main thread with a one-second delay; when offline, page is left alone and
		// only the indicators stop.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(ShopGuideView_Two.this) != 0) {
					page = page + 1;
					initThread(ACT_GET);
				} else {
					Tools.setToast(ShopGuideView_Two.this,
							getString(R.string.net_fail));
					onLoad();
				}

			}
		}, 1000);

	}

	/**
	 * 下拉从新刷新
	 */
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Tools.IsNetWork(ShopGuideView_Two.this) != 0) {
					// Page 1 makes handler replace the rows rather than append.
					page = 1;
					initThread(ACT_GET);
				} else {
					Tools.setToast(ShopGuideView_Two.this,
							getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1000);
	}

	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		// The previous stamp is read before the new time is stored, so the header shows the last
		// refresh.
		String refresh_time_old = dbUtil.findLastTime("ShopGuideView_Two",
				"ShopGuideView_Two");
		mlistview.setRefreshTime2(Tools.friendly_time(refresh_time_old));
		String refresh_time_new = System.currentTimeMillis() + "";
		dbUtil.addRecord("ShopGuideView_Two", "ShopGuideView_Two",
				refresh_time_new);
	}

}
