/*
 * Builds a six-page swipeable screen in which each page is the window of a child activity started
 * through the group's local activity manager. A row of six labels and an indicator image one label
 * wide sit above the pages. Tapping a label moves the pager. A page change slides the indicator
 * from the old slot to the new one, recolours the labels and asks that page's activity for its
 * first data. currIndex holds the last selected page, so the next slide starts where the previous
 * one ended.
 */
package com.melriNor.ui.home.jiuku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.BaseActivityGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 酒库: six pages under one tab row. The wine libraries 葡萄酒 (JiukuDetails), 烈酒
 * (JiukuDetails_yangjiu) and 白酒 (JiukuDetails_baijiu) with their filters, then the rankings
 * 扫描榜 (JiukuZzsActivity), 点击榜 (JiukuDjbActivity) and 热评榜 (JiukuRpbActivity). Each page is
 * a child activity; selecting it starts its first load through setFirstData.
 */
public class JiukulistActivity extends BaseActivityGroup implements View.OnClickListener {
	private ViewPager mViewPager;
	private ImageView img_tab_now;
	/**
	 * Labels in page order: label i selects pager page i.
	 */
	private TextView[] tabs = new TextView[6];
	private int one;// 一个页卡的宽度
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuku_list_main);
		ImageButton mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		tabs[0] = (TextView) findViewById(R.id.textview_brand_putao);
		tabs[1] = (TextView) findViewById(R.id.textview_brand_liejiu);
		tabs[2] = (TextView) findViewById(R.id.textview_brand_baijiu);
		tabs[3] = (TextView) findViewById(R.id.textview_jiuku_zzs);
		tabs[4] = (TextView) findViewById(R.id.textview_jiuku_djb);
		tabs[5] = (TextView) findViewById(R.id.textview_jiuku_rpb);
		for (int i = 0; i < tabs.length; i++) {
			// A final copy of i lets each listener keep its own page number.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the page actually changes, onPageSelected below does the recolouring
					// and loading.
					mViewPager.setCurrentItem(index);
				}
			});
		}
		// The indicator is one tab wide and slides under the selected tab.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division: on a 1080-pixel-wide screen each slot is 180 px, and any remainder
		// pixels are dropped.
		one = dm.widthPixels / tabs.length;
		img_tab_now = (ImageView) findViewById(R.id.img_tab_now);
		// Keeps the indicator's layout height and sets its width to exactly one slot.
		img_tab_now.setLayoutParams(new LinearLayout.LayoutParams(one, img_tab_now.getLayoutParams().height));
		// Assigned before initViewPager, which sets its adapter and listener; the label listeners
		// above only use it later, on a click.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		initViewPager();
	}

	private void initViewPager() {
		final ArrayList<View> views = new ArrayList<View>();
		// All six child activities are started here, once, before the first swipe; the string ids
		// keep them apart in the local activity manager.
		views.add(getView("JiukuDetails", new Intent(this, JiukuDetails.class)));
		views.add(getView("JiukuDetails_yangjiu", new Intent(this, JiukuDetails_yangjiu.class)));
		views.add(getView("JiukuDetails_baijiu", new Intent(this, JiukuDetails_baijiu.class)));
		views.add(getView("JiukuZzsActivity", new Intent(this, JiukuZzsActivity.class)));
		views.add(getView("JiukuDjbActivity", new Intent(this, JiukuDjbActivity.class)));
		views.add(getView("JiukuRpbActivity", new Intent(this, JiukuRpbActivity.class)));
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are their own keys, because instantiateItem returns the view itself.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Only detaches the page; the view stays in views and is added back by
			// instantiateItem.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Moves from the old slot's x offset to the new one's: with one = 180, going from
				// page 1 to page 4 runs from 180 to 720 px over 300 ms.
				TranslateAnimation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
				// The view's real layout position never moves, so the indicator is held at the
				// animation's end point.
				animation.setFillAfter(true);
				animation.setDuration(300);
				img_tab_now.startAnimation(animation);
				setTabSelected(position);
				// Updated only after the animation is built, which reads the old value as its
				// start.
				currIndex = position;
				// Runs on every selection, so revisiting a page calls its setFirstData again.
				setFirstData(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The adapter's first page produces no selection event, so it is coloured and loaded here.
		setTabSelected(0);
		setFirstData(0);
	}

	/** 进行该页的第一次数据请求 */
	private void setFirstData(int position) {
		// Positions follow the order of views: 0 to 2 are the three libraries, 3 to 5 the
		// rankings; any other position does nothing.
		switch (position) {
		case 0:
			if (JiukuDetails.getInstance() != null)
				JiukuDetails.getInstance().setFirstData();
			break;
		case 1:
			JiukuDetails_yangjiu.getInstance().setFirstData();
			break;
		case 2:
			if (JiukuDetails_baijiu.getInstance() != null)
				JiukuDetails_baijiu.getInstance().setFirstData();
			break;
		case 3:
			if (JiukuZzsActivity.getInstance() != null)
				JiukuZzsActivity.getInstance().setFirstData();
			break;
		case 4:
			if (JiukuDjbActivity.getInstance() != null)
				JiukuDjbActivity.getInstance().setFirstData();
			break;
		case 5:
			if (JiukuRpbActivity.getInstance() != null)
				JiukuRpbActivity.getInstance().setFirstData();
			break;
		}
	}

	private void setTabSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Only the selected label becomes red2; every other label is reset to contenttext2.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.red2 : R.color.contenttext2));
		}
	}

	private View getView(String id, Intent intent) {
		// The child activity's window becomes the page.
		return getLocalActivityManager().startActivity(id, intent).getDecorView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recomendlist_mbt_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent calls in onResume and onPause are paired for the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
