/*
 * Lists shop reviews held as ShopCommentInfo objects, showing name, comment, time, environment and
 * service scores, and a halved overall rating. Each row has three actions. Tapping the name opens
 * ShopsDetailActivity after a network check. Delete asks for confirmation and then passes the shop
 * id, comment id and row position to the Shop_commentView instance. Edit opens
 * WriteCommentActivity carrying the review's scores, text and ids. Listeners are attached on every
 * bind and read the holder's info when clicked.
 */
package com.melriNor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.ShopCommentInfo;
import com.melriNor.ui.personal.Shop_commentView;
import com.melriNor.ui.shops.ShopsDetailActivity;
import com.melriNor.ui.shops.WriteCommentActivity;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.ArrayList;

public class Shop_commentAdapter extends BaseAdapter {
    /**
     * 数据集合
     */
    private ArrayList<ShopCommentInfo> list = null;
    /**
     * 下载器
     */
    private ImageLoader mDownloader = null;
    /**
     * 上下文引用
     */
    private Context context;
    Handler handler;

    /**
     * 构造函数 初始化数据
     *
     * @param list
     * @param context
     */
    public Shop_commentAdapter(Context context, ArrayList<ShopCommentInfo> list) {
        this.list = list;
        this.context = context;
        mDownloader = new ImageLoader(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position % list.size());
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The adapter keeps the caller's list reference, so callers change that list first and then
     * call this to rebind.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Viewhold vd;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_comment_item,
                    null);
            vd = new Viewhold();
            vd.content = (TextView) convertView
                    .findViewById(R.id.shop_cmt_content);
            vd.name = (TextView) convertView.findViewById(R.id.shop_cmt_name);
            vd.time = (TextView) convertView.findViewById(R.id.shop_cmt_time);
            vd.evn = (TextView) convertView
                    .findViewById(R.id.shop_cmt_environment_num);
            vd.service = (TextView) convertView
                    .findViewById(R.id.shop_cmt_service_num);
            vd.score = (RatingBar) convertView.findViewById(R.id.shop_cmt_scroe);
            vd.nameView = convertView.findViewById(R.id.shop_cmt_nameView);
            vd.delete = convertView.findViewById(R.id.shop_cmt_delete);
            vd.edit = convertView.findViewById(R.id.shop_cmt_edit);
            convertView.setTag(vd);
        } else {
            vd = (Viewhold) convertView.getTag();
        }
        // This is stored in the reused holder, and the listeners read vd.info at click time, so
        // they act on the review currently bound to the row.
        vd.info = list.get(position % list.size());
        vd.name.setText(vd.info.getName());
        vd.content.setText(vd.info.getComment());
        vd.time.setText(vd.info.getTime());
        // The overall score is floored and then halved, e.g. "9.5" → 9 → 4.5 stars. A non-numeric
        // C score throws.
        float s = (float) Math.floor(Double.valueOf(vd.info.getC_score()));
        float score = s / 2;
        vd.score.setRating(score);
        vd.evn.setText(vd.info.getE_score());
        vd.service.setText(vd.info.getS_score());
        vd.nameView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // When IsNetWork returns 0, the net_fail toast is shown instead of opening the
                // shop screen.
                if (Tools.IsNetWork(context) == 0) {
                    Tools.setToast(context,
                            context.getString(R.string.net_fail));
                } else {
                    Intent it = new Intent(context, ShopsDetailActivity.class);
                    it.putExtra("name", vd.info.getName());
                    it.putExtra("id", vd.info.getShop_id());
                    context.startActivity(it);
                }
            }
        });
        vd.delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The cancel button only dismisses the dialog. Deletion happens only after the
                // positive button is pressed.
                new AlertDialog.Builder(context).setMessage("删除后将不可恢复，是否确定删除？")
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is handed to the Shop_commentView singleton, together with the
                        // position captured when this row was bound.
                        Shop_commentView.getInstance().delete(vd.info.getShop_id(),
                                vd.info.getId(), position);
                    }
                }).show();
            }
        });
        vd.edit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent it = new Intent(context, WriteCommentActivity.class);
                // flag 1 and comment_id are sent along with the current scores, shop id and
                // comment text, so the write screen receives the existing review.
                it.putExtra("flag", 1);
                it.putExtra("complex", vd.info.getC_score());
                it.putExtra("service", vd.info.getS_score());
                it.putExtra("env", vd.info.getE_score());
                it.putExtra("id", vd.info.getShop_id());
                it.putExtra("comment", vd.info.getComment());
                it.putExtra("comment_id", vd.info.getId());
                context.startActivity(it);
            }
        });
        return convertView;
    }

    public class Viewhold {
        public TextView content;
        public TextView name;
        public TextView time;
        public TextView evn;
        public TextView service;
        public RatingBar score;
        public View nameView;
        public ShopCommentInfo info;
        public View delete;
        public View edit;
    }

}
