package com.melriNor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 一小时送达酒款详情的酒评列表: one child per adapter row, each row's id being its index.
 */
public class LinearLayoutForYsdListView extends LinearLayoutForListView {

	public LinearLayoutForYsdListView(Context context) {
		super(context);
	}

	public LinearLayoutForYsdListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
