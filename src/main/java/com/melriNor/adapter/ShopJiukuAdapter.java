/*
 * Renders wine rows from string maps with an image, name, price, comment count, score text and a
 * halved rating bar. When the hosting context is SearchWineResultView, the first case-sensitive
 * match of the search keyword in cname is wrapped in a coloured font tag and rendered through
 * Html.fromHtml; anywhere else, long names are truncated. changeItem clears and refills the
 * backing list or appends to it in place, while setDataChanged swaps in a new list reference, and
 * both then notify the view to rebind. Rows are recycled through a ViewHodler kept in the view's
 * tag.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class ShopJiukuAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    private ImageLoader mImageLoader;
    /**
     * This is read only when the context is a SearchWineResultView, and it must then be non-null
     * because contains() and toLowerCase() are called with it.
     */
    private String searchKeyWords;

    public ShopJiukuAdapter(List<Map<String, String>> list, Context context, String fromwhhere, String searchKeyWords) {
        this.context = context;
        this.list = list;
        mImageLoader = new ImageLoader(context);
        this.searchKeyWords = searchKeyWords;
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

        ViewHodler hodler;
        if (converView == null) {
            hodler = new ViewHodler();
            converView = LayoutInflater.from(context).inflate(
                    R.layout.jiukudetail_shopjiuku_item, null);
            hodler.imageView = (ImageView) converView
                    .findViewById(R.id.jiuku_item_image);
            hodler.txt_cname = (TextView) converView
                    .findViewById(R.id.jiuku_item_txt_cname);
            hodler.txt_price = (TextView) converView
                    .findViewById(R.id.jiuku_item_txt_price);
            hodler.txt_commend = (TextView) converView
                    .findViewById(R.id.jiuku_item_txt_commend_count);
            hodler.txt_grade = (TextView) converView
                    .findViewById(R.id.jiuku_item_txt_score_value);
            hodler.bar = (RatingBar) converView
                    .findViewById(R.id.testnote_wineScore);
            converView.setTag(hodler);
        } else {
            hodler = (ViewHodler) converView.getTag();
        }
        // Positions stay below list.size(), so the modulo leaves the index unchanged.
        Map<String, String> map = list.get(position % list.size());
        String s = map.get("winename_id");
        String type = map.get("type");
        String fname_temp = map.get("fname");
        if (context instanceof SearchWineResultView) {
            String cname_temp = map.get("cname");
            // The match is case-sensitive and only the first occurrence is coloured. For example,
            // cname "Chateau Red" with keyword "Red" gives index 8 and len 3, producing "Chateau "
            // + the coloured "Red" + "".
            if (cname_temp.contains(searchKeyWords)) {
                int index = cname_temp.indexOf(searchKeyWords);
                int len = searchKeyWords.length();
                Spanned temp = Html.fromHtml(cname_temp.substring(0, index)
                        + "<font color=#eb6389>"
                        + cname_temp.substring(index, index + len) + "</font>"
                        + cname_temp.substring(index + len, cname_temp.length()));
                hodler.txt_cname.setText(temp);
            } else {
                // Names longer than 21 characters show their first 18 plus "...", so a
                // 22-character name becomes 21 characters, while names of up to 21 characters show
                // in full.
                if (map.get("cname").length() > 21) {
                    hodler.txt_cname.setText(map.get("cname").substring(0, 18)
                            + "...");
                } else {
                    hodler.txt_cname.setText(map.get("cname"));
                }
            }
            if (fname_temp.toLowerCase().contains(searchKeyWords.toLowerCase())) {
                int index = fname_temp.toLowerCase().indexOf(searchKeyWords.toLowerCase());
                int len = searchKeyWords.length();
                Spanned temp = Html.fromHtml(fname_temp.substring(0, index)
                        + "<font color=#eb6389>"
                        + fname_temp.substring(index, index + len) + "</font>"
                        + fname_temp.substring(index + len, fname_temp.length()));
            }

        } else {

            if (map.get("cname").length() > 21) {
                hodler.txt_cname.setText(map.get("cname").substring(0, 18)
                        + "...");
            } else {
                hodler.txt_cname.setText(map.get("cname"));
            }

        }
        hodler.txt_commend.setText("评论：" + map.get("comment_num"));
        // An empty or "0" price shows the 暂无 placeholder instead of a number. A missing price key
        // throws, because equals is called on the value.
        if (map.get("price").equals("") || map.get("price").equals("0")) {
            hodler.txt_price.setText("暂无");
        } else {
            hodler.txt_price.setText(map.get("price"));

        }
        // A "0" score hides the score text with INVISIBLE, which keeps its space in the layout.
        // Both branches set visibility because recycled rows carry over the previous state.
        if (map.get("wine_score").equals("0")) {
            hodler.txt_grade.setVisibility(View.INVISIBLE);
        } else {
            hodler.txt_grade.setVisibility(View.VISIBLE);
            hodler.txt_grade.setText(map.get("wine_score") + "分");
        }
        System.out.println("wine_score==" + map.get("wine_score") + "--->"
                + Float.parseFloat(map.get("wine_score")) / 2f);
        // The score is halved for the bar, e.g. "8.6" → 4.3 stars. An empty or non-numeric
        // wine_score makes parseFloat throw NumberFormatException.
        hodler.bar.setRating(Float.parseFloat(map.get("wine_score")) / 2f);
        // The default image is set first so a recycled row does not show the previous wine's
        // picture while the loader fetches the new one.
        hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
        mImageLoader.DisplayImage(map.get("img"), hodler.imageView, false);
        // Only type "1" items show the rating bar and comment count. type must be present, since
        // equals is called on it.
        if (type.equals("1")) {
            hodler.bar.setVisibility(View.VISIBLE);
            hodler.txt_commend.setVisibility(View.VISIBLE);
        } else {
            hodler.bar.setVisibility(View.INVISIBLE);
            hodler.txt_commend.setVisibility(View.INVISIBLE);
        }

        return converView;
    }

    /**
     * With "refresh", the existing list object is cleared and refilled, so anyone else holding
     * that same list sees the change. Any other type appends the new items to the end.
     */
    public void changeItem(List<Map<String, String>> list_new, String type) {
        if (type.equals("refresh")) {
            this.list.clear();
            list.addAll(list_new);
        } else {
            list.addAll(list_new);
        }
        notifyDataSetChanged();
    }

    /**
     * The reference is replaced rather than copied, so later edits to the caller's list appear on
     * the next rebind.
     */
    public void setDataChanged(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHodler {
        ImageView imageView;
        TextView txt_cname; // 酒名
        TextView txt_price; // 价格
        TextView txt_commend; // 评论数
        TextView txt_grade; // 评分
        RatingBar bar;

    }
}
