/*
 * Shows JiuZhuangDetailInfo objects as jiuzhuanglist_item rows with their cname and fname. A row's
 * two TextViews are looked up once when it is inflated and cached in a ViewHodler tag, so recycled
 * rows are filled without new lookups.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;

import java.util.List;

public class JiuzhuangListAdapter extends BaseAdapter {
	private List<JiuZhuangDetailInfo> list;
	private Context context;

	public JiuzhuangListAdapter(List<JiuZhuangDetailInfo> list, Context context) {
		this.context = context;
		// No copy of the list is made; later changes by the caller show up once the list view
		// redraws.
		this.list = list;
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
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.jiuzhuanglist_item, null);
			hodler = new ViewHodler();
			hodler.cname = (TextView) converView.findViewById(R.id.cname);
			hodler.fname = (TextView) converView.findViewById(R.id.fname);

			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// Positions stay below getCount, so the modulo returns the same index, e.g. 4 % 6 = 4.
		JiuZhuangDetailInfo info = list.get(position % list.size());
		hodler.cname.setText(info.getCname());
		hodler.fname.setText(info.getFname());
		// Only the two name fields are set; nothing else in the info object is displayed.
		return converView;
	}

	static class ViewHodler {
		TextView cname;

		TextView fname;
	}
}
