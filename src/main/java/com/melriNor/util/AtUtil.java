/*
 * Shows text in a TextView with clickable, blue spans for a given name, #topic# tags and
 * @mentions, after smiley parsing. setViewText collects the matched strings and finds each one's
 * position in the text; setMyTextView_Comment then colours those ranges and attaches a click span.
 * Clicking an @ item opens Personal_otherView unless it names the logged-in user. A # item opens
 * Testnote_TopicView unless from is "topicview", and any other item opens Personal_otherView.
 */
package com.melriNor.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.testnote.Testnote_TopicView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUtil {

	private Context context;
	/**
	 * An @ followed by 1 to 30 characters from a Unicode range, ASCII letters, digits, underscore
	 * or hyphen; matching stops at the first other character, such as a space.
	 */
	private static final String regEx_at = "@[\u4e00-\u9fa5a-zA-Z0-9_-]{1,30}";
	/**
	 * A topic must be closed by a second #, so an unclosed tag is not linked.
	 */
	private static final String regEx_topic = "#[\u4e00-\u9fa5a-zA-Z0-9_-]{1,30}#";
	private String from="";

	public AtUtil(Context context) {
		this.context = context;
	}
	
	public void setViewText(String name, String content,TextView textView) {

		Pattern p = Pattern.compile(regEx_at);

		Matcher m = p.matcher(content);

		Pattern p2 = Pattern.compile(regEx_topic);

		Matcher m2 = p2.matcher(content);

		List<String> list = new ArrayList<String>();
		if (name != null) {
			list.add(name);
		}
		// List order is name, then topics, then mentions; positions below are assigned in this
		// order, not in text order.
		while (m2.find()) {

			list.add(m2.group());
		}
		while (m.find()) {

			list.add(m.group());
		}

		if (list.size() > 0) {
			int start[] = new int[list.size()];
			int end[] = new int[list.size()];
			// For a repeated string, the search starts after the end of the last earlier equal
			// item that was found. Example: for "@a x @a" the list is [@a, @a]; the first gets 0
			// to 2, the second is searched from 2 and found at 5.
			for (int i = 0; i < list.size(); i++) {
				int fromIdx = 0;
				for (int j = 0; j < i; j++) {
					if (list.get(j).equals(list.get(i)) && start[j] >= 0) {
						fromIdx = Math.max(fromIdx, end[j]);
					}
				}
				// indexOf gives -1 when the string is absent, such as a name not in the content;
				// that entry's end is unused because the span loop skips negative starts.
				start[i] = content.indexOf(list.get(i), fromIdx);
				end[i] = start[i] + list.get(i).length();

			}
			// Spans are applied on top of the builder returned by the smiley parser.
			SpannableStringBuilder builder = SmileyParser.getInstance().parseSmileySpans(content, context);
			setMyTextView_Comment(builder, textView, list, start, end);
		} else {
			textView.setText(SmileyParser.getInstance().parseSmileySpans(content, context));
		}
	}

	private void setMyTextView_Comment(SpannableStringBuilder builder, TextView textView, List<String> url,
			int[] start, int[] end) {

		textView.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
		for (int i = 0; i < url.size(); i++) {
			if (start[i] < 0) {
				continue;
			}
			// textview中可点文字的颜色
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start[i], end[i],
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			TextViewURLSpan_Comment myURLSpan = new TextViewURLSpan_Comment(context, url.get(i));

			builder.setSpan(myURLSpan, start[i], end[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		textView.setText(builder);
	}
	class TextViewURLSpan_Comment extends ClickableSpan {

		private String clickStr;
		private Context context;

		public TextViewURLSpan_Comment(Context context, String clickString) {
			this.clickStr = clickString;
			this.context = context;
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);
			// 去掉下划线
			ds.setUnderlineText(false);

			ds.setColor(context.getResources().getColor(R.color.blue));
		}

		@Override
		public void onClick(View widget) {

			// Classification uses contains with @ checked before #, so any item holding an @ is
			// treated as a mention.
			if (clickStr.contains("@")) {
				//跳到个人页面
			    String nick = clickStr.substring(1).trim();
				System.out.println("clickStr=="+nick);
				System.out.println("getNickname=="+new Logininfo(context).getNickname());
				if(!nick.equals(new Logininfo(context).getNickname())){
					Intent intent = new Intent();
					intent.setClass(context, Personal_otherView.class);
					intent.putExtra("name", nick);
					context.startActivity(intent);
				}
				
			} else if (clickStr.contains("#")) {
				
				// from defaults to "", so topic links open unless setFrom("topicview") was called;
				// the topic name keeps both # marks.
				if(!from.equals("topicview")){
					//跳到话题页面
					Intent intent = new Intent();
					clickStr = clickStr.trim();
					intent.setClass(context, Testnote_TopicView.class);
					intent.putExtra("name", clickStr);
					context.startActivity(intent);
				}

			}
			else{
				// Reached for the name item, which has neither @ nor #, so it is passed as is
				// after trimming.
				Intent intent = new Intent();
				intent.setClass(context, Personal_otherView.class);
				intent.putExtra("name", clickStr.trim());
				context.startActivity(intent);
			}
		}

	}
	private Class<?> class1;
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	public void setClass(Class<?> class1){
		this.class1= class1;
	}
	public Class<?> getIntentClass(){
		return class1;
	}
}
