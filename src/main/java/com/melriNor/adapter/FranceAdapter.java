/*
 * Fills a grid with jiuku_gridview_item3 cells, one per map, each showing the cname value. The
 * cell whose id matches the id given to the constructor is drawn in red2. Tapping a name reports
 * it to the GridViewListener as upData with two empty strings, then the name and its id.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.GridViewListener;

import java.util.List;
import java.util.Map;

public class FranceAdapter extends BaseAdapter {

	Context context;
	List<Map<String, String>> list;
	GridViewListener listener;
	/**
	 * The selected id. getView calls equals on it for every row, so it must not be null.
	 */
	String id;
	public FranceAdapter(Context context ,GridViewListener listener, List<Map<String, String>> list, String id) {
		super();
		this.context = context;
		this.listener = listener;
		this.list = list;
		this.id = id;
	}


	public int getCount() {
		return list.size();
	}


	/**
	 * getItem and getItemId return no row data. getView reads the maps directly and reports taps
	 * through the listener.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jiuku_gridview_item3, null);
		}

		TextView txt_name = (TextView) convertView
				.findViewById(R.id.name);

		final Map<String, String> map = list.get(position % list.size());
		txt_name.setText(map.get("cname"));
		
		if (this.id.equals(map.get("id"))) {
			txt_name.setTextColor(context.getResources().getColor(R.color.red2));
		}
		
		// Shadows the field, so the listener receives this row's id, not the selected one.
		final String id = map.get("id");
		final String name = map.get("cname");
		
		txt_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.upData("","",name,id);
			}
		});
		return convertView;
	}

}
