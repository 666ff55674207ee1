/*
 * Hosts two child activities, ShopShanActivity and ShopDaoActivity, in one FrameLayout and
 * switches between them with two text tabs whose selected state follows the visible one. The "tag"
 * extra picks the first page: 1 shows ShopShanActivity, 2 shows ShopDaoActivity, and any other
 * value leaves the frame empty until a tab is clicked.
 */
package com.melriNor.ui.daogou;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;

/**
 * @ClassName ShopGuideActivity.java
 * @Description 门店
 * 
 */
public class ShopGuideActivity extends ActivityGroup implements View.OnClickListener {

	private FrameLayout mContent;
	private static final String SHAN = "shangou";
	private static final String DAO = "daogou";
	private TextView tView_shan, tView_dao;
	private ImageButton imbtnBack;
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_at_layout);

		tag = getIntent().getIntExtra("tag", 0);
		
		mContent = (FrameLayout) findViewById(R.id.content);
		tView_shan = (TextView) findViewById(R.id.textview_personal_at_left);
		tView_dao = (TextView) findViewById(R.id.textview_personal_at_right);
		tView_shan.setText("闪购");
		tView_dao.setText("导购");

		tView_shan.setOnClickListener(this);
		tView_dao.setOnClickListener(this);

		imbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
		// The back button finishes the whole group, closing whichever child is shown.
		imbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (tag == 1) {
			showshangouView();
		}

		if (tag == 2) {
			showDaogouView();
		}
	}

	public void addView(String view, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// Clearing the frame first leaves only the newly started child's decor view on screen.
		mContent.removeAllViews();
		mContent.addView(getLocalActivityManager().startActivity(view, intent)
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_personal_at_left:
			showshangouView();
			break;
		case R.id.textview_personal_at_right:
			showDaogouView();
			break;
		}

	}

	private void showshangouView() {
		addView(SHAN, ShopShanActivity.class);
		// Both tabs are set, so only the tab for the visible child appears selected.
		tView_shan.setSelected(true);
		tView_dao.setSelected(false);
	}

	private void showDaogouView() {
		addView(DAO, ShopDaoActivity.class);
		tView_shan.setSelected(false);
		tView_dao.setSelected(true);
	}

}
