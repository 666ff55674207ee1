/*
 * Runs an Android service that asks the Baidu location client for a position and publishes the
 * outcome. onCreate builds and configures the client and registers the inner listener. onStart
 * starts the client and requests a fix on a new thread, and results arrive later in the listener.
 * A usable fix writes longitude, latitude, city and province into static fields of Const and
 * broadcasts success, or failure when the city is empty. Other results trigger a new request, up
 * to twelve in a row, and onDestroy stops the client.
 */
package com.melriNor.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MyService extends Service {

	public MyLocateListener myListener = new MyLocateListener();

	LocationClient LocClient;

	public static final String strKey = "YOUR_BAIDU_AK";

	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initLocData();
	}

	public void onDestroy() {
		super.onDestroy();
		LocClient.stop();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// 启动百度地图定位功能
				LocClient.start();
				LocClient.requestLocation();
			}
		});
		thread.start();
	}

	/**
	 * Counts consecutive unusable results; it is reset to zero on a usable fix and after giving
	 * up.
	 */
	int i = 0;

	/**
	 * 所有的定位信息都通过接口回调来实现，这个方法必须要实现，用于接收异步返回的定位结果，参数是BDLocation类型参数
	 */
	public class MyLocateListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Only these three location type codes count as a usable result; every other code goes
			// to the retry branch.
			if (location.getLocType() == 61 || location.getLocType() == 161 || location.getLocType() == 68) {
				i = 0;
				Const.longitude = location.getLongitude();
				Const.latitude = location.getLatitude();
				String str_city = location.getCity();
				String str_provice = location.getProvince();
				// Stopping here ends updates once one usable fix has arrived.
				LocClient.stop();
				if (!TextUtils.isEmpty(str_city)) {
					// Drops the last character of the city name, so a three-character name "ABC"
					// is stored as "AB".
					Const.locate_city = str_city.substring(0, str_city.length() - 1);
					Intent it = new Intent("com.eswine.LOCATE_SUCCESS");
					sendBroadcast(it);
				} else {
					Intent it = new Intent("com.eswine.LOCATE_FAILED");
					sendBroadcast(it);
				}
				if (!TextUtils.isEmpty(str_provice)) {
					Const.locate_province = str_provice.substring(0, str_provice.length() - 1);
				}
			} else {
				// 定位失败时重试，连续12次失败后放弃
				i++;
				// On the twelfth unusable result in a row, the client is stopped and a failure
				// broadcast is sent; results 1 to 11 each call requestLocation again instead.
				if (i >= 12) {
					i = 0;
					LocClient.stop();
					Intent it = new Intent("com.eswine.LOCATE_FAILED");
					sendBroadcast(it);
				} else {
					LocClient.requestLocation();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 初始化定位配置变量
	 */
	private void initLocData() {
		LocClient = new LocationClient(getApplicationContext());
		LocClient.setAK(strKey);
		LocClient.registerLocationListener(myListener);
		setLocationOption();
	}

	/**
	 * 设置定位相关参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setPriority(1); // 设置定位优先级
		option.disableCache(false);// 打开缓存
		LocClient.setLocOption(option);
	}
}
