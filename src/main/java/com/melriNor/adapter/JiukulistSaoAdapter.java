/*
 * Binds scan-history entries, each a map of strings, into jiukulistsao_item rows. Each row shows
 * the wine name, comment count, scan time, region, average score as text and as stars, and a
 * remote image. Like the other list adapters, it inflates a row only when no recycled view is
 * given and keeps the row's child views in a ViewHodler stored as the tag. setDataChanged and
 * setDataChanged2 swap in a new list and trigger a redraw.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class JiukulistSaoAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;

	public JiukulistSaoAdapter(List<Map<String, String>> list, Context context) {
		this.context = context;
		this.list = list;
		// A single ImageLoader serves all rows of this adapter.
		mImageLoader = new ImageLoader(context);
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
					R.layout.jiukulistsao_item, null);
			hodler = new ViewHodler();
			hodler.imageView = (ImageView) converView
					.findViewById(R.id.jiukulistsao_image);
			hodler.txt_cname = (TextView) converView
					.findViewById(R.id.jiukulistsao_cname);
			hodler.txt_commend = (TextView) converView
					.findViewById(R.id.jiukulistsao_commend_count);
			hodler.txt_grade = (TextView) converView
					.findViewById(R.id.jiukulistsao_score_value);
			hodler.bar = (RatingBar) converView
					.findViewById(R.id.jiukulistsao_wineScore);
			hodler.txt_region=(TextView) converView.findViewById(R.id.jiukulistsao_region);
			hodler.txt_time=(TextView) converView.findViewById(R.id.jiukulistsao_time);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// Positions handed in are below getCount, so the modulo does not change the index: 0 % 5 =
		// 0.
		Map<String, String> map = list.get(position % list.size());
		hodler.txt_cname.setText(map.get("cname"));
		hodler.txt_commend.setText("评论：" + map.get("jp_count"));
		// Scan time and region are shown as stored; no formatting is applied.
		hodler.txt_time.setText(map.get("scan_time"));
		hodler.txt_region.setText(map.get("region"));
		// "0" hides the score text without collapsing its space. Any other value must parse as a
		// float for the rating bar below: "9" gives 4.5 stars.
		if (map.get("jp_avg_score").equals("0")) {
			hodler.txt_grade.setVisibility(View.INVISIBLE);
		} else {
			hodler.txt_grade.setVisibility(View.VISIBLE);
			hodler.txt_grade.setText(map.get("jp_avg_score") + "分");
		}
		// the score is out of 10, the rating bar shows 5 stars
		hodler.bar.setRating((Float.parseFloat(map.get("jp_avg_score")) / 2));
		// Resetting to the default picture first keeps a recycled row from showing the previous
		// entry's image until the new one arrives.
		hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);
		return converView;
	}

	public void setDataChanged2(List<Map<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setDataChanged(List list) {
		// Replaces the reference, not the contents, then makes the list view re-query count and
		// rows.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Created once per inflated row and reused through the row's tag.
	 */
	static class ViewHodler {
		ImageView imageView;
		ImageView iv_shangou;
		TextView txt_cname;
		TextView txt_grade;
		TextView txt_commend;
		RatingBar bar;
		TextView txt_region;
		TextView txt_time;
	}
}
