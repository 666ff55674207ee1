/*
 * Shows the latest wine notes from all users in a pull-to-refresh list that loads one numbered
 * page at a time. initThread requests page PAGE on a worker thread and parses it with
 * JsonParseUtil.get_jp. The parse status and failure text are copied into the message while a lock
 * is held. handler on the main thread replaces winelist_new when PAGE is 1 and appends otherwise.
 * onRefresh resets PAGE to 1, onLoadMore increments it, and onLoad stops the list's indicators and
 * stores the refresh time.
 */
package com.melriNor.ui.testnote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 听品记页面-新评
 * */
public class Testnote_NewView extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private XListView mlistview1;
	//新评
	private ArrayList<WineInfo> winelist_new=null;
	/**
	 * Holds the parsed page from the message until it is merged into winelist_new.
	 */
	private ArrayList<WineInfo> winelist2=null;
	/**
	 * Size of the last page; fewer than 10 items tells onLoadMore there is nothing further.
	 */
	private int winelist2_size=0;
	private TestNotinglistAdapter wineadp;
	private WineInfo wine;
	private Handler mHandler;
	private String url;
	private Logininfo logininfo;
	FreshTimeDBUtil dbUtil=null;
	private boolean freshEnd=true;
	private Handler handler;
	private String uid="";
	private static final int MSG_GET1=1;
	private static final int MSG_NET_FAILE = 0;
	private static final int ACT_GET=10;
	/**
	 * One-based page number; 1 means the next result replaces the list.
	 */
	private int PAGE=1;//新评分页
	/**
	 * Used as the message's what, so it must equal MSG_GET1 for results to reach the success
	 * branch.
	 */
	private int tag_num=1;//1=新评,2= 我的评
	private JiupingApp app=null;//为了登录-退出
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_new);
		instance=this;
		app = (JiupingApp) getApplication();
		dbUtil=new FreshTimeDBUtil(this);//必须放在onCreate方法内
		
		init();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Testnote_NewView.this,getString(R.string.net_fail));
					mlistview1.setPullLoadEnable(false);
					onLoad();
					break;
				case MSG_GET1:
					// The parse flag and fail message were captured with this result in the worker thread.
					if (msg.arg1 == 1) {
						// The first page replaces the list; later pages are appended after the
						// existing entries.
						if (PAGE==1) {
							winelist_new.clear();//清空新评列表重新获取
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
						wineadp.setdata(winelist_new);
					} else {
						// Shows the failure text that was stored in the message's bundle.
						Tools.setToast(Testnote_NewView.this,msg.getData().getString("failMessage"));
						mlistview1.setPullLoadEnable(false);
					}
					onLoad();//在运行主线程的Handler中的获取当前系统时间
					break;

				default:
					break;
				}
				Tools.dismissProgressDialog();
			}

		};

		Tools.setDialog(Testnote_NewView.this.getParent());
		initThread(ACT_GET);//获取最新晒酒列表

	}
	public static Testnote_NewView instance;
	public static Testnote_NewView getInstance(){
		return instance;
	}
	/**
	 * 初始化控件
	 * */
	private void init(){
		Const.isTestnote_refresh = false;
		logininfo=new Logininfo(getApplicationContext());
		uid=logininfo.getUid();//分享功能新加
		winelist_new=new ArrayList<WineInfo>();//最新晒酒
		mHandler = new Handler();
		
		mlistview1=(XListView) findViewById(R.id.testnote_listview1);
		wineadp=new TestNotinglistAdapter(this, winelist_new,false);
		mlistview1.setAdapter(wineadp);
		mlistview1.setXListViewListener(this);
		mlistview1.setVisibility(View.VISIBLE);//为了onLoad()方法后再显示下拉刷新时间
		// Load-more stays off until a page of 10 or more items arrives.
		mlistview1.setPullLoadEnable(false);//默认不可用onLoadMore
		mlistview1.setFooterDividersEnabled(false);//设置ListView在没有Footer View的情况下无分隔线
		mlistview1.setFocusable(true);//获得焦点，首先获取焦点
		
		mlistview1.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		if (winelist_new.size() !=0) {
			if (Tools.IsNetWork(getApplicationContext()) == 0) {
				Tools.setToast(Testnote_NewView.this,getString(R.string.net_fail));
			} else {
				WineInfo wine=(WineInfo) mlistview1.getItemAtPosition(position);
				Intent it=new Intent(this, Testnote_WineDetail.class);
				it.putExtra("id", wine.getId());
				startActivity(it);
				MobclickAgent.onEvent(this, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL");//用户主页导航栏酒评列表点击次数
			}
		}
	}
	private void initThread(final int state){
		new Thread() {
			// Sends one message: MSG_NET_FAILE when offline or when the response is null,
			// otherwise tag_num with the list, the parse flag in arg1 and the failure text in the
			// bundle.
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext())==0) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (state) {
					case ACT_GET: 
						// With no uid the list is requested without a user; otherwise the uid is
						// sent along with need_uid=1.
						if (uid.equals("")) {//uid
							url="jiuping.get_jp"+Const.token+"&page="+PAGE;
						} else {
							url="jiuping.get_jp"+Const.token+"&need_uid=1&uid="+uid+"&page="+PAGE;
						}
						String jsonstr=Net.setNet(url);
						if (jsonstr!=null) {
							msg.what =tag_num;//1=新评；2=我的评;
							// Holding the JsonParseUtil.class lock keeps the parse and the reads
							// of its static tag and failMessage together, against other threads
							// that take the same lock.
							synchronized (JsonParseUtil.class) {
								msg.obj =JsonParseUtil.get_jp(jsonstr, Testnote_NewView.this);
								msg.arg1 = JsonParseUtil.tag ? 1 : 0;
								Bundle data = new Bundle();
								data.putString("failMessage", JsonParseUtil.failMessage + "");
								msg.setData(data);
							}
						} else {
							msg.what = MSG_NET_FAILE;
						}
						
						break;
					}
				}
				handler.sendMessage(msg);
			};
			
		}.start();
	}
	/**如获取失败刷新重新获取数据*/
	public void refreshData(){
		if (freshEnd) {
			freshEnd=false;
			mlistview1.startHeaderRefresh();//开启头部刷新
		}
	}
	
	/**重写onLoadMore()方法*/
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (winelist2_size < 10) {
					Toast.makeText(	Testnote_NewView.this, "已是最后一条！", 0).show();
					mlistview1.setPullLoadEnable(false);//加载更多不可用
				}else{
					// The page number is advanced before the request, so the result is appended to
					// the list.
					PAGE++;
					initThread(ACT_GET);//获取下一页
				}
			}
		}, 1500);
	}
	/**重写onRefresh()方法*/
	@Override
	public void onRefresh() {
		freshEnd=false;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PAGE=1;
				initThread(ACT_GET);
			}
		}, 1000);
	}

	/**自定义-用户下拉刷新调用方法*/
	private void onLoad() {
		mlistview1.stopRefresh();
		mlistview1.stopLoadMore();
		// These keys differ from the ones used by the "my notes" screen, so the two screens keep
		// separate refresh times.
		mlistview1.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Testnote_NewView", "wine_new")));//刷新时间
		dbUtil.addRecord("Testnote_NewView", "wine_new", String.valueOf(System.currentTimeMillis()));
		freshEnd=true;
	}

	/**返回键-主页面监听*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeView.getInstance().onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**当前Activity重现在用户眼前后调用**/
	@Override
	protected void onResume() {
		super.onResume();
		//用户切换登录后更新uid
		uid=logininfo.getUid();
	}
}
