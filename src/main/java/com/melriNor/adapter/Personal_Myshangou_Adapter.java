/*
 * Renders order entries, held as string maps, for two screens that share this adapter; the hosting
 * Context's type picks the mode. On Myshangou_yigoumai, the row button writes a wine review, and a
 * row tap opens prize or order detail depending on the "type" key. On any other screen, the button
 * shows str_status, and only the status "付款" leads to CommitOrderView. A long press there hands
 * the position to the Myshangou_daifukuan singleton. setDataChanged swaps in a new list and
 * redraws the rows.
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
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.personal.Myshangou_daifukuan;
import com.melriNor.ui.personal.Myshangou_yigoumai;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.tuan.CommitOrderView;
import com.melriNor.ui.tuan.OrderDetailView;
import com.melriNor.ui.tuan.ShopzeroOrderdetatilActivity;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class Personal_Myshangou_Adapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    private ImageLoader mImageLoader;

    /**
     * Takes the list first and the context second, the reverse of the other adapters here.
     */
    public Personal_Myshangou_Adapter(List<Map<String, String>> list, Context cx) {
        this.context = cx;
        this.list = list;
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
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHodler hodler;
        if (converView == null) {

            hodler = new ViewHodler();
            converView = LayoutInflater.from(context).inflate(R.layout.myshangou_list_item, null);
            hodler.imageView = (ImageView) converView.findViewById(R.id.shangou_item_img);
            hodler.tv_name = (TextView) converView.findViewById(R.id.shangou_item_name);
            hodler.tv_price = (TextView) converView.findViewById(R.id.shangou_item_price);
            hodler.tv_size = (TextView) converView.findViewById(R.id.shangou_item_size);
            hodler.bt_pay = (Button) converView.findViewById(R.id.bt_shangou_item_fukuan);
            converView.setTag(hodler);
        } else {
            hodler = (ViewHodler) converView.getTag();
        }
        // getCount returns list.size(), so the modulo leaves any valid position unchanged.
        final Map<String, String> map = list.get(position % list.size());
        hodler.tv_name.setText(map.get("name"));
        // An empty or "0" totalprice shows "暂无"; any other value is prefixed, so "128" becomes "￥
        // 128".
        if (map.get("totalprice").equals("") || map.get("totalprice").equals("0")) {
            hodler.tv_price.setText("暂无");
        } else {
            hodler.tv_price.setText("￥ " + map.get("totalprice"));
        }

        hodler.tv_size.setText("数量：" + map.get("productnum"));
        // The default wine picture is set before the loader starts, so a recycled row does not
        // show the previous thumbnail while the new one loads.
        hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
        mImageLoader.DisplayImage(map.get("thumb"), hodler.imageView, false);
        // The Context's class chooses the mode, so one adapter instance always renders a single
        // mode.
        if (context instanceof Myshangou_yigoumai) {
            // Prize entries with wine_id "0" hide the button; INVISIBLE keeps its layout space, so
            // the rows stay aligned.
            if (map.get("wine_id").equals("0") && map.get("type").equals("prize")) {
                hodler.bt_pay.setVisibility(View.INVISIBLE);
            } else {
                hodler.bt_pay.setText("写酒评");
                hodler.bt_pay.setVisibility(View.VISIBLE);
                hodler.bt_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddView.class);
                        // upORadd 4 and wineid are the extras AddView reads for a review on this
                        // wine.
                        intent.putExtra("upORadd", 4);
                        intent.putExtra("wineid", map.get("wine_id"));
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // The button starts as white text showing the status; any status other than "付款" loses
            // its background and turns red.
            hodler.bt_pay.setVisibility(View.VISIBLE);
            hodler.bt_pay.setText(map.get("str_status"));
            hodler.bt_pay.setTextColor(context.getResources().getColor(R.color.white));
            if (!map.get("str_status").equals("付款")) {
                hodler.bt_pay.setBackgroundResource(0);
                hodler.bt_pay.setTextColor(context.getResources().getColor(R.color.red));
            }
            hodler.bt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On this button, only the "付款" status acts; every other status ignores the
                    // click.
                    if (map.get("str_status").equals("付款")) {
                        int has = Tools.IsNetWork(context);
                        if (has == 0) {
                            Tools.setToast(context, context.getString(R.string.net_fail));
                        } else {
                            Intent it = new Intent(context, CommitOrderView.class);
                            it.putExtra("id", map.get("orderid"));
                            it.putExtra("from", "other");
                            context.startActivity(it);
                        }
                    }
                }

            });
            // Returning false leaves the long press unconsumed, so on Android the row's click
            // listener can still fire when the finger is released.
            converView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Myshangou_daifukuan.getInstance().showView(position);
                    return false;
                }
            });
        }


        // The network check guards every path. A prize opens ShopzeroOrderdetatilActivity with
        // productid, another purchased entry opens OrderDetailView with orderid, and on the other
        // screen only "付款" opens CommitOrderView, as the button does.
        converView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int has = Tools.IsNetWork(context);
                if (has == 0) {
                    Tools.setToast(context, context.getString(R.string.net_fail));
                } else {
                    if (context instanceof Myshangou_yigoumai) {
                        if (map.get("type").equals("prize")) {
                            Intent it = new Intent(context, ShopzeroOrderdetatilActivity.class);
                            it.putExtra("id", map.get("productid"));
                            context.startActivity(it);
                        } else {
                            Intent it = new Intent(context, OrderDetailView.class);
                            it.putExtra("id", map.get("orderid"));
                            context.startActivity(it);
                        }
                    } else {
                        if (map.get("str_status").equals("付款")) {
                            Intent it = new Intent(context, CommitOrderView.class);
                            it.putExtra("id", map.get("orderid"));
                            it.putExtra("from", "other");
                            context.startActivity(it);
                        }
                    }
                }

            }
        });
        return converView;
    }

    /**
     * Keeps the caller's list reference as it is; notifyDataSetChanged makes the list view call
     * getCount and getView again.
     */
    public void setDataChanged(List<Map<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHodler {
        ImageView imageView;
        TextView tv_name;
        TextView tv_price;
        TextView tv_size;
        Button bt_pay;
    }
}
