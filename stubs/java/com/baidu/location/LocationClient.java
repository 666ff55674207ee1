// Stand-in for the Baidu location SDK client: a device with one fixed position. After start()
// or requestLocation() each registered listener gets, later and on the main looper, one network
// fix (type 161) built from the system properties baidu.location.lat, baidu.location.lng,
// baidu.location.province, baidu.location.city and baidu.location.addr (default: Beijing).
// stop() drops a fix not yet delivered.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private boolean pending;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			List<BDLocationListener> ls;
			synchronized (LocationClient.this) {
				pending = false;
				ls = new ArrayList<BDLocationListener>(listeners);
			}
			BDLocation location = new BDLocation(161,
					Double.parseDouble(System.getProperty("baidu.location.lat", "39.9087")),
					Double.parseDouble(System.getProperty("baidu.location.lng", "116.3975")),
					System.getProperty("baidu.location.province", "北京市"),
					System.getProperty("baidu.location.city", "北京市"),
					System.getProperty("baidu.location.addr", "北京市东城区东长安街"));
			for (BDLocationListener l : ls) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setAK(String key) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public synchronized void start() {
		started = true;
		post();
	}

	public synchronized void requestLocation() {
		if (started) {
			post();
		}
	}

	public synchronized void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	public synchronized boolean isStarted() {
		return started;
	}

	private void post() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}
}
