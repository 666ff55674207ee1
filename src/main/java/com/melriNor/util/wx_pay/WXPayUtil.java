package com.melriNor.util.wx_pay;

import java.util.Map;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：检查微信是否可用，并把服务器给的预支付信息发给微信。
 */
public class WXPayUtil {

	private IWXAPI api;

	public WXPayUtil(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	/** 微信已安装且版本支持时为 true */
	public boolean getIsSurpport() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * @param map appid, partnerid, prepayid, noncestr, timestamp, package, sign
	 */
	public void sendPayReq(Map<String, String> map) {
		PayReq req = new PayReq();
		req.appId = map.get("appid");
		req.partnerId = map.get("partnerid");
		req.prepayId = map.get("prepayid");
		req.nonceStr = map.get("noncestr");
		req.timeStamp = map.get("timestamp");
		req.packageValue = map.get("package");
		req.sign = map.get("sign");
		api.sendReq(req);
	}
}
