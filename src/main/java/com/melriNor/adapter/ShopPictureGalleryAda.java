/*
 * Supplies a Gallery with one full-size ImageView per URL in list_big, loaded through one
 * ImageLoader. getCount and getItem read only list_big, so that list must be non-null. list_small
 * is stored but not read here. Each getView shows the default drawable first, then hands the URL
 * to the loader.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;

import java.util.List;

/**
 * Full-screen pictures for ShopPictureDetailView's gallery, one per entry of the big-image list.
 * The thumbnail list may be null and is kept only for the caller; the big images are shown.
 */
@SuppressWarnings("deprecation")
public class ShopPictureGalleryAda extends BaseAdapter {
	private List<String> list_small;
	private List<String> list_big;
	private Context context;
	private ImageLoader mImageLoader;

	public ShopPictureGalleryAda(List<String> list_small, List<String> list_big, Context context) {
		this.list_small = list_small;
		this.list_big = list_big;
		this.context = context;
		// A single loader, made from the context, serves every position.
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list_big.size();
	}

	@Override
	public Object getItem(int position) {
		return list_big.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		// The placeholder is set before loading, so a recycled view starts from it rather than
		// from the previous position's picture.
		imageView.setImageResource(R.drawable.bg_shops_detail_default);
		mImageLoader.DisplayImage(list_big.get(position), imageView, false);
		return imageView;
	}
}
