/*
 * Lists comment entries, one map of string fields per row, using a ViewHolder cached in the view
 * tag. getView binds the avatar, nickname, time and reply text, then builds a quoted line for what
 * was replied to. It also attaches two click handlers, each checking the network and the deletion
 * text before opening either the wine detail or the comment screen.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.util.AtUtil;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class OtherCommentAdapter extends BaseAdapter {
	
	Context context;
	List<Map<String, String>> list;
	ImageLoader loader;
	
	AtUtil atUtil;
	
	public OtherCommentAdapter(Context context,
			List<Map<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		// The ImageLoader and AtUtil are built once and shared by every row.
		loader = new ImageLoader(context);
		
		atUtil = new AtUtil(context);
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getItemId return fixed values, so rows can only
		// be reached through the list passed in.
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_other_comment_item, null);
			holder.imageView_header = (ImageView) convertView.findViewById(R.id.imageview_otherComment_item_header);
			holder.imageview_comment_btn = (ImageView) convertView.findViewById(R.id.imageview_personal_otherComment_item_commentBtn);
			holder.tView_name = (TextView) convertView.findViewById(R.id.textView_personal_otherComment_item_name);
			holder.tView_time = (TextView) convertView.findViewById(R.id.textView_personal_otherComment_time);
			holder.tView_reply_content = (TextView) convertView.findViewById(R.id.textview_personal_otherComment_item_content);
			holder.tView_content = (TextView) convertView.findViewById(R.id.textview_personal_otherComment_item_comments);
			
			holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, String> map = list.get(position);
		
		String reply_content = map.get("reply_content");
		
		loader.DisplayImage(map.get("avatar_url"), holder.imageView_header, false);
		holder.tView_name.setText(map.get("reply_nickname"));
		holder.tView_time.setText(map.get("format_time"));
		
		atUtil.setViewText(null, reply_content, holder.tView_reply_content);
		
		String content = map.get("content");
		String last_content = map.get("last_reply_content");  //如果直接评论，则last_reply_content传("")
		
		
		// 回复评论
		// content : 回复@昵称 的评论:“...”;
		// content : 回复 昵称 的酒评:“...”;
		if (content.contains("该主题内容已被删除")) {
			// Content that carries the deletion text is shown unchanged, without building a quoted
			// line.
			holder.tView_content.setText(content);
		} else {
			// When there is no earlier reply (empty, null or the text "null"), the line quotes the
			// topic content and names topic_author_name, which is also passed to setViewText.
			if (last_content == null || last_content.equals("") || last_content.equals("null")) {
				content = "回复"
						+ map.get("topic_author_name")
						+ " 的酒评:" + "\""
						+ map.get("content") + "\"";
				atUtil.setViewText(map.get("topic_author_name"), content, holder.tView_content);
			} else {
				// When an '@' comes before the first ':', the text before that colon is kept as
				// the speaker and the rest is quoted. For example, 回复@Tom:好酒 becomes 回复@Tom
				// 的评论:"好酒".
				if (last_content.contains("@") && last_content.contains(":") && last_content.indexOf("@") < last_content.indexOf(":")) {
					int index_spit = last_content.indexOf(":");
					String commenter = last_content.substring(0,index_spit);
					String reply_text = last_content.substring(index_spit+1);
					commenter += " 的评论:\"";
					content = commenter + reply_text +"\"";
					atUtil.setViewText(null, content, holder.tView_content);
				}else {
					// Otherwise the speaker comes from last_reply_content_uname and the whole
					// earlier reply is quoted.
					content = "回复@"
							+ map.get("last_reply_content_uname")
							+ " 的评论:" + "\""
							+ last_content + "\"";
					atUtil.setViewText(map.get("last_reply_content_uname"), content, holder.tView_content);
				}
			}
		}
		
		// Listeners are set again on each bind and capture this row's final map, so a reused view
		// always acts on its current entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IsNetWork returning 0 is treated as offline, and only a toast is shown.
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else {
					String original_text = map.get("content");
					if (original_text.contains("该主题内容已被删除")) {
						Tools.setToast(context, "该主题内容已被删除!");
					} else {
						Intent it = new Intent(
								context,
								Testnote_WineDetail.class);
						it.putExtra("id", map.get("id"));
						context.startActivity(it);
					}
				}
			}
		});
		
		holder.imageview_comment_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else {
					String original_text = map.get("content");
					if (original_text.contains("该主题内容已被删除")) {
						Tools.setToast(context, "该主题内容已被删除!");
					} else {
						// Opens the comment screen for root_topic_id and reply_tid, passing
						// nameStr as " 回复 @" plus reply_nickname plus " : ".
						Intent it3 = new Intent(context,
								CommentView.class);
						it3.putExtra("tid", map.get("root_topic_id"));
						it3.putExtra("replyId", map.get("reply_tid"));
						it3.putExtra(
								"nameStr",
								" 回复 @"
										+ map.get("reply_nickname")
										+ " : ");
						context.startActivity(it3);
					}
				}
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView_header;
		TextView tView_name;
		TextView tView_time;
		TextView tView_reply_content;
		TextView tView_content;
		ImageView imageview_comment_btn;
		LinearLayout layout_content;
	}

}
