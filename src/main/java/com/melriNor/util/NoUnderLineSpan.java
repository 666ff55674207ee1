/*
 * Link text that opens its url like URLSpan but is drawn without an underline.
 */
package com.melriNor.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 不带下划线的链接文字。span 拿不到 Context，颜色资源无法在这里取色，
 * 文字颜色用 TextView 的链接颜色（textColorLink）。
 */
public class NoUnderLineSpan extends URLSpan {

	public NoUnderLineSpan(String url, int colorRes) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// This must follow super, which turns the underline on.
		ds.setUnderlineText(false);
	}
}
