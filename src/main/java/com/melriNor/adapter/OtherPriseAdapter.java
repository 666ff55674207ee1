/*
 * Binds a list of string maps to list rows that show an avatar, a nickname, a relative time and a
 * content line. A ViewHolder stored in each row's tag carries the child views across recycling.
 * Tapping a row checks the network first. It then either shows a toast for an entry whose content
 * holds the deleted-topic marker, or opens Testnote_WineDetail with the entry's jp_id.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.util.AtUtil;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class OtherPriseAdapter extends BaseAdapter {
	Context context;
	List<Map<String, String>> list;
	/**
	 * Caches the four child views found once per inflated row; it is kept in the row's tag so a
	 * recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView tView_name;
		TextView tView_time;
		TextView tView_content;
	}
	ImageLoader loader;
	AtUtil atUtil;
	public OtherPriseAdapter(Context context , List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
		atUtil = new AtUtil(context);
	}
	@Override
	public int getCount() {
		
		// A null list is shown as an empty list instead of failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_other_priseview_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_otherprise_header);
			holder.tView_name = (TextView) convertView.findViewById(R.id.textView_personal_otherprise_name);
			holder.tView_time = (TextView) convertView.findViewById(R.id.textView_personal_otherprise_time);
			holder.tView_content = (TextView) convertView.findViewById(R.id.textview_personal_otherprise_content);
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Final so the click listener below can capture it; a new listener is set on every bind,
		// so a recycled row always opens the entry it currently shows.
		final Map<String , String> map = list.get(position);
		loader.DisplayImage(map.get("avatar_filename"), holder.imageView, false);
		holder.tView_name.setText(map.get("nickname"));
		String time = Tools.distanceBetweenCurren(map.get("create_time"));
		holder.tView_time.setText(time);
		String text = map.get("content");
		// Content holding the deleted-topic marker is shown as it is; any other content gets the
		// "我的酒评:" prefix and is rendered through AtUtil.setViewText with null as its first
		// argument.
		if (text.contains("该主题内容已被删除")) {
			holder.tView_content.setText(text);
		}else {
			text = "我的酒评:"+text;
			atUtil.setViewText(null, text, holder.tView_content);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A return value of 0 from Tools.IsNetWork counts as no connection: only a toast
				// is shown and nothing is opened.
				int has = Tools.IsNetWork(context);
				if (has==0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				}else {
					// The marker is checked again at click time on the captured map, so deleted
					// entries never reach the detail screen.
					if (map.get("content").contains("该主题内容已被删除")) {
						Tools.setToast(context, "该主题内容已被删除!");
					}else {
						Intent it = new Intent(context,Testnote_WineDetail.class);
						it.putExtra("id", map.get("jp_id"));
						context.startActivity(it);
					}
						
        		}
				
			}
		});
		
		return convertView;
	}
	
	
}
