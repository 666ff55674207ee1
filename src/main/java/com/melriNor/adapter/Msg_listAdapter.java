/*
 * Binds MsgInfo messages to rows showing avatar, nickname, time and text, with smileys turned into
 * spans. Tapping an avatar opens Personal_otherView for that message's sender, but only when the
 * network check passes and the sender is not the logged-in user. Each row's holder keeps the
 * message it currently shows, and the click listener reads it at tap time.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.MsgInfo;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.SmileyParser;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//消息列表Adapter
public class Msg_listAdapter extends BaseAdapter {
	private ArrayList<MsgInfo> list = null;
	private Context context;
	Handler handler;
	public Logininfo logininfo;
	ImageLoader mImageLoad;
	public Msg_listAdapter(Context context, ArrayList<MsgInfo> list) {
		super();
		this.list = list;
		this.context = context;
		// Supplies the logged-in uid that the avatar click compares against the sender's uid.
		logininfo = new Logininfo(context);
		mImageLoad=new ImageLoader(context);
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

	public class Viewhold {
		public ImageView avatar;// 头像
		public TextView name;// 姓名
		public TextView time;// 时间
		public TextView content;// 内容
		public MsgInfo msg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Viewhold vd;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.messagelist_item, null);
			vd = new Viewhold();
			vd.avatar = (ImageView) convertView.findViewById(R.id.msg_userhead);
			vd.name = (TextView) convertView.findViewById(R.id.msg_nickname);
			vd.time = (TextView) convertView.findViewById(R.id.msg_time);
			vd.content = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(vd);
		} else {
			vd = (Viewhold) convertView.getTag();
		}
		// Storing the message in the holder lets the listener, which captures vd, act on whatever
		// message the recycled row shows when tapped, not the one bound first.
		vd.msg = list.get(position % list.size());
		vd.name.setText(vd.msg.getNickname());
		vd.time.setText(vd.msg.getTime());
		String str = vd.msg.getMessage().trim();
		// Only non-blank text goes through SmileyParser; because of the trim, a whitespace-only
		// message shows as empty.
		if(!str.equals(""))
		vd.content.setText(SmileyParser.getInstance().parseSmileySpans(str, context));
		else
		vd.content.setText("");

		String avatar_image = vd.msg.getAvatar_image();
		if (avatar_image != null && !avatar_image.equals("")) {
			mImageLoad.DisplayImage(avatar_image, vd.avatar, false);
		} else {
			// Clearing the drawable stops a recycled row from keeping the previous message's
			// avatar.
			vd.avatar.setImageDrawable(null);
		}
		// Each bind sets a fresh listener, replacing the one from the row's earlier use.
		vd.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				// A result of 0 from IsNetWork is taken as no connection and only shows a toast.
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else if (!vd.msg.getUid().equals(logininfo.getUid())) { //友盟统计
					MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
					Intent it = new Intent(context,Personal_otherView.class);
					it.putExtra("uid", vd.msg.getUid());
					context.startActivity(it);
				}
			}
		});
		return convertView;
	}
}
