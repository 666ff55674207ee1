/*
 * Shows PersonT users as rows with an avatar, a nickname and a follow-state button. On every bind,
 * getIsContention picks both the button's icon and its action. When it is true, the click calls
 * guanzhu_quxiao on the Personal_NoGuanZhuView singleton; otherwise it calls guanzhu there. The
 * adapter itself changes no PersonT state. Tapping the row records an analytics event and opens
 * Personal_otherView with the user's uid.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.PersonT;
import com.melriNor.ui.personal.Personal_NoGuanZhuView;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PersonalNoGuanZhuAdapter extends BaseAdapter {

    private List<PersonT> list = null;
    private Context context;
    private ImageLoader mImageload;

    public PersonalNoGuanZhuAdapter(Context cx, List<PersonT> list) {
        this.list = list;
        this.context = cx;
        this.mImageload = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Wraps the position by the list size: position 7 with 5 items returns index 2.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        // Uses the same wrapped index as getItem, so the ids run from 0 to size minus 1.
        return position % list.size();
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        Viewhold vd;
        if (converView == null) {
            converView = View.inflate(context, R.layout.personal_no_guanzhu_list_item, null);
            vd = new Viewhold();
            vd.imageView = (ImageView) converView.findViewById(R.id.imageview_personal_Noguanzhu_item);
            vd.name = (TextView) converView.findViewById(R.id.textview_personal_Noguanzhu_item);
            vd.btn = (ImageButton) converView.findViewById(R.id.btn_personal_Noguanzhu_item);
            converView.setTag(vd);
        } else {
            vd = (Viewhold) converView.getTag();
        }
        vd.name.setText(list.get(position).getNickname());
        // The avatar is only requested for a non-null, non-empty URL. Otherwise the ImageView is
        // cleared.
        if (list.get(position).getAvatar_url_small() != null && !list.get(position).getAvatar_url_small().equals("")) {
            mImageload.DisplayImage(list.get(position).getAvatar_url_small(), vd.imageView, false);
        } else {
            vd.imageView.setImageDrawable(null);
        }
        // The icon is set in both branches on every bind, so a recycled row never keeps the
        // previous user's follow icon.
        if (list.get(position).getIsContention()) {
            vd.btn.setImageResource(R.drawable.btn_personal_add_guanzhu_ok);
        } else {
            vd.btn.setImageResource(R.drawable.btn_personal_add_guanzhu);

        }
        // Each bind replaces the listener; it reads list.get(position) at click time, so it acts
        // on whatever PersonT sits at that index when tapped.
        if (list.get(position).getIsContention()) {

            vd.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // guanzhu_quxiao is reached only for a row that was bound with getIsContention
                    // true, and guanzhu only for one bound with it false.
                    Personal_NoGuanZhuView.getInstance().guanzhu_quxiao(list.get(position));
                }
            });
        } else {
            vd.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Personal_NoGuanZhuView.getInstance().guanzhu(list.get(position));
                }
            });
        }
        converView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
                Intent intent = new Intent(context, Personal_otherView.class);
                // The "uid" extra is the key under which Personal_otherView receives the user to
                // show.
                intent.putExtra("uid", list.get(position).getUid());
                context.startActivity(intent);
            }
        });

        return converView;
    }

    /**
     * Stored in the row's tag by getView and read back when the row is recycled.
     */
    public class Viewhold {
        public ImageView imageView;
        public ImageButton btn;
        public TextView name;
    }
}
