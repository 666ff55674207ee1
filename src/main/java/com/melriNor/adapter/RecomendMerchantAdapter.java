/*
 * Lists merchants, each row showing a name, a price after a yuan sign and a button that opens the
 * merchant's url in WebActivity. getView inflates recommendmerchant_item once per row view and
 * caches its three child views in a ViewHodler set as the tag. The button click first checks the
 * network and only shows a toast when Tools.IsNetWork returns 0.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.set.WebActivity;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class RecomendMerchantAdapter extends BaseAdapter {
	
	private List<Map<String, String>> list;
	private Context context;

	public RecomendMerchantAdapter(List<Map<String, String>> list, Context context) {
		this.context = context;
		this.list = list;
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
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(R.layout.recommendmerchant_item, null);
			hodler.txt_netname = (TextView) converView.findViewById(R.id.recommendmerchant_item_txt_netname);
			hodler.txt_price = (TextView) converView.findViewById(R.id.recommendmerchant_item_price);
			hodler.bt_web = (Button) converView.findViewById(R.id.recommendmerchant_item_net);
			// The tag lets a recycled view reuse the cached child views without calling
			// findViewById again.
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		Map<String, String> map = list.get(position % list.size());
		hodler.txt_netname.setText(map.get("name"));
		// The price string is shown as given after the yuan sign, with no number formatting.
		hodler.txt_price.setText("¥" + map.get("price"));

		// Held in a final local so the listener, set again on each bind, opens this row's url
		// rather than the one the reused view showed before.
		final String url1 = map.get("url");

		hodler.bt_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else {
					Intent intent = new Intent(context,WebActivity.class);
					intent.putExtra("url",url1);
					// WebActivity is started with an empty title and the row's url.
					intent.putExtra("title","");
					context.startActivity(intent);
				}
			}
		});

		return converView;
	}

	static class ViewHodler {
		TextView txt_netname;
		TextView txt_price;
		Button bt_web;
	}

}
