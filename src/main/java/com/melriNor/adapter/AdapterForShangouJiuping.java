/*
 * Builds one recycled row per review map, showing the reviewer's avatar, nickname, time, purchase
 * price, vintage, text with smileys and a star score. It is a read-only variant: there are no
 * click handlers and no wine name or reply fields. The holder is stored in each view's tag so that
 * recycled rows skip the lookups.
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
import com.melriNor.util.SmileyParser;

import java.util.List;
import java.util.Map;

public class AdapterForShangouJiuping extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	ImageLoader mImageLoader;

	public AdapterForShangouJiuping(Context context,
			List<Map<String, String>> list) {
		this.context = context;

		mImageLoader = new ImageLoader(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		// Child views are looked up only when a row is first inflated; recycled rows get them back
		// from the tag.
		if (converView == null) {
			hodler = new ViewHodler();

			converView = LayoutInflater.from(context).inflate(
					R.layout.shangou_jiuping_item, null);
			hodler.imageView = (ImageView) converView
					.findViewById(R.id.shangou_userhead);
			hodler.txt_nickname = (TextView) converView
					.findViewById(R.id.shangou_username);
			hodler.txt_time = (TextView) converView
					.findViewById(R.id.shangou_time);
			hodler.txt_price = (TextView) converView
					.findViewById(R.id.shangou_winePrice);
			hodler.txt_price_value = (TextView) converView
					.findViewById(R.id.shangou_winePrice_value);
			hodler.txt_year = (TextView) converView
					.findViewById(R.id.shangou_wineYear);
			hodler.txt_content = (TextView) converView
					.findViewById(R.id.shangou_info);
			hodler.bar = (RatingBar) converView
					.findViewById(R.id.shangou_wineScore);

			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}

		Map<String, String> map = list.get(position % list.size());

		mImageLoader.DisplayImage(map.get("user_pic"), hodler.imageView, false);
		hodler.txt_nickname.setText(map.get("user_nickname"));
		hodler.txt_time.setText(map.get("jp_time"));

		// Hides both price views when the price is empty, "无" or "0"; otherwise shows the label
		// with "¥" before the value, for example "¥99". Both branches set the visibility, so a
		// recycled row never keeps the previous row's state.
		if (!map.get("jp_wine_price").equals("")
				&& !map.get("jp_wine_price").equals("无")
				&& !map.get("jp_wine_price").equals("0")) {
			hodler.txt_price.setVisibility(View.VISIBLE);
			hodler.txt_price_value.setVisibility(View.VISIBLE);
			hodler.txt_price.setText("入手价:");
			hodler.txt_price_value.setText("¥" + map.get("jp_wine_price"));
		} else {
			hodler.txt_price.setVisibility(View.GONE);
			hodler.txt_price_value.setVisibility(View.GONE);
		}

		hodler.txt_year.setText("年份：" + map.get("jp_wine_year"));

		// The text is replaced only for non-empty content, after emoticon codes are converted to
		// spans.
		if (!map.get("jp_content").equals("")) {
			hodler.txt_content.setText(SmileyParser.getInstance()
					.parseSmileySpans(map.get("jp_content"), context));
		}

		// Score text must parse as a float, for example "3.5"; anything else throws
		// NumberFormatException.
		hodler.bar.setRating(Float.parseFloat(map.get("jp_score")));

		return converView;

	}

	public class ViewHodler {
		ImageView imageView, img_video;
		TextView txt_nickname;
		TextView txt_from;
		TextView txt_time;
		TextView txt_price;
		TextView txt_year;
		TextView txt_price_value;
		TextView txt_content;
		RatingBar bar;
	}
}
