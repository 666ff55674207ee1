/*
 * Shows a paged, pull-to-refresh list for the category named by the intent extra "type". The list
 * is fetched through Net.setNetShangou and parsed by JsonParseUtil on a worker thread. Refresh and
 * load-more each wait one second, check connectivity, set page (reset to 1 or incremented) and
 * call getData. The handler then merges the parsed rows into list, which backs the adapter.
 * Load-more stays enabled only while a page returns at least 10 rows.
 */
package com.melriNor.ui.home.brands;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.Shop_shangou_Adapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 品牌列表
 */
public class BrandListView3_01 extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
	private XListView mlistview;
	private Shop_shangou_Adapter adapter;
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * getData appends the type extra and "&page=" with the current page to this path.
	 */
	private static final String url = "category_goodslist&type=";
	/**
	 * 1-based; the failure case steps it back so a retried load-more asks for the same page.
	 */
	private int page = 1;
	private FreshTimeDBUtil dbUtil=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list_301);
		dbUtil=new FreshTimeDBUtil(this);
		initTile();
		init();
	}

	private void initTile() {
		Button btn = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tView_title.setText("品牌专场");
	}

	private void init() {
		mlistview = (XListView) findViewById(R.id.listview_brand_list301);
		adapter = new Shop_shangou_Adapter(list, this);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
		onLoad();
		mlistview.startHeaderRefresh();
	}

	@Override
	public void onRefresh() {
		// Connectivity is checked when the delayed task runs, one second after the pull, not when
		// the pull starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(BrandListView3_01.this) == 0) {
					Tools.setToast(BrandListView3_01.this,
							getString(R.string.net_fail));
					onLoad();
					return;
				}
				page = 1;
				getData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(BrandListView3_01.this) == 0) {
					Tools.setToast(BrandListView3_01.this,
							getString(R.string.net_fail));
					onLoad();
					return;
				}
				page++;
				getData();
			}
		}, 1000);
	}

	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("BrandListView3_01","BrandListView3_01")));
		dbUtil.addRecord("BrandListView3_01","BrandListView3_01", System.currentTimeMillis()+"");
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only toasts when offline; clicking a row does nothing else.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message stops the indicators and updates the refresh time before its own case
			// runs.
			onLoad();
			switch (msg.what) {
			case 0:
				if (page != 1) {
					page--;
				}
				Tools.setToast(BrandListView3_01.this, getString(R.string.net_fail));
				break;
			case 1:
				list_temp.clear();
				list_temp = (List<Map<String, String>>) msg.obj;
				if (page == 1) {
					// On page 1 an empty result keeps the rows already shown and leaves load-more
					// as it was.
					if (list_temp.size() > 0) {
						list.clear();
						list.addAll(list_temp);
						adapter.setDataChanged(list);
						if (list_temp.size() >= 10) {
							mlistview.setPullLoadEnable(true);
						} else {

							mlistview.setPullLoadEnable(false);
						}
					}
				} else {
					// Later pages append; for example 10 rows on page 1 and 4 on page 2 give 14
					// rows and turn load-more off.
					list.addAll(list_temp);
					adapter.setDataChanged(list);
					if (list_temp.size() >= 10) {
						mlistview.setPullLoadEnable(true);
					} else {
						mlistview.setPullLoadEnable(false);
					}
				}
				break;
			}
		};
	};

	/**
	 * Reads page when the thread runs, not when it is started. No network or an empty body sends
	 * 0, and otherwise the parsed list is sent as message 1.
	 */
	private void getData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				} else {
					String jsonstr = Net.setNetShangou(url
							+ getIntent().getStringExtra("type") + "&page=" + page);
					if (!TextUtils.isEmpty(jsonstr)) {
						msg.what = 1;
						msg.obj = JsonParseUtil.getshangou_data(jsonstr);
					} else {
						msg.what = 0;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}
