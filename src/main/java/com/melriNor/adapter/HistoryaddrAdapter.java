/*
 * Binds address maps to historyaddr_item rows. The upper text comes from "location" when the map
 * has that key, otherwise from "name", and the lower text comes from "address". Found views are
 * cached in a ViewHodler tag, so recycled rows skip findViewById. setNotifyData swaps in a whole
 * new list and redraws.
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
 * 收货地址列表: saved addresses {location, address} or map suggestions {name, address}, the place
 * name above its address, on historyaddr_item rows.
 */
public class HistoryaddrAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public HistoryaddrAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	/** Shows another list, e.g. new suggestion results. */
	public void setNotifyData(List<Map<String, String>> list) {
		// The caller's list is kept by reference. notifyDataSetChanged then makes the list view
		// call getCount and getView again against the new list.
		this.list = list;
		notifyDataSetChanged();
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
		ViewHodler hodler;
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(R.layout.historyaddr_item, null);
			hodler.txt_location = (TextView) converView.findViewById(R.id.tv_addr_location);
			hodler.txt_address = (TextView) converView.findViewById(R.id.tv_addr_address);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position);
		// 历史地址存在location里，联想结果存在name里
		String location = map.containsKey("location") ? map.get("location") : map.get("name");
		hodler.txt_location.setText(location);
		hodler.txt_address.setText(map.get("address"));
		return converView;
	}

	static class ViewHodler {
		TextView txt_location;
		TextView txt_address;
	}
}
