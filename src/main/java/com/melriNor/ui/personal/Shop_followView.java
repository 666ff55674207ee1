/*
 * Lists the shops a user follows, with cursor paging, a total count and removal by long press.
 * Intent extras supply the user id and coordinates. initThread runs either a fetch of
 * user.get_follow_shops or a user.unfollow_shop call on a worker thread and posts the outcome to
 * handler. The handler updates winelist, the total label and the data/no-data views, then
 * dismisses the progress dialog. isfirst decides whether a fetched page replaces or extends the
 * rows, and nextId carries the server cursor between fetches.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.Shop_followAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ShopInfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.map.NearbyView;
import com.melriNor.ui.shops.ShopsDetailActivity;
import com.melriNor.ui.view.SlideView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_followView extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this screen, so a
	 * newer screen's reference is kept.
	 */
	public static Shop_followView instance = null;
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_GET1 = 0X02;
	private static final int MSG_UNFOLLOW = 4;
	private final static int ACT_UNFOLLOW = 3;
	private static final int ACT_GET = 1;
	private View nodata, hasdata;
	private TextView total_tv;
	private ImageView back;
	private View near_winecella;
	/**
	 * winelist holds the displayed rows and winelist2 the latest page until it is merged;
	 * winelist2_size keeps that page's size after winelist2 is dropped.
	 */
	private ArrayList<ShopInfo> winelist = null;
	private ArrayList<ShopInfo> winelist2 = null;
	private int winelist2_size = 0;
	/**
	 * mHandler only delays the pull callbacks; worker results go to handler.
	 */
	private Handler mHandler;
	private XListView mlistview;
	private SlideView mLastSlideViewWithStatusOn;
	String name, id;
	private Shop_followAdapter adpter;
	private String uid;
	private String url;
	/**
	 * Cursor returned by the last fetch; 0 asks for the first page.
	 */
	private int nextId = 0;
	private boolean isfirst = true;
	private Handler handler;
	private FreshTimeDBUtil dbUtil = null;
	private String selfid;
	/**
	 * Set by getShopFollow when parsing throws, so initThread can turn a parse error into a
	 * failure message.
	 */
	private volatile boolean parseFailed = false;

	/**
	 * Total count taken from the server reply and lowered locally after each successful unfollow.
	 */
	private int total = 0;
	/**
	 * Static flag that makes the next onResume reload the list from the first page.
	 */
	public static boolean isfollowrefresh = false;
	String[] str = new String[2];
	private Logininfo logininfo;
	/**
	 * shop_id and postion hold the pending unfollow target; delete writes them before the worker
	 * thread reads shop_id.
	 */
	public String shop_id;
	public int postion;
	float latitude, longitude;
	/**
	 * Row index chosen by the last long press, already shifted past the list header.
	 */
	int p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_follow);
		instance = this;
		dbUtil = new FreshTimeDBUtil(this);
		initView();
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Shop_followView.this,
							getString(R.string.net_fail));
					Shop_followView.this.onLoad();
					break;

				case MSG_GET1:
					winelist2 = (ArrayList<ShopInfo>) msg.obj;
					if (winelist2 != null) {
						hasdata.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						winelist2_size = winelist2.size();
						// A first load or refresh drops the old rows; a load-more keeps them and
						// appends.
						if (isfirst) {
							winelist.clear();
						}
						// A page of fewer than 10 rows is taken as the last one and turns
						// load-more off.
						if (winelist2_size < 10) {
							mlistview.setPullLoadEnable(false);
						} else {
							mlistview.setPullLoadEnable(true);
						}
						// Keeps the old row count so setSelection can scroll to the first new row;
						// with 10 old rows and 10 new ones it selects 10.
						int p = winelist.size();
						for (int i = 0; i < winelist2.size(); i++) {
							winelist.add(winelist2.get(i));
						}
						winelist2 = null;

						total_tv.setText("" + total);

						adpter = new Shop_followAdapter(Shop_followView.this,
								winelist);
						mlistview.setAdapter(adpter);
						mlistview.setXListViewListener(Shop_followView.this);
						mlistview.setSelection(p);
					} else {
						nodata.setVisibility(View.VISIBLE);
						hasdata.setVisibility(View.GONE);
						mlistview.setPullLoadEnable(false);
					}
					Shop_followView.this.onLoad();
					break;
				case MSG_UNFOLLOW:
					// Only the result string "true" counts as success; when the count reaches 0
					// the empty view is shown and the row is left in winelist.
					if (msg.obj.equals("true")) {
						total--;
						if (total == 0) {
							nodata.setVisibility(View.VISIBLE);
							hasdata.setVisibility(View.GONE);
						} else {
							total_tv.setText("" + total);
							winelist.remove(postion);
							adpter.notifyDataSetChanged();
						}
						// Flags the application so personal data is reloaded elsewhere.
						JiupingApp application = (JiupingApp) getApplication();
						application.setPersonalFresh(true);
					} else {
						Tools.setToast(Shop_followView.this, "删除失败！");
					}
					break;
				}
				// Dismissed after every message, matching the Tools.setDialog call made before
				// each request.
				Tools.dismissProgressDialog();
			}
		};
		isfollowrefresh = false;
		Tools.setDialog(this);
		initThread(ACT_GET);

	}

	public static Shop_followView getInstance() {
		return instance;
	}

	private void initView() {
		Intent it = getIntent();
		uid = it.getStringExtra("uid");
		latitude = it.getFloatExtra("latitude", 0);
		longitude = it.getFloatExtra("longitude", 0);
		logininfo = new Logininfo(getApplicationContext());
		selfid = logininfo.getUid();
		mHandler = new Handler();
		winelist = new ArrayList<ShopInfo>();

		total_tv = (TextView) findViewById(R.id.shop_follow_num);
		back = (ImageView) findViewById(R.id.shop_follow_back);
		hasdata = findViewById(R.id.shop_follow_hasdata);
		nodata = findViewById(R.id.shop_follow_nodata);
		near_winecella = findViewById(R.id.shop_follow_near);
		mlistview = (XListView) findViewById(R.id.shop_follow_list);
		mlistview.setPullLoadEnable(true);
		mlistview.setPullRefreshEnable(true);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(Shop_followView.this,
						ShopsDetailActivity.class);
				// Position 0 is the list header, so tapping the first shop gives position 1 and
				// index 0.
				it.putExtra("name", winelist.get(arg2 - 1).getName());
				it.putExtra("id", winelist.get(arg2 - 1).getId());
				startActivity(it);
			}
		});
		// Long-press dialog items: index 0 opens the shop details, and any other index deletes the
		// shop.
		str[0] = "店铺详情";
		str[1] = "删除店铺";
		mlistview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						name = winelist.get(arg2 - 1).getName();
						id = winelist.get(arg2 - 1).getId();
						p = arg2 - 1;
						showView();
						// Returning true consumes the long press so no item click follows it.
						return true;
					}
				});

		near_winecella.setOnClickListener(this);

		back.setOnClickListener(this);
	}

	/**
	 * 点击弹出的对话框
	 */
	public void showView() {
		AlertDialog ad = new AlertDialog.Builder(this).setItems(str,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent it = new Intent(Shop_followView.this,
									ShopsDetailActivity.class);
							it.putExtra("name", name);
							it.putExtra("id", id);
							startActivity(it);
						} else {
							delete(id, p);

						}
					}

				}).create();
		ad.show();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.shop_follow_back:
			finish();
			break;
		case R.id.shop_follow_near:
			if (Tools.IsNetWork(Shop_followView.this) != 0) {
				initGps();
			} else {
				Tools.setToast(this, getString(R.string.net_fail));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 开启GPS定位
	 */
	private void initGps() {
		LocationManager loctionManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = loctionManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// With GPS on, the nearby map opens at once; otherwise the dialog's positive button still
		// opens the map and the negative button opens the location settings.
		if (gpsEnabled) {
			Intent intent = new Intent(this, NearbyView.class);
			startActivity(intent);
		} else {
			new AlertDialog.Builder(this)
					.setMessage("为了精确定位，是否打开GPS")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Shop_followView.this,
											NearbyView.class);
									startActivity(intent);
								}
							})
					.setNegativeButton("设置",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 0);
								}
							}).create().show();
		}
	}

	private void initThread(final int state) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (state) {
					case ACT_GET:
						// Const.token is joined straight after the method name, followed by the
						// cursor and coordinates; nextId 0 requests the first page.
						url = "user.get_follow_shops" + Const.token + "&uid="
								+ uid + "&self=" + selfid + "&next_cursor="
								+ nextId + "&latitude=" + latitude
								+ "&longitude=" + longitude;
						String jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							msg.what = MSG_GET1;// 获取酒精馆数据
							// Reset before parsing so a failure from an earlier fetch cannot mark
							// this one as failed.
							parseFailed = false;
							msg.obj = getShopFollow(jsonstr);
							if (parseFailed) {
								msg.what = MSG_NET_FAILE;
							}
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;

					case ACT_UNFOLLOW:
						// This local name hides the url field inside this case only.
						List<com.melriNor.been.NetInfo> url = NetParameters.getFollowShop(shop_id, uid);
						String jsonstr1 = Net.setNet(url, "user.unfollow_shop");
						if (jsonstr1 != null) {
							msg.what = MSG_UNFOLLOW;
							msg.obj = JsonParseUtil.getShopReprotResult(jsonstr1);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public List<ShopInfo> getShopFollow(String jsonStr) {

		// Null or "" input returns null.
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}

		List<ShopInfo> list = new ArrayList<ShopInfo>();

		try {
			JSONObject root = new JSONObject(jsonStr);
			// A reply without "rst", or with an empty "rst" string, falls through and returns the
			// empty list, which the handler shows as a page with no rows.
			if (root.has("rst")) {
				if (!"".equals(root.getString("rst"))) {
					root = root.getJSONObject("rst");
					String total1 = root.getString("total");
					if (!total1.equals("0")) {
						JSONArray array = root.getJSONArray("data");
						// Parsing also updates the total and nextId fields on the worker thread;
						// the main thread reads them later.
						total = Integer.valueOf(root.getString("total"));
						nextId = Integer.valueOf(root.getString("next_cursor"));
						// Both branches leave isfirst as it was.
						if (nextId == 0) {
							if (isfirst) {
								isfirst = true;
							} else {
								isfirst = false;
							}
						}
						for (int i = 0; i < array.length(); i++) {
							ShopInfo info = new ShopInfo();
							info.setId(array.getJSONObject(i).getString("id"));
							info.setName(array.getJSONObject(i).getString(
									"name"));
							info.setAddress(array.getJSONObject(i).getString(
									"address"));
							info.setComplex(array.getJSONObject(i).getString(
									"complex"));
							info.setEnv(array.getJSONObject(i).getString("env"));
							info.setService(array.getJSONObject(i).getString(
									"service"));
							info.setCm_cn(array.getJSONObject(i).getString(
									"cm_cn"));
							info.setLat(array.getJSONObject(i).getString("lat"));
							info.setLng(array.getJSONObject(i).getString("lng"));
							JSONArray jsonArr = array.getJSONObject(i)
									.getJSONArray("img");
							// Only the first image of each shop is read; a shop without images
							// keeps its image fields unset.
							if (jsonArr.length() != 0) { // 判断图片为空
								System.out.println("----------------" + i);
								JSONObject jsonObj = array.getJSONObject(i)
										.getJSONArray("img").getJSONObject(0); // 取得图片数据
								info.setImg_small(jsonObj.getString("small"));
								info.setImg_middle(jsonObj.getString("middle")); // 取得数据赋值
								info.setImg_big(jsonObj.getString("big_middle"));
							}
							list.add(info);
						}
						return list;
					} else
						return null;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Makes initThread send MSG_NET_FAILE instead of a null page.
			parseFailed = true;
			return null;
		}
		return list;
	}

	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With a last page under 10 rows no request is made, and the toast says this is
				// the last entry.
				if (winelist2_size < 10) {
					Toast.makeText(Shop_followView.this, "已是最后一条！",
							Toast.LENGTH_SHORT).show();
					mlistview.setPullLoadEnable(false);
				} else {
					// isfirst false makes the handler append the page that nextId points to.
					isfirst = false;
					initThread(ACT_GET);
				}
			}
		}, 1500);

	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Restarts from the first page and replaces the rows.
				nextId = 0;
				isfirst = true;
				initThread(ACT_GET);
			}
		}, 1000);

	}

	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		// Reads the previous refresh time before the next statement stores the current one.
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"Shop_followView", "Shop_followView")));
		dbUtil.addRecord("Shop_followView", "Shop_followView",
				System.currentTimeMillis() + "");
	}

	public void delete(final String shop_id, int postion) {
		this.shop_id = shop_id;
		this.postion = postion;

		// p from the long press indexes winelist directly, because the header shift was applied
		// when it was stored.
		initThread(ACT_UNFOLLOW);
	}

	@Override
	protected void onResume() {
		JiupingApp app = (JiupingApp) getApplication();
		// Reloads from cursor 0 when either flag is set, and clears the static flag so the reload
		// happens once.
		if (app.isWriteShopCommetnFresh() || isfollowrefresh) {
			nextId = 0;
			isfirst = true;
			isfollowrefresh = false;
			Tools.setDialog(this);
			initThread(ACT_GET);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
