package com.melriNor.ui.home.huodong;

import android.os.Bundle;

import com.melriNor.ui.set.WebActivity;

/**
 * 精彩活动: the home tile opens it without extras; it shows the campaign page of the wine site in
 * the in-app web page.
 */
public class HuodongView extends WebActivity {
	private static final String HUODONG_URL = "http://wine.example/staticpage/huodong/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", HUODONG_URL);
		getIntent().putExtra("title", "精彩活动");
		super.onCreate(savedInstanceState);
	}
}
