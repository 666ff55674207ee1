/*
 * Shows a shop's comments as a paged list with pull-to-refresh and load-more. Each fetch runs on a
 * worker thread that calls the list endpoint for the current PAGE and parses the rows. It then
 * posts a message to handler, and the UI thread merges the rows into list and rebinds the list
 * view. PAGE and list2_size carry paging state between fetches. A write button opens the comment
 * editor, or the login screen when no member id is stored.
 */
package com.melriNor.ui.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.ShopCommentListAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopsCommentListActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private Button btn_back;
	private Button btn_write_commtent;

	private TextView tv_shop_name;
	private XListView listView;
	private String id;
	private String name;
	private String url;
	/**
	 * 1-based page sent as the page parameter. Refresh and resume reset it to 1, and load-more
	 * increments it.
	 */
	private int PAGE = 1;
	/**
	 * Row count of the last page received. Since each request asks for limit=10, a count below 10
	 * marks the final page.
	 */
	private int list2_size;
	
	private Handler mHandler;
	private JiupingApp app;

	private HashMap<String, String> map_shop = null;
	private HashMap<String, String> map_shop_my = null;

	/**
	 * Accumulated rows bound to the adapter, changed only on the UI thread inside handler.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();

	private ShopCommentListAdapter adapter = null;
	FreshTimeDBUtil dbUtil = null;

	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops_comments_list);
		app = (JiupingApp) getApplication();
		// Clears the application-wide refresh flag so the onResume that follows creation does not
		// start a second fetch beside getList below.
		app.setShopCommetnListFresh(false);
		initView();
		setListener();
		initData();
		// The progress dialog is dismissed by handler once any result message arrives.
		Tools.setDialog(this);
		getList();
	}

	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("shop_id");
		name = intent.getStringExtra("shop_name");
		tv_shop_name.setText(name == null ? "" : name);
	}

	private void getList() {
		new Thread() {
			public void run() {
				// what codes: 0 means no network, no response or bad JSON; 1 means rows in obj; 2
				// means the response held no data.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				} else {
					// For PAGE 2 the query ends in "&shop_id=<id>&limit=10&page=2".
					url = Net.url_dzjp + "dp.get_list" + Const.token
							+ "&shop_id=" + id+"&limit=10" + "&page=" + PAGE;
					String jsonstr = Net.getHttpResult(url);
					if (jsonstr != null) {
						msg.what = 1;
						final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						try {
							JSONObject object = new JSONObject(jsonstr);
							// An rst of 10 characters or fewer counts as no data. Message 2 is sent
							// instead of 1, and the handler empties the list for a first page.
							if (object.has("rst")
									&& object.getString("rst").length() > 10) {
								JSONObject object2 = object
										.getJSONObject("rst");
								JSONObject object_rst;
								for (int i = 0; i < object2
										.getJSONArray("data").length(); i++) {
									map_shop = new HashMap<String, String>();
									// The same total is copied into every row of the page.
									map_shop.put("user_comment",object2.getString("total"));
									object_rst = new JSONObject();
									object_rst = object2.getJSONArray("data")
											.getJSONObject(i);
									map_shop.put("user_pic",object_rst.getString("user_pic"));
									map_shop.put("user_nickname",
											object_rst.getString("user_nickname"));
									map_shop.put("user_id",
											object_rst.getString("user_id"));
									map_shop.put("user_s_score",
											object_rst.getString("dp_score"));
									// dp_time arrives in seconds and friendly_time is given
									// milliseconds, so "1500" becomes "1500000".
									map_shop.put(
											"dp_time",
											Tools.friendly_time(String.valueOf(Long.valueOf(object_rst.getString("dp_time"))*1000)));
									map_shop.put("dp_comment",
											object_rst.getString("dp_comment"));
									// Rows are staged in a list local to this request. The handler
									// moves them into list on the UI thread.
									rows.add(map_shop);
									map_shop = null;
								}
								msg.obj = rows;
								msg.what = 1;
							} else {
								msg.what = 2;
							}

						} catch (JSONException e) {
							msg.what = 0;
							e.printStackTrace();
						}
					} else {
						msg.what = 0;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_write_commtent.setOnClickListener(this);
	}

	private void initView() {
		mHandler = new Handler();
		dbUtil=new FreshTimeDBUtil(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_write_commtent = (Button) findViewById(R.id.btn_commentlist_write_comments);
		tv_shop_name = (TextView) findViewById(R.id.textview_shop_name);
		listView = (XListView) findViewById(R.id.listview_shops_commentlist);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commentlist_write_comments:
			// Blocks repeated taps while the next screen opens; onResume makes the button
			// clickable again.
			btn_write_commtent.setClickable(false);
			Logininfo logininfo=new Logininfo(ShopsCommentListActivity.this);
			// An empty member id is treated as not logged in.
			if (!logininfo.getMid().equals("")) {
				Intent it = new Intent(this, WriteCommentActivity.class);
				it.putExtra("id", id);
				it.putExtra("flag", flag);
				// When map_shop_my reports an existing comment, the editor opens with flag 1 and
				// the previous scores, text and comment id; otherwise it opens with flag 0.
				if (map_shop_my != null && "true".equals(map_shop_my.get("have_comment"))) {
					it.putExtra("flag", 1);
					it.putExtra("complex", map_shop_my.get("my_complex"));
					it.putExtra("service", map_shop_my.get("my_service"));
					it.putExtra("env", map_shop_my.get("my_env"));
					it.putExtra("comment", map_shop_my.get("my_comment"));
					it.putExtra("comment_id", map_shop_my.get("my_id"));
				} else {
					it.putExtra("flag", 0);
				}
				startActivity(it);
			} else {
				Tools.setToast(this, "您还未登录，请先登录！");
				Intent login = new Intent(this,LoginActivity.class);
				startActivity(login);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// After a 1.5 s delay, a short last page stops further loading instead of requesting
		// PAGE+1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (list2_size < 10) {
					Toast.makeText(ShopsCommentListActivity.this, "已是最后一条！",
							Toast.LENGTH_SHORT).show();
					listView.setPullLoadEnable(false);
				} else {
					PAGE++;
					getList();
				}
			}
		}, 1500);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting PAGE makes handler clear list before appending the new first page.
				PAGE = 1;
				getList();
			}
		}, 1000);
	}

	/**
	 * Shows the time stored by the previous refresh, then stores now, so each label reports when
	 * the list was last reloaded before this one.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("ShopsCommentListActivity", "ShopsCommentListActivity")));
		dbUtil.addRecord("ShopsCommentListActivity", "ShopsCommentListActivity", String.valueOf(System.currentTimeMillis()));
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.setToast(getApplicationContext(),
						getString(R.string.net_fail) + "");
				break;
			case 1:
				// A first page replaces the list, and later pages are appended.
				if (PAGE==1) {
					list.clear();
				}
				list2 = (List<Map<String, String>>) msg.obj;
				list2_size = list2.size();
				if (list2_size < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// Rows present before appending; selecting this index scrolls to the first new
				// row, for example 10 old rows put selection at row 10.
				int p1 = list.size();
				for (int i = 0; i < list2.size(); i++) {
					list.add(list2.get(i));
				}
				list2.clear();
				// A new adapter is built for every page instead of notifying the existing one.
				adapter = new ShopCommentListAdapter(list,
						ShopsCommentListActivity.this);
				listView.setAdapter(adapter);
				// The refresh and load-more listener is attached only after the first page with
				// rows, so pull gestures do nothing before then.
				listView.setXListViewListener(ShopsCommentListActivity.this);
				listView.setSelection(p1);
				break;
			case 2:
				if (PAGE==1) {
					list.clear();
				}
				// no adapter yet when the first page came back empty
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Runs for every message code, including failures, so the refresh and load-more
			// indicators always stop.
			onLoad();
			Tools.dismissProgressDialog();
		}

	};
	
	@Override
	protected void onResume() {
		super.onResume();
		btn_write_commtent.setClickable(true);
		// A set flag reloads from page 1 when the screen returns, then clears it so the reload
		// happens once.
		if (app.isShopCommetnListFresh()) {
			PAGE=1;
			getList();
			app.setShopCommetnListFresh(false);
		}
	}
	
}
