/*
 * Adapts wine entries, each a string map, to one of two row layouts chosen by getItemViewType from
 * the entry's "type". Type 1 uses jiukudetail_item, which adds the French name, comment count,
 * score text and rating bar. Every other type uses jiukudetail_item2, which has only the image,
 * name and price. Both branches shorten long names, replace an empty or "0" price with a
 * placeholder, and reset the image to a default drawable before ImageLoader loads "img".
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

/**
 *  酒品列表的data适配器，type 为1时按葡萄酒样式显示，其余按其他酒样式显示
 */
public class BrandWineListAdapter extends BaseAdapter{

		private Context context;
		private List<Map<String, String>> list;
		private ImageLoader mImageLoader;
		/**
		 * View type ids returned by getItemViewType; both lie inside the 0–4 range that a type
		 * count of 5 allows ListView to use.
		 */
		private int grape_type=1;
		private int strong_type=2;

	public BrandWineListAdapter(List<Map<String, String>> list ,Context context){
		this.context=context;
		this.list=list;
		mImageLoader=new ImageLoader(context);

	}


	public int getItemViewType(int position) {
		int result;
		// "type" must parse as an int; a missing or non-numeric value makes Integer.parseInt
		// throw.
		if (Integer.parseInt(	list.get(position).get("type")) ==1) {
			result= grape_type;
		}else {
			result=strong_type;
		}
		return result;
	}

	public int getViewTypeCount(){

		return 5;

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
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if (converView == null) {
			// grape_type is the wine layout. ListView recycles views by type, so a
			// reused view always has the holder of the matching layout.
			if (getItemViewType(position)==grape_type) {
				hodler = new ViewHodler();
				converView = LayoutInflater.from(context).inflate(R.layout.jiukudetail_item, null);
				hodler.imageView=(ImageView)converView.findViewById(R.id.jiuku_item_image);
				hodler.txt_cname=(TextView)converView.findViewById(R.id.jiuku_item_txt_cname);
				hodler.txt_fname=(TextView)converView.findViewById(R.id.jiuku_item_txt_fname);
				hodler.txt_price=(TextView)converView.findViewById(R.id.jiuku_item_txt_price);
				hodler.txt_commend=(TextView)converView.findViewById(R.id.jiuku_item_txt_commend_count);
				hodler.txt_grade=(TextView)converView.findViewById(R.id.jiuku_item_txt_score_value);
				hodler.bar=(RatingBar)converView.findViewById(R.id.testnote_wineScore);
				converView.setTag(hodler);

			}else {
				hodler = new ViewHodler();
				converView = LayoutInflater.from(context).inflate(R.layout.jiukudetail_item2, null);
				hodler.imageView=(ImageView)converView.findViewById(R.id.jiuku_item_image);
				hodler.txt_cname=(TextView)converView.findViewById(R.id.jiuku_item_txt_cname);
				hodler.txt_price=(TextView)converView.findViewById(R.id.jiuku_item_txt_price);
				converView.setTag(hodler);

			}
		}else {
				hodler = (ViewHodler) converView.getTag();
		}

		// position is always below getCount(), which is list.size(), so the modulo leaves it
		// unchanged, e.g. position 3 of 10 stays 3.
		Map<String, String> map = list.get(position % list.size());

		if (getItemViewType(position) == grape_type) {//葡萄酒
			// Names longer than 21 characters keep their first 18 plus "...", e.g. 25 characters
			// become 21; names of 19 to 21 characters are shown whole.
			if (map.get("cname").length()>21) {
				hodler.txt_cname.setText(map.get("cname").substring(0,18)+"...");
			}else {
				hodler.txt_cname.setText(map.get("cname"));
			}
			hodler.txt_fname.setText(map.get("fname"));
			hodler.txt_commend.setText("评论："+map.get("comment_num"));

			// "price" must be non-null because equals is called on it; "" and "0" both show the
			// placeholder.
			if (map.get("price").equals("")||map.get("price").equals("0")) {
				hodler.txt_price.setText("暂无");
			}else{
				hodler.txt_price.setText(map.get("price"));
			}

			// A score of "0" hides the score text but keeps its space (INVISIBLE), and a recycled
			// row is set back to VISIBLE otherwise.
			if (map.get("wine_score").equals("0")) {
				hodler.txt_grade.setVisibility(View.INVISIBLE);
			}else {
				hodler.txt_grade.setVisibility(View.VISIBLE);
				hodler.txt_grade.setText(map.get("wine_score")+"分");
			}
			// The rating bar gets half the score, e.g. "8.6" gives 4.3; a non-numeric score makes
			// parseFloat throw.
			hodler.bar.setRating(Float.parseFloat(map.get("wine_score"))/2);
			// Reset to the default drawable first, so a recycled row starts from the placeholder
			// instead of the last entry's image.
			hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
			mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);

		}else {//其他酒
				if (map.get("cname").length()>21) {
					hodler.txt_cname.setText(map.get("cname").substring(0,18)+"...");
				}else {
					hodler.txt_cname.setText(map.get("cname"));
				}
				if (map.get("price").equals("")||map.get("price").equals("0")) {
					hodler.txt_price.setText("暂无");
				}else{
					hodler.txt_price.setText(map.get("price"));
				}

				hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
				mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);

		}
		final String winename_id=map.get("winename_id");
		final String type=map.get("type");
		return converView;
	}

	/**
	 * Shared by both layouts; in the second layout only imageView, txt_cname and txt_price are
	 * filled, and the other fields are read only in the type-1 branch.
	 */
	static class ViewHodler {

		ImageView imageView;
		TextView txt_cname;
		TextView txt_fname;
		TextView txt_year;
		TextView txt_price;
		TextView txt_commend;
		TextView txt_grade;
		RatingBar bar;

	}


}
