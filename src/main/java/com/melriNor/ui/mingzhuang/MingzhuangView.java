/*
 * Builds a four-page pager whose pages are the windows of child activities, with tab labels and an
 * indicator that slides under the selected one. After the pages are started, a worker thread reads
 * the local chateaux database through SQList into three lists. When the thread finishes, mHandler
 * closes the progress dialog and hands the lists to the Remen, America and Italy pages through
 * their static instances. The France page gets nothing from this screen.
 */
package com.melriNor.ui.mingzhuang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.been.datainfo.Jiuzhuang_level;
import com.melriNor.manager.BaseActivityGroup;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 名庄: four tabs over the local chateaux database. 热门 (MingzhuangRemenView) lists the wineries of
 * SQList.getRemenMingzhuang, 法国 (MingzhuangFranceBEDView) the French classifications, 美国
 * (MingzhuangAmericaView) and 意大利 (MingzhuangItalyView) the wineries under the level whose
 * name holds 美国 / 意大利. The lists are read off the main thread and pushed into the pages.
 */
public class MingzhuangView extends BaseActivityGroup implements View.OnClickListener {
	/**
	 * Sent once, by the worker thread, after getData returns.
	 */
	private static final int MSG_GET_DATA = 1;
	private ViewPager mViewPager;
	private ImageView img_tab_now;
	private TextView[] tabs = new TextView[4];
	private int one;// 一个页卡的宽度
	private int currIndex = 0;
	/**
	 * These lists are filled on the worker thread and read only by the handler after MSG_GET_DATA;
	 * getData may replace list_america and list_italy outright.
	 */
	private List<JiuZhuangDetailInfo> list_remen = new ArrayList<JiuZhuangDetailInfo>();
	private List<JiuZhuangDetailInfo> list_america = new ArrayList<JiuZhuangDetailInfo>();
	private List<JiuZhuangDetailInfo> list_italy = new ArrayList<JiuZhuangDetailInfo>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_GET_DATA) {
				Tools.dismissProgressDialog();
				// The pages receiving data were started by initViewPager before the thread began.
				MingzhuangRemenView.getInstance().refreshData(list_remen);
				MingzhuangAmericaView.getInstance().refreshData(list_america);
				MingzhuangItalyView.getInstance().refreshData(list_italy);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mingzhuang_main);
		ImageButton mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		tabs[0] = (TextView) findViewById(R.id.tv_mingzhuang_one);
		tabs[1] = (TextView) findViewById(R.id.tv_mingzhuang_two);
		tabs[2] = (TextView) findViewById(R.id.tv_mingzhuang_three);
		tabs[3] = (TextView) findViewById(R.id.tv_mingzhuang_four);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division: a 1080-pixel-wide screen gives 270 px per slot.
		one = dm.widthPixels / tabs.length;
		img_tab_now = (ImageView) findViewById(R.id.img_tab_now);
		img_tab_now.setLayoutParams(new LinearLayout.LayoutParams(one, img_tab_now.getLayoutParams().height));
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		initViewPager();
		// Shown after the pages exist; closed by the handler or by onDestroy.
		Tools.setDialog(this);
		new Thread() {
			public void run() {
				getData();
				mHandler.sendEmptyMessage(MSG_GET_DATA);
			}
		}.start();
	}

	/** Reads the three lists from the chateaux database (GrandCru2). */
	private void getData() {
		// getRemenMingzhuang gives plain rows; the pages want JiuZhuangDetailInfo with the level
		// name, which getJiuZhuangDetailList fills in.
		List<JiuZhuangDetailInfo> list_all = new SQList(this).getJiuZhuangDetailList("SELECT * FROM winery");
		// Matching is by id as text: info.getId() is turned into a string and compared with the
		// row's "id". The result follows the order of getRemenMingzhuang, and an id listed twice
		// there is added twice.
		for (Map<String, String> map : new SQList(this).getRemenMingzhuang()) {
			for (JiuZhuangDetailInfo info : list_all) {
				if (String.valueOf(info.getId()).equals(map.get("id"))) {
					list_remen.add(info);
				}
			}
		}
		// Levels come in queue order, so when several names match, the earliest one wins.
		List<Jiuzhuang_level> list_level = new SQList(this).getJiuzhuangFuList("SELECT * FROM level ORDER BY queue ASC");
		for (Jiuzhuang_level level : list_level) {
			// The isEmpty guard keeps the first level whose name has 美国. For example, with "美国名庄"
			// before "美国其他", the second is skipped unless the first gave no wineries. Because of
			// else-if, a name holding both 美国 and 意大利 goes to the America branch while that list
			// is still empty.
			if (list_america.isEmpty() && level.getName() != null && level.getName().contains("美国")) {
				list_america = Tools.getMingzhuangChildList(this, level.getId());
			} else if (list_italy.isEmpty() && level.getName() != null && level.getName().contains("意大利")) {
				list_italy = Tools.getMingzhuangChildList(this, level.getId());
			}
		}
	}

	private void initViewPager() {
		final ArrayList<View> views = new ArrayList<View>();
		// Page order here fixes the label order: 热门, 法国, 美国, 意大利.
		views.add(getView("MingzhuangRemenView", new Intent(this, MingzhuangRemenView.class)));
		views.add(getView("MingzhuangFranceBEDView", new Intent(this, MingzhuangFranceBEDView.class)));
		views.add(getView("MingzhuangAmericaView", new Intent(this, MingzhuangAmericaView.class)));
		views.add(getView("MingzhuangItalyView", new Intent(this, MingzhuangItalyView.class)));
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page is its own key, because instantiateItem returns the view itself.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Detaches the page only; the view stays cached in views.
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
				// With one = 270, moving from page 0 to page 2 slides from 0 to 540 px over 300
				// ms.
				TranslateAnimation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
				// The layout position never changes, so the end state is kept.
				animation.setFillAfter(true);
				animation.setDuration(300);
				img_tab_now.startAnimation(animation);
				setTabSelected(position);
				// Set after the animation is built, which needs the old value as its start.
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Page 0 gets no selection event, so its label is coloured here; the data comes from the
		// worker thread, not from a page change.
		setTabSelected(0);
	}

	private void setTabSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.red2 : R.color.contenttext2));
		}
	}

	private View getView(String id, Intent intent) {
		// Each page is the decor view of its child activity, keyed by the string id.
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog if the database read is still running when the screen goes away.
		Tools.dismissProgressDialog();
		super.onDestroy();
	}
}
