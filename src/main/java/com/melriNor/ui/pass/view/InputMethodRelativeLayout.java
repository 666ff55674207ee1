package com.melriNor.ui.pass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的RelativeLayout。
 * The window resizes when the soft keyboard shows, so a height change at the same width tells the
 * listener whether the keyboard is now shown (the layout got shorter) or hidden (it got taller).
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListener onSizeChangedListener;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) and rotations (width changed) are not keyboard changes.
		if (onSizeChangedListener != null && oldh != 0 && w == oldw && h != oldh) {
			onSizeChangedListener.onSizeChange(h < oldh);
		}
	}

	public interface OnSizeChangedListener {
		/**
		 * @param flag true: 软键盘打开; false: 软键盘收起
		 */
		void onSizeChange(boolean flag);
	}
}
