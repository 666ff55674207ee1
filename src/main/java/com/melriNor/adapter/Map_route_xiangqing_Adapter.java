/*
 * Lists installed applications, given as InstalledApplicationInfo objects, as map_route_item rows
 * showing each app's name and icon. A Viewhold tag caches the two child views, so recycled rows
 * skip the lookups.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.InstalledApplicationInfo;

import java.util.ArrayList;

public class Map_route_xiangqing_Adapter extends BaseAdapter {
	/**
	 * This empty list is replaced by the constructor's argument, so the constructor's list is the
	 * one shown.
	 */
	private ArrayList<InstalledApplicationInfo> list = new ArrayList<InstalledApplicationInfo>();
	private Context context;

	public Map_route_xiangqing_Adapter(Context context,
			ArrayList<InstalledApplicationInfo> list) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Wraps the index by list size, while getView indexes directly; for positions below
		// getCount both return the same entry.
		return list.get(position % list.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhold vd = null;
		if (convertView == null) {
			// Inflated with a null root, so the row is not attached to the parent here.
			convertView = View.inflate(context, R.layout.map_route_item, null);
			vd = new Viewhold();
			vd.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			vd.tv_name = (TextView) convertView.findViewById(R.id.text_);
			convertView.setTag(vd);

		} else {
			vd = (Viewhold) convertView.getTag();
		}
		InstalledApplicationInfo info = list.get(position);
		vd.tv_name.setText(info.getAppName());
		vd.img_icon.setImageDrawable(info.getAppIcon());
		return convertView;
	}

	public class Viewhold {
		public ImageView img_icon;
		public TextView tv_name;
	}

}
