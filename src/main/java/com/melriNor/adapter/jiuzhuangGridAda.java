/*
 * Supplies grid cells that each show a grape name followed by its percentage from the map at that
 * position. Cell views are reused through a ViewHodler kept in the view tag.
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

public class jiuzhuangGridAda extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public jiuzhuangGridAda(List<Map<String, String>> list, Context context) {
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

		ViewHodler hodler;
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(
					R.layout.jiuzhuang_gridview_item, null);
			hodler.txt_name = (TextView) converView.findViewById(R.id.name);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// For any position below the list size, the modulo leaves the position unchanged.
		Map<String, String> map = list.get(position % list.size());

		// Example: grape_name "Merlot" and grape_percentage "60" give "Merlot(60%)". A missing key
		// appears as the text "null".
		hodler.txt_name.setText(String.valueOf(map.get("grape_name")) + "("
				+ map.get("grape_percentage") + "%)");
		return converView;
	}

	static class ViewHodler {
		TextView txt_name;

	}
}
