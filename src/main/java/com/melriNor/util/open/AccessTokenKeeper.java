package com.melriNor.util.open;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存新浪微博授权信息的 SharedPreferences
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/** 清除保存的授权信息 **/
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}
}
