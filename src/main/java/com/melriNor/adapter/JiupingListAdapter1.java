/*
 * Binds tasting-note maps into jiupinglist_item1 rows. Each row shows the author's avatar and
 * nickname, the time, the wine's two names, the purchase price, the vintage, the note text with
 * smileys rendered as spans, the reply count and an integer score on a rating bar. The logged-in
 * uid is read once in the constructor and compared in each avatar's click handler, which opens
 * Personal_otherView only for other authors. changeItem replaces or extends the backing list in
 * place and redraws.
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
import com.melriNor.util.DelListener;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class JiupingListAdapter1 extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;
	DelListener listener;
	String uid;

	public JiupingListAdapter1(List<Map<String, String>> list, Context context) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		this.listener = listener;
		// Read once at construction, so the click check below compares against the uid current
		// when the adapter was built.
		uid = new Logininfo(context).getUid();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.jiupinglist_item1, null);
			hodler = new ViewHodler();
			hodler.imageView = (ImageView) converView.findViewById(R.id.testnote_userhead);
			hodler.txt_nickname = (TextView) converView.findViewById(R.id.testnote_username);
			hodler.txt_time = (TextView) converView.findViewById(R.id.testnote_time);
			hodler.txt_price = (TextView) converView.findViewById(R.id.testnote_winePrice);
			hodler.txt_price_value=(TextView) converView.findViewById(R.id.testnote_winePrice_value);
			hodler.txt_year = (TextView) converView.findViewById(R.id.testnote_wineYear);
			hodler.txt_content = (TextView) converView
					.findViewById(R.id.testnote_info);
			hodler.txt_replys = (TextView) converView.findViewById(R.id.testnote_commentNum);
			hodler.txt_cname = (TextView) converView.findViewById(R.id.testnote_wineName);
			hodler.txt_fname = (TextView) converView.findViewById(R.id.testnote_wineEname);
			hodler.bar=(RatingBar) converView.findViewById(R.id.testnote_wineScore);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// For positions below getCount the modulo leaves the index as is, e.g. 2 % 20 = 2.
		Map<String, String> map = list.get(position % list.size());
		// The avatar is loaded from the map's URL into the cached ImageView.
		mImageLoader.DisplayImage(map.get("avatar_url"), hodler.imageView, false);
		hodler.txt_nickname.setText(map.get("nickname"));
		hodler.txt_time.setText(map.get("create_time"));
		hodler.txt_cname.setText(map.get("wine_name"));
		hodler.txt_fname.setText(map.get("wine_e_name"));
		// "", "无" and "0" all mean no price, so the label and the value are both removed with GONE
		// and the row closes up. Otherwise "120" is shown as "¥120".
		if(map.get("price").equals("")||map.get("price").equals("无")||map.get("price").equals("0")){
			hodler.txt_price.setVisibility(View.GONE);
			hodler.txt_price_value.setVisibility(View.GONE);
		}else{
			hodler.txt_price.setVisibility(View.VISIBLE);
			hodler.txt_price_value.setVisibility(View.VISIBLE);
			hodler.txt_price.setText("入手价:");
			hodler.txt_price_value.setText("¥"+map.get("price"));
		}
		hodler.txt_year.setText("年份："+map.get("wine_year"));
		// An empty note clears the text explicitly, so a recycled row does not keep the previous
		// note.
		if (!map.get("sub_content").equals("")) {
			hodler.txt_content.setText(SmileyParser.getInstance().parseSmileySpans(
					map.get("sub_content"),context));
		} else {
			hodler.txt_content.setText("");
		}

		hodler.txt_replys.setText(map.get("replys"));
		// wine_score is used directly as the star count and must be an integer string: "4" gives 4
		// stars.
		hodler.bar.setRating(Integer.valueOf(map.get("wine_score")));
		// Captured per bind, so the listener set on a recycled row always refers to this row's
		// author.
		final String uids = map.get("uid");
		// open another user's profile, but not the logged-in user's own
		hodler.imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!uids.equals(uid)) {
					// A Umeng analytics event is recorded before the profile screen opens.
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

	public void changeItem(List<Map<String, String>> list_new, String type) {
		// "refresh" clears and refills the same list object passed to the constructor, so the
		// caller's list changes too. Any other type appends the new items after the existing ones.
		if (type.equals("refresh")) {
			list.clear();
			list.addAll(list_new);
		} else {
			list.addAll(list_new);
		}

		notifyDataSetChanged();

	}

	static class ViewHodler {
		RatingBar bar;
		ImageView imageView;
		TextView txt_nickname;
		TextView txt_time;
		TextView txt_from;
		TextView txt_content;
		TextView txt_fname;
		TextView txt_cname;
		TextView txt_year;
		TextView txt_replys;
		TextView txt_price;
		TextView txt_price_value;
		ImageView img_video;
		LinearLayout lin_del;
	}
}
