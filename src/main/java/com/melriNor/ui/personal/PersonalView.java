package com.melriNor.ui.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melriNor.R;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Userinfos;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.pass.PassActivity;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.shops.ShopPictureDetailView;
import com.melriNor.ui.testnote.Testnote_otherView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PersonalView extends BaseActivity implements View.OnClickListener{
	private ImageView set;
	private ImageView userhead;	//用户头像
	private TextView fans;	//粉丝数
	private TextView scan_count;	//扫码数
	private TextView carewine;	//关注的酒
	private TextView careperson;	//关注的名人或个人
	private TextView mytestintnote;	//我的酒评
	private TextView mylike;	//我收藏的酒评
	private TextView praise_new;  //新赞更新
	private TextView myatmessage_new;	//at我的新消息
	private TextView cmt_new;	//评论我的新消息
	private TextView draftbox;	//草稿箱
	private TextView name,message_new,introduction;	//用户名
	
	private View editView,mytestintnoteView,mylikeView,mymessageView,myatmessageView,comView,myorderView,myshangouView;
	private LinearLayout fansView,scanView,carewineView,carepersonView;
	private View praiseView,draftboxView;
	private ImageView sex,expert,per,level,refresh;	//男女标志,认证图片,等级
	private static final int MSG_NET_FAILE=0;
	private static final int MSG_GETUSER_SECCESS=2;
	private static final int MSG_UPDATE_FAIL=6;
	private static final int MSG_UPDATE_SUCCESS=5;
	public static final int ACT_GETUSER=1;
	private static final int ACT_UPDATE=4;
	public static PersonalView instance = null;
	private String key="";
	private int tag=0;
	private Userinfos user;
	private TextView myattext;
	private Logininfo logininfo;
	private Handler handler;
	JiupingApp application=null;
	private boolean freshEnd=true;
	ProgressDialog pd=null;
	Animation rotateAnimation=null;
	private boolean aini_finish=true;
	double longitude = 0.0;
	double latitude = 0.0;
	private ImageLoader imageloader;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient LocClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		instance=this;
		application = (JiupingApp) getApplication();
		application.setPersonalFresh(true);
		initView();
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(PersonalView.this, getString(R.string.net_fail));
					break;
				case MSG_GETUSER_SECCESS:
					if(!isFinishing()){
						Tools.dismissProgressDialog();
						if(msg.arg1==1){
							user=(Userinfos) msg.obj;
							if(!user.getAvatar().equals("")){
								imageloader.DisplayImage(user.getAvatar(), userhead, false);
							}else{
								userhead.setBackgroundResource(R.drawable.bg_headimage_mask_big);
							}
							
							if(!user.getAuth_exp().equals("0")){
								expert.setVisibility(View.VISIBLE);
							}
							if(!user.getAuth_per().equals("0")){
								per.setVisibility(View.VISIBLE);
							}
							if(!user.getLevel().equals("0")){
								level.setVisibility(View.VISIBLE);
								if(user.getLevel().equals("1")){
									level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level1);
								}else if(user.getLevel().equals("2")){
									level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level2);
								}else if(user.getLevel().equals("3")){
									level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level3);
								}else if(user.getLevel().equals("4")){
									level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level4);
								}
							}
							if(Integer.valueOf(user.getPraise_new())>0){
								praise_new.setVisibility(View.VISIBLE);
								praise_new.setText(user.getPraise_new());
							}else{
								praise_new.setVisibility(View.GONE);
							}
							
							if(!user.getComment_new().equals("0")){
								cmt_new.setVisibility(View.VISIBLE);
								cmt_new.setText(user.getComment_new());
							}else{
								cmt_new.setVisibility(View.GONE);
							}
							if(!user.getMsg_new().equals("0")){
								message_new.setVisibility(View.VISIBLE);
								message_new.setText(user.getMsg_new());
							}else{
								message_new.setVisibility(View.GONE);
							}
							if(!user.getAt_new().equals("0")){
								myatmessage_new.setVisibility(View.VISIBLE);
								myatmessage_new.setText(user.getAt_new());
							}else{
								myatmessage_new.setVisibility(View.GONE);
							}
							introduction.setText(user.getIntroduction());
							name.setText(user.getNickname());
							if(user.getGender().equals("0")){
								sex.setBackgroundResource(R.drawable.icon_sex_man);
							}else{
								sex.setBackgroundResource(R.drawable.icon_sex_woman);
							}
							fans.setText(user.getFans_count());
							scan_count.setText(user.getScan_count());
							carewine.setText(user.getFollow_wine());
							careperson.setText(user.getFollow_count());
							mytestintnote.setText(user.getJiuping_count());
							mylike.setText(user.getLike_count());
						}else{
							Tools.setToast(PersonalView.this, ""+JsonParseUtil.failMessage);
						}
					}else{
						return;
					}
					break;
				case MSG_UPDATE_SUCCESS:
					if(msg.arg1==1){
						if(msg.arg2==1){
							message_new.setVisibility(View.GONE);
						}else if(msg.arg2==2){
							myatmessage_new.setVisibility(View.GONE);
						}else if(msg.arg2==3){
							cmt_new.setVisibility(View.GONE);
						}else if(msg.arg2==4){
							praise_new.setVisibility(View.GONE);
						}
						tag=0;
					}
					break;
				default:
					break;
				}
				Tools.dismissProgressDialog();
				setFreshEnd(true);
				stopAnimition();
			}
		};
	}
	public boolean getIsFreshEnd(){
		return freshEnd;
	}
	public void setFreshEnd(boolean freshEnd){
		this.freshEnd=freshEnd;
	}
	public static PersonalView getInstance() {
		return instance;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tools.dismissProgressDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance==this){
			instance=null;
		}
	}
	private void initView() {
		imageloader=new ImageLoader(getApplicationContext());
		logininfo=new Logininfo(getApplicationContext());
		myattext = (TextView) findViewById(R.id.personal_myat_text);
		introduction = (TextView) findViewById(R.id.personal_user_info);
		name = (TextView) findViewById(R.id.personal_username);
		sex = (ImageView) findViewById(R.id.personal_usersex);
		fans = (TextView) findViewById(R.id.personal_fans_num);
		scan_count = (TextView) findViewById(R.id.personal_scan_count_num);
		carewine = (TextView) findViewById(R.id.personal_carWine_num);
		careperson = (TextView) findViewById(R.id.personal_carPerson_num);
		mytestintnote = (TextView) findViewById(R.id.personal_mytestintnote_num);
		mylike = (TextView) findViewById(R.id.personal_mylike_num);
		praise_new = (TextView) findViewById(R.id.personal_praise_new);
		myatmessage_new = (TextView) findViewById(R.id.personal_myat_new);
		cmt_new = (TextView) findViewById(R.id.personal_mycomment_new);
		
		draftbox = (TextView) findViewById(R.id.personal_mydraftbox_num);
		message_new = (TextView) findViewById(R.id.personal_mymessage_new);
		refresh=(ImageView) findViewById(R.id.personal_refresh);
		set=(ImageView) findViewById(R.id.personal_set);
		userhead=(ImageView) findViewById(R.id.personal_userimage);
		expert=(ImageView) findViewById(R.id.personal_expert);
		per=(ImageView) findViewById(R.id.personal_per);
		level=(ImageView) findViewById(R.id.personal_level);
		
		editView = findViewById(R.id.personal_edit_view);
		fansView = (LinearLayout) findViewById(R.id.personal_fans_view);
		scanView = (LinearLayout) findViewById(R.id.personal_scan_count_view);
		carewineView = (LinearLayout) findViewById(R.id.personal_carWine_view);
		carepersonView = (LinearLayout) findViewById(R.id.personal_carPerson_view);
		mytestintnoteView = findViewById(R.id.personal_mytestintnote_view);
		mylikeView = findViewById(R.id.personal_mylike_view);
		myorderView=findViewById(R.id.personal_myorder_view);
		myshangouView=findViewById(R.id.personal_myshangou_view);
		praiseView=findViewById(R.id.personal_praise_view);
		mymessageView=findViewById(R.id.personal_mymessage_view);
		myatmessageView=findViewById(R.id.personal_myat_view);
		comView=findViewById(R.id.personal_mycomment_view);
		draftboxView = findViewById(R.id.personal_mydraftbox_view);
		
		myorderView.setOnClickListener(this);
		myshangouView.setOnClickListener(this);
		userhead.setOnClickListener(this);
		refresh.setOnClickListener(this);
		set.setOnClickListener(this);
		editView.setOnClickListener(this);
		fansView.setOnClickListener(this);
		scanView.setOnClickListener(this);
		carewineView.setOnClickListener(this);
		carepersonView.setOnClickListener(this);
		mytestintnoteView.setOnClickListener(this);
		mylikeView.setOnClickListener(this);
		mymessageView.setOnClickListener(this);
		myatmessageView.setOnClickListener(this);
		comView.setOnClickListener(this);
		praiseView.setOnClickListener(this);
		draftboxView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.personal_set){
			MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_ENTER_PASSPORT");
			Intent login=new Intent(this,PassActivity.class);
			startActivity(login);
		}else{
			if(Tools.IsNetWork(getApplicationContext())==0){
				Message msg=handler.obtainMessage();
				msg.what=MSG_NET_FAILE;
				handler.sendMessage(msg);
			}else{
				if(v.getId()==R.id.personal_refresh){
					if(aini_finish){
						aini_finish=false;
						startAnimition(refresh);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initThread(ACT_GETUSER);
						}
					}, 2000);
				}else{
					if(user==null){
						Tools.setToast(this, "暂无用户信息，请刷新后尝试！");
					}else{
						if(v.getId()==R.id.personal_userimage){	//查看用户原图
							ArrayList<String> image = new ArrayList<String>();
							image.add(user.getAvatar());
							Intent itimg=new Intent(getApplicationContext(), ShopPictureDetailView.class);
							itimg.putExtra("index", 0);
							itimg.putExtra("tag", 1);
							itimg.putExtra("tag_user", 1);
							itimg.putStringArrayListExtra("imglist", image);
							startActivity(itimg);
						}else if(v.getId()==R.id.personal_edit_view){	//编辑个人信息
							MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_EDITED_PERSONAL_DATA");
							StatService.trackCustomEvent(this,"updatainfo",  "修改资料");
							Intent it=new Intent(this,PersonalEditView.class);
							it.putExtra("nickname", user.getNickname());
							it.putExtra("avatar", user.getAvatar());
							it.putExtra("sex", user.getGender());
							it.putExtra("info", user.getIntroduction());
							startActivity(it);
						}else if(v.getId()==R.id.personal_fans_view){	//查看粉丝
							MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_FANS");
							if(user.getFans_count().equals("0")){
								Intent intent=new Intent(this, Personal_NoFunsView.class);
								startActivity(intent);
							}else{
								Intent fans = new Intent(this,Personal_threeView.class);
								fans.putExtra("tag", "粉丝");
								fans.putExtra("uid", user.getUid());
								startActivity(fans);
							}
						}else if(v.getId()==R.id.personal_carWine_view){	//关注的酒
							MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_ATTENTION_WINE");
							if(user.getFollow_wine().equals("0")){
								Intent intent=new Intent(this, Wine_NoGuanZhuView.class);
								startActivity(intent);
							}else{
								Intent carWine = new Intent(this,Personal_threeView.class);
								carWine.putExtra("tag","关注的酒");
								carWine.putExtra("uid", user.getUid());
								startActivity(carWine);
							}
						}else if(v.getId()==R.id.personal_carPerson_view){	//关注的人
							MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_ATTENTION_PEOPLE");
							if(user.getFollow_count().equals("0")){
								Intent intent=new Intent(this, Personal_NoGuanZhuView.class);
								startActivity(intent);
							}else{
								Intent carPerson = new Intent(this,Personal_threeView.class);
								carPerson.putExtra("tag","关注的人");
								carPerson.putExtra("uid", user.getUid());
								startActivity(carPerson);
							}
						}else if(v.getId()==R.id.personal_scan_count_view){	//扫码
							Intent intent = new Intent(this,MySaoMaActivity.class);
							intent.putExtra("uid", user.getUid());
							intent.putExtra("scanCount", user.getScan_count());
							startActivity(intent);
						}else if(v.getId()==R.id.personal_mytestintnote_view){	//我的酒评
							MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_MY_COMMNET");
							Intent wine = new Intent(this,Testnote_otherView.class);
							wine.putExtra("title", "我的酒评");
							wine.putExtra("uid", user.getUid());
							startActivity(wine);
						}else if(v.getId()==R.id.personal_mylike_view){	//我的收藏
							MobclickAgent.onEvent(this,"HOME_NAVIGATION_PERSONAL_MY_CONLECTED_COMMENT");
							Intent winelike = new Intent(this,Testnote_otherView.class);
							winelike.putExtra("title", "我收藏的酒评");
							winelike.putExtra("uid", user.getUid());
							startActivity(winelike);
						}else if(v.getId()==R.id.personal_mymessage_view){	//我的消息
							MobclickAgent.onEvent(this, "HOME_NAVIGATION_PERSONAL_MESSAGE");
							Intent mymessage=new Intent(this,Message_listView.class);
							startActivity(mymessage);
							if(!user.getMsg_new().equals("0")){
								key="msg_new";
								tag=1;
								initThread(ACT_UPDATE);
							}
						}else if(v.getId()==R.id.personal_myat_view){	
							MobclickAgent.onEvent(this, "HOME_NAVIGATION_PERSONAL_AT_ME");
							Intent intent_at = new Intent (this,At_Activity.class);
							startActivity(intent_at);
							if(!user.getAt_new().equals("0")){
								key="at_new";
								tag=2;
								initThread(ACT_UPDATE);
							}
						}else if(v.getId()==R.id.personal_praise_view){	//赞
							MobclickAgent.onEvent(this, "HOME_NAVIGATION_PERSONAL_PRAISE");
							Intent intent_prise = new Intent(this,PriseActivity.class);
							startActivity(intent_prise);
							if(!user.getPraise_new().equals("0")){
								key="new_praise_num";
								tag=4;
								initThread(ACT_UPDATE);
							}
						}else if(v.getId()==R.id.personal_mycomment_view){	//评论我的
							MobclickAgent.onEvent(this, "HOME_NAVIGATION_PERSONAL_COMMENT");
							Intent intent_comment = new Intent(this,CommentActivity.class);
							startActivity(intent_comment);
							if(!user.getComment_new().equals("0")){
								key="comment_new";
								tag=3;
								initThread(ACT_UPDATE);
							}
						}else if(v.getId()==R.id.personal_mydraftbox_view){	//草稿箱
							MobclickAgent.onEvent(this, "HOME_NAVIGATION_PERSONAL_DRAFT");
							Intent inti=new Intent(this,DraftView.class);
							startActivity(inti);
						}else if(v.getId()==R.id.personal_myshangou_view){
							Intent inti=new Intent(this,MyShangouView.class);
							startActivity(inti);
						}else if(v.getId()==R.id.personal_myorder_view){
							Intent inti=new Intent(this,MyorderView.class);
							startActivity(inti);
						}
					}
				}
			}
		}
		
	}
	public void initThread(final int state){
		final String curKey=key;
		final int curTag=tag;
		new Thread(){
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				if(Tools.IsNetWork(getApplicationContext())==0){
					msg.what=MSG_NET_FAILE;
				}else{
					String json;
					switch (state) {
					case ACT_GETUSER:
						json=Net.setNet("user.get"+Const.token+"&uid="+logininfo.getUid()+"&self="+logininfo.getUid());
						if(json!=null){
							msg.what=MSG_GETUSER_SECCESS;
							synchronized (JsonParseUtil.class) {
								msg.obj=JsonParseUtil.getUser(PersonalView.this, json);
								msg.arg1=JsonParseUtil.tag?1:0;
							}
						}else{
							msg.what=MSG_NET_FAILE;
						}
						break;
					case ACT_UPDATE:
						if(curTag==4){
							json=Net.setNet(NetParameters.setUpdate3(logininfo.getUid()),"user.clear_recieve_num");
						}else{
							json=Net.setNet(NetParameters.setUpdate2(logininfo.getUid(),curKey,"0"),"user.update");
						}
						if(json!=null){
							msg.what=MSG_UPDATE_SUCCESS;
							msg.arg2=curTag;
							synchronized (JsonParseUtil.class) {
								JsonParseUtil.getUserActResult(json);
								msg.arg1=JsonParseUtil.tag?1:0;
							}
						}else{
							msg.what=MSG_UPDATE_FAIL;
						}
						break;
					
					default:
						break;
					}
				}
				handler.sendMessage(msg);
			}
			
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String sql="select * from note where user_id = "+logininfo.getUid();
		List<BasicInfo>list=new SQList(this).getNoteList(sql);
		if(list!=null){
			draftbox.setText(new StringBuilder(String.valueOf(list.size())).toString());
		}
		if(application.getIsPersonalFresh()||application.isWriteShopCommetnFresh()){
			application.setPersonalFresh(false);
			application.setWriteShopCommetnFresh(false);
			initThread(ACT_GETUSER);
		}
	}
	public void refreshData(){
		if(getIsFreshEnd()){
			setFreshEnd(false);
			String sql="select * from note where user_id = "+logininfo.getUid();
			List<BasicInfo>list=new SQList(this).getNoteList(sql);
			if(list!=null){
				draftbox.setText(new StringBuilder(String.valueOf(list.size())).toString());
			}
			Tools.setDialog(this);
			initThread(ACT_GETUSER);
		}
	}
	private boolean isExit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			HomeView.getInstance().onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	public void startAnimition(View view) {
		rotateAnimation=AnimationUtils.loadAnimation(this, R.anim.rotateroll);
		LinearInterpolator lir=new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refresh.startAnimation(rotateAnimation);
	}
	public void stopAnimition(){
		if(rotateAnimation!=null){
			refresh.clearAnimation();
			aini_finish=true;
		}
	}
	private void initLocData() {
		LocClient = new LocationClient(getApplicationContext());
		LocClient.setAK("YOUR_BAIDU_API_KEY");
		LocClient.registerLocationListener(myListener);
		setLocationOption();
		LocClient.start();
	}
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setPriority(1); // 设置定位优先级
		option.disableCache(false); // 不禁用缓存定位

		LocClient.setLocOption(option);
	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (location.getLocType() == 61
					|| location.getLocType() == 161
					|| location.getLocType() == 68) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		}
		@Override
		public void onReceivePoi(BDLocation poilocation) {
		}

	}
}
