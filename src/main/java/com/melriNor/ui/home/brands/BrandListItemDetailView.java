/*
 * Shows one brand's detail screen: a header with the brand logo and introduction, above a paged,
 * pull-to-refresh list of that brand's wines fetched over HTTP. A refresh resets page to 1 and
 * first fetches the introduction on a worker thread. Its handler message (99 on success, -99 on
 * failure) then calls initListData for the first page, so on refresh the intro request comes
 * before the list request. Worker threads only post Messages; the main-thread handler parses the
 * JSON into the shared list_new that the adapter reads. It turns load-more on or off depending on
 * whether a full page of page_count rows arrived. The intent extras tag and type choose the API
 * method prefix and whether the wine or spirit list endpoint is used.
 */
package com.melriNor.ui.home.brands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.BrandWineListAdapter;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.view.XListView;
import com.melriNor.ui.view.searchView;
import com.melriNor.util.ImageLoader;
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

public class BrandListItemDetailView extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, searchView.callBackListener {
	private XListView listView;
	private TextView header_title;
	private ImageView imageView_logo;
	private TextView tView_intro;
	private TextView tView_goto_detail;
	private View header_view;
	private ImageLoader loader;
	private Intent intent;
	private String id;
	private String name;
	private String logo;
	private String method;
	private int width, height;
	private String URL_Intro;
	private String URL_Grape_List;
	private String URL_Other_List;
	/**
	 * 1-based page number for the list endpoint; onRefresh resets it to 1, onLoadMore increments
	 * it, and the -100 case steps it back but never below 1.
	 */
	int page = 1;
	// 新增数据
	private List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
	/**
	 * Built over list_new once in initView; jsonWine changes that same list in place and returns
	 * it, so notifyDataSetChanged is enough to show new rows.
	 */
	private BrandWineListAdapter adapter;
	/**
	 * Written by the intro worker thread before message 99 is sent, then passed to
	 * BrandIntroDetailView from both the header click and onClick.
	 */
	private String introStr="";
	private String intro_url="";
	/**
	 * 1 selects the wine_list endpoint and the fname and wine_id fields; any value above 1 selects
	 * spirit_list, adds type to the URL and stores ename under fname.
	 */
	private int type=1;
	/**
	 * 0 uses the grape method; any other value uses tastemeeting and sets the header title. Also
	 * suffixes the refresh-time record key.
	 */
	private int tag=0;
	/**
	 * Sent as count; a response with fewer new rows than this turns load-more off.
	 */
	static final int page_count=10;
	/**
	 * Shared by initListData and listLoadMore; each worker thread reads it after start, so it is
	 * assigned just before the thread is created.
	 */
	private String list_url;
	
