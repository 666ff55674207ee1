/*
 * Shows one user's list of wine reviews in a pull-to-refresh XListView, loading pages on a
 * background thread and merging them into the list on the UI thread. initThread picks an endpoint
 * from the title text: titles containing the like-list text use jiuping.like_list with a page
 * number, the rest use jiuping.get_jp_by_uid_v27 with a next_cursor value that get_jp reads back
 * from each response. The worker posts a Message to handler, which appends the batch to winelist,
 * sets pull-to-load from the batch size, chooses between the list and the empty view, and calls
 * onLoad. PAGE, nextId, isfirst and tag are shared between the worker thread and the UI thread.
 * Pull gestures, the refresh broadcast and a successful AddView result all reset or advance these
 * values and then call initThread.
 */
package com.melriNor.ui.testnote;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Testnote_otherView extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Message codes that the worker thread posts to handler.
	 */
	private final static int MSG_NET_FAILE = 0;
	private final static int MSG_GET = 1;
	private final static int ACT_GET = 10;
	/**
	 * Every row shown so far; each fetched batch is appended here, and it is cleared when a first
	 * page arrives.
	 */
	private ArrayList<WineInfo> winelist = null;
	private ArrayList<WineInfo> winelist2 = null;
	/**
	 * Size of the last batch, used to decide whether more pages may exist.
	 */
	private int winelist2_size = 0;

	private LinearLayout layout_no_data;
	private LinearLayout layout_writeWine;

	private XListView mlistview;
	private ImageView back;
	private WineInfo wine;
	private TextView title;
	private TestNotinglistAdapter wineadp;
	private Handler handler;
	private Handler mHandler;
	/**
	 * One-based page number, used only by the like-list endpoint.
	 */
	private int PAGE = 1;
	/**
	 * Cursor for the other endpoint; get_jp overwrites it from each response, so the next
	 * load-more request continues from there.
	 */
	private int nextId = 0;
	/**
	 * In cursor mode, true means the next batch replaces winelist instead of being appended.
	 */
	private boolean isfirst = true;

	private String uid;
	/**
	 * Application object, told to refresh the personal screen when this screen closes.
	 */
	JiupingApp app = null;

	/**
	 * Registered in registerAct and unregistered in onDestroy, so it only receives while the
	 * activity exists.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast reloads from the first page or cursor.
			if (intent.getAction().equals("com.eswine.TESGTNOTE_REFRESH")) {
				PAGE = 1;
				nextId = 0;
				isfirst = true;
				initThread(ACT_GET);
			}
		}
	};
	private String url;
	public String failMessage = null;

	TextView tvView_comment;

	/**
	 * Set by get_jp in cursor mode; handler treats either this or JsonParseUtil.tag as a
	 * successful parse.
	 */
	public boolean tag = false;
	private Logininfo logininfo;
	/**
	 * Stores the last refresh time per list, which onLoad shows in the list header.
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);
	private String titlestr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_other);
		app = (JiupingApp) getApplication();
		init();
		registerAct();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// Runs on the UI thread with the parsed batch in msg.obj.
				case MSG_GET:

					if (JsonParseUtil.tag || tag) {
						winelist2 = (ArrayList<WineInfo>) msg.obj;

						winelist2_size = winelist2.size();
						if (titlestr.contains("收藏的酒评")) {
							if (PAGE == 1) {
								winelist.clear();
							}
							// A batch smaller than the page size (20 here, 10 in cursor mode)
							// means there is nothing more to load. For example, 7 rows disables
							// pull-to-load and 20 rows keeps it on.
							if (winelist2_size < 20) {
								mlistview.setPullLoadEnable(false);
							} else {
								mlistview.setPullLoadEnable(true);
							}
						} else {
							if (isfirst) {
								winelist.clear();
							}
							if (winelist2_size < 10) {
								mlistview.setPullLoadEnable(false);
							} else {
								mlistview.setPullLoadEnable(true);
							}
						}

						// n is the row count before appending, so setSelection(n) below scrolls to
						// position n instead of jumping back to the top.
						int n = winelist.size();
						for (int i = 0; i < winelist2.size(); i++) {
							winelist.add(winelist2.get(i));
						}
						winelist2 = null;
						// The empty view only appears when the list being viewed belongs to the
						// logged-in user.
						if (winelist.size() == 0
								&& uid.equals(logininfo.getUid())) {
							layout_no_data.setVisibility(View.VISIBLE);
							mlistview.setVisibility(View.GONE);

							if (titlestr.equals("我的酒评")) {
								tvView_comment.setText("亲，你还没有写过酒评！");
							} else {
								tvView_comment.setText("亲，你还没有收藏的酒评！");
							}
							mlistview.setPullRefreshEnable(false);
						} else {
							layout_no_data.setVisibility(View.GONE);
							mlistview.setVisibility(View.VISIBLE);

							mlistview.setPullRefreshEnable(true);
							if (titlestr.equals("我的酒评")) {
								// The adapter is rebuilt on every batch. The boolean is true only
								// when the title exactly matches this string.
								wineadp = new TestNotinglistAdapter(
										Testnote_otherView.this, winelist, true,
										"Testnote_otherView");
							} else {
								wineadp = new TestNotinglistAdapter(
										Testnote_otherView.this, winelist,
										false, "Testnote_otherView");
							}
							mlistview.setAdapter(wineadp);
							mlistview.setXListViewListener(Testnote_otherView.this);
							mlistview.setSelection(n);
						}
					} else {
						// A failed parse shows the empty message only for the logged-in user's own
						// list. It then shows a toast and stops further loading.
						if (uid.equals(logininfo.getUid())) {
							layout_no_data.setVisibility(View.VISIBLE);

							if (titlestr.equals("我的酒评")) {
								tvView_comment.setText("亲，你还没有写过酒评！");
							} else {
								tvView_comment.setText("亲，你还没有收藏的酒评！");
							}
							mlistview.setPullRefreshEnable(false);
						}
						Tools.setToast(Testnote_otherView.this,
								JsonParseUtil.failMessage + "");
						mlistview.setPullLoadEnable(false);
					}
					onLoad();
					break;
				// Network failure keeps the current rows and only hides the empty view.
				case MSG_NET_FAILE:
					layout_no_data.setVisibility(View.GONE);
					Tools.setToast(Testnote_otherView.this,
							getString(R.string.net_fail));
					onLoad();
					break;
				default:
					break;
				}
				// Closes the progress dialog that Tools.setDialog opened, for every message type.
				Tools.dismissProgressDialog();
			}
		};
		Tools.setDialog(this);
		initThread(ACT_GET);
	}

	private void registerAct() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.TESGTNOTE_REFRESH");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void init() {
		logininfo = new Logininfo(getApplicationContext());

		winelist = new ArrayList<WineInfo>();
		mHandler = new Handler();
		// uid and title come from the launching Intent. titlestr decides the endpoint, page size
		// and labels throughout.
		uid = this.getIntent().getStringExtra("uid");
		titlestr = this.getIntent().getStringExtra("title");
		back = (ImageView) findViewById(R.id.imageview_back);
		title = (TextView) findViewById(R.id.testnote_title);
		mlistview = (XListView) findViewById(R.id.testnote_listview1);
		mlistview.setFooterDividersEnabled(false);
		title.setText(titlestr);

		// Pull-to-refresh stays off until the first non-empty result turns it on.
		mlistview.setPullRefreshEnable(false);
		mlistview.setPullLoadEnable(true);

		back.setOnClickListener(this);
		title.setOnClickListener(this);
		mlistview.setOnItemClickListener(this);

		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);

		layout_writeWine = (LinearLayout) findViewById(R.id.testnote_writeWine);
		layout_writeWine.setOnClickListener(this);

		tvView_comment = (TextView) findViewById(R.id.textview_my_comment);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			app.setPersonalFresh(true);
			finish();
			break;
		case R.id.testnote_writeWine:
			// Disabled so repeated taps do not open AddView twice; onResume makes it clickable
			// again.
			layout_writeWine.setClickable(false);

			Intent intent = new Intent(this, AddView.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from AddView triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Reloads from the first page, as the refresh broadcast does.
				PAGE = 1;
				nextId = 0;
				isfirst = true;
				initThread(ACT_GET);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

		// Taps do nothing while the list is empty. Without a network connection they show a toast
		// instead of opening the detail screen.
		if (winelist.size() != 0) {

			if (Tools.IsNetWork(getApplicationContext()) == 0) {

				Tools.setToast(Testnote_otherView.this,
						getString(R.string.net_fail));
			} else {
				// Reads the row through the list view, so the tapped position maps to the
				// adapter's item.
				WineInfo wine = (WineInfo) mlistview.getItemAtPosition(arg2);
				Intent it = new Intent(Testnote_otherView.this,
						Testnote_WineDetail.class);
				it.putExtra("id", wine.getId());
				startActivity(it);
			}
		}
	}

	/**
	 * state is not read; the URL depends only on titlestr, uid and the current PAGE or nextId.
	 */
	private void initThread(final int state) {
		new Thread() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				// With no network, MSG_NET_FAILE is posted without making a request. A null
				// response string is handled the same way.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					if (titlestr.contains("收藏的酒评")) {
						// Like-list mode pages with PAGE, and the response is parsed by
						// JsonParseUtil.get_jp.
						url = "jiuping.like_list" + Const.token
								+ "&uid=" + uid + "&self=" + uid + "&page="
								+ PAGE;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET;
							msg.obj = JsonParseUtil.get_jp(jsonstr,
									Testnote_otherView.this);
						} else {
							msg.what = MSG_NET_FAILE;
						}
					} else {
						// Cursor mode sends nextId, for example next_cursor=0 on the first
						// request, and parses with this class's get_jp.
						url = "jiuping.get_jp_by_uid_v27" + Const.token
								+ "&uid=" + uid + "&self=" + uid
								+ "&next_cursor=" + nextId;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET;
							msg.obj = get_jp(jsonstr, Testnote_otherView.this);
						} else {
							msg.what = MSG_NET_FAILE;
						}
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds WineInfo rows from rst.data and stores rst.next_cursor in nextId as a side effect. On
	 * any exception it sets tag false and failMessage, and returns the rows parsed before the
	 * failure (possibly none) instead of null.
	 */
	public ArrayList<WineInfo> get_jp(String jsonstr, Context context) {
		ArrayList<WineInfo> wine = null;
		JSONObject obj = null;
		try {
			wine = new ArrayList<WineInfo>();
			obj = new JSONObject(jsonstr);
			JSONObject rstObj = obj.getJSONObject("rst");
			// For example, a next_cursor of "35" sets nextId to 35 for the following request. A
			// non-numeric value throws and takes the catch path.
			nextId = Integer.valueOf(rstObj.getString("next_cursor"));
			if (nextId == 0 && isfirst == false) {

				isfirst = false;
			}

			// A missing or empty data array yields an empty list with tag still true.
			if (rstObj.has("data") && rstObj.getJSONArray("data").length() > 0) {
				JSONArray winearray = rstObj.getJSONArray("data");

				int n = winearray.length();

				for (int i = 0; i < n; i++) {

					JSONObject objs = winearray.getJSONObject(i);

					WineInfo wineinfo = new WineInfo();
					wineinfo.setUser_uid(objs.getString("uid"));
					wineinfo.setUser_nick(objs.getString("nickname"));
					wineinfo.setUser_avatar(objs.getString("avatar_url"));
					wineinfo.setUser_mid(objs.getString("m_id"));
					wineinfo.setId(objs.getString("id"));
					wineinfo.setTid(objs.getString("tid"));
					wineinfo.setWine_name(objs.getString("wine_name"));
					wineinfo.setWine_e_name(objs.getString("wine_e_name"));
					wineinfo.setWine_time(objs.getString("format_time"));
					wineinfo.setWine_content(objs.getString("content"));
					wineinfo.setWine_from(objs.getString("from"));
					wineinfo.setWine_score(objs.getString("wine_score"));
					wineinfo.setWine_replys(objs.getString("replys"));
					wineinfo.setWine_year(objs.getString("wine_year"));
					// Missing optional fields get defaults: price becomes "-1" and wine_cname_id
					// becomes "0". have_praised and praise_num are simply left unset.
					if (objs.has("price")) {
						wineinfo.setPrice(objs.getString("price"));
					} else {
						wineinfo.setPrice("-1");
					}

					if (objs.has("wine_cname_id")) {
						wineinfo.setWine_cname_id(objs
								.getString("wine_cname_id"));
					} else {
						wineinfo.setWine_cname_id("0");
					}
					if (objs.has("have_praised")) {
						wineinfo.setIs_praised(objs.getString("have_praised"));
					}
					if (objs.has("praise_num")) {
						wineinfo.setWine_praises(Integer.valueOf(objs
								.getString("praise_num")));
					}
					// These fields are required; if any one is absent, getString throws and
					// parsing stops at this row.
					wineinfo.setHave_price(objs.getString("have_price"));
					wineinfo.setWine_likes(objs.getString("likes"));
					wineinfo.setUser_auth_per(objs.getString("auth_per"));
					wineinfo.setUser_auth_exp(objs.getString("auth_exp"));
					wineinfo.setUser_level(objs.getString("level"));
					wineinfo.setHas_video(objs.getString("has_video"));

					// 图片数组的键可能是 img 或 img_data
					String imgKey = "";
					if (objs.has("img")) {

						imgKey = "img";
					} else if (objs.has("img_data")) {

						imgKey = "img_data";
					}
					// Each image object must supply both an original URL and a w100 URL. When
					// there are no images, only the thumbnail list is set, to null.
					if (objs.has(imgKey)
							&& objs.getJSONArray(imgKey).length() != 0) {

						JSONArray imgarray = objs.getJSONArray(imgKey);
						ArrayList<String> imglistorg = new ArrayList<String>();
						ArrayList<String> imglist100 = new ArrayList<String>();
						for (int j = 0; j < imgarray.length(); j++) {
							JSONObject imgobjs = imgarray.getJSONObject(j);
							imglistorg.add(imgobjs.getString("img_url_ori"));
							imglist100.add(imgobjs.getString("img_url_w100"));
						}
						wineinfo.setWine_imageorg(imglistorg);
						wineinfo.setWine_image100(imglist100);
					} else {
						wineinfo.setWine_image100(null);
					}

					wine.add(wineinfo);
				}
			}
			// Reached only when every row parsed.
			tag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}

		return wine;

	}

	@Override
	public void onLoadMore() {

		// Waits 1.5 seconds on the main thread before fetching. Like-list mode moves to the next
		// page; cursor mode sets isfirst false so the batch is appended, with nextId already
		// advanced by get_jp.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (titlestr.contains("收藏的酒评")) {
					PAGE += 1;
				} else {
					isfirst = false;
				}
				initThread(ACT_GET);

			}

		}, 1500);

	}

	@Override
	public void onRefresh() {

		// Resets to the first page or to cursor 0 after the same delay, so the next batch replaces
		// the list.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (titlestr.contains("收藏的酒评")) {
					PAGE = 1;
				} else {
					nextId = 0;
					isfirst = true;
				}
				initThread(ACT_GET);
			}

		}, 1500);

	}

	/**
	 * Stops both pull indicators after every load. It reads the stored time before writing the
	 * current one, so the header shows the previous refresh time.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();

		if (titlestr.contains("收藏的酒评")) {

			mlistview.setRefreshTime2(Tools
					.friendly_time(dbUtil.findLastTime("Testnote_otherView",
							"woxihuandejiuping")));
			dbUtil.addRecord("Testnote_otherView", "woxihuandejiuping",
					String.valueOf(System.currentTimeMillis()));
		} else {
			mlistview.setRefreshTime2(Tools
					.friendly_time(dbUtil.findLastTime("Testnote_otherView",
							"wodejiuping")));
			dbUtil.addRecord("Testnote_otherView", "wodejiuping",
					String.valueOf(System.currentTimeMillis()));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the write button that onClick disabled before starting AddView.
		layout_writeWine.setClickable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key does the same as the back image: it flags the personal screen for refresh,
		// then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.setPersonalFresh(true);
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
