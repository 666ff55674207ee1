/*
 * A LinearLayout that adds every row of a Praise_listAdapter as a direct child instead of using a
 * scrolling list. Each child gets its index as its view id and the shared click listener.
 * setAdapter binds straight away, so setOnclickLinstener must be called first for the listener to
 * reach the rows.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutForTestNoteDetail_praiseList extends LinearLayout {

	private Praise_listAdapter adapter;
	private OnClickListener onClickListener = null;

	public LinearLayoutForTestNoteDetail_praiseList(Context context) {
		super(context);
	}

	public LinearLayoutForTestNoteDetail_praiseList(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindLinearLayout() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A fresh row view is built for each item with no recycling and a null parent.
			View v = adapter.getView(i, null, null);
			v.setId(i);
			v.setOnClickListener(onClickListener);
			// Existing children are not removed, so each call adds another full set of rows.
			addView(v, i);
		}
	}

	public Praise_listAdapter getAdpater() {
		return this.adapter;
	}

	public void setAdapter(Praise_listAdapter adpater) {
		this.adapter = adpater;
		bindLinearLayout();
	}

	/**
	 * Adds rows for indices start to end-1, each inserted at child index i: addItem(5, 8) adds
	 * rows 5, 6 and 7. The adapter must already report at least end items.
	 */
	public void addItem(int start, int end) {
		for (int i = start; i < end; i++) {
			View v = adapter.getView(i, null, null);
			v.setId(i);
			v.setOnClickListener(onClickListener);
			addView(v,i);
		}
	}

	public OnClickListener getOnclickListner() {
		return this.onClickListener;
	}

	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
