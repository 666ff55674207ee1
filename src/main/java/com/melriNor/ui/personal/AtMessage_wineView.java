/*
 * Shows the wine notes that mention the logged-in user in a paged pull-to-refresh XListView, with
 * the same fetch-and-merge flow as the reply list. onCreate creates the handler, shows a loading
 * dialog and starts the first fetch. initThread requests and parses one page on a worker thread
 * and hands it to handler. The handler appends the page to list_wine, or replaces the list when
 * PAGE1 is 1, and then rebuilds the adapter. onRefresh and onLoadMore change PAGE1 before fetching
 * again, and onLoad ends the list's loading state and records the refresh time.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivityGroup;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

/**
 * @ReadMe
 * @function 我的酒评
 * 
 * */
public class AtMessage_wineView extends BaseActivityGroup implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private static final int MSG_NET_FAILE = 0;//网络错误后
	/**
	 * Message codes that initThread sends to handler; ACT_GET is the only request kind it handles.
	 */
	private static final int MSG_GET1 = 1;//获取网络数据成功后
	private static final int ACT_GET = 10;
	private String url;
	private Handler handler;
	private XListView mlistview; 
	private ArrayList<WineInfo> list_wine = null ;//各种collection声明
	private ArrayList<WineInfo> list_wine2 = null;
	/**
	 * Size of the last page received; the handler compares it with 20 and onLoadMore compares it
	 * with 10.
	 */
	private int list2_size = 0; //判断分页刷新后的list大小，如果小于20，禁用“上拉刷新”
	/**
	 * Page number in the request, starting at 1; 1 means the next result replaces list_wine.
	 */
	private int PAGE1 = 1;// 分页 page
	private Logininfo logininfo;
	private WineInfo wine;
	private TestNotinglistAdapter wineadp;// 适配器对象
	private LinearLayout content;
	
	private Handler mHandler;
	
	private LinearLayout layout_no_data;
	private LinearLayout layout_wirteWine;
	
	FreshTimeDBUtil dbUtil = null;
	JiupingApp app = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atmessage_wine);
		dbUtil = new FreshTimeDBUtil(this);//时间戳
		app = (JiupingApp) getApplication();
		init();
		//handler 分情况处理 网络成功or失败
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading dialog shown before the first fetch is closed first, whatever the
				// message kind.
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:			//网络异常处理
					layout_no_data.setVisibility(View.GONE);
					Tools.setToast(AtMessage_wineView.this, getString(R.string.net_fail));
					break;
				case MSG_GET1:
					// When the static parse flag is false, the failure text is shown, load-more is
					// turned off and the existing rows stay.
					if (JsonParseUtil.tag) {
						//分页加载初始化模式下
						if(PAGE1 == 1){
							list_wine.clear();
						}
						
						list_wine2 = (ArrayList<WineInfo>) msg.obj;
						// Receiving 20 rows keeps pull-to-load enabled; receiving fewer, for
						// example 9, marks this page as the last and disables it.
						list2_size = list_wine2.size();
						//本次加载少于20条数据时禁用“上拉刷新”
						if(list2_size < 20){
							mlistview.setPullLoadEnable(false);
						}else{
							mlistview.setPullLoadEnable(true);
						}
						//分页加载用到
						int k = list_wine.size();
						// Rows are appended after the k rows that were already there, and k is
						// kept for the scroll position.
						for(int j=0;j<list_wine2.size();j++){
							list_wine.add(list_wine2.get(j));
						}
						list_wine2 = null;
						
						
						if(null != list_wine && list_wine.size() != 0){
							layout_no_data.setVisibility(View.GONE);
							mlistview.setPullRefreshEnable(true);
							wineadp = new TestNotinglistAdapter(AtMessage_wineView.this, list_wine,false);
							mlistview.setAdapter(wineadp);
							// init never registers the XListView listener, so onRefresh and
							// onLoadMore only become reachable after a non-empty result reaches
							// this line.
							mlistview.setXListViewListener(AtMessage_wineView.this);
							// With 20 rows before and 20 appended, k is 20 and position 21 is
							// selected, near the start of the new page.
							mlistview.setSelection(k + 1);
							
						}else{		//设置无数据图片显示
							// An empty merged list shows the no-data layout and turns
							// pull-to-refresh off.
							layout_no_data.setVisibility(View.VISIBLE);
							mlistview.setPullRefreshEnable(false);
						}
					} else {
						Tools.setToast(AtMessage_wineView.this, JsonParseUtil.failMessage+"");
						mlistview.setPullLoadEnable(false);
					}
					break;
				}
				// Runs after every message kind, so the refresh and load indicators always stop.
				onLoad();
			}
		};
		// The dialog opens before the worker thread starts, and the handler closes it when the
		// first message arrives.
		Tools.setDialog(this);		//加载对话框
		initThread(ACT_GET);				//子线程
	}

	/**
	 * Finds the views, creates the empty list and mHandler, turns both pull directions on and
	 * makes the write-wine layout open AddView.
	 */
	private void init() {
		logininfo = new Logininfo(getApplicationContext());
		list_wine = new ArrayList<WineInfo>();
		mHandler = new Handler();
		mlistview = (XListView) findViewById(R.id.at_listview1);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(true);
		mlistview.setOnItemClickListener(this);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		layout_wirteWine = (LinearLayout) findViewById(R.id.layout_writeWine);
		layout_wirteWine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtMessage_wineView.this, AddView.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(AtMessage_wineView.this, getString(R.string.net_fail));
		} else {
			// The row's id is passed as the "id" extra to Testnote_WineDetail.
			WineInfo jp = (WineInfo) mlistview.getItemAtPosition(arg2);
			String id = jp.getId();
			Intent it = new Intent(AtMessage_wineView.this, Testnote_WineDetail.class);
			it.putExtra("id", id);
			startActivity(it);		
		}
	}
	
	/**
	 * Each call starts a new thread that always sends exactly one Message, with MSG_NET_FAILE when
	 * offline or when Net.setNet returns null.
	 */
	private void initThread(final int state) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();

				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;

				} else {
					switch (state) {
					case ACT_GET:
						// The request is built from the token, the logged-in uid and the value
						// PAGE1 has when the thread runs.
						url = "weibo.at_list" + Const.token + "&uid="+ logininfo.getUid() + "&page=" +  PAGE1;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET1;
							// get_jp parses the page using this activity as its context; handler
							// casts the result to ArrayList<WineInfo>.
							msg.obj = JsonParseUtil.get_jp(jsonstr, AtMessage_wineView.this);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					}
				} 
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// After 1000 ms: a last page of 20 moves PAGE1 from 1 to 2 and fetches again,
				// while a last page of 4 shows the end-of-list toast and turns load-more off.
				if(list2_size < 10){
					Toast.makeText(AtMessage_wineView.this, "已是最后一条！",
							Toast.LENGTH_SHORT).show();
					mlistview.setPullLoadEnable(false);
				}else{
					PAGE1++;
					initThread(ACT_GET);			
				}
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Going back to page 1 makes handler clear list_wine before adding the fresh rows.
				PAGE1 = 1;
				initThread(ACT_GET);
			}
		}, 1000);
	}
	
	/**
	 * The saved time is shown before it is overwritten with the current time, so the label
	 * reflects the previous refresh.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		//设置刷新时间
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("AtMessage_wineView", "wodejiuping")));
		dbUtil.addRecord("AtMessage_wineView", "wodejiuping", System.currentTimeMillis()+"");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
