package com.melriNor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows, so inside a ScrollView or a list row it shows every
 * cell instead of scrolling on its own.
 */
public class OursGridView extends GridView {

	public OursGridView(Context context) {
		super(context);
	}

	public OursGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OursGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height makes the grid as tall as all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
