package com.melriNor.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.melriNor.ui.view.LinearLayoutForListView;

/**
 * 搜索无结果时的推荐酒款 (RecomendListAdapter1 rows); each row's id is its index for the click listener.
 */
public class LinearLayoutForSearchNoData extends LinearLayoutForListView {

	public LinearLayoutForSearchNoData(Context context) {
		super(context);
	}

	public LinearLayoutForSearchNoData(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
