/*
 * Binds a list of string maps, one per wine, into jiukulist_item rows for a ListView: name,
 * comment count, lowest shop price, average score as text and as stars, and a remote image.
 * getView inflates a row only when no recycled view is offered and caches its child views in a
 * ViewHodler stored as the view's tag, so reused rows skip findViewById. setDataChanged and
 * setDataChanged2 replace the whole backing list and ask the list view to redraw.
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

public class JiukulistAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;

	public JiukulistAdapter(List<Map<String, String>> list, Context context) {
		this.context = context;
		this.list = list;
		// One ImageLoader per adapter, shared by every row this adapter binds.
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
					R.layout.jiukulist_item, null);
			hodler = new ViewHodler();
			hodler.imageView = (ImageView) converView
					.findViewById(R.id.jiukulist_image);
			hodler.txt_cname = (TextView) converView
					.findViewById(R.id.jiukulist_cname);
			hodler.txt_price = (TextView) converView
					.findViewById(R.id.jiukulist_price);
			hodler.txt_commend = (TextView) converView
					.findViewById(R.id.jiukulist_commend_count);
			hodler.txt_grade = (TextView) converView
					.findViewById(R.id.jiukulist_score_value);
			hodler.bar = (RatingBar) converView
					.findViewById(R.id.jiukulist_wineScore);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// The list view asks only for positions below getCount, so the modulo leaves the index
		// unchanged (e.g. 3 % 10 = 3).
		Map<String, String> map = list.get(position % list.size());
		hodler.txt_cname.setText(map.get("cname"));
		hodler.txt_commend.setText("评论：" + map.get("jp_count"));
		// Both "" and "0" count as no known price and show the placeholder text; the key must be
		// present, because equals is called on its value.
		if (!map.get("shop_min_price").equals("")
				&& !map.get("shop_min_price").equals("0")) {
			hodler.txt_price.setText(map.get("shop_min_price"));
		} else {
			hodler.txt_price.setText("暂无");
		}
		// A "0" score hides the text with INVISIBLE, which keeps its space so the row layout does
		// not shift. The same string feeds the rating bar below, so it must parse as a float:
		// "7.6" becomes 3.8 stars.
		if (map.get("jp_avg_score").equals("0")) {
			hodler.txt_grade.setVisibility(View.INVISIBLE);
		} else {
			hodler.txt_grade.setVisibility(View.VISIBLE);
			hodler.txt_grade.setText(map.get("jp_avg_score") + "分");
		}
		// the score is out of 10, the rating bar shows 5 stars
		hodler.bar.setRating((Float.parseFloat(map.get("jp_avg_score")) / 2));
		// The default picture is set first, so a recycled row does not show the previous wine's
		// image while the new one loads.
		hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);
		return converView;
	}

	public void setDataChanged2(List<Map<String, String>> list) {
		this.list = list;
		// notifyDataSetChanged makes the list view call getCount and getView again against the new
		// list.
		notifyDataSetChanged();
	}

	public void setDataChanged(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Filled once when a row is inflated and kept in that row's tag for later reuse.
	 */
	static class ViewHodler {
		ImageView imageView;
		ImageView iv_shangou;
		TextView txt_cname;
		TextView txt_price;
		TextView txt_grade;
		TextView txt_commend;
		RatingBar bar;
	}
}
