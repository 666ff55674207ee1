/*
 * Reads the bundled asset jiuku.txt on a worker thread, then on the main thread parses four arrays
 * from its "rst" object and binds each to a grid. mHandler does the main-thread part, and each
 * array becomes a list of id/cname/fname maps shown by a JiukuGridAdapter. onCreate must call
 * initView before myThread, because the handler's callback uses the grids and scroll view that
 * initView looks up. The scroll view is set visible only in the success branch, after the grids
 * are bound. The back button finishes the activity.
 */
package com.melriNor.ui.home.jiuku;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.melriNor.R;
import com.melriNor.adapter.JiukuGridAdapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.view.OursGridView;
import com.melriNor.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiukuView extends BaseActivity implements
		View.OnClickListener {

	ScrollView scr;
	ImageButton mbt_back;
	OursGridView grid_fenlei;
	OursGridView grid_country;
	OursGridView grid_pinzhong;
	OursGridView grid_france;
	String url_france = "http://api.example/index.php?m=api/jiuping/wine.filter_condition&access_token=ACCESS_TOKEN&token_secret=TOKEN_SECRET";
	String dataJsonStr = "";
	/**
	 * One map per grid cell; jsonData only appends to these lists and never clears them, and they
	 * are filled once because only onCreate starts the loader.
	 */
	List<Map<String, String>> list_fenlei = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_country = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_pinzhong = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list_france = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuku);
		initView();
		myThread();
		// The handler calls Tools.dismissProgressDialog on both result messages, so the dialog
		// closes whether loading succeeds or fails.
		Tools.setDialog(this);
	}

	private void initView() {
		scr = (ScrollView) findViewById(R.id.scr);

		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		grid_fenlei = (OursGridView) findViewById(R.id.GridView1);
		grid_country = (OursGridView) findViewById(R.id.GridView2);
		grid_pinzhong = (OursGridView) findViewById(R.id.GridView3);
		grid_france = (OursGridView) findViewById(R.id.GridView_france);
		// A ColorDrawable of color 0 is fully transparent, so a touched cell shows no selector
		// highlight.
		grid_fenlei.setSelector(new ColorDrawable(0));
		grid_country.setSelector(new ColorDrawable(0));
		grid_pinzhong.setSelector(new ColorDrawable(0));
		grid_france.setSelector(new ColorDrawable(0));
	}

	private void myThread() {
		new Thread(new Runnable() {
			public void run() {
				// The string is written on the worker thread; only the message is posted, and
				// setData reads dataJsonStr later on the main thread.
				dataJsonStr = getText("jiuku.txt");
				if (dataJsonStr != null) {
					mHandler.sendEmptyMessage(MSG_GET_DATA);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Reads the asset into one buffer sized by available() and decodes it as UTF-8; an IOException
	 * is rethrown unchecked, so the method returns a string or throws.
	 */
	public String getText(String name) {
		InputStream is;
		try {
			is = getAssets().open(name);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "utf-8");

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses dataJsonStr once per array key; the adapter's second argument names the category. A
	 * grid whose list stays empty gets no adapter.
	 */
	private void setData() {
		jsonData(dataJsonStr, "type", list_fenlei, grid_fenlei);
		if (list_fenlei.size() > 0) {
			JiukuGridAdapter adapter_fenlei = new JiukuGridAdapter(list_fenlei,
					"fenlei", JiukuView.this);
			grid_fenlei.setAdapter(adapter_fenlei);
		}
		jsonData(dataJsonStr, "country", list_country, grid_country);
		if (list_country.size() > 0) {
			JiukuGridAdapter adapter_country = new JiukuGridAdapter(
					list_country, "country", JiukuView.this);
			grid_country.setAdapter(adapter_country);
		}
		jsonData(dataJsonStr, "france_region", list_france, grid_france);
		if (list_france.size() > 0) {
			JiukuGridAdapter adapter_france = new JiukuGridAdapter(list_france,
					"france", JiukuView.this);
			grid_france.setAdapter(adapter_france);
		}
		jsonData(dataJsonStr, "grape", list_pinzhong, grid_pinzhong);
		if (list_pinzhong.size() > 0) {
			JiukuGridAdapter adapter_pinzhong = new JiukuGridAdapter(
					list_pinzhong, "pinzhong", JiukuView.this);
			grid_pinzhong.setAdapter(adapter_pinzhong);
		}
	}

	/**
	 * Appends to and returns the list it was given. If errno is not "0" it adds nothing. A missing
	 * key or parse error is only logged, and entries read before the failure stay in the list.
	 */
	private List<Map<String, String>> jsonData(String dataStr, String flag,
			List<Map<String, String>> list, GridView gridView) {
		try {
			JSONObject object = new JSONObject(dataStr);
			if (object.getString("errno").equals("0")) {
				JSONObject object1 = object.getJSONObject("rst");
				JSONArray arry = object1.getJSONArray(flag);
				// An empty array leaves len 0, and because 0 % 4 is 0 no padding is added either,
				// so setData binds no adapter for that grid.
				int len = arry.length();
				for (int i = 0; i < len; i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject object2 = arry.getJSONObject(i);
					map.put("id", object2.getString("id"));
					map.put("cname", object2.getString("cname"));
					map.put("fname", object2.getString("fname"));
					list.add(map);
				}
				// pad the list with empty cells so every grid row has 4 items
				if (list.size() % 4 != 0) {
					// Example: 10 entries gives remainder = 2, so 2 padding cells are added, making 12.
					// Padding cells have id "-1", an empty cname and no fname key.
					int remainder = list.size() % 4;
					for (int i = 0; i < 4 - remainder; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", "-1");
						map.put("cname", "");
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomendlist_mbt_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes posted by the loader thread; mHandler is created with the activity, so its
	 * callback runs on the main thread.
	 */
	public static final int MSG_GET_DATA = 1;
	public static final int MSG_GET_FAIL = 2;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA:
				setData();
				// Dismissed after setData so the dialog stays up until every grid is bound.
				Tools.dismissProgressDialog();
				scr.setVisibility(View.VISIBLE);
				break;
			case MSG_GET_FAIL:
				Tools.dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};
}
