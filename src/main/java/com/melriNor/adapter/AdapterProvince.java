/*
 * Lists provinces from maps keyed province and city_size in a grid, with an optional selected
 * cell. The selected cell gets the city_choice background and red text once setSelectedPosition
 * has been called and the grid redrawn.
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

import java.util.List;
import java.util.Map;

public class AdapterProvince extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	/**
	 * -1 matches no position, so no province is highlighted at first.
	 */
	private int selectedPosition=-1;
	public AdapterProvince(List<Map<String, String>> list, Context context) {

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
		// A fresh cell is inflated every time, so styling from an earlier selection never lingers
		// on a recycled view.
		ViewHodler hodler = new ViewHodler();

		converView = LayoutInflater.from(context).inflate(
				R.layout.province_gridview_item, null);

		hodler.txt_name = (TextView) converView.findViewById(R.id.name);
		hodler.tv_size = (TextView) converView.findViewById(R.id.tv_size);
		hodler.rel_bg=(RelativeLayout) converView.findViewById(R.id.rel_bg);
		converView.setTag(hodler);
		
		Map<String, String> map = list.get(position % list.size());
		
		// Only the selected cell is restyled; the others keep the layout's default look.
		if(selectedPosition==position){
			hodler.rel_bg.setBackgroundResource(R.drawable.city_choice);
			hodler.txt_name.setTextColor(context.getResources().getColor(R.color.red2));
		}
		
		
		hodler.txt_name.setText(map.get("province"));
		hodler.tv_size.setText(map.get("city_size"));
		return converView;
	}

	static class ViewHodler {
		public TextView txt_name;
		public TextView tv_size;
		public RelativeLayout rel_bg;
	}

	
	  /**
	   * Does not notify the adapter; the caller must trigger a redraw for the highlight to move.
	   */
	  public void setSelectedPosition(int position){    
	      	selectedPosition=position;  
	  } 
}
