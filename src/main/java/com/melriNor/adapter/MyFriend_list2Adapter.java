/*
 * Shows friend entries from a list of Userinfos. Each row gets the nickname, the expert and
 * personal badges, a level medal and the avatar, and tapping the avatar opens that user's profile.
 * getView reuses recycled rows through a Viewhold tag and stores the bound user in it, and the
 * avatar click listener reads that user when tapped. The constructor also sets the static namelist
 * to a new empty list, replacing the list that earlier instances had set.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Userinfos;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFriend_list2Adapter extends BaseAdapter {
	private ArrayList<Userinfos> list = null;
	private Context context;
	/**
	 * Static, so all instances share it and each constructor call replaces it.
	 */
	public static List<String> namelist;
	private ImageLoader mImageload;

	public MyFriend_list2Adapter(Context cti, ArrayList<Userinfos> list) {
		this.list = list;
		this.context = cti;
		mImageload = new ImageLoader(cti);
		namelist = new ArrayList<String>();

	}

	@Override
	public int getCount() {
		return list.size() ;

	}

	@Override
	public Object getItem(int position) {
		// Valid positions are below getCount(), so the modulo returns the position unchanged; for
		// example, 3 with 5 entries gives 3.
		return list.get(position % list.size());

	}

	@Override
	public long getItemId(int position) {
		return position % list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Viewhold vd;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myfriend_item, null);
			vd = new Viewhold();
			
			vd.avatar = (ImageView) convertView.findViewById(R.id.myfriend_useravatar);
			vd.name = (TextView) convertView.findViewById(R.id.myfriend_name);
			vd.expert = (ImageView) convertView.findViewById(R.id.myfriend_expert);
			vd.per = (ImageView) convertView.findViewById(R.id.myfriend_per);
			vd.level = (ImageView) convertView.findViewById(R.id.myfriend_level);
			
			
			convertView.setTag(vd);
		} else {
			vd = (Viewhold) convertView.getTag();
		}
		// Stored in the holder so the avatar listener reads the user bound to this view at the
		// moment of the click.
		vd.user = list.get(position % list.size());
		vd.name.setText(vd.user.getNickname());
		// Each badge appears for any value other than "0", and GONE removes it from the layout
		// otherwise.
		if(!vd.user.getAuth_exp().equals("0")){
			vd.expert.setVisibility(View.VISIBLE);
		}else{
			vd.expert.setVisibility(View.GONE);
		}
		
		if(!vd.user.getAuth_per().equals("0")){
			vd.per.setVisibility(View.VISIBLE);
		}else{
			vd.per.setVisibility(View.GONE);
		}
		
		if(!vd.user.getLevel().equals("0")){
			vd.level.setVisibility(View.VISIBLE);
			// Levels 1 to 4 each select a medal drawable; any other non-zero level shows the view
			// with the background it already had.
			if(vd.user.getLevel().equals("1")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level1);
			}else if(vd.user.getLevel().equals("2")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level2);
			}else if(vd.user.getLevel().equals("3")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level3);
			}else if(vd.user.getLevel().equals("4")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level4);
			}
		}else{
			vd.level.setVisibility(View.GONE);
		}
		
		String avatarUrl = vd.user.getAvatar();
		// With no avatar URL, the image view is cleared so it does not show its previous row.
		if (avatarUrl != null && !avatarUrl.equals("")) {

			mImageload.DisplayImage(avatarUrl, vd.avatar, false);

		} else {
			vd.avatar.setImageDrawable(null);
		}
		
		vd.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0)
				{
					Tools.setToast(context,
							context.getString(R.string.net_fail));
					return;
				}
				// The analytics event is recorded only after the network check passes, just before
				// the profile screen opens.
				MobclickAgent.onEvent(context , "HOME_OTHER_PEOPLE_DATA");
				Intent it = new Intent(context,  Personal_otherView.class);
				// vd.user is read at click time, so this is the user from the last bind of this
				// row.
				it.putExtra("uid", vd.user.getUid());
				context.startActivity(it);
			}
		});

		return convertView;
	}

	
	/**
	 * Row holder that keeps the view references plus the user last bound to the row.
	 */
	public class Viewhold {
		public ImageView avatar;
		public TextView name;
		public ImageView expert,per,level;
		public Userinfos user;

	}

}
