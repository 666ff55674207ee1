/*
 * Returns scaled or rotated copies of a bitmap by building a Matrix and passing it to
 * Bitmap.createBitmap with filtering turned on.
 */
package com.melriNor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放与旋转
 */
public class BitmapUtils {

	/** 缩放到给定宽高 **/
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		// Each factor is target over source, e.g. 200 wide down to 100 gives 0.5; the float casts
		// keep integer division from truncating it to 0.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/** 顺时针旋转 degrees 度 **/
	public static Bitmap rotate(Bitmap bm, int degrees) {
		// Zero degrees returns the very same instance, so a caller must not assume it got a new
		// bitmap.
		if (degrees == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}
}
