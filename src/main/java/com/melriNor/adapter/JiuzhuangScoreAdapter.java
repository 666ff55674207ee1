/*
 * Shows per-vintage critic scores. Each list entry maps one year string to a list of score maps,
 * and each row prints the year plus the rp, ws and jr values from the first two maps. Rows run in
 * reverse list order: with three entries, position 0 reads index 2 and position 2 reads index 0.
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

public class JiuzhuangScoreAdapter extends BaseAdapter {
	private List<Map<String, List<Map<String, String>>>> list;
	private Context context;

	public JiuzhuangScoreAdapter(
			List<Map<String, List<Map<String, String>>>> list, Context context) {
		this.context = context;
		// Held by reference; the row order is computed from its current size each time a row is
		// bound.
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
					R.layout.jiuzhuangscore_item, null);
			hodler = new ViewHodler();
			hodler.year = (TextView) converView.findViewById(R.id.year);
			hodler.rp1 = (TextView) converView.findViewById(R.id.rp1);
			hodler.rp2 = (TextView) converView.findViewById(R.id.rp2);
			hodler.ws1 = (TextView) converView.findViewById(R.id.ws1);
			hodler.ws2 = (TextView) converView.findViewById(R.id.ws2);
			hodler.jr1 = (TextView) converView.findViewById(R.id.jr1);
			hodler.jr2 = (TextView) converView.findViewById(R.id.jr2);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// items are shown in reverse order
		Map<String, List<Map<String, String>>> map = list.get(list.size() - 1
				- position);
		// each map holds a single year key; strip the brackets of the key set's string form
		String year = map.keySet().toString();
		// E.g. the key set prints as "[2005]", which becomes "2005" and is then used to look up
		// that year's score list.
		year = year.substring(1, year.length() - 1);
		List<Map<String, String>> list_map = map.get(year);
		// The score list must hold at least two maps; the first column reads index 0 and the
		// second column reads index 1.
		Map<String, String> map_score1 = list_map.get(0);
		Map<String, String> map_score2 = list_map.get(1);
		// A year key of "0" is displayed as NOYEAR instead of a number.
		if (year.equals("0")) {
			hodler.year.setText("NOYEAR");
		} else {
			hodler.year.setText(year);
		}
		hodler.rp1.setText(map_score1.get("rp"));
		hodler.ws1.setText(map_score1.get("ws"));
		hodler.rp2.setText(map_score2.get("rp"));
		hodler.ws2.setText(map_score2.get("ws"));
		hodler.jr1.setText(map_score1.get("jr"));
		hodler.jr2.setText(map_score2.get("jr"));
		return converView;
	}

	static class ViewHodler {
		TextView year;

		TextView rp1;
		TextView ws1;
		TextView jr1;
		TextView rp2;
		TextView ws2;
		TextView jr2;
	}
}
