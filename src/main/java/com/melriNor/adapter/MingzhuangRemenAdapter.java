/*
 * Binds a list of JiuZhuangDetailInfo entries to list rows, each showing two names, a parent name
 * and an image. Rows are reused through a ViewHodler stored in the row's tag. The image goes
 * through an ImageLoader created once per adapter.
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
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.util.ImageLoader;

import java.util.List;

/**酒庄列表实现类**/
public class MingzhuangRemenAdapter extends BaseAdapter {
	Context context;
	List<JiuZhuangDetailInfo> list;//数据列表
	ImageLoader mImageLoader;//加载图片类
	 //构造函数 进行集合和数据的赋值
	public MingzhuangRemenAdapter(Context context,List<JiuZhuangDetailInfo> list) {
		this.context = context;
		this.list = list;
		// One loader is created per adapter and shared by every row it binds.
		mImageLoader = new ImageLoader(context);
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
		ViewHodler vd;
		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag, so findViewById runs once per inflated row.
		if(convertView == null){
			vd = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.mingzhuang_remen_item, null);
			vd.tv_cname = (TextView) convertView.findViewById(R.id.tv_cname);
			vd.tv_fname = (TextView) convertView.findViewById(R.id.tv_fname);
			vd.tv_jibie = (TextView) convertView.findViewById(R.id.tv_jibie);
			vd.img_ = (ImageView) convertView.findViewById(R.id.mingzhuang_item_img);
			convertView.setTag(vd);
		}else {
			vd = (ViewHodler) convertView.getTag();
		}
		// While position is below the list size the modulo leaves it unchanged, e.g. with 10 items
		// position 3 gives 3 % 10 = 3.
		JiuZhuangDetailInfo info = list.get(position%list.size());
		vd.tv_cname.setText(info.getCname());
		vd.tv_fname.setText(info.getFname());
		vd.tv_jibie.setText(info.getParentNmae());
		mImageLoader.DisplayImage(info.getImg(), vd.img_, false);
		return convertView;
	}
	/**
	 * Caches a row's child views so rebinding a recycled row needs no lookups.
	 */
	static class ViewHodler{
		TextView tv_cname;// 中文名
		TextView tv_fname;// 法国名字
		TextView tv_jibie;// 酒庄的名字等级(如 法国列级庄:)
		ImageView img_;// 侧酒庄的图片
	}

}
