/*
 * Derives cache file names from URLs and decodes image files or resources into bitmaps. The
 * size-bounded decode reads only the image bounds first, then picks a power-of-two sample size for
 * the real decode. Both file decoders turn an OutOfMemoryError into a null return.
 */
package com.melriNor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片文件名与解码
 */
public class HandleBitmap {

	/** 地址最后一段作为缓存文件名 **/
	public static String getNameFromUrl(String url) {
		// lastIndexOf gives -1 when there is no slash, so the +1 keeps the whole string; e.g.
		// "a/b.png?x=1" becomes "b.png" after the query is cut.
		String name = url.substring(url.lastIndexOf("/") + 1);
		int end = name.indexOf('?');
		if (end != -1) {
			name = name.substring(0, end);
		}
		// A URL ending in a slash or a bare query leaves an empty name, so the URL's hashCode is
		// used instead; it can be negative, which still makes a valid name.
		if (name.length() == 0) {
			name = String.valueOf(url.hashCode());
		}
		return name;
	}

	/** 按给定宽高缩小解码，失败返回 null **/
	public static Bitmap getBitmap(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int scale = 1;
			// Doubles the sample size while a further halving still covers both targets; e.g.
			// 1600x1200 against 400x300 reaches 4, since 1600/8 is below 400, and decodes at
			// 400x300.
			while (opts.outWidth / (scale * 2) >= width && opts.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
			// New options, so inJustDecodeBounds is not carried into the real decode, which would
			// otherwise return no bitmap.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 解码图片文件，失败返回 null
	 * 
	 * @param lowQuality
	 *            为 true 时用 RGB_565 省内存
	 */
	public static Bitmap getBitmap(String path, boolean lowQuality) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (lowQuality) {
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 解码资源图片 **/
	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
