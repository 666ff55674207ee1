// Stand-in for the Tencent app store self-update SDK: the answer to an update check. The store
// stand-in only ever gives the "no update" answer: sizes 0, status and method 0, no url.
package com.tencent.tmassistantsdk.selfUpdateSDK;

public class TMSelfUpdateSDKUpdateInfo {

	TMSelfUpdateSDKUpdateInfo() {
	}

	public long getNewApkSize() {
		return 0;
	}

	public long getPatchSize() {
		return 0;
	}

	public int getStatus() {
		return 0;
	}

	public int getUpdateMethod() {
		return 0;
	}

	public String getUpdateDownloadUrl() {
		return null;
	}
}
