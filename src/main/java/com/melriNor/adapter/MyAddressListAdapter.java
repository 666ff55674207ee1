/*
 * Binds address records, each a string map, to rows of an address list. getView inflates the row
 * layout only when no recycled view is given, and caches its three child views in a ViewHolder
 * stored as the view's tag. It then fills the name and phone, the joined address and a
 * default-address marker from the map at that position.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyAddressListAdapter extends BaseAdapter
{
	Context context;
	List<Map<String, String>> list;
	ImageLoader loader;
	public MyAddressListAdapter(Context context, List<Map<String, String>> list )
	{
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view asks for no rows.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position )
	{
		return 0;
	}
	
	/**
	 * Holds the row's child views so a recycled row skips findViewById; it is attached with setTag
	 * and read back with getTag.
	 */
	static class ViewHolder
	{
		
		ImageView imageView_default;
		
		TextView tView_name;

		TextView tView_address;	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent )
	{
		ViewHolder vh;
		if( convertView == null ) 
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_address_list_item, null);
			vh.imageView_default = (ImageView) convertView.findViewById(R.id.imageView_my_address_list_item_default);
			vh.tView_name = (TextView) convertView.findViewById(R.id.textview_my_address_list_item_name);
			vh.tView_address = (TextView) convertView.findViewById(R.id.textview_my_address_list_item_address);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = list.get(position);
		// Joins two fields with a hyphen; for example, name A and phone 5 give "A-5".
		String nameStr = map.get("name")+"-"+map.get("phone");
		
		vh.tView_name.setText(nameStr);
		
		// The four parts are joined with no separator, province first and street address last.
		vh.tView_address.setText(map.get("loc_province")+map.get("loc_city")+map.get("loc_country")+map.get("address"));
		
		String isDefault = map.get("default");
		// Only the value "1" marks the default address, and INVISIBLE keeps the marker's space in
		// the layout.
		if ( isDefault.equals("1") ) {
			vh.imageView_default.setVisibility(View.VISIBLE);
		}
		else {
			vh.imageView_default.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
