// Stand-in for the Alipay mobile payment SDK entry point. Nothing is ever paid: every order
// comes back as cancelled by the user (resultStatus 6001).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/** Runs the payment of orderInfo and returns Alipay's result string. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
