/*
 * Binds Wine objects to wine_no_guanzhu_list_item rows, reusing recycled views through a Viewhold
 * stored as the view's tag. Each bind fills in the names, price, score, comment count, a star
 * rating derived from the average score, and an image. It also wires the follow button to guanzhu
 * or guanzhu_quxiao on the Testnote_FollowView singleton, depending on the wine's getIsContention
 * flag. A tap on the row opens WineDetailsView for that wine.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Wine;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.testnote.Testnote_FollowView;
import com.melriNor.util.ImageLoader;

import java.util.List;

/**
 * 随笔界面未关注的列表的适配器
 */
public class TestnoteNoGuanZhuAdapter extends BaseAdapter {

	private List<Wine> list = null;
	private Context context;
	private ImageLoader mImageload;

	public TestnoteNoGuanZhuAdapter(Context context, List<Wine> list) {
		this.list = list;
		this.context = context;
		mImageload = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list makes the modulo divide by zero and throw ArithmeticException.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position % list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Viewhold vd;
		// findViewById runs only when a new row is inflated. Recycled rows take their cached views
		// from the tag.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.wine_no_guanzhu_list_item, null);
			vd = new Viewhold();
			vd.imageView = (ImageView) convertView
					.findViewById(R.id.imageview_wine_Noguanzhu_item);
			vd.cname = (TextView) convertView
					.findViewById(R.id.textview_wine_Noguanzhu_item_cname);
			vd.fname = (TextView) convertView
					.findViewById(R.id.textview_wine_Noguanzhu_item_fname);
			vd.raBar = (RatingBar) convertView
					.findViewById(R.id.ratingbar_wine_wine_noguanzhu);
			vd.price = (TextView) convertView
					.findViewById(R.id.textview_wine_Noguanzhu_item_price);
			vd.score = (TextView) convertView
					.findViewById(R.id.textview_wine_Noguanzhu_item_score);
			vd.comments = (TextView) convertView
					.findViewById(R.id.textview_wine_Noguanzhu_item_comment_num);
			vd.btn = (ImageButton) convertView
					.findViewById(R.id.btn_wine_Noguanzhu_item);
			convertView.setTag(vd);
		} else {
			vd = (Viewhold) convertView.getTag();
		}
		// The button icon is chosen again on every bind, because a recycled row still shows the
		// icon of the wine it held before.
		if (list.get(position).getIsContention()) {
			vd.btn.setImageResource(R.drawable.btn_wine_add_guanzhu_ok);
		} else {
			vd.btn.setImageResource(R.drawable.btn_wine_add_guanzhu);
		}
		vd.cname.setText(list.get(position).getCname());

		// Foreign names longer than 26 characters show their first 26 characters and "...". A
		// 30-character name becomes 26 characters followed by "...".
		if(list.get(position).getFname().length()>26){
			vd.fname.setText(list.get(position).getFname().substring(0, 26)+"...");
		}else{
			vd.fname.setText(list.get(position).getFname());
		}
		
		// An empty price or "0" is replaced by the text 暂无 instead of being shown as a number.
		if (list.get(position).getPrice().equals("")
				|| list.get(position).getPrice().equals("0")) {
			vd.price.setText("暂无");
		} else {
			vd.price.setText(list.get(position).getPrice());
		}
		vd.score.setText(list.get(position).getAvg_score() + "分");
		vd.comments.setText(list.get(position).getComment_num());
		// Scores are halved and truncated to whole stars. "7.6" gives 3.8 and then 3 stars, while
		// null or empty counts as "0". A non-numeric score makes parseFloat throw
		// NumberFormatException.
		String avg_score = "0";
		if (list.get(position).getAvg_score() == null || list.get(position).getAvg_score().equals("")) {
			avg_score = "0";
		} else {
			avg_score = list.get(position).getAvg_score();
		}
		vd.raBar.setRating((int) (Float.parseFloat(avg_score) / 2));

		if (list.get(position).getImg() == null
				|| list.get(position).getImg().equals("")) {
			vd.imageView.setImageResource(R.drawable.bg_1855_details_img_default);

		} else {
			// The default drawable is decoded only to read its width and height, and the image
			// view is sized to match. That bitmap is then recycled while ImageLoader fills the
			// view from the URL.
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.bg_1855_details_img_default);
			vd.imageView.setLayoutParams(new LinearLayout.LayoutParams(bitmap
					.getWidth(), bitmap.getHeight()));
			mImageload.DisplayImage(list.get(position).getImg(), vd.imageView,
					false);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// Listeners are replaced on every bind, so a click acts on this row's wine and its current
		// follow state instead of those of a row the view showed earlier.
		if (list.get(position).getIsContention()) {
			vd.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Testnote_FollowView.getInstance().guanzhu_quxiao(
							list.get(position));
				}
			});
		} else {
			vd.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Testnote_FollowView.getInstance().guanzhu(
							list.get(position));
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The details screen receives the wine's id under "id" and the fixed label 关注
				// under "from".
				Intent intent = new Intent(context, WineDetailsView.class);
				intent.putExtra("id", list.get(position).getWinename_id());
				intent.putExtra("from", "关注");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so that recycled rows skip the findViewById lookups.
	 */
	public class Viewhold {
		public ImageView imageView;
		public TextView cname;
		public TextView fname;
		public RatingBar raBar;
		public TextView price;
		public TextView score;
		public TextView comments;
		public ImageButton btn;
	}

}
