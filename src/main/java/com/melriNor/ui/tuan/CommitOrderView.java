/*
 * Shows an order confirmation screen for a group-buy order and starts its payment. It opens in one
 * of two modes: with from=add the product, address, quantity, total and note come from the
 * launching intent; otherwise an order id is read, the order detail is fetched, and setData parses
 * it before the views are built. Pressing the buy row either creates the order (commitOrder) or
 * changes an existing order's pay method and note (updateOrder) on a background thread. Every
 * worker thread reports only through handler messages, and the handler parses the reply into
 * map_order and ordId, then starts PayUtil or the WeChat pre-pay request. A broadcast with action
 * ORDER.COMMIT.OVER finishes the activity.
 */
package com.melriNor.ui.tuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.SerializableMap;
import com.melriNor.util.MD5_Tool;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.melriNor.util.aply.PayUtil;
import com.melriNor.util.wx_pay.WXPayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class CommitOrderView extends Activity implements View.OnClickListener, IWXAPIEventHandler {

	/**
	 * 提交订单 接口
	 */
	private String URL_COMMIT_ORDER = "?mod=openapi&code=MobileApi&act=addorder";

	/**修改订单 支付可切换*/
	private String URL_COMMIT_ORDER_UPDATE = "?mod=openapi&code=MobileApi&act=updateorder";

	/**
	 * 广播 关闭此activity
	 */
	private FinishReciver reciver;

	/**
	 * 微信支付获取预支付ID 接口，此社团服务器的接口，非微信。
	 */
	private String URL_WEIXIN_GET_ORDERNO = "weixinpay/wxpay.php";

	/**
	 * 购买者信息--地址信息
	 */
	private Map<String, String> map_address = null;
	/**
	 * 购买者信息--产品信息
	 */
	private Map<String, String> map_product = null;
	
	/**
	 * 支付宝支付时，所需参数
	 */
	private Map<String, String> map_order = null;
	
	/**
	 * 微信支付时所需参数
	 */
	private Map<String, String> map_WX_Param = null;

	/**
	 * 选择的支付方式，与接口提交用，默认为8 ：微信。
	 */
	private String payID = "8";


	/**
	 * 产品数量
	 */
	private String number;
	/**备注信息*/
	private String beizhuInfo;
	/**
	 * 总价格
	 */
	private String price_total;
	/**
	 * 支付Dialog
	 */
	private Dialog dialog;

	/**
	 * 生成的订单号--传递给支付页面支付
	 */
	public static String ordId = "0";

	/**
	 * 客户登陆信息--通过它来获取用户id
	 */
	private Logininfo logininfo;


	/**提交订单 按钮*/
	private LinearLayout layout_buy;

	/**产品名字RL*/
	private TableRow layout_p_name;
	/**
	 * These views are assigned by initView and stay null until one of the two start paths has
	 * called it.
	 */
	private TextView tView_name;
	private TextView tView_number;
	private TextView tView_price;
	private TextView tView_kuaidi;
	private TextView tView_uname_phone;
	private TextView tView_address;
	private TextView tView_price_total;
	private TextView textview_commit_order_beizhu;
	/**
	 * 支付 单选按钮
	 */
	private RadioGroup radioGroup;

	/**
	 * 微信支付 单选按钮
	 */
	private RadioButton btn_weixin;

	/**
	 * 支付宝支付 单选按钮
	 */
	private RadioButton btn_zhifubao;
	
	/**微信支付样式*/
	private LinearLayout layout_weixin;
	
	/**支付宝支付样式*/
	private LinearLayout layout_zhifubao;
	
	/**微信支付 set param*/
	private WXPayUtil wxPayUtil;
	
	//Message.what:1,支付宝;2.获取微信交易单号;3.获取微信交易信息成功;4获取数据失败;5获取订单详情成功
	private Handler handler = new Handler() {
		// Runs on the main thread for each worker result. The progress dialog is dismissed first
		// whatever the code, so codes with no case, such as -1 or -10, only end the spinner
		// through the default branch.
		public void handleMessage(Message msg) {
			Tools.dismissProgressDialog();
			switch (msg.what) {
			// Order created or updated with payID 9: parseJsonResult fills map_order and ordId
			// from the reply's data object, then PayUtil is given this same handler so it can post
			// its outcome back here.
			case 1: {
				String result = (String) msg.obj;
				parseJsonResult(result);
				PayUtil pUtil = new PayUtil(CommitOrderView.this, handler);
				pUtil.pay(map_order);
				}
				break;
			// Order ready for WeChat: map_order has to be filled before getPrePayId starts,
			// because its worker thread reads the orderid from map_order.
			case 2:{
				String result = (String) msg.obj;
				parseJsonResult(result);
				getPrePayId();
				} 
				break;
			// Pre-pay reply accepted: parseWXPayJson merges the reply's signing fields with
			// map_order into map_WX_Param. The request is sent only when WXPayUtil reports
			// support; otherwise a toast asks the user to install or upgrade WeChat.
			case 3: {
				String result = (String) msg.obj;
				parseWXPayJson(result);
				wxPayUtil = new WXPayUtil(CommitOrderView.this);
				if(wxPayUtil.getIsSurpport()){
					wxPayUtil.sendPayReq(map_WX_Param);
				}else{
					Tools.setToast(CommitOrderView.this, "无法完成支付，请检查微信是否安装或升级至5.0以上！");
				}
			}
				break;
			case 4: {
				Tools.setToast(CommitOrderView.this, "获取数据失败！");
			}
				break;
			// Order detail loaded in the non-add mode. The title is wired even when parsing
			// failed, so the back button still works; if setData left either map null (status not
			// 1, or a JSON error before the map was created), the views are not built, because
			// initView reads both maps.
			case 5: {
				String resutStr = (String) msg.obj;
				setData(resutStr);
				initTile();
				if (map_address == null || map_product == null) {
					Tools.setToast(CommitOrderView.this, "获取数据失败！");
					break;
				}
				initView();
				initEvent();
			}
				break;
			//服务器确认支付成功
			case 198:
				// The server accepted the payment notice, so the success dialog offers either the
				// order detail or the home page.
				Tools.setToast(CommitOrderView.this, "支付成功！");
				showMyDialog2();
				break; 
			//服务器确认支付失败
			case 199:
				Tools.setToast(CommitOrderView.this, "支付失败！");
				break; 
			//支付宝支付
			case 998:
				// 支付宝未返回结果时，提示重新支付
				if(msg == null || msg.obj == null){
					Toast.makeText(CommitOrderView.this, "安装完成！支付超时，请重新支付！", Toast.LENGTH_LONG).show();
				}else{
					Log.d("支付宝支付Log:", (String) msg.obj);
					String payResult = (String)msg.obj;
					// Only the part of the result before the first semicolon is tested, and
					// success means that part contains 9000; any other text leads to the failure
					// toast.
					int index_ = payResult.indexOf(";");
					if(payResult.substring(0, index_).contains("9000")) {
						// Each notice carries a fresh client id: a random whole number below
						// 900000 with essign appended, for example 0.5 gives 450000essign.
						// es_signature is the MD5 of that id joined with the fixed suffix, and oid
						// is the static ordId from parseJsonResult.
						String clientID = (long)(Math.random()*900000) + "essign";
						String notitySer = URL_commit_result + "&clientid=" + clientID+ "&es_signature="  + MD5_Tool.md5(clientID + "YOUR_SIGNATURE_SALT")+"&oid=" + ordId;
						notifyServer(notitySer);
					} else {
						Tools.setToast(CommitOrderView.this, "付款失败！");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Kept from getIntent so initView and onClick can read the from extra again and tell add mode
	 * from detail mode.
	 */
	private Intent intent;
	/**
	 * Order id of the detail mode; updateOrder sends it as orderid.
	 */
	private String oid;
	private AlertDialog.Builder builder;
	private String pid;
	
	/**
	 * 支付结果通知URL
	 */
	private String URL_commit_result = "?mod=openapi&code=MobileApi&act=rsyncpayback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_order);
		// 获取用户登陆信息。
		logininfo = new Logininfo(this);
		// The relative endpoint paths get the server base prefixed once here, so every request
		// thread started later reads full URLs.
		URL_DETAIL = Net.getTuanURL() + URL_DETAIL;
		URL_COMMIT_ORDER = Net.getTuanURL() + URL_COMMIT_ORDER;
		URL_WEIXIN_GET_ORDERNO = Net.getTuanURL() + URL_WEIXIN_GET_ORDERNO;
		URL_commit_result = Net.getTuanURL() + URL_commit_result;
	
		String clientID = (long)(Math.random()*900000) + "essign";	
		// The update URL carries its own client id and signature built once in onCreate, so every
		// updateOrder call from this screen reuses the same pair.
		URL_COMMIT_ORDER_UPDATE = Net.getTuanURL() + URL_COMMIT_ORDER_UPDATE + "&clientid=" + clientID+ "&es_signature="  + MD5_Tool.md5(clientID + "YOUR_SIGNATURE_SALT");	
		intent = getIntent();
		
		// from=add means the data arrived in the extras; any other value, including a missing
		// extra, takes the detail path and builds the views only after handler case 5.
		if (intent != null && "add".equals(intent.getStringExtra("from"))) {
			/*******
			 * 从确认页面传递过来的Data。
			 */
			Bundle bundle = intent.getExtras();
			pid = intent.getStringExtra("pid");
			// In this mode the address map is read for id, name, phone, address and the
			// loc_province, loc_city and loc_country keys by commitOrder and initView.
			SerializableMap smap_address = (SerializableMap) bundle
					.getSerializable("map_address");
			SerializableMap smap_product = (SerializableMap) bundle
					.getSerializable("map_product");
			map_address = smap_address.getMap();
			map_product = smap_product.getMap();
			number = intent.getStringExtra("number");
			price_total = intent.getStringExtra("price_total");
			beizhuInfo = intent.getStringExtra("beizhu");
			
			/*****初始化显示控件。***********/
			initTile();
			initView();
			initEvent();
		} else {
			/**点击订单，进入的订单详情页面-->点击待付款跳入*/ 
			oid = intent.getStringExtra("id");
			initProDetail(oid);
		}
 
		// 注册成功支付的广播，进行关闭订单确认页面。
		reciver = new FinishReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ORDER.COMMIT.OVER");
		registerReceiver(reciver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
	}
	/**
	 * initProDetail appends the member id and then &oid=, so a member 12 and order 34 give the
	 * base plus this path plus 12&oid=34.
	 */
	private String URL_DETAIL = "?mod=openapi&code=MobileApi&act=orderinfo&uid=";

	/***
	 * 网络请求获取订单详情
	 * 
	 * @param oid
	 */
	private void initProDetail(final String oid) {
		// Tools.IsNetWork returning 0 is treated as no network; any other value goes ahead with
		// the request.
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					String uid = logininfo.getMid();
					String url = URL_DETAIL + uid + "&oid=" + oid;
					// A null or empty reply posts code 4; any other text goes to case 5 without a
					// status check here, since setData checks the status.
					String result = Net.getHttpResult(url);
					if (result != null && !TextUtils.isEmpty(result)) {
						Message msg = handler.obtainMessage();
						msg.what = 5;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}

	/**
	 * Only a reply whose status is the string 1 fills the maps. Any other status or a missing
	 * status key leaves map_address and map_product as they were, which in detail mode means null.
	 * A missing field inside data throws JSONException, which is caught and printed.
	 */
	protected void setData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("status")) {
				if (jsonObject.getString("status").equals("1")) {
					JSONObject object = jsonObject.getJSONObject("data");
					/**拼接 地址信息*/
					map_address = new HashMap<String, String>();
					map_address.put("name", object.getString("name"));
					map_address.put("phone", object.getString("phone"));
					map_address.put("address", object.getString("address"));
					map_address.put("region", object.getString("region"));
					/**拼接 产品信息*/
					map_product = new HashMap<String, String>();
					map_product.put("id", object.getString("productid"));
					number = object.getString("productnum");
					// pid is kept so the product row can open ProductDetailView for the same
					// product.
					pid = object.getString("productid");
					map_product.put("nowprice", object.getString("productprice"));
					price_total = object.getString("totalprice");
					map_product.put("name", object.getString("productname"));
					
					beizhuInfo = object.getString("note");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化标题
	 * */
	private void initTile() {
		// Shared by both start paths: it sets the title text and makes the back button finish the
		// activity.
		Button btn = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tView_title.setText("确认订单");
	}

	/**
	 * 初始化事件
	 * */
	private void initEvent() {
		// Must run after initView, which assigns these four views; before that call they are null.
		layout_buy.setOnClickListener(this);
		layout_p_name.setOnClickListener(this);
		layout_weixin.setOnClickListener(this);
		layout_zhifubao.setOnClickListener(this);
	}

	/**
	 * Reads map_product, map_address, number, price_total and beizhuInfo, so one of the two start
	 * paths must have set them first.
	 */
	private void initView() {
		tView_name = (TextView) findViewById(R.id.textview_commit_order_name);
		tView_price = (TextView) findViewById(R.id.textview_commit_order_price);
		tView_number = (TextView) findViewById(R.id.textview_commit_order_number);
		tView_kuaidi = (TextView) findViewById(R.id.textview_commit_order_kuaidi);
		tView_price_total = (TextView) findViewById(R.id.textview_commit_order_price_total);
		tView_uname_phone = (TextView) findViewById(R.id.textview_commit_order_address_name_phone);
		tView_address = (TextView) findViewById(R.id.textview_commit_order_address);
		textview_commit_order_beizhu = (TextView) findViewById(R.id.textview_commit_order_beizhu);
		layout_buy = (LinearLayout) findViewById(R.id.layout_commit_order_commit_to_buy);
		layout_weixin = (LinearLayout) findViewById(R.id.layout_commit_order_weixin);
		layout_zhifubao = (LinearLayout) findViewById(R.id.layout_commit_order_zhifubao);
		layout_p_name = (TableRow) findViewById(R.id.layout_commit_order_name);
		tView_name.setText(map_product.get("name"));
		tView_number.setText(number);
		tView_price.setText(map_product.get("nowprice"));
		/************备注信息*******************/
		if(TextUtils.isEmpty(beizhuInfo)){
			textview_commit_order_beizhu.setTextColor(getResources().getColor(R.color.shangou_beizhu_noinfo));
			textview_commit_order_beizhu.setText("无");
		}else{
			textview_commit_order_beizhu.setTextColor(getResources().getColor(R.color.shangou_beizhu));
			textview_commit_order_beizhu.setText(beizhuInfo);
		}
		
		tView_price_total.setText(price_total);
		tView_uname_phone.setText(new StringBuffer().append(
				map_address.get("name")).append("-").append(
				map_address.get("phone")).toString());
		// An address whose text contains the deleted marker is shown alone. Otherwise add mode
		// joins the province, city and country keys of the passed map, while detail mode prefixes
		// the server's region field, matching the keys each path puts into map_address.
		if(map_address.get("address").contains("已被删除")){
			tView_address.setText(map_address.get("address"));
		}else{
			if("add".equals(intent.getStringExtra("from"))){
				tView_address.setText(map_address.get("loc_province") + map_address.get("loc_city") + map_address.get("loc_country") + map_address.get("address"));
			}else{
				tView_address.setText(map_address.get("region") + map_address.get("address"));
			}
		}
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_commit_order);
		btn_weixin = (RadioButton) findViewById(R.id.radioButton_weixin);
		btn_zhifubao = (RadioButton) findViewById(R.id.radioButton_zhifubao);

		// Keeps payID in step with the radio group: 8 for WeChat and 9 for the other method. Any
		// other id leaves payID unchanged, so it stays at its default 8 until the user picks.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == btn_weixin.getId()) {
					payID = "8";/** 微信支付**/
				} else if (checkedId == btn_zhifubao.getId()) {
					payID = "9"; /** 支付宝支付**/
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The product row opens the product detail for pid, but only after a network check.
		if (v.getId() == R.id.layout_commit_order_name) {
			if (Tools.IsNetWork(this) == 0) {
				Tools.setToast(this, getString(R.string.net_fail));
			} else {
				Intent intent = new Intent(this, ProductDetailView.class);
				intent.putExtra("id", pid);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.layout_commit_order_commit_to_buy) {
			if (Tools.IsNetWork(this) == 0) {
				Tools.setToast(this, getString(R.string.net_fail));
			} else {
				// Add mode creates a new order; otherwise the existing order oid is updated with
				// the current payID and note.
				if("add".equals(intent.getStringExtra("from")))commitOrder();
				else updateOrder();
			}
		}
		// 微信支付点击布局
		else if(v.getId() == R.id.layout_commit_order_weixin){
			// layout微信的点击布局
			if(radioGroup.getCheckedRadioButtonId() != R.id.radioButton_weixin){
				// Clicking the surrounding row checks the matching radio button; setChecked also
				// fires the group's change listener, which sets the same payID again.
				payID = "8";
				btn_weixin.setChecked(true);
			}
		}
		// 支付宝支付点击布局
		else if(v.getId() == R.id.layout_commit_order_zhifubao){
			// layout 支付宝的点击布局
			if(radioGroup.getCheckedRadioButtonId() != R.id.radioButton_zhifubao){
				payID = "9";
				btn_zhifubao.setChecked(true);
				
			}
		}

	}

	/**
	 * 提交订单后，获得生成的订单号，进行网络请求，通知我方服务器支付结果。
	 * 
	 * @param url
	 */
	private void notifyServer(String url) {
		// Copied to a final local so the anonymous thread can read it.
		final String url_final = url;
		if (Tools.IsNetWork(this) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		} else {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					// Status 1 becomes code 198 (success dialog) and any other status 199; an
					// empty reply or unparsable JSON becomes code 4.
					String reuslt = Net.getHttpResult(url_final);
					if (reuslt != null && !reuslt.equals("")) {
						try {
							JSONObject jo = new JSONObject(reuslt);
							if (jo.getString("status").equals("1")) {
				
								handler.sendEmptyMessage(198);
							} else {
								handler.sendEmptyMessage(199);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					} else {
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		}
	}

	/**
	 * Builds a custom dialog that cannot be cancelled. Both of its buttons broadcast
	 * ORDER.COMMIT.OVER, which finishes this activity through FinishReciver; the detail button
	 * also opens OrderDetailView for ordId.
	 */
	protected void showMyDialog() {
		/** 整个弹出提示dialog **/

		dialog = new Dialog(this, R.style.message_dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.commit_success_dialog, null);

		Button btn_go_home = (Button) view.findViewById(R.id.btn_go_home);
		Button btn_go_detail = (Button) view.findViewById(R.id.btn_go_detail);
		btn_go_home.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent("ORDER.COMMIT.OVER");
				sendBroadcast(intent);
			}
		});
		btn_go_detail
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent("ORDER.COMMIT.OVER");
						sendBroadcast(intent);
						
						Intent intent2 = new Intent(CommitOrderView.this,
								OrderDetailView.class);
						intent2.putExtra("id", ordId);
						startActivity(intent2);
						finish();

					}
				});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/***
	 * 支付成功提示
	 */
	private void showMyDialog2() {
		// Success prompt that cannot be cancelled, so the user has to choose. Both buttons
		// broadcast ORDER.COMMIT.OVER, and the positive button also opens OrderDetailView with the
		// static ordId set by parseJsonResult.
		DialogInterface.OnClickListener dialogListener = null;

		builder = new AlertDialog.Builder(this);
		builder.setTitle("支付成功！");
		dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("ORDER.COMMIT.OVER");
				sendBroadcast(intent);
				
				Intent intent2 = new Intent(CommitOrderView.this,
						OrderDetailView.class);
				intent2.putExtra("id", ordId);
				startActivity(intent2);
				finish();
			}
		};
		
		builder.setPositiveButton("去订单详情", dialogListener);
		builder.setNegativeButton("回首页", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialoginterface, int i) {
		        Intent intent = new Intent("ORDER.COMMIT.OVER");
				sendBroadcast(intent);
		    }
		});
		// Kept in the dialog field so onPause can dismiss it.
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses whichever dialog is open when the activity pauses, then clears the field so a
		// later pause finds nothing to dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**获取微信预订单*/
	private void getPrePayId(){
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					// Reached only from handler case 2, after map_order is filled. It sends the
					// order id, the local IP address and payID to the pre-pay endpoint.
					List<NetInfo> list = NetParameters.getWXOrderNO(
							CommitOrderView.this, map_order.get("orderid"), MyUtil.getLocalIpAddress2(), payID);
					
					String resultJson = Net.setTuanGou(list,URL_WEIXIN_GET_ORDERNO);
					if(resultJson != null && !TextUtils.isEmpty(resultJson)){
						try{
							JSONObject jsonObject = new JSONObject(resultJson);
							// Status 1 passes the raw reply on as code 3. A missing or other
							// status posts -10, which the handler uses only to dismiss the
							// progress dialog; parse errors and empty replies post code 4.
							if(jsonObject.has("status")){
								if(jsonObject.getString("status").equals("1")){
									Message msg = handler.obtainMessage();
									msg.obj = resultJson;
									msg.what = 3;
									handler.sendMessage(msg);
								}else{
									handler.sendEmptyMessage(-10);
								}
							} else {
								handler.sendEmptyMessage(-10);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					} else {
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}
	
	/*** 微信支付
	 *@param result JSON 字符串
	 **/
	private void parseWXPayJson(String result){
		// The first seven keys come from the reply's data object and the rest are copied from
		// map_order, so map_order must already be set; the local IP is added as spbill_create_ip.
		// On a JSONException, map_WX_Param keeps only the keys filled before the error, or its
		// earlier value if data was missing.
		try{
			JSONObject jsonObject = new JSONObject(result);
			JSONObject object = jsonObject.getJSONObject("data");
			map_WX_Param = new HashMap<String, String>();
			map_WX_Param.put("appid", object.getString("appid"));
			map_WX_Param.put("partnerid", object.getString("partnerid"));
			map_WX_Param.put("prepayid", object.getString("prepayid"));
			map_WX_Param.put("noncestr", object.getString("noncestr"));
			map_WX_Param.put("timestamp", object.getString("timestamp"));
			map_WX_Param.put("package", object.getString("package"));
			map_WX_Param.put("sign", object.getString("sign"));
			
			map_WX_Param.put("orderid", map_order.get("orderid"));
			map_WX_Param.put("productname", map_order.get("productname"));
			map_WX_Param.put("productnum", map_order.get("productnum"));
			map_WX_Param.put("totalprice", map_order.get("totalprice"));
			map_WX_Param.put("notice_url", map_order.get("notice_url"));
			
			map_WX_Param.put("spbill_create_ip", MyUtil.getLocalIpAddress2());
		}catch(JSONException e){
			e.printStackTrace();
		}
	} 
	
	//生成订单对象，最终生成签名与调用支付宝支付接口
	private void parseJsonResult(String result) {
		// Both create and update replies pass through here. ordId is static, so the last parsed
		// order id is shared by every instance of this activity and is read by the dialogs and by
		// the payment notice URL.
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject object = jsonObject.getJSONObject("data");
			map_order = new HashMap<String, String>();
			map_order.put("orderid", object.getString("orderid"));
			map_order.put("productname", object.getString("productname"));
			map_order.put("productnum", object.getString("productnum"));
			map_order.put("totalprice", object.getString("totalprice"));
			map_order.put("notice_url", object.getString("notice_url"));	
			ordId = object.getString("orderid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 提交订单，生成订单号
	private void commitOrder() {
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					// A fresh Logininfo is read on the worker thread to get the member id.
					Logininfo loginfo = new Logininfo(CommitOrderView.this);
					String uid = loginfo.getMid();
					String product_id = map_product.get("id");
					String nowprice = map_product.get("nowprice");
					String phone = map_address.get("phone");
					// address_id comes from the address map passed in add mode; onClick calls
					// commitOrder only when from is add.
					String address_id = map_address.get("id");
					/**提交的网络请求时所需的数据*/
					List<NetInfo> list = NetParameters.getCommitOrder(
							CommitOrderView.this, uid, product_id, number,
							nowprice, phone, address_id, payID,beizhuInfo);

					String result = Net
							.getResult(list, URL_COMMIT_ORDER);
					if (result != null && !TextUtils.isEmpty(result)) {
						try {
							JSONObject j = new JSONObject(result);
							if (j.getString("status").equals("1")) {
								// payID is read when the reply arrives, so the branch follows the
								// method selected at that moment: 9 posts code 1, and any other
								// value posts code 2 for WeChat.
								Message msg = handler.obtainMessage();
								/*******
								 * msg.what 1:支付宝支付 2:微信支付
								 */
								if(payID.equals("9")){
									//支付宝支付
									msg.what = 1;
								}else{
									//微信支付
									msg.what = 2;
								}
								
								msg.obj = result;
								handler.sendMessage(msg);
							} else {
								// A status other than 1, or bad JSON, posts -1, which only ends
								// the progress dialog in the handler.
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}
	

	/**
	 *  满足修改订单条件时
	 * 
	 * */
	private void updateOrder() {
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					String url = null;
					/******************************
					 * 订单号/支付方式/备注信息
					 ************************************/
					try {
						// The note is URL-encoded as UTF-8, so a note a b is sent as a+b; the
						// order id and payID are appended unchanged.
						url = URL_COMMIT_ORDER_UPDATE + "&orderid=" + oid+ "&pay=" + payID + "&note=" + URLEncoder.encode(beizhuInfo, "utf-8");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String result = Net
							.getHttpResult(url);
					if (result != null && !TextUtils.isEmpty(result)) {
						try {
							JSONObject j = new JSONObject(result);
							if (j.getString("status").equals("1")) {
								Message msg = handler.obtainMessage();
								/*******
								 * msg.what 1:支付宝支付 2:微信支付
								 */
								if(payID.equals("9")){
									//支付宝支付
									msg.what = 1;
								}else{
									//微信支付
									msg.what = 2;
								}
								
								msg.obj = result;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					} else {
						// An empty reply posts -1, which only dismisses the progress dialog.
						handler.sendEmptyMessage(-1);
					}
				};
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}
	
	
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		
	}
	
	/***
	 * 广播，关闭此Activity页面
	 */
	class FinishReciver extends BroadcastReceiver {

		/**
		 * Any ORDER.COMMIT.OVER broadcast closes this screen, including the ones sent by its own
		 * dialog buttons.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

}
