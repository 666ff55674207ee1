/*
 * Shows score rows that each hold a year and three score texts. Each list element is a
 * LinkedHashMap whose single key is the year and whose value maps "1", "2" and "3" to scores. Rows
 * are displayed in reverse list order, and recycled views reuse their cached TextViews through a
 * ViewHodler tag.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WineDetailsScoreAdapter extends BaseAdapter {
	private Context context;
	private List<LinkedHashMap<String, HashMap<String, String>>> list;

	public WineDetailsScoreAdapter(
			List<LinkedHashMap<String, HashMap<String, String>>> list,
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
		ViewHodler hodler = null;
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

		// The order is reversed: with 3 elements, position 0 shows index 2 and position 2 shows
		// index 0.
		LinkedHashMap<String, HashMap<String, String>> map = list.get(list
				.size()
				- position - 1);
		// keySet().toString() gives "[K]" for a single key K, and dropping the first and last
		// characters leaves K. With more than one key the joined string matches no key, map_score
		// is null, and the next lines throw NullPointerException.
		String year = map.keySet().toString();
		year = year.substring(1, year.length() - 1);
		hodler.year.setText(year);

		Map<String, String> map_score = map.get(year);
		// Scores "1", "2" and "3" go to rp, ws and jr in that order. A missing key leaves that
		// TextView empty.
		hodler.rp.setText(map_score.get("1"));
		hodler.ws.setText(map_score.get("2"));
		hodler.jr.setText(map_score.get("3"));
		return converView;
	}

	static class ViewHodler {
		TextView year;
		TextView rp;
		TextView ws;
		TextView jr;
	}

}
