/*
 * Shows WineInfo search results with one name per row, reusing rows through the Viewhold kept in
 * the view tag. The tag string fixed at construction decides which name getter fills the row.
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

public class Newtestnote_addsearchAdapter extends BaseAdapter {
	private Context context;
	private List<WineInfo> list;
	private String tag;

	public Newtestnote_addsearchAdapter(Context ctx, List<WineInfo> list,String tag) {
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
			convertView = (LinearLayout) View.inflate(context,R.layout.newtest_addseach_item, null);
			vd.name=(TextView)convertView.findViewById(R.id.name);
			convertView.setTag(vd);
		}else {
			vd = (Viewhold) convertView.getTag();
		}
		// The bound entry is stored in the holder, so it can be read back later from the row's
		// tag.
		vd.infro = list.get(position%list.size());
		// "ch" shows getWine_name and "en" shows getWine_e_name. With any other tag the text is
		// left as the reused or freshly inflated row had it.
		if (tag.equals("ch")) {
			vd.name.setText(vd.infro.getWine_name());
		}else if (tag.equals("en")) {
			vd.name.setText(vd.infro.getWine_e_name());
		}
		return convertView;

	}


	public class Viewhold {
		WineInfo infro;
		public TextView name;
	}

}
