/*
 * Binds ShoppingCarAddressChild items to user_order_list_item rows, reusing recycled views through
 * a ViewHodler tag. Each row shows the item's picture through a shared ImageLoader, its goods
 * name, the seller prefixed with 卖方:, a line total and the quantity followed by 件. The line total
 * is unit price times quantity, rounded to two decimals by get2_end.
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
import com.melriNor.been.ShoppingCarAddressChild;
import com.melriNor.util.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class UserOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<ShoppingCarAddressChild> list;
	private ImageLoader loader;

	public UserOrderListAdapter(List<ShoppingCarAddressChild> list,
			Context context) {
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return list == null ? 0 : list.size();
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
		ViewHodler holder = null;
		if (converView == null) {
			holder = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(
					R.layout.user_order_list_item, null);
			holder.imageView = (ImageView) converView
					.findViewById(R.id.imageview_user_order_list_item);
			holder.tView_name = (TextView) converView
					.findViewById(R.id.textview_name_user_order_list_item);
			holder.tView_price = (TextView) converView
					.findViewById(R.id.textview_price_user_order_list_item);
			holder.tView_shop = (TextView) converView
					.findViewById(R.id.textview_shop_user_order_list_item);
			holder.tView_number = (TextView) converView
					.findViewById(R.id.textview_count_user_order_list_item);
			converView.setTag(holder);
		} else {
			holder = (ViewHodler) converView.getTag();
		}
		ShoppingCarAddressChild child = list.get(position);
		loader.DisplayImage(child
				.getPic(), holder.imageView, false);
		holder.tView_name.setText(child.getGoods_name());
		holder.tView_shop.setText("卖方:" + child.getName());
		// Price and quantity are parsed from strings on every bind, and a non-numeric value throws
		// NumberFormatException. For example, price "12.5" and quantity "3" give 37.5, shown as
		// ￥37.5.
		holder.tView_price.setText("￥"
				+ get2_end(Double.parseDouble(child.getPrice())
						* Integer.parseInt(child.getQuantity())));
		holder.tView_number.setText(child.getQuantity() + "件");

		return converView;
	}

	static class ViewHodler {
		ImageView imageView;
		TextView tView_name;
		TextView tView_price;
		TextView tView_shop;
		TextView tView_number;

	}

	/**
	 * Rounds half up to two decimal places through BigDecimal and returns a double, so trailing
	 * zeros are dropped: 37.50 is returned as 37.5.
	 */
	private double get2_end(double i) {
		BigDecimal bd = (new BigDecimal(i)).setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
}
