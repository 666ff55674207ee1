// Stand-in for the Tencent app store self-update SDK: the listener the app registers.
package com.tencent.tmassistantsdk.selfUpdateSDK;

public interface ITMSelfUpdateSDKListener {

	void OnDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);

	void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

	void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg);

	void OnCheckNeedUpdateInfo(TMSelfUpdateSDKUpdateInfo updateInfo);

	void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);
}
