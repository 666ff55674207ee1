/*
 * Shows WineInfo search results with a main name line and a second line filled from
 * getWine_e_name, reusing rows through the Viewhold kept in the view tag. The tag fixed at
 * construction chooses which getter fills the main line.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.WineInfo;

import java.util.List;

public class Newtestnote_searchAdapter extends BaseAdapter {
	private Context context;
	private List<WineInfo> list;
	private String tag;

	public Newtestnote_searchAdapter(Context ctx, List<WineInfo> list,String tag) {
		this.context = ctx;
		this.list = list;
		this.tag=tag;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView,  ViewGroup parent) {
		Viewhold vd = null;
		if (convertView == null) {
			vd = new Viewhold();
			convertView = (LinearLayout) View.inflate(context,R.layout.newtest_seach_item, null);
			vd.name=(TextView)convertView.findViewById(R.id.name);
			vd.ename=(TextView)convertView.findViewById(R.id.ename);
			convertView.setTag(vd);
		}else {
			vd = (Viewhold) convertView.getTag();
		}
		// The bound entry is kept in the holder so it can be read back from the row's tag.
		vd.infro = list.get(position%list.size());
		// "ch" and the empty tag take the main line from getWine_name, while "en" takes it from
		// getWine_e_name.
		if (tag.equals("ch")) {
			if (vd.infro.getWine_name().equals("")) {
				list.remove(position);
			}else {
				vd.name.setText(vd.infro.getWine_name());
			}
		}else if (tag.equals("en")) {
			if (vd.infro.getWine_e_name().equals("")) {
				list.remove(position);
				return null;
			}else {
				vd.name.setText(vd.infro.getWine_e_name());
			}
		}else if (tag.equals("")) {
			vd.name.setText(vd.infro.getWine_name());
		}
		
		// The second line is set from getWine_e_name on every path that reaches this point,
		// whatever the tag.
		vd.ename.setText(vd.infro.getWine_e_name());
		return convertView;

	}


	public class Viewhold {
		WineInfo infro;
		public TextView name,ename;
	}

}
