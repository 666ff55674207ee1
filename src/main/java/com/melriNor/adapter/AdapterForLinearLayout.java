/*
 * Builds one row per review map, showing the reviewer's avatar, nickname, time, purchase price,
 * vintage, text with smileys, reply count and score. Row views are recycled through a ViewHodler
 * stored as the view's tag. Tapping the avatar opens Personal_otherView for that reviewer, unless
 * the reviewer is the logged-in user, whose uid is read once at construction.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class AdapterForLinearLayout extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	ImageLoader mImageLoader;
	String uid;

	public AdapterForLinearLayout(Context context,
			List<Map<String, String>> list) {
		this.context = context;

		mImageLoader = new ImageLoader(context);
		this.list = list;
		// Read once here, so a later change of login is not seen by an adapter that already
		// exists.
		uid = new Logininfo(context).getUid();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		// Inflates and looks up the child views only when there is no view to recycle; otherwise
		// it reuses the holder saved in the tag.
		if (converView == null) {
			hodler = new ViewHodler();

			converView = LayoutInflater.from(context).inflate(
					R.layout.jiupinglist_item1, null);
			hodler.imageView = (ImageView) converView
					.findViewById(R.id.testnote_userhead);
			hodler.txt_nickname = (TextView) converView
					.findViewById(R.id.testnote_username);
			hodler.txt_time = (TextView) converView
					.findViewById(R.id.testnote_time);
			hodler.txt_price = (TextView) converView
					.findViewById(R.id.testnote_winePrice);
			hodler.txt_price_value = (TextView) converView
					.findViewById(R.id.testnote_winePrice_value);
			hodler.txt_year = (TextView) converView
					.findViewById(R.id.testnote_wineYear);
			hodler.txt_content = (TextView) converView
					.findViewById(R.id.testnote_info);
			hodler.txt_replys = (TextView) converView
					.findViewById(R.id.testnote_commentNum);
			hodler.txt_cname = (TextView) converView
					.findViewById(R.id.testnote_wineName);
			hodler.txt_fname = (TextView) converView
					.findViewById(R.id.testnote_wineEname);
			hodler.bar = (RatingBar) converView
					.findViewById(R.id.testnote_wineScore);

			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}

		Map<String, String> map = list.get(position % list.size());

		mImageLoader.DisplayImage(map.get("user_pic"), hodler.imageView, false);
		hodler.txt_nickname.setText(map.get("user_nickname"));
		hodler.txt_time.setText(map.get("jp_time"));
		hodler.txt_cname.setText(map.get("jp_wine_cname"));
		hodler.txt_fname.setText(map.get("jp_wine_fname"));
		// The wine names are filled in but always hidden in this list.
		hodler.txt_cname.setVisibility(View.GONE);
		hodler.txt_fname.setVisibility(View.GONE);

		// The price row is shown only when the value is not empty, "无" or "0"; for example "128"
		// is shown as "¥128". The map must hold jp_wine_price, or this check throws.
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

		// The text is set only when it is non-empty, and emoticon codes are turned into image
		// spans by SmileyParser.
		if (!map.get("jp_content").equals("")) {
			hodler.txt_content.setText(SmileyParser.getInstance()
					.parseSmileySpans(map.get("jp_content"), context));
		}
		hodler.txt_replys.setText(map.get("jp_reply_num"));

		// Parses the score string, for example "4.5" gives 4.5 stars; text that is not a number
		// throws NumberFormatException.
		hodler.bar.setRating(Float.valueOf(map.get("jp_score")));
		final String uids = map.get("user_id");
		hodler.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on your own avatar does nothing. For anyone else, an analytics event is
				// logged before the profile opens with that user's id.
				if (!uids.equals(uid)) {
					MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
					Intent intent = new Intent(context,
							Personal_otherView.class);
					intent.putExtra("uid", uids);
					context.startActivity(intent);

				}
			}
		});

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
		TextView txt_cname;
		TextView txt_fname;
		TextView txt_replys;
		RatingBar bar;
		LinearLayout lin_del;
	}
}
