/*
 * Binds maps of strings (keys such as user_pic, user_nickname and jp_*) to jiupinglist_item1 rows,
 * reusing views through a ViewHodler tag. Each row shows an avatar loaded by ImageLoader, the
 * nickname, time, an optional purchase price, year, reply count and a star rating taken directly
 * from jp_score. The content text is passed through SmileyParser before display. Tapping the
 * avatar of another user logs a MobclickAgent event and opens Personal_otherView for that user.
 * The logged-in uid, read once in the constructor, decides which avatars count as the user's own.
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

public class YsdAdapterForLinearLayout extends BaseAdapter{
	private Context context;
	private List<Map<String, String>> list;
	ImageLoader mImageLoader;
	String uid;

	public YsdAdapterForLinearLayout(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.mImageLoader = new ImageLoader(context);
		this.list = list;
		// The uid is read once, so a login change after construction is not seen by this adapter.
		uid=new Logininfo(context).getUid();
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
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler = null;
		
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(
					R.layout.jiupinglist_item1, null);
			hodler.imageView = (ImageView) converView.findViewById(R.id.testnote_userhead);
			hodler.txt_nickname = (TextView) converView.findViewById(R.id.testnote_username);
			hodler.txt_time = (TextView) converView.findViewById(R.id.testnote_time);
			hodler.txt_price = (TextView) converView.findViewById(R.id.testnote_winePrice);
			hodler.txt_price_value = (TextView) converView.findViewById(R.id.testnote_winePrice_value);
			hodler.txt_year = (TextView) converView.findViewById(R.id.testnote_wineYear);
			hodler.txt_content = (TextView) converView.findViewById(R.id.testnote_info);
			hodler.txt_replys = (TextView) converView.findViewById(R.id.testnote_commentNum);
			hodler.txt_cname = (TextView) converView.findViewById(R.id.testnote_wineName);
			hodler.txt_fname = (TextView) converView.findViewById(R.id.testnote_wineEname);		
			hodler.bar = (RatingBar) converView.findViewById(R.id.testnote_wineScore);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		
		// getCount equals list.size(), so the modulo leaves position unchanged.
		Map<String,String> map=list.get(position%list.size());
		
		mImageLoader.DisplayImage(map.get("user_pic"), hodler.imageView,false);
		
		hodler.txt_nickname.setText(map.get("user_nickname"));
		hodler.txt_time.setText(map.get("jp_time"));
		hodler.txt_cname.setText(map.get("jp_wine_cname"));
		
		hodler.txt_fname.setText(map.get("jp_wine_fname"));	
		
		// Both wine names receive text but are always hidden in this list.
		hodler.txt_cname.setVisibility(View.GONE);
		hodler.txt_fname.setVisibility(View.GONE);
		
		// The price is hidden for "", "无" or "0". Otherwise both views are made visible again,
		// because a recycled row may have hidden them. A missing jp_wine_price key gives null and
		// throws NullPointerException on equals.
		if(map.get("jp_wine_price").equals("")||map.get("jp_wine_price").equals("无")||map.get("jp_wine_price").equals("0")){
			hodler.txt_price.setVisibility(View.GONE);
			hodler.txt_price_value.setVisibility(View.GONE);
		}else{
			hodler.txt_price.setVisibility(View.VISIBLE);
			hodler.txt_price_value.setVisibility(View.VISIBLE);
			hodler.txt_price.setText("入手价:");
			hodler.txt_price_value.setText("¥"+map.get("jp_wine_price"));
		}
		
	
		hodler.txt_year.setText("年份："+map.get("jp_wine_year"));
		// Non-empty content is passed through SmileyParser.parseSmileySpans, and the returned text
		// is what the row displays.
		if(!map.get("jp_content").equals("")){
			hodler.txt_content.setText(SmileyParser.getInstance().parseSmileySpans(map.get("jp_content"),context));
		}
		
		
		hodler.txt_replys.setText(map.get("jp_reply_num"));		
		// jp_score is used as the rating without scaling. A non-numeric value makes Float.valueOf
		// throw NumberFormatException.
		hodler.bar.setRating(Float.valueOf(map.get("jp_score")));
		
		
		
		// The poster's id is copied into a final local so the listener can capture it. A tap on
		// the user's own avatar does nothing. Any other id logs HOME_OTHER_PEOPLE_DATA and opens
		// Personal_otherView with that id as "uid".
		final String uids=map.get("user_id");
		hodler.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!uids.equals(uid)){
					MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");					
					Intent intent=new Intent(context,Personal_otherView.class);
					intent.putExtra("uid", uids);
					context.startActivity(intent);
				}
				
			
			}
		});
		
		
		return converView;
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row needs no lookups.
	 */
	public class ViewHodler {
		ImageView imageView;
		ImageView img_video;
		TextView txt_nickname;
		TextView txt_time;
		
		TextView txt_price;
		TextView txt_price_value;
		
		
		TextView txt_year;
		
		TextView txt_content;
		TextView txt_replys;
		TextView txt_cname;
		TextView txt_fname;
		RatingBar bar;
		LinearLayout lin_del;
		TextView txt_from;
	}
}
