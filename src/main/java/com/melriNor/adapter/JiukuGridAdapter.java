/*
 * Fills a grid with one text cell per map in the list and opens JiukuDetails when a cell is
 * tapped. The type given at construction decides which filter extra receives the tapped item's
 * "id", and every other filter is sent as "0". Rows are recycled by keeping a ViewHodler in each
 * view's tag.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.jiuku.JiukuDetails;

import java.util.List;
import java.util.Map;

public class JiukuGridAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String,String>> list;
	/**
	 * Compared against "fenlei", "country", "pinzhong" and "france". Any other value leaves the
	 * intent with only the "temp" extra.
	 */
	private String type;
	public JiukuGridAdapter(List<Map<String,String>> list,String type,Context context) {
		this.context=context;
		this.list=list;
		this.type=type;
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

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler=null;
		// A row is inflated and its holder attached as the tag only when no recycled view is
		// passed in. Otherwise the holder is read back from the tag, so findViewById is not
		// repeated.
		if (converView==null) {
			hodler=new ViewHodler();
		converView=LayoutInflater.from(context).inflate(R.layout.jiuku_gridview_item, null);
		hodler.txt_name=(TextView) converView.findViewById(R.id.name);
	converView.setTag(hodler);}
		else{
			hodler=(ViewHodler) converView.getTag();
		}
		// The modulo keeps the index inside the list. A position below the size, such as 3 of 10,
		// is left unchanged.
		final Map<String,String> map=list.get(position%list.size());
		final String id=map.get("id");
		final String name=map.get("cname");
		hodler.txt_name.setText(name);
	

	
		converView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,JiukuDetails.class);
				// Each branch puts all six filter extras, so the details screen gets a value for
				// every filter, with "0" for the filters not chosen.
				if (type.equals("fenlei")) {
					intent.putExtra("from", "fenlei");
					intent.putExtra("fenlei", id);
					intent.putExtra("country", "0");
					intent.putExtra("price", "0");
					intent.putExtra("pinzhong", "0");
					intent.putExtra("sort", "0");
					intent.putExtra("france", "0");
				}
				else if(type.equals("country")){
					intent.putExtra("from", "country");
					intent.putExtra("fenlei", "0");
					intent.putExtra("country", id);
					intent.putExtra("price", "0");
					intent.putExtra("france", "0");
					intent.putExtra("pinzhong", "0");
					intent.putExtra("sort", "0");
				}
					else if(type.equals("pinzhong")){
						intent.putExtra("from", "pinzhong");
						intent.putExtra("fenlei", "0");
						intent.putExtra("country", "0");
						intent.putExtra("price", "0");
						intent.putExtra("france", "0");
						intent.putExtra("pinzhong", id);
						intent.putExtra("sort", "0");
						}
						else if(type.equals("france")){
							intent.putExtra("from", "france");
							intent.putExtra("fenlei", "0");
							// In the france branch the country extra is fixed to "14" and the
							// tapped id goes into "france".
							intent.putExtra("country", "14");
							intent.putExtra("price", "0");
							intent.putExtra("france",id);
							intent.putExtra("pinzhong", "0");
							intent.putExtra("sort", "0");
							
							}
				
				
              // A tap on an item whose id is "-1" starts nothing.
              if (!"-1".equals(id)) {
            	  intent.putExtra("temp", name);
                  context.startActivity(intent);
			}
				

				
			}

		});
		
		return converView;
	}

}
