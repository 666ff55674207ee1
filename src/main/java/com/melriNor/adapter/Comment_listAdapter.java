/*
 * Binds a list of CommentInfo to comment_item rows. Each row shows the nickname, the time, the
 * content through AtUtil and an avatar through ImageLoader, and the last row hides its divider. A
 * tap on the avatar opens Personal_otherView for the commenter, and a tap on reply opens
 * CommentView set up to answer that comment; both first call Tools.IsNetWork and show net_fail
 * when it returns 0. The Viewhold kept in each row's tag holds the bound CommentInfo, which the
 * click listeners read. setMyTextView_Comment colors a range of text and makes it open a profile
 * when tapped.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.CommentInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.util.AtUtil;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Comment_listAdapter extends BaseAdapter  {

	private ArrayList<CommentInfo> list = null;
	private Context context;
	/**
	 * Built from the context in the constructor. Its uid is compared with each commenter's uid, so
	 * tapping the logged-in user's own avatar opens nothing.
	 */
	public Logininfo logininfo;
	Handler handler;
	ImageLoader mImageLoad;
	AtUtil atutil;

	public Comment_listAdapter(Context context, ArrayList<CommentInfo> list) {
		this.list = list;
		this.context = context;
		logininfo = new Logininfo(context);
		mImageLoad = new ImageLoader(context);
		
		atutil=new AtUtil(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return this.list.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A Viewhold is inflated and cached only when no recycled view is passed in; otherwise the
	 * holder comes from the tag. Every field below must therefore be set on each bind, or it keeps
	 * the previous row's value.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		final Viewhold vd;
		if (convertView == null) {
			
			convertView = View.inflate(context, R.layout.comment_item, null);
			vd = new Viewhold();
			vd.layout = (View)convertView.findViewById(R.id.view);
			vd.avatar = (ImageView) convertView.findViewById(R.id.comment_userhead);
			vd.name = (TextView) convertView.findViewById(R.id.comment_nickname);
			vd.time = (TextView) convertView.findViewById(R.id.comment_time);
			vd.line = (TextView) convertView.findViewById(R.id.comment_line);
			vd.reply = (Button) convertView.findViewById(R.id.comment_reply);
			vd.content = (TextView) convertView.findViewById(R.id.comment_content);
			
			convertView.setTag(vd);
			
		} else {
			vd = (Viewhold) convertView.getTag();
		}
		
		
		// Reassigned on every bind. The listeners capture vd and read vd.comment at tap time, so a
		// recycled row reports the comment it currently shows.
		vd.comment = list.get(position % list.size());
		// A recycled view may have been the last row before, so every other row turns the divider
		// back on. With 5 comments, only position 4 hides it.
		if (position == this.list.size()-1) {
			vd.line.setVisibility(View.GONE);
		}else {
			vd.line.setVisibility(View.VISIBLE);
		}
		
		
		vd.name.setText(vd.comment.getNickname());
		vd.time.setText(vd.comment.getTime());
		String str = vd.comment.getContent().trim();
		// Blank or whitespace-only content skips setViewText and clears vd.content instead.
		if (!str.equals("")) {
			atutil.setViewText(null, str, vd.content);
		} else {
			vd.content.setText("");
		}
		
		String url = vd.comment.getAvatar();
		// A null or empty avatar url skips loading and shows comment_item's default head.
		if (url != null &&!url.equals("")) {
			 mImageLoad.DisplayImage(url, vd.avatar, false);	
		} else {
			vd.avatar.setImageResource(R.drawable.bg_headimage_mask_middle);
		}
		vd.avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));	
				} else {
					// Only another user's uid starts the profile screen, passed as the uid extra.
					if (!vd.comment.getUid().equals(logininfo.getUid())) {
						MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
						Intent it = new Intent(context,Personal_otherView.class);
						it.putExtra("uid", vd.comment.getUid());
						context.startActivity(it);	
					}
				}
			}
		});
		
		
		vd.reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));	
				} else {
					// tid is the root topic of the comment and replyId is the comment itself.
					// nameStr is the prefix CommentView receives: a nickname N gives " 回复 @N : ".
					Intent it3 = new Intent(context, CommentView.class);
					it3.putExtra("tid", vd.comment.getRoot_topic_id());
					it3.putExtra("replyId", vd.comment.getId());
					it3.putExtra("nameStr",  " 回复 @"+vd.comment.getNickname()+" : ");
					context.startActivity(it3);
				}
			}
		});
		
		return convertView;
	}

	
	public class Viewhold {
		private View layout;
		public ImageView avatar;
		public CommentInfo comment;
		public TextView content;
		public Button reply;
		public TextView time;
		public TextView name;
		public TextView line;
	}

	
	/**
	 * Assigns the given list as the data, without copying it, and redraws.
	 */
	public void setDataChanged(ArrayList<CommentInfo> arrays) {
		this.list = arrays;
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Colors style from start to end with contenttext2 and puts a TextViewURLSpan_Comment over the
	 * same range, which opens the profile of uid str. LinkMovementMethod is needed so the TextView
	 * passes taps to the clickable span. The color span is EXCLUSIVE_INCLUSIVE, so text inserted
	 * right at end takes the color too. The click span is exclusive at both ends.
	 */
	public void setMyTextView_Comment(SpannableStringBuilder style, TextView textView, String str, int start,
			int end) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.contenttext2)), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		TextViewURLSpan_Comment myURLSpan = new TextViewURLSpan_Comment(str);
		style.setSpan(myURLSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		textView.setText(style);
	}
	
	
	
	
	class TextViewURLSpan_Comment extends ClickableSpan {


		private String clickString;


		public TextViewURLSpan_Comment(String paramString) {
			this.clickString = paramString;
		}


		/**
		 * Turns off the underline that ClickableSpan draws by default, leaving only the foreground
		 * color.
		 */
		public void updateDrawState(TextPaint paramTextPaint) {
			paramTextPaint.setUnderlineText(false);
		}

		public void onClick(View paramView) {
			Intent intent2 = new Intent(context, Personal_otherView.class);
			intent2.putExtra("uid", clickString); // ID
			context.startActivity(intent2);
		}

	}
	
}
