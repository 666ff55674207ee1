/*
 * Supplies one row per map, showing a year and three score strings read from the keys year,
 * rp_score, ws_score and jr_score. Row views are inflated once and reused, with their four
 * TextViews cached in a ViewHodler stored as the view tag.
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

public class YsdWineDetailsScoreAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;


	public YsdWineDetailsScoreAdapter(List<Map<String, String>> list,
			Context context) {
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

		ViewHodler hodler;
		// A null converView means there is no recycled row, so the layout is inflated and its
		// TextViews cached; otherwise the holder comes back from the tag.
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(
					R.layout.winedetailscore_item, null);
			hodler.year = (TextView) converView.findViewById(R.id.year);
			hodler.rp = (TextView) converView.findViewById(R.id.rp);
			hodler.ws = (TextView) converView.findViewById(R.id.ws);
			hodler.jr = (TextView) converView.findViewById(R.id.jr);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position);
		hodler.year.setText(map.get("year"));
		
		// Scores are shown exactly as given, with no parsing or formatting.
		hodler.rp.setText(map.get("rp_score"));
		hodler.ws.setText(map.get("ws_score"));
		hodler.jr.setText(map.get("jr_score"));
		
		return converView;
	}


	static class ViewHodler {
		TextView year;
		TextView rp;
		TextView ws;
		TextView jr;
	}
}
