package com.melriNor.ui.testnote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows the list of entries for one topic. The topic name arrives in the intent, each page is
 * fetched on a background thread, and the parsed result is posted to the handler, which fills the
 * list on the main thread.
 */
public class Testnote_TopicView extends BaseActivity implements AdapterView.OnItemClickListener , XListView.IXListViewListener{
	private WineInfo wine;
	private TestNotinglistAdapter wineadp ;
	private XListView mlistview1;

	/**
	 * Holds the raw topic text until init(), which puts it in the title and then strips its first
	 * and last characters before it is used in requests.
	 */
	private String searchname;//传递过来的搜索内容
	private static final int MSG_NET_FAILE = 0;// 网络连接失败
	private static final int MSG_GET1 = 1;//获取酒品信息成功
	private String uid=""; 
	private static final int ACT_GET = 10;


	private ArrayList<WineInfo> winelist_new = null;//主界面listView 数据源
	private ArrayList<WineInfo> winelist2 = null;//用于加载更多时的数据源


	/**
	 * Holds the number of items in the last page received. It starts at 0, so a load-more before
	 * any result reports that the end of the list has been reached.
	 */
	private int winelist2_size=0;//最近一次返回的条数

	private JiupingApp app ;
	private TextView title;//标题
	private Button back;
	
	/**
	 * Equals MSG_GET1, so a fetch that got a response is handled in the MSG_GET1 branch.
	 */
	private int tag_num = 1;
	private String url;//地址
	private Handler handler;

