// Stand-in for the Baidu map search SDK: the parts of an address from reverse geocoding.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {

	public String province;
	public String city;
	public String district;
}
