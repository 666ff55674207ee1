package com.melriNor.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.melriNor.ui.view.LinearLayoutForListView;

/**
 * 酒评详情的评论列表 (Comment_listAdapter rows). Not a ListView: a vertical LinearLayout that
 * holds every row, so the page can scroll as a whole; later pages are appended with addItem.
 */
public class MyListview extends LinearLayoutForListView {

	public MyListview(Context context) {
		super(context);
	}

	public MyListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends the adapter rows start to end-1 after the rows already shown.
	 */
	@Override
	public void addItem(int start, int end) {
		super.addItem(start, end);
	}
}
