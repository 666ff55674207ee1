/*
 * Shows a map with the user's own location marker, then fetches the shops around the map centre on
 * a background thread and drops one marker per shop, with a count line below. The worker thread
 * stores the raw reply in data_shops and signals mHandler. The handler closes the progress dialog
 * and either parses the reply in setShops or shows a network-failure toast. The shared BMapManager
 * in JiupingApp is created on demand, then started in onResume and stopped in onPause along with
 * the map view.
 */
package com.melriNor.ui.home.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近商家地图 (NearbyView's map button): the user's position ("latitude"/"longitude") and the
 * shops around the map centre as markers. With flag 1 the centre is the shown city's first shop
 * ("cur_lat"/"cur_lng"), otherwise the user's position.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler codes: MSG_GET_SHOPS means a non-empty reply, MSG_GET_FAIL means none.
	 */
	private static final int MSG_GET_SHOPS = 1;
	private static final int MSG_GET_FAIL = 2;

	private MapView mMapView;
	private MapController mMapController;
	private TextView tv_count;
	/**
	 * latitude and longitude are the user's position; center_lat and center_lng are where the map
	 * opens and what the shop query uses.
	 */
	private double latitude, longitude, center_lat, center_lng;
	/**
	 * Written by the fetch thread and read by setShops on the main thread, after the handler
	 * message.
	 */
	private String data_shops;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed for both outcomes, before branching.
			Tools.dismissProgressDialog();
			switch (msg.what) {
			case MSG_GET_SHOPS:
				setShops();
				break;
			case MSG_GET_FAIL:
				Tools.setToast(MapActivity.this, getString(R.string.net_fail));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager must exist before setContentView inflates the MapView.
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		setContentView(R.layout.nearby_map);
		// Missing extras give 0.0.
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		if (getIntent().getIntExtra("flag", 0) == 1) {
			// With flag 1 but no cur_* extras, the centre falls back to the user's position.
			center_lat = getIntent().getDoubleExtra("cur_lat", latitude);
			center_lng = getIntent().getDoubleExtra("cur_lng", longitude);
		} else {
			center_lat = latitude;
			center_lng = longitude;
		}

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.textview_title)).setText("附近商家");
		findViewById(R.id.bt_locate).setOnClickListener(this);
		tv_count = (TextView) findViewById(R.id.tv_nodata);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		// 我的位置
		LocationData locData = new LocationData();
		locData.latitude = latitude;
		locData.longitude = longitude;
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		// The map opens on the centre, not on the user; the locate button later animates back to
		// the user.
		mMapController.setCenter(toGeoPoint(center_lat, center_lng));
		mMapView.refresh();

		Tools.setDialog(this);
		new Thread() {
			public void run() {
				// The shops within 10 km of the centre, nearest first.
				data_shops = Net.getHttpResult(NearbyView.base_url + "&latitude=" + center_lat
						+ "&longitude=" + center_lng + "&range=10&page=1&limit=50&sort=1");
				// TextUtils.isEmpty is true for both null and "", so no reply and an empty reply
				// both take the failure path.
				mHandler.sendEmptyMessage(TextUtils.isEmpty(data_shops) ? MSG_GET_FAIL : MSG_GET_SHOPS);
			}
		}.start();
	}

	private GeoPoint toGeoPoint(double lat, double lng) {
		// GeoPoint takes microdegrees.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/** Reply rst.data[{id, name, address, lat, lng, ...}]: one marker per shop. */
	private void setShops() {
		// Stays 0 when errno is not "0", so that reply shows the no-shops text rather than the
		// failure text.
		int count = 0;
		try {
			JSONObject root = new JSONObject(data_shops);
			// org.json's getString also turns a numeric errno 0 into "0".
			if (root.getString("errno").equals("0")) {
				JSONArray array = root.getJSONObject("rst").getJSONArray("data");
				ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
						getResources().getDrawable(R.drawable.map_at2x), mMapView);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					OverlayItem overlayItem = new OverlayItem(toGeoPoint(item.getDouble("lat"),
							item.getDouble("lng")), item.getString("name"), item.getString("address"));
					overlayItem.setMarker(getResources().getDrawable(R.drawable.map_at2x));
					overlay.addItem(overlayItem);
					// Counted only after the item is in the overlay.
					count++;
				}
				// Added after the loop, so a parse error partway through the array leaves none of
				// the shops on the map.
				mMapView.getOverlays().add(overlay);
				mMapView.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including one shop missing a field, shows the failure text and
			// skips the count line.
			tv_count.setText(getString(R.string.net_fail));
			return;
		}
		// For 12 shops this reads 地图上共标出12家商户.
		tv_count.setText(count > 0 ? "地图上共标出" + count + "家商户" : "附近暂无商户");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.bt_locate) {
			// 回到我的位置
			mMapController.animateTo(toGeoPoint(latitude, longitude));
		}
	}

	@Override
	protected void onPause() {
		// The map view is paused before the shared manager is stopped.
		mMapView.onPause();
		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.stop();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The null check means start() below always has a manager to call.
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		mMapView.onResume();
		JiupingApp.mBMapMan.start();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// If the fetch has not returned yet, the dialog is still showing, so it is closed here.
		Tools.dismissProgressDialog();
		mMapView.destroy();
		super.onDestroy();
	}
}
