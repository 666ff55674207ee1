/*
 * An activity that shows one paged list, chosen by the "tag" intent extra: users for "粉丝" or
 * "关注的人", and followed wines for "关注的酒". initThread runs the request for the current PAGE on a
 * background thread and posts the parsed list to handler. On the main thread, handler appends the
 * rows, creates the adapter on the first batch or refreshes it on later ones, turns off load-more
 * after a short page, and calls onLoad to stop the list indicators and store a per-tag load time.
 * onLoadMore advances PAGE, a failure steps it back, and the static isfollowrefresh flag makes
 * onResume reload from page 1.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.Personal_three_listAdapter;
import com.melriNor.adapter.Personal_three_winelistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Userinfos;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

/**
 *@describe 粉丝， 关注的酒以及 关注的人
 */
public class Personal_threeView extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// 返回
	private ImageView back;
	// 标题
	private TextView title;
	// 列表
	private XListView mlistview;
	// tag
	private String tag = "粉丝";
	// 用户的adapter
	private Personal_three_listAdapter useradp;
	// 酒的adapetr
	private Personal_three_winelistAdapter wineadp;
	// 用户对象数组
	private ArrayList<Userinfos> userlist = null;
	/**
	 * Holds the batch just parsed; its rows are copied into userlist and the field is then set to
	 * null.
	 */
	private ArrayList<Userinfos> userlist2 = null;
	// 酒
	private WineInfo wine;
	// 酒的list
	private ArrayList<WineInfo> winelist = null;
	private ArrayList<WineInfo> winelist2 = null;

	private String url;
	// 用户对象
	private Logininfo logininfo;

	// 分页条数
	private int userlist2_size = 0;
	private int winelist2_size = 0;
	// 分頁
	private int PAGE = 1;
	private String uid;
	// 获取成功标记
	private static final int MSG_GET1 = 1;
	private static final int MSG_GET2 = 2;
	// 网络连接失败标记
	private static final int MSG_NET_FAILE = 0;
	private static final int ACT_GET = 10;
	// 延时方法
	private Handler mHandler;
	private Handler handler;
	/**
	 * Public and static so other classes can set it; when true at onResume the lists are cleared
	 * and reloaded from page 1.
	 */
	public static boolean isfollowrefresh = false;
	private FreshTimeDBUtil dbUtil = null;

	JiupingApp app = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_three);
		dbUtil = new FreshTimeDBUtil(Personal_threeView.this);
		app = (JiupingApp) getApplication();
		init();
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The progress dialog is dismissed for every message kind, failures included.
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Personal_threeView.this,
							getString(R.string.net_fail));
					// Undoes the increment made by onLoadMore so the next load asks for the same
					// page again; page 1 is never lowered.
					if (PAGE > 1) {
						PAGE--;
					}
					onLoad();
					break;
				case MSG_GET1:
					// When JsonParseUtil.tag is false the batch is ignored and load-more is turned
					// off.
					if (JsonParseUtil.tag) {
						userlist2 = (ArrayList<Userinfos>) msg.obj;
						userlist2_size = userlist2.size();
						// User pages hold 20 rows, so a batch of, say, 13 marks the last page and
						// hides the load-more footer.
						if (userlist2_size < 20) {
							mlistview.setPullLoadEnable(false);
						}
						// Size before appending, so setSelection lands on the first new row: with
						// 20 rows shown, the next page starts at position 20.
						int index = userlist.size();
						for (int i = 0; i < userlist2.size(); i++) {
							userlist.add(userlist2.get(i));
						}
						userlist2 = null;
						if (mlistview.getAdapter() == null) {
							// The adapter receives the tag unchanged for the logged-in user's own
							// list and with "other" appended for someone else's.
							if (uid.equals(logininfo.getUid())) {
								useradp = new Personal_three_listAdapter(
										Personal_threeView.this, userlist,
										mlistview, tag + "");
							} else {
								useradp = new Personal_three_listAdapter(
										Personal_threeView.this, userlist,
										mlistview, tag + "other");
							}
							mlistview.setAdapter(useradp);
						} else {
							useradp.datachanged(userlist);
						}
						mlistview.setSelection(index);
					} else {
						mlistview.setPullLoadEnable(false);
					}

					onLoad();

					break;
				case MSG_GET2:
					if (JsonParseUtil.tag) {
						winelist2 = (ArrayList<WineInfo>) msg.obj;
						winelist2_size = winelist2.size();
						// 判断是否有更多数据。
						if (winelist2_size < 10) {
							mlistview.setPullLoadEnable(false);
						}

						int index = winelist.size();
						for (int i = 0; i < winelist2.size(); i++) {
							winelist.add(winelist2.get(i));
						}
						winelist2 = null;
						// An empty first batch creates no adapter; later batches reuse wineadp
						// once it exists.
						if (winelist.size() > 0 || mlistview.getAdapter() != null) {
							if (mlistview.getAdapter() == null) {
								System.out.println("mlistview.getAdapter()==null");
								wineadp = new Personal_three_winelistAdapter(
										Personal_threeView.this, winelist);
								mlistview.setAdapter(wineadp);
							} else {
								System.out.println("mlistview.getAdapter()==null   else");
								wineadp.datachanged(winelist);
							}
						}
					} else {
						mlistview.setPullLoadEnable(false);
					}

					onLoad();
					break;
				default:
					break;
				}
			};
		};

		// Cleared before the first load so that onResume, which runs right after onCreate, does
		// not start a second load.
		isfollowrefresh = false;
		Tools.setDialog(Personal_threeView.this);
		initThread();
	}

	// 初始化
	private void init() {
		// The tag must be present: it picks the request, the title, the row-click behaviour and
		// the refresh-time key.
		tag = getIntent().getStringExtra("tag");
		uid = getIntent().getStringExtra("uid");
		logininfo = new Logininfo(getApplicationContext());

		userlist = new ArrayList<Userinfos>();
		winelist = new ArrayList<WineInfo>();
		mHandler = new Handler();
		back = (ImageView) findViewById(R.id.person_three_back);
		title = (TextView) findViewById(R.id.person_three_title);
		title.setText(tag);
		mlistview = (XListView) findViewById(R.id.person_three_listview);
		// Pull-to-refresh is off; new data arrives only through load-more at the bottom.
		mlistview.setPullRefreshEnable(false);
		mlistview.setPullLoadEnable(true);
		mlistview.setFooterDividersEnabled(false);

		back.setOnClickListener(this);
		mlistview.setOnItemClickListener(this);
		mlistview.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_three_back:
			// Flags the personal screen for refresh before closing, the same as the back key in
			// onKeyDown.
			app.setPersonalFresh(true);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Only wine rows open a detail page; taps on user rows do nothing here.
		if (tag.equals("关注的酒")) {
			// IsNetWork returns 0 when there is no connection.
			if (Tools.IsNetWork(Personal_threeView.this) != 0) {
				WineInfo wine = (WineInfo) mlistview.getItemAtPosition(arg2);
				// 跳转到酒的详情
				Intent it = new Intent(this,
						WineDetailsView.class);
				it.putExtra("from", "other");
				it.putExtra("id", wine.getWine_cname_id());
				startActivity(it);
			} else {
				Tools.setToast(Personal_threeView.this,
						getString(R.string.net_fail));
			}

		}

	}

	// 网络获取数据
	private void initThread() {
		// The request runs off the main thread; results reach the views only through the handler
		// message.
		new Thread() {
			@Override
			public void run() {
				// Obtained from handler so that sendMessage delivers it to handleMessage on the
				// main thread.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					// 请求粉丝
					if (tag.equals("粉丝")) {
						// The query joins the endpoint with Const.token, the uid of the list
						// owner, the logged-in uid as self, and the page, e.g. "&page=2" on the
						// second load.
						url = "user.fans_list" + Const.token
								+ "&uid=" + uid + "&self="
								+ logininfo.getUid() + "&page=" + PAGE;
						String jsonstr = Net.setNet(url);
						// A null response is treated as a network failure.
						if (jsonstr != null) {
							msg.what = MSG_GET1;
							msg.obj = JsonParseUtil.getUserList(jsonstr);
						} else {
							msg.what = MSG_NET_FAILE;
							msg.what = MSG_NET_FAILE;
						}

						// 请求关注的酒
					} else if (tag.equals("关注的酒")) {
						url = "wine.get_follow_wine_v28"+Const.token + "&uid=" + uid
								+ "&self=" + logininfo.getUid() + "&page=" + PAGE;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET2;
							msg.obj = JsonParseUtil.getfollowWineList(jsonstr);
						} else {
							msg.what = MSG_NET_FAILE;
						}
					} else if (tag.equals("关注的人")) {
						url = "user.follow_list" + Const.token
								+ "&uid=" + uid + "&self="
								+ logininfo.getUid() + "&page=" + PAGE;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET1;
							msg.obj = JsonParseUtil.getUserList(jsonstr);
						} else {
							msg.what = MSG_NET_FAILE;
							msg.what = MSG_NET_FAILE;
						}
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// 默认不刷新
	}

	@Override
	public void onLoadMore() {
		// Waits 1.5 s, then requests the next page; a network failure steps PAGE back.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				PAGE++;
				initThread();
			}
		}, 1500);
	}
	/**
	 * Stops both list indicators, shows the time of the previous load for this tag from
	 * FreshTimeDBUtil, then stores the current time so the next load shows this one.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		if (tag.contains("粉丝")) {//粉丝
			mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Personal_threeView", "fensi")));
			dbUtil.addRecord("Personal_threeView", "fensi", System.currentTimeMillis() + "");
		} else if (tag.equals("关注的酒")) {//关注的酒
			mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Personal_threeView", "guanzhudejiu")));
			dbUtil.addRecord("Personal_threeView", "guanzhudejiu", System.currentTimeMillis() + "");
		} else if (tag.equals("关注的人")) {//关注的人
			mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Personal_threeView", "guanzhuderen")));
			dbUtil.addRecord("Personal_threeView", "guanzhuderen", System.currentTimeMillis() + "");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("isfollowrefresh=="+isfollowrefresh);

		// 判断是否刷新
		if (isfollowrefresh == true) {
			Tools.setDialog(Personal_threeView.this);
			winelist.clear();
			userlist.clear();
			if (wineadp != null) {
				wineadp.datachanged(winelist);
			}
			if (useradp != null) {
				useradp.datachanged(userlist);
			}
			PAGE = 1;
			mlistview.setPullLoadEnable(true);
			initThread();
			isfollowrefresh = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button: it flags the refresh and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.setPersonalFresh(true);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
