/*
 * Shows a user's comment replies. Each row's string map supplies the avatar, nickname, time and
 * reply text, and getView rebuilds a quoted description of what was replied to before passing the
 * text to AtUtil for display. A row click opens the wine detail screen, the comment button opens
 * CommentView ready to reply to that nickname, and the delete area passes the row map to the
 * MyCommentView instance. Both navigation handlers first stop with a toast when Tools reports no
 * network. They stop again when the content carries the deleted-topic marker.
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
import com.melriNor.ui.personal.MyCommentView;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.util.AtUtil;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Map;

public class MyCommentAdapter extends BaseAdapter
{

	Context context;
	List<Map<String, String>> list;
	ImageLoader loader;
	AtUtil atUtil ;

	public MyCommentAdapter(Context context, List<Map<String, String>> list )
	{
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
		atUtil = new AtUtil(context);
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position )
	{
		return 0;
	}

	/**
	 * Caches the row's child views; it is stored as the view tag so recycled rows reuse it.
	 */
	static class ViewHolder
	{
		ImageView imageView_header;
		TextView tView_name;
		ImageView imageview_comment_btn ;
		TextView tView_time;
		TextView tView_reply_content ;
		TextView tView_content;
		ImageView imageview_delete ;
		LinearLayout layout_content ;
		LinearLayout layout_delete ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent )
	{
		ViewHolder vh;
		if( convertView == null ) 
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_my_comment_item, null);
			vh.imageView_header = (ImageView) convertView.findViewById(R.id.imageview_myComment_header);
			vh.imageview_comment_btn = (ImageView) convertView.findViewById(R.id.imageview_personal_myComment_commentBtn);
			vh.imageview_delete = (ImageView) convertView.findViewById(R.id.imageview_personal_mycomment_item_delete);
			
			vh.tView_name = (TextView) convertView.findViewById(R.id.textView_personal_myComment_name);
			vh.tView_time = (TextView) convertView.findViewById(R.id.textView_personal_myComment_time);
			vh.tView_reply_content= (TextView) convertView.findViewById(R.id.textview_personal_myComment_content);
			vh.tView_content = (TextView) convertView.findViewById(R.id.textview_personal_myComment_comments);
			
			vh.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
			vh.layout_delete = (LinearLayout) convertView.findViewById(R.id.layout_mycomment_item_delete);
			
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's map; the listeners are replaced on
		// every bind, so a recycled view acts on the row it now shows.
		final Map<String, String> map = list.get(position);
		
		final String reply_content = map.get("reply_content") ;
		loader.DisplayImage(map.get("avatar_url") , vh.imageView_header , false);
		vh.tView_name .setText(map.get("reply_nickname"));
		vh.tView_time .setText(map.get("format_time"));
		atUtil.setViewText(null, reply_content, vh.tView_reply_content);
		
		String content = map.get("content") ;
		// Content carrying the deleted-topic marker is shown as it is, and the reply formatting is
		// skipped.
		if (content.contains("该主题内容已被删除"))
		{
			vh.tView_content .setText(content);
		}else {
			
			// A last reply counts as present only if it is non-null, non-empty and not the literal
			// text "null".
			if (map.get("last_reply_content") != null && !map.get("last_reply_content").equals("") && !map.get("last_reply_content").equals("null") ) {
				
				String last_content = map.get("last_reply_content").trim() ;
				
				// An @ before the first colon is read as an "@name:text" prefix; for example,
				// "@A:hi" becomes @A 的评论:"hi". Only the first colon splits, so any later colons
				// stay in the quoted text.
				if (last_content.contains("@") && last_content.contains(":") && last_content.indexOf("@")< last_content.indexOf(":") ) {
					int index_spit = last_content.indexOf(":");
					String commenter = last_content.substring(0,index_spit);
					String reply_text = last_content.substring(index_spit+1);
					commenter = commenter + " 的评论:\"" ;
					content = commenter + reply_text +"\"";
					atUtil.setViewText(null, content, vh.tView_content);
					
				}else {
					// Without such a prefix the mention is built from last_reply_content_uname,
					// and the whole trimmed reply is quoted.
					content = "回复" + " @" + map.get("last_reply_content_uname") + " 的评论:\"" +last_content+ "\"";
					atUtil.setViewText(null, content, vh.tView_content);
				}
				
			}else {
				// With no last reply the original content is quoted, and only this branch passes
				// the username as AtUtil's first argument instead of null.
				content ="回复"+ map.get("last_reply_content_uname") + "的酒评:\"" + map.get("content") +"\"";
				atUtil.setViewText(map.get("last_reply_content_uname"), content, vh.tView_content);
			}
			
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0)
				{
					Tools.setToast(context,
							context.getString(R.string.net_fail));
					return;
				}
				
				// Checks the map's raw content field, because the local content variable was
				// reassigned to the display text above.
				if (map.get("content").contains("该主题内容已被删除")) {
					Tools.setToast(context, "该主题内容已被删除!");
					return;
				}else {
					Intent it = new Intent(context , Testnote_WineDetail.class);
					// The detail screen receives the row's id under the "id" extra.
					it.putExtra("id", map.get("id"));
					context.startActivity(it);
				}
				
				
			}
		});
		vh.imageview_comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.IsNetWork(context) == 0) {
					Tools.setToast(context, context.getString(R.string.net_fail));
					return;
				}

				if (map.get("content").contains("该主题内容已被删除")) {
					Tools.setToast(context, "该主题内容已被删除!");
					return;
				} else {
					Intent it = new Intent(context, CommentView.class);
					// The reply targets root_topic_id as tid and reply_tid as replyId, and nameStr
					// prefills the @nickname prefix.
					it.putExtra("tid", map.get("root_topic_id"));
					it.putExtra("replyId", map.get("reply_tid"));
					it.putExtra("nameStr", " 回复 @" + map.get("reply_nickname") + " : ");
					context.startActivity(it);
				}
				
			}
		});
		vh.layout_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deletion is handed to the MyCommentView instance along with the row map; this
				// adapter does not remove the row from its own list.
				MyCommentView.getInstance().deleteItemData(map);
			}
		});
		return convertView;
	}



}
