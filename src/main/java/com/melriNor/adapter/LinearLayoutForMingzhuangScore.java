/*
 * Adds no behaviour to LinearLayoutForListView; both constructors, the one for code and the one
 * for XML inflation with attributes, pass straight to the parent.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.melriNor.ui.view.LinearLayoutForListView;

/**
 * 名庄详情的年份评分表 (JiuzhuangScoreAdapter rows), one child per row.
 */
public class LinearLayoutForMingzhuangScore extends LinearLayoutForListView {

	public LinearLayoutForMingzhuangScore(Context context) {
		super(context);
	}

	public LinearLayoutForMingzhuangScore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
