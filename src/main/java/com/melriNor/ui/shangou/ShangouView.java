package com.melriNor.ui.shangou;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;

/**
 * 闪购: the flash-sale goods of two categories, ShopShanActivity (type=3) and ShopShan2Activity
 * (type=9), under two header tabs. The optional int extra "tag" chooses the tab: 2 opens the
 * second, anything else (the callers pass 1 or nothing) the first. Each list loads when its tab
 * is first shown.
 */
public class ShangouView extends ActivityGroup implements View.OnClickListener {
	private static final String SHAN_ONE = "shan_one";
	private static final String SHAN_TWO = "shan_two";
	private FrameLayout mContent;
	private TextView tView_one;
	private TextView tView_two;
	private ImageButton imbtnBack;
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangou_tab);
		tag = getIntent().getIntExtra("tag", 1);
		mContent = (FrameLayout) findViewById(R.id.content);
		tView_one = (TextView) findViewById(R.id.textview_shangou_left);
		tView_two = (TextView) findViewById(R.id.textview_shangou_right);
		tView_one.setOnClickListener(this);
		tView_two.setOnClickListener(this);
		imbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		imbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (tag == 2) {
			showTwoView();
		} else {
			showOneView();
		}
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
		case R.id.textview_shangou_left:
			showOneView();
			break;
		case R.id.textview_shangou_right:
			showTwoView();
			break;

		default:
			break;
		}
	}

	private void showOneView() {
		addView(SHAN_ONE, ShopShanActivity.class);
		tView_one.setSelected(true);
		tView_two.setSelected(false);
		// Loads only while the list is empty and no refresh is running.
		ShopShanActivity.getInstance().setFirstData();
	}

	private void showTwoView() {
		addView(SHAN_TWO, ShopShan2Activity.class);
		tView_one.setSelected(false);
		tView_two.setSelected(true);
		ShopShan2Activity.getInstance().setFirstData();
	}

}
