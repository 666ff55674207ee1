/*
 * Shows plain keyword strings as home_search_item rows, with the fname view hidden and the string
 * in the cname view. getItem returns the string at that index, and getItemId returns the index
 * itself.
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

/**
 * 一小时送达的搜索历史: one keyword per home_search_item row, in the order KwDao.findAll() gives,
 * which the row clicks rely on.
 */
public class YsdSearchWineAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public YsdSearchWineAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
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
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(R.layout.home_search_item, null);
			// This is hidden once, at inflation; every recycled row came from this branch, so it
			// stays hidden.
			converView.findViewById(R.id.home_search_item_fname).setVisibility(View.GONE);
		}
		((TextView) converView.findViewById(R.id.home_search_item_cname)).setText(list.get(position));
		return converView;
	}
}
