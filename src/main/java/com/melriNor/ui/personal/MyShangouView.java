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
 * 我的闪购: 待付款 (Myshangou_daifukuan) and 已购买 (Myshangou_yigoumai) under two header tabs.
 * Each list loads when its tab is first shown.
 */
public class MyShangouView extends ActivityGroup implements View.OnClickListener {
	/**
	 * 待付款
	 */
	private static final String DAIFUKUAN = "daifukuan";
	/**
	 * 已购买
	 */
	private static final String YIGOUMAI = "yigoumai";
	private FrameLayout mContent;
	private TextView tView_daifukuan;
	private TextView tView_yigoumai;
	private ImageButton imbtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshangou_tab);
		mContent = (FrameLayout) findViewById(R.id.content);
		tView_daifukuan = (TextView) findViewById(R.id.textview_myshangou_left);
		tView_yigoumai = (TextView) findViewById(R.id.textview_myshangou_right);
		tView_daifukuan.setOnClickListener(this);
		tView_yigoumai.setOnClickListener(this);
		imbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		imbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The unpaid orders are shown on open.
		showDaifukuanView();
	}

	/**
	 * 切换页面显示内视图
	 */
	public void addView(String Activity_name, Class<?> T) {
		Intent it = new Intent(this, T);
		mContent.removeAllViews();
		mContent.addView(getLocalActivityManager().startActivity(Activity_name, it)
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_myshangou_left:
			showDaifukuanView();
			break;
		case R.id.textview_myshangou_right:
			showYigoumaiView();
			break;

		default:
			break;
		}
	}

	/*
	 * 显示 待付款 页面
	 */
	private void showDaifukuanView() {
		addView(DAIFUKUAN, Myshangou_daifukuan.class);
		tView_daifukuan.setSelected(true);
		tView_yigoumai.setSelected(false);
		// Loads only while the list is empty and no refresh is running.
		Myshangou_daifukuan.getInstance().setFirstData();
	}

	/*
	 * 显示 已购买 页面
	 */
	private void showYigoumaiView() {
		addView(YIGOUMAI, Myshangou_yigoumai.class);
		tView_daifukuan.setSelected(false);
		tView_yigoumai.setSelected(true);
		Myshangou_yigoumai.getInstance().setFirstData();
	}

}
