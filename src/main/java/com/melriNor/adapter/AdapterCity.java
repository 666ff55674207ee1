/*
 * Fills a grid of city cells from maps keyed city_name, city_id and shop_size, and colours the
 * current city's name red. Tapping a cell hands that city's id and name to the GridViewListener
 * through upData, tagged "LBS". The current city name and the listener are fixed at construction.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.GridViewListener;

import java.util.List;
import java.util.Map;

public class AdapterCity extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	private String current_city;
	private GridViewListener listener;

	public AdapterCity(List<Map<String, String>> list, Context context,GridViewListener listener , String current_city) {

		this.context = context;
		this.list = list;
		this.listener=listener;
		this.current_city = current_city;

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
		// Each call inflates a new cell and ignores the recycled view, so the red colour set below
		// never carries over to another city.
		ViewHodler hodler = new ViewHodler();
		converView = LayoutInflater.from(context).inflate(
				R.layout.city_gridview_item, null);
		hodler.txt_name = (TextView) converView.findViewById(R.id.name);
		hodler.tv_size = (TextView) converView.findViewById(R.id.tv_size);
		hodler.rel_bg=(RelativeLayout) converView.findViewById(R.id.rel_bg);
		
		converView.setTag(hodler);
		Map<String, String> map = list.get(position % list.size());
		
		hodler.tv_size.setText(map.get("shop_size"));
		hodler.txt_name.setText(map.get("city_name"));
		// Compares by exact string, so current_city must be non-null and spelled exactly as the
		// map's city_name.
		if (current_city.equals(map.get("city_name"))) {
			hodler.txt_name.setTextColor(context.getResources().getColor(
					R.color.red2));
		}
		
		final String city_name=map.get("city_name");
		final String city_id=map.get("city_id");
		hodler.rel_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first argument tags the update as coming from this grid, and the fourth is
				// passed empty.
				listener.upData("LBS", city_id, city_name, "");
			}
		});
		return converView;
	}

	static class ViewHodler {
		TextView txt_name;
		TextView tv_size;
		RelativeLayout rel_bg;
	}

	
}
