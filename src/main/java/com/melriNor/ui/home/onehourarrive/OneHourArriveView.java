/*
 * Lets the user pick a delivery position on a Baidu map before browsing wines. onCreate starts the
 * map and a location client whose listener fills locData and, while type is 0, shows the located
 * address and centres the map. Tapping the location row opens HistoryAddressView for a result;
 * onActivityResult stores the chosen coordinates and sets type to 1 or 2, and onResume then
 * replaces the overlays with a marker at that point. The wine button saves the position to the
 * address history through HistoryAddressDao and opens the wine list with the coordinates, address
 * and position text. The shared map manager in JiupingApp is stopped in onPause and started again
 * in onResume.
 */
package com.melriNor.ui.home.onehourarrive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.HistoryAddressDao;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneHourArriveView extends BaseActivity implements View.OnClickListener{
	// 百度地图
	MapView mMapView = null;
	MapController mMapController = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationData locData;
	/**
	 * Draws locData as the current position; onResume clears it from the map once an address has
	 * been chosen.
	 */
	locationOverlay myLocationOverlay = null;
	GeoPoint geo_new;
	private ItemizedOverlay<OverlayItem> mOverlay;
	// 定位相关
	LocationClient mLocClient;

	private Button btn_back;// 返回
	private EditText et_address;//详细地址
	private TextView tv_location;//位置
	private JiupingApp jiuping_app;
	private RelativeLayout rl_selectjiu;//去搜酒
	private LinearLayout lin_location;//地址
	/**
	 * Set only in onActivityResult from the history screen's "type" extra; it decides whether
	 * coordinates come from locData or from longitude and latitude.
	 */
	private int type;//0是定位，1和2是选择的地址
	private String adderss_history;//历史记录
	/**
	 * location holds the chosen history position, while city and address_location come from the
	 * latest fix; city is passed on to the history screen.
	 */
	private String location,city,address_location;
	/**
	 * Coordinates of the address picked on the history screen, in degrees like locData; used when
	 * type is 1 or 2.
	 */
	double longitude,latitude;
	private HistoryAddressDao dao;
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jiuping_app = (JiupingApp) this.getApplication();
		 // The map manager lives in a static field of JiupingApp, so it is created and initialized
		 // only when no earlier screen has done so; onResume repeats the same check.
		 if (JiupingApp.mBMapMan == null) {
				JiupingApp.mBMapMan = new BMapManager(
						getApplicationContext());
				JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
			}
		dao = new HistoryAddressDao(this);
		setContentView(R.layout.onehourarrive);
		initView();
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.regMapViewListener(JiupingApp.mBMapMan, new MyMKViewLisener());
		mMapView.setBuiltInZoomControls(false);
		mMapView.showScaleControl(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mMapController.enableClick(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.disableCache(false);// 不禁用缓存定位
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setPriority(1);
		mLocClient.setLocOption(option);
		// From here the listener is called about once a second until onReceiveLocation stops the
		// client.
		mLocClient.start();
		// 定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
		
		
	}

	private void initView() {//初始化控件
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_location=(TextView) findViewById(R.id.tv_location);
		et_address = (EditText) findViewById(R.id.et_address);
	
		// Enter on key down clears focus and hides the keyboard, and returning true consumes that
		// event; every other key, and the key-up of Enter, goes through unchanged.
		et_address.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;  
                //按下回车键时收起软键盘  
			           if (KeyEvent.KEYCODE_ENTER == keyCode&& event.getAction() == KeyEvent.ACTION_DOWN) {  
			        	   et_address.clearFocus();  
					       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					       imm.hideSoftInputFromWindow(et_address.getWindowToken(), 0);  
			               ret = true;  
			           }  
			       return ret;  
			}
		});
		rl_selectjiu=(RelativeLayout) findViewById(R.id.rl_selectjiu);
		rl_selectjiu.setOnClickListener(this);
		lin_location=(LinearLayout) findViewById(R.id.lin_location);
		lin_location.setOnClickListener(this);
	}
	/**
	 * Records the current position in the address history and opens the wine list for it. Both
	 * texts are trimmed, and the history key is their plain concatenation, e.g. position "A路" plus
	 * address "3号" gives "A路3号".
	 */
	private void selectWine(){
			String txt_location=tv_location.getText().toString().trim();
			String txt_address=et_address.getText().toString().trim();
			if(TextUtils.isEmpty(txt_address)){
				txt_address="";
			}
			List<Map<String, String>> list = dao.findAll();
			 // When 20 or more rows are stored, the row whose time matches the last entry returned
			 // by findAll is deleted before the new one is added.
			 if (list.size() >= 20) {
				String time = list.get(list.size() - 1).get("time");
					dao.delete(time);
			}
			 // Built from list as read before the deletion above.
			 List<String> list_select=new ArrayList<String>();
			 for(int i=0;i<list.size();i++){
				 StringBuffer sb=new StringBuffer();
				 sb.append(list.get(i).get("location")).append(list.get(i).get("address"));
				 list_select.add(sb.toString());
			 }
			 StringBuffer sb_all=new StringBuffer();
			String str_all=sb_all.append(txt_location).append(txt_address).toString();
			// A matching entry is removed by position and added again so it gets a fresh time;
			// otherwise a new row is added. Either way the coordinates come from the fix for type
			// 0 and from the history choice for types 1 and 2.
			if(list_select.contains(str_all)){
				dao.deleteByLocation(txt_location);
				if(type==0){
				dao.add(txt_location, txt_address, String.valueOf(System.currentTimeMillis()), String.valueOf(locData.longitude), String.valueOf(locData.latitude));
				}else{
					dao.add(txt_location, txt_address, String.valueOf(System.currentTimeMillis()), String.valueOf(longitude), String.valueOf(latitude));
				}
			}else{
				if(type==0){
				dao.add(txt_location, txt_address, String.valueOf(System.currentTimeMillis()), String.valueOf(locData.longitude), String.valueOf(locData.latitude));
				}else{
					dao.add(txt_location, txt_address, String.valueOf(System.currentTimeMillis()), String.valueOf(longitude), String.valueOf(latitude));
				}
			}
			Intent intent_select=new Intent(this,YishidaWineDetailsListView.class);
			// Types 1 and 2 send the chosen coordinates, any other type the last fix; all are put
			// as doubles.
			if(type==1){
				intent_select.putExtra("longitude", longitude);
				intent_select.putExtra("latitude", latitude);
			}else if(type==2){
				intent_select.putExtra("longitude", longitude);
				intent_select.putExtra("latitude", latitude);
			}else{
				intent_select.putExtra("longitude", locData.longitude);
				intent_select.putExtra("latitude", locData.latitude);
			}
			intent_select.putExtra("address", txt_address);
			intent_select.putExtra("position", txt_location);
			MobclickAgent.onEvent(this, "YSD_CHOICE_WINE");
			startActivity(intent_select);
	}

	@Override
	protected void onPause() {
		// Stopping the shared manager here pairs with start in onResume, so the map engine idles
		// while the screen is hidden.
		mMapView.onPause();
		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onEvent(this, "HOME_YSD");
		jiuping_app = (JiupingApp) this.getApplication();
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}

		mMapView.onResume();

		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.start();
		}
		// A chosen address replaces all overlays, the location overlay included, with one marker
		// and centres the map on it. GeoPoint takes integer microdegrees, so latitude 31.2304
		// becomes 31230400, with the cast truncating past the sixth decimal. onActivityResult runs
		// before onResume, so the marker appears on return from the history screen.
		if (type != 0) {
			mMapView.getOverlays().clear();
			mOverlay = new ItemizedOverlay<OverlayItem>(
					getResources().getDrawable(R.drawable.map_at2x), mMapView);

			OverlayItem item = new OverlayItem(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), "", "");
			item.setMarker(getResources().getDrawable(R.drawable.map_at2x));
			mOverlay.addItem(item);
			mMapView.getOverlays().add(mOverlay);
			mMapController.setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
			mMapView.refresh();
		}
		
		super.onResume();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the next scan is awaited.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// city and locData change on every fix whatever the type, so selectWine with type 0
			// uses the latest one.
			city=location.getCity();
			locData.direction = location.getDerect();
			address_location = location.getAddrStr();
			// Only while no address has been chosen does a fix change the shown text, the overlay
			// and the map centre. The client is stopped only inside this branch, so if no fix
			// arrives while type is 0 it keeps reporting until onDestroy.
			if(type==0){
				tv_location.setText(address_location);
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
			}
			// 首次定位完成
			isFirstLoc = false;
			
			// After the first fix handled here the client is stopped and set to null, which is
			// what onDestroy checks before stopping it.
			if(Double.valueOf(locData.latitude)!=null){
				mLocClient.stop();
				mLocClient=null;
			}
			
		}
		}
	}

	/**
	 * 地图手势操作监听函数，包括拖动，缩放等
	 * 
	 */
	public class MyMKViewLisener implements MKMapViewListener {

		@Override
		public void onClickMapPoi(MapPoi arg0) {

		}

		@Override
		public void onGetCurrentMap(Bitmap arg0) {

		}

		@Override
		public void onMapAnimationFinish() {

		}

		@Override
		public void onMapLoadFinish() {
			
			// Places the scale bar near the bottom for known screen sizes in pixels; width 540
			// matches any height, and other sizes keep the map's default position.
			if (Const.SCREEN_WEITH == 720 && Const.SCREEN_HEIGHT == 1280) {
				mMapView.setScaleControlPosition(20, 1060);
			}else if (Const.SCREEN_WEITH == 480 && Const.SCREEN_HEIGHT == 854) {
				mMapView.setScaleControlPosition(20, 700);
			}else if (Const.SCREEN_WEITH == 480 && Const.SCREEN_HEIGHT == 800) {
				mMapView.setScaleControlPosition(20, 660);
			}else if (Const.SCREEN_WEITH == 540) {
				mMapView.setScaleControlPosition(20, 740);
			}else if (Const.SCREEN_WEITH == 1080 && Const.SCREEN_HEIGHT == 1920) {
				mMapView.setScaleControlPosition(30, 1650);
			}else if (Const.SCREEN_WEITH == 800 && Const.SCREEN_HEIGHT == 1280) {
				mMapView.setScaleControlPosition(20, 960);
			}
			mMapView.refresh();
		}

		@Override
		public void onMapMoveFinish() {

		}

	}

	/**
	 * Returning true from dispatchTap consumes taps on the location marker with no further action.
	 */
	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {

			return true;
		}
	}
	@Override
	protected void onDestroy() {
		// mLocClient is null once a fix has been handled, hence the check.
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state, so it is saved and restored alongside the activity's.
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			finish();
		}else if(v.getId()==R.id.lin_location){
			MobclickAgent.onEvent(this, "YSD_ADDRESS");
			Intent intent_history=new Intent(this,HistoryAddressView.class);
			intent_history.putExtra("city", city);
			// Uses request code 0; onActivityResult acts only on result code 1.
			startActivityForResult(intent_history, 0);
		}else if(v.getId()==R.id.rl_selectjiu){
			// The wine list needs a position, so an empty position text, as before any fix or
			// choice, shows a failure toast instead.
			if(TextUtils.isEmpty(tv_location.getText().toString().trim())){
				Tools.setToast(this, "定位失败");
			}else{
				selectWine();
			}
		}
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave type and all fields unchanged. lng and lat arrive as strings
		// and go through Double.parseDouble, which throws on null or non-numeric text.
		if (resultCode==1) {
			type=data.getIntExtra("type",0);
			// Type 1 fills both the position and the detail address and puts the cursor at its
			// end; type 2 shows address and location joined in the position text and leaves the
			// detail field as it was.
			if(type==1){
				location=data.getStringExtra("location");
				adderss_history=data.getStringExtra("address");
				longitude=Double.parseDouble(data.getStringExtra("lng"));
				latitude=Double.parseDouble(data.getStringExtra("lat"));
				tv_location.setText(location);
				et_address.setText(adderss_history);
				et_address.setSelection(adderss_history.length());
			}else if(type==2){
				longitude=Double.parseDouble(data.getStringExtra("lng"));
				latitude=Double.parseDouble(data.getStringExtra("lat"));
				adderss_history=data.getStringExtra("address")+data.getStringExtra("location");
				tv_location.setText(adderss_history);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	}
