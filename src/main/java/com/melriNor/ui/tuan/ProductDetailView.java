/*
 * Displays one group-buy product and its wine reviews, looked up by the "id" intent extra.
 * onCreate fetches the product JSON on a worker thread, and the main-thread handler parses it into
 * the shared map field. The handler then fills the price, stock, countdown and HTML views and
 * starts the first review request. Later review pages load through an AsyncTask when a drag ends
 * at the bottom of the scroll view, and each page is appended to list_jiuping. The buy button
 * opens the order screen with the map, or runs a sign-check request for prize items. An
 * "ORDER.COMMIT.OVER" broadcast closes the screen.
 */
package com.melriNor.ui.tuan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.AdapterForShangouJiuping;
import com.melriNor.been.Logininfo;
import com.melriNor.been.SerializableMap;
import com.melriNor.manager.Const;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.view.LinearLayoutForListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.melriNor.wxapi.WXEntryActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailView extends Activity implements View.OnClickListener{
	/**
	 * Handler code for a finished first review fetch. The other codes are literals: 1 is product
	 * loaded, 2 is sign-check answer, 0 and -1 are failures, and 5 and -5 come from the image
	 * download.
	 */
	protected static final int MSG_GET_Jiuping = 6;
	private LinearLayout layout_buy;
	private WebView webView;
	private TextView tView_price_discount;
	private TextView tView_price;
	private TextView tView_intro1;
	private TextView tView_intro2;
	private TextView tView_intro3;
	private TextView tView_discounts;
	private TextView tView_numbers;
	private TextView tView_time_remain;
	private TextView tView_buy;
	private ImageView imageView_header;
	/**
	 * Holds the sign-check response's "data" value when it is a plain string rather than an
	 * object; case 2 of the handler shows it as a toast.
	 */
	private String data;
	
	private StickyScrollView myScrollView;
	private LinearLayoutForListView listview_jiuping;// 商品详情--酒评
	private AdapterForShangouJiuping adapter_jiuping;
	/**
	 * Base review URL; getJiuPingUrl appends the token, the product's wine_id and the current
	 * page.
	 */
	private String jiuPing_url = Net.url_dzjp+"jp.ysd_goods_detail_jp_list";	// 酒评 url
	private List<Map<String, String>> list_jiuping = new ArrayList<Map<String, String>>();
	/**
	 * One-based review page index. It is raised before a load-more request and lowered when that
	 * request returns null or no more reviews exist.
	 */
	private int page = 1;// 初始化第一页
	/**
	 * Keeps to one load-more request at a time. It is set before the AsyncTask starts and cleared
	 * at the end of onPostExecute.
	 */
	private boolean isLoadMore = false;
	
	private TextView txt_more_visible_comment;	// 更多精彩评论！
	private RelativeLayout rl_loadmore;	// 加载更多。。。
	private int scrren_width = 0;
	private FinishReciver reciver;
	/**
	 * Relative query only. onCreate prefixes it with Net.getTuanURL() once, and initDataChange
	 * appends the product id.
	 */
	private String URL = "?mod=openapi&code=MobileApi&act=goodsinfo&id=";
	/**
	 * Product fields written by parseJson, plus "jiuping_count" added by jsonJiuping. Buy, share,
	 * the review URL and the scroll listener all read it from the main thread.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String id;
	private LinearLayout lin_no_jiuping;	// 暂无酒评
	private String jiuPingStr;
	private String phone_hascheck = "";
	/**
	 * Tap guard for the buy button. It is cleared after a handled tap and set again in onResume or
	 * when the sign check answers status "0".
	 */
	private boolean clickAble = true;
	private Bitmap bitmap = null;
	
	private int sdk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuan_product_detail);
		// The full product URL must exist before initDataChange builds the request from it.
		URL = Net.getTuanURL()+URL;
		scrren_width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		initTile();
		// Views are looked up before initEvent and initDataChange, because both use the view
		// fields.
		initView();
		initEvent();
		initDataChange();
		reciver = new FinishReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ORDER.COMMIT.OVER");
		registerReceiver(reciver,filter);
		// Read after the request starts, but the handler only runs once onCreate has returned to
		// the main looper, so sdk is set before any message uses it.
		sdk = Build.VERSION.SDK_INT;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(reciver);
		if(bitmap!=null){
			bitmap.recycle();
			bitmap = null;
		}
		
	}
	
	private void initDataChange(){
		// Adds the strike-through flag to the original price while keeping the existing paint
		// flags.
		tView_price.getPaint().setFlags(tView_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
		// A result of 0 from Tools.IsNetWork is treated as no network here and in clickToBuy.
		if(Tools.IsNetWork(this)!=0){
			Tools.setDialog(this);
			new Thread(){
				public void run() {
					String url=URL+id;
					String result = Net.getHttpResult(url);
					if(result!=null && !result.equals("")){
						try {
							JSONObject object = new JSONObject(result);
							// A status other than "1" sends code 0. If "status" is missing, the
							// else-if's getString throws JSONException, which sends -1.
							if(object.has("status") && !object.getString("status").equals("1")){
								handler.sendEmptyMessage(0);
							}else if(object.getString("status").equals("1")){
								Message msg = Message.obtain();
								msg.obj = result;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}else{
						handler.sendEmptyMessage(-1);
					}
				}
			}.start();
		}else{
			Tools.setToast(this,getResources().getString(R.string.net_fail));
		}
	}
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a plain tap with no drag never
	 * triggers a review load.
	 */
	int index = 0;
	private void initEvent(){
		// 点击购买，跳转到下单界面
		layout_buy.setOnClickListener(this);
		myScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index = index+1;
					break;
				default:
					break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP && index>0){
					index = 0;
					View view = ((StickyScrollView) v).getChildAt(0);   
	                // The bottom is reached when the child's height is at most the scroll offset
	                // plus the viewport height. For example, a 3000 px child with an 800 px
	                // viewport is at the bottom at scrollY 2200.
	                if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {   
	                    System.out.println("scrollBottom,滑到底端了");
	                    int jiuPing_count = 0;
	                    if(map.get("jiuping_count")!=null){
	                    	jiuPing_count = Integer.valueOf(map.get("jiuping_count"));
	                    }
	                    // More reviews exist only when the total exceeds 10 and fewer than that
	                    // are loaded. For example, a total of 25 with 10 loaded requests the next
	                    // page.
	                    if( jiuPing_count>10 && list_jiuping.size() < jiuPing_count ){
	                    	//如果存在更多评论内容，加载更多评论，请求后台数据
	                    	txt_more_visible_comment.setVisibility(View.GONE);
	                    	rl_loadmore.setVisibility(View.VISIBLE);
	                    	if( !isLoadMore ){
	                    		isLoadMore = true;
	                    		page+=1;
		                    	myBottomOnloadThread();
	                    	}
	                    }else{
	                    	//如果不存在更多评论内容，不再显示更多评论提示
	                    	txt_more_visible_comment.setVisibility(View.GONE);
	                    	page-=1;
	                    }
	                }
				}
				// Returning false leaves the scroll view to handle the touch itself.
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables buying when the user comes back from the order or login screen.
		clickAble = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Makes the header as wide as the screen, with a height taken from the bitmap's own
	 * dimensions.
	 */
	private void setImageHeaderLayout(Bitmap bitmap){
		int height = bitmap.getHeight();	// 获取原始高度
		int width = bitmap.getWidth();		// 获取原始宽度
		float fate = height/width;			// 原始图片高，宽比例
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrren_width, (int)(height*fate));
		imageView_header.setLayoutParams(params);
	}
	
	
	/**
	 * Starts the download on a worker thread and returns at once. The decoded bitmap is stored in
	 * the bitmap field and signalled with message 5, or -5 on failure; the handler only dismisses
	 * the dialog for either.
	 */
	private Bitmap getBitMap(final String url){
		
		new Thread(){
			@Override
			public void run() {
				
				try {
					URL imageUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.connect();
					//设置20秒超时
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setInstanceFollowRedirects(true);
					InputStream iStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(iStream);
					handler.sendEmptyMessage(5);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-5);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-5);
				}
			}

		}.start();

		// Returns whatever the field held at call time, since the thread has usually not finished.
		return bitmap;
	}

	private void initView(){
		imageView_header = (ImageView)findViewById(R.id.imageview_tuan_product_detail_header);
		tView_price_discount = (TextView)findViewById(R.id.textView_tuan_product_detail_price_discount);
		tView_price = (TextView)findViewById(R.id.textView_tuan_product_detail_price);
		tView_intro1 = (TextView)findViewById(R.id.textView_tuan_product_detail_intro1);
		tView_intro2 = (TextView)findViewById(R.id.textView_tuan_product_detail_intro2);
		tView_intro3 = (TextView)findViewById(R.id.textView_tuan_product_detail_intro3);
		layout_buy = (LinearLayout)findViewById(R.id.layout_tuan_product_detail_buy);
		tView_discounts = (TextView)findViewById(R.id.textView_tuan_product_detail_discounts);
		tView_numbers = (TextView)findViewById(R.id.textView_tuan_product_detail_numbers);
		tView_time_remain = (TextView)findViewById(R.id.textView_tuan_product_detail_time_remain);
		tView_buy = (TextView)findViewById(R.id.textview_tuan_product_buy);
		webView = (WebView)findViewById(R.id.webview_tuan_product_detail_intro_down);
		listview_jiuping = (LinearLayoutForListView)findViewById(R.id.shangou_listview_jiuping);
		lin_no_jiuping = (LinearLayout)findViewById(R.id.lin_no_jiuping);
		
		myScrollView = (StickyScrollView)findViewById(R.id.scrollView_tuan);
		txt_more_visible_comment = (TextView)findViewById(R.id.txt_more_visible_comment);// 更多精彩评论!
		rl_loadmore = (RelativeLayout)findViewById(R.id.rl_loadmore);// 加载更多
	}
	
	/**
	 * Runs on the main thread from handler case 1. Each key is read with getString, so a missing
	 * key throws, and the map keeps only the keys put before it.
	 */
	protected void parseJson(String data) {
		if( data!=null && !"".equals(data)){
			try {
				JSONObject object = new JSONObject(data);
				JSONObject object2 = object.getJSONObject("data");
				// Replacing the map drops any "jiuping_count" until reviews are parsed again.
				map = new HashMap<String, String>();
				map.put("id", object2.getString("id"));
				map.put("category", object2.getString("category"));
				map.put("sellerid", object2.getString("sellerid"));
				map.put("name", object2.getString("name"));
				map.put("flag", object2.getString("flag"));
				map.put("price", object2.getString("price"));
				map.put("nowprice", object2.getString("nowprice"));
				map.put("img", object2.getString("img"));
				map.put("intro", object2.getString("intro"));
				map.put("content", object2.getString("content"));
				map.put("multibuy", object2.getString("multibuy"));
				map.put("oncemax", object2.getString("oncemax"));
				map.put("maxnum", object2.getString("maxnum"));
				map.put("type", object2.getString("type"));
				map.put("successnum", object2.getString("successnum"));
				map.put("virtualnum", object2.getString("virtualnum"));
				map.put("sells_count", object2.getString("sells_count"));
				map.put("discount", object2.getString("discount"));
				map.put("time_remain", object2.getString("time_remain"));
				map.put("surplus", object2.getString("surplus"));
				map.put("isover", object2.getString("isover"));
				map.put("thumb", object2.getString("thumb"));
				map.put("wine_id", object2.getString("wine_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void initTile() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		// The share action reuses the title bar's btn_delete view with a share drawable and no
		// text.
		Button btn_share = (Button) findViewById(R.id.btn_delete);
		btn_share.setBackgroundResource(R.drawable.btn_product_share);
		btn_share.setText("");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent share = new Intent(ProductDetailView.this, WXEntryActivity.class);
				// Share details travel through static Const fields, not intent extras. They are
				// null until the product has loaded.
				Const.SHARE_TYPE = "商品详情";
				Const.SHATR_TID = map.get("id");
				Const.SHATR_WINE_TEXT = map.get("name");
				startActivity(share);
			}
		});

		tView_title.setText("商品详情");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_tuan_product_detail_buy:
			clickToBuy();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A tap is ignored while offline, while clickAble is false, or when the product is not active.
	 * Users who are not logged in go to login. Prize items go to the sign check, and all others go
	 * to PlacingOrderView with the whole map.
	 */
	private void clickToBuy(){
		if(Tools.IsNetWork(this)==0){
			Tools.setToast(this, getString(R.string.net_fail));
		}else{
			if(clickAble){
				if(!new Logininfo(ProductDetailView.this.getApplicationContext()).getUid().equals("")){
					// This return comes before clickAble is cleared, so taps on an ended product
					// leave the button enabled.
					if (map.get("isover") == null || map.get("isover").equals("0")) {
						return;
					}else{
						if(map.get("type").equals("prize")){
							initThread();
						}else{
							// Also catches the sold-out state, which the handler shows only
							// through this label.
							if( tView_buy.getText().toString().equals("已结束") || 
									tView_buy.getText().toString().equals("已售完")){
								return;
							}
							Intent intent = new Intent(this, PlacingOrderView.class);
							SerializableMap tmpmap = new SerializableMap();
							Bundle bundle = new Bundle();
							tmpmap.setMap(map);
							bundle.putSerializable("map", tmpmap);
							intent.putExtras(bundle);
							intent.putExtra("pid", id);
							startActivity(intent);
						}
					}
				}else{  // 未登录
					Tools.setToast(ProductDetailView.this, "您还未登录，请先登录！");
					Intent login = new Intent(ProductDetailView.this, LoginActivity.class);
					startActivity(login);
				}
				// Reached after the login redirect, the order screen or the sign-check start;
				// onResume or a status "0" answer enables the button again.
				clickAble = false;
			}
			
		}
		
	}
	
	private void initThread(){
		if(Tools.IsNetWork(this)!=0){
			Tools.setDialog(this);
			new Thread(){
				public void run() {
					// The sign-check request carries the member id, the product id and the common
					// parameters; Net.setNetShangou sends it.
					String url = "check_sign"
							+ "&uid=" + new Logininfo(ProductDetailView.this.getApplicationContext()).getMid()
							+"&productid=" + id 
							+ NetParameters.getTuanNetListStr(ProductDetailView.this.getApplicationContext());
					jsondata(url);
				}
			}.start();
		}else{
			Tools.setToast(this,getResources().getString(R.string.net_fail));
		}
	}
	
	/**
	 * Runs on the worker thread and hands everything to the handler. Status goes into msg.obj, and
	 * the phone may come from the "data" object or the top level. A parsed response sends code 2,
	 * bad JSON sends -1 and an empty response sends 0.
	 */
	private void jsondata(String url){
		Message msg = Message.obtain();
		String result = Net.setNetShangou(url);
		if(result!=null && !result.equals("")){
			try {
				JSONObject object = new JSONObject(result);
				if(object.has("status"))
					msg.obj = object.getString("status");
				try {
					JSONObject dataobj = object.getJSONObject("data");
					if( dataobj.has("phone"))
						phone_hascheck = dataobj.getString("phone");
				} catch (Exception e) {
					// getJSONObject throws when "data" is a string, so the string is kept for the
					// toast. If "data" is missing, this getString throws JSONException and the
					// outer catch sends -1.
					data = object.getString("data");
				}
				if(object.has("phone"))
					phone_hascheck = object.getString("phone");
				msg.what = 2;
			} catch (JSONException e) {
				msg.what = -1;
				e.printStackTrace();
			}
		}else{
			msg.what = 0;
		}
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Fetches the page in the current page field. The raw text is kept in jiuPingStr for the
	 * handler, because the message carries no payload.
	 */
	private void threadJiuping(){
		// 获取商品详情之后，获取酒评数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				jiuPingStr = Net.getHttpResult(getJiuPingUrl());
				if( jiuPingStr!=null ){
					handler.sendEmptyMessage(MSG_GET_Jiuping);
				}else{
					// A failed fetch only dismisses the dialog; the review area keeps its current
					// state.
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	/**
	 * Appends one map per review to list_jiuping and records the total in the product map. On any
	 * parse error it returns null, and reviews appended before the error stay in the list. Callers
	 * read list_jiuping directly.
	 */
	private List<Map<String, String>> jsonJiuping(String data_jiuping){
		try {
			JSONObject rst = new JSONObject(data_jiuping).getJSONObject("rst");
			JSONArray jiuping_array = rst.getJSONArray("data");
			map.put("jiuping_count", rst.getString("total"));
			int jiuping_lenth = jiuping_array.length();
			for (int i = 0; i < jiuping_lenth; i++) {
				Map<String, String> map_jiuping = new HashMap<String, String>();
				JSONObject object_jp = jiuping_array.getJSONObject(i);
				map_jiuping.put("jp_id", object_jp.getString("jp_id"));
				map_jiuping.put("user_id", object_jp.getString("user_id"));
				map_jiuping.put("alias_wine_id", object_jp.getString("alias_wine_id"));
				map_jiuping.put("standa_wine_id", object_jp.getString("standa_wine_id"));
				map_jiuping.put("user_nickname", object_jp.getString("user_nickname"));
				map_jiuping.put("user_pic", object_jp.getString("user_pic"));
				map_jiuping.put("jp_wine_cname", object_jp.getString("jp_wine_cname"));
				map_jiuping.put("jp_wine_fname", object_jp.getString("jp_wine_fname"));
				map_jiuping.put("jp_wine_year", object_jp.getString("jp_wine_year"));
				map_jiuping.put("jp_wine_price", object_jp.getString("jp_wine_price"));
				map_jiuping.put("jp_score", object_jp.getString("jp_score"));
				map_jiuping.put("jp_content", object_jp.getString("jp_content"));
				map_jiuping.put("jp_reply_num", object_jp.getString("jp_reply_num"));
				// Stores a time text computed by Tools.distanceBetweenCurren instead of the raw
				// timestamp.
				map_jiuping.put("jp_time", Tools.distanceBetweenCurren(object_jp.getString("jp_time")));
				list_jiuping.add(map_jiuping);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return list_jiuping;
	}
	
	/**
	 * Needs parseJson to have run, because wine_id comes from the product map; the current page
	 * value is read at call time.
	 */
	private String getJiuPingUrl(){
		// 设置一个url
		return jiuPing_url
				+ Const.token
				+"&standa_wine_id="+map.get("wine_id")
				+"&page="+page;
	}
	
	/**
	 * The adapter is built once around the list_jiuping reference. Later calls clear the rows and
	 * rebind the same adapter, so rows appended to that list appear.
	 */
	private void setJiuping(List<Map<String, String>>list_jiuping){
		if (adapter_jiuping != null) {
			listview_jiuping.removeAllViews();
		} else {
			adapter_jiuping = new AdapterForShangouJiuping(ProductDetailView.this, list_jiuping);
		}
		listview_jiuping.setAdapterForShangouJiuping(adapter_jiuping);
		if( list_jiuping.size()==0 ){
			listview_jiuping.setVisibility(View.GONE);
			lin_no_jiuping.setVisibility(View.VISIBLE);
		}else{
			if(list_jiuping.size() > 0){
				listview_jiuping.setVisibility(View.VISIBLE);
				lin_no_jiuping.setVisibility(View.GONE);
			}
			// The "more comments" hint shows only when the server total exceeds 10.
			if(Integer.valueOf(map.get("jiuping_count"))>10){
				txt_more_visible_comment.setVisibility(View.VISIBLE);
			}else{
				txt_more_visible_comment.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * getJiuPingUrl runs on the main thread when execute is called, so it uses the page just
	 * incremented by the scroll listener.
	 */
	private void myBottomOnloadThread(){
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String jsonData = Net.getHttpResult(params[0]);
				return jsonData;
			}

			@Override
			protected void onPostExecute(String jsonData) {
				super.onPostExecute(jsonData);
				if( jsonData==null ){
					// A failed page is stepped back so the next bottom reach asks for it again.
					// jsonJiuping(null) then fails inside its own catch and leaves the list
					// unchanged.
					page-=1;
				}
				jsonJiuping(jsonData);
				setJiuping(list_jiuping);
				rl_loadmore.setVisibility(View.GONE);
    			txt_more_visible_comment.setVisibility(View.VISIBLE);
    			// Hides the hint once every review is loaded, for example 25 loaded of a total of
    			// 25.
    			if( list_jiuping.size() == Integer.valueOf(map.get("jiuping_count"))){
    				txt_more_visible_comment.setVisibility(View.GONE);
    			}
    			// Cleared last so the next bottom reach can start another load.
    			isLoadMore = false;
			}
		}.execute(getJiuPingUrl());
	}
	
	
	 /**
	  * Created on the main thread, so every branch may touch views. Every message ends by
	  * dismissing the progress dialog.
	  */
	 private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String jsonStr = (String)msg.obj;
					parseJson(jsonStr);
					ImageLoader imageLoader = new ImageLoader(ProductDetailView.this);
					imageLoader.DisplayImage2(map.get("thumb"), imageView_header, false);
					// Reviews are requested only now, because their URL needs the wine_id just
					// parsed.
					threadJiuping();
					tView_price.setText("￥"+map.get("price"));
					tView_price_discount.setText("￥"+map.get("nowprice"));
					tView_intro1.setText(map.get("name"));
					tView_intro2.setText(map.get("intro"));
					tView_discounts.setText(map.get("discount")+"折");
					// A maxnum of "0" shows the unlimited label instead of remaining/total.
					if(map.get("maxnum").equals("0")){
						tView_numbers.setText("不限量");
					}else{
						if(map.get("surplus")!=null && !map.get("surplus").equals("")){
							int s = Integer.parseInt(map.get("surplus"));
							// Negative stock is clamped and written back, so the sold-out check
							// below applies. For example, surplus "-3" becomes "0" and the label
							// reads sold out.
							if( s<0 ){
								s = 0;
								map.put("surplus", "0");
							}
							tView_numbers.setText(String.valueOf(s)+"/"+map.get("maxnum"));
						}
					}
					// "1" marks an active product; clickToBuy treats every other value as ended.
					if(map.get("isover").equals("1")){
						tView_buy.setText("立即抢购");
						String time = map.get("time_remain").trim();
						// Drops the last character when the text contains 分钟; for example, "12分钟"
						// becomes "12分".
						if( map.get("time_remain").contains("分钟") ){
							time = time.substring(0, time.length()-1);		// 含“分钟”时去掉最后一个字
						}
						tView_time_remain.setText(time);
						// View.setBackground exists only from API 16, so older devices use
						// setBackgroundDrawable.
						if( sdk < 16){
							layout_buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tuan_buy_normal));
						}else{
							layout_buy.setBackground(getResources().getDrawable(R.drawable.bg_tuan_buy_normal));
						}
						
					}else{
						tView_buy.setText("已结束");
						tView_time_remain.setText("已结束");
						if( sdk < 16){
							layout_buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_goumai_over));
						}else{
							layout_buy.setBackground(getResources().getDrawable(R.drawable.bg_goumai_over));
						}
					}
					
					// Runs after the active/ended branch, so sold out overrides "立即抢购" on an
					// active product.
					if(map.get("surplus").equals("0")){
						tView_buy.setText("已售完");
						tView_time_remain.setText("已结束");
						if( sdk < 16){
							layout_buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_goumai_over));
						}else{
							layout_buy.setBackground(getResources().getDrawable(R.drawable.bg_goumai_over));
						}
					}
					if(map.get("content").equals("")){
						webView.setVisibility(View.GONE);
					}else{
						webView.setVisibility(View.VISIBLE);
						// The HTML body is loaded with no base URL, so relative links in it have
						// nothing to resolve against.
						webView.loadDataWithBaseURL(null, map.get("content"), "text/html", "utf-8", null);
					}
					break;
				case 2:
					// Status "0" re-enables buying and shows the server message kept in data. Any
					// other status opens the sign-check screen with the product id, name and
					// phone.
					if(msg.obj.equals("0")){
						clickAble = true;
						Tools.setToast(getApplicationContext(), data);
					}else{
						Intent intent = new Intent(ProductDetailView.this, ShopzeroChecksignActivity.class);
						intent.putExtra("id", map.get("id"));
						intent.putExtra("name", map.get("name"));
						intent.putExtra("phone", phone_hascheck);
						startActivity(intent);
					}
					break;
				case MSG_GET_Jiuping:
					// 获取酒评,累计评论
					// 但这个跟分页有关系，就要保存之前的数据，不做空处理
					jsonJiuping(jiuPingStr);
					setJiuping(list_jiuping);
					break;
				default:
					break;
				}
				
				Tools.dismissProgressDialog();
			};
		};
		
		/**
		 * Closes this screen when another screen sends "ORDER.COMMIT.OVER".
		 */
		class FinishReciver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		}
}
