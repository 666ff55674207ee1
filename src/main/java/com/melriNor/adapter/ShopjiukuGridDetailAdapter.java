/*
 * Fills a grid of options from string maps. Each cell shows cname, and when type is 类型 it also
 * shows a count. Every call inflates a fresh cell, so the selected styling given to the cell whose
 * id matches the adapter's id never carries over to other cells. A tap passes the cell's id, the
 * adapter's type and the name twice to GridViewListener.upData.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.GridViewListener;

import java.util.List;
import java.util.Map;

public class ShopjiukuGridDetailAdapter extends BaseAdapter {

    TextView textView_histroy = null;

    TextView textView_press = null;

    Context context;
    GridViewListener listener;
    private List<Map<String, String>> list;
    private String type;
    /**
     * This is the id of the currently selected option; the matching cell gets the pressed
     * background and red2 text colour.
     */
    String id;

    public ShopjiukuGridDetailAdapter(List<Map<String, String>> list,
                                      Context context, GridViewListener listener, String type, String id) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.listener = listener;
        this.id = id;
    }

    public int getCount() {

        return list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View converView, ViewGroup parent) {

        // convertView is not reused, so each cell starts with its default styling, and the
        // highlight below needs no reset branch.
        ViewHodler hodler = new ViewHodler();
        View view = LayoutInflater.from(context).inflate(
                R.layout.jiuku_gridview_item2, null);
        hodler.txt_name = (TextView) view.findViewById(R.id.name);
        hodler.txt_count = (TextView) view.findViewById(R.id.count);
        Map<String, String> map = list.get(position % list.size());
        // Only the 类型 grid fills txt_count; other grids leave it as inflated from the layout.
        if (type.equals("类型")) {
            hodler.txt_name.setText(map.get("cname"));
            hodler.txt_count.setText(map.get("count").equals("0") ? "0" : map
                    .get("count"));
        } else {
            hodler.txt_name.setText(map.get("cname"));
        }
        System.out.println(id + "---" + map.get("id"));
        // Calling equals on the adapter id means a null id throws, while a missing map id simply
        // matches nothing.
        if (id.equals(map.get("id"))) {
            hodler.txt_name
                    .setBackgroundResource(R.drawable.btn_jiuku_select_press2);
            hodler.txt_name.setTextColor(context.getResources().getColor(
                    R.color.red2));
        }
        final String data = map.get("id");
        final String name = map.get("cname");
        hodler.txt_name.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The same cname is passed twice, along with the option id and this grid's type.
                listener.upData(data, type, name, name);
            }
        });
        return view;
    }

    /**
     * Pads on the left with two spaces for each character short of 7, e.g. "123" → 4 pairs → 8
     * spaces + "123". Strings of 7 or more characters get no padding.
     */
    private String FormatCount(String count) {
        int len = count.length();
        StringBuffer count_sb = new StringBuffer();
        for (int i = 1; i <= 7 - len; i++) {
            count_sb.append("  ");
        }
        count_sb.append(count);
        return count_sb.toString();
    }

    static class ViewHodler {
        TextView txt_name; // 名字
        TextView txt_count; // 个数
    }
}
