// Stand-in for the Tencent app store self-update SDK: a store that has no update for this app.
// Asked to update (startSaveUpdate), it answers the registered listener on the main looper
// with a "no update" TMSelfUpdateSDKUpdateInfo; downloading that answer does nothing.
package com.tencent.tmassistantsdk.selfUpdateSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TMSelfUpdateSDK {

	private static TMSelfUpdateSDK instance;

	private ITMSelfUpdateSDKListener listener;

	public static synchronized TMSelfUpdateSDK getInstance() {
		if (instance == null) {
			instance = new TMSelfUpdateSDK();
		}
		return instance;
	}

	public void initTMSelfUpdateSDK(Context context, long appId, String channelId,
			ITMSelfUpdateSDKListener listener) {
		this.listener = listener;
	}

	public void onResume(Activity activity) {
	}

	public void startSaveUpdate(Context context) {
		final ITMSelfUpdateSDKListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.OnCheckNeedUpdateInfo(new TMSelfUpdateSDKUpdateInfo());
			}
		});
	}

	public void downloadGenApk(TMSelfUpdateSDKUpdateInfo updateInfo) {
	}

	public void destroySelfUpdateSDK(ITMSelfUpdateSDKListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}
}
