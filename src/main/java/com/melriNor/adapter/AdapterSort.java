/*
 * Shows a grid of sort options from a string array and highlights the chosen one with a pressed
 * background and red text. The highlight index is kept in the adapter and set through
 * setSelectedPosition.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;

public class AdapterSort extends BaseAdapter {
	private String[] sort;
	private Context context;
	/**
	 * Starts at 0, so the first sort option shows as selected.
	 */
	private int selectPosition = 0;

	public AdapterSort(String[] sort, Context context) {

		this.context = context;
		this.sort = sort;
	}

	@Override
	public int getCount() {
		return sort.length;
	}

	@Override
	public Object getItem(int position) {
		return sort[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler = new ViewHodler();
		converView = LayoutInflater.from(context).inflate(
				R.layout.jiuku_gridview_item1, null);

		hodler.txt_name = (TextView) converView.findViewById(R.id.name);
		hodler.view = converView.findViewById(R.id.rel_bg);
		// Only the matching cell is styled. Since every cell is newly inflated, earlier highlights
		// never remain.
		if (selectPosition == position) {
			hodler.view
					.setBackgroundResource(R.drawable.btn_jiuku_select_press2);
			hodler.txt_name.setTextColor(context.getResources().getColor(
					R.color.red2));
		}
		hodler.txt_name.setText(sort[position]);

		return converView;
	}

	static class ViewHodler {
		TextView txt_name;
		View view;
	}

	/**
	 * Stores the index without notifying; the grid shows it after it is redrawn.
	 */
	public void setSelectedPosition(int position) {
		selectPosition = position;
	}
}
