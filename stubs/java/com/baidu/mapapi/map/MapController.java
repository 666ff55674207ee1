// Stand-in for the Baidu map SDK map controller: zoom and centre of a map that is not drawn.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	MapController() {
	}

	public void setZoom(int level) {
	}

	public void enableClick(boolean click) {
	}

	public void animateTo(GeoPoint point) {
	}

	public void setCenter(GeoPoint point) {
	}
}
