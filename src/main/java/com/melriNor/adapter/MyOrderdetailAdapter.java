/*
 * Binds the goods of one order to list rows, each showing an optional picture, a name, a quantity,
 * a price and the seller, all read from string maps by fixed keys. A row also shows a button that
 * opens AddView filled with that goods' fields, but only when the order's state equals the
 * completed-state string and the goods' wine_caname_id is below 10000000. Row views are reused
 * through a Viewhold kept in each view's tag.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class MyOrderdetailAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String,String>> list;
	/**
	 * Order state compared in getView; it decides whether any row can show the button.
	 */
	private String state;

	public MyOrderdetailAdapter(Context context, List<HashMap<String,String>> list, String state) {
		this.context=context;
		this.list = list;
		this.state = state;
        mimageload=new ImageLoader(context);
		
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
		final Viewhold vd;
		if(convertView==null){
			vd=new Viewhold();
			convertView=(LinearLayout)View.inflate(context,R.layout.myorder_detail_goodsitem,null);
			vd.img01=(ImageView)convertView.findViewById(R.id.myorderdetail_goodsimg);
			vd.name=(TextView)convertView.findViewById(R.id.myorderdetail_goodsname);
			vd.num=(TextView)convertView.findViewById(R.id.myorderdetail_goodsnum);
			vd.price=(TextView)convertView.findViewById(R.id.myorderdetail_goodsprice);
			vd.writejp=(Button)convertView.findViewById(R.id.myorderdetail_writejp);
			vd.shop=(TextView)convertView.findViewById(R.id.myorderdetail_shop);
			// Tagging the holder lets a recycled view skip the findViewById lookups.
			convertView.setTag(vd);
		}else{
			vd=(Viewhold)convertView.getTag();
		}
		// For any position below list.size() the modulo leaves it unchanged, e.g. 3 % 5 is 3.
		HashMap<String,String> goods=list.get(position%list.size());
		// Every map must hold pic, goods_name, goods_number, goods_price and shop_name, since a
		// missing key makes toString throw; an empty pic hides the image with GONE so it takes no
		// space.
		if(!goods.get("pic").toString().equals("")){
			vd.img01.setVisibility(View.VISIBLE);
			mimageload.DisplayImage(goods.get("pic").toString(), vd.img01, false);
		}else{
			vd.img01.setVisibility(View.GONE);
		}
		vd.name.setText(goods.get("goods_name").toString());
		vd.num.setText(goods.get("goods_number").toString()+"件");
		vd.price.setText("¥ "+goods.get("goods_price").toString());
		vd.shop.setText("卖家："+goods.get("shop_name").toString());
		final String cname = goods.get("goods_name");
		final String fname = goods.get("goods_ename");
		final String wineid = goods.get("alias_wine_id");
		final String years = goods.get("goods_years");
		final String price = goods.get("goods_price");
		// Both branches set visibility because rows are recycled. wine_caname_id must parse as an
		// integer: "9999999" shows the button, "10000000" hides it.
		if(state.equals("已完成")&&Integer.valueOf(goods.get("wine_caname_id"))<10000000){
			vd.writejp.setVisibility(View.VISIBLE);
			
			vd.writejp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(context,AddView.class);
					it.putExtra("upORadd", 2);
					it.putExtra("cname", cname);
					it.putExtra("fname", fname);
					it.putExtra("wineid", wineid);
					it.putExtra("years", years);
					it.putExtra("price", price);
					context.startActivity(it);
				}
			});

		}else{
			vd.writejp.setVisibility(View.GONE);
		}
		return convertView;
	}

	private ImageLoader mimageload;
	public class Viewhold{
		ImageView img01;
		TextView name;
		TextView num;
		TextView price;
		Button writejp;
		TextView shop;
		
	}

}
