/*
 * Hosts two child activities, OtherCommentView and MyCommentView, in one frame of this
 * ActivityGroup. Tapping a header tab starts that child through the local activity manager and
 * swaps its window view into the frame. The selected state of the two header TextViews marks which
 * tab is showing, and onCreate shows the first tab.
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
 * 评论: 收到的评论 (OtherCommentView) and 发出的评论 (MyCommentView) under two header tabs.
 */
public class CommentActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * 收到的评论
	 */
	private static final String OTHER_COMMENT = "other";
	/**
	 * 发出的评论
	 */
	private static final String MY_COMMENT = "my";
	private FrameLayout mContent;
	private TextView tView_other;
	private TextView tView_my;
	private ImageButton imbtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_comment_layout);
		mContent = (FrameLayout) findViewById(R.id.content);
		tView_other = (TextView) findViewById(R.id.textview_personal_comment_left);
		tView_my = (TextView) findViewById(R.id.textview_personal_comment_right);
		tView_other.setOnClickListener(this);
		tView_my.setOnClickListener(this);
		imbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		imbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The received comments are shown on open.
		showOtherCommentView();
	}

	/**
	 * 切换页面显示内视图
	 */
	public void addView(String Activity_name, Class<?> T) {
		Intent it = new Intent(this, T);
		// The frame holds one child's view at a time, so it is cleared first to keep the other
		// tab's view from staying stacked underneath.
		mContent.removeAllViews();
		mContent.addView(getLocalActivityManager().startActivity(Activity_name, it)
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_personal_comment_left:
			showOtherCommentView();
			break;
		case R.id.textview_personal_comment_right:
			showMyCommentView();
			break;

		default:
			break;
		}
	}

	/*
	 * 显示 收到的评论 页面
	 */
	private void showOtherCommentView() {
		// OTHER_COMMENT and MY_COMMENT are distinct ids, so each tab has its own entry in the
		// local activity manager.
		addView(OTHER_COMMENT, OtherCommentView.class);
		tView_other.setSelected(true);
		tView_my.setSelected(false);
	}

	/*
	 * 显示 发出的评论 页面
	 */
	private void showMyCommentView() {
		addView(MY_COMMENT, MyCommentView.class);
		tView_other.setSelected(false);
		tView_my.setSelected(true);
	}

}
