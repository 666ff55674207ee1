/*
 * Lets the user pick a delivery address, either from saved address history or from Baidu map
 * suggestion search, and hands the choice back to the caller through setResult(1, intent) with
 * type, location, address, lng and lat extras. Typing or pressing Enter runs suggestionSearch;
 * mySearchListener fills list and posts MSG_GET_DATA, and mHandler then sets type to 2 and feeds
 * list into the history adapter. A row click in that mode geocodes the suggestion, and
 * onGetAddrResult adds the coordinates, saves the name as a keyword and finishes. Saved keywords
 * from dao appear in lv_key when the search box gains focus.
 */
package com.melriNor.ui.home.onehourarrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.melriNor.R;
import com.melriNor.adapter.HistoryKeywordAdapter;
import com.melriNor.adapter.HistoryaddrAdapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.HistoryAddressDao;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一小时到达查询地址
 */
public class HistoryAddressView extends BaseActivity implements View.OnClickListener {

	private TextView textview_title; // 标题
	private EditText et_sousuo;
	private HistoryAddressDao dao;
	private HistoryaddrAdapter adapter;
	private HistoryKeywordAdapter adapter_keyword;
	private ImageView iv_delete_key;
	private ListView lv_history;
	private ListView lv_key;
	/**
	 * Keyword rows from dao, each with "key" and "time"; reloaded each time the search box gains
	 * focus and read by lv_key row clicks.
	 */
	private List<Map<String, String>> list_key;
	/**
	 * Scratch map for one suggestion row while onGetSuggestionResult builds list; set to null
	 * after each add.
	 */
	private Map<String, String> map;
	private TextView tv_historyAdd_tag;
	/**
	 * Suggestion rows with "name" and "address", plus "lng" and "lat" once a row is geocoded;
	 * cleared and refilled on every suggestion result.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private MKSearch mMKSearch;
	/**
	 * 1 while the list shows saved addresses from dao; 2 once it shows suggestion results held in
	 * list. Row clicks branch on it.
	 */
	private int type = 1;
	private Button btn_history_clear;
	private RelativeLayout rl_history_clear;
	private RelativeLayout rl_search_clear;
	private Button bt_clear_search;
	private String city;

	protected static final int MSG_GET_DATA = 0; // 获取数据
	protected static final int MSG_GET_FAIL = 1; // 获取数据失败, 弹出Toast

