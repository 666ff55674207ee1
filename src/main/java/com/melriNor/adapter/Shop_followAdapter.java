/*
 * Binds a list of ShopInfo records into rows of a followed-shops list. getView inflates the row
 * layout only when no recycled view is offered and keeps its child views in a ViewHolder stored as
 * the view's tag. It then fills the row from the item at that position: name, address, a halved
 * star rating, environment and service scores, comment text and the shop image. Images load
 * through an ImageLoader built from the same context that supplies the inflater.
 */
package com.melriNor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.ShopInfo;
import com.melriNor.ui.personal.Shop_followView;
import com.melriNor.util.ImageLoader;

import java.util.ArrayList;

/**
 * @Description 我的关注
 * 
 */
public class Shop_followAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ShopInfo> list = null;
	private ImageLoader mDownloader = null;
	private Shop_followView context;

	public Shop_followAdapter(Shop_followView context,
			ArrayList<ShopInfo> list) {
		this.list = list;
		this.context = context;
		mDownloader = new ImageLoader(context);
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_follow_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The modulo keeps the index inside the list; for any position below list.size() it is the
		// position itself.
		holder.item = list.get(position % list.size());

		holder.name.setText(holder.item.getName());

		holder.address.setText(holder.item.getAddress());

		// The distance area is hidden for every row.
		holder.distanceView.setVisibility(View.GONE);

		// The complex score string is parsed, floored and halved onto the star bar, so "7.6" gives
		// floor 7.0 and a rating of 3.5; a string that is not a number makes Double.valueOf throw
		// NumberFormatException.
		float rating = (float) Math.floor(Double.valueOf(holder.item
				.getComplex()))
				/ 2;

		holder.score.setRating(rating);
		// Only the exact strings "0.0" and "10.0" are shortened to "0" and "10"; any other value
		// such as "8.5" is shown unchanged, and the service score below follows the same rule.
		if (holder.item.getEnv().equals("0.0")) {
			holder.evn.setText("0");
		} else if (holder.item.getEnv().equals("10.0")) {
			holder.evn.setText("10");
		} else {
			holder.evn.setText(holder.item.getEnv());
		}

		if (holder.item.getService().equals("0.0")) {
			holder.service.setText("0");
		} else if (holder.item.getService().equals("10.0")) {
			holder.service.setText("10");
		} else {
			holder.service.setText(holder.item.getService());
		}

		holder.comment.setText(holder.item.getCm_cn());

		// Setting the default image first stops a recycled row from showing the previous shop's
		// picture while the new one loads.
		holder.avatar.setImageResource(R.drawable.bg_shop_defualt);
		mDownloader.DisplayImage(holder.item.getImg_middle(), holder.avatar,
				false);

		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated; item
	 * records which ShopInfo the row currently shows.
	 */
	private static class ViewHolder {
		public View deleteHolder;
		public ShopInfo item;
		public ImageView avatar;
		public RatingBar score;
		public TextView name;
		public TextView address;
		public TextView evn;
		public TextView service;
		public TextView comment;
		public TextView distance;
		public View distanceView;

		ViewHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.shop_follow_img);
			address = (TextView) view.findViewById(R.id.shop_follow_address);
			name = (TextView) view.findViewById(R.id.shop_follow_name);
			distance = (TextView) view.findViewById(R.id.shop_follow_distance);
			evn = (TextView) view
					.findViewById(R.id.shop_follow_environment_num);
			service = (TextView) view.findViewById(R.id.shop_follow_service_num);
			comment = (TextView) view.findViewById(R.id.shop_follow_comment_num);
			score = (RatingBar) view.findViewById(R.id.shop_follow_scroe);

			distanceView = view.findViewById(R.id.shop_follow_distanceView);

			deleteHolder = view.findViewById(R.id.holder);
		}
	}
}
