// Stand-in for the Baidu map SDK: the layer showing the device's position.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
