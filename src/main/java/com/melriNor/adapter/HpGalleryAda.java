/*
 * Feeds a Gallery with image urls in an endless loop: getCount reports Integer.MAX_VALUE and every
 * position maps back to the list by modulo. Inside a WineDetails_Images screen, images get a fixed
 * size chosen from Const.SCREEN_WEITH and load through DisplayImage. Everywhere else, a default
 * background shows first and the url goes to DisplayImage2.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetails_Images;
import com.melriNor.util.ImageLoader;

import java.util.List;

public class HpGalleryAda extends BaseAdapter {

	private List<String> list = null;
	private Context context;
	private ImageLoader mImageLoader;


	public HpGalleryAda(List<String> list, Context context) {
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	public int getCount() {
		// Lets the gallery scroll almost without end. The list must not be empty, because getItem
		// and getView divide by its size.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// With 3 urls, position 7 gives 7 % 3 = 1, which is the second url.
		return list.get(position % list.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Gallery.LayoutParams params;
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_item_img,null);
			params = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
			convertView.setLayoutParams(params);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.homepage_gallery_item_image);
			
			
			if (context instanceof WineDetails_Images) {
				android.widget.LinearLayout.LayoutParams ps= null ;
				// The size is picked once per inflated view from the screen width. 480 to 640
				// gives 150x200, and 720 to 820 gives 240x320. Any other width, such as 700 or
				// 1080, falls to 300x400.
				if (Const.SCREEN_WEITH>=480&&Const.SCREEN_WEITH<=640) {
					ps=new android.widget.LinearLayout.LayoutParams(150, 200);
				}else if (Const.SCREEN_WEITH>=720&&Const.SCREEN_WEITH<=820) {
					ps=new android.widget.LinearLayout.LayoutParams(240, 320);
				}else {
					ps=new android.widget.LinearLayout.LayoutParams(300, 400);
				}
				viewHolder.mImageView.setLayoutParams(ps);
			}
			
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = list.get(position % list.size());
		
		
		if (context instanceof WineDetails_Images) {
			mImageLoader.DisplayImage(url, viewHolder.mImageView, false);	
		}else {
			// Puts bg_home_default on the view first, replacing whatever a recycled view held,
			// then hands the url to DisplayImage2.
			viewHolder.mImageView.setImageResource(R.drawable.bg_home_default);
			mImageLoader.DisplayImage2(url, viewHolder.mImageView, false);	
		}
		
		return convertView;
	}

	
	static class ViewHolder {
		ImageView mImageView;
	}
}
