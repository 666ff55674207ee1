// Stand-in for the Baidu map search SDK: the result of geocoding or reverse geocoding.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
}
