/*
 * Shows three guide tabs, each backed by a child activity whose decor view is a ViewPager page,
 * with a sliding indicator under the tab titles. On creation a single-thread executor fetches a
 * title for the third tab. When that succeeds, the handler queues a second fetch for the list of
 * the tab named by the "index" extra and, on success, stores it and passes it to that tab's view.
 * Later page changes move the indicator and hand each tab's stored list to its view again. Both
 * network results reach the main thread as messages to one Handler, and onDestroy shuts the
 * executor down so late messages are dropped.
 */
package com.melriNor.ui.daogou;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.BaseActivityGroup;
import com.melriNor.manager.Const;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName ShopDaoActivity.java
 * @Description 导购
 * 
 */
public class ShopDaoActivity extends BaseActivityGroup implements
		View.OnClickListener {

	private Button bt_back, bt_del;
	private ImageView img_animation;
	private TextView tv_one, tv_two, tv_three, tv_title;
	private ViewPager mViewPager;

	private int currIndex = 0;// 当前页卡编号
	private int one;// 单个页卡宽度

	/**
	 * Set only after initViewPager has returned, so page selections made while the pager is being
	 * set up do not push lists to the tab views.
	 */
	private boolean get_data_finish = false;// 判断是否获取数据完成

	/**
	 * Handler message codes: the first pair reports the title request started in initView, the
	 * second the list request started from the handler.
	 */
	public final int GET_THE_THRID_SUCCESS = 1;
	public final int GET_THE_THRID_FAILD = 2;
	public final int GET_THE_ZONG_SUCCESS = 3;
	public final int GET_THE_ZONG_FAILD = 4;

	/**
	 * Read from the "index" extra and never changed afterwards; it picks the starting page and
	 * which of the three lists is fetched, whatever page the user later swipes to.
	 */
	private int index = 0;// 判断去哪个界面

	/**
	 * These lists start empty, so selecting a tab whose list was never fetched hands its view an
	 * empty list.
	 */
	private List<Map<String, String>> list_one = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_two = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_three = new ArrayList<Map<String, String>>();

	/**
	 * With one thread, the list request always runs after the title request that triggered it,
	 * never alongside it.
	 */
	ExecutorService service = Executors.newFixedThreadPool(1);

	/**
	 * The three endpoints differ only in the type parameter, 1 to 3, which the handler uses for
	 * index 0 to 2.
	 */
	private static final String url1 = "http://api.wine.example/index.php?m=api/ad/wine_guide.show&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&count=10&type="
			+ "1" + "&page=1";
	private static final String url2 = "http://api.wine.example/index.php?m=api/ad/wine_guide.show&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&count=10&type="
			+ "2" + "&page=1";
	private static final String url3 = "http://api.wine.example/index.php?m=api/ad/wine_guide.show&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&count=10&type="
			+ "3" + "&page=1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daogou_frament_main);

		index = getIntent().getIntExtra("index", 0);
		initView();
	}

	/**
	 * Written on the worker thread before the message is sent, then read in handleMessage on the
	 * main thread.
	 */
	String str_result;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The progress dialog opened in initView is dismissed for every message, whichever
			// request it reports.
			Tools.dismissProgressDialog();
			// Once onDestroy has called shutdownNow, late results are ignored instead of touching
			// destroyed views or submitting new work.
			if (service.isShutdown()) {
				return;
			}
			switch (msg.what) {
			case GET_THE_THRID_SUCCESS:

				// The title text goes to the third tab, then only the list matching index is
				// requested.
				tv_three.setText(str_result);
				switch (index) {
				case 0:
					service.submit(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();

							String json = Net
									.getHttpResult(url1);
							// An empty or null response counts as failure; otherwise the parsed
							// list travels in msg.obj.
							if (TextUtils.isEmpty(json)) {
								msg.what = GET_THE_ZONG_FAILD;
							} else {

								msg.what = GET_THE_ZONG_SUCCESS;
								msg.obj = JsonParseUtil
										.get_DaogouData(json, ShopDaoActivity.this);
							}
							handler.sendMessage(msg);
						}
					});
					break;

				case 1:
					service.submit(new Runnable() {
						@Override
						public void run() {

							Message msg = handler.obtainMessage();

							String json = Net
									.getHttpResult(url2);
							if (TextUtils.isEmpty(json)) {
								msg.what = GET_THE_ZONG_FAILD;
							} else {

								msg.what = GET_THE_ZONG_SUCCESS;
								msg.obj = JsonParseUtil
										.get_DaogouData(json, ShopDaoActivity.this);
							}
							handler.sendMessage(msg);
						}
					});
					break;
				case 2:
					service.submit(new Runnable() {

						@Override
						public void run() {

							Message msg = handler.obtainMessage();

							String json = Net
									.getHttpResult(url3);

							if (TextUtils.isEmpty(json)) {
								msg.what = GET_THE_ZONG_FAILD;
							} else {

								msg.what = GET_THE_ZONG_SUCCESS;
								msg.obj = JsonParseUtil
										.get_DaogouData(json, ShopDaoActivity.this);
							}
							handler.sendMessage(msg);
						}
					});
					break;
				}

				break;

			case GET_THE_THRID_FAILD:
				Tools.dismissProgressDialog();
				Tools.setToast(ShopDaoActivity.this, getString(R.string.net_fail));
				break;

			case GET_THE_ZONG_SUCCESS:

				Tools.dismissProgressDialog();
				// The parsed list replaces the stored list for the tab chosen by index and is
				// handed to that tab's singleton view.
				if (index == 0) {
					list_one = (List<Map<String, String>>) msg.obj;
					ShopGuideView_One.getInstance().setFirstData(0, list_one);
				} else if (index == 1) {
					list_two = (List<Map<String, String>>) msg.obj;
					ShopGuideView_Two.getInstance().setFirstData(1, list_two);
				} else if (index == 2) {
					list_three = (List<Map<String, String>>) msg.obj;
					ShopGuideView_Three.getInstance().setFirstData(2,
							list_three);
				}

				break;

			case GET_THE_ZONG_FAILD:
				Tools.dismissProgressDialog();
				Tools.setToast(ShopDaoActivity.this, getString(R.string.net_fail));
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts a running fetch and discards queued ones, and the isShutdown
		// check in the handler then drops anything still posted.
		service.shutdownNow();
		Tools.dismissProgressDialog();
	}

	/**
	 * @return void
	 * @Description 初始化图片
	 */
	private void init_img() {
		img_animation = (ImageView) findViewById(R.id.img_tab_now);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		android.widget.RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) img_animation
				.getLayoutParams();
		// The indicator is one third of the screen width, so 1080 pixels gives a 360-pixel
		// indicator and a step of 360 for one.
		relParams.width = dm.widthPixels / 3;
		img_animation.setLayoutParams(relParams);

		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		img_animation.setImageMatrix(matrix);
		one = dm.widthPixels / 3;
	}

	/**
	 * @return void
	 * @Description 初始化视图
	 */
	private void initView() {

		init_img();// 初始化图片

		tv_one = (TextView) findViewById(R.id.textview_daogou_one);
		tv_two = (TextView) findViewById(R.id.textview_daogou_two);
		tv_three = (TextView) findViewById(R.id.textview_daogou_three);

		tv_one.setOnClickListener(new MyOnClickListener(0));
		tv_two.setOnClickListener(new MyOnClickListener(1));
		tv_three.setOnClickListener(new MyOnClickListener(2));

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		initViewPager();// 初始化页卡

		Tools.setDialog(this);
		get_data_finish = true;

		service.submit(new Runnable() {

			@Override
			public void run() {

				str_result = JsonParseUtil
						.getTheThirdTitle(Net
								.getshopInfo("wine_guide.get_third_type"
										+ Const.token));
				if (TextUtils.isEmpty(str_result)) {
					handler.sendEmptyMessage(GET_THE_THRID_FAILD);
				} else {
					handler.sendEmptyMessage(GET_THE_THRID_SUCCESS);
				}
			}
		});

	};

	private void initViewPager() {

		Intent intent_one = new Intent(this, ShopGuideView_One.class);
		Intent intent_two = new Intent(this, ShopGuideView_Two.class);
		Intent intent_three = new Intent(this, ShopGuideView_Three.class);

		// Each child activity is started under its own id and its decor view becomes a page, so
		// views holds three pages in tab order.
		View one_activity = getView("ShopGuideView_One", intent_one);
		View two_activity = getView("ShopGuideView_Two", intent_two);
		View three_activity = getView("ShopGuideView_Three", intent_three);

		final ArrayList<View> views = new ArrayList<View>();

		views.add(one_activity);
		views.add(two_activity);
		views.add(three_activity);
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The pages are the views themselves, so instantiateItem returns the view it adds
				// and an identity comparison matches it.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The indicator slides from the old tab's offset to the new one in steps of one:
				// going from page 2 to page 0 with one = 360 moves it from 720 to 0.
				Animation animation = null;
				switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(one * 2, 0, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(one * 2, one, 0, 0);
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(0, one * 2, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, one * 2, 0, 0);
					}
					break;
				}

				currIndex = position;
				// setFillAfter keeps the indicator at its end offset after the 400 ms animation,
				// because the view itself is not moved.
				animation.setFillAfter(true);
				animation.setDuration(400);
				img_animation.startAnimation(animation);

				// Each time a page is selected its view receives the list stored for it, which
				// stays empty until the handler has filled it.
				if (get_data_finish) {
					switch (position) {
					case 0:
						ShopGuideView_One.getInstance().setFirstData(0,
								list_one);
						break;

					case 1:
						ShopGuideView_Two.getInstance()
								.setFirstData(1, list_two);

						break;
					case 2:
						ShopGuideView_Three.getInstance().setFirstData(2,
								list_three);
						break;
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mViewPager.setCurrentItem(index);

	}

	/**
	 * @param intent
	 * @return View
	 * @Description 获取view
	 */
	private View getView(String id, Intent intent) {
		// Starts the child activity under id in this group's local activity manager and returns
		// its decor view for embedding as a page.
		return getLocalActivityManager().startActivity(id, intent)
				.getDecorView();
	}

	/**
	 * 头布局点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The tab number to select; it is separate from the activity's index field and does not
		 * change it.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
