/*
 * Screen where the user confirms a purchase. It shows the product's name and unit price from the
 * launching intent's "map" extra. It loads the user's default delivery address on a worker thread,
 * and the handler fills the address views with it on the UI thread. The quantity field and the
 * total are kept within stock and per-order limits, whether the user taps the minus/plus icons in
 * onClick or types into the field (onTextChanged); both recompute the total from the unit-price
 * text through get2_end. Buying checks the address, phone and quantity, then passes everything to
 * CommitOrderView, and an "ORDER.COMMIT.OVER" broadcast closes this screen.
 */
package com.melriNor.ui.tuan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.SerializableMap;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacingOrderView extends Activity implements OnClickListener,TextWatcher{
	private TextView tView_address_uname, tView_address_phone,
			tView_address_address,tView_send_style;
	private EditText edite_beizhu_submit,eText_p_number, eText_send_phone;
	private ImageView imageView_jian, imageView_add;
	private LinearLayout layout_address, layout_address_null ,layout_buy ,layout_kefu;
	private Intent intent;
	private Logininfo logininfo;
	//自定义的Map
	private SerializableMap serializableMap;
	//地址的Json解析Map
	private Map<String, String> map = null;
	//网络请求URL
	private String getAddress_URL = "?mod=openapi&code=MobileApi&act=getdefaultaddress&uid=";
	private String addOrder_URL = "?mod=openapi&code=MobileApi&act=addorder";
	
	private TableRow tableRow_send_style;
	private LinearLayout layout_p_name;
	private TextView tView_p_name,tView_p_price,tView_p_price_total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placing_order);
		// Both URLs start as relative query strings and get the base from Net.getTuanURL() here;
		// getAddress_URL ends with "uid=", so initAddressData only appends the member id.
		getAddress_URL = Net.getTuanURL()+getAddress_URL;
		addOrder_URL = Net.getTuanURL()+addOrder_URL;
		
		logininfo = new Logininfo(this);

		initTile();
		// initView has to run before initEvent, because initEvent attaches listeners to the views
		// it looks up. It also has to run before any address reply reaches the handler, which
		// writes into those views.
		initView();
		initAddressData();
		initEvent();
		reciver = new FinishReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ORDER.COMMIT.OVER");
		// The receiver is registered here and unregistered in onDestroy, so it stays live for the
		// whole life of this instance, even while another screen is on top.
		registerReceiver(reciver, filter);
	}
	/**
	 * 特定的Broadcast接收器
	 * 接收器的作用是在商品下单成功之后销毁该Activity
	 */
	FinishReciver reciver;
	/**
	 * Any broadcast with the "ORDER.COMMIT.OVER" action finishes this activity, so this screen
	 * closes once CommitOrderView's flow announces a placed order.
	 */
	class FinishReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
	}
	
	/**
	 * Receives codes from the address-loading thread: 0 means no default address, so the
	 * placeholder is shown; 1 carries the raw JSON response; any other code only falls through to
	 * closing the progress dialog. Because the handler is created with the activity, handleMessage
	 * runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				layout_address.setVisibility(View.GONE);
				layout_address_null.setVisibility(View.VISIBLE);
				break;
			case 1: 
				layout_address.setVisibility(View.VISIBLE);
				layout_address_null.setVisibility(View.GONE);
				String result = (String) msg.obj;
				parseJsonAddress(result);
				// parseJsonAddress sets map to null only when "data" is an empty JSON array, so
				// that case still ends up showing the empty-address placeholder.
				if (map==null) {
					layout_address.setVisibility(View.GONE);
					layout_address_null.setVisibility(View.VISIBLE);
				}else {
					tView_address_uname.setText(map.get("name"));
					tView_address_phone.setText(map.get("phone"));
					tView_address_address.setText(map.get("loc_province")
							+ map.get("loc_city") + map.get("loc_country")
							+ map.get("address"));

					eText_send_phone.setText(map.get("phone"));
					// Moves the cursor to the end of the prefilled phone number.
					eText_send_phone.setSelection(map.get("phone").length());

				}
				break;
			}
			Tools.dismissProgressDialog();
		}
	};
	private void initView() {
		tView_p_name = (TextView) findViewById(R.id.textview_placing_order_name);
		tView_p_price = (TextView) findViewById(R.id.textview_placing_order_price);
		tView_p_price_total = (TextView) findViewById(R.id.textview_placing_order_price_total);
		eText_p_number = (EditText) findViewById(R.id.edite_placing_order_number);
		imageView_jian = (ImageView) findViewById(R.id.imageview_placing_order_number_jian);
		imageView_add = (ImageView) findViewById(R.id.imageview_placing_order_number_add);
		layout_p_name = (LinearLayout) findViewById(R.id.layout_placing_order_name);
		tView_address_uname = (TextView) findViewById(R.id.textview_placing_order_user_name);
		tView_address_phone = (TextView) findViewById(R.id.textview_placing_order_user_phone);
		tView_address_address = (TextView) findViewById(R.id.textview_placing_order_user_address);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_address_null = (LinearLayout) findViewById(R.id.layout_address_null);
		tView_send_style = (TextView) findViewById(R.id.textview_placing_order_style);
		
		eText_send_phone = (EditText) findViewById(R.id.edite_placing_order_user_phone_submit);
		tableRow_send_style = (TableRow) findViewById(R.id.table_row_send_style);
		edite_beizhu_submit = (EditText) findViewById(R.id.edite_beizhu_submit);
		layout_buy = (LinearLayout) findViewById(R.id.layout_placing_order_buy);
		layout_kefu = (LinearLayout) findViewById(R.id.layout_placing_order_kefu);
		// Clearing focus here and hiding the cursor in onResume keep the quantity field from
		// looking active until the user taps it, which turns the cursor back on.
		eText_p_number.clearFocus();
		eText_send_phone.clearFocus();
		eText_p_number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eText_p_number.setCursorVisible(true);
			}
		});
		intent = getIntent();
		// The launching intent must carry a SerializableMap under "map". onClick and onTextChanged
		// later read its "multibuy", "oncemax", "surplus" and "maxnum" entries, parsing the last
		// three as integers.
		serializableMap = (SerializableMap) intent.getExtras().get("map");
		tView_p_name.setText((CharSequence) serializableMap.getMap().get("name"));
		tView_p_price.setText(serializableMap.getMap().get("nowprice"));
		// The total starts as the plain unit price, i.e. the price of one unit.
		tView_p_price_total.setText(serializableMap.getMap().get("nowprice"));
		
	}

	private void initAddressData() {
		// A return of 0 from Tools.IsNetWork counts as no connection, and only a toast is shown,
		// with no progress dialog.
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				@Override
				public void run() {
					String myurl = getAddress_URL + logininfo.getMid();
					String result = Net.getHttpResult(myurl);
					// An empty or null response only tells the handler to close the progress dialog.
					if (result == null || result.equals("")) {
						handler.sendEmptyMessage(2);
						
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A status of "0" means no default address. Any other status sends the
							// whole response text to the handler, which parses it again on the UI
							// thread. A malformed response sends code 2, which only closes the
							// dialog.
							if (jsonObject.getString("status").equals("0")) {
								// 没有默认的寄送地址
								handler.sendEmptyMessage(0);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
						
					}
				}
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}
	/**
	 * 这里的JSON数据解析有两种情况<br>
	 * 1,成功解析,同时数据正常,即有数据<br>
	 * 2,成功解析,但是没有数据<br>
	 * 所以要分要处,并且置空Map
	 * @param result
	 */
	protected void parseJsonAddress(String result) {
		// The first attempt treats "data" as an object and replaces map with its fields. If that
		// throws, for example because "data" is an array, the second attempt nulls map only for an
		// empty array. A non-empty array leaves map as it was.
		try {
			JSONObject json = new JSONObject(result);
			JSONObject object2 = json.getJSONObject("data");
			map = new HashMap<String, String>();
			map.put("id", object2.getString("id"));
			map.put("owner", object2.getString("owner"));
			map.put("name", object2.getString("name"));
			map.put("region", object2.getString("region"));
			map.put("address", object2.getString("address"));
			map.put("zip", object2.getString("zip"));
			map.put("phone", object2.getString("phone"));
			map.put("lastuse", object2.getString("lastuse"));
			map.put("default", object2.getString("default"));
			map.put("loc_province", object2.getString("loc_province"));
			map.put("loc_city", object2.getString("loc_city"));
			map.put("loc_country", object2.getString("loc_country"));
			map.put("region_loc", object2.getString("region_loc"));
			map.put("province_id", object2.getString("province_id"));
			map.put("city_id", object2.getString("city_id"));
			// Stored under "country_id" but read from the JSON key "county".
			map.put("country_id", object2.getString("county"));
		} catch (JSONException e1) {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray object2 = json.getJSONArray("data");
				if (object2.length()==0) {
					map = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    //设置监听
	private void initEvent() {
		// Every click below goes to this activity's onClick, dispatched by view id, and typing in
		// the quantity field goes to the TextWatcher methods further down.
		layout_p_name.setOnClickListener(this);
		layout_buy.setOnClickListener(this);
		layout_kefu.setOnClickListener(this);

		tableRow_send_style.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		imageView_jian.setOnClickListener(this);
		imageView_add.setOnClickListener(this);
		layout_address_null.setOnClickListener(this);
		eText_p_number.addTextChangedListener(this);
	}
	private void initTile() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tView_title.setText("下单");
	}

	@Override
	public void onClick(View v) {
		// Minus icon: text that won't parse counts as 0, so the content > 1 check below skips the
		// decrement.
		if (v.getId() == R.id.imageview_placing_order_number_jian) {
			int content = 0;
			try {
				content = Integer.parseInt(eText_p_number.getEditableText().toString());
			} catch (Exception e) {
			}
			
			// When multibuy isn't "true", stepping down from the one-time limit "oncemax" restores
			// the plus icon. For example, with oncemax 3 and quantity 3, the quantity becomes 2
			// and the plus icon switches to add_2.
			if (!serializableMap.getMap().get("multibuy").equals("true")) {
				//获取一次限购的数量
				int maxNumber = Integer.parseInt(serializableMap.getMap().get("oncemax"));
				if (content==maxNumber) {
					imageView_add.setImageResource(R.drawable.add_2);
				}
			}
			// The quantity never goes below 1 from this icon. For example, at price 9.9, quantity
			// 3 becomes 2 and the total becomes 19.8. Calling setText also fires onTextChanged,
			// which checks the new value again.
			if (content>1) {
				eText_p_number.setText(String.valueOf(--content));
				tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim())*content)));
				if (content==1) {
					imageView_jian.setImageResource(R.drawable.jian_1);
				}else {
					imageView_jian.setImageResource(R.drawable.jian_2);
				}
			}
		} else if (v.getId() == R.id.imageview_placing_order_number_add) {
			// "surplus" is read as the remaining stock that caps every increment below.
			int kucun = Integer.parseInt(serializableMap.getMap().get("surplus"));
		
			int content = 0;
			try {
				content = Integer.parseInt(eText_p_number.getEditableText().toString());
			} catch (Exception e) {
			}
			if (content>=1) {
				imageView_jian.setImageResource(R.drawable.jian_2);
			}
			//如果不支持限购，即限购的数量为0
			if (serializableMap.getMap().get("maxnum").equals("0") && content<kucun) {
				eText_p_number.setText(String.valueOf(++content));
				tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim())*content)));
			}else {
				int maxNumber = Integer.parseInt(serializableMap.getMap().get("oncemax"));
				if (maxNumber!=0&&content==maxNumber) {
					Tools.setToast(PlacingOrderView.this, "该商品一次最多限购"+maxNumber+"个");
				}else if (maxNumber!=0&&content<kucun){
					eText_p_number.setText(String.valueOf(++content));
					tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim())*content)));
					if (content==maxNumber) {
						imageView_add.setImageResource(R.drawable.add_1);
					}else {
						imageView_add.setImageResource(R.drawable.add_2);
					}
				}else if (maxNumber==0&&content<kucun) {
					eText_p_number.setText(String.valueOf(++content));
					tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim())*content)));
					if (content==kucun) {
						imageView_add.setImageResource(R.drawable.add_1);
					}else {
						imageView_add.setImageResource(R.drawable.add_2);
					}
				}else {
					Tools.setToast(PlacingOrderView.this, "该商品剩余数量不够");
				}
			}
		} else if (v.getId() == R.id.layout_address_null) {
			// Request code 1 (create a new address) makes onActivityResult reload the default
			// address from the server.
			Intent intent = new Intent(this, AddressEditeView.class);
			intent.putExtra("flag", "new");
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.layout_address) {
			// Request code 0 (choose from the address list) expects the chosen address back as a
			// map in the result.
			Intent intent = new Intent(this, MyAddressView.class);
			intent.putExtra("from", "order");
			startActivityForResult(intent, 0);
		}else if (v.getId() == R.id.layout_placing_order_name) {
			finish();
		}else if (v.getId()==R.id.layout_placing_order_kefu) {
            //呼叫客服
            Uri uri = Uri.parse("tel:5550100123");
            Intent intent_phone = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent_phone);
		}else if (v.getId()==R.id.layout_placing_order_buy) {
            //立即购买
			if (map == null || map.get("name") == null
					|| map.get("name").equals("")) {
				Tools.setToast(PlacingOrderView.this, "请输入正确的地址");
			}else {
				if (TextUtils.isEmpty(eText_send_phone.getEditableText().toString().trim())) {
					Tools.setToast(PlacingOrderView.this, "手机号码不能为空");
				}else if (eText_send_phone.getEditableText().toString().trim().length()!=11) {
					Tools.setToast(PlacingOrderView.this, "手机号码格式不正确");
				}else if (TextUtils.isEmpty(eText_p_number.getEditableText().toString())) {
					Tools.setToast(PlacingOrderView.this, "请填写商品数目");
				}else if (Integer.parseInt(eText_p_number.getEditableText().toString())<=0) {
					Tools.setToast(PlacingOrderView.this, "商品数目不能小于1");
				} else {
					Intent intent = new Intent(PlacingOrderView.this, CommitOrderView.class);
					SerializableMap serializableMap_addresss = new SerializableMap();
					serializableMap_addresss.setMap(map);
					Bundle bundle = new Bundle();
					bundle.putSerializable("map_address", serializableMap_addresss);
					bundle.putSerializable("map_product", serializableMap);
					intent.putExtras(bundle);
					intent.putExtra("beizhu", edite_beizhu_submit.getText().toString().trim());
					//来源为立即购买
					intent.putExtra("from", "add");
					intent.putExtra("pid", this.intent.getStringExtra("pid"));
					// Parsing and printing the quantity again turns the trimmed text into a plain
					// integer string before it is passed on.
					intent.putExtra("number", String.valueOf(Integer.parseInt(eText_p_number.getEditableText().toString().trim())));
					intent.putExtra("price_total", tView_p_price_total.getText().toString());
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * Runs on every return to this screen, so the quantity field's cursor stays hidden until the
	 * field is tapped again.
	 */
	protected void onResume() {
		super.onResume();
		eText_p_number.setCursorVisible(false);
		
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled address screen leaves the current
		// address as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Replaces map with the chosen address and refreshes the same views the handler
				// fills, including the prefilled phone.
				SerializableMap serializableMap = (SerializableMap) data
						.getExtras().get("map");
				map = serializableMap.getMap();
				tView_address_uname.setText(map.get("name"));
				tView_address_phone.setText(map.get("phone"));
				tView_address_address.setText(map.get("loc_province")
						+ map.get("loc_city") + map.get("loc_country")
						+ map.get("address"));
				
				eText_send_phone.setText(map.get("phone"));
				eText_send_phone.setSelection(map.get("phone").length());
				
				break;
			case 1:
				initAddressData();
				break;
			default:
				break;
			}
		}
	}
	//BigDecimal 四舍五入，默认保留两位小数
	private double get2_end(double i){
		BigDecimal b = new BigDecimal(i);
		return b.setScale(2, 4).doubleValue();
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Puts the cursor after the last digit after each non-empty change, including the setText
		// corrections made in onTextChanged.
		if (s!=null&&!"".equals(s.toString())) {
			eText_p_number.setSelection(eText_p_number.getText().length());
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text first gives 1 and is then set to 0 below, so an empty field ends up with
        // number 0 and a dimmed minus icon.
        long number = 1;
		//字符为空时按1处理
		if (TextUtils.isEmpty(s.toString().trim())) {
			number = 1;
		}else {
			number = Long.parseLong(s.toString().trim());
		}
		if (s.toString().equals("")) {
			number = 0;
		}
		//判断"-"图标
		if (s==null||s.toString().equals("")||number<=1) {
			imageView_jian.setImageResource(R.drawable.jian_1);
		} else {
			imageView_jian.setImageResource(R.drawable.jian_2);
		}
		//输入的数量不符合实际,比如00,01...
		if (s!=null&&s.toString().startsWith("0")) {
			Tools.setToast(PlacingOrderView.this, "数量输入不合法，请重新输入!");
			eText_p_number.setText("1");
			tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim())*1)));
		} else {
			// When "maxnum" is "0", only stock applies. Otherwise a non-zero "oncemax" is checked
			// before stock. Example: stock 5, oncemax 3, typed 4: 4 <= 5 but 4 > 3, so the field
			// is set to 3, the total to price × 3, and the plus icon to add_1.
			int kucun = Integer.parseInt(serializableMap.getMap().get("surplus"));
			if (serializableMap.getMap().get("maxnum").equals("0")) {
				if (number <= kucun) {
					tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * number)));
				} else {
					Tools.setToast(PlacingOrderView.this, "该商品剩余数量不够");
					// Here the field is clamped to the stock, and the total is recomputed for that
					// many units.
					eText_p_number.setText(String.valueOf(kucun));
					tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * kucun)));
				}
			} else {
				if (number <= kucun) {
					// 当输入的数字小于库存和限购的数量
					if (Integer.parseInt(serializableMap.getMap().get("oncemax")) != 0) {
						// 获取一次限购的数量
						int maxNumber = Integer.parseInt(serializableMap.getMap().get("oncemax"));
						if (number > maxNumber) {
							Tools.setToast(PlacingOrderView.this, "该商品一次最多限购" + maxNumber + "个");
							eText_p_number.setText(String.valueOf(maxNumber));
							tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim())* maxNumber)));
							imageView_add.setImageResource(R.drawable.add_1);
						} else if (number < maxNumber) {
							tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * number)));
							imageView_add.setImageResource(R.drawable.add_2);
						} else {
							tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * number)));
							imageView_add.setImageResource(R.drawable.add_1);
						}
					} else {
						// With "oncemax" 0, stock alone decides the plus icon; add_1 is shown only
						// when the typed number equals the stock.
						if (number < kucun) {
							tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * number)));
							imageView_add.setImageResource(R.drawable.add_2);
						} else if (number == kucun) {
							tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * number)));
							imageView_add.setImageResource(R.drawable.add_1);
						} else {
							Tools.setToast(PlacingOrderView.this, "该商品剩余数量不够");
							eText_p_number.setText("1");
							tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * 1)));
						}
					}
				} else {
					// Past the stock while a limit is active, the field resets to 1 rather than to
					// the stock value as in the "maxnum" = "0" branch above.
					Tools.setToast(PlacingOrderView.this, "该商品剩余数量不够");
					eText_p_number.setText("1");
					tView_p_price_total.setText(String.valueOf(get2_end(Double.parseDouble(tView_p_price.getText().toString().trim()) * 1)));
				}
			}
		}
	}
}
