/*
 * Wraps the telephony service to read the line-one phone number, so callers never get null.
 */
package com.melriNor.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 本机号码，读不到时返回"" **/
	public String getNativePhoneNumber() {
		try {
			String number = telephonyManager.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			// This is thrown when the app lacks permission to read the phone state.
			return "";
		}
	}
}
