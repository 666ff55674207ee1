/*
 * Feeds a list of MoreSoftInfo entries into moreline rows that show an image, a title and a
 * shortened description. A row is inflated only when no recycled view is passed in, and its child
 * views are cached in a Viewhold kept as the view's tag. Every call rebinds the text and the
 * image, and one ImageLoader is shared by all rows.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.MoreSoftInfo;
import com.melriNor.util.ImageLoader;

import java.util.List;

/**
 * 更多界面主动推荐列表适配器
 */
public class SoftAdapter extends BaseAdapter {

	private Context context;
	private List<MoreSoftInfo> list;
	private SoftAdapter self;
	private ImageLoader mimageload;

	public SoftAdapter(Context context, List<MoreSoftInfo> list) {
		this.context = context;
		this.list = list;
		self=this;
		mimageload = new ImageLoader(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhold hd=null;
		if (convertView == null) {
			hd = new Viewhold();
			convertView = (LinearLayout) View.inflate(context,
					R.layout.moreline, null);
			hd.imageView = (ImageView) convertView.findViewById(R.id.soft_img);
			hd.textView01 = (TextView) convertView.findViewById(R.id.soft_title);
			hd.textView02 = (TextView) convertView.findViewById(R.id.soft_des);
			convertView.setTag(hd);
		} else {
			hd = (Viewhold) convertView.getTag();
		}
		// The holder keeps the bound entry. getCount returns list.size(), so position is already
		// below the size and the modulo leaves it unchanged.
		hd.infro = list.get(position % list.size());
		hd.textView01.setText(hd.infro.getName());
		// Descriptions longer than 50 characters are cut to their first 44 plus "...". For
		// example, 60 characters are shown as 44 and "...", and 50 or fewer are shown whole.
		if(hd.infro.getContent().length()>50){
			hd.textView02.setText(hd.infro.getContent().substring(0, 44)+"...");
		}else{
			hd.textView02.setText(hd.infro.getContent());
		}
		
		if (!hd.infro.getPath().equals("")) {
			mimageload.DisplayImage(hd.infro.getPath(),
					hd.imageView, false);
		} else {
			// Clearing the drawable stops a recycled row from keeping the previous entry's image
			// when this entry has an empty path.
			hd.imageView.setImageDrawable(null);
		}
		return convertView;
	}

	public class Viewhold {
		ImageView imageView;
		TextView textView01;
		TextView textView02;
		MoreSoftInfo infro;
	}

}
