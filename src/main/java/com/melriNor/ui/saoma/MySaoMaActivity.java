/*
 * Shows a user's scan records split over three tabs in a ViewPager, where each page is the window
 * of a child activity hosted through a LocalActivityManager. onCreate wires the tab labels and the
 * back and scan buttons, then starts three background requests whose raw results land in shared
 * fields. Each worker thread posts a message to the handler, which parses the result's total on
 * the main thread and writes it into the matching tab label. Selecting a page slides the indicator
 * image between thirds of the screen width and asks the selected child activity to load its first
 * data.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySaoMaActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes posted by the three request threads; each success code names the result field
	 * that is now filled, while MSG_GET_FAIL is shared by all three.
	 */
	protected static final int MSG_FINDEND = 0;
	protected static final int MSG_GET_FAIL = 1;
	protected static final int MSG_NOFIND = 2;
	protected static final int MSG_FINDING = 3;

	private ImageButton imbtn_back;
	public ViewPager mTabPager;
	private ImageView mTabImg;// 动画图片
	public TextView tv_end, tv_ing, tv_no;// 3个Tab
	/**
	 * Start x of the indicator for the first tab; the slide animations use zero, one and two as
	 * their from and to positions.
	 */
	private int zero = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * one is a third of the display width and two is two thirds; on a 1080-pixel-wide screen they
	 * are 360 and 720.
	 */
	private int one, two;// 单个水平偏移量

	private String uid;
	public static MySaoMaActivity instance = null;

	/**
	 * Totals as parsed by the handler, stored before the label is capped at "99+", so they keep
	 * the full count.
	 */
	public int count_iend, count_iing, count_ino;
	private LocalActivityManager manager = null;
	/**
	 * Raw response bodies written by the worker threads and read by the handler only after the
	 * matching success message arrives.
	 */
	private String result_findEnd, result_finding, result_nofind;
	private JiupingApp jiuping_app;
	private PagerAdapter mPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma_my);
		// The manager must receive dispatchCreate before initData calls startActivity on it, so
		// the hosted tab activities get the saved state.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		jiuping_app = (JiupingApp) getApplication();
		instance = this;
		LinearLayout lin_noJiubiao = (LinearLayout) findViewById(R.id.lin_noJiubiao);
		LinearLayout lin_jiubiao = (LinearLayout) findViewById(R.id.lin_jiubiao);
		// 继续扫码按钮
		TextView iv_nowScan = (TextView) findViewById(R.id.iv_nowScan);
		iv_nowScan.setOnClickListener(this);
		// A scanCount of "0" shows the empty-state layout; any other value, including a missing
		// extra, shows the list layout.
		String count = getIntent().getStringExtra("scanCount");
		uid = getIntent().getStringExtra("uid");

		if ("0".equals(count)) {
			lin_noJiubiao.setVisibility(View.VISIBLE);
			lin_jiubiao.setVisibility(View.GONE);
		} else {
			lin_noJiubiao.setVisibility(View.GONE);
			lin_jiubiao.setVisibility(View.VISIBLE);
		}

		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		imbtn_back = (ImageButton) findViewById(R.id.imbtn_back);
		tv_end = (TextView) findViewById(R.id.textview_saoma_my_end);
		tv_ing = (TextView) findViewById(R.id.textview_saoma_my_ing);
		tv_no = (TextView) findViewById(R.id.textview_saoma_my_no);
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);

		// 3个Tab的点击监听
		tv_end.setOnClickListener(new MyOnClickListener(0));
		tv_ing.setOnClickListener(new MyOnClickListener(1));
		tv_no.setOnClickListener(new MyOnClickListener(2));
		imbtn_back.setOnClickListener(this);

		Display currDisplay = getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
		int displayWidth = currDisplay.getWidth(); 
		one = displayWidth / 3; // 3个Tab页，平分屏幕宽度
		two = one * 2;
		// The three requests run at the same time and may finish in any order; each message
		// updates only its own label.
		threadFindEnd();
		threadFindIng();
		threadNoFind();
		getIntent();
		initData(uid);//初始化数据
	}

	/**
	 * Starts the three tab activities under fixed ids, passes uid to each only when it is
	 * non-null, and wraps their decor views in a three-page adapter.
	 */
	public void initData(String uid) {
		Intent intent1 = new Intent(this, SaoMaMyFindEndActivity.class);
		Intent intent2 = new Intent(this, SaoMaMyFindIngActivity.class);
		Intent intent3 = new Intent(this, SaoMaMyFindNoActivity.class);

		if (uid != null) {
			intent1.putExtra("uid", uid);
			intent2.putExtra("uid", uid);
			intent3.putExtra("uid", uid);
		}

		// 获取每个tab
		View view1 = getView("SaoMaMyFindEndActivity", intent1);
		View view2 = getView("SaoMaMyFindIngActivity", intent2);
		View view3 = getView("SaoMaMyFindNoActivity", intent3);
		// 添加到集合
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		if (mPagerAdapter != null) {
			mPagerAdapter = null;
		}
		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the view itself, so identity matches the value returned by
				// instantiateItem.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
		// 进行第一次的数据请求
		SaoMaMyFindEndActivity.getInstance().setFirstData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查已找到的
	 */
	public void threadFindEnd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread; the result is passed through a field
				// and a message so only the handler touches the views.
				result_findEnd = Net.getHttpResult(getUrlFindEnd());
				if (result_findEnd != null) {
					handler.sendEmptyMessage(MSG_FINDEND);
				} else {
					handler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 查非酒标的
	 */
	public void threadNoFind() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				result_nofind = Net.getHttpResult(getUrlNoFind());
				if (result_nofind != null) {
					handler.sendEmptyMessage(MSG_NOFIND);
				} else {
					handler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 查识别中的
	 */
	public void threadFindIng() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				result_finding = Net.getHttpResult(getUrlFindIng());
				if (result_finding != null) {
					handler.sendEmptyMessage(MSG_FINDING);
				} else {
					handler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 获取已找到的 拼url
	 */
	private String getUrlFindEnd() {
		StringBuilder url = new StringBuilder();
		// Built as base address, method path, Const.token appended as is, then the user_id
		// parameter from uid.
		url.append(Net.url_saomiao).append("api/dzjp/scan.know_scan_list_by_user_id")
				.append(Const.token).append("&user_id=").append(uid);
		return url.toString();
	}

	/**
	 * 获取识别中的 拼url
	 */
	private String getUrlFindIng() {
		StringBuilder url = new StringBuilder();
		url.append(Net.url_saomiao).append("api/dzjp/scan.unknow_scan_list_by_user_id")
				.append(Const.token).append("&user_id=").append(uid);
		return url.toString();
	}

	/**
	 * 获取非酒标的 拼url
	 */
	private String getUrlNoFind() {
		StringBuilder url = new StringBuilder();
		url.append(Net.url_saomiao).append("api/dzjp/scan.nowine_scan_list_by_user_id")
				.append(Const.token).append("&user_id=").append(uid);
		return url.toString();
	}

	/**
	 * 解析数据
	 */
	private String jsonScanCount(String result) {
		// Returns rst.total as text when errno is "0"; any other errno, a missing key or
		// unparsable text falls through to "0". Example: {"errno":"0","rst":{"total":12}} gives
		// "12".
		try {
			JSONObject jsonObject = new JSONObject(result);
			String errno = jsonObject.getString("errno");
			if (errno.equals("0")) {
				JSONObject rst = jsonObject.getJSONObject("rst");

				return rst.getString("total");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static MySaoMaActivity getInstance() {
		return instance;
	}

	private View getView(String id, Intent intent) {
		// Starts the child activity in the manager under id and returns its window's decor view
		// for use as a page.
		return manager.startActivity(id, intent).getDecorView();
	}

	// ViewPager页面改变监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// The indicator slides from the previous tab's x to the new one, e.g. going from tab 2
			// to tab 0 translates from two back to 0.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				// Every selection reloads the data of the selected tab's child activity.
				SaoMaMyFindEndActivity.getInstance().setFirstData();

				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				SaoMaMyFindIngActivity.getInstance().setFirstData();
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				SaoMaMyFindNoActivity.getInstance().setFirstData();
				break;
			}
			// Recorded before the animation so the next selection slides from this page.
			currIndex = arg0;
			// setFillAfter keeps the indicator at its end position after the 300 ms slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mTabImg.startAnimation(animation);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	// Tab点击监听
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// A tab click only moves the pager; the page-change listener then runs the animation
			// and the data load.
			mTabPager.setCurrentItem(index);
		}
	};

	/**
	 * handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Spanned temp;
			String count ;
			switch (msg.what) {
			case MSG_FINDEND:
				// The total must be an integer string for parseInt; 100 or more is shown as "99+",
				// so a total of 150 displays as "99+已识别" with the number in red.
				String s = jsonScanCount(result_findEnd);
				count_iend = Integer.parseInt(s);
				if (count_iend >= 100) {
					s = "99+";
				}
				temp = Html.fromHtml("<font color='#F64747'>" + s
						+ "</font>已识别");
				tv_end.setText(temp);
				break;
			case MSG_FINDING:
				count = jsonScanCount(result_finding);
				count_iing = Integer.parseInt(count);
				if (count_iing >= 100) {
					count = "99+";
				}
				temp = Html.fromHtml("<font color='#F64747'>" + count
						+ "</font>识别中...");
				tv_ing.setText(temp);
				break;
			case MSG_NOFIND:
				count = jsonScanCount(result_nofind);
				count_ino = Integer.parseInt(count);
				if (count_ino >= 100) {
					count = "99+";
				}
				temp = Html.fromHtml("<font color='#F64747'>" + count
						+ "</font>非酒标");
				tv_no.setText(temp);
				break;
			case MSG_GET_FAIL:
				// Any of the three requests returning null shows the same network-failure toast.
				Tools.setToast(MySaoMaActivity.this,
						getString(R.string.net_fail));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.imbtn_back:
			finish();
			break;
		case R.id.iv_nowScan:
			it = new Intent(MySaoMaActivity.this, SaoMaActivity.class);
			it.putExtra("tag", "myScan");
			startActivity(it);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (PersonalView.instance != null) {
			PersonalView.instance.initThread(1);
		}
		// The three tab activities end with this screen.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
