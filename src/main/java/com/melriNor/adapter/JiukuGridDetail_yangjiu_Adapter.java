/*
 * Fills the filter grid of JiukuDetails_yangjiu with each map's "cname" and passes every tap to
 * the GridViewListener. The cell whose "id" matches the constructor's id is drawn as selected.
 */
package com.melriNor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.jiuku.JiukuDetails_yangjiu;
import com.melriNor.util.GridViewListener;

import java.util.List;
import java.util.Map;

public class JiukuGridDetail_yangjiu_Adapter extends BaseAdapter{
	JiukuDetails_yangjiu context;
	private List<Map<String,String>> list;
	private String type;
	GridViewListener listener;
	String id;
	public JiukuGridDetail_yangjiu_Adapter(List<Map<String,String>> list,JiukuDetails_yangjiu context,GridViewListener listener,String type,String id) {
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

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// Each call inflates its own row and ignores the passed view, so no holder is reused.
		final ViewHodler hodler=new ViewHodler();
		converView=LayoutInflater.from(context).inflate(R.layout.jiuku_gridview_item2, null);
		hodler.txt_name=(TextView) converView.findViewById(R.id.name);
		
		Map<String,String> map=list.get(position%list.size());
		hodler.txt_name.setText(map.get("cname"));
			// The default background is set on every cell. Only a cell whose map id equals the
			// adapter's id then gets the pressed background and red text. For example, with id
			// "2", only the row holding id "2" changes.
			hodler.txt_name.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gridview_item_button_bg1));
	
		if (id.equals(map.get("id"))){
		
			
				hodler.txt_name.setBackgroundResource(R.drawable.btn_jiuku_select_press2);
		
		
			hodler.txt_name.setTextColor(context.getResources().getColor(R.color.red2));
			
		}
		final String data=map.get("id");
		final String name=map.get("cname");
		
		hodler.txt_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// Hands upData the tapped id, the type, and the name twice. The handler itself
					// leaves the cell looks alone.
					listener.upData(data, type, name, name);	
			
				}
				
				
			

			});
		
		return converView;
	}

}
