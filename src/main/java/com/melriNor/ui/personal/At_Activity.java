/*
 * Hosts the two mention lists as child activities inside one FrameLayout, with two text tabs to
 * switch between them. Each tab click goes through addView, which clears the frame and embeds the
 * decor view of the child started under that tab's id. After that it marks only the clicked tab as
 * selected. The comment tab is shown first, and the back button finishes the whole group.
 */
package com.melriNor.ui.personal;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;

/**
 * 跳转
 */
public class At_Activity extends ActivityGroup implements View.OnClickListener{
	
	/**
	 * Ids under which the LocalActivityManager tracks each child, one per tab, so the two children
	 * stay separate.
	 */
	private static final String AT_PL = "at_pl";
	private static final String AT_JP = "at_jp";
	
	private FrameLayout mContent;
	private TextView tView_at_PL;//评论
	private TextView tView_at_JP;//酒评
	private ImageButton imbtnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.personal_at_layout);
		
		mContent = (FrameLayout) findViewById(R.id.content);
		tView_at_PL = (TextView) findViewById(R.id.textview_personal_at_left);
		tView_at_JP = (TextView) findViewById(R.id.textview_personal_at_right);
		tView_at_PL.setText("@我的评论");
		tView_at_JP.setText("@我的酒评");
		
		tView_at_PL.setOnClickListener(this);
		tView_at_JP.setOnClickListener(this);

		imbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		imbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showCommentView();//显示评论页面
	}
	
	/**
	 * 执行跳转
	 * @title addView
	 * @param activityId
	 * @param clazz
	 * @returntype void
	 */
	public void addView(String activityId,Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		//ID必须不同
		mContent.removeAllViews();
		// startActivity returns the child's Window, and its decor view becomes the frame's only
		// content, because the previous child's view was just removed.
		mContent.addView(getLocalActivityManager().startActivity(activityId, intent).getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		//显示评论页面
		case R.id.textview_personal_at_left:
			showCommentView();
			break;
		//显示酒评页面
		case R.id.textview_personal_at_right:
			showJiuPingView();
			break;
		}
	}

	/**
	 * 显示评论页面
	 * @title showCommentView
	 * @returntype void
	 */
	private void showCommentView() {
		// The view is swapped first and then the selected state of the two tabs is set, with
		// exactly one tab selected.
		addView(AT_PL, AT_CommentView.class);
		tView_at_PL.setSelected(true);
		tView_at_JP.setSelected(false);
	}

	/**
	 * 显示酒评页面
	 * @title showJiuPingView
	 * @returntype void
	 */
	private void showJiuPingView() {
		addView(AT_JP, AT_JiuPingView.class);
		tView_at_PL.setSelected(false);
		tView_at_JP.setSelected(true);
	}
}
