/*
 * Binds ReplyInfo objects to reply_item rows, like Personal_listAdapter, but shows the replier's
 * nickname. Here the main content and the quoted reply content are each shown or hidden depending
 * on whether their trimmed text is empty. The avatar click opens another user's profile only when
 * the uid differs from the logged-in uid held by Logininfo. The reply button gets a listener that
 * opens CommentView with the reply's ids after a network check, while each bind also sets that
 * button to GONE.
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
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.SmileyParser;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Personal_listAdapter2 extends BaseAdapter {
	Handler handler;
	private ArrayList<ReplyInfo> list = null;
	private ImageLoader mDownloader = null;
	private Context context;
	private Logininfo logininfo;

	public Personal_listAdapter2(Context cx, ArrayList<ReplyInfo> list) {
		this.list = list;
		this.context = cx;
		logininfo = new Logininfo(context);
		this.mDownloader = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position by the list size: position 6 with 4 replies returns index 2.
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
		// Stored in the holder so both listeners below read the reply currently bound to this row.
		vd.reply = list.get(position%list.size());
		vd.repleybt.setVisibility(View.GONE);
		// The name comes from getReply_nickname, unlike Personal_listAdapter, which uses fixed
		// text.
		vd.name.setText(vd.reply.getReply_nickname());
		vd.time.setText(vd.reply.getTime());
		String str = vd.reply.getContent().trim();
		// Both text views switch visibility on every bind, so an empty trimmed content hides its
		// view instead of leaving old text.
		if (!str.equals("")) {
			vd.content.setVisibility(View.VISIBLE);
			vd.content.setText(SmileyParser.getInstance().parseSmileySpans(str, context));
		}else {
			vd.content.setVisibility(View.GONE);
		}
		String str2 = vd.reply.getReply_content().trim();
		if (!str2.equals("")){
			vd.r_content.setVisibility(View.VISIBLE);
			vd.r_content.setText(SmileyParser.getInstance().parseSmileySpans(str2, context));
		}else {
			vd.r_content.setVisibility(View.GONE);
		}
		String avatarUrl = vd.reply.getAvatar();
		if (avatarUrl != null && !avatarUrl.equals("")) {
			mDownloader.DisplayImage(avatarUrl, vd.avatar, false);
		}
		// A final copy of the holder, so both anonymous listeners can capture it.
		final Viewhold viewhold = vd;
		vd.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int has = Tools.IsNetWork(context);
				if (has == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else {
					// No profile is opened when the reply's uid matches the logged-in uid.
					if (!viewhold.reply.getUid().equals(logininfo.getUid())) {
						MobclickAgent.onEvent(context,"HOME_OTHER_PEOPLE_DATA");
						Intent it = new Intent(context, Personal_otherView.class);
						it.putExtra("uid", viewhold.reply.getUid());
						context.startActivity(it);
					}
				}
			}
		});
		vd.repleybt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int has = Tools.IsNetWork(context);
				if (has == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else {
					
					// Passes the reply's tid and its getReply_tid value under "replyId" to
					// CommentView.
					Intent it3 = new Intent(context, CommentView.class);
					it3.putExtra("tid", viewhold.reply.getTid());
					it3.putExtra("replyId", viewhold.reply.getReply_tid());
					context.startActivity(it3);
					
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
