// Stand-in for the Baidu location SDK: one location fix (bd09ll coordinates, address parts).
package com.baidu.location;

public class BDLocation {

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * This stub always returns 0. The Baidu SDK reports the fix's accuracy radius.
	 */
	public float getRadius() {
		return 0f;
	}

	public float getDerect() {
		return 0f;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
