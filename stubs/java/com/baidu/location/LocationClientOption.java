// Stand-in for the Baidu location SDK: request options. The stand-in device gives the same fix
// whatever is asked, so the options are taken and not kept.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disable) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
