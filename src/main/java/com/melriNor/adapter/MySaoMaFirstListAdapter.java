/*
 * Binds a list of SaoMaInfo records into list rows that each show a name, a count and an avatar.
 * Each new row view is inflated once, and its child views are cached in a Viewhold set as the
 * view's tag, so recycled rows skip the lookups. The avatar is fetched through ImageLoader when
 * the record has a non-empty URL; otherwise the bundled head icon is shown.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.SaoMaInfo;
import com.melriNor.util.ImageLoader;

import java.util.List;

public class MySaoMaFirstListAdapter extends BaseAdapter {
   
	private List<SaoMaInfo> list=null;
    private Context context;
    private ImageLoader mImageload;
    public MySaoMaFirstListAdapter(Context context,List<SaoMaInfo> list){
    	this.list=list;
    	this.context=context;
    	this.mImageload=new ImageLoader(context);
    }
    
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never calls getView for it.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position wraps around the list size; for example, position 7 on a 5-item list
		// returns index 2.
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) {
		return position%list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhold vd;
		// Rows are inflated only when there is no recycled view; a recycled view carries its
		// Viewhold as its tag.
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.mysaoma_first_list_item, null);
			vd=new Viewhold();
			vd.url=(ImageView) convertView.findViewById(R.id.imageview_mysaoma_first_head);
			vd.name=(TextView) convertView.findViewById(R.id.textview_mysaoma_first_name);
			vd.count=(TextView) convertView.findViewById(R.id.textview_mysaoma_first_count);
			convertView.setTag(vd);
		}else {
			vd=(Viewhold) convertView.getTag();
		}
		vd.name.setText(list.get(position).getUname());
		vd.count.setText(list.get(position).getCn());
		if (list.get(position).getAvatar_url()!=null&&!list.get(position).getAvatar_url().equals(""))
		{
		Bitmap mbitmap=null;
		// The placeholder drawable is decoded only to read its pixel size. The ImageView is then
		// fixed to that size before the remote image loads, and the bitmap is recycled once its
		// dimensions have been used.
		mbitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_my_saoma_first_head);
		android.widget.LinearLayout.LayoutParams params=new android.widget.LinearLayout.LayoutParams(mbitmap.getWidth(), mbitmap.getHeight());
		vd.url.setLayoutParams(params);
		mImageload.DisplayImage(list.get(position).getAvatar_url(), vd.url,false);
		if(mbitmap!=null){
			mbitmap.recycle();
		}
		}
		else
		{
		// An empty or null avatar URL falls back to the bundled head icon, so a recycled row never
		// keeps an earlier row's avatar.
		vd.url.setImageResource(R.drawable.icon_my_saoma_first_head);
		}
		
		return convertView;
	}

	public class Viewhold
	{
		public TextView name; //名称
		public TextView count;//数量
		public ImageView url; //头像
	}
	
	
}
