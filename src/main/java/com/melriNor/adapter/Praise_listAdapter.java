/*
 * Shows PriseInfo entries as rows with an avatar and a nickname, and hides the divider line under
 * the last row. The list can be changed in two ways, and both redraw: changeItem edits the current
 * list in place, and setDataChanged swaps in a new list object.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.PriseInfo;
import com.melriNor.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Praise_listAdapter extends BaseAdapter {
	private List<PriseInfo> list;
	private Context context;
	private ImageLoader mImageLoader;
	public class ViewHodler {
		public PriseInfo priseInfo;
		ImageView imageView;
		TextView txt_nickname,line;
	}
	public Logininfo logininfo;
	public Praise_listAdapter(List<PriseInfo> list, Context context) {
		this.context = context;
		this.list = list;
		logininfo= new Logininfo(context);
		mImageLoader=new ImageLoader(context);
	}

	@Override
	public int getCount() {
		System.out.println("list.size="+list.size());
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
	
	public void refresh(){
		System.out.println("refresh---------");
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final ViewHodler hodler;
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(R.layout.testnote_praise_item, null);
			hodler.line=(TextView) converView.findViewById(R.id.search_user_item_txt_line);
			hodler.imageView=(ImageView) converView.findViewById(R.id.search_user_item_img);
			hodler.txt_nickname=(TextView) converView.findViewById(R.id.search_user_item_txt_nickname);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}

		// For any position below the size the modulo returns that position unchanged.
		hodler.priseInfo = list.get(position % list.size());
		// Only the last row hides its divider, e.g. with 5 entries position 4 has no line.
		if(position==(list.size()-1)){
			hodler.line.setVisibility(View.GONE);
		}else{
			hodler.line.setVisibility(View.VISIBLE);
		}
		
		hodler.txt_nickname.setText(hodler.priseInfo.getNickname());
		String url = hodler.priseInfo.getAvatar_url();
		// The avatar URL is passed as it is, with no empty check.
		mImageLoader.DisplayImage(url, hodler.imageView,false);
		return converView;
	}

	/**
	 * "refresh" clears the list and fills it with list2; any other type appends list2 after the
	 * existing entries. Both edit the same list object the adapter was given.
	 */
	public void changeItem(List<PriseInfo> list2,String type) {
		if(type.equals("refresh")){
			list.clear();
			list.addAll(list2);
		}else{
			list.addAll(list2);
		}
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the given list object; later changeItem calls then edit this new list.
	 */
	public void setDataChanged(ArrayList<PriseInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
