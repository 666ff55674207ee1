// Stand-in for the Baidu map search SDK: a search server that knows no places. It answers its
// listener on the main looper: a suggestion search with an empty list (error 0), geocoding with
// "not found" (error 100), and reverse geocoding with the point asked and address parts taken
// from the system properties baidu.location.province, baidu.location.city and
// baidu.location.district (default: Beijing).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void suggestionSearch(String key, String city) {
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetSuggestionResult(new MKSuggestionResult(), 0);
			}
		});
	}

	public void geocode(String address, String city) {
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(new MKAddrInfo(), 100);
			}
		});
	}

	public void reverseGeocode(GeoPoint point) {
		final MKSearchListener l = listener;
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = System.getProperty("baidu.location.province", "北京市");
		info.addressComponents.city = System.getProperty("baidu.location.city", "北京市");
		info.addressComponents.district = System.getProperty("baidu.location.district", "东城区");
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, 0);
			}
		});
	}
}
