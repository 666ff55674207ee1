/*
 * Binds records into rows of the same jiukudetail_item layout used by RecomendListAdapter, filling
 * only the name, package-shop count, price and image. The rating bar is hidden on every bind, and
 * the fromwhere and searchKeyWords constructor arguments are not kept. Row views are reused
 * through a ViewHodler cached as the view tag. changeItem edits the held list in place while
 * setDataChanged replaces it, and both notify the list to redraw.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class RecomendListAdapter_baijiu extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;

	public RecomendListAdapter_baijiu(List<Map<String, String>> list, Context context,
									  String fromwhhere,String searchKeyWords) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if (converView == null) {
			hodler = new ViewHodler();
			// Inflated with a null parent, so the row is not attached here; the ListView attaches
			// the returned view itself.
			converView = LayoutInflater.from(context).inflate(
					R.layout.jiukudetail_item, null);
			hodler.imageView = (ImageView) converView
					.findViewById(R.id.jiuku_item_image);
			hodler.txt_cname = (TextView) converView
					.findViewById(R.id.jiuku_item_txt_cname);
			hodler.txt_fname = (TextView) converView
					.findViewById(R.id.jiuku_item_txt_fname);
			hodler.txt_price = (TextView) converView
					.findViewById(R.id.jiuku_item_txt_price);
			hodler.txt_commend = (TextView) converView
					.findViewById(R.id.jiuku_item_txt_commend_count);
			hodler.txt_grade = (TextView) converView
					.findViewById(R.id.jiuku_item_txt_score_value);
			hodler.bar = (RatingBar) converView
					.findViewById(R.id.testnote_wineScore);

			hodler.lin_tc_shops = (LinearLayout) converView.findViewById(R.id.lin_tc_shops);//套餐酒店

			hodler.tv_tc_shop_count = (TextView) converView.findViewById(R.id.tv_tc_shop_count);



			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position
				% list.size());
		// Names over 21 characters are cut to their first 18 plus "...", e.g. 24 characters become
		// 21 shown.
		if (map.get("cname").length() > 21) {
			String s = map.get("cname").substring(0, 18);
			hodler.txt_cname.setText(s + "...");
		} else {
			hodler.txt_cname.setText(map.get("cname"));
		}

		// Set on every bind, so the layout's rating bar never appears for these rows.
		hodler.bar.setVisibility(View.INVISIBLE);

		// A count of "0" hides the package-shop block; any other value shows it with that count.
		if (map.get("tc_shop_count").equals("0")) {
			hodler.lin_tc_shops.setVisibility(View.GONE);
		} else{
			hodler.lin_tc_shops.setVisibility(View.VISIBLE);
			hodler.tv_tc_shop_count.setText(map.get("tc_shop_count"));
		}

		// An empty or "0" price shows a fixed placeholder text.
		if (map.get("price").equals("") || map.get("price").equals("0")) {
			hodler.txt_price.setText("暂无");
		} else {
			hodler.txt_price.setText(map.get("price"));
		}

		// The default picture goes in first so a reused row does not keep the previous record's
		// image while the loader fetches this one.
		hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);
		final String wine_id = map.get("id");

		return converView;
	}

	/**
	 * Type "refresh" clears and refills the held list object itself; any other type appends, so
	 * the same list grows across pages.
	 */
	public void changeItem(List<Map<String, String>> list_new, String type) {
		if (type.equals("refresh")) {
			this.list.clear();
			this.list.addAll(list_new);
		} else {
			this.list.addAll(list_new);
		}
		this.notifyDataSetChanged();

	}

	/**
	 * Replaces the list reference, so later changeItem calls edit childList itself.
	 */
	public void setDataChanged(List childList) {
		this.list = childList;
		notifyDataSetChanged();
	}

	static class ViewHodler {
		ImageView imageView;
		TextView txt_cname;
		TextView txt_fname;
		TextView txt_price;
		TextView txt_year;
		TextView txt_commend;
		TextView txt_grade;

		TextView tv_tc_shop_count;

		LinearLayout lin_tc_shops;

		RatingBar bar;
	}
}
