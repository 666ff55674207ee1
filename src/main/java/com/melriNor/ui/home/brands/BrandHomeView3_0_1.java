/*
 * Loads brand entries from a fixed JSON address and lists only those whose down_time has not
 * passed. onCreate stores the screen width, wires the title bar, starts the worker thread in
 * getData and then builds the adapter over the shared list in init. The worker checks the network,
 * downloads, filters through getParseJsonList and posts the outcome to handler, which refills list
 * on the main thread or shows a failure toast. Tapping a row opens BrandListView3_01 with that
 * row's join_brand value.
 */
package com.melriNor.ui.home.brands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.BrandHomeApdater3_01;
import com.melriNor.manager.Const;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别：<p>
 * 	品牌列表界面<p>
 */
public class BrandHomeView3_0_1 extends Activity implements AdapterView.OnItemClickListener {
	
	/**品牌列表接口地址*/
	private static final String url="http://upload.shop.example/Dzjp/FlashBuy/dzjp_flash_buy_brand.json";
	private XListView mlistview;
	public List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	private BrandHomeApdater3_01 adapter;
	private static final double fate=1.58;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_home_3_01);
		// Kept in a static so other screens, such as the grid in BrandListActivity, can size cells
		// from the screen width.
		Const.SCREEN_WEITH=getWindow().getWindowManager().getDefaultDisplay().getWidth();
		initTile();
		// getData may finish first, but handler runs on the main thread only after onCreate
		// returns, so adapter is set by then.
		getData();
		init();
	}
	/**
	 * 设置通用标题
	 */
	private void initTile() {
		Button btn=(Button) findViewById(R.id.btn_back);
		TextView tView_title=(TextView) findViewById(R.id.textview_title);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tView_title.setText("品牌专场");
	}
	private void init() {
		mlistview=(XListView) findViewById(R.id.listview_brandhome_301);
		adapter=new BrandHomeApdater3_01(this, list, fate);
		mlistview.setAdapter(adapter);
		mlistview.setPullRefreshEnable(false);
		mlistview.setPullLoadEnable(false);
		mlistview.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(Tools.IsNetWork(getApplicationContext())==0){
			Tools.setToast(BrandHomeView3_0_1.this, getString(R.string.net_fail));
		}else {
			Intent intent=new Intent(BrandHomeView3_0_1.this,BrandListView3_01.class);
			// Position is shifted by one before indexing list, so position 1 reads entry 0;
			// join_brand is passed on as the extra "type".
			intent.putExtra("type", list.get(position-1).get("join_brand"));
			startActivity(intent);
		}
		
	}
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the filtered list in obj; what 0 covers no network, an empty reply
			// and a parse failure.
			if (msg.what == 1) {
				list.clear();
				list.addAll((List<Map<String,String>>) msg.obj);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				Tools.setToast(BrandHomeView3_0_1.this,"加载失败，请重试或检查网络！");
			}
		}
	};
	
	private void getData(){
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				if(Tools.IsNetWork(getApplicationContext())==0){
					/*** 没有网络状态 ***/
					msg.what = 0;
				}else{
					/*** 有网络状态 ****/
					String jsonstr=Net.getHttpResult(url);
					if(!TextUtils.isEmpty(jsonstr)){
						msg.obj = getParseJsonList(jsonstr);
						// A null result from a JSON error becomes a failure; a valid empty array
						// still succeeds and empties the list.
						msg.what = msg.obj != null ? 1 : 0;
					}else{
						msg.what = 0;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * @param s json字符串
	 * @return 未过期的品牌列表
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String,String>> getParseJsonList(String s){
		try {
			JSONArray jsonArray = new JSONArray(s);
			// Parsed into a new list; a reply that is not an array leaves the previous entries in place.
			List<Map<String,String>> result = new ArrayList<Map<String,String>>();
			// Current time in whole seconds, the unit down_time is compared in.
			Long tsLong = System.currentTimeMillis()/1000;			
			for(int i=0;i<jsonArray.length();i++){
				JSONObject object =jsonArray.getJSONObject(i);
				Map<String,String> map=new HashMap<String, String>();
				// getString throws when a key is missing, which ends the loop and discards the
				// whole reply.
				map.put("id", object.getString("id"));
				map.put("title", object.getString("title"));
				map.put("logo", object.getString("logo"));
				map.put("list_ad", object.getString("list_ad"));
				map.put("join_brand", object.getString("join_brand"));
				map.put("line_sort", object.getString("line_sort"));
				map.put("is_close",object.getString("is_close"));
				map.put("down_time", object.getString("down_time"));
				map.put("update_time", object.getString("update_time"));
				map.put("create_time", object.getString("create_time"));
				// Entries expiring in the current second are kept: with now at 1000, down_time
				// 1000 stays and 999 is dropped.
				if(Long.valueOf(object.getString("down_time")) >= tsLong){
					result.add(map);
				}			
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, such as a reply that is not an array.
		return null;
	}
}
