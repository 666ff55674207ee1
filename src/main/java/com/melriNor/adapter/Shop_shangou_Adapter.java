/*
 * Renders product rows from string maps with a name, current and original price, discount, sales
 * count and thumbnail. Rows are recycled through a ViewHodler kept in the view's tag. Each bind
 * replaces the row's click listener with one that captures the product id and opens
 * ProductDetailView for it if the network check passes. setDataChanged swaps in a new list
 * reference and triggers a rebind.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class Shop_shangou_Adapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    private ImageLoader mImageLoader;

    public Shop_shangou_Adapter(List<Map<String, String>> list, Context context) {
        this.context = context;
        this.list = list;
        mImageLoader = new ImageLoader(context);
    }

    public int getCount() {
        // A null list makes this throw, so the constructor and setDataChanged need a real list.
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View converView, ViewGroup parent) {

        ViewHodler hodler;
        if (converView == null) {
            hodler = new ViewHodler();
            converView = LayoutInflater.from(context).inflate(
                    R.layout.shopshangou_list_item, null);
            hodler.imageView = (ImageView) converView
                    .findViewById(R.id.shangou_item_img);
            hodler.tv_name = (TextView) converView
                    .findViewById(R.id.shangou_item_name);
            hodler.tv_price = (TextView) converView
                    .findViewById(R.id.shangou_item_price);
            hodler.tv_price2 = (TextView) converView
                    .findViewById(R.id.shangou_item_price2);
            hodler.tv_discount = (TextView) converView
                    .findViewById(R.id.shangou_item_discount);
            hodler.tv_size = (TextView) converView
                    .findViewById(R.id.shangou_item_shownum);
            converView.setTag(hodler);
        } else {
            hodler = (ViewHodler) converView.getTag();
        }
        // Positions stay below list.size(), so the modulo leaves the index unchanged.
        Map<String, String> map = list.get(position % list.size());
        hodler.tv_name.setText(map.get("name"));
        // An empty nowprice shows the 暂无 placeholder; otherwise the currency sign is prefixed,
        // e.g. "99" → "￥ 99". The key must be present, since equals is called on its value.
        if (map.get("nowprice").equals("")) {
            hodler.tv_price.setText("暂无");
        } else {
            hodler.tv_price.setText("￥ " + map.get("nowprice"));
        }
        // The original price follows the same rule, so both prices fall back independently.
        if (map.get("price").equals("")) {
            hodler.tv_price2.setText("暂无");
        } else {
            hodler.tv_price2.setText("￥ " + map.get("price"));
        }
        // The 折 unit is appended to the discount, e.g. "8.5" → "8.5折".
        hodler.tv_discount.setText(map.get("discount") + "折");
        // Concatenating with "" turns the value into text, so a missing sells_count displays as
        // "null".
        hodler.tv_size.setText(map.get("sells_count") + "");
        // The default image is reset first so a recycled row does not show the previous product's
        // thumbnail while the new one loads.
        hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
        mImageLoader.DisplayImage(map.get("thumb"), hodler.imageView, false);
        // The id is captured on each bind, and the listener is replaced on each bind, so a
        // recycled row opens the product it now shows.
        final String id = map.get("id");
        converView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // When IsNetWork returns 0, the net_fail toast is shown and the detail screen is
                // not opened.
                if (Tools.IsNetWork(context) == 0) {
                    Tools.setToast(context,
                            context.getString(R.string.net_fail));
                } else {
                    Intent intent = new Intent(context, ProductDetailView.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            }
        });
        return converView;
    }

    public void setDataChanged(List<Map<String, String>> list) {
        // The reference is replaced rather than copied, so the caller's list becomes the adapter's
        // data.
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHodler {
        ImageView imageView;
        TextView tv_name;
        TextView tv_price;
        TextView tv_price2;
        TextView tv_discount;
        TextView tv_size;
    }
}
