/*
 * Runs the app's home screen: a self-scrolling banner gallery and up to five product tiles loaded
 * on worker threads, an inline search box with live suggestions and a stored search history,
 * shortcut buttons to other screens, and the app-update and QQ re-authorisation flows. Most
 * background work reports back through mHandler, whose message codes pick the UI change to run on
 * the main thread. The banner load and the version check each flip loadend, so whichever finishes
 * second may show the update dialog. Search replies carry a sequence number so only the newest
 * reaches the list, and the cancel button's label doubles as the search-mode flag. The update
 * download adds to total on a worker thread while a handler runnable redraws a notification
 * progress bar, and the APK is checked against the installed package before installApk is called.
 */
package com.melriNor.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.HomeSearchWineAdapter;
import com.melriNor.adapter.HpGalleryAda;
import com.melriNor.been.AdInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.guideView.GuideGallery;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.brands.BrandHomeView3_0_1;
import com.melriNor.ui.home.huodong.HuodongView;
import com.melriNor.ui.home.jiuku.JiukulistActivity;
import com.melriNor.ui.home.onehourarrive.OneHourArriveView;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.ui.set.MicroblogView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.util.FileOperation;
import com.melriNor.util.ImageLoader3;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tmassistantsdk.selfUpdateSDK.ITMSelfUpdateSDKListener;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDK;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeView extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Set in onCreate so other code can reach the live home screen through getInstance; it stays
	 * null until the first onCreate.
	 */
	public static HomeView instance=null;
	private JiupingApp app;
	private GuideGallery home_gallery;
	private Button bt_saoma,bt_brand,bt_jiuku,bt_knowledge,bt_ysd,bt_shangou,bt_huodong,bt_clear_history;
	/**
	 * Five product tiles filled by MSG_GET_AD_THREE; a tile's index in this array is the index
	 * into list_three that onTouch opens.
	 */
	private ImageView[] homeImg=new ImageView[5];
	private View shangoumore;
	ImageView img_default;
	private ListView search_listview;
	/**
	 * Banner ads parsed by jsonAd; list and list_bit are filled in the same loop, so index i of
	 * list_bit (the picture the gallery shows) and index i of list (the click target) describe the
	 * same ad.
	 */
	private List<AdInfo> list=new ArrayList<AdInfo>();
	/**
	 * Product entries for the tiles; while this is empty, onResume fetches them again.
	 */
	private List<AdInfo> list_three=new ArrayList<AdInfo>();
	private List<String> list_bit=new ArrayList<String>();
	/**
	 * Index of the dot currently drawn as selected under the gallery; changePointView resets that
	 * dot before highlighting the new one.
	 */
	int position=0;

	private final int MSG_GET_AD=1,MSG_GET_AD_THREE=6;
	private final int MSG_GET_SEA=2;
	/**
	 * Incremented by each start_search and sent back as arg1 with the reply, so MSG_GET_SEA can
	 * drop replies to earlier keystrokes.
	 */
	private int searchSeq = 0;
	private final int MSG_FAIL=3;
	private final int MSG_SCROLL=4;
	private final int MSG_UPDATA_FAIL=5;
	private final int MSG_ISTOKENUPDATED=7;
	
	/**
	 * data holds the raw banner reply, written by the worker in startThread and read by jsonAd on
	 * the main thread; data_search holds the latest accepted suggestion reply.
	 */
	String data="",data_search="";
	String url_search="";
	private FileOperation fileOperation=new FileOperation();
	private EditText searchEt;
	private Button clear;
	private Button cancel;
	List<Map<String, String>> list_wine=new ArrayList<Map<String,String>>();
	private LinearLayout lin_search_hide;
	boolean mAutoScroll=true;
	boolean mOnTouch=false;//需要判定用户触摸才能使循环滚动停止
	
	//上次搜索记录
	private LinearLayout lin_search_history;
	private TextView txt_history;
	private RelativeLayout rel_search_history_action;
	private ListView listview_search_history;
	private List<Map<String, String>> list_search=new ArrayList<Map<String,String>>();
	HomeSearchWineAdapter adapter_history;
	/**
	 * Flipped by both MSG_GET_AD and UpdataCheckTask.onPostExecute: starting from true, the first
	 * of the two to finish leaves it false and the second brings it back to true, which is where
	 * the update dialog may appear. refreshData sets it to false first, so the lone banner reload
	 * brings it to true.
	 */
	private boolean loadend=true;//区分查询、更新等功能使用dialog
	/**
	 * Cleared when the update dialog or the re-authorisation prompt is shown; once false, neither
	 * the handler nor onPostExecute shows those dialogs again.
	 */
	public boolean showView=true;
	private Dialog dialog;

	private boolean reset_megshow_flag=false;
	private String shangou_url="http://upload.shop.example/Dzjp/HomeImg/data3.01.json";//最新的商购三图地址
	boolean is_empty=false;
	public Logininfo logininfo;
	//登陆
	private Tencent mTencent;
	/**
	 * Captured when the user accepts the re-login prompt, before qqlogin overwrites logininfo's QQ
	 * fields, so qqReset can send the old and new identities together.
	 */
	private String oldsnsid;//旧sns_id
	private String oldtoken;//旧token
	private String oldmid;//旧mid
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_AD:
				// jsonAd parses data, falling back to the cached copy, before the gallery is
				// rebuilt; with no banners the gallery is left as it was.
				jsonAd();
				if(list_bit.size()>0){
					setGallery();
				}
				// Paired toggle with UpdataCheckTask.onPostExecute. If the banners arrive first,
				// loadend turns false and the token check below runs; if the version check already
				// finished, loadend returns to true and the update dialog may show here.
				loadend=!loadend;
				Tools.dismissProgressDialog();
				if(loadend){
					if(app.isVerNew&&showView){
						showView=false;
						showDialog();
					}
				}else{
					// The token check runs only for users whose auth flag is "5" and whose
					// logininfo reports isTest.
					if(logininfo.getAuthFlag().equals("5")&&logininfo.isTest()){
						isTokenUpdated(logininfo.getMid());
					}
				}
				break;
			case MSG_ISTOKENUPDATED:
				// msg.obj is the string from JsonParseUtil.getIsTokenUpdated; only the exact value
				// "false" prompts the user.
				if(msg.obj.equals("false")&&showView){
					showView=false;
					//提示用户重新授权
					AlertDialog ad=new AlertDialog.Builder(HomeView.this).setMessage("您的腾讯授权已过期，请重新登录。").setPositiveButton("QQ登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The old identity is saved before qqlogin, whose completion callback
							// replaces these fields in logininfo.
							oldsnsid=logininfo.getQq_openid();
							oldtoken=logininfo.getQq_accessToken();
							oldmid=logininfo.getMid();
							qqlogin();
						}
					}).create();
					ad.show();
				}
				break;
			case MSG_GET_AD_THREE:
				Tools.dismissProgressDialog();
				list_three=(List<AdInfo>) msg.obj;
				// Fills at most homeImg.length (5) images; with fewer ads the rest keep their
				// default image.
				for(int i=0;i<homeImg.length && i<list_three.size();i++){
					mimageload.DisplayImage2(list_three.get(i).getAd_path(), homeImg[i],false);
				}
				break;
			case MSG_GET_SEA:
				// Messages from afterTextChanged carry no obj and skip the sequence check, reusing
				// the data_search that path just set to "". Example: typing "a" then "ab" sends
				// sequence 1 then 2; if the reply for 1 arrives after 2 was issued, arg1 is 1,
				// searchSeq is 2, and the reply is dropped.
				if (msg.obj != null) {
					if (msg.arg1 != searchSeq) {
						break;
					}
					data_search = (String) msg.obj;
				}
				// The cancel button's label is the search-mode flag: "搜索" means the box holds text
				// and suggestions should show; any other label hides the list.
				if (cancel.getText().equals("搜索")) {
					jsonWine();
					if(list_wine.size()>0){
						search_listview.setVisibility(View.VISIBLE);
					}else{
						search_listview.setVisibility(View.GONE);
					}
					// A new adapter each time, over the shared list_wine that jsonWine just
					// refilled.
					HomeSearchWineAdapter adapter=new  HomeSearchWineAdapter(list_wine, HomeView.this,1);
					search_listview.setAdapter(adapter);
				}else{
					search_listview.setVisibility(View.GONE);
				}
				break;
			case MSG_FAIL:
				// Reached from the tile fetch or from initThread when no reply comes back; the
				// fallback banner image is shown whatever the cause.
				img_default.setVisibility(View.VISIBLE);
				Tools.dismissProgressDialog();
				Toast.makeText(HomeView.this, R.string.net_fail,  0).show();
				break;
			case MSG_SCROLL:
				// A synthetic right-arrow key moves the gallery one item forward, which fires
				// onItemSelected and moves the dot.
				home_gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				break;
			case MSG_LOGIN_UPDATA:
				if(msg.obj!=null){
					// reset_megshow_flag records whether the token_reset reply contains "insert";
					// either way the chain continues with openLogin.
					if(msg.obj.toString().contains("insert")){
						reset_megshow_flag=true;
					}else{
						reset_megshow_flag=false;
					}
					openLogin();
				}
				break;
			case MSG_LOGIN_SUCCESS:
				// JsonParseUtil.tag was set by getLoginResult on the worker thread in initThread
				// before this message was sent.
				if(JsonParseUtil.tag){
					app.setPersonalFresh(true);
					logininfo.setAuthFlag("5");
				}else{
					Tools.setToast(HomeView.this, JsonParseUtil.failMessage+"");
				}
				break;
			case MSG_UPDATA_FAIL:
				// The progress runnable is stopped first so it cannot show the notification again
				// after it is cancelled; updataend true stops the back key from warning about a
				// running download.
				mHandler.removeCallbacks(run);
				cancelNotification();
				app.setUpdataend(true);
				Tools.setToast(HomeView.this, "下载更新失败，请稍后重试");
				break;
			default:
				break;
			}
		}
	};

	// -----------版本更新------------
	private TextView description_tv,ver_tv;
	private Button updata_ok,updata_cancle,updata_ok2;
	ImageLoader3 mimageload;

	Timer timer=null;
	TimerTask task=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		instance=this;
		// app and logininfo must exist before initView, which calls app.setVersion, and before any
		// handler case that reads them.
		app = (JiupingApp) getApplication();
        mimageload=new ImageLoader3(getApplicationContext());
        logininfo=new Logininfo(getApplicationContext());
		initView();
		// The version check runs alongside the banner load that onResume starts; see loadend.
		new UpdataCheckTask().execute(	);
		TMSelfUpdateSDK sdk=TMSelfUpdateSDK.getInstance();
		try {
			// If the self-update SDK fails to initialise, the error is logged and the screen
			// carries on.
			sdk.initTMSelfUpdateSDK(getApplicationContext(), 1101112702, "996400", selfupdateListener);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	public static HomeView getInstance() {
        return instance;
    }
	
	/**
	 * Reloads banners and tiles on demand. The old timer is cancelled because setGallery creates a
	 * fresh one when the banners return; loadend is set to false so the single MSG_GET_AD toggles
	 * it back to true and may offer the update dialog.
	 */
	public void refreshData() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
	    if (task != null) {
			task.cancel();
			task = null;
		}
	   
		loadend=false;
		Tools.setDialog(this);
		hideSearchView();
		startThread(1);
		startThread(3);
	}
	@Override
	public void onPause(){
		super.onPause();
		
	}
	@Override
   protected void onResume(){
      super.onResume();
      MobclickAgent.onResume(this);
      try{
    	  TMSelfUpdateSDK.getInstance().onResume(this);
      }catch(Throwable e){
    	  e.printStackTrace();
      }
      // Screen size is measured once and kept in Const for the rest of the app; a width of 0 means
      // not yet measured.
      if(Const.SCREEN_WEITH==0){
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);		
			Const.SCREEN_WEITH=displaysMetrics.widthPixels;
			Const.SCREEN_HEIGHT=displaysMetrics.heightPixels;
		}
     // Returning to this screen always leaves search mode.
     hideSearchView();
      
		// If banners are already loaded there is nothing to fetch; otherwise a progress dialog is
		// shown, unless the screen was opened from a push, and the banner fetch starts.
		if(list_bit.size()>0){
			Tools.dismissProgressDialog();
		}else{
			if (!MainTableView.is_frompush) {
				Tools.setDialog(this);
			}
			startThread(1);
		}
		if(list_three.size()==0){
			startThread(3);
		}
   }
   
	
	/**
	 * Runs one network fetch off the main thread and posts the outcome to mHandler: state 1
	 * fetches banner JSON into data, state 3 fetches and parses the tiles. Any other state posts a
	 * message with what 0, which the handler ignores. An exception inside the thread posts
	 * nothing, so the progress dialog stays until another message dismisses it.
	 */
	private void startThread(final int state) {
		new Thread() {

			@Override
			public void run() {
				try {
					Message msg=Message.obtain();
					switch (state) {
					case 1:
						// The reply goes into the shared field rather than the message; jsonAd
						// reads it when MSG_GET_AD arrives.
						data=Net.getshopInfo("wine_guide.banner_new"+Const.token);
						msg.what=MSG_GET_AD;
						break;
					case 3:
						//三图
					    String jsonstr=Net.getHttpResult(shangou_url);
					    // A null reply is reported as MSG_FAIL, which also shows the fallback
					    // banner image.
					    if(jsonstr!=null){
					    	msg.what=MSG_GET_AD_THREE;
					    	msg.obj=JsonParseUtil.getHomeThreeAd(jsonstr);
					    }else{
					    	msg.what=MSG_FAIL;
					    }
					    
						break;
					default:
						break;
					}
					mHandler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	public void initView() {
		// The version stored here is what UpdataCheckTask sends to the server.
		app.setVersion(Tools.getCurrentVersion(HomeView.this));
		
		txt_history=(TextView) findViewById(R.id.txt_search_history);//上次搜索标题
		txt_history.setOnClickListener(this);
		rel_search_history_action=(RelativeLayout) findViewById(R.id.rel_clear_history);//清除按钮区域
		bt_clear_history=(Button) findViewById(R.id.bt_clear_search_history);//清除按钮
		bt_clear_history.setOnClickListener(this);
		listview_search_history=(ListView) findViewById(R.id.home_search_history_listview);//上次搜索记录
		lin_search_history=(LinearLayout) findViewById(R.id.home_search_history_background);
		listview_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(Tools.IsNetWork(HomeView.this)==0){
					Tools.setToast(HomeView.this,getString(R.string.net_fail));
				}else{
					MobclickAgent.onEvent(HomeView.this, "HOME_SEARCH_RECOMEND");//主页搜索历史
					// The tapped entry is deleted and saved again so it becomes the newest entry;
					// the list is reloaded between the two steps because saveSearchData skips
					// names still present in list_search, and reloaded again to show the new
					// order.
					String str_search=((Map<String, String>)listview_search_history.getItemAtPosition(position)).get("name").toString();
					hideSearchView();
					delectItemData(str_search);
					selectData();//刷新列表
					saveSearchData(str_search);
					selectData();//再次刷新
					Intent intent=new Intent(HomeView.this, SearchWineResultView.class);
					intent.putExtra("searchContent", str_search);
					startActivity(intent);
				}
			}
		});
		listview_search_history.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll of the history list closes the keyboard so it does not cover the
				// list.
				CloseKeyBoard();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		bt_saoma=(Button) findViewById(R.id.home_saomiao);//扫描按钮
		bt_saoma.setOnClickListener(this);
		img_default=(ImageView) findViewById(R.id.home_img);//加载失败后显示的图片
		search_listview=(ListView) findViewById(R.id.home_search_listview);//搜索得到的列表
		search_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				CloseKeyBoard();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				if(Tools.IsNetWork(HomeView.this)!=0){
					// The modulo keeps the index inside list_wine.
					String id=list_wine.get(position%list_wine.size()).get("id");
					Intent it=new Intent(HomeView.this, WineDetailsView.class);
					it.putExtra("id", id);
					startActivity(it);
				}else{
					Tools.setToast(HomeView.this, getString(R.string.net_fail));	
				}
			}
		});
		clear = (Button) findViewById(R.id.btn_saoma_notfind_clear);//清除按钮image
		cancel = (Button) findViewById(R.id.btn_saoma_notfind_cancel);//取消按钮
		searchEt = (EditText) findViewById(R.id.edittext_saoma_notfind_search2);//编辑框
		lin_search_hide = (LinearLayout) findViewById(R.id.home_search_lin_background);//搜索全屏
		lin_search_hide.setOnClickListener(this);
		bt_brand=(Button) findViewById(R.id.home_brand);//品牌
		bt_jiuku=(Button) findViewById(R.id.home_jiuku);//酒库
		bt_knowledge=(Button) findViewById(R.id.home_knowledge);//知识
		bt_ysd=(Button) findViewById(R.id.home_ysd);//一小时
		bt_shangou=(Button) findViewById(R.id.home_shangou);//商购精选
		bt_huodong=(Button) findViewById(R.id.home_huodong);//精彩活动
		shangoumore=findViewById(R.id.home_shangou_more);
		homeImg[0]=(ImageView) findViewById(R.id.home_shangou1);//小图1
		homeImg[1]=(ImageView) findViewById(R.id.home_shangou2);//小图2
		homeImg[2]=(ImageView) findViewById(R.id.home_shangou3);//小图3
		homeImg[3]=(ImageView) findViewById(R.id.home_shangou4);//小图4
		homeImg[4]=(ImageView) findViewById(R.id.home_shangou5);//小图5
		homeImg[0].setOnTouchListener(this);
		homeImg[1].setOnTouchListener(this);
		homeImg[2].setOnTouchListener(this);
		homeImg[3].setOnTouchListener(this);
		homeImg[4].setOnTouchListener(this);
		home_gallery = (GuideGallery) findViewById(R.id.image_wall_gallery);//循环滚动
		home_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Tools.IsNetWork(HomeView.this)!=0){
					MobclickAgent.onEvent(HomeView.this, "HOME_BANNER");
					// Gallery positions run far past the ad count, starting at size × 6 from
					// setGallery, so the modulo maps back: with 3 ads, position 19 opens ad 1.
					AdInfo info=list.get(position%list.size());
					Intent it = new Intent(HomeView.this, MicroblogView.class);
					it.putExtra("url", info.getAd_url());
					it.putExtra("title", "推荐");
					startActivity(it);
					
				}else{
					Tools.setToast(HomeView.this, getString(R.string.net_fail));
				}
			}
		});
		
		// 判断用户手指停留在界面上就不自动滚动图片
		home_gallery.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down, the timer skips its scroll; returning false lets the
				// gallery still handle the touch as a fling or click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mOnTouch=true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mOnTouch=false;
				}
				return false;
			}
		});
		home_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a modulo by zero before any banners load.
				if (list_bit.size()!=0) {
					changePointView(position%list_bit.size());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		/**
		 * 监听键盘输入事件
		 */
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft-keyboard action (null event) or ENTER key down searches. Returning false
				// keeps the default editor action.
				if (event == null) {
					searchWine();
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_ENTER:
						searchWine();
						break;
					default:
						break;
					}
				}
				
				return false;
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank text, spaces only included, switches back to history mode and posts
				// MSG_GET_SEA without an obj, which hides the suggestion list because the label is
				// now "取消".
				if (searchEt.getText().toString().trim().equals("")) {
					cancel.setText("取消");
					clear.setVisibility(View.GONE);
					data_search="";
					lin_search_hide.setVisibility(View.GONE);
					lin_search_history.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(MSG_GET_SEA);
				} else {
					cancel.setText("搜索");
					clear.setVisibility(View.VISIBLE);

					// 搜索得到数据集
					lin_search_hide.setVisibility(View.VISIBLE);
					lin_search_history.setVisibility(View.GONE);
					// Every non-blank edit issues a new request; searchSeq decides which reply is
					// shown.
					start_search();
				}
			}
		});
		searchEt.setOnClickListener(this);
		clear.setOnClickListener(this);
		cancel.setOnClickListener(this);
		bt_brand.setOnClickListener(this);
		bt_jiuku.setOnClickListener(this);
		bt_knowledge.setOnClickListener(this);
		bt_ysd.setOnClickListener(this);
		bt_shangou.setOnClickListener(this);
		bt_huodong.setOnClickListener(this);
		shangoumore.setOnClickListener(this);
		
	}
	/**
	 * Submits the typed query: blank input gets a prompt and no network gets a toast. The text is
	 * read before hideSearchView clears the box, then stored in history and handed to
	 * SearchWineResultView.
	 */
	private void searchWine() {// 搜索酒
		
			if (!searchEt.getText().toString().trim().equals("")) {
				if(Tools.IsNetWork(HomeView.this)!=0){
				String str_search=searchEt.getText().toString().trim();

				hideSearchView();
				saveSearchData(str_search);
				Intent intent=new Intent(HomeView.this, SearchWineResultView.class);
				intent.putExtra("searchContent", str_search);
				startActivity(intent);
				}else{
					Tools.setToast(HomeView.this,getString(R.string.net_fail));
				}
			} else {
				Tools.setToast(HomeView.this, "请输入要搜索的酒名");
			}
	}

	/**
	 * Clears the previous suggestions at once, builds the search URL with the keyword URL-encoded
	 * as UTF-8 and page 1, and fetches it on a worker thread tagged with a new sequence number.
	 * Example: "red wine" is sent as red+wine.
	 */
	private void start_search() {
		list_wine.clear();
		if (search_listview.getAdapter() != null) {
			((HomeSearchWineAdapter) search_listview.getAdapter()).notifyDataSetChanged();
		}
		String str_search="";
		String s1=searchEt.getText().toString()
				.trim();
		try {
			str_search =java.net.URLEncoder.encode(s1, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url_search = Net.url + "wine.search_list_v291&access_token="
				+ Const.access_token + "&token_secret="
				+ Const.token_secret + "&keyword=" + str_search
				+ "&page=" + 1;
		// Final copies are taken so later keystrokes that change url_search or searchSeq cannot
		// alter this thread's request or its tag.
		final String url = url_search;
		final int seq = ++searchSeq;
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result=Net.getHttpResult(url);
				// A null response sends nothing, so the list stays empty until the next
				// keystroke.
				if(result!=null){
					mHandler.obtainMessage(MSG_GET_SEA, seq, 0, result).sendToTarget();
				}
			}

		}.start();
	}

	/**
	 * Rebuilds the banner gallery from list_bit. setSelection(size × 6) starts far into the
	 * position range: with 4 banners it starts at 24, and 24 % 4 = 0 selects the first dot. Dots
	 * and the 5-second auto-scroll timer are created only when there is more than one banner.
	 */
	private void setGallery() {
		home_gallery.setVisibility(View.VISIBLE);
		HpGalleryAda mGalleryAdapter = new HpGalleryAda(list_bit, this);
		home_gallery.setAdapter(mGalleryAdapter);
		home_gallery.setSelection(list_bit.size() * 6);

		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		if(pointLinear!=null){
			// Old dots are removed so a reload does not add a second row of them.
			pointLinear.removeAllViewsInLayout();	
			pointLinear.invalidate();
		}
		if(list_bit.size()>1){
			for (int i = 0; i < list_bit.size(); i++) {
				ImageView poImageView = new ImageView(this);
				if (i==0) {
					poImageView.setBackgroundResource(R.drawable.feature_point_cur);
				}else {
					poImageView.setBackgroundResource(R.drawable.feature_point);
				}
				pointLinear.addView(poImageView);
			}
			//开始定时
			timer=new Timer(true);
			task = new TimerTask() {
				public void run() {
					if(!mOnTouch){
						mHandler.sendEmptyMessage(MSG_SCROLL);
					}
				}
			};
			timer.schedule(task,5000,  5000);//时间间隔5s
		}
	}
	
	/**
	 * Moves the selected dot from position to cur. Both dots must exist; otherwise nothing changes
	 * and position keeps its old value. Example: with 3 dots, position 0 and cur 2, dot 0 becomes
	 * plain, dot 2 becomes current and position becomes 2.
	 */
	public void changePointView(int cur){
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(position);
		View curView =pointLinear.getChildAt(cur);

		ImageView pointView;
		ImageView curPointView;
		
		if (view != null && curView != null) {
			pointView = (ImageView) view;
			curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			position=cur;
		}
	}

	// 商购小图：按下变暗，抬起时打开对应的商品详情
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event, so the tile needs no click listener. This listener
		// is set only on the five homeImg views, so i is 0 to 4, and a tile with no loaded product
		// (i ≥ list_three.size()) does nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ColorMatrix cm = new ColorMatrix();
			// Scales red, green and blue by 0.7 and keeps alpha, darkening the tile while it is
			// pressed.
			cm.setScale(0.7f, 0.7f, 0.7f, 1f);
			((ImageView) v).setColorFilter(new ColorMatrixColorFilter(cm));
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			((ImageView) v).clearColorFilter();
			// Cancel also restores the colour so a drag off the tile does not leave it dark; only
			// ACTION_UP opens the product.
			int i = Arrays.asList(homeImg).indexOf(v);
			if (event.getAction() == MotionEvent.ACTION_UP && i < list_three.size() && !Tools.isFastDoubleClick()) {
				if (Tools.IsNetWork(this) == 0) {
					Tools.setToast(this, getString(R.string.net_fail));
				} else {
					Intent it = new Intent(this, ProductDetailView.class);
					it.putExtra("id", list_three.get(i).getId());
					startActivity(it);
				}
			}
		}
		return true;
	}

	/**
	 * Starts QQ login only when there is a network. With no valid session it logs in with scope
	 * "all" and, on completion, stores expiry, openid and token in logininfo and continues with
	 * qqReset; with a valid session it logs out instead and nothing else follows.
	 */
	private void qqlogin(){
		if(Tools.IsNetWork(this)>0){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", HomeView.this);
			if(!mTencent.isSessionValid()){
				IUiListener listener=new BaseUiListener(){
					@Override
				    protected void doComplete(JSONObject values) {
				    	try{
				    	String expires_in = values.getString("expires_in");
				    	String sns_id = values.getString("openid");
				    	String token = values.getString("access_token");
				    	logininfo.setQq_expires_in(expires_in);
				    	logininfo.setQq_accessToken(token);
				    	logininfo.setQq_openid(sns_id);
				    	qqReset();
				    	}catch(Exception e){
							e.printStackTrace();
				    	}
				    }
				};
				mTencent.login(HomeView.this, "all", listener);
		    	
			}else {
				mTencent.logout(HomeView.this);
			}
		}else{
			Tools.setToast(this, ""+getString(R.string.net_fail));
		}
	}
	
	/**
	 * Sends the old identity captured at the prompt together with the new one as a token_reset
	 * request (initThread state 2); the reply leads on to openLogin through MSG_LOGIN_UPDATA.
	 */
	private void qqReset(){
		String keydata="{\"key\":\"token_reset\",\"condition\":{\"old_sns_id\":\""+oldsnsid+"\",\"old_access_token\":\""+oldtoken+"\",\"old_mid\":\""+oldmid+"\",\"new_sns_id\":\""+logininfo.getQq_openid()+"\",\"new_access_token\":\""+logininfo.getQq_accessToken()+"\"},\"limit\":\"1\"}";
		initThread(2, keydata);
	}
	
	/**
	 * Adapts the Tencent listener: a completed login's response is cast to JSONObject and handed
	 * to doComplete, which callers override; errors and cancellation do nothing.
	 */
	private class BaseUiListener implements IUiListener {
	    @Override
	    public void onComplete(Object response) {
	        doComplete((JSONObject)response);
	    }
	    protected void doComplete(JSONObject values) {
	    }
	    @Override
	    public void onError(UiError e) {
	    }
        @Override
        public void onCancel() {
        }
	}

	
	/**
	 * Keeps a copy of the last good banner reply in homemore.txt: a reply with errno "0" is
	 * written, and any other parsed reply is replaced by the cached text. A reply that cannot be
	 * parsed, null included, lands in the empty catch and data stays as it is.
	 */
	private void getCacheData() {
		
		try {
			JSONObject object=new JSONObject(data);
			if (data!=null&&object.getString("errno").equals("0")) {
				//存
				fileOperation.InSD("homemore.txt", data,HomeView.this);
			}else{
				String value=fileOperation.OutSD("homemore.txt", this);
				if(value!=null){
					data=value;
				}
			}
		} catch (Exception e) {
		
		}
		
	}

	// 将json串赋值到泛型
	private void jsonAd() {
		// Both lists are cleared first so a reload does not add duplicates.
		list_bit.clear();
		list.clear();
		getCacheData();
		try {
			if (data!=null) {
				JSONObject object = new JSONObject(data);
				JSONArray jsonObj = object.getJSONArray("rst");
				if (object.getString("errno").equals("0")) {
					fileOperation.InSD("homemore.txt", data,HomeView.this);//若是成功则写入缓存
					JSONObject jsonitem;
					// Each item adds its pic_url and its AdInfo in the same step, keeping the two
					// lists aligned.
					for (int i = 0; i < jsonObj.length(); i++) {
						jsonitem = jsonObj.getJSONObject(i);
						AdInfo ad = new AdInfo();
						ad.setAd_path(jsonitem.getString("pic_url"));
						ad.setAd_url(jsonitem.getString("url"));
						list_bit.add(jsonitem.getString("pic_url"));
						list.add(ad);
					}

				}else{
					mHandler.sendEmptyMessage(MSG_FAIL);	
				}
			}else{
				mHandler.sendEmptyMessage(MSG_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Refills list_wine from data_search and returns it. Empty data gives an empty list and a
	 * non-zero errno leaves it empty; a missing key stops the loop and keeps the entries parsed so
	 * far.
	 */
	private List<Map<String, String>> jsonWine() {
			list_wine.clear();
		try {
			if (data_search.equals("")) {
				return list_wine;
			}
			JSONObject object = new JSONObject(data_search);
			if (object.getString("errno").equals("0")) {
				JSONArray jsonObj = object.getJSONArray("rst");
				JSONObject jsonitem;
				for (int i = 0, len = jsonObj.length(); i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					jsonitem = jsonObj.getJSONObject(i);
					map.put("cname", jsonitem.getString("cname"));

					map.put("fname", jsonitem.getString("fname"));
					map.put("id", jsonitem.getString("id"));

					list_wine.add(map);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_wine;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_ysd:
				if(!Tools.isFastDoubleClick()){
					if(Tools.IsNetWork(HomeView.this)!=0){
					// initGps may ask about GPS before opening OneHourArriveView.
					initGps();
					}else{
						Tools.setToast(this,getString(R.string.net_fail));
					}
				}
			break;
		case R.id.btn_saoma_notfind_clear:// 清除
			if(!Tools.isFastDoubleClick()){
				// Clearing the text fires afterTextChanged, which switches back to history mode;
				// selectData then reloads the history list.
				searchEt.setText("");
				selectData();
			}
			break;
			case R.id.edittext_saoma_notfind_search2:
				// Tapping an empty box enters search mode: the scan button is hidden, cancel is
				// shown and the history is loaded.
				if (searchEt.getText().toString().trim().equals("")) {
					bt_saoma.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					lin_search_hide.setVisibility(View.GONE);
					lin_search_history.setVisibility(View.VISIBLE);
					selectData();
				}
				break;
		case R.id.btn_saoma_notfind_cancel:// 取消
			if(!Tools.isFastDoubleClick()){
				if (cancel.getText().toString().trim().equals("搜索")) {
					if(Tools.IsNetWork(HomeView.this)!=0){
						MobclickAgent.onEvent(HomeView.this, "HOME_SEARCH_RECOMEND");//手动搜索历史
						// The text is read before hideSearchView empties the box.
						String str_search=searchEt.getText().toString().trim();
						CloseKeyBoard();
						hideSearchView();
						selectData();
						saveSearchData(str_search);
						selectData();
						Intent intent=new Intent(HomeView.this, SearchWineResultView.class);
						intent.putExtra("searchContent", str_search);
						startActivity(intent);
					}else{
						Tools.setToast(HomeView.this,getString(R.string.net_fail));
					}
				}
				else if (cancel.getText().toString().trim().equals("取消")) {
					MobclickAgent.onEvent(HomeView.this, "HOME_SEARCH");
					hideSearchView();
				}
			}
			break;
		case R.id.home_search_lin_background:
			if(!Tools.isFastDoubleClick()){
			hideSearchView();
			}
			break;
		case R.id.txt_search_history://上次搜索历史
			break;
		case R.id.home_jiuku:
			if(!Tools.isFastDoubleClick()){
				// Only the analytics event sits behind the double-click guard; the tracking event
				// and the network check run on every click.
				MobclickAgent.onEvent(HomeView.this, "HOME_WINE_STORE");
			}
			
			StatService.trackCustomEvent(this, "jiuku", "葡萄酒库");//腾讯自定义事件
			if(Tools.IsNetWork(HomeView.this)!=0){	
			Intent intent_jiuku=new Intent(HomeView.this,JiukulistActivity.class);
			startActivity(intent_jiuku);
		}else{
			Tools.setToast(this,getString(R.string.net_fail));
		}
			break;
		case R.id.home_knowledge:
			if(!Tools.isFastDoubleClick()){
				MobclickAgent.onEvent(HomeView.this, "HOME_KNOWLEDGE");
				StatService.trackCustomEvent(this, "knowledge", "知识");//腾讯自定义事件
				// This screen opens without a network check.
				Intent intent=new Intent(this,KnowledgeView.class);
				startActivity(intent);
			}
			break;
		case R.id.home_brand:
			if(!Tools.isFastDoubleClick()){
				MobclickAgent.onEvent(HomeView.this, "HOME_BRAND");
				StatService.trackCustomEvent(this, "shopping", "品牌馆");//腾讯自定义事件
				if(Tools.IsNetWork(HomeView.this)!=0){
					Intent intent = new Intent(HomeView.this, BrandHomeView3_0_1.class);
					startActivity(intent);
				}else{
					Tools.setToast(this,getString(R.string.net_fail));
				}
			}
			break;
		case R.id.home_shangou:
		case R.id.home_shangou_more:
			if(!Tools.isFastDoubleClick()){
				if(Tools.IsNetWork(HomeView.this)!=0){
					Intent intent_daogou2=new Intent(this,ShangouView.class);
					startActivity(intent_daogou2);
				}else{
					Tools.setToast(this,getString(R.string.net_fail));
				}
			}
			break;
		case R.id.home_huodong:
			if(!Tools.isFastDoubleClick()){
				if(Tools.IsNetWork(HomeView.this)!=0){
					Intent intent=new Intent(this,HuodongView.class);
					startActivity(intent);
				}else{
					Tools.setToast(this,getString(R.string.net_fail));
				}
			}
			break;
		case R.id.home_saomiao:
			if(!Tools.isFastDoubleClick()){
				 Intent it = new Intent(HomeView.this,SaoMaActivity.class);
				  it.putExtra("tag", "home");
				  startActivity(it);
				
			}
			break;
		case R.id.bt_clear_search_history://清除搜索记录
			if(!Tools.isFastDoubleClick()){
				// adapter_history exists whenever list_search is non-empty, since both come from
				// selectData.
				if(list_search!=null&&list_search.size()>0){
					delectData();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Leaves search mode. setText("") fires afterTextChanged, which shows the history panel and
	 * switches the label; the visibility calls after it hide the panel again, so their order
	 * matters.
	 */
	private void hideSearchView(){
		clear.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		searchEt.setText("");
		 bt_saoma.setVisibility(View.VISIBLE);
		lin_search_hide.setVisibility(View.GONE);
		lin_search_history.setVisibility(View.GONE);
		CloseKeyBoard();
	}
	/**
	 * Loads every row of search_history, reversed so the rows returned last come first, into a new
	 * adapter; the clear-history area shows only when there are entries. An analytics event is
	 * sent on every call.
	 */
	private void selectData(){
		list_search.clear();
		String sql = "select * from search_history";
		list_search = new SQList(this).getSearchList(sql);
		Collections.reverse(list_search);//逆序
		adapter_history=new HomeSearchWineAdapter(list_search, this,2);
		listview_search_history.setAdapter(adapter_history);
		MobclickAgent.onEvent(HomeView.this, "HOME_SEARCH_LIST");
		if(list_search.size()==0){
			rel_search_history_action.setVisibility(View.GONE);//清除按钮
		}else{
			rel_search_history_action.setVisibility(View.VISIBLE);//清除按钮
			
		}
	}
	/**
	 * Stores a search term unless an entry map holding only that name is already in list_search,
	 * so the duplicate check is only as current as the last selectData.
	 */
	private void saveSearchData(String str_search) {
			if(list_search.size()==0){
				new SQList(this).saveSearchHistory(str_search);
			}else{
				Map<String, String> map=new HashMap<String, String>();
				map.put("name", str_search);
				if(!list_search.contains(map)){
					new SQList(this).saveSearchHistory(str_search);
				}
			}
	}
	/**
	 * Deletes every history row, then empties list_search in place; adapter_history was built over
	 * that same list, so notifying it empties the view.
	 */
	private void delectData(){
		String deleteSql="delete from search_history";
		new SQList(this).DeleteNote(deleteSql);
		list_search.clear();
		adapter_history.notifyDataSetChanged();
	}
	/**
	 * Example: the term it's becomes 'it''s' in the statement.
	 */
	private void delectItemData(String data){
		// 单引号转义，避免搜索词破坏SQL语句
		String deleteSql="delete from search_history where name = '"+String.valueOf(data).replace("'", "''")+"'";
		new SQList(this).DeleteNote(deleteSql);
	}
	
	/**
	 * Opens OneHourArriveView directly when GPS is on. Otherwise a dialog offers the location
	 * settings (request code 0) or, on the button labelled "取消", goes on to OneHourArriveView
	 * without GPS.
	 */
	private void initGps() {
		
	
		LocationManager alm = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean bIsGPS = alm.isProviderEnabled(LocationManager.GPS_PROVIDER); 

		if(!bIsGPS) {
			new AlertDialog.Builder(HomeView.this)
			.setMessage("为了精确定位，是否打开GPS")
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int position) {
					Intent intent=new Intent(HomeView.this, OneHourArriveView.class);
					startActivity(intent);
				}
			}).setNegativeButton("设置", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
					startActivityForResult(intent,0); //此为设置完成后返回到获取界面
				}
			}).create().show();
		} else {
			Intent intent=new Intent(HomeView.this, OneHourArriveView.class);
			startActivity(intent);
		}
	}
	
	
	/* -----------版本更新 ---------------*/
	public View getView() {
		View view = LayoutInflater.from(HomeView.this).inflate(R.layout.updata_dialog,null);
        description_tv = (TextView) view.findViewById(R.id.updat_description);
        ver_tv = (TextView) view.findViewById(R.id.updata_verson);
        description_tv.setText(app.getDescription());
        ver_tv.setText("版本："+app.getVer());
		updata_ok =(Button) view.findViewById(R.id.updata_ok);
		updata_ok2 =(Button) view.findViewById(R.id.updata_ok2);
		updata_cancle =(Button) view.findViewById(R.id.updata_cancle);
		updata_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
				// The counters are reset before initNotification draws the bar at 0 of all, and
				// initNotification must run before downLoadApk because showNotification uses
				// nManager and notification.
				total =0 ;
				all=1000000;
				initNotification();
				downLoadApk(app.getUrlstr());
			}
		});
		updata_ok2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
				TMSelfUpdateSDK.getInstance().startSaveUpdate(v.getContext());
			}
		});
		updata_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		
		return view;
	}
	/**
	 * Neither the back key nor a touch outside closes this dialog; only its buttons do.
	 */
	public void showDialog() {
		dialog = new Dialog(this,R.style.TranslucentDialog);
		dialog.setContentView(getView());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	private NotificationManager nManager;
	private Notification notification;
	/**
	 * Builds the notification with a custom layout whose progress bar starts at 0 of all; run
	 * updates this same object.
	 */
	private void initNotification(){
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification=new Notification(R.drawable.logo_114, "PublicWine.apk", System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(),R.layout.layout);
        notification.contentView.setProgressBar(R.id.pb, all, 0, false);
	}
	public void showNotification(){
		nManager.notify(NOTIFICATION, notification);
	}
	private void cancelNotification(){
		if(nManager!=null)
		nManager.cancel(NOTIFICATION);
	}
	
	/**
	 * One id shared by notify and cancel, so a single notification is updated in place.
	 */
	public int NOTIFICATION=19172439;
	/**
	 * total is added to by the download thread and all is overwritten with the content length; run
	 * reads both on the main thread to draw progress.
	 */
	int total=0,all=1000000;
	
	/**
	 * Redraws the progress bar every 500 ms until total reaches all, then removes the
	 * notification. Example: with all 2,000,000 and total 500,000 it draws a quarter-filled bar
	 * and reposts itself. Once all is -1 because the server sent no length, the next pass cancels
	 * the notification.
	 */
	Runnable run=new Runnable() {
		
		@Override
		public void run() {
			notification.contentView.setProgressBar(R.id.pb, all, total,false);
			showNotification();
			if (total<all) {
				mHandler.postDelayed(run, 500);
			}else {
				cancelNotification();
			}
		}
	};

	/**
	 * Shows the notification, marks the update as running so the back key warns, starts the
	 * progress loop and downloads on a worker thread. After a 1 s pause the notification is
	 * removed and the update marked ended; the file is then checked with matchesInstalledPackage
	 * and deleted on mismatch. Any failure, no external storage included, posts MSG_UPDATA_FAIL.
	 */
	protected void downLoadApk(final String url) {
		//显示下载新版的notification
		showNotification();
		app.setUpdataend(false);
		//定时刷新下载进度，下载完成后关闭
		mHandler.post(run);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, "PublicWine.apk");
					sleep(1000);
					cancelNotification();
					app.setUpdataend(true);
					if (!matchesInstalledPackage(file)) {
						if (file != null) {
							file.delete();
						}
						throw new IOException("package does not match installed application");
					}
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_UPDATA_FAIL;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Accepts the archive only if the package manager can read it, its package name equals this
	 * app's, and its signature array equals the installed app's in length, order and content; a
	 * null file, an unreadable archive or missing signatures give false.
	 */
	private boolean matchesInstalledPackage(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the APK file to the system installer through ACTION_VIEW with the package-archive MIME
	 * type, in a new task.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
		
	}

	// 下载安装包到SD卡，同时累计已下载长度供通知栏进度使用
	public File getFileFromServer(String path, String name) throws Exception {
		// Returns null when external storage is not mounted; otherwise copies the body in 1 KB
		// chunks to the named file at the storage root, adding each chunk to total. The streams
		// are closed and the connection disconnected whether or not the copy finishes.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// all becomes -1 when the server sends no length.
			all = conn.getContentLength();
			File file = new File(Environment.getExternalStorageDirectory(), name);
			try (InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fos = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
				}
				return file;
			} finally {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// The timer and its task are cancelled so no MSG_SCROLL arrives after the screen is gone,
		// and the SDK listener registered in onCreate is released.
		Tools.dismissProgressDialog();
		mAutoScroll=false;//关闭自动滚动
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
	    if (task != null) {
			task.cancel();
			task = null;
		}
	    TMSelfUpdateSDK.getInstance().destroySelfUpdateSDK(selfupdateListener);
		super.onDestroy();
	}
	@SuppressLint("InlinedApi")
	public void CloseKeyBoard() {
			searchEt.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(cancel.getVisibility()==View.VISIBLE){
				hideSearchView();
			}else{
				if(!app.isUpdataend()){//如果正在下载更新
					AlertDialog ad=new AlertDialog.Builder(this).setMessage("正在下载安装包，退出后将停止下载，确认退出？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelNotification();
							app = (JiupingApp)getApplication();
							if (app.mBMapMan != null) {
							app.mBMapMan.destroy();
							app.mBMapMan = null;
							}
							  System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
					ad.show();
				}else{
					if (!isExit) {
						isExit = true;
						Tools.setToast(HomeView.this, "再按一次退出!");
						// mHandlerE resets isExit after 4000 ms, closing the double-press window.
						mHandlerE.sendEmptyMessageDelayed(0,4000);// 毫秒
					}else{
						app = (JiupingApp)getApplication();
						if (app.mBMapMan != null) {
							app.mBMapMan.destroy();
							app.mBMapMan = null;
						}
						sendBroadcast(new Intent(Const.ACTION));
						System.exit(0);
						return false;
					}
				}
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	// 退出监听
	private boolean isExit = false;
	private boolean isfucas = true;
	Handler mHandlerE = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
			isfucas=true;
		}
	};

	/**
	 * Asks the server whether the stored token for mid has been updated (initThread state 1); the
	 * reply arrives as MSG_ISTOKENUPDATED.
	 */
	private void isTokenUpdated(String mid){
		String keydata="{\"key\":\"oauth_has_update\",\"condition\":{\"mid\":\""+mid+"\"},\"limit\":\"1\"}";
		initThread(1, keydata);
	}
	/**
	 * Last step of the re-login chain: posts the QQ identity with from "5" as an openlogin request
	 * (state 3), answered by MSG_LOGIN_SUCCESS.
	 */
	private void openLogin(){
		String keydata="{\"key\":\"openlogin\",\"condition\":{\"from\":\"5\",\"sns_id\":\""+logininfo.getQq_openid()+"\",\"nickname\":\""+logininfo.getQq_nikname()+"\",\"access_token\":\""+logininfo.getQq_accessToken()+"\",\"expires_in\":\""+logininfo.getQq_expires_in()+"\"},\"limit\":\"1\"}";
		initThread(3, keydata);
	}
	private static final int MSG_LOGIN_UPDATA=8;
	private static final int MSG_LOGIN_SUCCESS=9;
	/**
	 * Sends one JSON request on a worker thread and posts the parsed reply: state 1 becomes
	 * MSG_ISTOKENUPDATED, 2 MSG_LOGIN_UPDATA and 3 MSG_LOGIN_SUCCESS. No network or a null reply
	 * posts MSG_FAIL; any other state with a reply posts a message with what 0, which the handler
	 * ignores.
	 */
	private void initThread(final int state,final String json){
		new Thread(){
	     	@Override
	     	public void run() {
	     		Message msg=mHandler.obtainMessage();
	    	if(Tools.IsNetWork(getApplicationContext())==0){
	    		msg.what=MSG_FAIL;
	    	}else{
	    		String jsonstr=Net.setLogin_Register(HomeView.this, json);
	    	    if(jsonstr!=null){
	    	    	if (state==1) {
	    	    	msg.what=MSG_ISTOKENUPDATED;
	    	    	msg.obj=JsonParseUtil.getIsTokenUpdated(jsonstr);
	    	    	}else if(state==2){
	    	    		 msg.what=MSG_LOGIN_UPDATA;
	    	    		 msg.obj=JsonParseUtil.getTokenResset(jsonstr);
	    	    	}else if(state==3){
						msg.what=MSG_LOGIN_SUCCESS;
						msg.obj=JsonParseUtil.getLoginResult(getApplicationContext(),jsonstr,5);
						// A successful login is handed on after five seconds; the wait is here, off
						// the main thread.
						if(JsonParseUtil.tag){
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
	    	    }else{
			    	msg.what=MSG_FAIL;
	    	    }
	    	}
		    mHandler.sendMessage(msg);
	     	}
		}.start();
	  }
	
	//////////////////////////////////////////////////////同步升级设置回调监听
		private ITMSelfUpdateSDKListener selfupdateListener = new ITMSelfUpdateSDKListener() {
			
			// The download callbacks post their work to mHandler, so toasts and logs run on the
			// main thread whichever thread the SDK calls from.
			@Override
			public void OnDownloadYYBStateChanged(String url,final int state,final int errorCode,final String errorMsg){
				//state : 下载状态，2为 "开始下载" 3为 "暂停下载" 4为 "下载完成" 5为 "下载失败"
				//errorCode : 当下载失败时返回的错误码
				//errorMsg : 当下载失败时返回的错误详情
				mHandler.post(new Runnable(){
					public void run(){
						String stateStr = "";
						// Only states 2 to 5 produce a toast; any other state does nothing.
						switch(state){
						case 2:
							stateStr = "您的手机尚未安装应用宝，系统将自动下载安装包！";
							Toast.makeText(getApplicationContext(), stateStr, Toast.LENGTH_SHORT).show();
							break;
						case 3:
							stateStr = "安装包下载暂停中";
							Toast.makeText(getApplicationContext(), stateStr, Toast.LENGTH_SHORT).show();
							break;
						case 4:
							stateStr = "安装包下载成功";
							Toast.makeText(getApplicationContext(), stateStr, Toast.LENGTH_SHORT).show();
							break;
						case 5:
							stateStr = "安装包下载失败";
							Toast.makeText(getApplicationContext(), stateStr, Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});
			}
			
			
			@Override
			public void OnDownloadYYBProgressChanged(final String url,final long receiveDataLen,final long totalDataLen){
				//receiveDataLen : 已经下载apk长度
				//totalDataLen : 新apk总体积
				mHandler.post(new Runnable(){
					public void run(){
						Log.i("TAG","sdk : url =" + url + "; receiveDataLen=" + receiveDataLen + "; totalDataLen=" + totalDataLen);
					}
				});
			}
			
			
			@Override
			public void OnDownloadAppStateChanged(final int state,final int errorCode,final String errorMsg){
				//state : 下载状态，2为 "开始下载" 3为 "暂停下载" 4为 "下载完成" 5为 "下载失败"
				//errorCode : 当下载失败时返回的错误码
				//errorMsg : 当下载失败时返回的错误详情
				
				mHandler.post(new Runnable(){
					public void run(){
						Log.i("TAG","yyb or app state: state =" + state + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);
					}
				});
			}
			
			
			@Override
			public void OnCheckNeedUpdateInfo(TMSelfUpdateSDKUpdateInfo updateInfo){
				Log.i("TAG","OnCheckNeedUpdateInfo: NewApkSize =" + updateInfo.getNewApkSize() + "; PatchSize="
						+ updateInfo.getPatchSize() + "; status=" + updateInfo.getStatus() + ";UpdateMethod="
						+ updateInfo.getUpdateMethod() + "UpdateDownloadUrl=" + updateInfo.getUpdateDownloadUrl());
				
				try{
					TMSelfUpdateSDK.getInstance().downloadGenApk(updateInfo);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void OnDownloadAppProgressChanged(final long receiveDataLen,final long totalDataLen){
				
				mHandler.post(new Runnable(){
					public void run(){
						Log.i("TAG","yyb or app OnDownloadAppProgressChanged: rec =" + receiveDataLen + "; total=" + totalDataLen);
					}
				});
			}
		};//////////////////////////////////////////////////////////

	/**
	 * Asks the version endpoint whether this version needs an update and stores the answer in app.
	 * The request posts JSON in a form field named parameter, with 10 s connect and read timeouts.
	 * A "response" of "0" marks a newer version, whose url, description and vn are saved for the
	 * dialog. Network errors or unparseable replies return null; a non-200 status leaves str
	 * empty, which fails to parse and also returns null.
	 */
	class UpdataCheckTask extends AsyncTask<Void, String, String>{
		public String url="http://www.shop.example/Api/index/project_id/7/";
		@Override
		protected String doInBackground(Void... params) {
			String keydata="{\"get\":\"checkVn\",\"vn\":\""+app.getVersion()+"\"}";
			String str="";
			String msg2=null;
			JSONObject jsonobject=null;
			HttpPost post=new HttpPost(url);
			List<NameValuePair> nameValuePairs = null;
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("parameter", keydata));
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = client.execute(post);
				if(httpResponse.getStatusLine().getStatusCode()==200){
				    str = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);//返回json格式：
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				client.getConnectionManager().shutdown();
			}
			try {
				JSONObject jsonstr=new JSONObject(str);
				msg2=jsonstr.getString("response");
				// "result" is read only when it is present and non-empty.
				if(jsonstr.has("result")&&!jsonstr.getString("result").equals(""))
				jsonobject=jsonstr.getJSONObject("result");
				if(msg2.trim().equals("0")){
					app.setVerNew(true);
					app.setUrlstr(jsonobject.getString("url"));
					app.setDescription(jsonobject.getString("description"));
					app.setVer(jsonobject.getString("vn"));
					return "true";
				}else{//无需更新
					app.setVerNew(false);
					return "false";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result string is not used; only the loadend toggle matters, so any outcome, null
			// included, counts as the version check finishing.
			loadend=!loadend;
			if(loadend){
				Tools.dismissProgressDialog();
			if(app.isVerNew&&loadend&&showView){
				showDialog();
				}
			} 
		}
	
		
	}

}
