/*
 * Shows a grid of distance labels from a string list, with one cell drawn as selected. The
 * selected cell gets a pressed background and red text.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;

import java.util.List;

public class AdapterDistance extends BaseAdapter {
	private List<String> list;
	private Context context;
	/**
	 * Starts at 0, so the first label is highlighted until setSelectedPosition is called.
	 */
	private int selectPosition = 0;

	public AdapterDistance(List<String> list, Context context) {

		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		hodler.view=converView.findViewById(R.id.rel_bg);
		// Only the selected cell is styled. This works because every call inflates a fresh cell,
		// so no older styling has to be undone.
		if(selectPosition==position){
			hodler.view.setBackgroundResource(R.drawable.btn_jiuku_select_press2);
			hodler.txt_name.setTextColor(context.getResources().getColor(
					R.color.red2));
		}
		hodler.txt_name.setText(list.get(position));

		return converView;
	}

	static class ViewHodler {
		TextView txt_name;
		View view;
	}

	/**
	 * Only stores the index and does not refresh the grid; the new highlight appears on the next
	 * getView pass.
	 */
	public void setSelectedPosition(int position) {
		selectPosition = position;
	}
}
