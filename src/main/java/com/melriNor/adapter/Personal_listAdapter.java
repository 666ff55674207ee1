/*
 * Lists the current user's own replies from ReplyInfo objects, using the shared reply_item row
 * layout. Each row shows "我" as the name, the time, content with smiley spans, an optional quoted
 * reply content and an avatar. The row's reply button is hidden on every bind. Tapping the avatar
 * checks the network. It then opens Personal_otherView only when the reply's uid differs from the
 * logged-in uid held by Logininfo.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ReplyInfo;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.SmileyParser;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Personal_listAdapter extends BaseAdapter {
    Handler handler;
    private ArrayList<ReplyInfo> list = null;
    private ImageLoader mDownloader = null;
    private Context context;
    private Logininfo logininfo;

    public Personal_listAdapter(Context cx, ArrayList<ReplyInfo> list) {
        this.list = list;
        this.context = cx;
        // Built once so the avatar listener can compare uids without rebuilding it on every click.
        logininfo = new Logininfo(context);
        this.mDownloader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Wraps the position by the list size, matching the index getView reads.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        Viewhold vd;
        if (converView == null) {
            converView = View.inflate(context, R.layout.reply_item, null);
            vd = new Viewhold();
            vd.avatar = (ImageView)converView.findViewById(R.id.reply_userhead);
            vd.time = (TextView) converView.findViewById(R.id.reply_time);
            vd.name = (TextView) converView.findViewById(R.id.reply_nickname);
            vd.content = (TextView) converView.findViewById(R.id.reply_content);
            vd.r_content = (TextView) converView.findViewById(R.id.reply_replycontent);
            vd.repleybt = (Button) converView.findViewById(R.id.reply_reply);
            converView.setTag(vd);
        } else {
            vd = (Viewhold) converView.getTag();
        }
        // The reply is stored in the row's holder, and the avatar listener reads it through that
        // holder, so a click sees the reply most recently bound to that row.
        vd.reply = list.get(position%list.size());
        vd.repleybt.setVisibility(View.GONE);
        // Every row here is the current user's own reply, so the name is the fixed text "我" rather
        // than a value from ReplyInfo.
        vd.name.setText("我");
        vd.time.setText(vd.reply.getTime());
        String str = vd.reply.getContent().trim();
        // Content goes through SmileyParser, so smiley codes in the text are shown as image spans.
        if (!str.equals("")) {
            vd.content.setText(SmileyParser.getInstance().parseSmileySpans(str, context));
        }
        String str2 = vd.reply.getReply_content().trim();
        // The quoted view is shown or hidden on every bind, so a recycled row never keeps a stale
        // quote.
        if (!str2.equals("")){
            vd.r_content.setVisibility(View.VISIBLE);
            vd.r_content.setText(SmileyParser.getInstance().parseSmileySpans(str2, context));
        }else {
            vd.r_content.setVisibility(View.GONE);
        }
        String avatarUrl = vd.reply.getAvatar();
        // Loading is skipped for a null or empty avatar URL.
        if (avatarUrl != null && !avatarUrl.equals("")) {
            mDownloader.DisplayImage(avatarUrl, vd.avatar, false);
        }
        // A final copy of the holder, so the anonymous listener can capture it.
        final Viewhold viewhold = vd;
        vd.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int has = Tools.IsNetWork(context);
                if (has == 0) {
                    Tools.setToast(context, context.getString(R.string.net_fail));
                } else {
                    // Tapping your own avatar does nothing; only other users' uids open
                    // Personal_otherView, after an analytics event is recorded.
                    if (!viewhold.reply.getUid().equals(logininfo.getUid())) {
                        MobclickAgent.onEvent(context,"HOME_OTHER_PEOPLE_DATA");
                        Intent it = new Intent(context, Personal_otherView.class);
                        it.putExtra("uid", viewhold.reply.getUid());
                        context.startActivity(it);
                    }
                }
            }
        });

        return converView;
    }

    public class Viewhold {
        public ReplyInfo reply;
        public TextView time;
        public TextView content;
        public TextView r_content;
        public TextView name;
        public ImageView avatar;
        public Button repleybt;
    }
}
