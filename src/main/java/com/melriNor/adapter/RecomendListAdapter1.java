/*
 * Binds wine records into rows of the jiukudetail_item1 layout, each with name, price, score,
 * rating bar, image and a buy button. getView reuses row views through a ViewHodler kept as the
 * view tag and reads every value from the row's map. The buy button is hidden unless the adapter
 * was built with fromwhere "jiukudetail"; its click checks the network and may open
 * WineDetailsView for the row's wine. changeItem mutates the held list in place and triggers a
 * redraw.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class RecomendListAdapter1 extends BaseAdapter {
	
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * Screen tag compared with "jiukudetail" to decide whether buy buttons are hidden.
	 */
	private String fromwhere;
	
	

	public RecomendListAdapter1(List<Map<String, String>> list, Context context,
			String fromwhhere) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		fromwhere = fromwhhere;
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
			converView = LayoutInflater.from(context).inflate(R.layout.jiukudetail_item1, null);
			hodler.imageView = (ImageView) converView.findViewById(R.id.jiuku_item_image);
			hodler.txt_cname = (TextView) converView.findViewById(R.id.jiuku_item_txt_cname);
			hodler.txt_fname = (TextView) converView.findViewById(R.id.jiuku_item_txt_fname);
			hodler.txt_price = (TextView) converView.findViewById(R.id.jiuku_item_txt_price);
			hodler.txt_commend = (TextView) converView.findViewById(R.id.jiuku_item_txt_commend_count);
			hodler.txt_grade = (TextView) converView.findViewById(R.id.jiuku_item_txt_score_value);
			hodler.bt_buy = (Button) converView.findViewById(R.id.jiuku_item_mbt_buy);
			hodler.bar = (RatingBar) converView.findViewById(R.id.testnote_wineScore);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position % list.size());
		// Names over 21 characters show their first 18 plus "...", so a 30-character name is cut
		// to 21 displayed characters.
		if (map.get("cname").length() > 21) {
			String s = map.get("cname").substring(0, 18);
			hodler.txt_cname.setText(s + "...");
		} else {
			hodler.txt_cname.setText(map.get("cname"));
		}
		hodler.txt_fname.setText(map.get("fname"));
		hodler.txt_commend.setText("评论：" + map.get("comment_num"));
		if (map.get("price").equals("") || map.get("price").equals("0")) {
			hodler.txt_price.setText("暂无");
		} else {
			hodler.txt_price.setText(map.get("price"));
		}
		
		if (map.get("wine_score").equals("0")) {
			hodler.txt_grade.setVisibility(View.INVISIBLE);
		} else {
			hodler.txt_grade.setVisibility(View.VISIBLE);
			hodler.txt_grade.setText(map.get("wine_score") + "分");
		}
		
		// The price is read back from the TextView, so it equals the placeholder text whenever the
		// map's price was empty or "0".
		final String price = hodler.txt_price.getText().toString();
		// Casting to int drops the fraction: a score of "8.6" gives 4.3, shown as 4 whole stars.
		hodler.bar.setRating((int) (Float.parseFloat(map.get("wine_score"))/2));
		hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);
		final String wine_id = map.get("winename_id");
	
		if (!fromwhere.equals("jiukudetail")) {
			hodler.bt_buy.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind so the click uses this row's price and wine_id, not
		// those of the row the view showed before.
		hodler.bt_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result of 0 from Tools.IsNetWork shows the net_fail toast and does nothing
				// else.
				if(Tools.IsNetWork(context)==0){
					Tools.setToast(context, context.getString(R.string.net_fail)) ;
				}else{
					// Only rows showing the placeholder price open WineDetailsView, passing from
					// "other" and the wine id.
					if (price.equals("暂无")) {
						Intent it = new Intent(context,WineDetailsView.class);
						it.putExtra("from", "other");
						it.putExtra("id", wine_id);
						context.startActivity(it);
					}
				}
			}
		});
		return converView;
	}
	

	static class ViewHodler {
		ImageView imageView;
		TextView txt_cname;
		TextView txt_fname;
		TextView txt_price;
		TextView txt_year;
		TextView txt_commend;
		TextView txt_grade;
		Button bt_buy;
		RatingBar bar;
	}

	/**
	 * Type "refresh" clears and refills the same list object, which is the list given to the
	 * constructor; any other type appends list_new after the current items.
	 */
	public void changeItem(List<Map<String, String>> list_new,String type){
		if(type.equals("refresh")){
			this.list.clear();
			this.list.addAll(list_new);
		}else{
			this.list.addAll(list_new);
		}
		this.notifyDataSetChanged();
		
	}

}
