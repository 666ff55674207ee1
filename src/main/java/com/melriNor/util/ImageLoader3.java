/*
 * Subclass that adds nothing of its own; it inherits the static caches, the thread pool and the
 * view map, so it shares them with every ImageLoader.
 */
package com.melriNor.util;

import android.content.Context;

/**
 * 首页广告图的加载器，与 ImageLoader 共用缓存
 */
public class ImageLoader3 extends ImageLoader {

	public ImageLoader3(Context context) {
		super(context);
	}
}
