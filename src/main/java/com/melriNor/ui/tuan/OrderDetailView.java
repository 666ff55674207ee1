/*
 * Loads one order's details by id from the server and fills the detail screen. onCreate reads the
 * "id" extra and calls initData, which shows a progress dialog and fetches on a worker thread. The
 * reply goes to the handler, which closes the dialog, parses the reply into map through setData
 * and writes the fields into the views. Tapping the product row opens ProductDetailView with the
 * product id from map, and the service row opens the dialer.
 */
package com.melriNor.ui.tuan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailView extends Activity {
	private TextView tView_name;
	private TextView tView_price;
	private TextView tView_price_total;
	private TextView tView_number;
	private TextView tView_uname_phone;
	private TextView tView_address;
	private TextView tView_kuaidi;
	private TextView tv_payState;
	private TextView tv_beizhu;
	private TableRow layout_pname;
	private LinearLayout layout_kefu;
	Logininfo logininfo;
	/**
	 * Relative query: onCreate prefixes the server base, and initData appends the member id and
	 * the order id.
	 */
	private String url = "?mod=openapi&code=MobileApi&act=orderinfo&uid=";
	/**
	 * Filled by setData on the UI thread and also read by the product-row click.
	 */
	private Map<String, String> map;
	private String id;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closed first for any message, including the -1 sent for an empty reply.
			Tools.dismissProgressDialog();
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				// setData fills map only on status "1"; "note" is written last, so without it the
				// load failed and only a message is shown.
				setData(result);
				if (!map.containsKey("note")) {
					Tools.setToast(OrderDetailView.this, "获取订单详情失败");
					break;
				}
				tView_name.setText(map.get("productname"));
				tView_number.setText(map.get("productnum"));
				tView_price.setText("￥" + map.get("productprice"));
				tView_price_total.setText("￥" + map.get("totalprice"));
				tv_payState.setText(map.get("process"));
				tView_uname_phone.setText(map.get("name") + "-" + map.get("phone"));
				tView_address.setText(map.get("region") + map.get("address"));
				// The note is shown in its own color only when it is not empty and not the
				// placeholder text; otherwise the placeholder is shown in the no-info color.
				if(!TextUtils.isEmpty(map.get("note"))&&!map.get("note").equals("无")){
					tv_beizhu.setTextColor(getResources().getColor(R.color.shangou_beizhu));
					tv_beizhu.setText(map.get("note"));
				}else{
					tv_beizhu.setTextColor(getResources().getColor(R.color.shangou_beizhu_noinfo));
					tv_beizhu.setText("无");
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		map = new HashMap<String, String>();
		logininfo = new Logininfo(this);
		url = Net.getTuanURL() + url;
		initTile();
		initView();
		// Must be read before initData, which builds the request from it.
		id = getIntent().getStringExtra("id");
		initData();
	}

	private void initData() {
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			Thread thread = new Thread() {
				public void run() {
					// Appends the ids to the field itself; initData runs only once, from onCreate.
					url = url + logininfo.getMid() + "&oid=" + id;
					String result = Net.getHttpResult(url);

					// A null or empty reply sends -1, which only closes the progress dialog.
					if (result != null && !TextUtils.isEmpty(result)) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}

				};
			};
			thread.start();

		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	/**
	 * Any status other than "1", or a reply without a status, leaves map unchanged. A parse error
	 * is only printed, and any keys written before it stay in map.
	 */
	protected void setData(String data) {

		try {
			JSONObject object = new JSONObject(data);
			if (object.has("status")) {
				if (object.getString("status").equals("1")) {
					JSONObject data_jsonObject = object.getJSONObject("data");
					map.put("orderid", data_jsonObject.getString("orderid"));
					map.put("productid", data_jsonObject.getString("productid"));
					map.put("productnum", data_jsonObject.getString("productnum"));
					map.put("productprice", data_jsonObject.getString("productprice"));
					map.put("totalprice", data_jsonObject.getString("totalprice"));
					map.put("addressid", data_jsonObject.getString("addressid"));
					map.put("region", data_jsonObject.getString("region"));
					map.put("address", data_jsonObject.getString("address"));
					map.put("name", data_jsonObject.getString("name"));
					map.put("phone", data_jsonObject.getString("phone"));
					map.put("process", data_jsonObject.getString("process"));
					map.put("productname", data_jsonObject.getString("productname"));
					map.put("note", data_jsonObject.getString("note"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initTile() {
		Button btn = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tView_title.setText("订单详情");
	}

	private void initView() {
		tView_name = (TextView) findViewById(R.id.textview_order_detail_name);
		tView_price = (TextView) findViewById(R.id.textview_order_detail_price);
		tView_number = (TextView) findViewById(R.id.textview_order_detail_number);
		tView_kuaidi = (TextView) findViewById(R.id.textview_order_detail_kuaidi);
		tView_price_total = (TextView) findViewById(R.id.textview_order_detail_price_total);
		tv_payState = (TextView) findViewById(R.id.textview_order_detail_payed);
		tView_uname_phone = (TextView) findViewById(R.id.textview_order_detail_uname_phone);
		tView_address = (TextView) findViewById(R.id.textview_order_detail_address);
		layout_kefu = (LinearLayout) findViewById(R.id.layout_order_detail_kefu);
		layout_pname = (TableRow) findViewById(R.id.layout_order_detail_name);
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
		layout_pname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailView.this,ProductDetailView.class);
				// Before a successful load, map has no "productid", so the extra is null.
				intent.putExtra("id", map.get("productid"));
				startActivity(intent);
			
			}
		});
		layout_kefu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Uri uri = Uri.parse("tel:4000000000");
				Intent intent_phone = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent_phone);
			}
		});
	}
}
