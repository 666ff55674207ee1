/*
 * Sorts the screen into tier 1, 2 or 3 from the longer side of the display in pixels, read from
 * the context's resources on each call.
 */
package com.melriNor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按屏幕尺寸分档：1 为 800 左右，2 为 1280 左右，3 为 1920 左右
 */
public class GetMobileDensityType {

	private Context context;

	public GetMobileDensityType(Context context) {
		this.context = context;
	}

	public int getDegreeOfMobile() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Using the larger side gives the same tier in portrait and landscape, e.g. 720x1280 gives
		// 1280, which lands in tier 2.
		int size = Math.max(dm.widthPixels, dm.heightPixels);
		if (size < 1040) {
			return 1;
		} else if (size < 1600) {
			return 2;
		}
		return 3;
	}
}
