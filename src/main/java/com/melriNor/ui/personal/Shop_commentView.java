/*
 * Shows a paged list of comments fetched for the user id passed in the intent as "uid", with
 * pull-to-refresh, load-more and deletion of single entries. Each request runs on a new background
 * thread in initThread, which puts the parsed result or a failure code into a Message for handler,
 * and handler updates the views on the main thread. The paging cursor nextId, the isfirst flag and
 * the total count are shared fields: the worker thread writes total and nextId while parsing, and
 * refresh, load-more and onResume set nextId and isfirst before starting a request. A static
 * instance gives other code access to delete().
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.Shop_commentAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ShopCommentInfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.map.NearbyView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_commentView extends Activity implements View.OnClickListener ,
	XListView.IXListViewListener{
	/**
	 * Message codes for handler (MSG_*) and request kinds for initThread (ACT_*); MSG_NET_FAILE is
	 * 0, so a Message whose what is never set is handled as a network failure.
	 */
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_GET1 = 2;
	private static final int ACT_GET = 1;
	private static final int MSG_DELETE = 4;
	private static final int ACT_DELETE = 3;
	private ImageView back;
	public String shop_id;
	/**
	 * Total comment count as parsed from the last response; it is decremented locally after a
	 * successful delete.
	 */
	int total=0;
	float latitude;
	float longitude;
	
	private TextView total_tv;
	private View hasdata;
	private View nodata;
	private View near_winecella;
	public String id;
	/**
	 * Adapter position of the entry being deleted, set by delete() and used when MSG_DELETE
	 * succeeds.
	 */
	private int postion;
	private Shop_commentAdapter adpter;
	private String uid;
	private Logininfo logininfo;
	private String selfid;
	private XListView mlistview;
	
	private Handler mHandler;
	
	/**
	 * Rows shown by the adapter; winelist2 holds only the page most recently parsed, and
	 * winelist2_size keeps its size to decide whether more pages can be loaded.
	 */
	private ArrayList<ShopCommentInfo> winelist = null;
	private ArrayList<ShopCommentInfo> winelist2 = null;
	private int winelist2_size = 0;
	/**
	 * Cursor sent as next_cursor; 0 asks for the first page, and later values come from the
	 * response.
	 */
	private int nextId=0;
	/**
	 * When true, the next page replaces the shown rows instead of being appended to them.
	 */
	private boolean isfirst=true;
	
	private String url;
	private Handler handler;

	public static Shop_commentView instance;
	private FreshTimeDBUtil dbUtil=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_comment);
		dbUtil=new FreshTimeDBUtil(this);
		instance=this;
		initView();
		 // Created after initView so that mlistview and the data views exist before any message
		 // arrives.
		 handler = new Handler(){
			 public void handleMessage(Message msg) {  
	             super.handleMessage(msg);   
	             switch (msg.what) {
					case MSG_NET_FAILE:
						Tools.setToast(Shop_commentView.this, getString(R.string.net_fail));
						onLoad();
						break;
					case MSG_GET1:
						winelist2 = (ArrayList<ShopCommentInfo>) msg.obj;
						if(winelist2!=null){
							hasdata.setVisibility(View.VISIBLE);
							nodata.setVisibility(View.GONE);
							winelist2_size = winelist2.size();
							// Example: a refresh while 10 rows are shown clears them, so the new
							// page starts at position 0.
							if(isfirst)
							winelist.clear();
							// A page with fewer than 10 rows is taken as the last one, so
							// load-more is turned off.
							if(winelist2_size<10){
								mlistview.setPullLoadEnable(false);
							}else{
								mlistview.setPullLoadEnable(true);
							}
							// Index of the first appended row; with 10 rows shown and 7 more
							// loaded, position is 10 and setSelection(10) scrolls to the first new
							// row.
							int position=winelist.size();
							for(int i=0;i<winelist2.size();i++){
								winelist.add(winelist2.get(i));
							}
							winelist2=null;
							total_tv.setText(""+total);
							// A new adapter is set for every page instead of notifying the old
							// one.
							adpter = new Shop_commentAdapter(Shop_commentView.this, winelist);
							mlistview.setAdapter(adpter);
							mlistview.setXListViewListener(Shop_commentView.this);
							mlistview.setSelection(position);
						}else{
							nodata.setVisibility(View.VISIBLE);
							hasdata.setVisibility(View.GONE);
							mlistview.setPullLoadEnable(false);
						}
						onLoad();
						break;
					case MSG_DELETE:
						// Only the string "true" counts as success; when the count reaches 0 the
						// empty view is shown without removing the row from winelist.
						if (msg.obj.equals("true")) {
							total--;
							if(total==0){
								nodata.setVisibility(View.VISIBLE);
								hasdata.setVisibility(View.GONE);
							}else{
								total_tv.setText(""+total);
								winelist.remove(postion);
								adpter.notifyDataSetChanged();
							}
							// Raises the application's personal-refresh flag so other screens can
							// reload after the delete.
							JiupingApp app = ((JiupingApp) getApplication());
							app.setPersonalFresh(true);
						}else{
							Tools.setToast(getApplicationContext(), "删除失败！");
						}
						break;
					default:
						break;
					}
	             // Runs for every message and closes the dialog opened by Tools.setDialog in
	             // onCreate.
	             Tools.dismissProgressDialog();
			 }
		 };
			Tools.setDialog(this);
			initThread(ACT_GET);
	}

	public static Shop_commentView getInstance() {
		return instance;
	}

	private void initView() {
		uid=getIntent().getStringExtra("uid");
		logininfo=new Logininfo(getApplicationContext());
		selfid = logininfo.getUid();
		mHandler = new Handler();
		winelist = new ArrayList<ShopCommentInfo>();
		total_tv=(TextView) findViewById(R.id.shop_comment_num);
		back=(ImageView) findViewById(R.id.shop_comment_back);
		hasdata=findViewById(R.id.shop_comment_hasdata);
		nodata=findViewById(R.id.shop_comment_nodata);
		near_winecella=findViewById(R.id.shop_comment_near);
	    mlistview = (XListView) findViewById(R.id.shop_comment_list);
	    mlistview.setPullLoadEnable(true);
	    mlistview.setPullRefreshEnable(true);
	    mlistview.setHeaderDividersEnabled(false);
	    mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			}
		});
		back.setOnClickListener(this);
		near_winecella.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_comment_back:
			finish();
			break;
		case R.id.shop_comment_near:
			// Tools.IsNetWork returning 0 is treated as no network, here and in initThread.
			if(Tools.IsNetWork(this)!=0){
				initGps();
			}else {
				Tools.setToast(this, getString(R.string.net_fail));
			}
			break;
		default:
			break;
		}
	}
	private void initGps() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Without GPS the user is asked first: the positive button still opens NearbyView, and the
		// negative one opens the system location settings.
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("为了精确定位，是否打开GPS")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Shop_commentView.this,
									NearbyView.class);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder.create().show();
		} else {
			Intent intent = new Intent(this, NearbyView.class); 
			startActivity(intent);
		}
	}
	/**
	 * Starts one background request of the given kind; every path through run ends in exactly one
	 * handler message.
	 */
	private void initThread(final int act) {
		new Thread(){
			public void run() {
				// Obtained before the checks; an act other than ACT_GET or ACT_DELETE leaves what
				// at 0 and is shown as a network failure.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0 ) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (act) {
					case ACT_GET:
						// Query built from the Const.token prefix, the viewed uid, the logged-in
						// uid as self and the paging cursor.
						url="user.get_comments"+Const.token+"&uid="+uid+"&self="+selfid+"&next_cursor="+nextId;
						String jsonstr = Net.setNet(url);
						if(jsonstr!=null){
							msg.what = MSG_GET1;
							// Parsing happens on this worker thread, which also writes total and
							// nextId.
							msg.obj=getShopComment(jsonstr);
						}else{
							msg.what = MSG_NET_FAILE;
						}
						break;
					case ACT_DELETE:
						// Uses shop_id, uid and id as stored by delete().
						List<com.melriNor.been.NetInfo> par2=NetParameters.getDeleteComment(shop_id,uid,id);
						String json4 = Net.setNetLBS(par2,
								"shop.delete_comment");
						if (json4 !=null) {
							msg.what = MSG_DELETE;
							msg.obj = JsonParseUtil.getShopReprotResult(json4);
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
	/**
	 * Turns a response body into comment rows. Returns null for a null or empty body, for total
	 * "0" or on a JSONException; returns an empty list when rst is missing or an empty string;
	 * otherwise one ShopCommentInfo per element of rst.data. It also stores total and next_cursor
	 * in fields.
	 */
	public List<ShopCommentInfo> getShopComment(String jsonStr){
		if(jsonStr!=null&&!jsonStr.equals("")){
			List<ShopCommentInfo> list = new ArrayList<ShopCommentInfo>();
			JSONObject obj_json = null;
			try {
				obj_json = new JSONObject(jsonStr);
				if (obj_json.has("rst")) {
					if (!"".equals(obj_json.getString("rst"))) {
						obj_json=obj_json.getJSONObject("rst");
						if(!obj_json.getString("total").equals("0")){
							total=Integer.valueOf(obj_json.getString("total"));
							nextId=Integer.valueOf(obj_json.getString("next_cursor"));
							if(nextId==0&&!isfirst){
								isfirst=false;
							}
							JSONArray jsonArray = obj_json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							ShopCommentInfo info = new ShopCommentInfo();
							info.setId(jsonArray.getJSONObject(i).getString("id"));
							info.setShop_id(jsonArray.getJSONObject(i).getString("shop_id"));
							info.setName(jsonArray.getJSONObject(i).getString("name"));
							info.setTime(jsonArray.getJSONObject(i).getString("time"));
							// The server time is multiplied by 1000 before formatting, so a value
							// of 1500 becomes 1500000 milliseconds for Tools.friendly_time.
							long time= Long.valueOf(info.getTime())*1000;
							info.setTime(Tools.friendly_time(String.valueOf(time)));
							info.setComment(jsonArray.getJSONObject(i).getString("comment"));
							info.setE_score(jsonArray.getJSONObject(i).getString("e_score"));
							info.setS_score(jsonArray.getJSONObject(i).getString("s_score"));
							info.setC_score(jsonArray.getJSONObject(i).getString("c_score"));
							list.add(info);
						}
						return list;
						}
						return null;
					}
				}
				// no "rst" content: empty list
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * XListView callback; after 1.5 s it either reports the last row, when the latest page had
	 * fewer than 10 rows, or fetches the next page with isfirst false so that rows are appended.
	 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(winelist2_size<10){
					Toast.makeText(Shop_commentView.this, "已是最后一条！", Toast.LENGTH_SHORT).show();
					mlistview.setPullLoadEnable(false);
				}else{
					isfirst=false;
					initThread(ACT_GET);
				}
			}
		}, 1500);
	}
	/**
	 * After 1 s, restarts paging from cursor 0 with isfirst true, so the next result replaces the
	 * list.
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				nextId=0;
				isfirst=true;
				initThread(ACT_GET);
			}
		}, 1000);
	}

	/**
	 * Ends both pull animations, shows the time stored by the previous call and then stores the
	 * current time, so the header shows when the list was loaded before this load.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
	    mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Shop_commentView", "Shop_commentView")));
	    dbUtil.addRecord("Shop_commentView", "Shop_commentView", String.valueOf(System.currentTimeMillis()));
	}
	/**
	 * Entry point for deleting one comment; the arguments are kept in fields because the worker
	 * thread and the MSG_DELETE handler read them later, so a second call before the first
	 * finishes replaces them.
	 */
	public void delete(String shop_id, String id, int postion) {
		this.shop_id = shop_id;
		this.id = id;
		this.postion = postion;
		initThread(ACT_DELETE);
	}

	protected void onDestroy() {
		// Cleared only when it still points at this activity, so a newer instance registered later
		// is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

		protected void onResume() {
			JiupingApp app = ((JiupingApp) getApplication());
			// When the application flag is set, the list is reloaded from the first page; the flag
			// itself is not reset here.
			if(app.isWriteShopCommetnFresh()){
				nextId=0;
				isfirst=true;
				initThread(ACT_GET);
			}
			super.onResume();
		}
}
