/*
 * Shows the signed-in user's own wine notes in a pull-to-refresh list that loads one page at a
 * time. initThread runs the request on a worker thread, where get_jp parses the JSON into WineInfo
 * objects and also sets nextId, tag and failMessage. The result is posted to handler on the main
 * thread, which either replaces or extends winelist_my depending on isfirst, and switches between
 * the list and the empty-state layout. Pull-down refresh, the refresh broadcast and a changed
 * login in onResume all reset nextId to 0 and isfirst to true before fetching. Load-more keeps the
 * cursor and appends. onLoad closes each round and stores its time.
 */
package com.melriNor.ui.testnote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听品记页面-我(自己)
 * */
public class Testnote_MyView extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private LinearLayout layout_no_data,layout_writeWine;
	private XListView mlistview2;
	//自己 
	private ArrayList<WineInfo> winelist_my=null;//我的晒酒
	/**
	 * Holds the page just parsed, handed over through the message; it is merged into winelist_my
	 * and then set back to null.
	 */
	private ArrayList<WineInfo> winelist2=null;//最新晒酒
	/**
	 * Size of the last page received; onLoadMore reads it to decide whether another page can
	 * exist. For example, a page of 7 means the end was reached, while a page of 10 allows one
	 * more request.
	 */
	private int winelist2_size=0;
	private TestNotinglistAdapter wineadp;
	private WineInfo wine;
	private Handler mHandler;
	private static final int ACT_GET = 10;
	/**
	 * Cursor sent as next_cursor. A value of 0 asks for the first page, and get_jp overwrites it
	 * from each response so the next load-more continues from there.
	 */
	private int nextId=0;//分页
	/**
	 * True means the next successful result replaces the list; false means it is appended.
	 */
	private boolean isfirst=true;
	private String url;
	private Logininfo logininfo;
	FreshTimeDBUtil dbUtil=null;
	/**
	 * False while a refresh is running; refreshData starts a header refresh only when it is true,
	 * and onLoad sets it back.
	 */
	private boolean freshEnd=true;
	private Handler handler;
	/**
	 * The uid used by the last request; onResume compares it with the current login to detect an
	 * account switch.
	 */
	private String uid="";
	private static final int MSG_GET2 = 2;
	private static final int MSG_NET_FAILE = 0;
	JiupingApp app=null;//为了登录-退出
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_my);
		instance=this;
		app = (JiupingApp) getApplication();
		dbUtil=new FreshTimeDBUtil(this);//必须放在onCreate方法内
		
		init();
		registerAct();
		
		// The handler must exist before initThread is called at the end of onCreate, because the
		// worker thread obtains its message from it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Testnote_MyView.this, getString(R.string.net_fail));
					mlistview2.setPullLoadEnable(false);
					wineadp.setdata(winelist_my);//获取数据失败，讲Adapter中的list数据恢复
					onLoad();
					break;

				case MSG_GET2:
					// tag was set by get_jp on the worker thread. It is true even when the
					// response held no data, so an empty page still reaches the empty-state branch
					// below.
					if (tag) {
						if (isfirst) {
							winelist_my.clear();//清空我的晒酒重新获取
						}
						winelist2 = (ArrayList<WineInfo>) msg.obj;
						winelist2_size = winelist2.size();
						// A page shorter than 10 items is treated as the last one, so load-more is
						// switched off.
						if (winelist2_size < 10) {
							mlistview2.setPullLoadEnable(false);
						} else {
							mlistview2.setPullLoadEnable(true);
						}
						int n1 = winelist_my.size();
						for (int i = 0; i < winelist2.size(); i++) {
							winelist_my.add(winelist2.get(i));
						}
						winelist2 = null;
						//我的酒评无数据时提示发布酒评
						if (winelist_my.size() == 0) {
							wineadp.setdata(winelist_my);
							layout_no_data.setVisibility(View.VISIBLE);
							mlistview2.setPullRefreshEnable(false);//禁用下拉刷新
							mlistview2.setVisibility(View.GONE);//自己的酒评无数据时，加载提示发布酒评页面，则整个页面被覆盖，自己;注意：设置setVisibility(View.GONE)在onLoad()方法前
						}else{
							wineadp.setdata(winelist_my);
							layout_no_data.setVisibility(View.GONE);
							mlistview2.setVisibility(View.VISIBLE);
							mlistview2.setPullRefreshEnable(true);//开启下拉刷新
						}
					}else{
						// On a parse failure the partial list is ignored, the user sees the
						// failure text, and both pull gestures are disabled.
						Tools.setToast(Testnote_MyView.this, failMessage+"");
						layout_no_data.setVisibility(View.VISIBLE);
						mlistview2.setPullLoadEnable(false);
						mlistview2.setPullRefreshEnable(false);//禁用下拉刷新
					}
					onLoad();//在运行主线程的Handler中的获取当前系统时间
					mlistview2.setVisibility(View.VISIBLE);//为了onLoad()方法后再显示下拉刷新时间
					break;
				}
				// Runs for every message type, so the progress dialog closes on success and on
				// failure alike.
				Tools.dismissProgressDialog();
			}
		};
		
		// The dialog is attached to the parent activity that hosts this screen.
		Tools.setDialog(Testnote_MyView.this.getParent());
		initThread(ACT_GET);//获取自已的晒酒列表
	}
	/**
	 * Set in onCreate and returned by getInstance; it stays null until this activity has been
	 * created.
	 */
	public static Testnote_MyView instance;
	public static Testnote_MyView getInstance(){
		return instance;
	}

	/***初始化控件*/
	private void init(){
		Const.isTestnote_refresh = false;
		logininfo=new Logininfo(getApplicationContext());
		uid=logininfo.getUid();//分享功能新加
		winelist_my=new ArrayList<WineInfo>();//我的晒酒
		mHandler = new Handler();
		layout_no_data=(LinearLayout) findViewById(R.id.layout_no_data);
		layout_writeWine=(LinearLayout) findViewById(R.id.testnote_writeWine);
		mlistview2=(XListView) findViewById(R.id.testnote_listview2);
		wineadp=new TestNotinglistAdapter(this, winelist_my, true);
		mlistview2.setAdapter(wineadp);
		mlistview2.setXListViewListener(this);
		mlistview2.setPullRefreshEnable(true);//onRefresh下拉刷新是否启用
		mlistview2.setPullLoadEnable(true);//onLoadMore上翻更多是否启用
		mlistview2.setFooterDividersEnabled(false);//设置ListView在没有Footer View的情况下无分隔线
		layout_writeWine.setOnClickListener(this);//上“写酒评”按钮监听
		mlistview2.setOnItemClickListener(this);
	}
	
	/***
	 * 注册广播
	 */
	private void registerAct(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.eswine.TESGTNOTE_REFRESH");//注册该广播(刷新我的酒评)
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate through registerAct.
		unregisterReceiver(receiver);
	}
	
	/**创建广播*/
	private BroadcastReceiver receiver=new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals("com.eswine.TESGTNOTE_REFRESH")){
				// Reloads from the first page, as onRefresh does.
				nextId=0;
				isfirst=true;
				initThread(ACT_GET);//获取自已的晒酒列表
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.testnote_writeWine://点击“写酒评”按钮
			StatService.trackCustomEvent(this, "newnote", "新建酒评");
			// Prevents a second launch while the next screen opens; onResume makes the button
			// clickable again.
			layout_writeWine.setClickable(false);//不可再次点击，防止重复写
			// An empty mid counts as not logged in. A logged-in user opens AddView in add mode;
			// otherwise the login screen is shown.
			if (!logininfo.getMid().equals("")) {//已登录
				Intent write=new Intent(this, AddView.class);
				write.putExtra("upORadd", 0);//0表示新增；1表示编辑
				startActivity(write);
			} else {//未登录，首先需要登录
				Tools.setToast(this,"您还未登录，请先登录！");
				Intent login=new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		if (winelist_my.size() != 0) {//列表长度不等于零
			// A return value of 0 is handled as no network, so the detail screen is not opened.
			if (Tools.IsNetWork(getApplicationContext()) == 0) {
				Tools.setToast(this,getString(R.string.net_fail));
			} else {
				WineInfo wine=(WineInfo) mlistview2.getItemAtPosition(position);
				Intent it=new Intent(this, Testnote_WineDetail.class);
				it.putExtra("id", wine.getId());//酒评id
				startActivity(it);//跳转到酒评详情界面
				MobclickAgent.onEvent(this, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL");//用户主页导航栏酒评列表点击次数
			}
		}
	}
	
	/**
	 * Sends exactly one message to handler: MSG_NET_FAILE when offline or when the response is
	 * null, otherwise MSG_GET2 carrying the parsed list. A state other than ACT_GET leaves what at
	 * its default of 0, which the handler treats as MSG_NET_FAILE.
	 */
	private void initThread(final int state){
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext())==0) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (state) {
					case ACT_GET:
						/**
						 * uid是自己的uid，self,self是自己的uid
						 * */
						url="jiuping.get_jp_by_uid_v27"+Const.token+"&uid="+uid+"&self="+uid+"&next_cursor="+nextId;
						// Blocking network call; this is why the request runs on a worker thread
						// and not on the main thread.
						String jsonstr=Net.setNet(url);
						if (jsonstr!=null) {
							msg.what =MSG_GET2;//2=我的评
							// get_jp also updates nextId, tag and failMessage here, before the
							// message is sent.
							msg.obj = get_jp(jsonstr, Testnote_MyView.this);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;

					default:
						break;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	public boolean tag=false;
	public String failMessage=null;
	/**
	 * Reads rst.next_cursor into nextId, then turns each entry of rst.data into a WineInfo. A
	 * missing or empty data array returns an empty list with tag true. Any exception sets tag
	 * false and returns the entries parsed so far, which the handler then ignores.
	 */
	public ArrayList<WineInfo> get_jp(String jsonstr,Context context){
		ArrayList<WineInfo> list=null;
		JSONObject jsonObj;
		try {
			list=new ArrayList<WineInfo>();
			jsonObj = new JSONObject(jsonstr);
			JSONObject rstObj=jsonObj.getJSONObject("rst");
			// A cursor that is not numeric throws here and ends up in the catch block.
			nextId=Integer.valueOf(rstObj.getString("next_cursor"));
			if (nextId==0&&isfirst==false) {//isfirst用来判断是否到头、底
				isfirst=false;
			}
			if (rstObj.has("data")&&rstObj.getJSONArray("data").length()>0) {
				JSONArray winearray=rstObj.getJSONArray("data");
				int n=winearray.length();
				for (int i=0;i<n;i++) {
					JSONObject item=winearray.getJSONObject(i);
					WineInfo wine=new WineInfo();
					wine.setUser_uid(item.getString("uid"));
					wine.setUser_nick(item.getString("nickname"));
					wine.setUser_avatar(item.getString("avatar_url"));
					wine.setUser_mid(item.getString("m_id"));
					wine.setId(item.getString("id"));
					wine.setTid(item.getString("tid"));
					wine.setWine_name(item.getString("wine_name"));
					wine.setWine_e_name(item.getString("wine_e_name"));//酒名为英文
					wine.setWine_time(item.getString("format_time"));//format_time
					wine.setWine_content(item.getString("content"));//评论内容
					wine.setWine_from(item.getString("from"));//来源
					wine.setWine_score(item.getString("wine_score"));//总评分
					wine.setWine_replys(item.getString("replys"));//评论数
					wine.setWine_year(item.getString("wine_year"));//年份

					// Only price, wine_cname_id, have_praised and praise_num are optional. Every
					// other key read with getString is required, and one missing key fails the
					// whole page.
					if(item.has("price")){//价格
						wine.setPrice(item.getString("price"));
					}else{//防止没有price返回null
						wine.setPrice("-1");//无
					}
					//判断是否含有cname
					if(item.has("wine_cname_id")){//cid可能不存在
						wine.setWine_cname_id(item.getString("wine_cname_id"));
					}else{//cid可能不存在
						wine.setWine_cname_id("0");
					}
					//清除缓存后发现“我的”晒酒是否点过赞，需要标记以跟禁止相同的酒被重复点赞
					if (item.has("have_praised")) {
						wine.setIs_praised(item.getString("have_praised"));
					}
					if (item.has("praise_num")) {
						wine.setWine_praises(Integer.valueOf(item.getString("praise_num")));
					}
					wine.setHave_price(item.getString("have_price"));
					wine.setWine_likes(item.getString("likes"));
					wine.setUser_auth_per(item.getString("auth_per"));
					wine.setUser_auth_exp(item.getString("auth_exp"));
					wine.setUser_level(item.getString("level"));
					wine.setHas_video(item.getString("has_video"));
					// The img key is preferred over img_data when both are present.
					String imgkey="";
					if(item.has("img")){
						imgkey="img";
					}else if(item.has("img_data")){
						imgkey="img_data";
						
					}
					// Each image object must provide both URLs, so the original and 100-width
					// lists stay index-aligned. Without images, only the 100-width list is set,
					// and it is set to null.
					if (item.has(imgkey)&&item.getJSONArray(imgkey).length()!=0){//集合不为空时
						JSONArray imgarray=item.getJSONArray(imgkey);
						ArrayList<String> imglistorg=new ArrayList<String>();
						ArrayList<String> imglist100=new ArrayList<String>();
						for (int k=0;k<imgarray.length();k++) {
							JSONObject imgitem=imgarray.getJSONObject(k);
							imglistorg.add(imgitem.getString("img_url_ori"));
							imglist100.add(imgitem.getString("img_url_w100"));
						}
						wine.setWine_imageorg(imglistorg);
						wine.setWine_image100(imglist100);
					}else {
						wine.setWine_image100(null);
					}
					list.add(wine);
				}
			}
			tag=true;
		} catch (Exception e) {
			e.printStackTrace();
			tag=false;
			failMessage="请求失败，请重新尝试！";
		}
		return list;
	}
	
	/**重写onLoadMore()方法*/
	@Override
	public void onLoadMore() {
		// After a 1.5 s delay, a last page under 10 items ends paging. Otherwise the next page is
		// fetched with the cursor left by the previous response and appended.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (winelist2_size < 10) {
					Toast.makeText(Testnote_MyView.this, "已是最后一条！", 0).show();
					mlistview2.setPullLoadEnable(false);//加载更多不可用
				}else{
					isfirst = false;
					initThread(ACT_GET);//获取自已的晒酒列表
				}
			}
		}, 1500);
	}
	
	/**如获取失败刷新重新获取数据*/
	public void refreshData(){
		// Calls made while a refresh is still running are ignored until onLoad sets freshEnd back
		// to true.
		if (freshEnd) {
			freshEnd=false;
			mlistview2.startHeaderRefresh();//开启头部刷新
		}
	}
	
	/**重写onRefresh()方法*/
	@Override
	public void onRefresh() {
		freshEnd=false;//刷新开始
		// After a 1 s delay the cursor is reset, so the result replaces the whole list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextId=0;
				isfirst=true;
				initThread(ACT_GET);//获取自已的晒酒列表
			}
		}, 1000);
	}

	/**自定义-用户下拉刷新调用方法*/
	private void onLoad() {
		mlistview2.stopRefresh();
		mlistview2.stopLoadMore();
		// Shows the time stored by the previous load before storing the current time, so the label
		// reports the last refresh; reversing the two steps would always show the current time.
		mlistview2.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("TestnoteView","wine_my")));//刷新时间
		dbUtil.addRecord("TestnoteView", "wine_my", String.valueOf(System.currentTimeMillis()));
		freshEnd=true;//刷新结束了，说明下次可以更新时间
	}

	/**返回键-主页面监听*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back is passed to the home screen's handler instead of closing this activity.
			HomeView.getInstance().onKeyDown(keyCode, event);
			return true;
		}
		// Back is consumed here; other keys go to the default handling.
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
		
		layout_writeWine.setClickable(true);

		//用户切换登录_需要刷新listview
		if (!logininfo.getUid().equals(uid)) {//如果当前的uid不等于登录的uid，说明已登录用户已切换
			nextId=0;
			isfirst=true;
			uid=logininfo.getUid();
			initThread(ACT_GET);//获取自已的晒酒列表
		}
	}	
}
