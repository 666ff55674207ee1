/*
 * Shows search results from a list of maps in home_search_item rows. The tag passed to the
 * constructor sets the layout of every row. A tag of 1 shows the cname and fname keys on two
 * lines. Any other value shows the name key and hides the second line.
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

public class HomeSearchWineAdapter extends BaseAdapter{

	private List<Map<String, String>> list;
	private Context context;
	/**
	 * Fixed at construction, so one adapter never mixes the two row styles.
	 */
	private int tag;
	public HomeSearchWineAdapter(List<Map<String, String>> list,Context context,int tag){
		this.context=context;
		this.list=list;
		this.tag=tag;
	}
	
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if (converView==null) {
			hodler=new ViewHodler();
			converView=LayoutInflater.from(context).inflate(R.layout.home_search_item,null);
			hodler.txt_cname=(TextView)converView.findViewById(R.id.home_search_item_cname);
			hodler.txt_fname=(TextView)converView.findViewById(R.id.home_search_item_fname);
			converView.setTag(hodler);
		}else{
			hodler=(ViewHodler)converView.getTag();
		}
		
		// getCount equals the list size, so the modulo leaves each position unchanged.
		Map<String, String> map=list.get(position%list.size());
		
		if (tag==1) {
			hodler.txt_cname.setText(map.get("cname"));
			hodler.txt_fname.setText(map.get("fname"));
		}else {
			hodler.txt_cname.setText(map.get("name"));
			// GONE takes the fname line out of the layout instead of leaving a blank gap.
			hodler.txt_fname.setVisibility(View.GONE);
		}
		
		return converView;
	}

	
	static class ViewHodler{
		  TextView txt_cname;
		  TextView txt_fname;
	}
}
