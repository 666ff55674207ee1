/*
 * Lists the posts the signed-in user has praised, ten at a time, paging with a server cursor
 * instead of page numbers. A worker thread requests the list for the current cursor, stores the
 * next cursor from the response, and posts the parsed WineInfo list to the main-thread handler.
 * The handler appends it to winelist_new and hands the list to the one adapter. Refresh resets the
 * cursor and clears the list; load-more fetches again only if the previous batch was full. An
 * empty list or a failed parse shows a no-data header linking to the add screen, and each finished
 * load stores its time in a local table.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPriseView extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView mlistview1;
	private TestNotinglistAdapter wineadp;
	private ArrayList<WineInfo> winelist_new=null;
	private ArrayList<WineInfo> winelist2=null;
	/**
	 * Size of the most recent batch; onLoadMore uses it to decide whether more data can exist.
	 */
	private int winelist2_size=0;
	private Handler mHandler;
	
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_GET1 = 1;
	private static final int ACT_GET = 10;
	
	/**
	 * Used as msg.what for fetched responses; its value 1 matches MSG_GET1.
	 */
	private int tag_num = 1;
	private String url;
	private Logininfo logininfo;
	private FreshTimeDBUtil dbUtil = null;
	/**
	 * Paging position sent to the server; "0" asks for the start of the list, and each successful
	 * response replaces it.
	 */
	private String cursor = "0";
	
	private View view_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_new);
		dbUtil = new FreshTimeDBUtil(this);
		init();
	}

	private void init() {
		logininfo=new Logininfo(getApplicationContext());
		
		winelist_new=new ArrayList<WineInfo>();

		mHandler = new Handler();
		mlistview1=(XListView)findViewById(R.id.testnote_listview1);  //全部列表
		// One adapter is kept over winelist_new for the activity's lifetime; later batches reach
		// it through setdata.
		wineadp=new TestNotinglistAdapter(this,winelist_new,false);
		mlistview1.setAdapter(wineadp);
		mlistview1.setXListViewListener(this);
		mlistview1.setVisibility(View.VISIBLE);
		mlistview1.setPullLoadEnable(false);
		mlistview1.setFooterDividersEnabled(false);

		mlistview1.setFocusable(true);  
		mlistview1.setOnItemClickListener(this);
		
		// initThread is not called from onCreate or init; data requests come only from the refresh
		// and load-more callbacks.
		onLoad();
		mlistview1.startHeaderRefresh();
		
		setNullDataView();
	}
	
	private void setNullDataView()
	{
		// Inflated with attachToRoot false, so the no-data view stays detached until addHeaderView
		// adds it.
		view_no_data=LayoutInflater.from(MyPriseView.this).inflate(R.layout.no_data_layout, mlistview1, false);
		LinearLayout layout=(LinearLayout)view_no_data.findViewById(R.id.layout_no_data);
		TextView textView=(TextView)view_no_data.findViewById(R.id.textview_warning);
		TextView textView_info=(TextView)view_no_data.findViewById(R.id.textview_tell_info);
		LinearLayout layout_write=(LinearLayout)view_no_data.findViewById(R.id.layout_writeWine);
		textView.setText("亲，你还没有赞过别人!");
		textView_info.setText("写篇精彩的酒评和大家交流交流吧。");
		layout_write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyPriseView.this, AddView.class);
				startActivity(intent);
			}
		});
	}
	
     /**
      * Built as a field initializer, so it exists before onCreate and before any worker thread
      * posts to it.
      */
     private Handler handler=new Handler()
	 {	
		 @Override
		 public void handleMessage(android.os.Message msg) 
		 {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NET_FAILE:
				Tools.setToast(MyPriseView.this, MyPriseView.this.getString(R.string.net_fail));
				mlistview1.setPullLoadEnable(false);
				onLoad();
				break;
			case MSG_GET1:
				
				if(JsonParseUtil.tag)
				{
					// Removing before any add keeps at most one copy of the no-data header in the
					// list.
					mlistview1.removeHeaderView(view_no_data);
					winelist2=(ArrayList<WineInfo>) msg.obj;
					winelist2_size=winelist2.size();
					
					 // A batch smaller than the limit of 10 means the end was reached, e.g. 7
					 // items disables load-more while 10 keeps it on.
					 if (winelist2_size < 10)
					 {
						mlistview1.setPullLoadEnable(false);
					 }
					 else
					 { 
			                 mlistview1.setPullLoadEnable(true);
					 }

					for (int i = 0; i < winelist2.size(); i++)
					{
						winelist_new.add(winelist2.get(i));
					}
					winelist2=null;
					
					// The check is on the accumulated list, so an empty later batch does not bring
					// back the no-data header while earlier rows remain.
					if(winelist_new.size()==0)
					{
						mlistview1.removeHeaderView(view_no_data);
						mlistview1.addHeaderView(view_no_data);
					}
					else
					{
						mlistview1.removeHeaderView(view_no_data);
					}
					
					wineadp.setdata(winelist_new);
				}
				else 
				{
					// On a parse failure the server's failMessage is shown, load-more is switched
					// off and the no-data header is added.
					Tools.setToast(MyPriseView.this, "" + JsonParseUtil.failMessage);
					mlistview1.setPullLoadEnable(false);
					mlistview1.removeHeaderView(view_no_data);
					mlistview1.addHeaderView(view_no_data);
				}
				
				onLoad();
				break;
			default:
				break;
			}
		 }
	 };

	 
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (Tools.IsNetWork(getApplicationContext()) == 0) 
		{
			Tools.setToast(this, getString(R.string.net_fail));
		}
		else {
			WineInfo wine= (WineInfo) mlistview1.getItemAtPosition(arg2);
			// A position with no WineInfo item yields null and the tap is ignored.
			if (wine == null)
			{
				return;
			}
			Intent it=new Intent(MyPriseView.this, Testnote_WineDetail.class);
			it.putExtra("id", wine.getId());
			startActivity(it);
			// Records an analytics event through the Umeng MobclickAgent after the detail screen
			// is started.
			MobclickAgent.onEvent(this, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL");
		}
	}
	 
	 private void initThread(final int state) {
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					if (Tools.IsNetWork(getApplicationContext()) == 0) {
						msg.what = MSG_NET_FAILE;
					}
					else 
					{
						switch (state) {
						case ACT_GET:
							url = "praise.send_list" + Const.token
									+ "&uid=" + logininfo.getUid()+"&limit=10&cursor="+cursor;
							String jsonstr = Net.setNet(url);
							if (jsonstr != null) 
							{
								// The next cursor is read only when errno is "0"; on another errno
								// or a JSON error the old cursor stays and the body still goes to
								// get_jp2.
								if (jsonstr != null && !"".equals(jsonstr))
								{
									try
									{
										JSONObject object = new JSONObject(jsonstr);
										if (object.getString("errno").equals("0"))
										{
											JSONObject object_rst = object.getJSONObject("rst");
											// Set on the worker thread before the message is
											// posted, so the next request continues after this
											// batch.
											cursor=object_rst.getString("cursor");
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}									
								}
								
								msg.what = tag_num;
								msg.obj = JsonParseUtil.get_jp2(jsonstr,MyPriseView.this);
							} else
								msg.what = MSG_NET_FAILE;
							break;
						}
					}
					handler.sendMessage(msg);
				};
			}.start();
		}

     @Override
	 public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checks the last batch size instead of sending a request, so after a short batch
				// load-more only shows the end-of-list toast.
				if (winelist2_size < 10)
				{
					Toast.makeText(MyPriseView.this, "已是最后一条！", Toast.LENGTH_SHORT).show();
					mlistview1.setPullLoadEnable(false);
				}
				else
				{
				   initThread(ACT_GET);
				}
			}
		}, 1500);
	 }

	 @Override
	 public void onRefresh() 
	 {
		mHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
		    {
				    // Resetting the cursor and clearing the list together makes the next fetch
				    // rebuild the list from its first batch; notifyDataSetChanged empties the rows
				    // on screen before the reply arrives.
				    cursor="0";
				    if (winelist_new != null)
				    {
				    	winelist_new.clear();
				    	wineadp.notifyDataSetChanged();
				    }
	    	 	            initThread(ACT_GET);
			}
		}, 1000);
	 }
	 private void onLoad() 
	 {
		mlistview1.stopRefresh();
		mlistview1.stopHeaderRefresh();
		mlistview1.stopLoadMore();
		// The stored time is read before the new one is written, so the label shows when the
		// previous load finished.
		mlistview1.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("MyPriseView", "MyPriseView")));

		// 更新刷新时间
		dbUtil.addRecord("MyPriseView", "MyPriseView", String.valueOf(System.currentTimeMillis()));
	 }
	
}
