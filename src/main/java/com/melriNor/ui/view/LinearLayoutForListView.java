package com.melriNor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that adds one child per adapter row, so a list can sit inside a
 * ScrollView. Each child's id is its row index, so the shared click listener can tell rows
 * apart.
 */
public class LinearLayoutForListView extends LinearLayout {
	protected BaseAdapter adapter;
	protected OnClickListener onClickListener = null;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Shows exactly the adapter's rows, replacing any rows shown before.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		addItem(0, adapter.getCount());
	}

	/** 商购详情酒评列表 */
	public void setAdapterForShangouJiuping(BaseAdapter adapter) {
		setAdapter(adapter);
	}

	/**
	 * Must be set before setAdapter; rows already added keep the listener they were given.
	 */
	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/** Appends the adapter rows start to end-1. */
	protected void addItem(int start, int end) {
		for (int i = start; i < end; i++) {
			View v = adapter.getView(i, null, this);
			v.setId(i);
			if (onClickListener != null) {
				v.setOnClickListener(onClickListener);
			}
			addView(v);
		}
	}
}
