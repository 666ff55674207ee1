/*
 * Lists online offers for a wine, each a string map, in buy_item_online rows with the wine name,
 * price and seller logo. The buy button opens WebActivity with the offer's "url", using the wine
 * name as its title. The divider under the last row is hidden. setDataChanged replaces the list
 * and triggers a rebind.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.set.WebActivity;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class BuyListAdapter_online extends BaseAdapter {

	private Context context;
	private List<Map<String,String>> list;
	private ImageLoader mImageLoader;
	public BuyListAdapter_online(List<Map<String,String>> list,Context context){

		this.context= context;
		this.list=list;
		mImageLoader = new ImageLoader(context);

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
	public View getView(int position, View converView, ViewGroup parent) {
		   ViewHodler hodler;
		   if (converView==null){
			   hodler=new ViewHodler();
			   converView=LayoutInflater.from(context).inflate(R.layout.buy_item_online, null);
			   hodler.bt_gobuy=(Button)converView.findViewById(R.id.bt_buy_online);
			   hodler.name=(TextView)converView.findViewById(R.id.winedetails_tv_name_online);
			   hodler.price=(TextView)converView.findViewById(R.id.winedetails_tv_renmingbi_online);
			   hodler.wangzhan=(ImageView)converView.findViewById(R.id.winedetails_img_wangzhan_online);
			   hodler.lin_line=(LinearLayout)converView.findViewById(R.id.line);

			  converView.setTag(hodler);
		   }else {
			   hodler=(ViewHodler)converView.getTag();
		   }
		Map<String, String> map = list.get(position % list.size());

		hodler.name.setText(map.get("winename"));
		hodler.price.setText(map.get("price"));
		// The default image is set first, so a recycled row does not keep another offer's logo
		// before "agent_logo" is loaded.
		hodler.wangzhan.setImageResource(R.drawable.user_default);
		mImageLoader.DisplayImage(map.get("agent_logo"), hodler.wangzhan, false);

		// Captured as finals so the listener, which is replaced on every bind, opens this row's
		// URL even in a recycled view.
		final String url=map.get("url");
		final String name=map.get("winename");
	    hodler.bt_gobuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent=new Intent(context, WebActivity.class);
				  intent.putExtra("url",url);
				  intent.putExtra("title",name);
				  context.startActivity(intent);
			}
		});
		// The divider is hidden only on the last row and set visible on the others, which resets
		// recycled rows.
		if (position==list.size()-1) {
			hodler.lin_line.setVisibility(View.INVISIBLE);
		} else {
			hodler.lin_line.setVisibility(View.VISIBLE);
		}

		return converView;
	}
	public class ViewHodler {

		RelativeLayout imgLayout;
		Button bt_gobuy;//购买
		ImageView wangzhan;
		TextView name;
		TextView price;
		LinearLayout lin_line;

	}
	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so getCount and getView then
	 * read the new list.
	 */
	public void setDataChanged(List<Map<String, String>> messageList) {
		this.list = messageList;
		notifyDataSetChanged();
	}

}
