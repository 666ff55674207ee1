/*
 * Calls its listener when a scroll moves further down and the first child's bottom is then within
 * the visible height; scrolling up never triggers it.
 */
package com.melriNor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when the bottom of its content comes into view.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollBottomListener {
		public void scrollBottom();
	}

	private ScrollBottomListener scrollBottomListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
		this.scrollBottomListener = scrollBottomListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// 滑到底部：内容高度不大于滚动距离加可见高度
		if (scrollBottomListener != null && child != null && t > oldt
				&& child.getMeasuredHeight() <= t + getHeight()) {
			scrollBottomListener.scrollBottom();
		}
	}
}
