/*
 * Shows one of three paginated comment lists, chosen by the "tag" intent extra: replies the user
 * received ("我收到的评论"), replies the user sent ("我发出的评论"), or any tag containing "评论列表", which lists
 * the comments on one wine. initThread fetches the current page on a worker thread and posts a
 * message to handler, which merges the page into replylist or commentlist, rebinds a fresh adapter
 * and scrolls to the first new row. XListView pull gestures reset or advance PAGE and next_cursor
 * before calling initThread again. onLoad ends the gesture animations and stamps a per-tag refresh
 * time in FreshTimeDBUtil.
 */
package com.melriNor.ui.personal;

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
import com.melriNor.adapter.Comment_listAdapter;
import com.melriNor.adapter.Personal_listAdapter;
import com.melriNor.adapter.Personal_listAdapter2;
import com.melriNor.been.CommentInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ReplyInfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Personal_listView extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private static final int ACT_GET = 10;
	/**
	 * Message codes set by initThread: MSG_GET1 for sent replies, MSG_GET2 for received replies,
	 * MSG_GET3 for a wine's comment list, and MSG_NET_FAILE when there is no network or Net.setNet
	 * returns null.
	 */
	private static final int MSG_GET1 = 1;
	private static final int MSG_GET2 = 2;
	private static final int MSG_GET3 = 3;
	private static final int MSG_NET_FAILE = 0;
	/**
	 * replylist accumulates every page shown so far; replylist2 holds only the newest page until
	 * the handler copies it in and nulls it.
	 */
	private ArrayList<ReplyInfo> replylist = null;
	private ArrayList<ReplyInfo> replylist2 = null;
	private ArrayList<CommentInfo> commentlist = null;
	private ArrayList<CommentInfo> commentlist2 = null;
	private Personal_listAdapter adp;
	private Personal_listAdapter2 adp2;
	private Comment_listAdapter commentadp;
	private Logininfo logininfo;
	
	private LinearLayout layout_no_data,layout_writeWine;
	private TextView tvView_comment;
	private WineInfo wine;
	private int replylist2_size = 0;

	
	private XListView mlistview,mlistview2;
	private ImageView back,btcommemt;
	private String url;
	private Handler mHandler,handler;
	private TextView title;
	/**
	 * One-based page number used only by the two reply modes; comment mode pages by next_cursor
	 * instead.
	 */
	private int PAGE = 1;
	private String tag = "";
	private String uid = "", tid = "";
	private FreshTimeDBUtil dbUtil = null;
	private JiupingApp app = null;
	private View  numview;
	private TextView totaltv;
	/**
	 * Written by get_jpComment on the worker thread, then read by the handler (total) and by the
	 * next comment-list request (next_cursor).
	 */
	int next_cursor = 0,total = 0;
	/**
	 * True means the next MSG_GET3 result replaces commentlist instead of being appended to it.
	 */
	private boolean isfirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_three);
		dbUtil = new FreshTimeDBUtil(this);
		app = (JiupingApp) getApplication();
		init();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, including failures, dismisses the progress dialog opened by
				// Tools.setDialog in onCreate.
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					layout_no_data.setVisibility(View.GONE);
					Tools.setToast(Personal_listView.this, getString(R.string.net_fail));
					// onLoad stops the refresh and load-more animations whatever the outcome.
					onLoad();
					break;
				case MSG_GET1:
					// When JsonParseUtil.tag is false the list is left as it is and both pull
					// gestures are switched off.
					if (JsonParseUtil.tag) {
						// Page 1 comes from the first load or a pull-to-refresh, so the old rows
						// are dropped before the new page is merged.
						if(PAGE==1){
							replylist.clear();
						}
						layout_no_data.setVisibility(View.GONE);
						replylist2 = (ArrayList<ReplyInfo>) msg.obj;
						replylist2_size = replylist2.size();
						// A page shorter than 20 rows is taken as the last one; for example, 13
						// sent replies switch load-more off.
						if (replylist2_size < 20) {
							mlistview.setPullLoadEnable(false);
						}
						// p1 is the old row count, so setSelection(p1) lands on the first new row;
						// after 20 rows plus 20 more it selects row 20.
						int p1 = replylist.size();
						for (int i = 0; i < replylist2.size(); i++) {
							replylist.add(replylist2.get(i));
						}
						replylist2 = null;
						if (replylist.size() == 0) {
							layout_no_data.setVisibility(View.VISIBLE);
							if(tag.equals("我收到的评论")){
								tvView_comment.setText("亲，你还没有收到评论！");
							}else{
								tvView_comment.setText("亲，你还没有发过评论！");
							}
							// Unlike the received-replies case, an empty sent list also turns
							// pull-to-refresh off.
							mlistview.setPullRefreshEnable(false);
						} else {
							layout_no_data.setVisibility(View.GONE);
							adp = new Personal_listAdapter(Personal_listView.this,replylist);
							mlistview.setAdapter(adp);
							mlistview.setXListViewListener(Personal_listView.this);
							mlistview.setSelection(p1);
						}
					}else{
						mlistview.setPullLoadEnable(false);
						mlistview.setPullRefreshEnable(false);
					}
					onLoad();
					break;
				case MSG_GET2:
					if (JsonParseUtil.tag) {
						if(PAGE==1){
							replylist.clear();
						}
						layout_no_data.setVisibility(View.GONE);
						replylist2 = (ArrayList<ReplyInfo>) msg.obj;
						replylist2_size = replylist2.size();
						// Received replies use a page-size threshold of 10 instead of 20.
						if (replylist2_size < 10) {
							mlistview.setPullLoadEnable(false);
						}
						int p1 = replylist.size();
						for (int i = 0; i < replylist2.size(); i++) {
							replylist.add(replylist2.get(i));
						}
						replylist2 = null;
						if (replylist == null || replylist.size() == 0) {
							layout_no_data.setVisibility(View.VISIBLE);
							if(tag.equals("我收到的评论")){
								tvView_comment.setText("亲，你还没有收到评论！");
							}else{
								tvView_comment.setText("亲，你还没有发过评论！");
							}
						} else {
							layout_no_data.setVisibility(View.GONE);
							adp2 = new Personal_listAdapter2(Personal_listView.this, replylist);
							mlistview.setAdapter(adp2);
							mlistview.setXListViewListener(Personal_listView.this);
							mlistview.setSelection(p1);
						}
					}else{
						mlistview.setPullLoadEnable(false);
						mlistview.setPullRefreshEnable(false);
					}
					onLoad();
					break;
				case MSG_GET3:
					if (JsonParseUtil.tag) {
						// total was already set by get_jpComment before this message was posted.
						totaltv.setText(total + "");
						// Comment mode decides replacement by isfirst rather than PAGE, because
						// its paging runs on next_cursor.
						if(isfirst){
							commentlist.clear();
						}
						commentlist2 = (ArrayList<CommentInfo>) msg.obj;
						if (commentlist2.size() < 10) {
							mlistview.setPullLoadEnable(false);
						}
						int p1 = commentlist.size();
						for (int i = 0; i < commentlist2.size(); i++) {
							commentlist.add(commentlist2.get(i));
						}
						commentlist2 = null;
						// Comment mode has no empty-state view; an empty list just shows an empty
						// adapter.
						commentadp = new Comment_listAdapter(Personal_listView.this, commentlist);
						mlistview.setAdapter(commentadp);
						mlistview.setXListViewListener(Personal_listView.this);
						mlistview.setSelection(p1);
					}else{
						mlistview.setPullLoadEnable(false);
						mlistview.setPullRefreshEnable(false);
					}
					onLoad();
					break;
				default:
					break;
				}
			}
		};
		Tools.setDialog(this);
		initThread();
	}
	private void init() {
		tag = getIntent().getStringExtra("tag");
		numview = findViewById(R.id.person_three_totalview);
		totaltv = (TextView) findViewById(R.id.person_three_total);
		btcommemt = (ImageView) findViewById(R.id.person_three_comment);
		mlistview = (XListView) findViewById(R.id.person_three_listview);
		mlistview.setFooterDividersEnabled(false);
		mlistview.setDividerHeight(0);
		mlistview.setPullLoadEnable(true);
		mlistview.setVisibility(View.VISIBLE);
		mlistview.setPullRefreshEnable(true);
		// contains() matches any tag holding "评论列表", while the two reply modes need an exact
		// equals() match elsewhere.
		if(tag.contains("评论列表")){
			registerAct();
			numview.setVisibility(View.VISIBLE);
			btcommemt.setVisibility(View.VISIBLE);
			// Comment mode reads the wine id into tid and shows the total counter and compose
			// button; the reply modes read uid instead.
			tid = getIntent().getStringExtra("wineid");
		}else{
			numview.setVisibility(View.GONE);
			btcommemt.setVisibility(View.GONE);
			uid = getIntent().getStringExtra("uid");
		}
		logininfo = new Logininfo(getApplicationContext());
		replylist = new ArrayList<ReplyInfo>();
		commentlist = new ArrayList<CommentInfo>();
		mHandler = new Handler();
		back = (ImageView) findViewById(R.id.person_three_back);
		layout_no_data =(LinearLayout) findViewById(R.id.layout_no_data);
		layout_writeWine = (LinearLayout) findViewById(R.id.layout_writeWine);
		layout_writeWine.setOnClickListener(this);
		tvView_comment = (TextView) findViewById(R.id.textview_my_comment);
		title = (TextView) findViewById(R.id.person_three_title);
		title.setText(tag);
		back.setOnClickListener(this);
		btcommemt.setOnClickListener(this);

		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row clicks open the wine detail only in the reply modes, and only when the
				// network is up.
				if (!tag.contains("评论列表")) {
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					Tools.setToast(Personal_listView.this, getString(R.string.net_fail));
				} else {
					ReplyInfo reply = ((ReplyInfo) mlistview.getItemAtPosition(arg2));
					String content = reply.getContent();
					// A reply whose content carries the deleted-topic marker shows a toast instead
					// of opening a detail screen.
					if (content
							.contains("该主题内容已被删除")) {
						Tools.setToast(Personal_listView.this, "该主题内容已被删除!");
					} else {
						Intent it = new Intent(Personal_listView.this,
								Testnote_WineDetail.class);
						it.putExtra("id", reply.getId());
						startActivity(it);
					}
				}
				}
			}
		});
	}
	/** Registered in comment mode only, so it stays null in the other modes. */
	private Myreceiver myreceiver;
	private void registerAct() {
		myreceiver = new Myreceiver();
		IntentFilter filter1 = new IntentFilter("com.eswine.COMMENT_REFFESH");
		registerReceiver(myreceiver, filter1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only in comment mode, so this check avoids unregistering one that
		// was never registered.
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
	}
	// Reloads the comment list from the start when a refresh broadcast arrives.
	class Myreceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the cursor and isfirst so the reload replaces the list with the first comment
			// page.
			if(intent.getAction().equals("com.eswine.COMMENT_REFFESH")){
				next_cursor = 0;
				isfirst = true;
				initThread();
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_three_back:
			// Sets the app-wide personal refresh flag before closing, the same step onKeyDown
			// takes for the hardware back key.
			app.setPersonalFresh(true);
			finish();
			break;
		case R.id.layout_writeWine:
			Intent intent = new Intent(this, AddView.class);
			// Request code 0 is matched in onActivityResult, which reloads the list when the
			// result is RESULT_OK.
			startActivityForResult(intent, 0);
			break;
		case R.id.person_three_comment:
			// An empty member id counts as logged out and sends the user to LoginActivity instead
			// of CommentView.
			if (!logininfo.getMid().equals("")) {
				Intent it3 = new Intent(getApplicationContext(),
						CommentView.class);
				it3.putExtra("tid", tid);
				it3.putExtra("replyId", "");
				startActivity(it3);
			} else {
				Tools.setToast(this, "您还未登录，请先登录！");
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				initThread();
				break;
			default:
				break;
			}
		}
	}
	private void initThread() {
		// Each call starts a new thread, and every run posts exactly one message to handler.
		new Thread() {

			@Override
			public void run() {
				// Message.what starts at 0, which equals MSG_NET_FAILE, so a tag matching none of
				// the three branches ends in the network-failure toast.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					if(tag.equals("我收到的评论")){
					// The request path is the API method name, then Const.token, then query
					// parameters; both reply modes send uid and PAGE.
					url = "weibo.reply_input"
							+ Const.token
							+ "&uid="
							+ uid
							+ "&page=" + PAGE;
					msg.what = MSG_GET2;
					String jsonstr = Net.setNet(url);
					if (jsonstr != null) {
						msg.obj = JsonParseUtil.getSend_reply(jsonstr);
					} else {
						msg.what = MSG_NET_FAILE;
					}
				}else if (tag.equals("我发出的评论")) {
					msg.what = MSG_GET1;
					url = "weibo.reply_output"
							+ Const.token
							+ "&uid="
							+ uid
							+ "&page=" + PAGE;
					String jsonstr = Net.setNet(url);
					if (jsonstr != null) {
						msg.obj = JsonParseUtil.getSend_reply(jsonstr);
					} else {
						msg.what = MSG_NET_FAILE;
					}
				} else if (tag.contains("评论列表")) {
					msg.what = MSG_GET3;
					// The comment list sends the wine id and the cursor returned by the previous
					// response, starting from 0.
					url = "weibo.reply_list_v28"
							+ Const.token + "&id="+tid
							+"&next_cursor="+next_cursor;
					String jsonstr = Net.setNet(url);
					if (jsonstr != null) {
						msg.obj = get_jpComment(jsonstr);
					} else {
						msg.what = MSG_NET_FAILE;
					}
				}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	// Parses the comment list and updates total and next_cursor.
	public ArrayList<CommentInfo> get_jpComment(String jsonstr) {
		JSONObject jsonObj;
		JSONObject item;
		// The list is created before parsing, so on any exception the method returns the items
		// parsed so far, possibly none, instead of null.
		ArrayList<CommentInfo> list = null;
		try {
			list = new ArrayList<CommentInfo>();
			jsonObj = new JSONObject(jsonstr);
			// The payload is unwrapped from "rst" when that key is present and non-empty;
			// otherwise the top-level object is read directly.
			if (jsonObj.has("rst")) {
				if (!jsonObj.getString("rst").equals("")
						&& jsonObj.getString("rst") != null) {
					jsonObj = jsonObj.getJSONObject("rst");
				}
			}
			// A missing or non-numeric total or next_cursor throws here, which leaves the list
			// empty and skips the data array.
			total =Integer.valueOf(jsonObj.getString("total"));
			next_cursor = Integer.valueOf(jsonObj.getString("next_cursor"));
			if (next_cursor==0&&!isfirst) {
				isfirst = false;
			}
			// A missing or empty "data" array yields an empty list, so load-more is switched off
			// in the handler.
			if (jsonObj.has("data") && jsonObj.getJSONArray("data").length() != 0) {
				JSONArray array = jsonObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					item = array.getJSONObject(i);
					CommentInfo comment = new CommentInfo();
					comment.setUid(item.getString("uid"));
					comment.setNickname(item.getString("nickname"));
					comment.setAvatar(item.getString("avatar_url"));
					comment.setMid(item.getString("m_id"));
					comment.setTo_uid(item.getString("to_uid"));
					comment.setId(item.getString("id"));
					comment.setRoot_topic_id(item.getString("root_topic_id"));
					comment.setTo_reply_id(item.getString("to_reply_id"));
					comment.setTime(item.getString("format_time"));
					comment.setContent(item.getString("content"));
					list.add(comment);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	@Override
	public void onRefresh() {
		// The reload is delayed by one second on the main-thread mHandler before the worker thread
		// is started.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresh resets both paging schemes, so the next result replaces the rows in
				// every mode.
				isfirst = true;
				PAGE = 1;
				next_cursor = 0;
				initThread();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reply modes move to the next PAGE; comment mode reuses the next_cursor saved
				// from the last response.
				isfirst = false;
				PAGE += 1;
				initThread();
			}
		}, 1000);
	}
	/**
	 * The label shows the previously stored time before the current time is written, so it reports
	 * the last load before this one.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		if (tag.equals("我收到的评论")) {
			mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
					"Personal_listView", "shoudaodepinglun")));
			dbUtil.addRecord("Personal_listView", "shoudaodepinglun",
					String.valueOf(System.currentTimeMillis()));
		} else if (tag.equals("我发出的评论")) {
			mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
					"Personal_listView", "fachudepinglun")));
			dbUtil.addRecord("Personal_listView", "fachudepinglun",
					String.valueOf(System.currentTimeMillis()));
		} else {
			mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
					"Personal_listView", "quanbupinglun")));
			dbUtil.addRecord("Personal_listView", "quanbupinglun",
					String.valueOf(System.currentTimeMillis()));
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = true;
		// The back key is always consumed and returns true after finishing, just like the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.setPersonalFresh(true);
			finish();
		} else {
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}
}
