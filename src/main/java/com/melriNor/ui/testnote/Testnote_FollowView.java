/*
 * Shows the signed-in user's followed tasting notes in a pull-to-refresh list. When that list is
 * empty, it shows recommended wines with follow buttons instead. Network calls run on plain
 * threads and post Messages: initThread fills the followed list through handler, while initData,
 * guanzhu and guanzhu_quxiao report to handler_gz. PAGE3, winelist2_size and freshEnd are shared
 * between the list callbacks and handler. onLoad has to run after each load to stop the list's
 * spinners and reset freshEnd. onCreate builds the views in init and creates handler before the
 * first initThread call, because handler reads mlistview3 and winelist_follow.
 */
package com.melriNor.ui.testnote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.adapter.TestnoteNoGuanZhuAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Wine;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in init as both the item-click listener and the XListView refresh and load-more
 * listener, so every list gesture lands in this class.
 */
public class Testnote_FollowView extends BaseActivity implements
		AdapterView.OnItemClickListener,XListView.IXListViewListener {
	/**
	 * Set in onCreate and returned by getInstance, so Testnote_MainView.refreshData can reach this
	 * tab; it stays null until this activity is created.
	 */
	public static Testnote_FollowView instance = null;
	private Handler handler;
	private XListView mlistview3;
	private WineInfo wine;
	private Logininfo logininfo;
	private String uid = "";
	private Handler mHandler;

	private TestNotinglistAdapter wineadp;
	/**
	 * The adapter in init is built on this same list instance, so handler clears it and appends to
	 * it instead of assigning a new list.
	 */
	private ArrayList<WineInfo> winelist_follow = null;
	private ArrayList<WineInfo> winelist2 = null;
	/**
	 * Row count of the last page received; onLoadMore treats fewer than 10 as the final page.
	 */
	private int winelist2_size = 0;
	/**
	 * Page number sent in the follow request, starting at 1; refresh and a uid change reset it to
	 * 1, and onLoadMore increments it.
	 */
	private int PAGE3 = 1;
	private String url;

	FreshTimeDBUtil dbUtil = null;
	/**
	 * False while a header refresh is pending; refreshData ignores calls until onLoad sets it back
	 * to true.
	 */
	private boolean freshEnd = true;
	private LinearLayout layout_no_data_follow;

	private ListView listView_guanzhu;//门店帐户未关注的搜索出来的酒评
	
	/**
	 * MSG_NET_FAILE and MSG_GET3 go to handler; ACT_GET goes to handler_gz, which also uses the
	 * literal codes 2 and 3 for follow and unfollow results.
	 */
	private final static int MSG_NET_FAILE = 0;
	private static final int MSG_GET3 = 3;
	private final static int ACT_GET = 1;

	String url_tuijian = "user.wine_list_by_recommend";// 推荐的酒评
	String url_guanzhu = "wine.follow_wine";// 关注
	String url_guanzhu_quxiao = "wine.unfollow_wine";// 取消关注
	TestnoteNoGuanZhuAdapter adapter;
	/**
	 * Recommended wines shown in listView_guanzhu; guanzhu and guanzhu_quxiao toggle each Wine's
	 * follow flag in place.
	 */
	List<Wine> list = new ArrayList<Wine>();
	JiupingApp app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_follow);
		instance = this;
		app = (JiupingApp) getApplication();
		dbUtil = new FreshTimeDBUtil(this);
		init();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Load-more is turned off, and onLoad still runs so the header and footer spinners
				// stop.
				case MSG_NET_FAILE:
					Tools.setToast(Testnote_FollowView.this,getString(R.string.net_fail));
					mlistview3.setPullLoadEnable(false);
					onLoad();
					break;

				case MSG_GET3:
					// The parse flag and fail message were captured with this result in the worker thread.
					if (msg.arg1 == 1) {
						// A first-page result replaces the rows and later pages append; for
						// example, with PAGE3 = 2 the 10 rows already shown stay and the new ones
						// follow.
						if (PAGE3 == 1) {
							winelist_follow.clear();
						}
						winelist2 = (ArrayList<WineInfo>) msg.obj;
						winelist2_size = winelist2.size();

						// Fewer than 10 rows means no further page: 7 rows hides load-more, while
						// exactly 10 keeps it.
						if (winelist2_size < 10) {
							mlistview3.setPullLoadEnable(false);
						} else {
							mlistview3.setPullLoadEnable(true);
						}

						for (int i = 0; i < winelist2.size(); i++) {
							winelist_follow.add(winelist2.get(i));
						}

						winelist2 = null;
						// An empty followed list hides the list, shows the no-data layout and
						// requests recommendations, whose result arrives on handler_gz.
						if (winelist_follow.size() == 0) {
							mlistview3.setVisibility(View.GONE);
							layout_no_data_follow.setVisibility(View.VISIBLE);
							mlistview3.setPullRefreshEnable(false); // 如果没有关注则关闭下拉
							initData(url_tuijian);//加载推荐
						} else {
							layout_no_data_follow.setVisibility(View.GONE);
							mlistview3.setPullRefreshEnable(true);
						}
					} else {
						Tools.setToast(Testnote_FollowView.this,
								msg.getData().getString("failMessage"));
						mlistview3.setPullLoadEnable(false);
					}
					// The list is shown again on failure or when it has rows, so it stays hidden
					// only after a successful empty result.
					if (msg.arg1 != 1 || winelist_follow.size() != 0) {
						mlistview3.setVisibility(View.VISIBLE);
					}
					onLoad();

					break;
				default:
					break;
				}
				// Runs after every message type, so the dialog opened before the request is closed
				// on failure too.
				Tools.dismissProgressDialog();
			}
		};
		// Tools.dismissProgressDialog at the end of handler closes this dialog after the first
		// load.
		Tools.setDialog(getParent());
		initThread(1);
	}

	public static Testnote_FollowView getInstance() {
		return instance;
	}

	private void init() {
		Const.isTestnote_refresh = false;
		logininfo = new Logininfo(getApplicationContext());
		uid = logininfo.getUid();
		winelist_follow = new ArrayList<WineInfo>();
		
		mHandler = new Handler();
		layout_no_data_follow = (LinearLayout) findViewById(R.id.layout_no_data_follow);
		mlistview3 = (XListView) findViewById(R.id.testnote_listview3);
		listView_guanzhu = (ListView) findViewById(R.id.listview_wine_no_guanzhu);
		
		wineadp = new TestNotinglistAdapter(this, winelist_follow, false);
		mlistview3.setAdapter(wineadp);
		mlistview3.setXListViewListener(this);
		mlistview3.setPullLoadEnable(false);
		mlistview3.setFooterDividersEnabled(false);//删除脚部分割线
		mlistview3.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks do nothing while the followed list is empty.
		if (winelist_follow.size() != 0) {
			if (Tools.IsNetWork(getApplicationContext()) == 0) {
				Tools.setToast(Testnote_FollowView.this,
						getString(R.string.net_fail));
			} else {
				// Reads the item through the list view rather than winelist_follow, so ListView
				// maps the position to the adapter item, which accounts for any header rows.
				WineInfo wine = (WineInfo) mlistview3
						.getItemAtPosition(position);
				Intent it = new Intent(this, Testnote_WineDetail.class);
				it.putExtra("id", wine.getId());
				startActivity(it);

				MobclickAgent.onEvent(this, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL");
			}
		}
	}

	/**
	 * Always sends one message to handler: MSG_NET_FAILE when offline or the response is null,
	 * otherwise MSG_GET3. Only state 1 builds a request; any other state sends a message with what
	 * left at 0, which handler treats as a network failure.
	 */
	private void initThread(final int state) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (state) {
					case 1:
						// uid and PAGE3 are read when the thread runs, so a PAGE3 change made
						// before it starts is picked up.
						url = "jiuping.get_follow_wine_jp"
								+ Const.token + "&uid=" + uid + "&page="
								+ PAGE3;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET3;
							// JsonParseUtil reports its outcome through static tag and failMessage
							// fields, so the parse and both reads are held together under the
							// class lock.
							synchronized (JsonParseUtil.class) {
								msg.obj = JsonParseUtil.get_jp(jsonstr,
										Testnote_FollowView.this);
								msg.arg1 = JsonParseUtil.tag ? 1 : 0;
								Bundle data = new Bundle();
								// Concatenating "" stores a null failMessage as the text "null".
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
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		// After 1.5 seconds, fetches the next page only if the last page was full; otherwise it
		// shows a last-item toast and turns load-more off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (winelist2_size < 10) {
					Toast.makeText(Testnote_FollowView.this, "已是最后一条！",Toast.LENGTH_SHORT).show();
					mlistview3.setPullLoadEnable(false);
				} else {
					PAGE3++;
					initThread(1);
				}
			}
		}, 1500);
	}

	/**
	 * Starts a header refresh only when none is pending, so repeated calls have no effect until
	 * onLoad resets freshEnd.
	 */
	public void refreshData() {
		if (freshEnd) {
			freshEnd = false;
			mlistview3.startHeaderRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// A pull refresh also clears freshEnd, which blocks refreshData until this load finishes.
		freshEnd = false;// 是否可以刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Going back to page 1 makes handler clear the rows before adding the result.
				PAGE3 = 1;
				initThread(1);
			}
		}, 1000);
	}

	/**
	 * Stops both spinners. The label shows the time recorded by the previous load, and only then
	 * is the current time stored, so each label shows when the load before it finished.
	 */
	private void onLoad() {
		mlistview3.stopRefresh();
		mlistview3.stopLoadMore();
		mlistview3.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("TestnoteView", "wine_follow")));

		dbUtil.addRecord("TestnoteView", "wine_follow", String.valueOf(System.currentTimeMillis()));
		freshEnd = true;
	}

	/**
	 * 推荐的酒评
	 * @param url
	 */
	private void initData(final String url) {
		// When offline, no request is sent and handler_gz gets no message.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(Testnote_FollowView.this, getString(R.string.net_fail));
		} else {
			new Thread(new Runnable() {
				public void run() {
					// The recommend method is sent with no extra parameters; a null result is
					// still posted.
					String result = Net.setNet(MyUtil.getMethodParetemsUrl(url, null));
					Message msg = Message.obtain();
					msg.what = ACT_GET;
					msg.obj = result;
					handler_gz.sendMessage(msg);
				}
			}).start();

		}
	}

	private Handler handler_gz = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACT_GET:
				String result = (String) msg.obj;
				try {
					// A null response becomes "{}", which has no rst key, so the old
					// recommendations stay and the adapter is rebuilt with them.
					JSONObject object = new JSONObject(result != null ? result : "{}");
					if (object.has("rst")) {
						// Only errno "0" replaces the list; any other errno keeps the previous
						// recommendations.
						if (object.getString("errno").equals("0")) {
							if (list != null) {
								list.clear();
							}
							JSONArray array = object.getJSONArray("rst");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object2 = array.getJSONObject(i);
								Wine wine = new Wine();
								wine.setPrice(object2.getString("price"));
								wine.setImg(object2.getString("img"));
								wine.setCname(object2.getString("cname"));
								wine.setWinename_id(object2.getString("winename_id"));
								wine.setFname(object2.getString("fname"));
								wine.setAvg_score(object2.getString("wine_score"));
								wine.setComment_num(object2.getString("comment_num"));
								// Every recommended wine starts as not followed.
								wine.setContention(false);
								list.add(wine);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 以下代码得在获取到数据后才能执行
				
				adapter = new TestnoteNoGuanZhuAdapter(Testnote_FollowView.this, list);
				listView_guanzhu.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			// Result of guanzhu: flag "0" shows a failure toast, and any other rst value redraws
			// the rows, which read the follow flag the worker already set.
			case 2:
				String flag = (String) msg.obj;
				if (flag.equals("0")) {
					Toast.makeText(Testnote_FollowView.this, "关注失败!", Toast.LENGTH_SHORT).show();
				} else {
					adapter.notifyDataSetChanged();
				}

				break;
			// Result of guanzhu_quxiao: the rows are redrawn only when rst is "true", though the
			// worker has already cleared the follow flag.
			case 3:
				String flag2 = (String) msg.obj;
				if (flag2.equals("true")) {

					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			Tools.dismissProgressDialog();

			// 只要关注或者取关，都要发通知通知关注列表更新
			app.setPersonalFresh(true);
		}
	};

	/**
	 * 关注
	 * 
	 * @param wine
	 */
	public void guanzhu(final Wine wine) {
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(Testnote_FollowView.this, getString(R.string.net_fail));
		} else {
			Tools.setDialog(getParent());
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = Net.setNet(getUrl(url_guanzhu,new Logininfo(Testnote_FollowView.this).getUid(), wine.getWinename_id(), "1"));// type传1
					// flag stays "0" after a null response, a parse error or a missing rst, so
					// handler_gz treats all of these as a failed follow.
					String flag = "0";
					if (result != null) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.has("rst")) {
								flag = object.getString("rst");
								// The wine is marked followed only when rst is not "0".
								if (!flag.equals("0")) {
									wine.setContention(true);//加关注
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = flag;
					handler_gz.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 取消关注
	 * 
	 * @param wine
	 */
	public void guanzhu_quxiao(final Wine wine) {
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(Testnote_FollowView.this, getString(R.string.net_fail));
		} else {
			Tools.setDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = Net.setNet(getUrl(url_guanzhu_quxiao,new Logininfo(Testnote_FollowView.this).getUid(), wine.getWinename_id(), "1"));// type传1
					// A message is sent only when the response parses and has rst; otherwise
					// handler_gz is never reached and the dialog opened above stays open.
					if (result != null) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.has("rst")) {
								String flag = object.getString("rst");
								Message msg = Message.obtain();
								msg.what = 3;
								msg.obj = flag;
								// The follow flag is cleared for any rst value before the message
								// is posted.
								wine.setContention(false);
								handler_gz.sendMessage(msg);// 取消关注
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Packs uid, wineid and type into the parameter map for MyUtil.getMethodParetemsUrl, the same
	 * builder initData calls with a null map.
	 */
	public String getUrl(String method, String uid, String wine_id,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("wineid", wine_id);
		map.put("type", type);
		return MyUtil.getMethodParetemsUrl(method, map);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.v("test","follow  onResume");
		// Reloads from page 1 when the logged-in uid differs from the one last used, for example
		// after switching accounts while this tab was hidden.
		if (!logininfo.getUid().equals(uid)) {
			PAGE3 = 1;
			uid = logininfo.getUid();
			initThread(1);
		}
	}
	private boolean isExit=false;
	//返回监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeView.getInstance().onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
