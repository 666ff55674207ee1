/*
 * Shows the detail screen for one shop item passed in as a serialized GoodsInfo: data comes from
 * several HTTP endpoints on worker threads and is drawn through one Handler on the main thread.
 * Once a located city is known, request 1 loads the base goods data into the shared string map.
 * setDataBase then starts follow-up requests for details and follow status, plus notes and yearly
 * scores for type 1 only. Each reply raises dialog_tag, and the progress dialog closes when it
 * equals dialog_max. The parsers write the map and lists before posting their message, so the
 * Handler may read them only after that message arrives. Clicks switch tabs, toggle following,
 * open notes, buy or add to cart, and reaching the bottom of the scroll view pages in more notes.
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
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.LinearLayoutForYsdScore;
import com.melriNor.adapter.YsdAdapterForLinearLayout;
import com.melriNor.adapter.YsdWineDetailsScoreAdapter;
import com.melriNor.been.GoodsInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.car.YsdWriteOrder;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.Personal_threeView;
import com.melriNor.ui.shops.ShopsDetailActivity;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.LinearLayoutForYsdListView;
import com.melriNor.ui.view.MyScrollView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so setDataImages can host the image gallery activity's window inside
 * lin_images; also listens for clicks and the scroll view's bottom callback.
 */
public class Ysd_WineDetailsView extends ActivityGroup implements
		View.OnClickListener, MyScrollView.ScrollBottomListener {
	/**
	 * Message code posted by getAttention's worker once the follow/unfollow reply is in
	 * data_attention; handled by jsonAttention on the main thread.
	 */
	private final int MSG_GET_ATTENTION = 9;

	private TextView txt_cname;
	private TextView txt_jiuping_count;
	private Button mbt_buy;
	private Button mbt_addcart;
	private ImageButton mbt_attention;
	private ImageButton mbt_writenote;
	private TextView txt_jiuzhuang;
	private ImageView img_mingzhuang;

	private TextView tv_pinpai1, tv_xiangxing,tv_chandi1, tv_degree1, tv_rongliang1,tv_yuanliao1, tv_jiangxiang1, tv_gongyi1,tv_shangpinmiaoshu1;
	private TextView tv_pinpai, tv_chandi, tv_sort, tv_degree, tv_rongliang, tv_yuanliao, tv_jiangxiang;
	private TextView txt_sort, txt_grape, txt_country, txt_jibie,tv_description;
	private TextView tv_goodsscore, tv_goodsscore2,tv_price, tv_cankao_price;
	private View view_cankao_price;
	private Button bt_back;
	private int buy;
	private LinearLayout lin_images;
	private LinearLayout lin_no_jiuping;
	private LinearLayout lin_no_xiangqing;
	private LinearLayout lin_tuwenxiangqing;
	private LinearLayout lin_rongyu;
	private LinearLayout lin_rongyupingfen_content, lin_tuwenxiangqing_content,lin_jiuping_content;
	private LinearLayout lin_jiuping_score;
	private LinearLayout lin_jiuping_count;
	private RelativeLayout lin_loadmore;
	private LinearLayout lin_dibu;
	private LinearLayout lin_pingfen_biaotou;
	private LinearLayout lin_no_pingfen;
	private TextView shopname,shopdistance,shopscore,sendtiem;
	private RatingBar shopscore_r;
	private ImageView cartImg,label_img1,label_img2,label_img3,img1,img2,img3,img4,img5;
	private View lable01,lable02,lable03,lable04,lable05,lableView,sendtimeView;
	private TextView label_tv1,label_tv2,label_tv3,cartnum;

	private ImageLoader mImageLoader;
	/**
	 * Read from the "goods" intent extra in onCreate, filled with base fields in setDataBase, and
	 * forwarded to the order and shop screens.
	 */
	private GoodsInfo goodsinfo;
	private String goods_id;
	/**
	 * Parsed from goodsinfo; 1 selects the layout with notes, score tabs and the winery link, 3
	 * the brand/type detail layout, and any other value the flavor/process layout.
	 */
	private int goods_type;
	private View shopview;
	/**
	 * Last cart reply built by JsonParseUtil.getCartnum; messages 11 and 12 read its "count",
	 * "tag" and "fail_msg" entries.
	 */
	HashMap map_cart;

	private LinearLayoutForYsdListView listview_jiuping;
	private LinearLayoutForYsdScore listview_score;

	/**
	 * Built by seturl; url is complete, while the four below end in "=" and get an id appended at
	 * request time.
	 */
	private String url;
	private String url_jiuping;
	private String url_winedetail;
	private String url_winescore;
	private String url_isfollow;
	/**
	 * Set while a page of notes is being fetched so repeated bottom callbacks start at most one
	 * request at a time.
	 */
	private boolean isLoadMore = false;
	/**
	 * Image URLs from standa_wine_imgs; entry 0 becomes the cover image in goodsinfo and the "pic"
	 * of the cart request.
	 */
	private ArrayList<String> list_imgs = new ArrayList<String>();
	/**
	 * Flat key store shared by all parsers; written on worker threads and read on the main thread
	 * after the matching message, so a key is only present once its parser has run.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Notes gathered across pages: request state 2 clears it before parsing, while paging appends
	 * to it.
	 */
	private List<Map<String, String>> list_jiuping = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_score = new ArrayList<Map<String, String>>();
	/**
	 * Its bottom callback drives the loading of further pages of notes.
	 */
	private MyScrollView mySrc;// 自定义的scrollview
	boolean go_jiuping_login_success = false;
	private final int MSG_GET_FAIL = 5;
	private final int MSG_LOCATE_SUCCESS = 8;
	/**
	 * Posted by the broadcast receiver after a note is saved or deleted; the Handler then reloads
	 * the base data.
	 */
	private final int MSG_LOGIN_JIUPING_SUCESS = 7;
	
	/**
	 * Raw reply of the last follow/unfollow request, written by the worker in getAttention before
	 * it posts MSG_GET_ATTENTION.
	 */
	String data_attention = "";
	JiupingApp jiuping_app = null;
	Logininfo in = null;
	/**
	 * Current follow state; getAttention uses it to choose between follow and unfollow, and
	 * jsonAttention flips it on success.
	 */
	boolean isFollow = false;
	ImageView img_animation;
	/**
	 * Tab index (0 notes, 1 details, 2 scores) where the indicator currently sits; one holds a
	 * tab's width in pixels.
	 */
	private int currIndex = 0;
	int one = 0;

	/**
	 * Order matters here: goodsinfo must be read before goods_id and goods_type, initView must
	 * create the login info before seturl reads its uid, and the receiver is registered before the
	 * location service can broadcast. Integer.valueOf throws if the goods type is not numeric.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysd_winedetails);
		goodsinfo = (GoodsInfo) getIntent().getSerializableExtra("goods");
		goods_id = goodsinfo.getGoods_id();
		goods_type = Integer.valueOf(goodsinfo.getGoods_type());
		registerBroadcast();
		initView();
		seturl();
		//不能一开始就去请求网络，要先等服务将城市地址获取到
		if(TextUtils.isEmpty(Const.locate_city)){
			startService(new Intent(this, MyService.class));
		}else{
			// This progress dialog closes once dialog_tag reaches dialog_max, or straight away
			// when the base reply failed to parse.
			Tools.setDialog(this);
			myThread(1);
		}
		//友盟收集
		MobclickAgent.onEvent(this, "YSD_WINE_LIST_DETAIL");
	}

	/**
	 * Undoes the onCreate setup: unregisters the receiver added by registerBroadcast and stops the
	 * location service, whether or not onCreate started it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		stopService(new Intent(this, MyService.class));
	}

	/**
	 * Latitude, longitude and token are read from Const once, when this runs, and stay baked into
	 * url; the other URLs take standa_wine_id or alias_wine_id from the map when each request is
	 * made.
	 */
	private void seturl() {
		// 普通酒数据url
		url = Net.url_dzjp + "goods.ysd_goods_detail" + Const.token
				+ "&goods_id=" + goods_id + "&lat=" + Const.latitude + "&lng="
				+ Const.longitude;
		url_jiuping = Net.url_dzjp + "jp.ysd_goods_detail_jp_list"
				+ Const.token + "&standa_wine_id=";
		url_winedetail = Net.url_dzjp
				+ "wine.ysd_goods_detail_standa_wine_info" + Const.token
				+ "&standa_wine_id=";
		url_winescore = Net.url_dzjp
				+ "wine.ysd_goods_detail_standa_wine_year_score" + Const.token
				+ "&standa_wine_id=";
		// Needs the login info, which initView creates before seturl is called.
		url_isfollow = Net.url_dzjp + "user.is_user_follow_alias_wine"
				+ Const.token + "&user_id=" + in.getUid()
				+ "&alias_wine_id=";
	}

	/**
	 * For wine, sizes the sliding indicator to a third of the screen width and keeps that width in
	 * one for setAnimation; other types have no notes or score tabs, so those headers and the note
	 * score row are hidden.
	 */
	private void init_img() {
		if (goods_type == 1) {
			img_animation = (ImageView) findViewById(R.id.img_animation);
			img_animation.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) img_animation.getLayoutParams();
			linearParams.width = dm.widthPixels / 3;
			img_animation.setLayoutParams(linearParams);
			Matrix matrix = new Matrix();
			// A zero translation leaves the identity matrix, placing the indicator under the first
			// tab.
			matrix.postTranslate(0, 0);
			img_animation.setImageMatrix(matrix);
			one = dm.widthPixels / 3;
		} else {
			lin_jiuping_count.setVisibility(View.GONE);
			lin_rongyu.setVisibility(View.GONE);
			lin_jiuping_score.setVisibility(View.GONE);
		}

	}

	/**
	 * Slides the indicator from currIndex*one to i*one over 300 ms; for example, with a 1080-pixel
	 * screen one is 360, so moving from tab 0 to tab 2 animates x from 0 to 720. Only type 1 has
	 * the indicator, because init_img looks it up only for that type.
	 */
	private void setAnimation(int i) {
		if (goods_type == 1) {
			if (i != currIndex) {
				Animation animation = new TranslateAnimation(one
						* currIndex, one * i, 0, 0);
				// Updated before the animation starts, so the next tap animates from the new tab.
				currIndex = i;
				// Keeps the view at the end position; without it the indicator would snap back
				// under tab 0.
				animation.setFillAfter(true);
				animation.setDuration(300);
				img_animation.startAnimation(animation);
			}
		}
	}

	/**
	 * Binds every view once and registers this activity as click listener. A fresh login info is
	 * created at the top and again in onResume, so a login made on another screen is seen.
	 * Branches on goods_type: type 1 binds the wine fields and the clickable winery link; other
	 * types show the details panel up front, hide the follow and write-note buttons, and pick
	 * detail_view from the matching layout.
	 */
	private void initView() {

		jiuping_app = (JiupingApp) getApplication();
		bt_back = (Button) findViewById(R.id.btn_back);
		mySrc = (MyScrollView) findViewById(R.id.winedetails_src);
		txt_more_visible_comment = (TextView) findViewById(R.id.txt_more_visible_comment);
		lin_loadmore = (RelativeLayout) findViewById(R.id.lin_loadmore);
		lin_dibu = (LinearLayout) findViewById(R.id.lin_dibu);
		lin_images = (LinearLayout) findViewById(R.id.lin_jiukuan_images);
		lin_no_jiuping = (LinearLayout) findViewById(R.id.lin_no_jiuping);
		lin_no_xiangqing = (LinearLayout) findViewById(R.id.winedetails_lin_tuwenxiangqing_no);
		in = new Logininfo(this);
		mImageLoader = new ImageLoader(this);

		listview_jiuping = (LinearLayoutForYsdListView) findViewById(R.id.winedetails_listview_jiuping);
		listview_score = (LinearLayoutForYsdScore) findViewById(R.id.winedetails_listview_pingfen);
		lin_no_pingfen = (LinearLayout) findViewById(R.id.lin_no_pingfen);
		lin_pingfen_biaotou = (LinearLayout) findViewById(R.id.winedetails_lin_pingfen_biaotou);
		img_mingzhuang = (ImageView) findViewById(R.id.img_mingzhuang);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		
		tv_goodsscore = (TextView) findViewById(R.id.winedetails_txt_score);
		tv_goodsscore2 = (TextView) findViewById(R.id.winedetails_txt_score2);
		tv_price = (TextView) findViewById(R.id.winedetails_price);
		tv_cankao_price = (TextView) findViewById(R.id.winedetails_price2);
		view_cankao_price=findViewById(R.id.winedetails_price2V);
		txt_cname = (TextView) findViewById(R.id.winedetails_cname);
		txt_jiuping_count = (TextView) findViewById(R.id.winedetails_txt_jiuping_count);
		mbt_buy = (Button) findViewById(R.id.winedetails_mbt_buy);
		mbt_addcart = (Button) findViewById(R.id.winedetails_mbt_addcart);
		mbt_attention = (ImageButton) findViewById(R.id.winedetails_mbt_attention);
		mbt_writenote = (ImageButton) findViewById(R.id.winedetails_mbt_writenote);
		
		shopname=(TextView)findViewById(R.id.winedetails_shopname);
		shopscore_r=(RatingBar) findViewById(R.id.winedetails_shopScore);
		shopscore=(TextView)findViewById(R.id.winedetails_shopScore_tv);
		shopdistance=(TextView) findViewById(R.id.winedetails_shopdistantce);
		
		lableView=(View) findViewById(R.id.lin_label);
		
		lable01=(View) findViewById(R.id.lin_label_v1);
		lable02=(View) findViewById(R.id.lin_label_v2);
		lable03=(View) findViewById(R.id.lin_label_v3);
		lable04=(View) findViewById(R.id.lin_label_v4);
		lable05=(View) findViewById(R.id.lin_label_v5);
		label_img1=(ImageView)findViewById(R.id.lin_label_img1);
		label_img2=(ImageView)findViewById(R.id.lin_label_img2);
		label_img3=(ImageView)findViewById(R.id.lin_label_img3);
		label_tv1=(TextView)findViewById(R.id.lin_label_tv1);
		label_tv2=(TextView)findViewById(R.id.lin_label_tv2);
		label_tv3=(TextView)findViewById(R.id.lin_label_tv3);
		sendtiem=(TextView)findViewById(R.id.winedetails_sendtime);
		sendtimeView=(View) findViewById(R.id.winedetails_sendtimeView);
		shopview=(View) findViewById(R.id.winedetails_shopView);
		lin_jiuping_count = (LinearLayout) findViewById(R.id.winedetails_lin_jiuping_count);
		lin_jiuping_count.setOnClickListener(this);
		lin_tuwenxiangqing = (LinearLayout) findViewById(R.id.winedetails_lin_tuwenxiangqing);
		lin_tuwenxiangqing.setOnClickListener(this);
		lin_rongyu = (LinearLayout) findViewById(R.id.winedetails_lin_rongyupingfen);
		lin_rongyu.setOnClickListener(this);
		lin_rongyupingfen_content=(LinearLayout) findViewById(R.id.winedetails_lin_rongyupingfen_content);
		lin_tuwenxiangqing_content=(LinearLayout) findViewById(R.id.winedetails_lin_tuwenxiangqing_content);
		lin_jiuping_content=(LinearLayout) findViewById(R.id.winedetails_lin_jiuping_content);
		lin_jiuping_score = (LinearLayout) findViewById(R.id.winedetails_lin_jiuping_score);
		
		cartImg=(ImageView)findViewById(R.id.iv_shopCart);
		cartnum=(TextView)findViewById(R.id.iv_shopCart_count);

		// The detail views bound here are the only ones setDataWineDetail writes for this type;
		// views of the other layouts stay null.
		if (goods_type == 1) {
			detail_view = findViewById(R.id.winedetails_lin_wen_hong);
			txt_sort = (TextView) findViewById(R.id.winedetails_txt_sort);
			txt_grape = (TextView) findViewById(R.id.winedetails_txt_grape);
			txt_country = (TextView) findViewById(R.id.winedetails_txt_country);
			txt_jibie = (TextView) findViewById(R.id.winedetails_txt_jibie);
			tv_description=(TextView)findViewById(R.id.tv_description);
			txt_jiuzhuang = (TextView) findViewById(R.id.winedetails_txt_jiuzhuang);
			txt_jiuzhuang.setOnClickListener(this);
		} else {
			
			lin_jiuping_content.setVisibility(View.GONE);
			lin_tuwenxiangqing_content.setVisibility(View.VISIBLE);
			mbt_attention.setVisibility(View.GONE);
			mbt_writenote.setVisibility(View.GONE);
			// For types other than 3 this is replaced just below by the lin_baijiu container,
			// which setDataWineDetail then toggles.
			detail_view = findViewById(R.id.winedetails_lin_wen_by);
			if (goods_type == 3) {//洋酒
				findViewById(R.id.lin_yangjiu).setVisibility(View.VISIBLE);
				tv_pinpai = (TextView) findViewById(R.id.winedetails_txt_pinpai);
				tv_chandi = (TextView) findViewById(R.id.winedetails_txt_chandi);
				tv_sort = (TextView) findViewById(R.id.winedetails_txt_leibie);
				tv_degree = (TextView) findViewById(R.id.winedetails_txt_degree);
				tv_rongliang = (TextView) findViewById(R.id.winedetails_txt_rongliang);
				tv_yuanliao = (TextView) findViewById(R.id.winedetails_txt_yuanliao);
				tv_jiangxiang = (TextView) findViewById(R.id.winedetails_txt_rongyujiangxiang);
			} else {//白酒
				detail_view = findViewById(R.id.lin_baijiu);
				tv_pinpai1 = (TextView) findViewById(R.id.winedetails_txt_pinpai1);
				tv_xiangxing = (TextView) findViewById(R.id.winedetails_txt_xiangxing1);
				tv_chandi1 = (TextView) findViewById(R.id.winedetails_txt_chandi1);
				tv_degree1 = (TextView) findViewById(R.id.winedetails_txt_degree1);
				tv_rongliang1 = (TextView) findViewById(R.id.winedetails_txt_rongliang1);	
				tv_yuanliao1 = (TextView) findViewById(R.id.winedetails_txt_yuanliao1);
				tv_jiangxiang1 = (TextView) findViewById(R.id.winedetails_txt_rongyujiangxiang1);
				tv_gongyi1=(TextView)findViewById(R.id.winedetails_txt_gongyi1);
				tv_shangpinmiaoshu1=(TextView)findViewById(R.id.winedetails_txt_description1);
			}
			
		}

		bt_back.setOnClickListener(this);
		mySrc.setScrollBottomListener(this);
		cartImg.setOnClickListener(this);
		mbt_attention.setOnClickListener(this);
		mbt_writenote.setOnClickListener(this);
		mbt_buy.setOnClickListener(this);
		mbt_addcart.setOnClickListener(this);
		shopview.setOnClickListener(this);
		// Must run after the tab headers and lin_jiuping_score are bound above, since init_img
		// hides them for non-wine goods.
		init_img();
	}

	/**
	 * 切换界面是否显示
	 * @param id
	 */
	private void swichVisable(int id) {
		// Shows exactly one of the three content panels for the tapped tab id; any other id hides
		// all three.
		if(id==R.id.winedetails_lin_jiuping_count){
			lin_jiuping_content.setVisibility(View.VISIBLE);
			lin_rongyupingfen_content.setVisibility(View.GONE);
			lin_tuwenxiangqing_content.setVisibility(View.GONE);
		}else if(id==R.id.winedetails_lin_tuwenxiangqing){
			lin_jiuping_content.setVisibility(View.GONE);
			lin_rongyupingfen_content.setVisibility(View.GONE);
			lin_tuwenxiangqing_content.setVisibility(View.VISIBLE);
		}else if(id==R.id.winedetails_lin_rongyupingfen){
			lin_jiuping_content.setVisibility(View.GONE);
			lin_rongyupingfen_content.setVisibility(View.VISIBLE);
			lin_tuwenxiangqing_content.setVisibility(View.GONE);
		}else{
			lin_jiuping_content.setVisibility(View.GONE);
			lin_rongyupingfen_content.setVisibility(View.GONE);
			lin_tuwenxiangqing_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs one fetch on a new thread. Parsing also happens on that thread, so map and list writes
	 * finish before the message is posted. The message's what equals the state, except that state
	 * 3 posts 4 for non-wine goods. An empty reply posts MSG_GET_FAIL instead. A state not listed
	 * does nothing.
	 */
	private void myThread(final int state) {
		new Thread(new Runnable() {
			public void run() {
				String data = null;
				switch (state) {
				case 1:
					data = Net.getHttpResult(url);
					if(!TextUtils.isEmpty(data)){
						// jsonGoods may clear is_json on a parse error; the message is still sent,
						// and the Handler then shows the failure toast.
						jsonGoods(data);
						mHandler.sendEmptyMessage(1);	
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);	
					}
					break;					
				case 2:
					// getJpurl uses the current page, so a full reload fetches whichever page
					// paging last reached.
					data = Net.getHttpResult(getJpurl());
					if(!TextUtils.isEmpty(data)){
						// Clearing first makes a full reload replace the notes instead of
						// appending duplicates.
						list_jiuping.clear();
						jsonJP(data);
						mHandler.sendEmptyMessage(2);	
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);	
					}
					break;
				case 3:
					// Depends on standa_wine_id saved by jsonGoods, so it may only start after
					// request 1 has been parsed.
					data = Net.getHttpResult(url_winedetail + map.get("standa_wine_id"));
					if(!TextUtils.isEmpty(data)){
						if (goods_type == 1) {
							jsonWineDetail(data);
							mHandler.sendEmptyMessage(3);
						} else {
							jsonWineDetail_baiyang(data);
							mHandler.sendEmptyMessage(4);
						}
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}					
					break;
				case 5:
					data = Net.getHttpResult(url_winescore + map.get("standa_wine_id"));
					if(!TextUtils.isEmpty(data)){
						jsonScore(data);
						mHandler.sendEmptyMessage(5);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}
					break;
				case 6:
					// Depends on alias_wine_id from jsonGoods, like the request above.
					data = Net.getHttpResult(url_isfollow + map.get("alias_wine_id"));
					if(!TextUtils.isEmpty(data)){
						jsonIsFollow(data);
						mHandler.sendEmptyMessage(6);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_FAIL);
					}
					break;
				}
			}
		}).start();
	}

	/**
	 * dialog_tag counts handled replies, starting at 1 when the base data arrives; the dialog
	 * closes when it equals dialog_max. setDataBase sets the max to 3, so for non-wine goods the
	 * two replies move it 1→2→3 and the dialog closes on the second; type 1 gets four replies and
	 * it closes on whichever arrives second.
	 */
	int dialog_tag = 0;
	int dialog_max = 5;

	/**
	 * Runs on the main thread after message 1. It starts the follow-up requests first, copies base
	 * fields into goodsinfo for the buy and shop screens, and then fills the views.
	 * list_imgs.get(0) needs at least one image in the reply.
	 */
	private void setDataBase() {
		if (goods_type == 1) {
			myThread(2);
			myThread(5);
		} 
		goodsinfo.setShop_id(map.get("shop_id"));
		goodsinfo.setShop_name(map.get("shop_name"));
		goodsinfo.setEname(map.get("goods_fname"));
		goodsinfo.setYear(map.get("goods_year"));
		goodsinfo.setGoods_sn(map.get("goods_sn"));
		goodsinfo.setCname(map.get("goods_cname"));
		goodsinfo.setPrice(map.get("goods_price"));
		goodsinfo.setImg(list_imgs.get(0));
		goodsinfo.setAlias_wine_id(map.get("alias_wine_id"));
		
		// Set before the replies are handled; they are only handled after this method returns,
		// because the Handler runs on the same thread.
		dialog_max = 3;
		myThread(3);
		myThread(6);
		setDataImages();
		txt_cname.setText(map.get("goods_cname"));
		// An empty price shows the placeholder text in a larger size and hides the reference-price
		// row; any other value is prefixed with the currency sign.
		if(TextUtils.isEmpty(map.get("goods_price"))){
			if(map.get("goods_price").equals("0")||map.get("goods_price").equals("")){
				tv_price.setText("暂无");
				tv_price.setTextSize(16);
				view_cankao_price.setVisibility(View.GONE);
			}else{
				tv_price.setText("￥" + map.get("goods_price"));
			}
		}else{
			tv_price.setText("￥" + map.get("goods_price"));
		}
		tv_cankao_price.setText("￥" + map.get("goods_re_price"));
		// The score string was already reduced to one decimal by jsonGoods; setBar halves it into
		// a five-star scale, so "8.5" gives 4.25.
		if(map.get("standa_wine_avg_score").equals("")){
			tv_goodsscore.setText("暂无");
			tv_goodsscore2.setVisibility(View.GONE);
		}else{
			tv_goodsscore.setText(map.get("standa_wine_avg_score"));
			setBar(Float.parseFloat(map.get("standa_wine_avg_score")));
		}
		txt_jiuping_count.setText(map.get("standa_wine_comment_num"));
		shopname.setText(map.get("shop_name"));
		String str_distance = map.get("shop_distance");
		// The server value is in meters: "2350" becomes 2.35 and is shown through "#.00" as
		// "2.35km"; anything up to 1 km, such as "800", shows as "800m".
		double distance = Double.valueOf(str_distance) / 1000;
		if (distance > 1) {
			DecimalFormat df = new DecimalFormat("#.00");
			String km = df.format(distance);// 返回的是String类型的
			shopdistance.setText(km+"km");
		}else if (distance>10){
			shopdistance.setText(distance+"km");
		}else{
			shopdistance.setText(str_distance + "m");
		}
		
		// The stars use the whole part of the ten-point score halved: "7.6" floors to 7 and shows
		// 3.5 stars. A zero score reaches here as ".0" after the "#.0" format, and the check below
		// blanks its text.
		shopscore_r.setRating((float)Math.floor(Double.valueOf(map.get("shop_avg_c_score")))/2);
		if("".equals(map.get("shop_avg_c_score"))||".0".equals(map.get("shop_avg_c_score"))){
			shopscore.setText("");
		}else{
			shopscore.setText(map.get("shop_avg_c_score")+"分");
		}
		// n counts how many of the three shop labels (delivery, warrant, minimum order) are
		// hidden; one hidden reveals lable04, two reveal lable04 and lable05, and all three hide
		// the whole label row.
		int n = 0;
		if (!map.get("shop_delivery").equals("1")) {//是否配送
			lable01.setVisibility(View.GONE);
			n++;
		} 
		if (!map.get("shop_is_warrant").equals("1")) {//是否正品
			lable02.setVisibility(View.GONE);
			n++;
		}
		if (!map.get("shop_delivery_up").equals("0")) {//是否起步
			lable03.setVisibility(View.VISIBLE);
			// The minimum amount is shown with the "起送" suffix; "0" means no minimum, and that
			// label is hidden.
			label_tv3.setText(map.get("shop_delivery_up") + "元起送");
		} else {
			lable03.setVisibility(View.GONE);
			n++;
		}
		if(n==1){
			lable04.setVisibility(View.VISIBLE);
		}else if(n==2){
			lable04.setVisibility(View.VISIBLE);
			lable05.setVisibility(View.VISIBLE);
		}else if(n==3){
			lableView.setVisibility(View.GONE);
		}
		// A non-empty delivery-time text is shown and disables buy and add-to-cart with the
		// unclickable background; an empty text makes them clickable again but leaves their
		// background as is.
		if(!map.get("shop_dely_text").equals("")){//可配送时间
			sendtimeView.setVisibility(View.VISIBLE);
			mbt_addcart.setClickable(false);
			mbt_buy.setClickable(false);
			mbt_buy.setBackgroundResource(R.drawable.btn_winedetail_buy_unclickeable);
			mbt_addcart.setBackgroundResource(R.drawable.btn_winedetail_buy_unclickeable);
			
			sendtiem.setText(""+map.get("shop_dely_text"));
		}else{
			sendtimeView.setVisibility(View.GONE);
			mbt_addcart.setClickable(true);
			mbt_buy.setClickable(true);
		}
		// The scroll view and bottom bar become visible only once the base data is in place.
		mySrc.setVisibility(View.VISIBLE);
		lin_dibu.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts WineDetails_Images as an embedded child activity under the id "wineimages" with the
	 * image list, and adds its window's view; old views are removed first so a reload does not
	 * stack a second gallery.
	 */
	private void setDataImages() {
		lin_images.removeAllViews();
		Intent intent_imgs = new Intent(this, WineDetails_Images.class);
		intent_imgs.putStringArrayListExtra("imgs", list_imgs);
		lin_images.addView(getLocalActivityManager().startActivity(
				"wineimages", intent_imgs).getDecorView());
	}
	
	/**
	 * Kept as fields so paging can reattach the same note adapter instead of building a new one.
	 */
	YsdAdapterForLinearLayout adapter_jiuping = null;
	YsdWineDetailsScoreAdapter adapter_score = null;

	/**
	 * The first call builds the adapter over list_jiuping and a click handler that reads the
	 * tapped view's id as an index into that list and opens the note, but only with a network
	 * connection. Later calls clear the child views and reattach the adapter, so appended notes
	 * are drawn.
	 */
	private void setDataJiuping() {
		txt_jiuping_count.setText(map.get("jiuping_count"));
		if (adapter_jiuping != null) {
			listview_jiuping.removeAllViews();
			listview_jiuping.setAdapter(adapter_jiuping);
		} else {
			adapter_jiuping = new YsdAdapterForLinearLayout(this, list_jiuping);
			listview_jiuping.setOnclickLinstener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Tools.IsNetWork(Ysd_WineDetailsView.this) != 0) {
						Intent intent = new Intent(Ysd_WineDetailsView.this,
								Testnote_WineDetail.class);
						if (list_jiuping.get(v.getId()).get("jp_id") != null) {
							intent.putExtra("id", list_jiuping.get(v
									.getId()).get("jp_id"));
						}
						startActivity(intent);
					} else {
						Tools.setToast(Ysd_WineDetailsView.this,
								getString(R.string.net_fail));
					}
				}

			});
			listview_jiuping.setAdapter(adapter_jiuping);
		}
		// The empty panel appears only when no note was parsed. The "more" text depends on the
		// server total stored in jiuping_count, not on the loaded size, and Integer.valueOf throws
		// if that total is not numeric.
		if (list_jiuping.size() == 0) {
			listview_jiuping.setVisibility(View.GONE);
			lin_jiuping_score.setVisibility(View.GONE);
			lin_no_jiuping.setVisibility(View.VISIBLE);
		}else{
			if (list_jiuping.size() > 0) {
				lin_jiuping_score.setVisibility(View.VISIBLE);
				listview_jiuping.setVisibility(View.VISIBLE);
				lin_no_jiuping.setVisibility(View.GONE);
			}
			if (Integer.valueOf(map.get("jiuping_count")) > 20) {
				txt_more_visible_comment.setVisibility(View.VISIBLE);
			} else {
				txt_more_visible_comment.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A detail id of "0" means the server had no standard wine, so the empty panel replaces the
	 * details. Fields are then filled according to the goods type, with "--" for every blank
	 * value.
	 */
	private void setDataWineDetail() {
		if (map.get("detail_standa_wine_id").equals("0")) {
			detail_view.setVisibility(View.GONE);
			lin_no_xiangqing.setVisibility(View.VISIBLE);
		} else {
			detail_view.setVisibility(View.VISIBLE);
			lin_no_xiangqing.setVisibility(View.GONE);
		}
		if (goods_type == 1) {
			if (map != null) {
				txt_sort.setText(map.get("winetype"));
				if (map.get("honor_name").equals("")) {
					txt_jibie.setText("--");
				} else {
					txt_jibie.setText(map.get("honor_name"));// 荣誉奖项
				}
				txt_sort.setText(map.get("winetype"));
				if(map.get("standa_wine_description").equals("")){
					tv_description.setText("商品描述：--");
				}else{
					tv_description.setText("商品描述："+map.get("standa_wine_description"));
				}
				if (map.get("grape").equals("")) {
					txt_grape.setText("--");
				} else {
					txt_grape.setText(map.get("grape"));
				}
				if (map.get("country_area").equals("")) {
					txt_country.setText("--");
				} else {
					txt_country.setText(map.get("country_area"));// 国家
				}
				// Winery text: both names empty shows "--" in grey and turns off the link; one
				// empty shows the other; both set gives "cname-fname", for example "A-B".
				if (map.get("winery_cname").equals("") && map.get("winery_fname").equals("")) {
					txt_jiuzhuang.setText("--");
					txt_jiuzhuang.setTextColor(getResources().getColor(R.color.textcolor_more));
					txt_jiuzhuang.setClickable(false);
				} else {
					if (map.get("winery_cname").equals("") || map.get("winery_fname").equals("")) {
						if (map.get("winery_cname").equals("")) {
							txt_jiuzhuang.setText(map.get("winery_fname"));
						} else {
							txt_jiuzhuang.setText(map.get("winery_cname"));
						}
					} else {
						txt_jiuzhuang.setText(map.get("winery_cname") + "-"
								+ map.get("winery_fname"));
					}
				}
				// The badge is only ever made visible here, never hidden again.
				if (map.get("winery_is_mz").equals("1")) {
					img_mingzhuang.setVisibility(View.VISIBLE);
				}
			}
		} else if (goods_type == 3) {
			if (map.get("brand_cname").equals("")) {
				tv_pinpai.setText("--");
			} else {
				tv_pinpai.setText(map.get("brand_cname") );
			}
			if (map.get("type_cname").equals("")) {
				tv_sort.setText("--");
			} else {
				tv_sort.setText(map.get("type_cname"));
			}
			if (map.get("region").equals("")) {
				tv_chandi.setText("--");
			} else {
				tv_chandi.setText(map.get("region"));
			}
			if (map.get("standa_wine_alcohol_degree").equals("")) {
				tv_degree.setText("--");
			} else {
				tv_degree.setText(map.get("standa_wine_alcohol_degree"));
			}
			if (map.get("standa_wine_capacity").equals("")) {
				tv_rongliang.setText("--");
			} else {
				tv_rongliang.setText(map.get("standa_wine_capacity") );
			}
			if (map.get("standa_wine_raw_material").equals("")) {
				tv_yuanliao.setText("--");
			} else {
				tv_yuanliao.setText(map.get("standa_wine_raw_material"));
			}
			if (map.get("standa_wine_honor_awards").equals("")) {
				tv_jiangxiang.setText("--");
			} else {
				tv_jiangxiang.setText(map.get("standa_wine_honor_awards"));
			}
		} else {
			if (map.get("brand_cname").equals("")) {
				tv_pinpai1.setText("--");
			} else {
				tv_pinpai1.setText(map.get("brand_cname") );
			}
			if (map.get("flavor_cname").equals("")) {
				tv_xiangxing.setText("--");
			} else {
				tv_xiangxing.setText(map.get("flavor_cname") );
			}
			if (map.get("region").equals("")) {
				tv_chandi1.setText("--");
			} else {
				tv_chandi1.setText(map.get("region"));
			}
			if (map.get("standa_wine_alcohol_degree").equals("")) {
				tv_degree1.setText("--");
			} else {
				tv_degree1.setText(map.get("standa_wine_alcohol_degree"));
			}
			if (map.get("standa_wine_capacity").equals("")) {
				tv_rongliang1.setText("--");
			} else {
				tv_rongliang1.setText(map.get("standa_wine_capacity")  );
			}
			if (map.get("standa_wine_raw_material").equals("")) {
				tv_yuanliao1.setText("--");
			} else {
				tv_yuanliao1.setText(map.get("standa_wine_raw_material") );
			}
			if (map.get("standa_wine_honor_awards").equals("")) {
				tv_jiangxiang1.setText("--");
			} else {
				tv_jiangxiang1.setText(map.get("standa_wine_honor_awards"));
			}
			if (map.get("standa_wine_brew_process").equals("")) {
				tv_gongyi1.setText("--");
			} else {
				tv_gongyi1.setText(map.get("standa_wine_brew_process") );
			}
			if (map.get("standa_wine_description").equals("")) {
				tv_shangpinmiaoshu1.setText("--");
			} else {
				tv_shangpinmiaoshu1.setText(map.get("standa_wine_description"));
			}
		}
	}

	/**
	 * Sets isFollow and the button background from the map's "is_followed" entry; only the exact
	 * string "true" counts as followed.
	 */
	private void setDataGuanzhu() {
		if (map.get("is_followed").equals("true")) {
			isFollow = true;
			mbt_attention
					.setBackgroundResource(R.drawable.btn_ysdwinedetail_follow_selected);
		} else {
			isFollow = false;
			mbt_attention
					.setBackgroundResource(R.drawable.btn_ysdwinedetail_follow_unselectd);
		}
	}

	/**
	 * Runs on a worker thread. "rst" is read before errno is checked, so a reply without it
	 * throws. Any exception sets is_json to false, which makes message 1 show the failure toast
	 * instead of setDataBase; onResume sets it back to true. When errno is not "0", the map is
	 * left untouched.
	 */
	private void jsonGoods(String data) {
		list_imgs.clear();
		JSONObject object;
		try {
			object = new JSONObject(data);
			JSONObject object1 = object.getJSONObject("rst");
			if (object.getString("errno").equals("0")) {
				JSONArray imgs_array = object1.getJSONArray("standa_wine_imgs");
				int len = imgs_array.length();
				list_imgs.clear();
				for (int i = 0; i < len; i++) {
					list_imgs.add(imgs_array.getString(i));
				}
				map.put("goods_id", object1.getString("goods_id"));
				map.put("alias_wine_id", object1.getString("alias_wine_id"));
				map.put("standa_wine_id", object1.getString("standa_wine_id"));
				map.put("goods_sn", object1.getString("goods_sn"));
				if (!object1.getString("goods_year").equals("")) {
					// A non-empty year is put in front of the name: year "2010" and name "X" give
					// "2010年X".
					map.put("goods_cname", object1.getString("goods_year")+ "年" + object1.getString("goods_cname"));
				} else {
					map.put("goods_cname", object1.getString("goods_cname"));
				}
				map.put("goods_fname", object1.getString("goods_fname"));

				map.put("goods_year", object1.getString("goods_year"));
				map.put("goods_price", object1.getString("goods_price"));
				map.put("goods_re_price", object1.getString("goods_re_price"));
				Double f=Double.valueOf(object1.getString("standa_wine_avg_score"));
				// Both scores are reformatted to one decimal with US symbols, so the decimal mark
				// is always '.': 8.46 becomes "8.5" and 0 becomes ".0".
				DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
				map.put("standa_wine_avg_score",df.format(f));//保留一位小数
				map.put("shop_id", object1.getString("shop_id"));
				map.put("shop_name", object1.getString("shop_name"));
				Double f2=Double.valueOf(object1.getString("shop_avg_c_score"));
				map.put("shop_avg_c_score",df.format(f2));
				map.put("shop_delivery", object1.getString("shop_delivery"));
				map.put("shop_is_warrant",
						object1.getString("shop_is_warrant"));
				map.put("shop_delivery_up",
						object1.getString("shop_delivery_up"));
				map.put("shop_distance", object1.getString("shop_distance"));
				map.put("shop_dely_text",
						object1.getString("shop_dely_text"));
				map.put("standa_wine_comment_num",
						object1.getString("standa_wine_comment_num"));
			}
		} catch (Exception e) {
			is_json = false;
			e.printStackTrace();
		}
	}

	/**
	 * Appends to list_jiuping and never clears it; callers decide whether to clear first. The
	 * server's total goes into jiuping_count, and each note's time is turned into text by
	 * Tools.distanceBetweenCurren before it is stored. If an item fails to parse, the items before
	 * it stay in the list.
	 */
	private void jsonJP(String str) {
		JSONObject object;
		try {
			object = new JSONObject(str);
			JSONObject rst = object.getJSONObject("rst");
			JSONArray jiuping_array = rst.getJSONArray("data");
			map.put("jiuping_count", rst.getString("total"));
			int jiuping_lenth = jiuping_array.length();
			for (int i = 0; i < jiuping_lenth; i++) {
				Map<String, String> map_jiuping = new HashMap<String, String>();
				JSONObject object_jp = jiuping_array.getJSONObject(i);
				map_jiuping.put("jp_id", object_jp.getString("jp_id"));
				map_jiuping.put("user_id", object_jp.getString("user_id"));
				map_jiuping.put("alias_wine_id",
						object_jp.getString("alias_wine_id"));
				map_jiuping.put("standa_wine_id",
						object_jp.getString("standa_wine_id"));
				map_jiuping.put("user_nickname",
						object_jp.getString("user_nickname"));
				map_jiuping.put("user_pic", object_jp.getString("user_pic"));
				map_jiuping.put("jp_wine_cname",
						object_jp.getString("jp_wine_cname"));
				map_jiuping.put("jp_wine_fname",
						object_jp.getString("jp_wine_fname"));
				map_jiuping.put("jp_wine_year",
						object_jp.getString("jp_wine_year"));
				map_jiuping.put("jp_wine_price",
						object_jp.getString("jp_wine_price"));
				map_jiuping.put("jp_score", object_jp.getString("jp_score"));
				map_jiuping.put("jp_content",
						object_jp.getString("jp_content"));
				map_jiuping.put("jp_reply_num",
						object_jp.getString("jp_reply_num"));
				map_jiuping.put("jp_time",
						Tools.distanceBetweenCurren(object_jp
								.getString("jp_time")));
				list_jiuping.add(map_jiuping);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the returned id as detail_standa_wine_id; when it is "0", no other key is written.
	 * Each array is joined with "、", so names [A, B, C] become "A、B、C"; the branch for a single
	 * item gives the same result as the one for the last item.
	 */
	private void jsonWineDetail(String str) {
		JSONObject obj;
		try {
			obj = new JSONObject(str);
			JSONObject rst = obj.getJSONObject("rst");
			map.put("detail_standa_wine_id", rst.getString("standa_wine_id"));
			if (!rst.getString("standa_wine_id").equals("0")) {
				map.put("standa_wine_description",
						rst.getString("standa_wine_description"));
				map.put("winery_is_mz", rst.getString("winery_is_mz"));
				map.put("winery_id",
						rst.getJSONObject("winery").getString("id"));
				// A winery id of "0" stores empty names, which setDataWineDetail shows as a grey
				// "--" that cannot be clicked.
				if (!rst.getJSONObject("winery").getString("id").equals("0")) {
					map.put("winery_cname", rst.getJSONObject("winery")
							.getString("cname"));
					map.put("winery_fname", rst.getJSONObject("winery")
							.getString("fname"));
				} else {
					map.put("winery_cname", "");
					map.put("winery_fname", "");
				}

				StringBuffer strtype = new StringBuffer();
				JSONArray type_array = rst.getJSONArray("winetype");
				int len = type_array.length();
				for (int i = 0; i < len; i++) {
					JSONObject object_type = type_array.getJSONObject(i);
					if (len == 1) {
						strtype.append(object_type.get("cname"));
					} else {
						if (i == len - 1) {
							strtype.append(object_type.get("cname"));
						} else {
							strtype.append(object_type.get("cname")).append(
									"、");
						}
					}
				}
				map.put("winetype", strtype.toString());

				JSONArray area_arry = rst.getJSONArray("region");
				int len_area = area_arry.length();
				StringBuffer str_region = new StringBuffer();
				// With a country, the text is the country name, "/", then the joined regions, for
				// example "C/R1、R2"; without one it is a single space, which passes the empty
				// check and is shown as is.
				if (rst.has("country")) {
					str_region.append(rst.getJSONObject("country").getString(
							"cname")).append("/");
					for (int i = 0; i < len_area; i++) {
						JSONObject object_area = area_arry.getJSONObject(i);
						if (len_area == 1) {
							str_region.append(object_area.get("cname"));
						} else {
							if (i == len_area - 1) {
								str_region.append(object_area.get("cname"));
							} else {
								str_region.append(object_area.get("cname"))
										.append("、");
							}
						}
					}
					map.put("country_area", str_region.toString());
				} else {
					map.put("country_area", " ");
				}

				JSONArray honor_arry = rst.getJSONArray("wineryhonor");
				int len_honor = honor_arry.length();
				StringBuffer str_honor = new StringBuffer();
				for (int i = 0; i < len_honor; i++) {
					JSONObject object_grape = honor_arry.getJSONObject(i);
					if (len_honor == 1) {
						str_honor.append(object_grape.get("cname"));
					} else {
						if (i == len_honor - 1) {
							str_honor.append(object_grape.get("cname"));
						} else {
							str_honor.append(object_grape.get("cname"))
									.append("、");
						}
					}
				}
				if(len_honor!=0){
					map.put("honor_name", str_honor.toString());
				}else{
					map.put("honor_name", "");
				}

				JSONArray grape_arry = rst.getJSONArray("grape");
				int len_grape = grape_arry.length();
				StringBuffer str_grape = new StringBuffer();
				for (int i = 0; i < len_grape; i++) {
					JSONObject object_grape = grape_arry.getJSONObject(i);
					if (len_grape == 1) {
						str_grape.append(object_grape.get("cname"));
					} else {
						if (i == len_grape - 1) {
							str_grape.append(object_grape.get("cname"));
						} else {
							str_grape.append(object_grape.get("cname"))
									.append("、");
						}
					}
				}
				map.put("grape", str_grape.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Details parser for non-wine goods. A brand id of "0" stores an empty brand name. Type 2 also
	 * adds description, brewing process and flavor; every other type adds the "type" name. For
	 * both flavor and type, the second put replaces the first, so the fname value is what gets
	 * stored.
	 */
	private void jsonWineDetail_baiyang(String str) {
		JSONObject obj;
		try {
			obj = new JSONObject(str);
			JSONObject rst = obj.getJSONObject("rst");
			map.put("detail_standa_wine_id", rst.getString("standa_wine_id"));
			if (!rst.getString("standa_wine_id").equals("0")) {
				if (rst.getJSONObject("brand").getString("id").equals("0")) {
					map.put("brand_cname", "");
				} else {
					map.put("brand_cname", rst.getJSONObject("brand")
							.getString("cname"));
					map.put("brand_fname", rst.getJSONObject("brand")
							.getString("fname"));
				}
				map.put("standa_wine_capacity",
						rst.getString("standa_wine_capacity"));
				map.put("standa_wine_alcohol_degree",
						rst.getString("standa_wine_alcohol_degree"));
				map.put("standa_wine_raw_material",
						rst.getString("standa_wine_raw_material"));
				map.put("standa_wine_honor_awards",
						rst.getString("standa_wine_honor_awards"));	
				map.put("region",
						rst.getJSONObject("region").getString("cname"));
				if (goods_type == 2) {
					map.put("standa_wine_description",
							rst.getString("standa_wine_description"));
					map.put("standa_wine_brew_process",
							rst.getString("standa_wine_brew_process"));
					if (rst.getJSONObject("flavor").getString("id").equals("0")) {
						map.put("flavor_cname", "");
					} else {
						map.put("flavor_cname", rst.getJSONObject("flavor")
								.getString("cname"));
						map.put("flavor_cname", rst.getJSONObject("flavor")
								.getString("fname"));
					}
				} else {
					if (rst.getJSONObject("type").getString("id").equals("0")) {
						map.put("type_cname", "");
					} else {
						map.put("type_cname",
								 rst.getJSONObject("type").getString("cname"));
						map.put("type_cname",
								rst.getJSONObject("type").getString("fname"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cleared by jsonGoods when the base reply cannot be parsed, and set back to true in onResume.
	 */
	private boolean is_json = true;
	/**
	 * Created on the main thread, so every message below, and every view update it makes, runs
	 * there in the order the messages were posted.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by addcartThread when there is no network or the cart request returned
			// nothing.
			case 0:// 网络失败
				Tools.dismissProgressDialog();
				Tools.setToast(getApplicationContext(),	getString(R.string.net_fail));
				break;
			case 1:// 商品基本信息
				if (is_json) {
					setDataBase();
				} else {
					Tools.dismissProgressDialog();
					Tools.setToast(Ysd_WineDetailsView.this,getString(R.string.net_fail));
				}
				// Reset on every base reply, so a reload triggered by a note broadcast restarts
				// the count for the follow-up replies.
				dialog_tag = 1;
				break;
			case 2:// 酒评
				setDataJiuping();
				dialog_tag++;
				if (dialog_tag == dialog_max) {
					Tools.dismissProgressDialog();
				}
				break;
			case 3:// 葡萄酒详情
				setDataWineDetail();
				dialog_tag++;
				if (dialog_tag == dialog_max) {
					Tools.dismissProgressDialog();
				}
				break;
			case 4:// 其他酒详情
				setDataWineDetail();
				dialog_tag++;
				if (dialog_tag == dialog_max) {
					Tools.dismissProgressDialog();
				}
				break;
			case 5:// 年份评分
				setDataScore();
				dialog_tag++;
				if (dialog_tag == dialog_max) {
					Tools.dismissProgressDialog();
				}
				break;
			case 6:// 是否已关注
				// jsonIsFollow only ever sets isFollow to true, so a state that was true before
				// this reply stays true.
				if (isFollow) {
					mbt_attention
							.setBackgroundResource(R.drawable.btn_ysdwinedetail_follow_selected);
				} else {
					mbt_attention
							.setBackgroundResource(R.drawable.btn_ysdwinedetail_follow_unselectd);
				}
				dialog_tag++;
				if (dialog_tag == dialog_max) {
					Tools.dismissProgressDialog();
				}
				break;
			// A saved or deleted note reloads everything from request 1, which refetches the notes
			// through setDataBase.
			case MSG_LOGIN_JIUPING_SUCESS:
				Tools.dismissProgressDialog();
				myThread(1);
				break;
			case MSG_LOCATE_SUCCESS://服务定位成功后，自动进行网络处理
				myThread(1);
				break;
			case MSG_GET_ATTENTION:
				jsonAttention(data_attention);
				Tools.dismissProgressDialog();
				break;
			case 11:
				// A count of "-1" means nothing is done; otherwise goodsinfo is refreshed from the
				// map, given the reply's tag, and passed to the order screen.
				map_cart = (HashMap) msg.obj;
				if(!map_cart.get("count").equals("-1")){
					Intent it = new Intent(Ysd_WineDetailsView.this, YsdWriteOrder.class);
					goodsinfo.setCname(map.get("goods_cname"));
					goodsinfo.setPrice(map.get("goods_price"));
					goodsinfo.setImg(list_imgs.get(0));
					goodsinfo.setTag(map_cart.get("tag").toString());
					it.putExtra("goods", goodsinfo);
					startActivity(it);
				}
				break;
			case 12:// 添加购物车
				// "-2" shows the server's failure text, and "-1" does nothing. Any other count is
				// saved in the login store: counts of three or more digits show "99+" (for example
				// "120"), "5" shows as is, and "0" hides the badge. The added-to-cart dialog 2
				// follows.
				map_cart = (HashMap) msg.obj;
				if( map_cart.get("count").equals("-2")){
					Tools.setToast(Ysd_WineDetailsView.this, map_cart.get("fail_msg").toString());
				}else if(!map_cart.get("count").equals("-1")){
					in.setCartnum(""+map_cart.get("count").toString());
					if (!map_cart.get("count").equals("0")
							&& map_cart.get("count").toString().length() > 2) {
						cartnum.setText("99+");
						cartnum.setVisibility(View.VISIBLE);
					} else if (!map_cart.get("count").equals("0")) {
						cartnum.setText(""+map_cart.get("count").toString());
						cartnum.setVisibility(View.VISIBLE);
					} else {
						cartnum.setVisibility(View.GONE);
					}
					showDialog(2);
				}
				break;	
			}
		}
	};

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Recreates the login info so changes made on other screens show up, and redraws the cart
	 * badge by the same rules as message 12: hidden for "0" or "-1", and "99+" for three or more
	 * digits.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		is_json = true;
		in = new Logininfo(this);
		
		if(in.getCartnum().equals("0")||in.getCartnum().equals("-1")){
			cartnum.setVisibility(View.GONE);
		}else{
			if(in.getCartnum().length()>2){
				cartnum.setText("99+");
			}else{
				cartnum.setText(""+in.getCartnum());
			}
			cartnum.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a new adapter on each call from the freshly parsed list_score; an empty list shows
	 * the no-score panel and hides the header row.
	 */
	private void setDataScore() {
		adapter_score = new YsdWineDetailsScoreAdapter(list_score, this);
		listview_score.setAdapter(adapter_score);
		if (list_score.size() > 0) {
			lin_no_pingfen.setVisibility(View.GONE);
			lin_pingfen_biaotou.setVisibility(View.VISIBLE);
			listview_score.setVisibility(View.VISIBLE);
		} else {
			lin_no_pingfen.setVisibility(View.VISIBLE);
			lin_pingfen_biaotou.setVisibility(View.GONE);
			listview_score.setVisibility(View.GONE);
		}
	}

	private TextView txt_more_visible_comment;
	private View detail_view;

	/**
	 * Clears list_score first, then adds one map per year with its year and three scores. The
	 * local map here hides the shared map field.
	 */
	private void jsonScore(String str) {
		list_score.clear();
		try {
			JSONObject object = new JSONObject(str);
			JSONArray rstarray = object.getJSONArray("rst");
			for (int i = 0; i < rstarray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("year", rstarray.getJSONObject(i).getString("year"));
				map.put("rp_score", rstarray.getJSONObject(i).getString(
						"rp_score"));
				map.put("ws_score", rstarray.getJSONObject(i).getString(
						"ws_score"));
				map.put("jr_score", rstarray.getJSONObject(i).getString(
						"jr_score"));
				list_score.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only an "rst" of "1" changes anything, setting isFollow to true; any other value or a parse
	 * error leaves it unchanged.
	 */
	private void jsonIsFollow(String data) {
		try {
			JSONObject object;
			object = new JSONObject(data);
			String statue = object.getString("rst");
			if (statue.equals("1")) {
				isFollow = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any "rst" other than "false" counts as success: isFollow and the button are toggled, and
	 * Personal_threeView.isfollowrefresh is flipped so that screen can tell a change happened.
	 * Returns true only in that case.
	 */
	private boolean jsonAttention(String data) {
		JSONObject object;
		try {
			object = new JSONObject(data);
			String statue = object.getString("rst");
			if (!statue.equals("false")) {
				if (isFollow) {
					isFollow = false;
					mbt_attention
							.setBackgroundResource(R.drawable.btn_ysdwinedetail_follow_unselectd);
					Personal_threeView.isfollowrefresh = !Personal_threeView.isfollowrefresh;
				} else {
					isFollow = true;
					mbt_attention
							.setBackgroundResource(R.drawable.btn_ysdwinedetail_follow_selected);
					Personal_threeView.isfollowrefresh = !Personal_threeView.isfollowrefresh;
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Halves a ten-point score into five stars: each whole star gets the full icon, and a
	 * remainder of at least 0.5 adds a half icon. For example, 7.3 gives 3.65, which means three
	 * full stars and a half fourth. A score of 0 hides both score texts, and a value outside 0.5
	 * to 5 changes no star.
	 */
	private void setBar(float i) {
		float f = i / 2;
		if (f == 0) {
			tv_goodsscore.setVisibility(View.GONE);
			tv_goodsscore2.setVisibility(View.GONE);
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

	String url_attention = "";

	/**
	 * Chooses the follow or unfollow endpoint from the current isFollow, using Net.url instead of
	 * Net.url_dzjp, and fetches it on a worker thread. The dialog shown here is closed when
	 * MSG_GET_ATTENTION is handled.
	 */
	private void getAttention() {
		Tools.setDialog(this);
		if (!isFollow) {
			url_attention = Net.url + "wine.follow_wine" + Const.token
					+ "&type=0" + "&wineid=" + map.get("alias_wine_id")
					+ "&uid=" + in.getUid();
		} else {
			url_attention = Net.url + "wine.unfollow_wine" + Const.token
					+ "&type=0" + "&wineid=" + map.get("alias_wine_id")
					+ "&uid=" + in.getUid();
		}
		new Thread(new Runnable() {

			public void run() {
				data_attention = null;
				data_attention = Net.getHttpResult(url_attention);
				if(!TextUtils.isEmpty(data_attention)){
					mHandler.sendEmptyMessage(MSG_GET_ATTENTION);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Login here means a non-empty uid; the buy and cart buttons check getMid instead.
	 */
	private boolean isLogin() {
		if (TextUtils.isEmpty(in.getUid())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Registers the four actions handled by receiver; it must stay paired with the
	 * unregisterReceiver call in onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.NOTE_SUCESS");
		filter.addAction("com.eswine.DEL_NOTE_SUCESS");
		filter.addAction("com.eswine.LOCATE_SUCCESS");
		filter.addAction("com.eswine.LOCATE_FAILED");
		registerReceiver(receiver, filter);
	}

	private String from = "";
	/**
	 * Both note actions show a dialog and reload the page; both locate actions post
	 * MSG_LOCATE_SUCCESS, so the first load starts whether locating worked or not.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.eswine.NOTE_SUCESS")) {
				Tools.setDialog(Ysd_WineDetailsView.this);
				go_jiuping_login_success = true;
				mHandler.sendEmptyMessage(MSG_LOGIN_JIUPING_SUCESS);
			}else if (intent.getAction().equals("com.eswine.DEL_NOTE_SUCESS")) {
				Tools.setDialog(Ysd_WineDetailsView.this);
				go_jiuping_login_success = true;
				mHandler.sendEmptyMessage(MSG_LOGIN_JIUPING_SUCESS);
			}else if(intent.getAction().equals("com.eswine.LOCATE_SUCCESS")){
				mHandler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}else if(intent.getAction().equals("com.eswine.LOCATE_FAILED")){
				mHandler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}
		}
	};
	/**
	 * Number dialed by the confirm dialog with id 1.
	 */
	String tel = "";

	/**
	 * A tab tap logs an analytics event, slides the indicator (0 notes, 1 details, 2 scores) and
	 * swaps the visible panel; the other ids open screens or start requests.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
			case R.id.btn_back:
				finish();
			break;
			case R.id.winedetails_lin_rongyupingfen://融誉评分
				MobclickAgent.onEvent(this, "WINDEDETAIL_SCORE");
				setAnimation(2);
				swichVisable(R.id.winedetails_lin_rongyupingfen);
			break;
			case R.id.winedetails_lin_tuwenxiangqing://图文详情
				MobclickAgent.onEvent(this, "WINDEDETAIL_DETAIL");
				setAnimation(1);
				swichVisable(R.id.winedetails_lin_tuwenxiangqing);
			break;
			case R.id.winedetails_lin_jiuping_count://酒评
				MobclickAgent.onEvent(this, "WINDEDETAIL_COMMNET");
				setAnimation(0);
				swichVisable(R.id.winedetails_lin_jiuping_count);
			break;
			case R.id.winedetails_mbt_writenote://写笔记
				if (isLogin()) {
					MobclickAgent.onEvent(this, "YSD_WINE_LIST_DETAIL_WRITE");
					Intent intent1 = new Intent(Ysd_WineDetailsView.this,AddView.class);
					intent1.putExtra("upORadd", 2);
					intent1.putExtra("cname", map.get("goods_cname"));
					intent1.putExtra("fname", map.get("goods_fname"));
					intent1.putExtra("wineid",map.get("alias_wine_id"));
					startActivity(intent1);
				} else {
					Intent intent_login = new Intent(Ysd_WineDetailsView.this,LoginActivity.class);
					startActivity(intent_login);
				}
				break;
			case R.id.winedetails_mbt_attention://关注
				if (Tools.IsNetWork(this) != 0) {
					if (isLogin()) {
						MobclickAgent.onEvent(this, "WINDEDETAIL_ATTENTION");
						MobclickAgent.onEvent(this, "YSD_WINE_LIST_DETAIL_CONTAION");
						getAttention();
					} else {
						Intent intent_login = new Intent(
								Ysd_WineDetailsView.this, LoginActivity.class);
						startActivity(intent_login);
					}
				} else {
					Tools.setToast(this, getString(R.string.net_fail));
				}
				break;
			case R.id.winedetails_txt_jiuzhuang:// 酒庄
				Intent intent_ = new Intent(this, WineDetails_mingzhuang.class);
				intent_.putExtra("winery_id", map.get("winery_id"));
				intent_.putExtra("name", map.get("winery_cname"));
				startActivity(intent_);
				break;
			case R.id.loadmore:// 查看全部酒评
				Intent intent_jiuping = new Intent(this, JiupingListView.class);
				intent_jiuping.putExtra("id", map.get("standa_wine_id"));
				// The loaded notes are shared through the application object before the full list
				// screen opens.
				jiuping_app.setList_jiuping(list_jiuping);
				startActivity(intent_jiuping);
				break;
			case R.id.winedetails_shopView:
				Intent intent_shop=new Intent(this,ShopsDetailActivity.class);
				intent_shop.putExtra("goods", goodsinfo);
				startActivity(intent_shop);
				break;
			case R.id.iv_shopCart:
				jiuping_app.setGouwuFresh(true);
				MobclickAgent.onEvent(this, "YSD_WINE_LIST_DETAIL_GO_CAR");
				Intent intent_cart=new Intent(this,ShoppingCarActivity.class);
				intent_cart.putExtra("flag", "other");
				startActivity(intent_cart);
				break;
			case R.id.winedetails_mbt_buy:
				// Buying requires a non-empty mid; without one the user is sent to log in instead.
				if(in.getMid().equals("")){
					Tools.setToast(this, "您还未登录，请先登录！");
					Intent it = new Intent(this, LoginActivity.class);
					startActivity(it);
				}else{
					Intent it = new Intent(this, YsdWriteOrder.class);
					it.putExtra("goods", goodsinfo);
					startActivity(it);
					MobclickAgent.onEvent(this, "YSD_WINE_LIST_DETAIL_BUY");
				}
				break;
			case R.id.winedetails_mbt_addcart:
				if(in.getMid().equals("")){
					Tools.setToast(this, "您还未登录，请先登录！");
					Intent it = new Intent(this, LoginActivity.class);
					startActivity(it);
				}else{
					MobclickAgent.onEvent(this, "YSD_WINE_LIST_DETAIL_ADD_CAR");
					addcartThread(12);
				}
				break;
			default:
				break;
		
		}
	}
	
	/**
	 * Runs on a worker thread: with no network it posts 0; otherwise it sends the JsonBuild body
	 * to the cart-add method, turns the reply's total_count into map_cart, and posts it under the
	 * given state, so 12 lands in the add-to-cart case. A null reply posts 0.
	 */
	public void addcartThread(final int state) {
		Thread thread = new Thread() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				} else {
					String method = "wine.trade.cart.add";
					String jsonstr = NetParameters.getMorder(method,
							JsonBuild(state));
					if (jsonstr != null) {
						msg.what = state;
						msg.obj = JsonParseUtil.getCartnum(jsonstr, "total_count");// 购物车商品数量
					} else {
						msg.what = 0;
					}
				}
				mHandler.sendMessage(msg);
			};
		};
		thread.start();
	}
	
	/**
	 * Dialog 1 asks whether to call: the positive button, labeled cancel, does nothing, while the
	 * negative one dials tel. Dialog 2 confirms the cart addition and can open the cart, which is
	 * told to refresh. The framework creates each id once and reuses it for later showDialog
	 * calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(Ysd_WineDetailsView.this)
					.setMessage("是否拨打电话")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton("拨号",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:" + tel));
									startActivity(intent);
								}
							}).create();
			break;
		case 2:
			dialog=new AlertDialog.Builder(Ysd_WineDetailsView.this)
			.setTitle("\t添加成功！").setMessage("商品已成功加入购物车")
			.setPositiveButton("去购物车", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					jiuping_app.setGouwuFresh(true);
					Intent intent_cart=new Intent(Ysd_WineDetailsView.this,ShoppingCarActivity.class);
					intent_cart.putExtra("flag", "other");
					MobclickAgent.onEvent(Ysd_WineDetailsView.this, "YSD_WINE_LIST_DETAIL_GO_CAR");
					startActivity(intent_cart);
				}
			})
			.setNegativeButton("再逛逛", null).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Pages only when the server total is over 20 and fewer notes are loaded: with a total of 45,
	 * 20 loaded and page 1, page 2 is requested. isLoadMore blocks a second request until the
	 * first finishes. When there is nothing to load, page is decremented.
	 */
	@Override
	public void scrollBottom() {
		System.out.println("scrollBottom");
		int jiuPing_count = 0;
		if (map.get("jiuping_count") != null) {
			jiuPing_count = Integer.valueOf(map.get("jiuping_count"));
		}
		if (jiuPing_count > 20 && list_jiuping.size() < jiuPing_count) {// 显示数大于20，且已是加载数<显示数才加载
			txt_more_visible_comment.setVisibility(View.GONE);
			lin_loadmore.setVisibility(View.VISIBLE);
			if (!isLoadMore) {
				isLoadMore = true;
				page++;
				myBottomOnloadThread();
			}
		} else {
			txt_more_visible_comment.setVisibility(View.GONE);
			page--;
		}

	}

	/**
	 * Page number appended by getJpurl; a full reload and paging both read it.
	 */
	int page = 1;

	/**
	 * Fetches the current page in the background; onPostExecute runs on the main thread, appends
	 * the notes through jsonJP without clearing, redraws them, hides the spinner, hides the "more"
	 * text once the loaded count equals the total, and finally releases isLoadMore.
	 */
	private void myBottomOnloadThread() {
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				return Net.getHttpResult(params[0]);
			}

			protected void onPostExecute(String jsonData) {
				super.onPostExecute(jsonData);
				jsonJP(jsonData);
				setDataJiuping();
				lin_loadmore.setVisibility(View.GONE);
				txt_more_visible_comment.setVisibility(View.VISIBLE);
				if (list_jiuping.size() == Integer.valueOf(map
						.get("jiuping_count"))) {
					txt_more_visible_comment.setVisibility(View.GONE);
				}
				isLoadMore = false;
			}

		}.execute(getJpurl());
	}

	/**
	 * Combines the standard wine id from jsonGoods with the current page.
	 */
	private String getJpurl() {
		return url_jiuping + map.get("standa_wine_id") + "&page=" + page;// 酒评页面url设置
	}
	
	/**
	 * Builds the cart request body: the member id, one goods object filled from the map with
	 * quantity "1", the first image if there is one, "fast" cart type for state 11 and "common"
	 * otherwise, and the address fields from goodsinfo. A JSON error is printed and whatever was
	 * built so far is returned.
	 */
	public String JsonBuild(int cart_type) {
		JSONObject data = new JSONObject();
		JSONObject goods = new JSONObject();
		JSONObject addr = new JSONObject();
		try {
			data.put("mid", in.getMid());
			goods.put("goods_name",map.get("goods_cname"));
			goods.put("goods_eame", map.get("goods_fname"));
			goods.put("years",map.get("goods_year"));
			goods.put("shop_id",map.get("shop_id"));
			goods.put("goods_id",map.get("goods_id"));
			goods.put("price", map.get("goods_price"));
			goods.put("goods_sn", map.get("goods_sn"));
			goods.put("quantity", "1");
			if(list_imgs.size()>0){
				goods.put("pic",list_imgs.get(0));	
			}
			goods.put("wine_caname_id",map.get("alias_wine_id"));
			if(cart_type==11){
				goods.put("cart_type","fast");

			}else{
				goods.put("cart_type", "common");
			}
			addr.put("province", goodsinfo.getProvince());
			addr.put("city", goodsinfo.getCity());
			addr.put("district", goodsinfo.getDistrict());
			addr.put("position", goodsinfo.getPosition());
			addr.put("address", goodsinfo.getAddress());
			goods.put("addr",addr);
			data.put("goods",goods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}
}
