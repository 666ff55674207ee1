// Stand-in for the Baidu map search SDK: a search server that knows a few places, listed in the
// system property baidu.search.places as "name|province|city|district|lat|lng" entries joined by
// ";" (default: three places in Beijing). It answers its listener on the main looper: a suggestion
// search with the places of that city whose name holds the key (error 100 when none; an empty key
// is not searched), geocoding of city+district+name with that place's point (error 100 when
// unknown), and reverse geocoding with the point asked and the address parts of the known place
// nearest to it (error 100 when none is known).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private static final String PLACES = "王府井大街|北京市|北京市|东城区|39.9140|116.4110;"
			+ "国贸大厦|北京市|北京市|朝阳区|39.9088|116.4609;三里屯太古里|北京市|北京市|朝阳区|39.9340|116.4540";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	private static List<String[]> places() {
		List<String[]> list = new ArrayList<String[]>();
		for (String entry : System.getProperty("baidu.search.places", PLACES).split(";")) {
			String[] place = entry.split("\\|");
			if (place.length == 6) {
				list.add(place);
			}
		}
		return list;
	}

	public void suggestionSearch(String key, String city) {
		if (key == null || key.trim().length() == 0) {
			return;
		}
		final MKSuggestionResult result = new MKSuggestionResult();
		for (String[] place : places()) {
			if (place[0].contains(key.trim()) && (city == null || city.equals(place[2]))) {
				MKSuggestionInfo info = new MKSuggestionInfo();
				info.key = place[0];
				info.city = place[2];
				info.district = place[3];
				result.getAllSuggestions().add(info);
			}
		}
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetSuggestionResult(result, result.getAllSuggestions().isEmpty() ? 100 : 0);
			}
		});
	}

	public void geocode(String address, String city) {
		MKAddrInfo found = null;
		for (String[] place : places()) {
			if ((place[2] + place[3] + place[0]).equals(address)) {
				found = new MKAddrInfo();
				found.geoPt = new GeoPoint((int) (Double.parseDouble(place[4]) * 1E6),
						(int) (Double.parseDouble(place[5]) * 1E6));
				found.addressComponents = parts(place);
			}
		}
		final MKAddrInfo info = found == null ? new MKAddrInfo() : found;
		final int error = found == null ? 100 : 0;
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, error);
			}
		});
	}

	private static MKGeocoderAddressComponent parts(String[] place) {
		MKGeocoderAddressComponent parts = new MKGeocoderAddressComponent();
		parts.province = place[1];
		parts.city = place[2];
		parts.district = place[3];
		return parts;
	}

	public void reverseGeocode(GeoPoint point) {
		final MKSearchListener l = listener;
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		double best = Double.MAX_VALUE;
		for (String[] place : places()) {
			double dLat = Double.parseDouble(place[4]) - point.getLatitudeE6() / 1E6;
			double dLng = Double.parseDouble(place[5]) - point.getLongitudeE6() / 1E6;
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				info.addressComponents = parts(place);
			}
		}
		final int error = info.addressComponents == null ? 100 : 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, error);
			}
		});
	}
}