	/**
	 * 百度地图
	 */
	private BMapManager mBMapMan;
	private JiupingApp jiuping_app;
	/**
	 * Row index of the last click. The geocode callback reads list.get(clickedPosition), so it
	 * must be set before geocode is called.
	 */
	private int clickedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historyaddr);
		initView();
		// Passed as the city argument to every suggestionSearch and geocode call.
		city = getIntent().getStringExtra("city");
		dao = new HistoryAddressDao(this);
		// The adapter starts with saved addresses; later the same adapter is switched to the
		// suggestion list by mHandler.
		adapter = new HistoryaddrAdapter(HistoryAddressView.this, dao.findAll());
		lv_history.setAdapter(adapter);
		// initBDMap must run before searchPOI, because MKSearch.init takes the shared
		// JiupingApp.mBMapMan.
		initBDMap();
		searchPOI();
		lv_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String keytext = list_key.get(position).get("key");
				// Setting the text fires afterTextChanged, so picking a keyword also starts a new
				// suggestion search; the selection puts the cursor at the end.
				et_sousuo.setText(keytext);
				et_sousuo.setSelection(keytext.length());
			}
		});
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickedPosition = position;
				if (type == 2 && list != null) {
					// The query is address (city plus district) followed by name; the answer
					// arrives in onGetAddrResult, which finishes the activity.
					mMKSearch.geocode(
							list.get(position).get("address")
									+ list.get(position).get("name"), city);
				} else if (type == 1 && dao != null) {
					// Each extra re-reads dao.findAll() and takes the row at clickedPosition, so
					// the index must match the order the dao returns, the same list the adapter
					// was built from.
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra(
							"location",
							dao.findAll().get(clickedPosition)
									.get("location"));
					intent.putExtra(
							"address",
							dao.findAll().get(clickedPosition)
									.get("address"));
					intent.putExtra("lng",
							dao.findAll().get(clickedPosition)
									.get("lng"));
					intent.putExtra("lat",
							dao.findAll().get(clickedPosition)
									.get("lat"));
					// Result code 1 is used for both the history and the suggestion path; the
					// caller tells them apart by the "type" extra.
					setResult(1, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 地图初始化
	 */
	private void initBDMap() {
		jiuping_app = (JiupingApp) getApplication();
		// The manager lives in a static field on the application class, so it is created and
		// initialised once and reused by later screens.
		if (JiupingApp.mBMapMan == null) {
			JiupingApp.mBMapMan = new BMapManager(getApplicationContext());
			JiupingApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		textview_title = (TextView) findViewById(R.id.textview_title);
		textview_title.setText("收货地址");
		et_sousuo = (EditText) findViewById(R.id.et_sousuo);
		et_sousuo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled so one Enter press searches once, not on both down and
				// up; returning true consumes the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					//隐藏软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					mMKSearch
							.suggestionSearch(et_sousuo.getText().toString()
									.trim(), city);
					return true;
				}
				return false;
			}
		});
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		lv_history = (ListView) findViewById(R.id.lv_history);
		tv_historyAdd_tag = (TextView) findViewById(R.id.tv_historyAdd_tag);
		iv_delete_key = (ImageView) findViewById(R.id.iv_delete_key);
		iv_delete_key.setOnClickListener(this);
		lv_key = (ListView) findViewById(R.id.lv_key);
		rl_history_clear = (RelativeLayout) findViewById(R.id.rl_history_clear);
		btn_history_clear = (Button) findViewById(R.id.bt_clear_history);
		btn_history_clear.setOnClickListener(this);
		rl_search_clear = (RelativeLayout) findViewById(R.id.rl_search_clear);
		bt_clear_search = (Button) findViewById(R.id.bt_clear_search);
		bt_clear_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.iv_delete_key) {
			// With text present, setText("") runs the text watcher, which sets the icon VISIBLE
			// and searches with an empty string; the GONE on the next line runs after that and
			// wins.
			if (TextUtils.isEmpty(et_sousuo.getText())) {
				iv_delete_key.setVisibility(View.VISIBLE);
			} else {
				et_sousuo.setText("");
				iv_delete_key.setVisibility(View.GONE);
			}
			lv_history.setVisibility(View.GONE);
			lv_key.setVisibility(View.VISIBLE);
			adapter_keyword.notifyDataSetChanged();
		} else if (v.getId() == R.id.bt_clear_history) {
			// The adapter is rebuilt from the now-emptied dao so the list shows no rows.
			dao.deleteAll();
			adapter = new HistoryaddrAdapter(HistoryAddressView.this,
					dao.findAll());
			lv_history.setAdapter(adapter);
		} else if (v.getId() == R.id.bt_clear_search) {
			// Same as the history clear, for saved keywords shown in lv_key.
			dao.deleteAllKeyStr();
			adapter_keyword = new HistoryKeywordAdapter(HistoryAddressView.this,
					dao.findAllKeyInfo());
			lv_key.setAdapter(adapter_keyword);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The shared manager is stopped while this screen is paused and started again in onResume;
		// the null check covers a manager that was never created.
		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (JiupingApp.mBMapMan != null) {
			JiupingApp.mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void searchPOI() {
		mMKSearch = new MKSearch();
		mMKSearch.init(JiupingApp.mBMapMan, new mySearchListener());
		et_sousuo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Every time focus arrives the keyword history is reloaded and the screen
					// swaps to it: keyword list and its clear bar shown, address list and its
					// clear bar hidden.
					list_key = dao.findAllKeyInfo();
					tv_historyAdd_tag.setVisibility(View.GONE);
					iv_delete_key.setVisibility(View.VISIBLE);
					lv_key.setVisibility(View.VISIBLE);
					adapter_keyword = new HistoryKeywordAdapter(
							HistoryAddressView.this, list_key);
					lv_key.setAdapter(adapter_keyword);
					lv_history.setVisibility(View.GONE);
					rl_search_clear.setVisibility(View.VISIBLE);
					rl_history_clear.setVisibility(View.GONE);
				}
			}
		});
		et_sousuo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Row clicks switch to the suggestion branch when the suggestions are shown.
				// The search uses the untrimmed text, while the empty check trims it.
				if (TextUtils.isEmpty(et_sousuo.getText().toString().trim())) {
					lv_key.setVisibility(View.VISIBLE);
					lv_history.setVisibility(View.GONE);
					rl_search_clear.setVisibility(View.VISIBLE);
					rl_history_clear.setVisibility(View.GONE);
				} else {
					lv_key.setVisibility(View.GONE);
					lv_history.setVisibility(View.VISIBLE);
					rl_history_clear.setVisibility(View.GONE);
					rl_search_clear.setVisibility(View.GONE);
				}
				iv_delete_key.setVisibility(View.VISIBLE);
				// Every edit, including clearing the box, fires a suggestion search; results
				// replace whatever list showed.
				mMKSearch.suggestionSearch(s.toString(), city);
			}
		});
	}

	/**
	 * Keeps a keyword history in dao where each keyword appears once with its latest timestamp;
	 * the local list_key hides the field of that name.
	 */
	private void saveKey(String keyword) {
		List<Map<String, String>> list_key = dao.findAllKeyInfo();
		List<String> list_onlyKey = new ArrayList<String>();
		// With 21 stored rows one row, the last one returned, is removed by its time before the
		// add, so the count stays at 21; a repeated keyword removes one more and ends at 20.
		if (list_key.size() > 20) {
			dao.deleteKeyStr(list_key.get(list_key.size() - 1).get("time"));
		}
		for (int i = 0; i < list_key.size(); i++) {
			String key = list_key.get(i).get("key");
			list_onlyKey.add(key);
		}
		if (list_onlyKey.contains(keyword)) {
			// A repeated keyword is deleted and re-added with the current time, so it moves to a
			// new timestamp instead of appearing twice.
			dao.deleteKeyStrBykey(keyword);
			dao.addKyeInfo(keyword.toString(), String.valueOf(System
					.currentTimeMillis()));
		} else {
			dao.addKyeInfo(keyword.toString(), String.valueOf(System
					.currentTimeMillis()));
		}
	}

	/**
	 * Only the geocode and suggestion callbacks act; the other search callbacks are left empty.
	 */
	public class mySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 100: no result found
			if (error == 100) {
				Tools.setToast(HistoryAddressView.this, "抱歉，未找到结果");
				lv_history.setVisibility(View.GONE);
				lv_key.setVisibility(View.GONE);
				return;
			}
			// On any other error code or a null result both lists are hidden, leaving neither list
			// on screen until the next search.
			if (error != 0 || res == null) {
				Tools.setToast(HistoryAddressView.this, "抱歉，未找到结果");
				lv_history.setVisibility(View.GONE);
				lv_key.setVisibility(View.GONE);
			} else {
				// Coordinates come as millionths of a degree, so for example 116404000 / 1E6 gives
				// 116.404.
				list.get(clickedPosition)
						.put("lng", String.valueOf(res.geoPt.getLongitudeE6() / 1E6));
				list.get(clickedPosition)
						.put("lat", String.valueOf(res.geoPt.getLatitudeE6() / 1E6));
				Intent intent = new Intent();
				// The chosen suggestion's name is stored as a keyword before the result is
				// returned.
				saveKey(list.get(clickedPosition).get("name"));
				// type is 2 here, since suggestion rows are only clickable after mHandler has set
				// it.
				intent.putExtra("type", type);
				intent.putExtra("location",
						list.get(clickedPosition).get("name"));
				intent.putExtra("address",
						list.get(clickedPosition).get("address"));
				intent.putExtra("lng",
						list.get(clickedPosition).get("lng"));
				intent.putExtra("lat",
						list.get(clickedPosition).get("lat"));
				setResult(1, intent);
				finish();
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			// 100: no result found
			if (error == 100) {
				Tools.setToast(HistoryAddressView.this, "抱歉，未找到结果");
				lv_history.setVisibility(View.GONE);
				lv_key.setVisibility(View.GONE);
				return;
			}
			if (error != 0 || res == null) {
				Tools.setToast(HistoryAddressView.this, "抱歉，未找到结果");
				lv_history.setVisibility(View.GONE);
				lv_key.setVisibility(View.GONE);
			} else {
				if (list != null) {
					// Cleared in place before refilling so suggestions from the previous query do
					// not remain.
					list.clear();
				}
				if (res.getAllSuggestions() != null) {
					for (MKSuggestionInfo mKSuggestionInfo : res
							.getAllSuggestions()) {
						map = new HashMap<String, String>();
						map.put("name", mKSuggestionInfo.key);
						// City and district are joined with no separator; this string later starts
						// the geocode query.
						map.put("address", mKSuggestionInfo.city
								+ mKSuggestionInfo.district);
						list.add(map);
						map = null;
					}
				}

				if (list != null) {
					// The list update is posted to mHandler, which shows it and switches row
					// clicks to the suggestion branch.
					mHandler.sendEmptyMessage(MSG_GET_DATA);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {

		}

	}

	/**
	 * Created as a field of the activity, so it handles messages on the thread that builds the
	 * activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA:
				// type is assigned only here and at its declaration, so once suggestions have been
				// shown row clicks always use list.
				type = 2;
				lv_history.setVisibility(View.VISIBLE);
				lv_key.setVisibility(View.GONE);
				adapter.setNotifyData(list);
				break;
			case MSG_GET_FAIL: // 暂无数据
				// Shows the R.string.net_fail text as a toast and leaves the lists as they are.
				Tools.setToast(HistoryAddressView.this,
						getString(R.string.net_fail));
				break;

			default:
				break;
			}
		}

	};
}
