/*
 * Shows a list of keyword maps as home_search_item rows, putting each map's "key" value in the
 * cname text and hiding the fname text. getView inflates a row only when no recycled view is
 * passed in, and it sets the text again on every call.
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
import java.util.Map;

/**
 * 搜索过的地址关键词 {key, time}, one keyword per home_search_item row.
 */
public class HistoryKeywordAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public HistoryKeywordAdapter(Context context, List<Map<String, String>> list) {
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
		TextView txt_key;
		if (converView == null) {
			// Rows are inflated without a parent. The fname view is hidden once, here; recycled
			// rows came from this same branch, so they are already hidden.
			converView = LayoutInflater.from(context).inflate(R.layout.home_search_item, null);
			converView.findViewById(R.id.home_search_item_fname).setVisibility(View.GONE);
		}
		txt_key = (TextView) converView.findViewById(R.id.home_search_item_cname);
		txt_key.setText(list.get(position).get("key"));
		return converView;
	}
}
