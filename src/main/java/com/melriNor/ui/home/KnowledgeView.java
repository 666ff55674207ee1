/*
 * Shows a knowledge menu of a back button and six image tiles, each sized from half the screen
 * width. Every click goes through onClick: back finishes the screen, the first tile opens
 * MingzhuangView, and the web tiles check the network before starting MicroblogView with a url and
 * title extra. Each launch records a named MobclickAgent event, and onResume/onPause report the
 * screen's session to the same agent.
 */
package com.melriNor.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.mingzhuang.MingzhuangView;
import com.melriNor.ui.set.MicroblogView;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class KnowledgeView extends Activity implements View.OnClickListener {
	/**
	 * 返回按钮、名庄、产区、产区地图、品种、课程、测试
	 */
	private ImageView back, img[];

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_knowledge);
		initview();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics session opens and closes on
		// each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initview() {
		// Tile order in img follows the field comment after the back button; the listener calls
		// below index into it by position.
		img = new ImageView[6];
		back = (ImageView) findViewById(R.id.home_knowlede_back);
		img[0] = (ImageView) findViewById(R.id.home_knowlede_mz);
		img[1] = (ImageView) findViewById(R.id.home_knowlede_cq);
		img[2] = (ImageView) findViewById(R.id.home_knowlede_map);
		img[3] = (ImageView) findViewById(R.id.home_knowlede_pz);
		img[4] = (ImageView) findViewById(R.id.home_knowlede_class);
		img[5] = (ImageView) findViewById(R.id.home_knowlede_test);
		for (int i = 0; i < 6; i++) {
			int w, h;
			// For a 720-pixel screen width, w is 360 and h is (int)(360 * 1.0135…) = 364, because
			// the cast drops the fraction.
			w = Const.SCREEN_WEITH / 2;
			// 图片高宽比
			double FATE = 1.0135135135135136;
			h = (int) (w * FATE);
			img[i].setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}
		back.setOnClickListener(this);
		img[0].setOnClickListener(this);
		img[1].setOnClickListener(this);
		img[2].setOnClickListener(this);
		img[3].setOnClickListener(this);
		img[4].setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.home_knowlede_back) {
			finish();
			return;
		}
		// This tile opens MingzhuangView without checking the network.
		if (v.getId() == R.id.home_knowlede_mz) {
			Intent in = new Intent(KnowledgeView.this, MingzhuangView.class);
			KnowledgeView.this.startActivity(in);
			MobclickAgent.onEvent(KnowledgeView.this, "HOME_KNOWLEDGE_CRUGRAND");
			return;
		}
		// 判断网络
		if (Tools.IsNetWork(this) != 0) {
			Intent in = new Intent(KnowledgeView.this, MicroblogView.class);
			// All web tiles share this one MicroblogView intent and differ only in the url and
			// title extras and the event name; an id matching no case does nothing.
			switch (v.getId()) {
			case R.id.home_knowlede_cq:
				in.putExtra("url", "http://region.site.example/wap/index.shtml");
				in.putExtra("title", "产区");
				startActivity(in);
				MobclickAgent.onEvent(KnowledgeView.this, "HOME_KNOWLEDGE_PRODUCT");
				break;
			case R.id.home_knowlede_map:
				in.putExtra("url", "http://region.site.example/map/index.shtml");
				in.putExtra("title", "葡萄酒产区地图");
				startActivity(in);
				MobclickAgent.onEvent(KnowledgeView.this, "HOME_KNOWLEDGE_GRAPE_MAP");
				break;
			case R.id.home_knowlede_pz:
				in.putExtra("url", "http://grape.site.example/wap/index.shtml");
				in.putExtra("title", "葡萄品种");
				startActivity(in);
				MobclickAgent.onEvent(KnowledgeView.this, "HOME_KNOWLEDGE_GRAPE_TYPE");
				break;
			case R.id.home_knowlede_class:
				in.putExtra("url", "http://public.site.example/knowledge/knowledge.html");
				in.putExtra("title", "1分钟课程");
				startActivity(in);
				MobclickAgent.onEvent(KnowledgeView.this, "HOME_KNOWLEDGE_ONE_CLASS");
				break;
			}
		} else {
			// Reached when Tools.IsNetWork returns 0, which is read as no connection.
			Tools.setToast(KnowledgeView.this, getString(R.string.net_fail));
		}
	}
}
