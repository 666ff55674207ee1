package com.melriNor.util.aply;

import java.util.Map;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

/**
 * 支付宝支付：由订单信息生成订单串，在子线程中调用支付宝，结果以 what=998、obj=支付宝返回串 发给 handler。
 */
public class PayUtil {

	public static final int MSG_PAY_RESULT = 998;

	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	private Activity activity;
	private Handler handler;

	public PayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * @param map orderid, productname, productnum, totalprice, notice_url
	 */
	public void pay(Map<String, String> map) {
		final String orderInfo = getOrderInfo(map);
		new Thread() {
			public void run() {
				AliPay alipay = new AliPay(activity, handler);
				String result = alipay.pay(orderInfo);
				Message msg = handler.obtainMessage();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private String getOrderInfo(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(map.get("orderid")).append("\"");
		sb.append("&subject=\"").append(map.get("productname")).append("\"");
		sb.append("&body=\"").append(map.get("productname")).append(" x")
				.append(map.get("productnum")).append("\"");
		sb.append("&total_fee=\"").append(map.get("totalprice")).append("\"");
		sb.append("&notify_url=\"").append(map.get("notice_url")).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
