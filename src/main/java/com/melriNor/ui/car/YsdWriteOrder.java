/*
 * A checkout screen for buying one goods item: it shows the goods passed in the intent and
 * collects quantity, consignee, phone, address, note and payment method before submitting.
 * Submission runs as a chain of background threads that report back through one shared Handler.
 * First the item is added to a cart with quantity 1, then the cart quantity is updated if the user
 * chose more than 1, and finally the order is posted. The cart step writes the tag and cart item
 * id into goodsinfo, and the later requests read them from there.
 */
package com.melriNor.ui.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.GoodsInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.MyUtil;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YsdWriteOrder extends BaseActivity implements View.OnClickListener {
	private ImageView iv_icon_wine;
	private TextView tv_wineName, tv_price, textview_fukuan;
	private EditText et_adress_content, et_uname, et_uphone, et_num, et_beizhu;
	private ImageView iv_jian, iv_add;
	private TextView tView_money_plan, tView_money_real;
	private TextView tv_location_content;

	private LinearLayout lin_btn_commit;
	private SharedPreferences sp;

	/**
	 * Result of the cart-add step as delivered in message 4; the handler reads its "count", "tag"
	 * and "cart_item_id" keys.
	 */
	private HashMap map_cart;
	/**
	 * Comes from the "goods" intent extra; its price must parse as a double because every total is
	 * computed from it.
	 */
	GoodsInfo goodsinfo;
	private Logininfo logininfo;
	private ImageLoader loader;

	private Button btn_back;
	private TextView textview_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysd_write_order);
		goodsinfo = (GoodsInfo) getIntent().getSerializableExtra("goods");
		logininfo = new Logininfo(YsdWriteOrder.this);
		loader = new ImageLoader(YsdWriteOrder.this);
		initView();
	}

	private void initView() {
		initTitleManager();

		iv_icon_wine = (ImageView) findViewById(R.id.iv_icon_wine);
		tv_wineName = (TextView) findViewById(R.id.tv_wineName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_jian = (ImageView) findViewById(R.id.iv_jian);
		iv_add = (ImageView) findViewById(R.id.iv_add);

		tView_money_plan = (TextView) findViewById(R.id.textview_plan);
		tView_money_real = (TextView) findViewById(R.id.textview_payMoney_real);

		// Before any quantity edit, both totals show the unit price rounded to two places by
		// get2_end.
		tView_money_plan.setText("￥"
				+ String.valueOf(get2_end(Double.parseDouble(goodsinfo
						.getPrice()))) + "元");
		tView_money_real.setText("￥"
				+ String.valueOf(get2_end(Double.parseDouble(goodsinfo
						.getPrice()))) + "元");

		iv_add.setOnClickListener(this);
		iv_jian.setOnClickListener(this);

		et_num = (EditText) findViewById(R.id.et_num);

		tv_location_content = (TextView) findViewById(R.id.tv_location_content);
		et_adress_content = (EditText) findViewById(R.id.et_address_content);
		et_uname = (EditText) findViewById(R.id.et_uname);
		et_uphone = (EditText) findViewById(R.id.et_uphone);

		// Must run after et_uname and et_uphone are bound; it also sets sp, which
		// saveUnameAndPhone relies on later.
		setUnameAndPhone();
		
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		// At this point the note only holds the layout's initial text; checkData repeats the
		// 120-character check at submit time.
		if (et_beizhu.getText().toString().trim().length() >= 120) {
			Tools.setToast(YsdWriteOrder.this, "订单备注不能超过120字");
		}

		lin_btn_commit = (LinearLayout) findViewById(R.id.lin_btn_commit);
		lin_btn_commit.setOnClickListener(this);
		textview_fukuan = (TextView) findViewById(R.id.textview_fukuan);
		textview_fukuan.setOnClickListener(this);

		loader.DisplayImage(goodsinfo.getImg(), iv_icon_wine, false);
		tv_wineName.setText(goodsinfo.getCname());
		tv_price.setText(goodsinfo.getPrice());
		tv_location_content.setText(goodsinfo.getPosition());
		et_adress_content.setText(goodsinfo.getAddress());
		// Puts the cursor at the end of the address; the trimmed length is never longer than the
		// text, so the index stays in range.
		if (!TextUtils.isEmpty(goodsinfo.getAddress()))
			et_adress_content.setSelection(goodsinfo.getAddress().trim()
					.length());

		// Keeps the minus icon and the three price labels in step with whatever is typed into the
		// quantity field.
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString().trim()))
					Long.parseLong(s.toString().trim());
				if (s.toString().equals("")) {

				}
				if (s != null && !s.toString().equals("")) {
					// The minus icon uses jian_2 when the quantity can still go down (above 1) and
					// jian_1 otherwise.
					if (Integer.parseInt(s.toString()) > 1) {
						iv_jian.setImageResource(R.drawable.jian_2);
					} else {
						iv_jian.setImageResource(R.drawable.jian_1);
					}
				} else {
					iv_jian.setImageResource(R.drawable.jian_1);
				}
				if (s != null) {
					// A leading zero only raises a warning; the text is left as typed.
					if (s.toString().startsWith("0")) {
						Tools.setToast(YsdWriteOrder.this, "数量输入不合法，请重新输入!");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Values above 999 are rewritten to "999", which fires this watcher again with the
				// capped value. Then the totals are recomputed: with price "12.5" and quantity 3,
				// tv_price and both money labels show 37.50.
				if (s != null && !"".equals(s.toString())) {
					int aa = Integer.parseInt(et_num.getEditableText()
							.toString().trim());
					if (aa > 999) {
						Tools.setToast(YsdWriteOrder.this, "数量不能大于999");
						et_num.setText("999");
					}
					et_num.setSelection(et_num.getEditableText().toString()
							.trim().length());
					// From here on tv_price holds the line total rather than the unit price.
					double wine_price = Double.parseDouble(goodsinfo
							.getPrice())
							* Integer.parseInt(et_num.getEditableText()
									.toString().trim());

					tv_price.setText(String.format("%.2f", wine_price));

					tView_money_plan.setText("￥"
							+ String.format("%.2f", wine_price) + "元");
					tView_money_real.setText("￥"
							+ String.format("%.2f", wine_price) + "元");
				}

			}
		});

	}

	/**
	 * Drops the first three characters when the number contains "+86", so "+86" followed by digits
	 * becomes just the digits. Otherwise it returns whatever the device reports, which may be
	 * empty or null.
	 */
	private String getPhoneNumber() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String number = mTelephonyMgr.getLine1Number();
		if (!TextUtils.isEmpty(number) && number.contains("+86")) {
			return number.substring(3);
		}
		return mTelephonyMgr.getLine1Number();
	}

	private void initTitleManager() {
		btn_back = (Button) findViewById(R.id.btn_back);
		textview_title = (TextView) findViewById(R.id.textview_title);

		btn_back.setOnClickListener(this);

		textview_title.setText("下单");
	}

	/**
	 * When both the saved name and phone are empty, only the phone is filled, from the device line
	 * number. Otherwise both fields are filled from the preferences.
	 */
	private void setUnameAndPhone() {
		sp = getSharedPreferences("saveUnameAndPhone", Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(sp.getString("name", ""))
				&& TextUtils.isEmpty(sp.getString("phone", ""))) {
			et_uphone.setText(getPhoneNumber());
		} else {
			et_uname.setText(sp.getString("name", ""));
			et_uphone.setText(sp.getString("phone", ""));
		}
	}

	/**
	 * Saves only when both fields are non-empty. The handler calls it after a successful order, so
	 * the next visit prefills them.
	 */
	private void saveUnameAndPhone() {
		if (!TextUtils.isEmpty(et_uname.getText().toString().trim())
				&& !TextUtils.isEmpty(et_uphone.getText().toString().trim())) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("name", et_uname.getText().toString().trim());
			editor.putString("phone", et_uphone.getText().toString().trim());
			editor.commit();
		}
	}

	// 验证数据输入的合法性
	private boolean checkData() {
		// 详细地址
		if (TextUtils.isEmpty(et_adress_content.getText().toString().trim())) {
			// The checks run in order, and only the first failing one shows a toast.
			Tools.setToast(YsdWriteOrder.this, "详细地址不能为空");
			return false;
		} else if (TextUtils.isEmpty(et_uname.getText().toString().trim())) {
			Tools.setToast(YsdWriteOrder.this, "姓名不能为空");
			return false;
		} else if (TextUtils.isEmpty(et_uphone.getText().toString().trim())) {
			Tools.setToast(YsdWriteOrder.this, "电话不能为空");
			return false;
		} else if (!MyUtil.isPhoneNum(et_uphone.getEditableText().toString())) {
			Tools.setToast(YsdWriteOrder.this, "电话号码格式错误");
			return false;
		} else if (et_beizhu.getText().toString().trim().length() >= 120) {
			Tools.setToast(YsdWriteOrder.this, "订单备注不能超过120字");
			return false;
		} else if ("请选择".equals(textview_fukuan.getText().toString().trim())) {
			// The payment label still shows the "请选择" placeholder until showItemsDialog replaces
			// it with one of strs.
			Tools.setToast(YsdWriteOrder.this, "请选择付款方式");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			YsdWriteOrder.this.finish();
		} else if (v.getId() == R.id.iv_add) {// 当商品数量加1时
			// Empty or unparsable quantity text counts as 0, so pressing plus gives 1. Setting
			// et_num below triggers the watcher, which refreshes the totals and enforces the 999
			// cap.
			int m = 0;
			try {
				m = Integer.parseInt(et_num.getEditableText().toString());
			} catch (Exception e) {

			}
			m++;
			double wine_price = Double.parseDouble(goodsinfo.getPrice())
					* m;

			tv_price.setText(String.format("%.2f", wine_price));

			et_num.setText(String.valueOf((m)));
			if (m >= 1) {
				iv_jian.setImageResource(R.drawable.jian_2);
			}
		} else if (v.getId() == R.id.iv_jian) {// 减一按钮
			int i = 0;
			try {
				i = Integer.parseInt(et_num.getEditableText().toString());
			} catch (Exception e) {

			}
			// Decrements only above 1, so the minus button never takes the quantity below 1. Empty
			// text parses to 0 and nothing happens.
			if (i > 1) {
				i--;

				double wine_price = Double.parseDouble(goodsinfo.getPrice())
						* i;

				tv_price.setText(String.format("%.2f", wine_price));

				et_num.setText(String.valueOf((i)));
				if (i == 1) {
					iv_jian.setImageResource(R.drawable.jian_1);
				} else {
					iv_jian.setImageResource(R.drawable.jian_2);
				}
			}
		} else if (v.getId() == R.id.lin_btn_commit) {

			// 判断數據是否合法
			if (checkData()) {

				// Records an analytics event and shows a progress dialog; the handler dismisses
				// the dialog when a message arrives.
				MobclickAgent.onEvent(YsdWriteOrder.this,
						"YSD_WINE_LIST_DETAIL_BUY_COMMIT");
				Tools.setDialog(YsdWriteOrder.this, "正在提交订单...");
				this.addcartThread();
			}
		} else if (v.getId() == R.id.textview_fukuan) {

			showItemsDialog();
		}
	}

	/**
	 * Rounds half up to two decimals through BigDecimal, e.g. 19.999 becomes 20.0 and 12.5 stays
	 * 12.5.
	 */
	private double get2_end(double i) {
		BigDecimal bd = new BigDecimal(i);
		BigDecimal bd1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd1.doubleValue();
	}

	/**
	 * Receives the worker threads' results on the thread that created the activity. Codes 2 and 6
	 * mean failure, 3 means the order was placed, 4 carries the cart-add result and 5 means the
	 * quantity was updated. Code 0 and any other code fall to default. Every message ends by
	 * dismissing the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Tools.setToast(YsdWriteOrder.this, "提交失败");
				Tools.dismissProgressDialog();
				break;
			case 3:
				saveUnameAndPhone();
				Tools.setToast(YsdWriteOrder.this, "提交成功");
				String response = (String) msg.obj;
				try {
					JSONObject obj_data = new JSONObject(response);
					JSONArray array = obj_data.getJSONArray("data");
					Intent intent = new Intent(YsdWriteOrder.this,
							ShoppingOrderCommitSuccessView.class);
					// A single order id goes to the success screen with flag "single"; otherwise
					// only the array length is passed, with flag "more".
					if (array.length() == 1) {
						String order_id = array.getJSONObject(0).getString(
								"order_id");
						intent.putExtra("id", order_id);
						intent.putExtra("flag", "single");
					} else {
						int counts = array.length();
						intent.putExtra("counts", counts);
						intent.putExtra("flag", "more");
					}
					startActivity(intent);
					YsdWriteOrder.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Tools.dismissProgressDialog();
				break;
			case 4:

				// The cart was always added with quantity 1, so quantity "1" goes straight to the
				// order. Any other quantity updates the cart first, and message 5 then places the
				// order. When count is "-1", nothing further is sent.
				map_cart = (HashMap) msg.obj;
				if (!map_cart.get("count").equals("-1")) {
					goodsinfo.setTag(map_cart.get("tag").toString());
					goodsinfo.setCart_item_id(map_cart.get("cart_item_id")
							.toString());
					if (et_num.getEditableText().toString().trim().equals("1"))
						commidGoodsOrder();
					else
						updateNumbers();
				}
				break;
			case 5:
				commidGoodsOrder();
				break;
			case 6:
				Tools.setToast(YsdWriteOrder.this, "提交失败");
				Tools.dismissProgressDialog();
				break;
			default:
				break;
			}

			Tools.dismissProgressDialog();
		}
	};

	/**
	 * When Tools.IsNetWork reports 0 or the request returns null, message 0 is sent, which the
	 * handler's default branch treats as dismissing the dialog only.
	 */
	public void addcartThread() {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				} else {
					String method = "wine.trade.cart.add";
					String jsonstr = NetParameters.getMorder(method,
							JsonBuild());
					if (jsonstr != null) {
						msg.what = 4;
						msg.obj = JsonParseUtil.getCartnum(jsonstr,
								"total_count");

					} else {
						msg.what = 0;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Wraps parametesJsonBuild under "order" with origin_code "124". Status "1" sends message 3
	 * with the raw response; an empty response, a missing or other status, or unparsable JSON
	 * sends message 2.
	 */
	private void commidGoodsOrder() {
		new Thread() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("origin_code", "124");
					object.put("order",
							YsdWriteOrder.this.parametesJsonBuild());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String method = "wine.trade.sold.add";
				String jsonstr = NetParameters.getMorder(method,
						object.toString());

				if (TextUtils.isEmpty(jsonstr)) {
					handler.sendEmptyMessage(2);
				} else {
					try {
						JSONObject object2 = new JSONObject(jsonstr);
						if (object2.has("status")) {
							if (object2.getString("status").equals("1")) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.obj = jsonstr;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Sends the current quantity text and the cart item id saved in message 4. Success sends 5,
	 * which leads to commidGoodsOrder; every failure path sends 6.
	 */
	private void updateNumbers() {
		new Thread() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("mid", logininfo.getMid());
					object.put("quantity", et_num.getEditableText().toString()
							.trim());
					object.put("cart_item_id", goodsinfo.getCart_item_id());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String method = "wine.trade.cart.update";
				String jsonstr = NetParameters.getMorder(method,
						object.toString());

				if (TextUtils.isEmpty(jsonstr)) {
					handler.sendEmptyMessage(2);
				} else {
					try {
						JSONObject object2 = new JSONObject(jsonstr);
						if (object2.has("status")) {
							if (object2.getString("status").equals("1")) {
								Message msg = handler.obtainMessage();
								msg.what = 5;
								msg.obj = jsonstr;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(6);
							}
						} else {
							handler.sendEmptyMessage(6);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(6);
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Payment method names; the chosen entry's text is copied into textview_fukuan and later sent
	 * as pay_name.
	 */
	final String[] strs = new String[] { "现金", "POS机" };

	private void showItemsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview_fukuan.setText(strs[which]);
			}

		});

		builder.setTitle("请选择");
		builder.create().show();
	}

	/**
	 * Builds the cart-add payload with quantity fixed at "1" and cart_type "fast". The address
	 * comes from goodsinfo, not from the edited fields.
	 */
	public String JsonBuild() {
		JSONObject data = new JSONObject();
		JSONObject goods = new JSONObject();
		JSONObject addr = new JSONObject();
		try {
			data.put("mid", logininfo.getMid());
			goods.put("goods_name", goodsinfo.getCname());
			goods.put("goods_eame", goodsinfo.getEname());
			goods.put("years", goodsinfo.getYear());// 年份
			goods.put("shop_id", goodsinfo.getShop_id());// id
			goods.put("goods_id", goodsinfo.getGoods_id());// 报价id
			goods.put("price", goodsinfo.getPrice());// 价格
			goods.put("goods_sn", goodsinfo.getGoods_sn());
			goods.put("quantity", "1");// 数量
			goods.put("pic", goodsinfo.getImg());

			goods.put("wine_caname_id", goodsinfo.getAlias_wine_id());
			goods.put("cart_type", "fast");
			addr.put("province", goodsinfo.getProvince());// 省
			addr.put("city", goodsinfo.getCity());// 市
			addr.put("district", goodsinfo.getDistrict());// 区
			addr.put("position", goodsinfo.getPosition());// 位置
			addr.put("address", goodsinfo.getAddress());// 地址
			goods.put("addr", addr);
			data.put("goods", goods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * Builds the order from the edited fields. The address joins the location text and the detail
	 * address with no separator, so "A" and "B" give "AB". The tag is the one stored by the cart
	 * step, and goods_ids holds only this item's goods id.
	 */
	private JSONObject parametesJsonBuild() {
		JSONObject order = new JSONObject();
		JSONObject obj_address = new JSONObject();

		try {
			obj_address.put("address", new StringBuilder(
					tv_location_content.getText().toString().trim())
					.append(et_adress_content.getEditableText().toString())
					.toString());
			obj_address.put("mobile", et_uphone.getEditableText().toString()
					.trim());
			obj_address.put("district", goodsinfo.getDistrict());
			obj_address.put("city", goodsinfo.getCity());
			obj_address.put("province", goodsinfo.getProvince());
			obj_address.put("consignee", et_uname.getEditableText().toString()
					.trim());

			order.put("consignee_info", obj_address);
			order.put("mid", logininfo.getMid());
			order.put("origin_code", "124");
			order.put("tag", goodsinfo.getTag());
			order.put("cart_type", "fast");
			order.put("pay_name", textview_fukuan.getText().toString());
			order.put("shipping_type", "2");
			order.put("buyer_mark", et_beizhu.getEditableText().toString()
					.trim());

			JSONArray jArray = new JSONArray();
			jArray.put(goodsinfo.getGoods_id());
			order.putOpt("goods_ids", jArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}
}
