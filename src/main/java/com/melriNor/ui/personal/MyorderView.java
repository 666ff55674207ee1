/*
 * Shows the signed-in user's order list in pages of ten, with pull-to-refresh and load-more.
 * onCreate fetches page 1 through initThread. onRefresh resets page to 1 and onLoadMore increments
 * it, each after a one-second delay. The worker thread posts a message with what 0 for failure or
 * 1 for parsed rows. The handler merges the rows into maplist, switches between the list and the
 * empty view, and calls onLoad. onLoad stops the spinners and stamps the refresh time in
 * FreshTimeDBUtil under TAGNAME.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.melriNor.R;
import com.melriNor.adapter.MyOrderAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @说明 我的订单界面
 */
public class MyorderView extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener  {
	
	/**
	 * Used both as the table key and as the record key for the last-refresh timestamp in onLoad.
	 */
	private String TAGNAME = "MyorderView";
	private FreshTimeDBUtil dbUtil = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		Log.v("TAG","MyorderView----onCreate");
		initview();
		Tools.setDialog(this);
		
		initThread(1);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-fetches from the first page when the running activity receives a new intent.
		mlistview.startHeaderRefresh();
	}
	
	private XListView mlistview;
	private MyOrderAdapter adapter;
	private ImageView back;
	private View nodataView;
	private Button toshangou;
	private void initview(){
		dbUtil = new FreshTimeDBUtil(this);
		logininfo = new Logininfo(getApplicationContext());
		
		back = (ImageView)findViewById(R.id.myorder_back);
		toshangou = (Button)findViewById(R.id.myorder_shangou);
		nodataView = findViewById(R.id.myorder_nodata);
		mlistview = (XListView)findViewById(R.id.myorder_list);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setFooterDividersEnabled(false);
		mlistview.setPullLoadEnable(false);
		// The adapter is built on the same maplist instance that the handler clears and refills.
		adapter = new MyOrderAdapter(this,maplist);
		mlistview.setAdapter(adapter);
		mlistview.setXListViewListener(this);
		
		back.setOnClickListener(this);
		toshangou.setOnClickListener(this);
		
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(MyorderView.this, MyorderDetailView.class);
				// arg2 is shifted down by one, so row position 1 maps to maplist index 0.
				it.putExtra("order_id", maplist.get(arg2-1).get("order_id").toString());
				startActivity(it);
			}
		});
	}
	
	
	/**
	 * One-based page number, sent in the request; it is rolled back when a load-more request
	 * fails.
	 */
	private int page = 1;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Tools.setToast(MyorderView.this, getString(R.string.net_fail));
				// Undoes onLoadMore's increment so the same page is requested again next time.
				if(page>1){
					page--;
				}
				onLoad();
				break;
			case 1:
				if(msg.obj != null){
					maplist_temp = (List<HashMap<String, Object>>) msg.obj;
					// Page 1 means a refresh, so the old rows are dropped; later pages append.
					if(page==1){
						maplist.clear();
					}
					
					// A short page means there are no more pages. For example, 23 orders arrive as
					// 10, 10 and 3, and the third batch turns load-more off.
					if(maplist_temp.size()<10){
						mlistview.setPullLoadEnable(false);
					}else{
						mlistview.setPullLoadEnable(true);
					}
					
					for(int i=0;i<maplist_temp.size();i++){
						maplist.add(maplist_temp.get(i));
					}
					
					if(maplist.size()==0){
						mlistview.setVisibility(View.GONE);
						nodataView.setVisibility(View.VISIBLE);
					}else{
						adapter.setdata(maplist);
						mlistview.setVisibility(View.VISIBLE);
						nodataView.setVisibility(View.GONE);
					}
				}else if(page>1){
					page--;
				}
				onLoad();
				break;
			}
			Tools.dismissProgressDialog();
		};
	};
	
	private List<HashMap<String,Object>> maplist_temp;
	private List<HashMap<String,Object>> maplist = new ArrayList<HashMap<String,Object>>();//时时显示的
	private Logininfo logininfo;
	/**
	 * Only state 1 makes a request; any other state sends a message with what 0, which the handler
	 * treats as a network failure.
	 */
	private void initThread(final int state){// 1.获取订单数据
		new Thread(){
			public void run() {
				Message msg = handler.obtainMessage();
				// IsNetWork returning 0 is handled as offline, and the fetch is skipped.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				}else{
					String jsonstr ;
					switch (state) {
					case 1:
						// page is read when the thread runs, after onRefresh or onLoadMore has
						// already set it.
						String data = "{\"mid\":\""+logininfo.getMid()+"\",\"page\":\""+page+"\",\"page_size\":\"10\"}";
						String method = "wine.trades.sold.get";
						jsonstr = NetParameters.getMorder(method, data);
						if(jsonstr!=null){
							msg.what = 1;
							msg.obj = JsonParseUtil.getMyorder(jsonstr);
							
						}else {
							msg.what = 0;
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
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myorder_back) {
			finish();
		}else if (v.getId() == R.id.myorder_shangou) {
			Intent it = new Intent(MyorderView.this, ShangouView.class);
			startActivity(it);
		}
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread after the delay; page is changed only once the network
				// check passes.
				if (Tools.IsNetWork(MyorderView.this) == 0) {
					Tools.setToast(MyorderView.this, getString(R.string.net_fail));
					onLoad();
				} else {
					page++;
					initThread(1);
				}
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(MyorderView.this) == 0) {
					Tools.setToast(MyorderView.this,getString(R.string.net_fail));
					onLoad();
				} else {
					page = 1;
					initThread(1);
				}
			}
		}, 1000);
	}

	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		// Reads the previous stamp before writing the new one, so the header shows when the list
		// was last refreshed before this load.
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(TAGNAME, TAGNAME)));
		dbUtil.addRecord(TAGNAME, TAGNAME, String.valueOf(System.currentTimeMillis()));
	}
}
