/*
 * Shows the detail screen for one wine, loading it from the network and rendering one of two
 * layouts chosen from the numeric "id" extra. Background threads fetch the detail, follow status,
 * follow/unfollow result and error-report result, parse the responses into shared fields (map,
 * list_imgl, isFollow, is_json, data_attention), then post a code to mHandler, which does the
 * rendering on the UI thread. For the red-wine layout only, setData then starts the follow-status
 * request and the first page of reviews; later pages are fetched by an AsyncTask when the scroll
 * view is dragged to its bottom. The first detail load starts only after a city is known: either
 * at once in onCreate, or when the location service sends a success or failure broadcast to the
 * registered receiver. Review-saved and review-deleted broadcasts reload the whole detail the same
 * way.
 */
package com.melriNor.ui.home.advert;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.AdapterForLinearLayout;
import com.melriNor.adapter.WineDetailsScoreAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.Personal_threeView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.ui.tuan.StickyScrollView;
import com.melriNor.ui.view.LinearLayoutForListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActivityGroup is what lets setDataImages run the image gallery as an embedded child activity.
 * The class itself is the click listener for every clickable view, and onClick tells them apart by
 * view id.
 */
public class WineDetailsView extends ActivityGroup implements View.OnClickListener {
	private StickyScrollView mySrc; // 顶部ScrollView
	private Button bt_back; // 详情返回
	private LinearLayout lin_images;// 详情图片
	private LinearLayout lin_dibu; //画面底部LinearLayout
	private TextView txt_cname, txt_detail,txt_more_visible_comment; // 中文名，描述信息
	// 专属红酒、白洋特有
	private TextView txt_fname, tv_price, sellers_count; // 法文名，价格，可购买商家
	private View view_pingfeng, view_jiuzhuang, winedetail_nodata; // 评分，酒庄，无详情
	private LinearLayout txt_detailmore; // 查看详情
	// 专属红酒
	private TextView txt_sort, txt_grape, txt_country, txt_jibie, txt_score, txt_score2, txt_jiuping_count, 
			tv_pinpai1, tv_xiangxing, tv_chandi1, tv_degree1, tv_rongliang1, tv_yuanliao1, tv_jiangxiang1, tv_gongyi1,
			txt_jiuzhuang; // 类型，葡萄品种，国家，级别/等级，分数，分数后半截，酒评数，品牌文化，香型，产地，酒精度，容量，原料，荣誉将项，工艺
	private ImageView img1, img2, img3, img4, img5, img_mingzhuang, baocuo; // 五个星星，明庄图标，报错
	private ImageButton mbt_attention, mbt_writenote; // 关注/取关，写笔记/酒评
	private ImageLoader mImageLoader; // 图片异步加载类
	// 以下为专属红酒界面
	private View view_gongyi; // 工艺
	private LinearLayout lin_no_jiuping; // 无酒评
	private RelativeLayout lin_more_sellers,lin_loadmore; // 查看更多
	private View lin_tuijian_shangou; // 闪购推荐
	private LinearLayoutForListView listview_jiuping; // 酒评列表
	/**
	 * Codes 6 (follow status loaded) and 10 (error-report reply) are sent and handled as bare
	 * numbers rather than through these constants.
	 */
	private final int MSG_GET_H = 1, MSG_GET_BY = 2, MSG_GET_ATTENTION = 3,
			MSG_GET_FAIL = 5,MSG_LOGIN_JIUPING_SUCESS=7,MSG_LOCATE_SUCCESS=8;
	/**
	 * Lets only one review page be in flight at a time. scrollBottom sets it before starting a
	 * request, and the AsyncTask's onPostExecute clears it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Written by jsonHong or jsonBaiYang on a worker thread and read on the UI thread only after
	 * the handler message arrives. setData and setBYData call equals on the values they read, so
	 * every key they read has to be put by the parser for that type.
	 */
	private Map<String, String> map = new HashMap<String, String>(); // 详情数据Map
	/**
	 * Pages of reviews are appended here. setData clears it on every detail reload, and it is
	 * handed to JiupingListView through the application object.
	 */
	private List<Map<String, String>> list_jiuping = new ArrayList<Map<String, String>>(); // 酒评数据List
	/**
	 * Large image URLs, in response order, with an optional "path" extra placed first;
	 * setDataImages passes them to the gallery activity.
	 */
	private ArrayList<String> list_imgl = new ArrayList<String>(); // 红酒大图数据
	/**
	 * Scratch list that jsonScore refills with one year object's keys on each pass.
	 */
	private List<String> list_paixu = new ArrayList<String>();
	/**
	 * Each entry maps one year key to its "1" to "4" values; filled by jsonScore.
	 */
	private List<LinkedHashMap<String, HashMap<String, String>>> list_score = new ArrayList<LinkedHashMap<String, HashMap<String, String>>>();
	/**
	 * Chosen from the id range in onCreate; it decides the layout, the views bound in initView,
	 * the parser and the renderer.
	 */
	int type = 0; // 0:红酒布局，1、2:白洋布局
	private String data = "";
	/**
	 * 1-based page number for review requests of 10 items each; reset to 1 in setData.
	 */
	private int page = 1; // 页数
	private String url = "",
			url_jiuping = Net.url_dzjp + "wine.jk_alias_wine_detail_jp_list"+ Const.token + "&alias_wine_id=";
	private String alias_wine_id = "", // 红酒id
			data_attention = "";
	private JiupingApp jiuping_app = null; // 全局进行页面通信的Class
	/* 扫描过来数据 */
	private String scan_id; // 扫描id
	/**
	 * Compared with "3" in initView to decide whether the error button starts disabled.
	 */
	private String scan_error; // 报错状态
	/*------关注*/
	private Logininfo in = null;
	/**
	 * jsonIsFollow can only set this to true; jsonAttention flips it after a successful follow or
	 * unfollow reply, and getAttention reads it to choose the endpoint.
	 */
	boolean isFollow = false;
	boolean go_jiuping_login_success = false;
	AdapterForLinearLayout adapter_jiuping = null;
	WineDetailsScoreAdapter adapter_score = null;
	/**
	 * Each parser sets this to true before parsing and to false on a non-zero errno or an
	 * exception; the handler reads it to choose between rendering and the network-failure toast.
	 */
	private boolean is_json = true;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_H:
				// The parser has already set is_json and filled map before the worker sent this
				// message, so both are current when read here.
				if (is_json) {
					setData();
					Tools.dismissProgressDialog();
				} else {
					Tools.dismissProgressDialog();
					Tools.setToast(WineDetailsView.this,getString(R.string.net_fail));
				}
				break;
			case MSG_GET_BY:
				if (is_json) {
					setBYData();
					Tools.dismissProgressDialog();
				} else {
					Tools.dismissProgressDialog();
					Tools.setToast(WineDetailsView.this,getString(R.string.net_fail));
				}
				break;
			case MSG_GET_ATTENTION:
				jsonAttention(data_attention);
				Tools.dismissProgressDialog();
				break;
			case MSG_GET_FAIL:
				Tools.dismissProgressDialog();
				Tools.setToast(getApplicationContext(),
						getString(R.string.net_fail));
				break;
			// Reply of the follow-status request; applies isFollow to the button image.
			case 6:
				if (isFollow) {
					mbt_attention
							.setBackgroundResource(R.drawable.winedetails_guanzhu_press);
				} else {
					mbt_attention
							.setBackgroundResource(R.drawable.winedetails_guanzhu_normal);
				}
				break;
			// Review saved or deleted: reloading the detail re-runs setData, which clears the
			// review list and fetches page 1 again.
			case MSG_LOGIN_JIUPING_SUCESS:
				Tools.dismissProgressDialog();
				myThread(1);
				break;
			// Sent for both location success and location failure, so the first detail load
			// happens either way.
			case MSG_LOCATE_SUCCESS:
				myThread(1);
				break;
			// msg.obj carries the raw error-report response text set in threadBaocuo.
			case 10:
				jsonBaocuo((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	String url_attention = "";
	String tel = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("WineDetailsView");
		
		// The "id" extra must be a decimal integer string, since Integer.valueOf throws on null or
		// other text. For example "12345" gives type 0, "15000000" gives type 1 and "20000000"
		// gives type 2.
		alias_wine_id = getIntent().getStringExtra("id");
		in = new Logininfo(this);
		int id = Integer.valueOf(alias_wine_id);
		if (id < 10000000) {
			setContentView(R.layout.winedetails_hong);
			type = 0;
			// Built only for type 0. For the other types url_isfollow stays null, and myThread(2)
			// is called only from setData, which is used for type 0 only.
			url_isfollow = Net.url_dzjp + "user.is_user_follow_alias_wine"+Const.token
					+"&user_id="+in.getUid()+ "&alias_wine_id="+alias_wine_id;
		} else {
			setContentView(R.layout.winedetails_baiyang);
			if (id >= 10000000 && id < 20000000) {
				type = 1;
			} else {
				type = 2;
			}
		}
		// Must run after setContentView and after type is set, because initView binds views per
		// type; initEvent comes after initView because it uses bt_back and mySrc.
		initView();
		initEvent();
		
		// Has to be set before any myThread(1) call reads it, including one triggered later by a
		// broadcast.
		url=Net.url_dzjp + "wine.jk_alias_wine_detail"+ Const.token + "&alias_wine_id="
				+ alias_wine_id;
		// The progress dialog shown here is dismissed by the handler on success, parse failure or
		// empty response.
		Tools.setDialog(WineDetailsView.this);
		// Without a known city the service is started and the detail load waits for the
		// LOCATE_SUCCESS or LOCATE_FAILED broadcast, which the handler turns into myThread(1); with
		// a city the load starts at once.
		if(TextUtils.isEmpty(Const.locate_city)){
			startService(new Intent(WineDetailsView.this, MyService.class));
		}else{
			
			myThread(1);
		}
		// Registered for the screen's whole life and unregistered in onDestroy; the location
		// broadcasts it receives are what start the deferred load.
		registerBroadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Stops the location service that onCreate may have started.
		stopService(new Intent(WineDetailsView.this, MyService.class));
	}
	private void initView() {
		// Cast works only when the application class is JiupingApp; loadmore uses it to hand the
		// review list to the next screen.
		jiuping_app = (JiupingApp) getApplication();
		mImageLoader = new ImageLoader(this); // 异步图片加载工具类
		mySrc = (StickyScrollView) findViewById(R.id.winedetails_src);
		bt_back = (Button) findViewById(R.id.winedetails_back);
		lin_images = (LinearLayout) findViewById(R.id.winedetails_images);
		txt_cname = (TextView) findViewById(R.id.winedetails_cname);
		txt_detail = (TextView) findViewById(R.id.winedetails_detailinfo);
		txt_detailmore = (LinearLayout) findViewById(R.id.winedetails_detailinfo_more);
		txt_detailmore.setOnClickListener(this);
		winedetail_nodata = findViewById(R.id.winedetails_nodetail);
		if (type == 0) {
			baocuo=(ImageView) findViewById(R.id.winedetails_baocuo);
			baocuo.setOnClickListener(this);
			// 有扫描过来数据
			if(getIntent().getStringExtra("scan_id")!=null){
				scan_id=getIntent().getStringExtra("scan_id");
				scan_error=getIntent().getStringExtra("scan_error");
				if(!in.getUid().equals("")){
					//显示报错按钮 
					baocuo.setVisibility(View.VISIBLE);
					//已经报错
					if(scan_error.equals("3")){
						baocuo.setBackgroundResource(R.drawable.btn_re_yet);
						baocuo.setEnabled(false);
					}
				}
			}
			mbt_attention = (ImageButton) findViewById(R.id.winedetails_mbt_attention);
			mbt_writenote = (ImageButton) findViewById(R.id.winedetails_mbt_writenote);
			lin_tuijian_shangou = findViewById(R.id.winedetails_shangou);
			
			mbt_attention.setOnClickListener(WineDetailsView.this);
			mbt_writenote.setOnClickListener(WineDetailsView.this);
			lin_tuijian_shangou.setOnClickListener(this);
			txt_more_visible_comment=(TextView) findViewById(R.id.txt_more_visible_comment);
			lin_loadmore=(RelativeLayout) findViewById(R.id.lin_loadmore);
			lin_dibu=(LinearLayout) findViewById(R.id.lin_dibu);
			txt_fname = (TextView) findViewById(R.id.winedetails_fname);
			tv_price = (TextView) findViewById(R.id.winedetails_price);
			lin_more_sellers = (RelativeLayout) findViewById(R.id.winedetails_more_sellers);
			lin_more_sellers.setOnClickListener(WineDetailsView.this);
			sellers_count = (TextView) findViewById(R.id.winedetails_sellers_count);
			view_pingfeng = findViewById(R.id.winedetails_view_pingfeng);
			view_jiuzhuang = findViewById(R.id.winedetails_view_jiuzhuang);
			img_mingzhuang = (ImageView) findViewById(R.id.img_mingzhuang);
			txt_jiuzhuang = (TextView) findViewById(R.id.winedetails_txt_jiuzhuang);
			view_pingfeng.setOnClickListener(WineDetailsView.this);
			view_jiuzhuang.setOnClickListener(WineDetailsView.this);

			txt_sort = (TextView) findViewById(R.id.winedetails_txt_sort);
			txt_grape = (TextView) findViewById(R.id.winedetails_txt_grape);
			txt_country = (TextView) findViewById(R.id.winedetails_txt_country);
			txt_jibie = (TextView) findViewById(R.id.winedetails_txt_jibie);
			img1 = (ImageView) findViewById(R.id.img1);
			img2 = (ImageView) findViewById(R.id.img2);
			img3 = (ImageView) findViewById(R.id.img3);
			img4 = (ImageView) findViewById(R.id.img4);
			img5 = (ImageView) findViewById(R.id.img5);
			txt_score = (TextView) findViewById(R.id.winedetails_txt_score);
			txt_score2 = (TextView) findViewById(R.id.winedetails_txt_score2);
			txt_jiuping_count = (TextView) findViewById(R.id.winedetails_jiuping_count);
			lin_no_jiuping = (LinearLayout) findViewById(R.id.winedetails_no_jiuping);
			listview_jiuping = (LinearLayoutForListView) findViewById(R.id.winedetails_listview_jiuping);
		} else {
			tv_pinpai1 = (TextView) findViewById(R.id.winedetails_txt_pinpai1);
			tv_xiangxing = (TextView) findViewById(R.id.winedetails_txt_xiangxing1);
			tv_chandi1 = (TextView) findViewById(R.id.winedetails_txt_chandi1);
			tv_degree1 = (TextView) findViewById(R.id.winedetails_txt_degree1);
			tv_rongliang1 = (TextView) findViewById(R.id.winedetails_txt_rongliang1);
			tv_yuanliao1 = (TextView) findViewById(R.id.winedetails_txt_yuanliao1);
			tv_jiangxiang1 = (TextView) findViewById(R.id.winedetails_txt_rongyujiangxiang1);
			tv_gongyi1 = (TextView) findViewById(R.id.winedetails_txt_gongyi1);
			// The brewing-process row is shown only for type 1.
			if (type == 1) {
				view_gongyi = findViewById(R.id.winedetails_view_gongyi1);
				view_gongyi.setVisibility(View.VISIBLE);
			}
		}

	}

	private void setData() {
		// Both requests are started first so they run in the background while the fields below are
		// filled. A reload starts the reviews again from the first page.
		list_jiuping.clear();
		// Resetting the page makes the next scroll-to-bottom request page 2.
		page = 1;
		JiupingThread(); // 酒评
		myThread(2);
		// Rebuilds the embedded gallery from list_imgl, which the parser has just refilled.
		setDataImages(); // 设置图片
		txt_fname.setText(map.get("fname"));
		txt_cname.setText(map.get("cname"));
		// Sellers row is hidden when no shop sells the wine; otherwise the price text jsonHong
		// composed is shown with a currency sign.
		if (map.get("shop_count").equals("0")) {
			lin_more_sellers.setVisibility(View.GONE);
		} else {
			// 在售价格有范围的要做一下处理
			tv_price.setText("¥ " + map.get("price"));

			sellers_count.setText(map.get("shop_count"));
		}
		// Scores of one character get ".0" appended, so "8" shows as "8.0" and "8.5" is shown
		// unchanged; "0" or an empty score shows the placeholder and hides the second score label.
		if (!map.get("jp_avg_score").equals("0")&&!map.get("jp_avg_score").equals("")) {
			if (map.get("jp_avg_score").length() == 1) {
				txt_score.setText(map.get("jp_avg_score") + ".0");
			} else
				txt_score.setText(map.get("jp_avg_score"));
		}else{
			txt_score.setText("暂无");
			txt_score2.setVisibility(View.GONE);
		}
		// Both values present gives "type/level"; both empty gives the placeholder; if only one is
		// set, concatenating with the empty one shows just that value.
		if (!map.get("winetype_cname").equals("")
				&& !map.get("level_sname").equals("")) {
			txt_sort.setText(map.get("winetype_cname") + "/"
					+ map.get("level_sname"));
		} else if (map.get("winetype_cname").equals("")
				&& map.get("level_sname").equals("")) {
			txt_sort.setText("暂无");
		} else {
			txt_sort.setText(map.get("winetype_cname") + map.get("level_sname"));
		}
		// Without an honor the rating row is hidden as well as showing the placeholder.
		if (map.get("honor_cname").equals("")) {
			txt_jibie.setText("暂无");
			// 根据等级是否有值，设置点评的现实与消失
			view_pingfeng.setVisibility(View.GONE);
		} else {
			txt_jibie.setText(map.get("honor_cname"));
		}
		txt_jiuping_count.setText(map.get("jp_count"));
		// setBar halves this value onto five stars, so "7" lights three and a half stars.
		if (!map.get("jp_avg_score").equals("0")&&!map.get("jp_avg_score").equals("")) {
			setBar(Float.parseFloat(map.get("jp_avg_score"))); // 设置星星评分条
		}
		if (map.get("grape").equals("")) {
			txt_grape.setText("暂无");
		} else {
			txt_grape.setText(map.get("grape"));
		}
		if (map.get("country_area").equals("")) {
			txt_country.setText("暂无");
		} else {
			txt_country.setText(map.get("country_area"));
		}
		// Also compared with the text "null" because org.json's getString turns a JSON null into
		// that string.
		if (!map.get("description").equals("")
				&& !map.get("description").equals("null")) {
			winedetail_nodata.setVisibility(View.GONE);
			txt_detail.setVisibility(View.VISIBLE);
			txt_detail.setText(map.get("description"));
			// Truncation to four lines happens on the next layout pass, after the text has been
			// set.
			changTextViewline();
		} else {
			winedetail_nodata.setVisibility(View.VISIBLE);
		}
		if (map.get("winery_cname").equals("")) {
			txt_jiuzhuang.setText("暂无");
		} else
			txt_jiuzhuang.setText(map.get("winery_cname"));
		if (map.get("winery_is_mz").equals("1")) {
			img_mingzhuang.setVisibility(View.VISIBLE);
		} else {
			img_mingzhuang.setVisibility(View.GONE);
		}
		// A flash-sale id other than "0" shows the flash-sale row with its price; its click opens
		// ProductDetailView with that id.
		if (!map.get("sg_id").equals("0")) {
			lin_tuijian_shangou.setVisibility(View.VISIBLE);
			TextView tv_shangou_price = (TextView) findViewById(R.id.winedetails_shangou_price);
			tv_shangou_price.setText(map.get("sg_price"));
		}
		// Content and bottom bar are made visible only after all fields above are filled.
		mySrc.setVisibility(View.VISIBLE);
		lin_dibu.setVisibility(View.VISIBLE);
	}

	/**
	 * Renderer for types 1 and 2: it starts no review or follow request and leaves lin_dibu alone,
	 * since those views are not bound for these types.
	 */
	private void setBYData() {
		setDataImages();
		txt_cname.setText(map.get("cname"));
		if (!map.get("description").equals("")
				&& !map.get("description").equals("null")) {
			winedetail_nodata.setVisibility(View.GONE);
			txt_detail.setVisibility(View.VISIBLE);
			txt_detail.setText(map.get("description"));
			changTextViewline();
		} else {
			winedetail_nodata.setVisibility(View.VISIBLE);
		}
		if (!map.get("brand_culture").equals("") && !map.get("brand_culture").equals("null")) {
			tv_pinpai1.setText(map.get("brand_culture"));
		} else
			tv_pinpai1.setText("暂无");
		if (map.get("flavor_type").equals("")) {
			tv_xiangxing.setText("暂无");
		} else
			tv_xiangxing.setText(map.get("flavor_type"));
		if (map.get("region_cname").equals("")) {
			tv_chandi1.setText("暂无");
		} else
			tv_chandi1.setText(map.get("region_cname"));
		if (map.get("alcohol_degree").equals("")) {
			tv_degree1.setText("暂无");
		} else
			tv_degree1.setText(map.get("alcohol_degree"));
		if (map.get("capacity").equals("")) {
			tv_rongliang1.setText("暂无");
		} else
			tv_rongliang1.setText(map.get("capacity"));
		if (map.get("raw_material").equals("")) {
			tv_yuanliao1.setText("暂无");
		} else
			tv_yuanliao1.setText(map.get("raw_material"));
		if (map.get("honor_awards").equals("")) {
			tv_jiangxiang1.setText("暂无");
		} else
			tv_jiangxiang1.setText(map.get("honor_awards"));
		if (map.get("brew_process").equals("")) {
			tv_gongyi1.setText("暂无");
		} else
			tv_gongyi1.setText(map.get("brew_process"));
		mySrc.setVisibility(View.VISIBLE);

	}

	/**
	 * Clears the old child views first, then starts the gallery activity under the fixed id
	 * "wineimages" and adds its decor view into lin_images.
	 */
	private void setDataImages() {
		lin_images.removeAllViews();// 清空子视图
		Intent intent_imgs = new Intent(this, WineDetails_Images.class);
		intent_imgs.putStringArrayListExtra("imgs", list_imgl);
		lin_images.addView(getLocalActivityManager()
				.startActivity("wineimages", intent_imgs).getDecorView());
	}

	/**
	 * 设置酒评
	 */
	private void setDataJiuping() {

		// On later calls the existing adapter is set again after the old rows are removed, so rows
		// are rebuilt from the list as it is now.
		if (adapter_jiuping != null) {
			listview_jiuping.removeAllViews();
			listview_jiuping.setAdapter(adapter_jiuping);
		} else {
			adapter_jiuping = new AdapterForLinearLayout(this, list_jiuping);
			listview_jiuping.setOnclickLinstener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// IsNetWork returning 0 is treated as no network, which shows a toast instead
					// of opening the review.
					if(Tools.IsNetWork(WineDetailsView.this)!=0){
						Intent intent = new Intent(WineDetailsView.this,Testnote_WineDetail.class);
						// The clicked view's id is used as the index into list_jiuping; the review
						// id extra is added only when that entry has one.
						if (list_jiuping.get(v.getId()).get("jp_id") != null){
							intent.putExtra("id", list_jiuping.get(v.getId()).get("jp_id"));
						}
						startActivity(intent);
					}else{
						Tools.setToast(WineDetailsView.this, getString(R.string.net_fail));
						
					}
				}
			});
			listview_jiuping.setAdapter(adapter_jiuping);
			
		}
		if (list_jiuping.size() == 0) {
			listview_jiuping.setVisibility(View.GONE);
			lin_no_jiuping.setVisibility(View.VISIBLE);
		} else {
			listview_jiuping.setVisibility(View.VISIBLE);
			lin_no_jiuping.setVisibility(View.GONE);
		}
		// The hint appears when the total review count is over 10, that is more than one page;
		// jp_count must be an integer string or this throws.
		if(Integer.valueOf(map.get("jp_count"))>10){
			txt_more_visible_comment.setVisibility(View.VISIBLE);
		}else{
			txt_more_visible_comment.setVisibility(View.GONE);
		}
		// The loading footer shown by scrollBottom is hidden again once a page has been rendered.
		lin_loadmore.setVisibility(View.GONE);
	}

	private void setDataGuanzhu() {
		// "true" marks the wine as followed and sets the pressed image; any other value resets to
		// not followed.
		if (map.get("is_followed").equals("true")) {
			isFollow = true;
			mbt_attention
					.setBackgroundResource(R.drawable.winedetails_guanzhu_press);
		} else {
			isFollow = false;
			mbt_attention
					.setBackgroundResource(R.drawable.winedetails_guanzhu_normal);
		}
	}

	/**
	 * 解析红酒json数据
	 * @param data
	 */
	private void jsonHong(String data) {
		// Clearing the images and resetting the flag first means that a failed parse leaves no old
		// images and only this response decides is_json.
		list_imgl.clear();
		is_json = true;
		try {
			JSONObject object = new JSONObject(data);
			// "rst" is read before errno is checked, so a response without it throws and is
			// treated as a failure.
			JSONObject object1 = object.getJSONObject("rst");
			if (object.getString("errno").equals("0")) {
				map.put("standa_wine_id", object1.getString("standa_wine_id")); // 标准酒编号
				map.put("alias_wine_id", object1.getString("alias_wine_id")); // 别名酒编号
				map.put("cname", object1.getString("cname")); // 中文名
				map.put("fname", object1.getString("fname")); // 法文名
				map.put("description", object1.getString("description")); // 信息描述
				map.put("country_id", object1.getString("country_id")); // 所属国家
				map.put("country_cname", object1.getString("country_cname")); // 所属国家
				map.put("country_fname", object1.getString("country_cname"));
				map.put("winetype_id", object1.getString("winetype_id")); // 酒类别
				map.put("winetype_cname", object1.getString("winetype_cname")); // 酒类别
				map.put("wintype_fname", object1.getString("wintype_fname")); // 酒类别
				map.put("level_id", object1.getString("level_id")); // 等级
				// A level id of "0" stores an empty level name, so setData shows only the wine
				// type in the sort field.
				if (object1.getString("level_id").equals("0")) {
					map.put("level_sname", "");
				} else {
					map.put("level_sname", object1.getString("level_sname"));
				}

				map.put("winery_id", object1.getString("winery_id")); // 所属酒庄
				map.put("winery_cname", object1.getString("winery_cname")); // 所属酒庄
				map.put("winery_is_mz", object1.getString("winery_is_mz")); // 是否是名庄
				map.put("honor_id", object1.getString("honor_id")); // 酒评级别
				map.put("honor_cname", object1.getString("honor_cname")); // 酒评级别
				map.put("jp_avg_score", object1.getString("jp_avg_score")); // 酒评平均分
				map.put("jp_count", object1.getString("jp_count")); // 酒评数量
				map.put("shop_min_price", object1.getString("shop_min_price")); // 可售卖最出价格
				map.put("shop_max_price", object1.getString("shop_max_price")); // 可售卖最高价格
				map.put("shop_count", object1.getString("shop_count")); // 可售卖商家个数
				// 闪购
				map.put("sg_id", object1.getString("sg_id"));
				map.put("sg_price", object1.getString("sg_price"));
				// 设置价格
				StringBuffer str_buffer = new StringBuffer();
				// Equal minimum and maximum of "0" gives the placeholder, any other equal pair a
				// single price, and otherwise a range; for example 120 and 380 give "120-380".
				if (object1.getString("shop_min_price").equals(object1.getString("shop_max_price")) 
						&& object1.getString("shop_min_price").equals("0")) {
					map.put("price", "暂无");
				} else if (object1.getString("shop_min_price").equals(object1.getString("shop_max_price"))) {
					map.put("price", object1.getString("shop_max_price"));
				} else {
					str_buffer.append(object1.getString("shop_min_price"))
							.append("-")
							.append(object1.getString("shop_max_price"));
					map.put("price", str_buffer.toString());
				}
				// 设置产区
				JSONArray area_arry = object1.getJSONArray("region");
				int len_area = area_arry.length();
				if (len_area > 0) {
					StringBuffer str_region = new StringBuffer();
					// Checks the raw response text, not the object. With country "France" and
					// regions "Bordeaux" and "Pauillac" the loop builds
					// "France>Bordeaux>Pauillac>" and the final ">" is cut off.
					if (data.contains("country_cname")) {
						str_region.append(object1.getString("country_cname"))
								.append(">");
						for (int i = 0; i < len_area; i++) {
							JSONObject object_area = area_arry.getJSONObject(i);
							str_region.append(object_area.get("name")).append(
									">");
						}
						map.put("country_area", str_region
								.subSequence(0, str_region.length() - 1)
								.toString()); // 国家地区
					} else {
						map.put("country_area", "");
					}

				} else {
					map.put("country_area", "");
				}
				// 葡萄品种
				JSONArray grape_arry = object1.getJSONArray("grape");
				int len_grape = grape_arry.length();
				if (len_grape > 0) {
					StringBuffer str_grape = new StringBuffer();
					// Grape names are joined with the Chinese enumeration comma and the last one
					// is cut off, so "Merlot" and "Syrah" give "Merlot、Syrah".
					for (int i = 0; i < len_grape; i++) {
						JSONObject object_grape = grape_arry.getJSONObject(i);
						str_grape.append(object_grape.get("cname"))
								.append("、");
					}
					map.put("grape", str_grape
							.subSequence(0, str_grape.length() - 1).toString()); // 葡萄品种
				} else {
					map.put("grape", "");
				}
				// 大中小图
				object1.getJSONObject("img").getJSONArray("s"); // 小图
				JSONArray imgs_arrayL = object1.getJSONObject("img").getJSONArray("l"); // 大图
				list_imgl.clear();
				for (int i = 0; i < imgs_arrayL.length(); i++) {
					list_imgl.add(imgs_arrayL.getString(i));
				}
				// An image path passed in the intent is shown as the first gallery image, before
				// the server's images.
				if(getIntent().getStringExtra("path")!=null){
					list_imgl.add(0,getIntent().getStringExtra("path"));
				}
			} else {
				is_json = false;
			}
		} catch (Exception e) {
			// Any exception, including a missing key, marks the parse as failed; map may still
			// hold entries put before the failure.
			is_json = false;
			e.printStackTrace();
		}

	}

	/**
	 * 解析白羊json数据
	 * @param data
	 */
	private void jsonBaiYang(String data) {
		list_imgl.clear();
		is_json = true;
		try {
			JSONObject object = new JSONObject(data);
			JSONObject object1 = object.getJSONObject("rst");
			if (object.getString("errno").equals("0")) {
				map.put("standa_wine_id", object1.getString("standa_wine_id")); // 标准酒编号
				map.put("alias_wine_id", object1.getString("alias_wine_id")); // 别名酒编号
				map.put("cname", object1.getString("cname")); // 中文名
				map.put("description", object1.getString("description")); // 信息描述
				map.put("capacity", object1.getString("capacity")); // 容量
				map.put("alcohol_degree",
						object1.getString("alcohol_degree")); // 酒精度
				map.put("brew_house", object1.getString("brew_house")); // 酿造厂
				map.put("raw_material", object1.getString("raw_material")); // 原料
				map.put("product_features",
						object1.getString("product_features")); // 产品特色
				map.put("brand_culture", object1.getString("brand_culture")); // 品牌文化
				map.put("brew_process", object1.getString("brew_process")); // 工艺
				map.put("honor_awards", object1.getString("honor_awards")); // 荣誉奖项
				map.put("region_id", object1.getString("region_id")); // 所属产区
				map.put("region_cname", object1.getString("region_cname")); // 所属产区
				map.put("region_ename", object1.getString("region_ename")); // 所属产区
				map.put("shop_min_price",
						object1.getString("shop_min_price")); // 可售卖最出价格
				map.put("shop_max_price",
						object1.getString("shop_max_price")); // 可售卖最高价格
				map.put("shop_count", object1.getString("shop_count")); // 可售卖商家个数
				// The flavor value comes from "flavor_cname" for type 1 and from "type_cname" for
				// type 2.
				if (type == 1) {
					map.put("flavor_type",
							object1.getString("flavor_cname")); // 香型
				} else if (type == 2) {
					map.put("flavor_type", object1.getString("type_cname")); // 香型
				}
				// 大中小图
				object1.getJSONObject("img").getJSONArray("s"); // 小图
				JSONArray imgs_arrayL = object1.getJSONObject("img").getJSONArray("l"); // 大图
				list_imgl.clear();
				for (int i = 0; i < imgs_arrayL.length(); i++) {
					list_imgl.add(imgs_arrayL.getString(i));
				}
			} else {
				is_json = false;
			}
		} catch (Exception e) {
			is_json = false;
			e.printStackTrace();
		}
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
		// Resetting the flag on every resume keeps an earlier failed parse from blocking rendering
		// after the user comes back.
		is_json = true;
		in = new Logininfo(this);
	}

	/**
	 * 酒评 分数
	 * 
	 * @param object
	 */
	private void jsonScore(JSONObject object) {
		// Year keys are sorted as strings, and for each year the values "1" to "4" are copied,
		// with "" for a missing one. A year is kept only if it has "1", "2" or "3":
		// {"2009":{"1":"88"}} is kept with "2" to "4" empty, while {"2010":{"4":"90"}} is dropped.
		list_score.clear();
		try {
			Iterator<String> iterator = object.keys();
			List<String> list = new ArrayList<String>();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}
			Collections.sort(list);
			int len = list.size();
			for (int i = 0; i < len; i++) {
				LinkedHashMap<String, HashMap<String, String>> hashMap = new LinkedHashMap<String, HashMap<String, String>>();
				JSONObject year_object = object.getJSONObject(list.get(i));
				Iterator<String> iterator1 = year_object.keys();
				HashMap<String, String> hashMap1 = new HashMap<String, String>();
				list_paixu.clear();
				while (iterator1.hasNext()) {
					list_paixu.add(iterator1.next());
				}
				if (list_paixu.contains("1")) {
					hashMap1.put("1", year_object.getString("1"));
				} else
					hashMap1.put("1", "");
				if (list_paixu.contains("2")) {
					hashMap1.put("2", year_object.getString("2"));
				} else
					hashMap1.put("2", "");
				if (list_paixu.contains("3")) {
					hashMap1.put("3", year_object.getString("3"));
				} else
					hashMap1.put("3", "");
				if (list_paixu.contains("4")) {
					hashMap1.put("4", year_object.getString("4"));
				} else
					hashMap1.put("4", "");

				hashMap.put(list.get(i), hashMap1);
				if (list_paixu.contains("1") || list_paixu.contains("2")
						|| list_paixu.contains("3")) {
					list_score.add(hashMap);
				}
			}
			System.gc();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any "rst" other than "false" counts as success: isFollow and the button image flip to the
	 * other state, and the static Personal_threeView.isfollowrefresh is toggled. Returns false on
	 * a "false" reply or any parse error, leaving the state unchanged.
	 */
	private boolean jsonAttention(String data) {

		try {
			JSONObject object = new JSONObject(data);
			if (!object.getString("rst").equals("false")) {
				if (isFollow) {
					isFollow = false;
					mbt_attention.setBackgroundResource(R.drawable.winedetails_guanzhu_normal);
					Personal_threeView.isfollowrefresh=!Personal_threeView.isfollowrefresh;
				} else {
					isFollow = true;
					mbt_attention.setBackgroundResource(R.drawable.winedetails_guanzhu_press);
					Personal_threeView.isfollowrefresh=!Personal_threeView.isfollowrefresh;
				}
				return true;
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 设置星星
	 */
	private void setBar(float i) {
		// Halves the score onto five stars. Each whole unit makes a full star and a remainder of
		// at least 0.5 adds a half star, so 7 becomes 3.5, giving three full stars and a half
		// fourth. Stars outside the matched range keep their layout image. A value of 0 hides both
		// score labels, and values below 0.5 or above 5 change no star.
		float f = i / 2;
		if (f == 0) {
			txt_score.setVisibility(View.GONE);
			txt_score2.setVisibility(View.GONE);
		}
		if (f >= 0.5 && f < 1) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over2);
		} else if (f >= 1 && f < 1.5) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
		} else if (f >= 1.5 && f < 2) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over2);
		} else if (f >= 2 && f < 2.5) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
		} else if (f >= 2.5 && f < 3) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
			img3.setBackgroundResource(R.drawable.icon_star_big_over2);
		} else if (f >= 3 && f < 3.5) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
			img3.setBackgroundResource(R.drawable.icon_star_big_over);
		} else if (f >= 3.5 && f < 4) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
			img3.setBackgroundResource(R.drawable.icon_star_big_over);
			img4.setBackgroundResource(R.drawable.icon_star_big_over2);
		} else if (f >= 4 && f < 4.5) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
			img3.setBackgroundResource(R.drawable.icon_star_big_over);
			img4.setBackgroundResource(R.drawable.icon_star_big_over);
		} else if (f >= 4.5 && f < 5) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
			img3.setBackgroundResource(R.drawable.icon_star_big_over);
			img4.setBackgroundResource(R.drawable.icon_star_big_over);
			img5.setBackgroundResource(R.drawable.icon_star_big_over2);
		} else if (f == 5) {
			img1.setBackgroundResource(R.drawable.icon_star_big_over);
			img2.setBackgroundResource(R.drawable.icon_star_big_over);
			img3.setBackgroundResource(R.drawable.icon_star_big_over);
			img4.setBackgroundResource(R.drawable.icon_star_big_over);
			img5.setBackgroundResource(R.drawable.icon_star_big_over);
		}
	}

	/**
	 * 请求网络，解析数据
	 */
	private void myThread(final int state) {
		// State 1 fetches and parses the detail and posts MSG_GET_H or MSG_GET_BY by type; state 2
		// fetches the follow status and posts code 6; any other state does nothing. Parsing
		// happens on this worker thread, before the message is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (state == 1) {
					String data = Net
							.getHttpResult(url);
					// A null or empty response posts MSG_GET_FAIL, which only dismisses the dialog
					// and shows a toast.
					if (!TextUtils.isEmpty(data)) {
						if (type == 0) {
							jsonHong(data);
							mHandler.sendEmptyMessage(MSG_GET_H);
						} else {
							jsonBaiYang(data);
							mHandler.sendEmptyMessage(MSG_GET_BY);
						}
					} else {
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}
				} else if (state == 2) {
					String data = Net
							.getHttpResult(url_isfollow);
					if (!TextUtils.isEmpty(data)) {
						jsonIsFollow(data);
						// Code 6 has no named constant.
						mHandler.sendEmptyMessage(6);
					} else {
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}
				}

			}

			

		}).start();
	}
	/**
	 * url 是否已关注的网址
	 */
	private String url_isfollow;
	/**
	 * Only an "rst" of "1" changes anything, setting isFollow to true; any other reply or a parse
	 * error leaves it as it was.
	 */
	private void jsonIsFollow(String data){
		try {
			JSONObject obj=new JSONObject(data);
			String obj_str=obj.getString("rst");
			if(obj_str.equals("1")){
				isFollow=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关注/取关网络请求
	 */
	private void getAttention() {
		Tools.setDialog(this);
		// The endpoint follows the current state: follow when not yet followed, unfollow
		// otherwise. isFollow flips only after the reply arrives in jsonAttention. The URL reads
		// alias_wine_id from map, so the detail must have loaded first.
		if (!isFollow) {
			// 要请求添加关注的接口
			url_attention = Net.url
					+ "wine.follow_wine"+Const.token+"&type=0" + "&wineid="+map.get("alias_wine_id")
					+"&uid="+in.getUid();
		} else {
			// 请求添加取消关注的接口
			url_attention = Net.url + "wine.unfollow_wine"+Const.token+"&type=0"
					+ "&wineid="+map.get("alias_wine_id")+"&uid="+in.getUid();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The response is stored in the shared field before the message is posted, so the
				// handler reads this request's reply.
				data_attention = null;
				data_attention = Net
						.getHttpResult(url_attention);
				if (!TextUtils.isEmpty(data_attention)) {
					mHandler.sendEmptyMessage(MSG_GET_ATTENTION);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	/**
	 * 判断是否登录
	 */
	private boolean isLogin(){
		// Counts as logged in whenever the uid is non-empty.
		if(TextUtils.isEmpty(in.getUid())){
			return false;
		}else{
			return true;
		}
	}
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.NOTE_SUCESS");
		filter.addAction("com.eswine.DEL_NOTE_SUCESS");
		filter.addAction("com.eswine.LOCATE_SUCCESS");
		filter.addAction("com.eswine.LOCATE_FAILED");
		registerReceiver(receiver, filter);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A saved or deleted review shows the progress dialog and then reloads the whole
			// detail through the handler.
			if (intent.getAction().equals("com.eswine.NOTE_SUCESS")) {
				Tools.setDialog(WineDetailsView.this);
				go_jiuping_login_success=true;
				mHandler.sendEmptyMessage(MSG_LOGIN_JIUPING_SUCESS);
			} else if (intent.getAction().equals("com.eswine.DEL_NOTE_SUCESS")) {
				Tools.setDialog(WineDetailsView.this);
				go_jiuping_login_success=true;
				mHandler.sendEmptyMessage(MSG_LOGIN_JIUPING_SUCESS);
			}else if(intent.getAction().equals("com.eswine.LOCATE_SUCCESS")){
				mHandler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}else if(intent.getAction().equals("com.eswine.LOCATE_FAILED")){
				mHandler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.winedetails_back:
			finish();
			break;
		case R.id.winedetails_baocuo:
			// Opens the confirmation dialog built by onCreateDialog case 2; showDialog reuses that
			// dialog after the first time.
			showDialog(2);
			break;
		case R.id.winedetails_detailinfo_more:
			// Restores the full description that changTextViewline shortened and hides the "more"
			// link.
			txt_detail.setText(map.get("description"));
			txt_detailmore.setVisibility(View.GONE);
			break;
		case R.id.winedetails_view_pingfeng:
			Intent intent_ = new Intent(this, WineDetails_pingfen.class);
			intent_.putExtra("alias_wine_id", map.get("alias_wine_id"));
			startActivity(intent_);
			break;
		case R.id.winedetails_view_jiuzhuang:
			Intent intent_1 = new Intent(this, WineDetails_mingzhuang.class);
			intent_1.putExtra("winery_id", map.get("winery_id"));
			intent_1.putExtra("name", map.get("winery_cname"));
			startActivity(intent_1);
			break;
		case R.id.winedetails_mbt_writenote:
			if (isLogin()) {
				Intent intent1 = new Intent(this, AddView.class);
				intent1.putExtra("upORadd", 2);
				intent1.putExtra("cname", map.get("cname"));
				intent1.putExtra("fname", map.get("fname"));
				intent1.putExtra("wineid", map.get("alias_wine_id"));
				startActivity(intent1);
			}else{
				Intent intent_login = new Intent(this,
						LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		case R.id.winedetails_mbt_attention:
			// With no network only a toast is shown; without login the login screen opens instead
			// of sending a request.
			if(Tools.IsNetWork(WineDetailsView.this)!=0){
				if (isLogin()) {
					MobclickAgent.onEvent(this, "WINDEDETAIL_ATTENTION");
					getAttention();
				} else {
					Intent intent_login = new Intent(this, LoginActivity.class);
					startActivity(intent_login);
				}
			}else{
				Tools.setToast(WineDetailsView.this, getString(R.string.net_fail));
			}
			break;
		case R.id.loadmore:
			Intent intent_jiuping = new Intent(this, JiupingListView.class);
			intent_jiuping.putExtra("id", alias_wine_id);
			// The loaded reviews go through the application object to JiupingListView, together
			// with the wine id for further pages.
			jiuping_app.setList_jiuping(list_jiuping);
			startActivity(intent_jiuping);
			break;
		case R.id.winedetails_more_sellers:
			MobclickAgent.onEvent(WineDetailsView.this, "WINDEDETAIL_RECOMENT");
			// 查看这个酒更多的可售卖商家列表
			Intent intent_sellers_list = new Intent(this, shopListView.class);
			intent_sellers_list.putExtra("wine_id", alias_wine_id);
			// shop_count must be an integer string; the count is passed to the sellers list.
			int count = Integer.valueOf(map.get("shop_count"));
			intent_sellers_list.putExtra("offLine_shop_count", count);
			startActivity(intent_sellers_list);
			break;
		case R.id.winedetails_shangou:
			Intent intent_shangou= new Intent(this, ProductDetailView.class);
			intent_shangou.putExtra("id", map.get("sg_id"));
			startActivity(intent_shangou);
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch(id){
		// Dial dialog: the positive button labelled "cancel" does nothing and the negative one
		// opens the dialer with "tel:" followed by tel as it is at click time.
		case 1:
			dialog = new AlertDialog.Builder(WineDetailsView.this)
					.setMessage("是否拨打电话")
					.setPositiveButton(
							"取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(
							"拨号",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											"android.intent.action.DIAL",
											Uri.parse("tel:"
													+ tel));
									startActivity(intent);
								}
							}).create();
			break;
		case 2:
			// Confirming sends the error report for the current uid and scan id on a worker
			// thread.
			dialog=new AlertDialog.Builder(this).setMessage("确定报错？").setPositiveButton("报错", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					threadBaocuo(in.getUid(),scan_id);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create();
			break;
		}
		return dialog;
	}
	/**
	 * 开启子线程扫描报错
	 */
	private void threadBaocuo(final String uid,final String scan_id){
		// A null result posts MSG_GET_FAIL; any other result, even empty, is posted as code 10 for
		// jsonBaocuo to parse.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result=Net.getHttpResult(getUrl(uid, scan_id));
				if(result!=null){
					Message msg=Message.obtain();
					msg.obj=result;
					msg.what=10;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}
	private String getUrl(String uid,String scan_id){
		StringBuffer bf=new StringBuffer();
		// Unlike the other request URLs, the token is appended last, after the user and scan ids.
		bf.append(Net.url_saomiao).append("api/dzjp/scan.scan_error").append("&user_id=")
		.append(uid).append("&scan_id=").append(scan_id).append(Const.token);
		return bf.toString();
	}
	/**
	 * 解析报错数据
	 */
	private void jsonBaocuo(String result) {
		try {
			JSONObject obj=new JSONObject(result);
			// errno "0" shows a success toast, switches the button to its reported image and makes
			// it unclickable; any other reply or a parse error posts MSG_GET_FAIL.
			if("0".equals(obj.getString("errno"))){
				
				Tools.setToast(this, "报错成功，稍后将正确的酒款信息反馈给您。");
				baocuo.setBackgroundResource(R.drawable.btn_re_yet);
				baocuo.setClickable(false);
			}else{
				mHandler.sendEmptyMessage(MSG_GET_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_GET_FAIL);
		}
	}
	/** 滚动到最下方加载更多 */
	public void scrollBottom() {
		// Only type 0 has reviews. With jp_count 25, the first call after page 1 (10 loaded)
		// fetches page 2, the next fetches page 3, and once all 25 are loaded the else branch
		// runs, hiding the hint and decrementing page. isLoadMore stops a second request while one
		// is pending.
		if(type==0){
			int jiuPing_count=0;//取酒评数
			if(map.get("jp_count")!=null){
				 jiuPing_count=Integer.valueOf(map.get("jp_count"));
			}
			if(jiuPing_count>10 && list_jiuping.size()<jiuPing_count){
				txt_more_visible_comment.setVisibility(View.GONE);
				lin_loadmore.setVisibility(View.VISIBLE);
				if (!isLoadMore) {
					isLoadMore=true;
					page++;
					JiupingThread();
				}
			}else{
				txt_more_visible_comment.setVisibility(View.GONE);
				page--;
			}
		}
	}
	/**
	 * The URL is built when execute is called, so it uses the page value current at that moment.
	 * onPostExecute runs on the UI thread, appending, re-rendering and clearing isLoadMore in that
	 * order.
	 */
	private void JiupingThread(){
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				return Net.getHttpResult(params[0]);
			}

			@Override
			protected void onPostExecute(String jsonData) {
				super.onPostExecute(jsonData);
				// A null or bad response makes jsonJiuping catch the exception and leave the list
				// unchanged; the list is still re-rendered.
				jsonJiuping(jsonData);
				setDataJiuping();
				isLoadMore = false;
			}

		}.execute(getUrlBottom());
	}
	private String getUrlBottom(){
		// For example page 2 of wine 123 gives the prefix followed by "123&page=2&limit=10".
		String str = url_jiuping + alias_wine_id + "&page=" + page + "&limit=10";
		System.out.println("getUrlBottom== " + str);
		return str;
	}
	/**
	 * 解析酒评数据，追加到酒评列表
	 */
	private List<Map<String, String>> jsonJiuping(String data_jiuping) {
		
		try {
			JSONObject object = new JSONObject(data_jiuping);
			JSONObject rst = object.getJSONObject("rst");
			if (object.getString("errno").equals("0")) {
				JSONArray arry = rst.getJSONArray("data");
				int len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object1 = arry.getJSONObject(i);
					map.put("jp_id", object1.getString("jp_id")); // 酒评编号
					map.put("topic_id", object1.getString("topic_id")); // 贴子编号
					map.put("user_id", object1.getString("user_id")); // 酒评用户编号
					map.put("user_nickname", object1.getString("user_nickname")); // 昵称
					map.put("alias_wine_id",
							object1.getString("alias_wine_id")); // 别名酒编号
					map.put("standa_wine_id",
							object1.getString("standa_wine_id")); // 标准酒编号
					map.put("user_pic", object1.getString("user_pic")); // 用户头像
					map.put("jp_content", object1.getString("jp_content")); // 酒评内容
					map.put("jp_wine_year", object1.getString("jp_wine_year")); // 年
					map.put("jp_score", object1.getString("jp_score")); // 分数
					map.put("jp_reply_num", object1.getString("jp_reply_num")); // 回复数
					map.put("jp_wine_price",
							object1.getString("jp_wine_price")); // 酒评时价格
					map.put("jp_wine_cname",
							object1.getString("jp_wine_cname")); // 中文名
					map.put("jp_wine_fname",
							object1.getString("jp_wine_fname")); // 法文名
					map.put("jp_time",
							Tools.distanceBetweenCurren(object1.getString("jp_time"))); // 时间
					list_jiuping.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list_jiuping;
	}
	
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a plain tap never triggers loading
	 * more.
	 */
	int index=0;
	/**
	 * 获取TextView的行数
	 */
	public void changTextViewline() {
		// Line count is known only after layout, so the check waits for the next global layout and
		// removes its listener so it runs once. With more than four lines it keeps the text up to
		// three characters before the end of the fourth line and adds "...": if that line ends at
		// 120, 117 characters remain.
		ViewTreeObserver observer = txt_detail.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
			public void onGlobalLayout() {
			
				ViewTreeObserver obs = txt_detail.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				if (txt_detail.getLineCount() > 4) {
					int lineEndIndex = txt_detail.getLayout().getLineEnd(3);
					
					String text = txt_detail.getText().subSequence(0,lineEndIndex - 3) + "...";
					txt_detail.setText(text);
					txt_detailmore.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void initEvent(){
		bt_back.setOnClickListener(this);
		// On ACTION_UP after at least one move, loading more starts when the child's height is at
		// most scrollY plus the view height; with content 2000, view 800 and scrollY 1200 that is
		// 2000 <= 2000.
		mySrc.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (index > 0) {
						index = 0;
						StickyScrollView scroll_view = (StickyScrollView) v;
						View childView = scroll_view.getChildAt(0);
						if (childView.getMeasuredHeight() <= scroll_view.getScrollY()+ scroll_view.getHeight()) {
							scrollBottom();
						}
					}
				}
				// Returning false leaves the event to the scroll view, so scrolling itself is
				// unaffected.
				return false;
			}
		});
	}

}
