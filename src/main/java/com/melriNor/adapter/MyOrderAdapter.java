/*
 * Lists orders, each a HashMap whose "goods" entry is itself a list of goods maps. getView picks a
 * layout by the number of goods. A single item shows one image with its name, while several show
 * up to three thumbnails in a strip with no name. The order number, status, time, amount and
 * seller are set on every row, and setdata swaps in a new order list and triggers a redraw.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;


	private ImageLoader mimageload;

	public MyOrderAdapter(Context ctx, List<HashMap<String, Object>> list) {
		context = ctx;
		this.list = list;
		mimageload = new ImageLoader(ctx);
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
		Viewhold vd;
		if (convertView == null) {
			vd = new Viewhold();
			// Inflated only when no recycled view is given; the holder caches both image
			// containers and all the child views.
			convertView = (LinearLayout) View.inflate(context,
					R.layout.myorder_item, null);
			vd.oneImgV = convertView.findViewById(R.id.myorder_imgone);
			vd.threeImgV = convertView.findViewById(R.id.myorder_imgthree);
			
			vd.imgone = (ImageView) convertView.findViewById(R.id.myorder_imgone01);
			vd.img[0] = (ImageView) convertView.findViewById(R.id.myorder_img01);
			vd.img[1] = (ImageView) convertView.findViewById(R.id.myorder_img02);
			vd.img[2] = (ImageView) convertView.findViewById(R.id.myorder_img03);
			vd.name = (TextView) convertView.findViewById(R.id.myorder_name);
			vd.num = (TextView) convertView.findViewById(R.id.myorder_num);
			vd.state = (TextView) convertView.findViewById(R.id.myorder_state);
			vd.time = (TextView) convertView.findViewById(R.id.myorder_time);
			vd.price = (TextView) convertView.findViewById(R.id.myorder_price);
			vd.shop = (TextView) convertView.findViewById(R.id.myorder_shop);
			convertView.setTag(vd);
		} else {
			vd = (Viewhold) convertView.getTag();
		}
		// Positions stay below list.size(), so the modulo returns the position itself.
		HashMap<String, Object> ordermap = list.get(position % list.size());
		List<HashMap<String, Object>> goodslist = (List<HashMap<String, Object>>) ordermap
				.get("goods");
		// With two or more goods the three-image strip is used and the single-item name is
		// cleared.
		if(goodslist.size()>1){
			vd.oneImgV.setVisibility(View.GONE);
			vd.threeImgV.setVisibility(View.VISIBLE);
			vd.name.setText("");
			// only as many goods as there are image slots are shown
			for (int i = 0; i < goodslist.size() && i < vd.img.length; i++) {
				if (!goodslist.get(i).get("pic").toString().equals("")) {
					vd.img[i].setVisibility(View.VISIBLE);
				}
				// Each slot is reset to the default drawable before DisplayImage is called with
				// that item's picture URL.
				vd.img[i].setImageResource(R.drawable.bg_jiuku_wineimg_default);
				mimageload.DisplayImage(goodslist.get(i).get("pic").toString(),
						vd.img[i], false);
			}
			// Slots past the goods count are hidden; for example, two goods leave slot 2
			// INVISIBLE. With three or more goods this loop does not run.
			for (int i = goodslist.size(); i < vd.img.length; i++) {
				vd.img[i].setVisibility(View.INVISIBLE);
			}
		}else if(goodslist.size()==1){
			vd.oneImgV.setVisibility(View.VISIBLE);
			vd.threeImgV.setVisibility(View.GONE);
			vd.name.setText(goodslist.get(0).get("goods_name").toString());
			vd.imgone.setImageResource(R.drawable.bg_jiuku_wineimg_default);
			// For a single item, an empty pic keeps the default drawable in place and the loader
			// is not called.
			if (!goodslist.get(0).get("pic").toString().equals("")) {
				mimageload.DisplayImage(goodslist.get(0).get("pic").toString(),
						vd.imgone, false);
			}
		}
		
		// Each of these keys must be present in the order map, since toString() is called on every
		// value.
		vd.num.setText("订单号：" + ordermap.get("order_sn").toString());
		vd.state.setText(ordermap.get("status").toString());
		vd.time.setText("订单时间：" + ordermap.get("add_time").toString());
		vd.price.setText("¥ " + ordermap.get("order_amount").toString());
		vd.shop.setText("卖家：" + ordermap.get("shop_name").toString());
		return convertView;
	}

	public class Viewhold {
		View oneImgV,threeImgV;
		ImageView imgone;
		/**
		 * The three slots match the three thumbnails in the row layout, and the goods loop stops
		 * at this length.
		 */
		ImageView[] img = new ImageView[3];
		TextView name;
		TextView num;
		TextView state;
		TextView time;
		TextView price;
		TextView shop;
	}
	
	/**
	 * Replaces the backing list and calls notifyDataSetChanged, so the list view asks for the
	 * count and the rows again.
	 */
	public void setdata(List<HashMap<String, Object>> list){
		this.list=list;
		notifyDataSetChanged();
	}

}
