/*
 * Shows one shop on a map. onCreate reads the "shop_info" map from the intent and fills the name,
 * address and coordinate texts. When both coordinates are present, it centres the map at zoom 16
 * on a single marker. The map manager lives in the shared JiupingApp.mBMapMan and is created on
 * demand in onCreate and onResume. The lifecycle methods pause, resume and destroy the MapView
 * alongside it.
 */
package com.melriNor.ui.shops;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JiupingApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 商家位置：the shop passed as "shop_info" (shop_name, shop_address, shop_lat, shop_lng) marked on
 * the map, with its name, address and coordinates written below.
 */
public class ShopMapActivity extends BaseActivity implements View.OnClickListener {
	private MapView mMapView;
	private HashMap<String, String> map_shop;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager must exist before setContentView inflates the MapView.
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		setContentView(R.layout.shop_map);
		// The extra must be a serializable HashMap<String, String> holding the shop_ keys read
		// below.
		map_shop = (HashMap<String, String>) getIntent().getSerializableExtra("shop_info");

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.textview_title)).setText("商家位置");
		((TextView) findViewById(R.id.shangjia_name)).setText(map_shop.get("shop_name"));
		((TextView) findViewById(R.id.tv_address)).setText(map_shop.get("shop_address"));
		TextView tv_location = (TextView) findViewById(R.id.tv_location_tag);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		MapController mMapController = mMapView.getController();
		mMapController.setZoom(16);
		mMapController.enableClick(true);
		String lat = map_shop.get("shop_lat"), lng = map_shop.get("shop_lng");
		// Without both coordinates the method returns here: the texts are set, but the map stays
		// at its default centre with no marker.
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			tv_location.setText("暂无坐标");
			return;
		}
		// The strings are parsed as decimal degrees, e.g. "40.5" becomes 40500000; text that is
		// not a number makes parseDouble throw.
		tv_location.setText("纬度 " + lat + "，经度 " + lng);
		// GeoPoint takes microdegrees.
		GeoPoint point = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
				(int) (Double.parseDouble(lng) * 1E6));
		// The overlay's default marker and the item's own marker use the same drawable.
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.map_at2x), mMapView);
		OverlayItem item = new OverlayItem(point, map_shop.get("shop_name"), map_shop.get("shop_address"));
		item.setMarker(getResources().getDrawable(R.drawable.map_at2x));
		overlay.addItem(item);
		mMapView.getOverlays().add(overlay);
		mMapController.setCenter(point);
		mMapView.refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.stop();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This repeats the null check from onCreate, so start() below always has a manager to run
		// on.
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
		mMapView.destroy();
		super.onDestroy();
	}
}