	private Handler mHandler;//下拉更新function
	/**
	 * Page numbers start at 1. A refresh resets this to 1, which makes the next result replace the
	 * list instead of appending to it.
	 */
	private int PAGE = 1;
	private Logininfo logininfo;//该User的基本信息
	
	
	FreshTimeDBUtil dbUtil = null;
	/**
	 * Stays false while a fetch is running and becomes true again in onLoad(), so refreshData()
	 * cannot start a second header refresh.
	 */
	private boolean freshEnd = true;
	public static Testnote_TopicView instance;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.testingnote_topic);

		// The extra must be non-null and at least two characters long, because init() calls
		// subSequence(1, length-1) on it.
		searchname = getIntent().getStringExtra("name");


		dbUtil = new FreshTimeDBUtil(this);
		init();


		// The handler must be assigned before initThread() runs, because the worker thread posts
		// its result through it.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NET_FAILE:	Tools.setToast(Testnote_TopicView.this, 
						getString(R.string.net_fail));
				mlistview1.setPullLoadEnable(false);
				onLoad();
				break;

				case MSG_GET1:	
					if(JsonParseUtil.tag){
						// Page 1 replaces the list and later pages append to it.
						if(PAGE==1)winelist_new.clear();

						winelist2=(ArrayList<WineInfo>) msg.obj;
						winelist2_size = winelist2.size();
						// A short page is taken as the last one. For example, 7 items turn
						// pull-load off, while 10 items leave it on for another page.
						if(winelist2_size<10)mlistview1.setPullLoadEnable(false);
						else mlistview1.setPullLoadEnable(true);

						for (int i = 0; i < winelist2.size(); i++) {
							winelist_new.add(winelist2.get(i));
						}
						winelist2 = null;//设为空节省手机内存空间

						wineadp.notifyDataSetChanged();
						if(winelist_new.size()==0)Tools.setToast(Testnote_TopicView.this, "没有找到相关话题！");
					}else{
						Tools.setToast(Testnote_TopicView.this, JsonParseUtil.failMessage+""); //服务器错误时提示
						mlistview1.setPullLoadEnable(false);

					}//end else					
					onLoad();
					break;

				default:
					break;
				}


				// This runs for every message, so the progress dialog closes on success, parse
				// failure and network failure alike.
				Tools.dismissProgressDialog();//关闭进度条
			}

		};//end handler
		Tools.setDialog(this);//调用方库中的进度条设置工具			
		initThread(ACT_GET);

	}


	public static Testnote_TopicView getInstance() {
		return instance;
	}


	/*
	 * 初始化参数
	 */
	private void init() {
		Const.isTestnote_refresh = false;//将测酒记录的刷新标志置否
		logininfo = new Logininfo(getApplicationContext());
		uid = logininfo.getUid();
		winelist_new = new ArrayList<WineInfo>();
		mHandler = new Handler();

		back = (Button) findViewById(R.id.testnote_back);
		title = (TextView) findViewById(R.id.testnote_title);
		title.setText(searchname);
		// For example, "#abc#" becomes "abc", while the title still shows "#abc#".
		searchname = searchname.subSequence(1, searchname.length()-1).toString();//去掉话题两头的井号


		mlistview1 = (XListView) findViewById(R.id.testnote_listview1);
		wineadp = new TestNotinglistAdapter(this,winelist_new,false,"topicview");
		mlistview1.setAdapter(wineadp);
		mlistview1.setXListViewListener(this);
		mlistview1.setVisibility(View.VISIBLE);
		// Pull-load stays off until a result of at least 10 items turns it on.
		mlistview1.setPullLoadEnable(false);//为false 列表开始不能下拉加载
		mlistview1.setFooterDividersEnabled(false);
		mlistview1.setFocusable(true);
		mlistview1.setOnItemClickListener(this);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});



	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		if (winelist_new.size() != 0) {//确保列表有值时执行下面语句
			int tag = Tools.IsNetWork(getApplicationContext());//检查网络连接
			if(tag == 0)
			{
				Tools.setToast(this, getString(R.string.net_fail));
			}else{
				// The item is read through the list view, so the view resolves the position.
				WineInfo wine = (WineInfo) mlistview1.getItemAtPosition(position);
				Intent it=new Intent(Testnote_TopicView.this,Testnote_WineDetail.class);
				it.putExtra("id",wine.getId());//传递ID
				startActivity(it);				

				MobclickAgent.onEvent(this, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL");
			}
		}
	}

	/*
	 * 子线程执行网络连接
	 * get_jp为解析方法
	 */
	private void initThread(final int state) {		
		new Thread(){		
			public void run(){
				int tag;
				// A new message has what equal to 0, which is MSG_NET_FAILE. An unhandled state
				// therefore reaches the handler as a network failure.
				Message msg=handler.obtainMessage();
				tag = Tools.IsNetWork(getApplicationContext());//检查网络连接
				if(tag == 0)
					msg.what=MSG_NET_FAILE;
				else
					switch (state) {
					case ACT_GET:
						// The request carries the token, the stripped topic name, the user id and
						// the current page.
						url = "topic.show"+ Const.token+ "&name="+searchname+"&uid="+uid+"&page="+PAGE;
						String jsonstr = Net.setNet(url);//获取到的json字符串
						if(jsonstr!=null){
							msg.what=tag_num;
							msg.obj = JsonParseUtil.get_jp(jsonstr ,Testnote_TopicView.this);
							break;
						}else{msg.what=MSG_NET_FAILE;}
						break;

					default:
						break;
					}
				// Exactly one message is sent per call, so the handler always stops the loading
				// indicators.
				handler.sendMessage(msg);
			}
		}.start();
	}



	//加载更多....
	public void onLoadMore() {
		 // This runs on the main thread after 1.5 seconds, because mHandler was created in init().
		 mHandler.postDelayed(new Runnable() {
	            
	            @Override
	            public void run() {
	            	// The decision uses the size of the last response. It continues only after a
	            	// full page of 10 or more items.
	            	if(winelist2_size<10){
						Toast.makeText(Testnote_TopicView.this, "已是最后一条！",Toast.LENGTH_SHORT).show();
						mlistview1.setPullLoadEnable(false);
					}else{
						PAGE = PAGE+1;
						initThread(ACT_GET);
					}
	            	
	            }
	        }, 1500);
	}

	public void refreshData() {
		if(freshEnd) {
			freshEnd = false;
			mlistview1.startHeaderRefresh();
		}

	}
	
	//下拉刷新....
	public void onRefresh() {
		freshEnd = false;
		mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
            	// Resetting the page here makes the MSG_GET1 branch clear the old list before
            	// adding the new results.
            	PAGE = 1;
				initThread(ACT_GET);
            	
            }
        }, 1000);
		
	}
	
	private void onLoad() {
		mlistview1.stopRefresh();
		mlistview1.stopLoadMore();
		// The previous fetch time is read and displayed before the current time is saved.
		// Reversing these two steps would always display the current time.
		mlistview1.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Testnote_TopicView", "wine_new")));
		dbUtil.addRecord("Testnote_TopicView","wine_new",String.valueOf(System.currentTimeMillis()));
		freshEnd = true;
	}
	
	
	@Override  
	public void onPause() {  
		super.onPause();  
	}  
}
