package com.melriNor.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.melriNor.ui.view.LinearLayoutForListView;

/**
 * 名庄详情的酒款列表 (JiuzhuangDetailLinAda rows), one child per row, inside MingzhuangDetail's scroll view.
 */
public class LinearLayoutForMingzhuangDetail extends LinearLayoutForListView {

	public LinearLayoutForMingzhuangDetail(Context context) {
		super(context);
	}

	public LinearLayoutForMingzhuangDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
