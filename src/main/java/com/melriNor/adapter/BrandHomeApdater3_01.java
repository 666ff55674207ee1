/*
 * Shows brand-home items, each a string map, in brandhome_item_3_01 rows: the title, the time left
 * computed from "down_time" by MyUtil, a top ad image loaded by ImageLoader and a bottom logo. The
 * logo's size is worked out on every bind from the screen width and the ratio passed in.
 * setUserImage creates a shared default bitmap the first time it runs, shows it when the logo URL
 * is empty, and otherwise asks AsynImageLoader to load the logo at the computed size.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.util.AsynImageLoader;
import com.melriNor.util.HandleBitmap;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.MyUtil;

import java.util.List;
import java.util.Map;

public class BrandHomeApdater3_01 extends BaseAdapter{


	private Context context ;
	private List<Map<String, String>> list ;

	/**
	 * Created lazily by setUserImage on first use, then reused for every row, both as the
	 * empty-URL image and as the loader's default.
	 */
	Bitmap defaultBitmap;
	private ImageLoader loader ;
	/**
	 * Width-to-height ratio of the logo; the height is the width divided by this, so it must be
	 * positive for a usable size.
	 */
	private double fate;
	public BrandHomeApdater3_01(Context context,List<Map<String, String>> list,double fate) {
		this.context = context ;
		this.list = list ;
		this.fate = fate ;
		loader = new ImageLoader(context);
	}
	@Override
	public int getCount() {
		// The list must be non-null; there is no empty fallback.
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
		Viewhold vd ;
		Map<String, String> map = list.get(position) ;
		if (convertView == null) {
			vd = new Viewhold();
			convertView = (LinearLayout) LinearLayout.inflate(context, R.layout.brandhome_item_3_01, null);
			vd.layout = (LinearLayout) convertView.findViewById(R.id.layout_brandhome_301_hight) ;
			vd.imageView_top = (ImageView)convertView.findViewById(R.id.imageView_brandhome_header_item_301);
			vd.imageView_bottom = (ImageView)convertView.findViewById(R.id.imageView_brandhome_bottom_item_301);

			vd.textView_WineName = (TextView)convertView.findViewById(R.id.textView_brandhome_item_wineName_301);
			vd.textView_time = (TextView)convertView.findViewById(R.id.textView_brandhome_item_timeRemain_301);
			convertView.setTag(vd);
		}else {
			vd = (Viewhold)convertView.getTag();
		}
		vd.textView_WineName.setText(map.get("title"));
		vd.textView_time.setText(MyUtil.getDay_Minute_secs(map.get("down_time")));
		// Example: a screen width of 1080 gives a width of 216, and a fate of 1.5 gives a height
		// of (int)144.0 = 144.
		int width = Const.SCREEN_WEITH/5;
		int hight = (int)(width/fate);
		// Set on every bind so a recycled row also gets the computed logo size.
		vd.imageView_bottom.setLayoutParams(new LinearLayout.LayoutParams(width, hight));

		loader.DisplayImage2(map.get("list_ad"), vd.imageView_top, false);
		setUserImage(vd.imageView_bottom,map.get("logo") ,width ,hight);
		return convertView;
	}


	public class Viewhold{
		ImageView imageView_top ;
		ImageView imageView_bottom ;
		LinearLayout layout ;
		TextView textView_time ;
		TextView textView_WineName ;

	}
	/**
		 * 设置图片，地址为空时显示默认图
		 */
		private void setUserImage(ImageView imageView, String imageUrl ,int  imageWidth , int imageHigh) {
			if (defaultBitmap == null){
				defaultBitmap = HandleBitmap.getBitmap(context, R.drawable.icon_weixin);
			}
			// Null or empty URLs show the default at once; other URLs load asynchronously at the
			// same width and height as the layout params.
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageBitmap(defaultBitmap);
			} else {
				AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView, imageUrl ,imageWidth ,imageHigh);
			}
		}


}
