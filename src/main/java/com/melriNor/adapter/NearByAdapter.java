/*
 * Feeds a list view of nearby shops, one row per map of string fields, using the list passed in by
 * the caller rather than a copy of it. getView reuses rows through the ViewHodler kept in the view
 * tag and fills each row from its map. changeItem replaces or extends that same list and then
 * calls notifyDataSetChanged so the view redraws.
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

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 功能： (附近酒铺的适配器)
 * 
 */
public class NearByAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,String>> list;
	private ImageLoader mImageLoader;
	public NearByAdapter(List<Map<String, String>> list, Context context) {
		super();
		this.context=context;
		this.list=list;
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
		// Ids are just positions, so after changeItem refreshes the list an id can belong to a
		// different shop.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler = null;
		// Only a fresh row is inflated and has its child views looked up; a recycled row gets its
		// holder back from the tag set below.
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(
					R.layout.shop_follow_item, null);
			hodler.txt_name = (TextView) converView
					.findViewById(R.id.shop_follow_name);
			hodler.txt_distance = (TextView) converView
					.findViewById(R.id.shop_follow_distance);
			hodler.txt_comment_c = (TextView) converView
					.findViewById(R.id.shop_follow_comment_num);
			hodler.img = (ImageView) converView
					.findViewById(R.id.shop_follow_img);
			hodler.rb_score = (RatingBar) converView
					.findViewById(R.id.shop_follow_scroe);
			hodler.tv_sj=(TextView)converView.findViewById(R.id.tv_sj);
			hodler.tv_mianyunfei=(TextView)converView.findViewById(R.id.tv_mianyunfei);
			hodler.iv_sj=(ImageView)converView.findViewById(R.id.iv_sj);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position % list.size());
		hodler.txt_name.setText(map.get("name"));
		
		hodler.txt_comment_c.setText(map.get("cm_cn"));
		
		// The score is floored and then halved: "7.6" gives 7.0 and a rating of 3.5. A missing or
		// non-numeric value makes Double.valueOf throw.
		float rating =(float) Math.floor(Double.valueOf(map.get("c_score")))/2;
		hodler.rb_score.setRating(rating);
		
		String str_distance= map.get("distance");
		double distance=Double.valueOf(str_distance) / 1000;
	
		// The field is in metres. "1500" becomes 1.5 and shows as "1.50km", while "1000" or less
		// is shown unchanged with an "m" suffix, such as "850m".
		if (distance>1) {  //1km
			DecimalFormat df = new DecimalFormat("#.00"); 
			String km = df.format(distance); 
			hodler.txt_distance.setText(String.valueOf(km) + "km");
		}else {
			hodler.txt_distance.setText(String.valueOf(str_distance) + "m");
		}
		
		int delivery=Integer.parseInt(map.get("delivery"));
		// Codes 1 to 4 show the delivery label and icon, each with its own fixed text, and 0 hides
		// both. Any other value changes neither view, so they keep whatever state the reused row
		// had.
		switch (delivery) {   //配送时间，字段值为0,1,2,3,4
		case 0:
			hodler.tv_sj.setVisibility(TextView.GONE);
			hodler.iv_sj.setVisibility(TextView.GONE);
			break;
		case 1:
			hodler.tv_sj.setVisibility(TextView.VISIBLE);
			hodler.iv_sj.setVisibility(TextView.VISIBLE);
			hodler.tv_sj.setText("3公里1小时达");
			break;
		case 2:
			hodler.tv_sj.setVisibility(TextView.VISIBLE);
			hodler.iv_sj.setVisibility(TextView.VISIBLE);
			hodler.tv_sj.setText("3公里2小时达");
			break;
		case 3:
			hodler.tv_sj.setVisibility(TextView.VISIBLE);
			hodler.iv_sj.setVisibility(TextView.VISIBLE);
			hodler.tv_sj.setText("5公里1小时达");
			break;
		case 4:
			hodler.tv_sj.setVisibility(TextView.VISIBLE);
			hodler.iv_sj.setVisibility(TextView.VISIBLE);
			hodler.tv_sj.setText("5公里2小时达");
			break;

		default:
			break;
		}
		
		
		hodler.tv_mianyunfei.setText(map.get("delivery_up")+"元免运费");
		
		// The picture is reset to the default drawable first, so a reused row does not start out
		// with the previous shop's image.
		hodler.img.setImageResource(R.drawable.bg_shop_defualt);
		mImageLoader.DisplayImage(map.get("img"), hodler.img, false);
		return converView;
	}

	public void changeItem(List<Map<String, String>> list_new, String type) {
		// "refresh" replaces the contents and any other type appends; both work on the very list
		// the caller passed in.
		if (type.equals("refresh")) {
			list.clear();
			list.addAll(list_new);
		}else {
			list.addAll(list_new);
		}
		notifyDataSetChanged();
		
	}

	static class ViewHodler {
		TextView txt_name;
		TextView txt_distance;
		TextView txt_comment_c;
		RatingBar rb_score;
		ImageView img;
		TextView tv_sj;
		ImageView iv_sj;
		TextView tv_mianyunfei;
	}
}
