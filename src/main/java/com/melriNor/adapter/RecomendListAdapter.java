/*
 * Binds each wine record, a map of string fields, into a row of the jiukudetail_item layout.
 * getView inflates a row view once, caches its child views in a ViewHodler stored as the view tag,
 * and on each bind sets visibility, text, rating and image from the map. When the context is a
 * SearchWineResultView, the search keyword is coloured inside the displayed name; otherwise names
 * are shown plain. setDataChanged and setDataChanged2 swap in a new list and call
 * notifyDataSetChanged so the list redraws.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class RecomendListAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * Keyword coloured inside names; getView reads it only when the context is a
	 * SearchWineResultView.
	 */
	private String searchKeyWords;

	public RecomendListAdapter(List<Map<String, String>> list, Context context,
							   String searchKeyWords) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		this.searchKeyWords = searchKeyWords;
	}

	/**
	 * The fromwhere argument is not stored; this overload only delegates to the three-argument
	 * constructor.
	 */
	public RecomendListAdapter(List<Map<String, String>> list, Context context,
							   String fromwhere, String searchKeyWords) {
		this(list, context, searchKeyWords);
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
			converView = LayoutInflater.from(context).inflate(R.layout.jiukudetail_item, null);


			hodler.iv_shangou = (ImageView) converView
					.findViewById(R.id.iv_shangou);

			hodler.lin_tc_shops = (LinearLayout) converView.findViewById(R.id.lin_tc_shops);//套餐酒店

			hodler.tv_tc_shop_count = (TextView) converView.findViewById(R.id.tv_tc_shop_count);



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
			// Keeping the holder as the tag lets later binds of a reused view skip the
			// findViewById lookups.
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position % list.size());

		// Rows without the is_t key leave the icon's visibility as the reused view last had it.
		if (map.containsKey("is_t")) {
			if (map.get("is_t").equals("true")) {
				hodler.iv_shangou.setVisibility(View.VISIBLE);
			} else {
				hodler.iv_shangou.setVisibility(View.GONE);
			}

		}

		// A count of "0" hides the package-shop block; any other value shows it with that count.
		if (map.get("tc_shop_count") != null) {
			if (map.get("tc_shop_count").equals("0")) {
				hodler.lin_tc_shops.setVisibility(View.GONE);
			} else {
				hodler.lin_tc_shops.setVisibility(View.VISIBLE);
				hodler.tv_tc_shop_count.setText(map.get("tc_shop_count"));
			}
		}

		if (context instanceof SearchWineResultView) {
			if (!TextUtils.isEmpty(map.get("cname"))) {
				hodler.txt_cname.setVisibility(View.VISIBLE);
				hodler.txt_fname.setVisibility(View.GONE);

				String cname_temp=map.get("cname");

				// The match is case-sensitive: for cname "ABCDE" and keyword "CD", index is 2 and
				// len is 2, giving AB<font color=#eb6389>CD</font>E, which Html.fromHtml turns
				// into coloured text.
				if(cname_temp.contains(searchKeyWords)){
					int index=cname_temp.indexOf(searchKeyWords);
					int len=searchKeyWords.length();
					Spanned temp=Html.fromHtml(cname_temp.substring(0, index)
							+ "<font color=#eb6389>"
							+ cname_temp.substring(index, index+len)
							+ "</font>"
							+cname_temp.substring(index+len, cname_temp.length()));

					hodler.txt_cname.setText(temp);
				}else{
					// Names over 21 characters show their first 18 plus "...", so a 25-character
					// name appears as 21 characters; highlighted names are never truncated.
					if (map.get("cname").length() > 21) {
						String s = map.get("cname").substring(0, 18);
						hodler.txt_cname.setText(s + "...");
					} else {
						hodler.txt_cname.setText(map.get("cname"));
					}
				}

			} else {
				// With no cname, the foreign name is shown instead and matched case-insensitively
				// by lowercasing both strings before indexOf.
				hodler.txt_cname.setVisibility(View.GONE);
				hodler.txt_fname.setVisibility(View.VISIBLE);
				String fname_temp=map.get("fname");

				if(fname_temp.toLowerCase().contains(searchKeyWords.toLowerCase())){
					int index=fname_temp.toLowerCase().indexOf(searchKeyWords.toLowerCase());
					int len=searchKeyWords.length();
					Spanned temp=Html.fromHtml(fname_temp.substring(0, index)
							+ "<font color=#eb6389>"
							+ fname_temp.substring(index, index+len)
							+ "</font>"
							+fname_temp.substring(index+len, fname_temp.length()));

					hodler.txt_fname.setText(temp);
				}else{
					hodler.txt_fname.setText(map.get("fname"));
				}
			}
		} else {
			if (map.get("cname").length() > 21) {
				String s = map.get("cname").substring(0, 18);
				hodler.txt_cname.setText(s + "...");
			} else {
				hodler.txt_cname.setText(map.get("cname"));
			}
			hodler.txt_fname.setText(map.get("fname"));
		}

		hodler.txt_commend.setText("评论：" + map.get("comment_num"));

		// An empty or "0" price shows a fixed placeholder text instead of a number.
		if (map.get("price").equals("") || map.get("price").equals("0")) {
			hodler.txt_price.setText("暂无");
		} else {
			hodler.txt_price.setText(map.get("price"));
		}

		// INVISIBLE rather than GONE keeps the score's space in the row, so the layout does not
		// shift for unscored wines.
		if (map.get("wine_score").equals("0")) {
			hodler.txt_grade.setVisibility(View.INVISIBLE);
		} else {
			hodler.txt_grade.setVisibility(View.VISIBLE);
			hodler.txt_grade.setText(map.get("wine_score") + "分");
		}

		// The score is halved for the rating bar, so "8.6" becomes 4.3 stars; a non-numeric score
		// makes parseFloat throw NumberFormatException.
		hodler.bar.setRating(Float.parseFloat(map.get("wine_score")) / 2);

		// The default picture is set first so a reused row does not keep the previous wine's image
		// while the loader fetches this one.
		hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);

		final String wine_id = map.get("winename_id");

		// Only type "1" rows show the rating bar and comment count.
		if (map.get("type").equals("1")) {
			hodler.bar.setVisibility(View.VISIBLE);
			hodler.txt_commend.setVisibility(View.VISIBLE);
		} else {
			hodler.bar.setVisibility(View.INVISIBLE);
			hodler.txt_commend.setVisibility(View.INVISIBLE);
		}

		return converView;
	}

	/**
	 * Both setters replace the list reference rather than copying it, so later edits to the
	 * caller's list appear after the next notify.
	 */
	public void setDataChanged2(List<Map<String, String>> childList) {
		this.list = childList;
		notifyDataSetChanged();
	}

	public void setDataChanged(List childList) {
		this.list = childList;
		notifyDataSetChanged();
	}

	static class ViewHodler {

		TextView tv_tc_shop_count;

		LinearLayout lin_tc_shops;

		ImageView iv_shangou;



		ImageView imageView;
		TextView txt_cname;
		TextView txt_fname;
		TextView txt_price;
		TextView txt_year;
		TextView txt_commend;
		TextView txt_grade;
		RatingBar bar;

	}

}
