/*
 * Fills list rows for wines from a list of string maps, one map per row, showing the image, the
 * name, the current and reference prices, a comment count, the shop distance and a delivery note.
 * getView reuses row views through a ViewHolder stored as the view tag, and highlights the search
 * keyword inside the name. The list and keyword are held by reference and swapped through
 * setDataChanged, which then asks the attached view to redraw.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class YsdWineDetailsAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private ImageLoader mImageLoader;
    /**
     * When null or empty, names are shown without any highlighting.
     */
    private String searchKeyWords;

	public YsdWineDetailsAdapter(List<Map<String, String>> list, Context context, String searchKeyWords) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
        this.searchKeyWords = searchKeyWords;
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
		// Inflates and looks up the child views only for a new row; a recycled convertView already
		// carries its holder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.ysdwinedetails_item,
					null);
			holder.tv_wineCname = (TextView) convertView
					.findViewById(R.id.tv_wineCname);
			holder.tv_nowPrice = (TextView) convertView
					.findViewById(R.id.tv_nowPrice);
			holder.tv_referencePrice = (TextView) convertView
					.findViewById(R.id.tv_referencePrice);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.jiuku_item_image);
			holder.tv_comment_count_tag = (TextView) convertView
					.findViewById(R.id.tv_comment_tag);
			holder.tv_sendTime = (TextView) convertView
					.findViewById(R.id.tv_sendTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For any position below the list size, the modulo leaves the position unchanged.
		Map<String, String> map = list.get(position % list.size());
		// The default drawable is set before the URL goes to the loader, so a recycled view does
		// not keep the previous row's image set here.
		holder.iv_icon.setImageResource(R.drawable.bg_shop_defualt);
		mImageLoader.DisplayImage(map.get("standa_wine_img"), holder.iv_icon,
				false);
		final String cName = map.get("goods_cname");
        // Highlighting applies only when the name contains the keyword; the first match is wrapped
        // in a colored font tag and the result is parsed by Html.fromHtml into a Spanned. Example:
        // name "Chateau Red", keyword "Red" gives index 8 and len 3, producing "Chateau <font
        // color=#eb6389>Red</font>".
        if(!TextUtils.isEmpty(searchKeyWords)) {
            if(cName.contains(searchKeyWords)) {
                int len = searchKeyWords.length();
                int index = cName.indexOf(searchKeyWords);
                Spanned temp = null;
                temp = Html
                        .fromHtml(new StringBuilder(cName.substring(0, index))
                                .append("<font color=#eb6389>")
                                .append(cName.substring(index, index + len))
                                .append("</font>")
                                .append(cName.substring(index + len,
                                        cName.length())).toString());
                if(TextUtils.isEmpty(map.get("goods_year"))) {
                    holder.tv_wineCname.setText(temp);
                } else {
                    // With a year, the shown text is the year, then 年, then the name, and the
                    // keyword is searched again in that combined text. Because the name is a
                    // suffix that contains the keyword, index2 is never -1. A keyword that also
                    // occurs in the year is found there first.
                    StringBuffer cName2 = new StringBuffer();
                    cName2.append(map.get("goods_year")).append("年").append(map.get("goods_cname"));
                    int index2 = cName2.toString().indexOf(searchKeyWords);
                    Spanned temp2 = null;
                    temp2 = Html
                            .fromHtml(new StringBuilder(cName2.substring(0, index2))
                                    .append("<font color=#eb6389>")
                                    .append(cName2.substring(index2, index2 + len))
                                    .append("</font>")
                                    .append(cName2.substring(index2 + len,
                                            cName2.length())).toString());
                    holder.tv_wineCname.setText(temp2);
                }
            } else {
                holder.tv_wineCname.setText(map.get("goods_cname"));
            }
        } else {
            holder.tv_wineCname.setText(map.get("goods_cname"));
        }

		// Both prices are shown as received after the yuan sign, with no number formatting.
		holder.tv_nowPrice.setText("￥" + map.get("goods_price"));
		holder.tv_referencePrice.setText("￥" + map.get("goods_re_price"));
		// setFlags adds strike-through to the paint's existing flags.
		holder.tv_referencePrice.getPaint().setFlags(
				holder.tv_referencePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The comment count and its tag show only for type "1". INVISIBLE keeps their space, so
		// the row layout does not shift. Both branches set visibility because recycled rows keep
		// their last state.
		if (map.get("standa_wine_type").equals("1")) {
			holder.tv_comment_count.setVisibility(View.VISIBLE);
			holder.tv_comment_count_tag.setVisibility(View.VISIBLE);
		}
		else {
			holder.tv_comment_count.setVisibility(View.INVISIBLE);
			holder.tv_comment_count_tag.setVisibility(View.INVISIBLE);
		}
		holder.tv_comment_count.setText(map.get("standa_wine_comment_num"));
		String distanceStr = map.get("shop_distance");

		// The meter string is divided by 1000. "25000" gives 25 and shows "25km", because the int
		// cast truncates. "1500" gives 1.5 and shows "1.50km" through #.00. "800" gives 0.8, so
		// the original meters show as "800m". Exactly 10 km shows as "10.00km" and exactly 1 km as
		// "1000m".
		double distance = Double.parseDouble(distanceStr) / 1000;
		if (distance > 10) {
			holder.tv_distance.setText(((int)distance) + "km");
		} else if (distance > 1) {
			String km = new DecimalFormat("#.00").format(distance);
			holder.tv_distance.setText(km + "km");

		} else {
			holder.tv_distance.setText(distanceStr + "m");
		}

		// GONE drops the delivery line from the layout when there is no text, unlike the INVISIBLE
		// used above.
		if (TextUtils.isEmpty(map.get("shop_dely_text"))) {
			holder.tv_sendTime.setVisibility(View.GONE);
		} else {
			holder.tv_sendTime.setVisibility(View.VISIBLE);
			holder.tv_sendTime.setText(map.get("shop_dely_text"));

		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_wineCname;
		TextView tv_nowPrice;
		TextView tv_referencePrice;
		TextView tv_distance;
		TextView tv_comment_count;
		ImageView iv_icon;
		TextView tv_comment_count_tag;
		TextView tv_sendTime;

	}

	/**
	 * Replaces both the data and the keyword; the list is stored by reference, not copied.
	 */
	public void setDataChanged(List<Map<String, String>> list, String kw) {
		this.list = list;
        this.searchKeyWords = kw;

		notifyDataSetChanged();
	}

	/**
	 * Keeps the current keyword, so highlighting stays as before.
	 */
	public void setDataChanged(List<Map<String, String>> list) {
		this.list = list;

		notifyDataSetChanged();
	}
}
