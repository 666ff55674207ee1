/*
 * Shows the replies that mention the logged-in user in a pull-to-refresh XListView, loading them
 * from the server one page at a time. onCreate sets up the views, creates the main-thread handler
 * and then starts the first fetch. initThread does the network call and the parsing on a worker
 * thread and sends the result to that handler. The handler merges the result into list_comment,
 * rebuilds the adapter and ends the refresh state through onLoad. onRefresh resets PAGE2 to 1 and
 * onLoadMore raises it, so PAGE2 decides whether a result replaces the list or extends it.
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
import com.melriNor.adapter.Personal_listAdapter2;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ReplyInfo;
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
 * @function 我的评论
 * 
 * */
public class AtMessage_commentView extends BaseActivityGroup implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	
	/**
	 * Message codes that initThread sends to handler; ACT_GET is the only request kind that
	 * initThread's switch handles.
	 */
	private static final int MSG_NET_FAILE = 0;//网络错误后
	private static final int MSG_GET = 1;//获取网络数据成功后
    private static final int ACT_GET = 10;
	private String url;
	private Handler handler;
	private XListView mlistview; 
	private ArrayList<ReplyInfo> list_comment = null ;//各种collection声明
	private ArrayList<ReplyInfo> list_comment2 = null;
	/**
	 * Size of the last page received; onLoadMore also reads it, comparing it with 10.
	 */
	private int list2_size = 0; //判断分页刷新后的list大小，如果小于20，禁用“上拉刷新”
	/**
	 * Page number sent with each request, starting at 1; a value of 1 also makes handler clear the
	 * list before appending.
	 */
	private int PAGE2 = 1;// 分页 page
	private Logininfo logininfo;
	private Personal_listAdapter2 commentadp;// 适配器对象
	
	private Handler mHandler;
	private LinearLayout layout_no_data;
	private LinearLayout layout_wirteWine;
	
	/**
	 * Stores the time of the last refresh, which onLoad shows on the list.
	 */
	FreshTimeDBUtil dbUtil = null;
	JiupingApp app = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atmessage_comment);
		dbUtil = new FreshTimeDBUtil(this);//时间戳
		app = (JiupingApp) getApplication();
		init();
		//handler 分情况处理 网络成功or失败
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A network failure leaves the rows already shown in place and only hides the
				// empty-state layout.
				case MSG_NET_FAILE:			//网络异常处理
					layout_no_data.setVisibility(View.GONE);
					Tools.setToast(AtMessage_commentView.this, getString(R.string.net_fail));
					break;
				case MSG_GET:
					// JsonParseUtil.tag is a static success flag read after parsing; when it is
					// false, the server's failMessage is shown, load-more is turned off and the
					// current rows stay.
					if (JsonParseUtil.tag) {
						//分页加载初始化模式下
						if(PAGE2 == 1){
							// Page 1 comes from the first load or from onRefresh, so its result
							// replaces the old rows instead of following them.
							list_comment.clear();
						}
						
						list_comment2 = (ArrayList<ReplyInfo>) msg.obj;
						// A full page is 20 rows: receiving 20 keeps pull-to-load on, while
						// receiving 13 turns it off because that page was the last one.
						list2_size = list_comment2.size();
						//本次加载少于20条数据时禁用“上拉刷新”
						if(list2_size < 20){
							mlistview.setPullLoadEnable(false);
						}else{
							mlistview.setPullLoadEnable(true);
						}
						//分页加载用到
						int k = list_comment.size();
						// k holds the row count from before this page was appended and is used for
						// the scroll position below.
						for(int j=0;j<list_comment2.size();j++){
							list_comment.add(list_comment2.get(j));
						}
						list_comment2 = null;
						
						
						if(null != list_comment && list_comment.size() != 0){
							layout_no_data.setVisibility(View.GONE);
							mlistview.setPullRefreshEnable(true);
							// Each result gets a new adapter over the whole merged list, rather
							// than a notification to the old adapter.
							commentadp = new Personal_listAdapter2(AtMessage_commentView.this, list_comment);
							mlistview.setAdapter(commentadp);
							// Refresh and load-more callbacks are also wired in init(), so pulling
							// the list reaches onRefresh or onLoadMore even before a non-empty
							// result arrives.
							mlistview.setXListViewListener(AtMessage_commentView.this);
							// For example, with 20 old rows and 20 new ones, k is 20 and position
							// 21 is selected, which lands near the start of the new page.
							mlistview.setSelection(k + 1);
							
						}else{		//设置无数据图片显示
							// Shown when the merged list is empty; pull-to-refresh is disabled at
							// the same time.
							layout_no_data.setVisibility(View.VISIBLE);
							mlistview.setPullRefreshEnable(false);
						}
					} else {
						Tools.setToast(AtMessage_commentView.this, JsonParseUtil.failMessage+"");
						mlistview.setPullLoadEnable(false);
					}
					break;
				}
				// Runs for every message kind, so the dialog and the list's refresh and load
				// indicators always stop, whether or not the fetch worked.
				Tools.dismissProgressDialog();
				onLoad();
			}
		};
		// handler must be assigned before this call, because the worker thread calls
		// handler.obtainMessage.
		initThread(ACT_GET);				//子线程
	}

	/**
	 * Finds the views, creates the empty list and the mHandler used to delay refresh and
	 * load-more, and makes the write-wine layout open AddView.
	 */
	private void init() {
		logininfo = new Logininfo(getApplicationContext());
		list_comment = new ArrayList<ReplyInfo>();
		mHandler = new Handler();
		mlistview = (XListView) findViewById(R.id.at_listview2);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(true);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		layout_wirteWine = (LinearLayout) findViewById(R.id.layout_writeWine);
		layout_wirteWine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtMessage_commentView.this, AddView.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A result of 0 from Tools.IsNetWork is treated as offline, and the tap then only shows a
		// toast.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(AtMessage_commentView.this, getString(R.string.net_fail));
		} else {
			// The item comes from the XListView's own position lookup, and a null item makes the
			// tap do nothing.
			ReplyInfo rpy = (ReplyInfo) mlistview.getItemAtPosition(arg2);
			if (rpy == null) {
				return;
			}
			String id = rpy.getId();
			Intent it = new Intent(AtMessage_commentView.this,Testnote_WineDetail.class);
			it.putExtra("id", id);
			startActivity(it);
		}
	}
	
	/**
	 * Starts a new thread on each call; it always sends exactly one Message, using MSG_NET_FAILE
	 * when offline or when Net.setNet returns null.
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
						// The request uses the token, the logged-in uid and the value PAGE2 has
						// when the thread runs.
						url = "weibo.at_list_reply" + Const.token + "&uid=" + logininfo.getUid()+ "&page="+ PAGE2;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET;
							// Parsing happens here, off the main thread; handler casts msg.obj
							// back to ArrayList<ReplyInfo>.
							msg.obj = JsonParseUtil.getAtComment(jsonstr);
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
				// After a page of 20, PAGE2 goes from 1 to 2 and a fetch starts; after a page of
				// 7, a toast says there are no more rows and load-more is turned off.
				if(list2_size < 10){
					Toast.makeText(AtMessage_commentView.this, "已是最后一条！",
							Toast.LENGTH_SHORT).show();
					mlistview.setPullLoadEnable(false);
				}else{
					PAGE2++;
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
				// Resetting the page to 1 makes handler clear list_comment when the result
				// arrives; the fetch starts 1000 ms after the pull.
				PAGE2 = 1;
				initThread(ACT_GET);
			}
		}, 1000);
	}
	
	/**
	 * Reads the stored time before writing the new one, so the label shows when the previous
	 * refresh happened; the current time is then saved under the same key pair.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		//设置刷新时间
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("AtMessage_commentView", "wodepinglun")));
		dbUtil.addRecord("AtMessage_commentView", "wodepinglun", System.currentTimeMillis()+"");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
