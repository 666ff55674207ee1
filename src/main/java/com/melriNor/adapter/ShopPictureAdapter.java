/*
 * Shows shop pictures from a list of image URLs, one ImageView per row, loaded through
 * ImageLoader, with rows recycled through a tag-held ViewHodler. Tapping a row's background opens
 * ShopPictureDetailView with the tapped index and the whole URL list, so the detail screen
 * receives every picture.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melriNor.R;
import com.melriNor.ui.shops.ShopPictureDetailView;
import com.melriNor.util.ImageLoader;

import java.util.ArrayList;

public class ShopPictureAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<String> list;
	private ImageLoader mLoader;
	public ShopPictureAdapter(ArrayList<String> list, Context context)

	{
		this.context = context;
		this.list = list;
		mLoader=new ImageLoader(context);
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{

		return list.get(position);
	}

	public long getItemId(int position)
	{

		return position;
	}

	public View getView(final int weizhi, View converView, ViewGroup parent)
	{
		ViewHodler hodler;
		if (converView == null)
		{
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(
					R.layout.shopimage_item, null);
			hodler.img = (ImageView) converView.findViewById(R.id.img_item);
			hodler.rel_bg=(RelativeLayout) converView.findViewById(R.id.lin_bg);
			converView.setTag(hodler);
		} else
		{
			hodler = (ViewHodler) converView.getTag();
		}

		// The list view only binds positions below getCount(), so the modulo gives the same index
		// that is later sent as "index".
		String url = list.get(weizhi%list.size());
		mLoader.DisplayImage(url, hodler.img, false);
		// The listener is set again on every bind so a recycled row opens the picture at its
		// current position rather than an old one.
		hodler.rel_bg.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				Intent it=new Intent(context,ShopPictureDetailView.class);
				it.putExtra("index", weizhi);
				it.putStringArrayListExtra("imglist", list);
				context.startActivity(it);
				
			}
		});
		return converView;
	}

	static class ViewHodler
	{
		ImageView img;
		RelativeLayout rel_bg;

	}
}
