/*
 * Binds a list of reply entries, each a string map, to rows of the personal_other_comment_item
 * layout, showing avatar, nickname, time, the reply text and a quoted line saying what was replied
 * to. getView reuses rows through a ViewHolder kept in the view tag and, on every bind, attaches
 * two click listeners. Tapping the row opens Testnote_WineDetail with the entry's "id", and the
 * comment button opens CommentView with the topic and reply ids. Both listeners first check the
 * network and whether "content" carries the deleted-topic marker. One ImageLoader and one AtUtil
 * are built in the constructor and shared by every row.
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

public class AtCommentAdapter extends BaseAdapter{

	Context context;
	ImageLoader loader;
	List<Map<String, String>> list;
	AtUtil atUtil;

	public AtCommentAdapter(Context context,List<Map<String, String>> list) {

		super();
		this.context = context;
		this.list = list;

		loader = new ImageLoader(context);
		atUtil = new AtUtil(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView, which reads the list without a null check, is
		// never called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and getItemId always returns 0, so callers cannot look entries up
		// through these methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated and its child views are looked up once and cached in the tag; a
		// recycled row takes them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_other_comment_item, null);

			holder.imageView_header = (ImageView)convertView.findViewById(R.id.imageview_otherComment_item_header);
			holder.imageview_comment_btn = (ImageView)convertView.findViewById(R.id.imageview_personal_otherComment_item_commentBtn);
			holder.tView_name = (TextView)convertView.findViewById(R.id.textView_personal_otherComment_item_name);
			holder.tView_time = (TextView)convertView.findViewById(R.id.textView_personal_otherComment_time);
			holder.tView_reply_content = (TextView)convertView.findViewById(R.id.textview_personal_otherComment_item_content);
			holder.tView_content = (TextView)convertView.findViewById(R.id.textview_personal_otherComment_item_comments);
			holder.layout_content = (LinearLayout)convertView.findViewById(R.id.layout_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Final so both listeners capture this bind's entry; they are replaced on every bind, so a
		// recycled row never acts on an older entry.
		final Map<String, String> map = list.get(position);
		String reply_content = map.get("reply_content");

		loader.DisplayImage(map.get("reply_avatar_image"), holder.imageView_header, false);

		holder.tView_name.setText(map.get("reply_nickname"));
		holder.tView_time.setText(map.get("reply_parse_time"));

		// Trims a reply so it starts at the mention when an "@" comes before the first ":", e.g.
		// "回复 @Tom:hi" has "@" at 3 and ":" at 7, giving "@Tom:hi"; if the "@" comes after the ":"
		// the text is left whole.
		if (reply_content!=null && reply_content.contains("回复") && reply_content.contains(":")) {
			if (reply_content.contains("@") && reply_content.indexOf(":")>reply_content.indexOf("@")) {
				reply_content = reply_content.substring(reply_content.indexOf("@"));
			}
		}
		atUtil.setViewText(null, reply_content, holder.tView_reply_content);

		//判断原贴是否删除，并不再解析原@我的评论内容
		if ( !map.get("content").contains("该主题内容已被删除")) {
			//解析回复的我的评论样式
			String contentComment;
			// A "type" of "reply" picks the comment wording and any other value picks the
			// wine-review wording; the nickname and the quoted content are built into the text
			// handed to AtUtil.
			if (map.get("type").equals("reply")) {
				contentComment = "回复 "+map.get("reply_nickname")+" 的评论:\""+map.get("content")+"\"";
			}else {
				contentComment = "回复 "+map.get("reply_nickname")+" 的酒评:\""+map.get("content")+"\"";
			}
			atUtil.setViewText(map.get("reply_nickname"), contentComment, holder.tView_content);
		} else {
			// For a deleted topic the raw content is shown as plain text, without AtUtil.
			holder.tView_content.setText(map.get("content"));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A return of 0 from Tools.IsNetWork shows the net_fail toast and opens nothing.
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else if (map.get("content").contains("该主题内容已被删除")) {
					Tools.setToast(context, "该主题内容已被删除!");
				} else {
					Intent it = new Intent(context,Testnote_WineDetail.class);
					it.putExtra("id", map.get("id"));
					context.startActivity(it);
				}
			}
		});

		//设置点击评论图片效果
		holder.imageview_comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
				} else if (map.get("content").contains("该主题内容已被删除")) {
					Tools.setToast(context, "该主题内容已被删除!");
				} else {
					Intent it3 = new Intent(context, CommentView.class);
					it3.putExtra("tid", map.get("root_topic_id"));
					it3.putExtra("replyId", map.get("reply_tid"));
					// The prefilled name text has the form " 回复 @nickname : " for the reply
					// editor.
					it3.putExtra("nameStr", " 回复 @"+map.get("reply_nickname")+" : ");
					context.startActivity(it3);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView imageView_header;
		ImageView imageview_comment_btn;
		TextView tView_name;
		TextView tView_time;
		TextView tView_reply_content;
		TextView tView_content;
		LinearLayout layout_content;
	}


}
