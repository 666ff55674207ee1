/*
 * Shows a paged list of the user's scans, fetched from a scan server for the user id passed in the
 * launching intent. The first load, pull-down refresh and pull-up load-more each fetch one page on
 * a background thread. They parse the JSON into row maps with jsonScan_ing and post the rows to
 * the handler, which merges them into the shared list on the UI thread and switches between the
 * list and the empty-state layout. The page counter is shared by the delayed request tasks and the
 * handler. writeWine makes sure a scan image is cached locally, then opens AddView on it.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.MySaoMaIngListAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaoMaMyFindIngActivity extends Activity implements
		XListView.IXListViewListener {
	String activityname = "SaoMaMyFindIngActivity";
	/**
	 * Set in onCreate and returned by getInstance, so it points at the most recently created
	 * instance of this activity.
	 */
	public static SaoMaMyFindIngActivity instance = null;
	Intent intent = null;
	/**
	 * One-based page number. onRefresh sets it to 1, onLoadMore increments it before requesting,
	 * and handler case -1 decrements it when a fetch fails.
	 */
	public int page = 1;
	public int limit = 10;
	public static final String STATUS = "2";
	MySaoMaIngListAdapter adapter;
	// 我的酒标还有分页
	XListView listView_ing;
	// 记录
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	ProgressDialog pd = null;

	public static SaoMaMyFindIngActivity getInstance() {
		return instance;
	}
	/**
	 * Last path segment of the image chosen in writeWine, read by handler case 100. For example,
	 * ".../a/b.jpg" gives "b.jpg".
	 */
	String fileName = "";
	FreshTimeDBUtil dbUtil = null;
	Logininfo logininfo;
	private String uid;
	private LinearLayout lin_noJiubiao;
	private TextView iv_nowScan;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.saoma_my_ing);
		instance = this;
		dbUtil = new FreshTimeDBUtil(this);
		intent = getIntent();
		// Without a non-empty uid the method returns before initView, so listView_ing stays null;
		// onResume and setFirstData check for that.
		if(intent==null||intent.getStringExtra("uid")==null||intent.getStringExtra("uid").equals("")){
			return;
		}
		
		uid=intent.getStringExtra("uid");
		Const.uid=uid;
		lin_noJiubiao=(LinearLayout)findViewById(R.id.lin_noJiubiao);
		iv_nowScan=(TextView)findViewById(R.id.iv_nowScan);
		iv_nowScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it =new Intent(SaoMaMyFindIngActivity.this,SaoMaActivity.class);
				it.putExtra("tag", "myScan");
				startActivity(it);
			}
		});
		initView();
	}

	/**
	 * Const.token is appended right after the endpoint path with no separator added here. With
	 * limit 10 and page 2 the URL ends in "&page=2&limit=10".
	 */
	public String getUrl(int limit, int page) {
		return Net.url_saomiao + "api/dzjp/scan.unknow_scan_list_by_user_id"
				+ Const.token + "&user_id=" + uid + "&page=" + page + "&limit="
				+ limit;
	}

	protected void onResume() {
		super.onResume();
		// The width is read only while Const.SCREEN_WEITH is still 0, and only on that pass does
		// onResume start a header refresh.
		if (Const.SCREEN_WEITH == 0) {
			Const.SCREEN_WEITH = this.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth();
			if (listView_ing != null) listView_ing.startHeaderRefresh();
		}
		System.out.println("走了Onresume（）没有啊？");
	}

	/**
	 * tab也页面的显示，要确保执行一次(如果数据为空的话？)
	 */
	public void setFirstData() {
		// A refresh starts only when the list is empty, the list view exists and no pull refresh
		// is already running, so repeated calls do not stack requests.
		if (list.size() <= 0) {
			if (list.size() <= 0&&listView_ing!=null&&!listView_ing.mPullRefreshing) {
				listView_ing.startHeaderRefresh();
			}
		}
	}

	// 页面的所有数据信息
	private void initView() {
		logininfo = new Logininfo(this);
		// 我的列表加载
		listView_ing = (XListView) findViewById(R.id.listview_saoma_my_ing);
		listView_ing.setXListViewListener(this);
		// The adapter is given this same list object. The handler changes it in place and then
		// calls notifyDataSetChanged, so the field must not be reassigned.
		adapter = new MySaoMaIngListAdapter(this, list, listView_ing,lin_noJiubiao);
		listView_ing.setAdapter(adapter);
		// 自动加载是否有下一页
		listView_ing.setPullLoadEnable(false);
		listView_ing.setFooterDividersEnabled(false);
		listView_ing.setHeaderDividersEnabled(false);
	}

	public void getRecord(final String url) {
		// A blank response, a failed parse or zero rows all send message 0, which only picks
		// between the list and the empty layout. This path never changes page.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread() {
				public void run() {
					String result = Net.getHttpResult(url);
					if (result == null || TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(0);
					} else {
						List<Map<String, String>> rows = jsonScan_ing(result);
						if (rows == null || rows.size() == 0) {
							handler.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = rows;
							handler.sendMessage(msg);
						}
					}
				};
			}.start();

		}
	}

	/**
	 * Expects {"errno":"0","rst":{"total":...,"data":[...]}}. Any other errno gives null, and a
	 * missing key throws and also gives null through the catch.
	 */
	public List<Map<String, String>> jsonScan_ing(String result) {
		List<Map<String, String>> list_load = new ArrayList<Map<String, String>>();
		try {
			// The parsed rows come back in a new list. The handler empties `list` for a first-page
			// load, so a refresh replaces the old rows, and then adds the new rows on the UI
			// thread. An error code or malformed JSON gives null.

			JSONObject object = new JSONObject(result);
			String errno = object.getString("errno");
			if (errno.equals("0")) {
				JSONObject rststr = object.getJSONObject("rst");
				JSONArray arry = rststr.getJSONArray("data");
				int len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object2 = arry.getJSONObject(i);
					map.put("scan_id", object2.getString("scan_id"));
					// The page-level total is copied into every row, so all rows from one response
					// carry the same value.
					map.put("total", rststr.getString("total"));
					map.put("scan_img", object2.getString("scan_img"));
					map.put("scan_time", object2.getString("scan_time"));
					map.put("scan_status", object2.getString("scan_status"));
					map.put("scan_error", object2.getString("scan_error"));	
					map.put("isLeftMove", "1");
					list_load.add(map);
				}

			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list_load;
	}

	// 上啦往上面加载数据
	public void getRecordUpPullForeRefresh(final String url) {
		// Used for load-more. Offline, it only shows a toast, and page stays advanced because no
		// -1 is sent.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread() {
				public void run() {
					String result = Net.getHttpResult(url);
					if (result == null || TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					} else {
						List<Map<String, String>> rows = jsonScan_ing(result);
						// Unlike getRecord, an empty row list is not a failure here. It still goes
						// out as message 2 so the handler can turn load-more off.
						if (rows == null) {
							handler.sendEmptyMessage(-1);
							return;
						}
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = rows;
						handler.sendMessage(msg);
					}
				};
			}.start();

		}
	}

	// 下拉刷新数据
	public void getRecordDownPullForeRefresh(final String url) {
		// Called before the network check, so it runs even when offline.
		MySaoMaActivity.getInstance().threadFindIng();
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(SaoMaMyFindIngActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				public void run() {
					try {
						// Waits half a second before the request. If interrupted, it prints the
						// trace and carries on.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String result = Net.getHttpResult(url);
					if (result == null || TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					} else {
						List<Map<String, String>> rows = jsonScan_ing(result);
						if (rows == null) {
							handler.sendEmptyMessage(-1);
							return;
						}
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = rows;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	/**
	 * Built during activity construction with the no-argument Handler, so messages run on the
	 * creating thread's looper. That keeps every change to list on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, including the image messages 100 and -100, so each one also
			// records a new last-refresh time.
			onLoad();
			switch (msg.what) {
			case 100:// 下载图片成功了并且保存了
				Intent intent = new Intent(SaoMaMyFindIngActivity.this,
						AddView.class);
				intent.putExtra("upORadd", 3);
				intent.putExtra("imgname", fileName);
				startActivity(intent);
				break;

			case -100:// 下载图片失败
				Toast.makeText(SaoMaMyFindIngActivity.this,"操作失败，请您重新尝试！", 0)
						.show();
				break;
			case 1:
				if (page == 1) {
					list.clear();
				}
				list.addAll((List<Map<String, String>>) msg.obj);
				// Load-more is enabled here only when MySaoMaActivity.instance.count_iing is 0.
				if(MySaoMaActivity.instance.count_iing==0){
					listView_ing.setPullLoadEnable(true);
				}
				if (list.size() == 0) {
					listView_ing.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				} else {
					listView_ing.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:
				if (page == 1) {
					list.clear();
				}
				list.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				// A page that does not have exactly 10 rows ends paging. For example, 7 rows turns
				// load-more off. The check uses the literal 10, which matches only while limit
				// stays 10.
				if (((List<Map<String, String>>) msg.obj).size() != 10) {
					listView_ing.setPullLoadEnable(false);
				}
				break;
			case 3:
				if (page == 1) {
					list.clear();
				}
				list.addAll((List<Map<String, String>>) msg.obj);
				// After a refresh, load-more turns on once the list holds at least 10 rows. Which
				// view shows depends on count_iing, not on the list size.
				if (list.size() >= 10) {
					listView_ing.setPullLoadEnable(true);
				}
				if (MySaoMaActivity.instance.count_iing != 0) {
					listView_ing.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				} else {
					listView_ing.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				listView_ing.stopRefresh();
				break;
			case -1:
				// Rolls back the page advanced for a failed request. A failed refresh also lands
				// here and takes page from 1 to 0, so the next onLoadMore requests page 1 again.
				page--;
				Toast.makeText(SaoMaMyFindIngActivity.this, "数据加载失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				listView_ing.setPullLoadEnable(false);
				Toast.makeText(SaoMaMyFindIngActivity.this, "没有更多记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				if (list.size() == 0) {
					listView_ing.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				} else {
					listView_ing.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				break;
			}
			listView_ing.stopRefresh();
			listView_ing.stopLoadMore();
		};
	};

	/**
	 * 实现刷新
	 */
	@Override
	public void onRefresh() {
		// Offline, only the refresh indicator is stopped. Otherwise onLoad stamps the time, and
		// the request is built 1.2 s later on the handler's thread, which then starts the worker
		// thread.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(SaoMaMyFindIngActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
			listView_ing.stopRefresh();
		} else {
			onLoad();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The page is reset inside the delayed task, just before the request is built,
					// so the first-page clear applies when the rows arrive.
					page = 1;
					getRecordDownPullForeRefresh(getUrl(limit, page));
				}
			}, 1200);
		}

	}

	// 加载更多信息
	@Override
	public void onLoadMore() {
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(SaoMaMyFindIngActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
			listView_ing.stopRefresh();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Page advances only when the delayed task runs, one second after the pull.
					page++;
					getRecordUpPullForeRefresh(getUrl(limit, page));
				}
			}, 1000);
		}

	}

	private void onLoad() {
		listView_ing.stopRefresh();
		listView_ing.stopLoadMore();
		// The previous stored time is read before the current time is written. The label therefore
		// shows how long ago the earlier load happened, and swapping the two calls would always
		// show "just now".
		listView_ing.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				activityname, activityname)));
		dbUtil.addRecord(activityname, activityname,
				String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * @param info
	 *            自己写酒标
	 */
	public void writeWine(final Map<String, String> info) {
		// If the image already sits in the big/ cache, AddView opens at once through message 100.
		// Otherwise a worker thread downloads and saves it first. A null bitmap sends no message
		// at all, and an exception sends -100.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(SaoMaMyFindIngActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			// If the URL has no '/', lastIndexOf returns -1, so the whole string becomes the file
			// name.
			fileName = info.get("scan_img").substring(
					info.get("scan_img").lastIndexOf("/") + 1);
			File file = new File(Const.IMGFILE + "big/", fileName);
			if (file.exists()) {
				// Sent even from the UI thread so that the open goes through the handler, which
				// also runs onLoad.
				handler.sendEmptyMessage(100);
			} else {
				new Thread() {
					public void run() {
						try {
							Bitmap bitmap = MyUtil.getImageStream(info
									.get("scan_img"));
							if (bitmap != null) {
								MyUtil.saveFile(bitmap, Const.IMGFILE
										+ "big/", fileName);
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-100);
						}
					};
				}.start();
			}
		}
	}

}
