package com.melriNor.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.melriNor.ui.view.LinearLayoutForListView;

/**
 * 年份评分表 (YsdWineDetailsScoreAdapter rows), one child per row, inside the wine detail's scroll view.
 */
public class LinearLayoutForYsdScore extends LinearLayoutForListView {

	public LinearLayoutForYsdScore(Context context) {
		super(context);
	}

	public LinearLayoutForYsdScore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
