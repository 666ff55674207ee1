/*
 * Shows search results as rows of search_wine_item, each row a map whose "cname", "fname" and
 * "img" entries fill two texts and an image loaded by ImageLoader. changeItem either replaces or
 * appends to the list held by the adapter and then notifies the view to rebind.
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
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class SearchWineListAdapter extends BaseAdapter {
	
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader mImageLoader;
	public SearchWineListAdapter( List<Map<String, String>> list,
			Context context) {
		super();
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// The list must not be null, since size is called on it directly.
		return list.size();
	}

	@Override
	public Object getItem( int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if(converView==null){
			hodler=new ViewHodler();
			converView=LayoutInflater.from(context).inflate(R.layout.search_wine_item, null);
			hodler.imageView=(ImageView)converView.findViewById(R.id.search_user_item_img);
			hodler.txt_cname = (TextView) converView.findViewById(R.id.search_user_item_txt_cname);
			hodler.txt_fname = (TextView) converView.findViewById(R.id.search_user_item_txt_fname);
			
			converView.setTag(hodler);
		}else{
			hodler=(ViewHodler)converView.getTag();
		}
		// Positions from ListView stay below getCount, so the modulo leaves them unchanged, e.g.
		// position 3 of 10 stays 3.
		Map<String, String> map = list.get(position%list.size());
		hodler.txt_cname.setText(map.get("cname"));
		hodler.txt_fname.setText(map.get("fname"));
		String url = map.get("img");
		mImageLoader.DisplayImage(url ,hodler.imageView,false);
		return converView;
	}
	static class ViewHodler{
		ImageView imageView;//网络图
		TextView txt_cname, txt_fname;
	}
	
	/**
	 * 改变ListView数据
	 * 
	 * @param isSwifeRefresh
	 */
	public void changeItem(List<Map<String, String>> list_new,
			String isSwifeRefresh) {
		// Any value other than "refresh" appends, so further results are added to the end; a null
		// flag throws. The list object is the one passed to the constructor, so the caller's list
		// changes too.
		if (isSwifeRefresh.equals("refresh")) {
			list.clear();
			list.addAll(list_new);
		} else
			list.addAll(list_new);
		this.notifyDataSetChanged();
	}
	
}
