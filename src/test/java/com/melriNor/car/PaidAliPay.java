package com.melriNor.car;

import com.alipay.android.app.sdk.AliPay;
import com.melriNor.util.Net;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only Alipay that takes the money: like Alipay's server it first tells the order's notify_url that the
 * order was paid, then answers 9000. Used with @Config(shadows = PaidAliPay.class, instrumentedPackages = "com.alipay").
 */
@Implements(AliPay.class)
public class PaidAliPay {
	@Implementation
	protected String pay(String orderInfo) {
		Net.getHttpResult(field(orderInfo, "notify_url") + "&out_trade_no=" + field(orderInfo, "out_trade_no")
				+ "&trade_status=TRADE_SUCCESS");
		return "resultStatus={9000};memo={};result={}";
	}

	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
