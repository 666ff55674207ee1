/*
 * A tab screen that embeds one of two child activities, another user's likes or the user's own
 * likes, in a FrameLayout through the ActivityGroup's LocalActivityManager. Each label click swaps
 * the embedded view and marks its label selected, and the screen opens on the other user's likes.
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
 * 用户点赞
 */
public class PriseActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * 对方点赞
	 */
	private static final String OTHER_PRISE = "other";
	/**
	 * 我的点赞
	 */
	private static final String MY_PRISE = "my";
	/**
	 * Container that holds the decor view of the embedded child activity.
	 */
	private FrameLayout mContent;
	private TextView tView_other;
	private TextView tView_my;
	private ImageButton imbtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_prise);
		mContent = (FrameLayout)findViewById(R.id.content);
		tView_other = (TextView) findViewById(R.id.textview_personal_prise_left);
		tView_my = (TextView) findViewById(R.id.textview_personal_prise_right);
		tView_other.setOnClickListener(this);
		tView_my.setOnClickListener(this);
		imbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		imbtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		showOtherPriseView();
	}

	/**
	 * 切换页面显示内视图
	 */
	public void addView(String Activity_name, Class<?> T) {
		// Clears the container and adds the decor view of the child started under Activity_name,
		// so only one child view is shown at a time.
		Intent it = new Intent(this, T);
		mContent.removeAllViews();
		mContent.addView(getLocalActivityManager().startActivity(Activity_name, it)
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_personal_prise_left:
			showOtherPriseView();
			break;
		case R.id.textview_personal_prise_right:
			showMyPriseView();
			break;

		default:
			break;
		}
	}

	/*
	 * 显示 对方点赞 页面
	 */
	private void showOtherPriseView(){
		addView(OTHER_PRISE, OtherPriseView.class);
		// The selected state marks which of the two labels is active.
		tView_other.setSelected(true);
		tView_my.setSelected(false);
	}
	/*
	 * 显示 我的点赞 页面
	 */
	private void showMyPriseView(){
		addView(MY_PRISE, MyPriseView.class);
		tView_other.setSelected(false);
		tView_my.setSelected(true);
	}
	
}
