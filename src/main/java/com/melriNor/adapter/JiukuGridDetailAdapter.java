/*
 * Fills the filter grid of JiukuDetails, shows each map's "cname", and draws the cell whose "id"
 * equals the constructor's id as selected. Every tap is passed to the GridViewListener through
 * upData. The item named 法国 has its own backgrounds. Tapping it shows the host's France view, and
 * tapping any other cell hides that view. textView_histroy joins rendering and clicks: getView
 * stores the selected cell there, and the 法国 click resets it.
 */
package com.melriNor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.jiuku.JiukuDetails;
import com.melriNor.util.GridViewListener;

import java.util.List;
import java.util.Map;

public class JiukuGridDetailAdapter extends BaseAdapter{
	JiukuDetails context;
	private List<Map<String,String>> list;
	private String type;
	GridViewListener listener;
	String id;
	public JiukuGridDetailAdapter(List<Map<String,String>> list,JiukuDetails context,GridViewListener listener,String type,String id) {
		this.context=context;
		this.list=list;
		this.type=type;
		this.listener=listener;
		this.id=id;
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

	class ViewHodler{
		TextView txt_name;
	
	}
	/**
	 * One field shared by all rows. When several rows are bound, it keeps the most recent cell
	 * whose id matched.
	 */
	TextView textView_histroy=null;
	TextView textView_press=null;
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores the passed view, so each holder and listener
		// is new.
		final ViewHodler hodler=new ViewHodler();
		
		converView=LayoutInflater.from(context).inflate(R.layout.jiuku_gridview_item2, null);
		hodler.txt_name=(TextView) converView.findViewById(R.id.name);
		Map<String,String> map=list.get(position%list.size());
		hodler.txt_name.setText(map.get("cname"));
		
		if ("法国".equals(map.get("cname"))) {
			hodler.txt_name.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gridview_item_button_france_bg));
		}else {
			hodler.txt_name.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gridview_item_button_bg1));
		}
		// A selected cell's background replaces the one set just above: the 法国 or the generic
		// pressed drawable, with red text.
		if (id.equals(map.get("id"))) {
			if ("法国".equals(map.get("cname"))) {
				hodler.txt_name.setBackgroundResource(R.drawable.jiuku_fance_normal);
			}else{
				hodler.txt_name.setBackgroundResource(R.drawable.btn_jiuku_select_press2);
			}
			
			hodler.txt_name.setTextColor(context.getResources().getColor(R.color.red2));
			textView_histroy=	hodler.txt_name;
		}
		final String data=map.get("id");
		final String name=map.get("cname");
		
		hodler.txt_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (name.equals("法国")) {
					// reset the previously selected item, if any
					if (textView_histroy!=null) {
						textView_histroy.setBackgroundResource(R.drawable.gridview_item_button_bg1);
						textView_histroy.setTextColor(context.getResources().getColor(R.color.contenttext2));
					}
					hodler.txt_name.setBackgroundResource(R.drawable.jiuku_fance_select);
					hodler.txt_name.setTextColor(context.getResources().getColor(R.color.red2));
					context.getFranceView().setVisibility(View.VISIBLE);
					// Both branches pass the id, the adapter's type, and the name twice to upData.
					listener.upData(data, type, name, name);
				}else{
					context.getFranceView().setVisibility(View.GONE);
					listener.upData(data, type, name, name);	
				}
				
				
			

			}
		});
		
		return converView;
	}

}