	/**
	 * Receives every result from the worker threads on the main thread: 0 empty first page, 1
	 * first page, 2 no more data, 3 extra page, -100 timeout, -99 intro failure, 99 intro loaded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				onLoad();
				Toast.makeText(BrandListItemDetailView.this, "加载失败，请重试", 0).show();
				break;
			case 1:
				onLoad();
				String result = (String) msg.obj;
				list_new = jsonWine(result);
				// Example: 7 rows against a page_count of 10 means this was the last page, so
				// pulling up to load more is disabled.
				if (list_new != null && list_new.size() < page_count) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// The go-to-detail link appears only when the intro text wraps to 5 or more lines.
				if (tView_intro.getLineCount() < 5) {
					tView_goto_detail.setVisibility(View.GONE);
				} else {
					tView_goto_detail.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				// The listener is attached again on each successful first-page load; it reads
				// winename_id from the clicked row's map and opens WineDetailsView only when a
				// network is available.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (Tools.IsNetWork(BrandListItemDetailView.this) != 0) {
							String id = ((Map<String, String>) listView
									.getItemAtPosition(arg2)).get("winename_id")
									.toString();
							Intent it = new Intent(BrandListItemDetailView.this,
									WineDetailsView.class);
							it.putExtra("id", id);
							startActivity(it);
						} else {
							Tools.setToast(BrandListItemDetailView.this,
									getString(R.string.net_fail));
						}
					}
				});
				break;
			case 2:
				onLoad();
				Toast.makeText(BrandListItemDetailView.this, "没有更多数据!", 0).show();
				listView.setPullLoadEnable(false);
				break;
			case 3://加载更多成功
				onLoad();
				String result_more=(String) msg.obj;
				// Keeps the size before parsing so only this page's rows are counted: 10 rows
				// before and 14 after gives 4 new rows, fewer than page_count, so load-more is
				// disabled.
				int count_before = list_new.size();
				list_new = jsonWine(result_more);
				if (list_new != null && list_new.size() - count_before < page_count) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				break;
			case -100:
				Tools.setToast(BrandListItemDetailView.this, "请求超时，请检查网络或重试");
				// The request was for the already-incremented page, so stepping back makes the
				// next load-more ask for the same page again.
				if (page > 1) {
					page--;
				}
				onLoad();
				break;
			case -99:
				Tools.setToast(BrandListItemDetailView.this, "简介加载失败");
				// The list still loads when the intro fails.
				initListData(page);
				break;
			case 99:
				tView_intro.setText(introStr);
				header_view.setVisibility(View.VISIBLE);
				// Tapping anywhere on the header opens the full intro, the same as the
				// go-to-detail link handled in onClick.
				header_view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(BrandListItemDetailView.this,BrandIntroDetailView.class);
						intent.putExtra("intro", introStr);
						intent.putExtra("name",name);
						startActivity(intent);
						//统计
						MobclickAgent.onEvent(BrandListItemDetailView.this, "HOME_BRAND_ENTER_DETAIL");
					}});
				initListData(page);
				break;
			}
		}
	};
	/**
	 * Stores the last refresh time per key; onLoad reads it and then overwrites it.
	 */
	private FreshTimeDBUtil dbUtil=new FreshTimeDBUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list_detail);

		loader = new ImageLoader(this);
		intent = getIntent();
		titleManager();
		if (intent != null) {
			tag=intent.getIntExtra("tag", 0);
			id = intent.getStringExtra("id");
			name = intent.getStringExtra("name");
			logo = intent.getStringExtra("logo");
			width = intent.getIntExtra("width", 0);
			height = intent.getIntExtra("height", 0);
			type = intent.getIntExtra("type", 1);
			Log.e("test", "type:"+type);
			initView();
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	// 解析数据
	private List<Map<String, String>> jsonWine(String data) {
		try {
			if(page==1){
				list_new.clear();
			}
			if (data != null) {
				JSONObject object = new JSONObject(data);
				if (object.getString("errno").equals("0")) {
					JSONObject object2 = object.getJSONObject("rst");
					JSONArray arry = object2.getJSONArray("data");
					int len = arry.length();
					for (int i = 0; i < len; i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject object3 = arry.getJSONObject(i);
						map.put("price", object3.getString("price"));
						map.put("comment_num",
								object3.getString("total_comments"));
						map.put("wine_score", object3.getString("wine_score"));
						map.put("winename_id",
								object3.getString("winename_id"));
						map.put("cname", object3.getString("cname"));
						// For type 2 and above the ename value is stored under fname, so every row
						// has an fname entry whatever its type.
						if(type>1){
							map.put("fname", object3.getString("ename"));
						}else{
							map.put("fname", object3.getString("fname"));
						}
						if(type==1){
							map.put("wine_id",object3.getString("wine_id") );
						}
						map.put("img", object3.getString("img"));
						// t_price and is_t are stored only when the response has them, so rows
						// without them lack those keys.
						if (object3.has("t_price")) {
							map.put("t_price", object3.getString("t_price"));
						}
						if(object3.has("is_t")){
							map.put("is_t", object3.getString("is_t"));
						}
						map.put("type", String.valueOf(type));
						list_new.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_new;
	}

	// 获取品牌简介
	public void getInTroData(final String url) {
		if (Tools.IsNetWork(this) != 0) {
			new Thread() {
				public void run() {

					String intro_str = Net.getHttpResult(url);
					try {
						if (intro_str != null) {
							JSONObject object = new JSONObject(intro_str);
							if (object.has("rst")
									&& !object.getString("rst").equals("")&&object.getString("rst").length()>10) {
								JSONObject object2 = object
										.getJSONObject("rst");
								introStr = object2
										.getString("description");
								handler.sendEmptyMessage(99);
							} else {
								handler.sendEmptyMessage(-99);
							}
						} else {
							handler.sendEmptyMessage(-100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-99);
					}
				}
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
			onLoad();
		}
	}

	// 标题栏
	private void titleManager() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Calls equals on the name extra, so an intent reaching this screen needs a non-null name.
		tView_title
				.setText(intent != null
						&& !intent.getStringExtra("name").equals("") ? intent
						.getStringExtra("name") : "");
		btn_delete.setVisibility(View.INVISIBLE);
		btn_delete.setFocusable(false);
		btn_delete.setClickable(false);

	}
	
	// 第一页数据
	public void initListData(final int page) {
		if (type > 1) {
			list_url = URL_Other_List + "&brand_id=" + id + "&page=" + page
					+ "&count=" + page_count + "&type=" +type;
		} else {
			list_url = URL_Grape_List + "&brand_id=" + id + "&page=" + page
					+ "&count=" + page_count;
		}

		new Thread() {
			public void run() {
				String result = Net.getHttpResult(list_url);
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(0);
				} else {
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 加载更多
	public void listLoadMore(final int page) {
		if (type > 1) {
			list_url = URL_Other_List + "&brand_id=" + id + "&page=" + page
					+ "&count=" + page_count + "&type="+type;
		} else {
			list_url = URL_Grape_List + "&brand_id=" + id + "&page=" + page
					+ "&count=" + page_count;
		}
		new Thread() {
			public void run() {
				String result = Net.getHttpResult(list_url);
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("errno").equals("0")) {
							JSONArray array = jsonObject.getJSONObject("rst")
									.getJSONArray("data");
							if (array != null && array.length() != 0) {
								Message msg = Message.obtain();
								msg.obj = result;
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(-100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-100);
				}
			}
		}.start();
	}

	/**
	 * Must run after the intent extras are read, since tag picks the API method and width and
	 * height size the logo.
	 */
	private void initView() {
		header_view = this.getLayoutInflater().inflate(
				R.layout.brandlist_detail_head_view, null);
		// =============header初始化===================//
		header_title = (TextView) header_view
				.findViewById(R.id.layout_brandlist_detail_title_name);
		if (tag == 0) {
			method = "grape";
		} else {
			header_title.setText("活动酒单");
			method = "tastemeeting";
		}
		URL_Intro = Net.url_brand + method
				+ ".brand_info&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
		URL_Grape_List = Net.url_brand + method
				+ ".wine_list&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
		URL_Other_List = Net.url_brand + method
				+ ".spirit_list&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
		listView = (XListView) findViewById(R.id.listview_brand_detail_list);
		// Added before setAdapter and marked not selectable; the false flag keeps header taps out
		// of item clicks.
		listView.addHeaderView(header_view, null, false);
		if (Tools.IsNetWork(this) != 0) {
			header_view.setVisibility(View.VISIBLE);
		} else {
			header_view.setVisibility(View.GONE);
		}
		imageView_logo = (ImageView) header_view
				.findViewById(R.id.imageview_brand_detail_logo);
		tView_intro = (TextView) header_view
				.findViewById(R.id.textview_brand_detail_intro);
		tView_goto_detail = (TextView) header_view
				.findViewById(R.id.textView_brand_goto_detail);

		// The logo takes 80% of the size passed in the intent; for example 200 by 100 becomes 160
		// by 80.
		imageView_logo.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (width * 0.8), (int) (height * 0.8)));
		loader.DisplayImage(logo, imageView_logo,
				false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		tView_goto_detail.setOnClickListener(this);

		listView.setPullRefreshEnable(true);
		// Load-more stays off until a first page with page_count or more rows arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new BrandWineListAdapter(list_new, this);
		listView.setAdapter(adapter);
		onLoad();
		// 第一次加载显示刷新
		if (Tools.IsNetWork(this) != 0) {
			listView.startHeaderRefresh();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_brand_goto_detail:
			Intent intent=new Intent(this,BrandIntroDetailView.class);
			intent.putExtra("intro", introStr);
			intent.putExtra("name",name);
			startActivity(intent);
			//统计
			MobclickAgent.onEvent(this, "HOME_BRAND_ENTER_DETAIL");
			break;
		}
	}

	@Override
	public void onRefresh() {

		if (Tools.IsNetWork(this) != 0) {
			// The first-page list request that follows the intro uses this reset value.
			page = 1;
			intro_url=URL_Intro+"&brand_id="+id;
			getInTroData(intro_url);
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
			onLoad();
		}

	}

	@Override
	public void onLoadMore() {
		if (Tools.IsNetWork(this) != 0) {
			// page advances before the request and is stepped back if the request fails.
			page++;
			listLoadMore(page);
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
			onLoad();
		}
	}

	/**
	 * Stops all three indicators and shows the time stored by the previous call before recording
	 * now, so the label shows the load before this one. The key includes tag, so grape and
	 * tastemeeting screens keep separate times.
	 */
	private void onLoad() {
		listView.stopHeaderRefresh();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("BrandListItemDetailView","BrandListItemDetailView"+tag)));
		dbUtil.addRecord("BrandListItemDetailView","BrandListItemDetailView"+tag, System.currentTimeMillis()+"");
	}

	/**
	 * Callback from searchView that closes this screen.
	 */
	@Override
	public void finishActivity() {
		finish();
		
	}
}
