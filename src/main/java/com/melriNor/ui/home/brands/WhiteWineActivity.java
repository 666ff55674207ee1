/*
 * Shows a paged grid of brand logos fetched as JSON, with pull-to-refresh and load-more on an
 * XListView. onRefresh and onLoadMore wait 1.5 seconds on the handler, set page and inInit, then
 * call initData. initData fetches and parses on a background thread and posts a result code back
 * to the handler. On the main thread, the handler merges the new page into list, switches
 * load-more on or off, and calls onLoad to stop the spinners and record the refresh time. The
 * outer adapter shows one row holding a grid of tiles, and tapping a tile opens
 * BrandListItemDetailView.
 */
package com.melriNor.ui.home.brands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.OursGridView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteWineActivity extends Activity implements XListView.IXListViewListener {

	private XListView xListView;
	private ItemGridAdapter adapter;
	/**
	 * Page size: sent as the count parameter and compared against page length to decide whether
	 * load-more stays enabled.
	 */
	final static int PAGE_COUNTS = 10;
	final static String URL = "http://api.brandservice.example/index.php?m=api/brand/grape.show&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
	/**
	 * One-based page index: reset to 1 by onRefresh and incremented by onLoadMore before each
	 * request.
	 */
	private int page = 1;
	private String type = "3";
	private String dataJsonStr = "";
	/**
	 * list holds every row shown so far. list_temp holds only the latest parsed page and is set to
	 * null once the handler merges it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	/**
	 * True while the pending request is a refresh. The handler then replaces list instead of
	 * appending, and an empty reply reports a load failure rather than the end of the data.
	 */
	private boolean inInit = true;
	private int total = 0;
	/**
	 * Screen width in pixels, read once in onCreate; each grid tile is half of it.
	 */
	private int WIDTH = 0;
	private FreshTimeDBUtil dbUtil;
	/**
	 * Cleared after the first successful merge, so firstFresh starts the header refresh only until
	 * data has loaded once.
	 */
	private boolean isFrist = true;
	/**
	 * Holds the most recently created instance of this activity; assigned in onCreate.
	 */
	public static WhiteWineActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_layout2);
		WhiteWineActivity.instance = this;
		WIDTH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		dbUtil = new FreshTimeDBUtil(this);
		initView();
	}

	/**
	 * 根据条件判断是否数据刷新
	 * 
	 */
	public void firstFresh() {
		// onLoad runs first, which stops any spinner and stores the current time as the last
		// refresh.
		if (isFrist) {
			onLoad();
			xListView.startHeaderRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		xListView = (XListView) findViewById(R.id.listview_brand_list);
		adapter = new ItemGridAdapter();
		xListView.setAdapter(adapter);
		xListView.setPullRefreshEnable(true);
		// Load-more starts disabled; the handler enables it only after a full page arrives.
		xListView.setPullLoadEnable(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setFooterDividersEnabled(false);
		xListView.setXListViewListener(this);
	}

	private void initData(String type, String page) {
		// For example, type "3" and page "2" append "&type=3&page=2&count=10".
		final String lastUrl = URL + "&type=" + type + "&page=" + page
				+ "&count=" + PAGE_COUNTS;
		if (Tools.IsNetWork(WhiteWineActivity.this) != 0) {
			new Thread() {
				public void run() {
					// Runs off the main thread. The outcome reaches the UI only through the
					// handler's message codes.
					dataJsonStr = Net.getHttpResult(lastUrl);
					parseJsonStr(dataJsonStr);
					// An empty or null page sends code 0 during a refresh and code -1 during
					// load-more.
					if (list_temp == null || list_temp.size() < 1) {
						if (inInit) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				};
			}.start();
		} else {
			Tools.setToast(WhiteWineActivity.this,
					getString(R.string.net_fail));
		}
	}
	
	/**
	 * Replaces list_temp only when errno is "0". Otherwise list_temp keeps its old value, which is
	 * null after a merge, so initData reports no data. initData ignores the return value and reads
	 * list_temp.
	 */
	private List<Map<String, String>> parseJsonStr(String jsonStr) {
		if (jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				if (object.getString("errno").equals("0")) {
					JSONObject object_rst = object.getJSONObject("rst");
					JSONArray array = object_rst.getJSONArray("data");
					list_temp = new ArrayList<Map<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object2.getString("id"));
						map.put("name", object2.getString("name"));
						map.put("logo", object2.getString("logo"));
						list_temp.add(map);
					}
					total = Integer.parseInt(object_rst.getString("total"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return list_temp;
	}

	@Override
	public void onRefresh() {
		// The delay runs on the main-thread handler. Without a network connection, onLoad stops
		// the spinner immediately.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(WhiteWineActivity.this) != 0) {
					inInit = true;
					page = 1;
					initData(type, String.valueOf(page));
				} else {
					Tools.setToast(WhiteWineActivity.this,
							getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Tools.IsNetWork(WhiteWineActivity.this) != 0) {
					inInit = false;
					page++;
					initData(type, String.valueOf(page));
				} else {
					Tools.setToast(WhiteWineActivity.this,
							getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1500);
	}

	/**
	 * Created during field initialisation on the main thread, so every case touches views safely
	 * and ends with onLoad.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 没有数据
				Tools.setToast(WhiteWineActivity.this, "数据加载失败，请重试..");
				xListView.setPullLoadEnable(false);
				break;

			case -1:// 没有数据了
				Tools.setToast(WhiteWineActivity.this, "没有更多数据了");
				xListView.setPullLoadEnable(false);
				break;

			case 1:// 有数据
				if (inInit) {
					if (list != null)
						list.clear();
				}
				list.addAll(list_temp);
				// Example: total 25 gives pages of 10, 10 and 5; the third page is shorter than
				// 10, so load-more turns off. A refresh with total at most 10 also turns it off.
				if (inInit && total <= PAGE_COUNTS) {
					xListView.setPullLoadEnable(false);
				} else if (list_temp != null && list_temp.size() < PAGE_COUNTS) {
					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
				}
				// Null marks the page as consumed; a later failed parse leaves it null.
				list_temp = null;
				adapter.notifyDataSetChanged();
				isFrist = false;
				break;
			}

			onLoad();
		};
	};

	/**
	 * Always reports a single row; that row's grid shows every logo, and each getView binds a
	 * fresh MyGridViewAdapter over list.
	 */
	class ItemGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.brand_list_item2, null);
				holder.gridView = (OursGridView) convertView
						.findViewById(R.id.gridView_brandlist_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.gridView.setAdapter(new MyGridViewAdapter(
					WhiteWineActivity.this, list));
			return convertView;
		}

		class Holder {
			OursGridView gridView;
		}
	}

	class MyGridViewAdapter extends BaseAdapter {
		Context context;
		/**
		 * The same list object as the activity's list, so rows added by the handler appear when
		 * the outer adapter is notified.
		 */
		private List<Map<String, String>> list;
		ImageLoader loader;

		public MyGridViewAdapter(Context mContext,
				List<Map<String, String>> mList) {
			this.context = mContext;
			this.list = mList;
			loader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.brand_list_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView_band_item);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}

			// Example: WIDTH 720 gives width 360 and height (int)(360 × 1.0135…) = 364.
			final int width = WIDTH / 2;
			// height-to-width ratio of a logo tile
			double FATE = 1.0135135135135136;
			final int height = (int) (width * FATE);
			LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					width, height);
			holder.imageView.setLayoutParams(lp);

			final Map<String, String> map = list.get(position);

			loader.DisplayImage(map.get("logo"), holder.imageView, false);

			// Down darkens the tile; up restores it and opens the detail screen when online;
			// cancel only restores it. Returning true consumes every event, so the view gets no
			// click of its own.
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeLight((ImageView) v, -10);
						break;

					case MotionEvent.ACTION_UP:
						changeLight((ImageView) v, 0);
						if (Tools.IsNetWork(WhiteWineActivity.this) != 0) {
							Intent intent = new Intent(WhiteWineActivity.this,
									BrandListItemDetailView.class);
							intent.putExtra("id", map.get("id"));
							intent.putExtra("name", map.get("name"));
							intent.putExtra("logo", map.get("logo"));
							intent.putExtra("width", width);
							intent.putExtra("height", height);
							// Passed as an int, while the request query uses the string field
							// type.
							intent.putExtra("type", 3);
							startActivity(intent);
							MobclickAgent.onEvent(WhiteWineActivity.this,
									"HOME_BRAND_ENTER");
						} else {
							Tools.setToast(WhiteWineActivity.this,
									getString(R.string.net_fail));
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						changeLight((ImageView) v, 0);
						break;
					}
					return true;
				}
			});

			return convertView;
		}

		/**
		 * The matrix adds brightness to the red, green and blue channels and leaves alpha
		 * unchanged; 0 gives the identity, so no tint remains.
		 */
		private void changeLight(ImageView imageview, int brightness) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
					brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		}

		class GridViewHolder {
			ImageView imageView;
		}

	}

	/**
	 * Stops both spinners, then shows the time since the stored record before overwriting it with
	 * now. Reversing these steps would always display the current time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime2(Tools.friendly_time(dbUtil
				.findLastTime("WhiteWineActivity", "whiteWineActivity")));
		dbUtil.addRecord("WhiteWineActivity", "whiteWineActivity",
				String.valueOf(System.currentTimeMillis()));
	}

}
