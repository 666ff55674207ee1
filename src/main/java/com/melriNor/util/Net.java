/*
 * Sends HTTP requests to several API bases and returns the reply body as a UTF-8 string, or null
 * on a non-200 status or any exception. Each public method only picks a base address, appends the
 * caller's text and passes it on to request. request escapes the address, sends a form body when
 * it gets a parameter list, and reads the whole reply. Passing a null list to any method that
 * takes one sends a GET instead of a POST.
 */
package com.melriNor.util;

import android.content.Context;

import com.melriNor.been.NetInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络请求：GET 或 UTF-8 表单 POST，返回应答内容，任何失败都返回 null
 */
public class Net {

	/**
	 * request joins base and caller text without adding any separator, so the appended text must
	 * carry its own.
	 */
	public static String url = "http://api.wine.example/index.php?m=api/jiuping/";
	public static String url_dzjp = "http://api.wine.example/index.php?m=api/dzjp/";
	public static String url_saomiao = "http://api.wine.example/index.php?m=";
	public static String urlhost = "http://api.wine.example/index.php?m=api/";
	public static String url_brand = "http://api.wine.example/index.php?m=api/brand/";
	public static String url_location = "http://api.wine.example/index.php?m=api/lbs/";
	public static String url_shangou = "http://tuan.wine.example/?mod=openapi&code=MobileApi&act=";
	private static String url_tuan = "http://tuan.wine.example/";
	private static String url_ad = "http://api.wine.example/index.php?m=api/ad/";
	private static String url_order = "http://order.wine.example/rest?";
	private static String url_pass = "http://pass.wine.example/index.php";

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/** 团购接口的根地址 **/
	public static String getTuanURL() {
		return url_tuan;
	}

	/** GET 完整地址 **/
	public static String getHttpResult(String fullUrl) {
		return request(fullUrl, null);
	}

	/** GET 酒评接口：方法名加参数 **/
	public static String setNet(String methodQuery) {
		return request(url + methodQuery, null);
	}

	/** POST 酒评接口 **/
	public static String setNet(List<NetInfo> list, String method) {
		return request(url + method, list);
	}

	/** POST 位置服务接口 **/
	public static String setNetLBS(List<NetInfo> list, String method) {
		return request(url_location + method, list);
	}

	/** GET 闪购接口 **/
	public static String setNetShangou(String actQuery) {
		return request(url_shangou + actQuery, null);
	}

	/** POST 团购接口 **/
	public static String setTuanGou(List<NetInfo> list, String fullUrl) {
		return request(fullUrl, list);
	}

	public static String getResult(List<NetInfo> list, String fullUrl) {
		return request(fullUrl, list);
	}

	/** POST 订单接口 **/
	public static String setOrder(List<NetInfo> list, String query) {
		return request(url_order + query, list);
	}

	/** POST 账户接口：data=json **/
	public static String setLogin_Register(Context context, String json) {
		// Sends one form field named data that holds the JSON, so the JSON is URL-encoded in the
		// body.
		NetInfo info = new NetInfo();
		info.setParameter("data");
		info.setValue(json);
		List<NetInfo> list = new java.util.ArrayList<NetInfo>();
		list.add(info);
		return request(url_pass, list);
	}

	/** GET 广告接口 **/
	public static String getshopInfo(String methodQuery) {
		return request(url_ad + methodQuery, null);
	}

	/** GET 扫码记录 **/
	public static String getSaoMaRecord(String methodQuery) {
		return request(url_dzjp + methodQuery, null);
	}

	/** 地址里的中文、空格等按 UTF-8 转义，和手机上的 HttpURLConnection 一样 **/
	private static String escape(String address) throws Exception {
		// Percent-encodes control characters, space, non-ASCII and a few unsafe symbols, but
		// leaves &, =, ?, / and % alone, so query structure and existing escapes survive; e.g. "a
		// b" gives "a%20b".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (c <= ' ' || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '`' || c == '{'
					|| c == '}' || c == '|' || c == '\\' || c == '^') {
				int end = i + 1;
				// A surrogate pair is encoded as one character, so a character outside the basic
				// plane gives its four UTF-8 bytes, and i then skips the low half.
				if (Character.isHighSurrogate(c) && end < address.length()) {
					end++;
				}
				for (byte b : address.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** list 为 null 时 GET，否则 POST 表单 **/
	private static String request(String address, List<NetInfo> list) {
		HttpURLConnection conn = null;
		try {
			// Escaping before new URL means non-ASCII in the address reaches the server
			// percent-encoded.
			conn = (HttpURLConnection) new URL(escape(address)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (list != null) {
				// Names and values are both form-encoded and joined with &, e.g. name "a b" with a
				// null value gives "a+b=".
				StringBuilder sb = new StringBuilder();
				for (NetInfo info : list) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(info.getParameter(), "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(info.getValue() == null ? "" : info.getValue(), "UTF-8"));
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends Content-Length up front and streams the body instead of
				// buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Reading the status sends the request; a non-200 status returns the same null as a
			// network failure, so callers cannot tell them apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// All bytes are collected first and decoded once, so multibyte characters split across
			// buffer reads stay intact.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after a normal return, an early null and an exception alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
