/*
 * Fetches one claimed order by product id and shows its name, number, note, winning number and
 * result. onCreate binds the views, then initThread sends view_gift on a worker thread. The worker
 * copies the reply's data object into map and posts the status to handler. handler fills the views
 * on the main thread only for status "1" and closes the progress dialog in every case.
 */
package com.melriNor.ui.tuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopzeroOrderdetatilActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back;
	private TextView ordername, ordernum, ordernote, ordernum_zhong, result;
	private Logininfo logininfo;
	private View order;
	private String productid;
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopzero_order_detail);
		// The id extra serves both the view_gift request and the product detail link.
		productid = getIntent().getStringExtra("id");

		initview();
		initThread();
	}

	private void initview() {
		logininfo = new Logininfo(getApplicationContext());
		back = (Button) findViewById(R.id.btn_back);
		ordername = (TextView) findViewById(R.id.shopzero_order_name);
		ordernum = (TextView) findViewById(R.id.shopzero_order_num);
		ordernote = (TextView) findViewById(R.id.shopzero_order_note);
		ordernum_zhong = (TextView) findViewById(R.id.shopzero_order_numzhong);
		result = (TextView) findViewById(R.id.shopzero_order_result);
		order = findViewById(R.id.shopzero_order_nameV);

		back.setOnClickListener(this);
		order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.shopzero_order_nameV: // 产品详情
			Intent intent2 = new Intent(this, ProductDetailView.class);
			intent2.putExtra("id", productid);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Reads map, which the worker thread filled before sending this message. msg.what is never
	 * consulted here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String state = (String) msg.obj;
			// no status is set when the request or parsing failed
			if ("1".equals(state)) {
				ordername.setText(map.get("name"));
				ordernum.setText(map.get("number"));
				ordernote.setText(map.get("smgext"));
				ordernum_zhong.setText(map.get("win_number"));
				result.setText(map.get("result"));
			}
			Tools.dismissProgressDialog();
		}
	};

	private void initThread() {
		// With no network, only a toast appears and no dialog is opened, so the views keep their
		// layout text.
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					String url = "view_gift&uid=" + logininfo.getMid()
							+ "&productid=" + productid
							+ NetParameters
									.getTuanNetListStr(getApplicationContext());
					Message msg = Message.obtain();
					String result = Net.setNetShangou(url);
					if ((result != null) && !(result.equals(""))) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.has("status")) {
								msg.obj = object.getString("status");
							}
							if (object.has("data")) {
								JSONObject data = object
										.getJSONObject("data");
								// A fresh map is built for each reply. A missing key throws
								// JSONException and stops the copying at that key.
								map = new HashMap<String, String>();
								map.put("orderid", data.getString("orderid"));
								map.put("productid",
										data.getString("productid"));
								map.put("name", data.getString("name"));
								map.put("number", data.getString("number"));
								map.put("smgext", data.getString("smgext"));
								map.put("win_number",
										data.getString("win_number"));
								map.put("result", data.getString("result"));
								// Empty note and winning number are replaced with placeholder
								// texts, so those views show text rather than blanks.
								if (map.get("smgext").equals("")) {
									map.put("smgext", "无");
								}
								if (map.get("win_number").equals("")) {
									map.put("win_number", "暂未开奖");
								}
							}
						} catch (JSONException e) {
							msg.what = -1;
							e.printStackTrace();
						}
					} else {
						// 0 marks an empty or null reply. Like -1, it only sets what, which the
						// handler does not read.
						msg.what = 0;
					}
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			Tools.setToast(this, getResources().getString(R.string.net_fail));
		}
	}
}
