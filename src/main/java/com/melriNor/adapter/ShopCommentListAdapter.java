/*
 * Binds a list of shop review maps to rows that show the reviewer's nickname, avatar, a halved
 * star rating, the comment text and its time. getView reuses inflated rows through a ViewHolder
 * kept in the view's tag and stores the row's map in that holder. A header with the total review
 * count is shown on the first row only. Tapping an avatar opens another user's profile screen
 * unless the avatar's user_id equals the logged-in uid read from Logininfo.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ShopCommentListAdapter extends BaseAdapter
{
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader loader;
	/**
	 * Supplies the logged-in uid that the avatar click handler compares against.
	 */
	private Logininfo logininfo;

	public ShopCommentListAdapter(List<Map<String, String>> list,
			Context context)
	{
		super();
		this.list = list;
		this.context = context;
		loader=new ImageLoader(context);
		logininfo=new Logininfo(context);
	}

	public int getCount()
	{
		// A null list counts as empty, so the list view never asks getView for a row.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.shops_commentlist_item,
					null);
			holder = new ViewHolder();
			holder.top=convertView.findViewById(R.id.layout_shops_detail_top);
			holder.img=(ImageView) convertView.findViewById(R.id.imageview_commentsList_item_img);
			holder.total=(TextView) convertView.findViewById(R.id.textview_commentsList_conts);
			holder.name=(TextView) convertView.findViewById(R.id.textview_commentsList_item_user_name);
			holder.ratingBar_socre=(RatingBar) convertView.findViewById(R.id.ratingbar_commentsList_item_score);
			holder.cotent=(TextView) convertView.findViewById(R.id.textview_commentsList_item_content);
			holder.time=(TextView) convertView.findViewById(R.id.textview_commentsList_item_time);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder keeps the current row's map, and the avatar listener reads it at click time,
		// so a recycled row opens the profile of the review it now shows.
		holder.map=list.get(position);
		
		holder.name.setText(holder.map.get("user_nickname"));
		// The score is floored and then halved for the rating bar, e.g. "7.6" → 7 → 3.5 stars. A
		// missing or non-numeric user_s_score makes Double.valueOf throw.
		float s=(float) Math.floor(Double.valueOf(holder.map.get("user_s_score")));
		float score=s/2;
		holder.ratingBar_socre.setRating(score);
		holder.cotent.setText(holder.map.get("dp_comment"));
		holder.time.setText(holder.map.get("dp_time"));
		loader.DisplayImage(holder.map.get("user_pic"), holder.img, false);
		if(position==0)
		{
			// Only the first row carries the header with user_comment as the total. The else
			// branch has to hide it, because a recycled first-row view would otherwise keep it
			// visible.
			holder.total.setText(""+list.get(position).get("user_comment"));
			holder.top.setVisibility(View.VISIBLE);
		}else{
			holder.top.setVisibility(View.GONE);
		}
		holder.img.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Every map needs a user_id, since equals is called on it. A match with the
				// logged-in uid means it is the user's own avatar, and the tap does nothing.
				if(!holder.map.get("user_id").equals(logininfo.getUid()))
				{
					MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
					Intent it=new Intent(context,Personal_otherView.class);
					it.putExtra("uid", holder.map.get("user_id"));
					context.startActivity(it);
				}
				
			}
		});
		return convertView;
	}
    static class ViewHolder
    {
    	View top;
    	TextView total;
    	ImageView img;
    	TextView name;
    	RatingBar ratingBar_socre;
    	TextView cotent;
    	TextView time;
    	Map<String, String> map;
    }
}
