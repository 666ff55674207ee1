/*
 * Lists offline shops that sell a wine, each a string map, in buy_item_offline rows with the shop
 * name, price, distance, phone number and wine name. Tapping the shop name opens
 * ShopsDetailActivity with the shop's id and name. Tapping the call area shows a dialog whose dial
 * button opens the phone dialer with the number, dashes removed. The wine name gets the year in
 * front when the hosting context is WineDetailsView. setDataChanged swaps in a new list and
 * triggers a rebind.
 */
package com.melriNor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.shops.ShopsDetailActivity;

import java.util.List;
import java.util.Map;

public class BuyListAdapter_offline extends BaseAdapter {

	private Context context;
	private List<Map<String,String>> list;

	public BuyListAdapter_offline(List<Map<String,String>> list,Context context){

		this.context= context;
		this.list=list;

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
	public View getView(int position, View converView, ViewGroup parent) {
		   ViewHodler hodler;
		   if (converView==null){
			   hodler=new ViewHodler();
			   converView=LayoutInflater.from(context).inflate(R.layout.buy_item_offline, null);
			   hodler.rel_gobuy=(RelativeLayout)converView.findViewById(R.id.rel_cao);
			   hodler.name=(TextView)converView.findViewById(R.id.winedetails_txt_cname_offline);
			   hodler.price=(TextView)converView.findViewById(R.id.winedetails_renmingbi_offline);
			   hodler.txt_tel=(TextView)converView.findViewById(R.id.txt_tel_offline);
			   hodler.txt_distance=(TextView) converView.findViewById(R.id.txt_distance_offline);
			   hodler.txt_jiu_name=(TextView)converView.findViewById(R.id.winedetails_txt_name_offline);
			   hodler.lin_line=(LinearLayout)converView.findViewById(R.id.line);
			  converView.setTag(hodler);
		   }else {
			   hodler=(ViewHodler)converView.getTag();
		   }

		// The modulo leaves position unchanged, because position is always below list.size().
		Map<String, String> map = list.get(position % list.size());

		hodler.name.setText(map.get("name"));
		hodler.price.setText(map.get("price"));
		hodler.txt_distance.setText(map.get("distance"));
		hodler.txt_tel.setText(map.get("tel"));

		// Under WineDetailsView the year is put straight before the name, e.g. "2010" and "X" give
		// "2010X"; a missing year shows as "null".
		if (context instanceof WineDetailsView) {
			hodler.txt_jiu_name.setText(map.get("year")+""+map.get("cname"));
		}else {
			hodler.txt_jiu_name.setText(map.get("cname"));
		}
		// The divider is hidden on the last row whatever the context, and set visible on other
		// rows so a recycled last row gets it back.
		if ((position==list.size()-1 && context instanceof WineDetailsView) || position==list.size()-1) {
			hodler.lin_line.setVisibility(View.INVISIBLE);
		} else {
			hodler.lin_line.setVisibility(View.VISIBLE);
		}

		final	String id=map.get("id");
		final	String name=map.get("name");
		hodler.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ShopsDetailActivity.class);
				intent.putExtra("name",name);
				intent.putExtra("id",id);
				context.startActivity(intent);
			}
		});
		// "tel" must be non-null; dashes are stripped before the number is used in a tel: URI,
		// e.g. "12-34" becomes "1234".
		final	String tel=map.get("tel").replace("-", "");

		hodler.rel_gobuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button only closes the dialog; the negative button opens the dialer
				// with the number filled in, without placing the call.
				new AlertDialog.Builder(context).setMessage("是否拨打电话").setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("拨号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						   Intent intent=new Intent(Intent.ACTION_DIAL, Uri.
					           parse("tel:"+tel));
					           context.startActivity(intent);
					}
				}).create().show();

			}
		});
		return converView;
	}
	public class ViewHodler {

		RelativeLayout rel_gobuy;// 拨打电话区域
		TextView name;
		TextView price;
		TextView txt_tel;
		TextView txt_distance;
		TextView txt_jiu_name;
		LinearLayout lin_line;
	}
	/**
	 * Replaces the list reference rather than copying it, then notifyDataSetChanged makes the list
	 * view call getCount and getView again.
	 */
	public void setDataChanged(List<Map<String, String>> messageList) {
		this.list = messageList;
		notifyDataSetChanged();
	}

}
