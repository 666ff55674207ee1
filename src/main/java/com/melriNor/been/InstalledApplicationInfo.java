/*
 * Pairs an app's name with its icon Drawable, set once in the constructor; no setters follow.
 */
package com.melriNor.been;

import android.graphics.drawable.Drawable;

/**
 * 手机上安装的一个应用：名称和图标
 */
public class InstalledApplicationInfo {

	private String appName;
	private Drawable appIcon;

	public InstalledApplicationInfo(String appName, Drawable appIcon) {
		this.appName = appName;
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}
}
