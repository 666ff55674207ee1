/*
 * Static helpers that build API query strings, check digit and phone strings, find a local IPv4
 * address, format a countdown, and fetch or save bitmaps. The methods don't depend on one another;
 * getMethodParetemsUrl is the only one that reads shared state, the token in Const.
 */
package com.melriNor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melriNor.manager.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;

/**
 * 常用的小工具
 */
public class MyUtil {

	/**
	 * 拼出接口的方法与参数：method + 授权参数 + &key=value
	 * 
	 * @param params
	 *            可为 null
	 */
	public static String getMethodParetemsUrl(String method, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(method);
		// The token is appended exactly as stored, with no separator and no encoding added.
		sb.append(Const.token);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Only values are encoded, not keys, and entries follow the map's iteration order,
				// which a HashMap does not fix; a null value gives an empty one, e.g. "&id=".
				sb.append('&').append(entry.getKey()).append('=');
				String value = entry.getValue() == null ? "" : entry.getValue();
				try {
					// Spaces become plus signs and multibyte characters percent escapes, e.g. "a
					// b" to "a+b"; if encoding throws, the raw value is used.
					sb.append(URLEncoder.encode(value, "UTF-8"));
				} catch (Exception e) {
					sb.append(value);
				}
			}
		}
		return sb.toString();
	}

	/** 是否全为数字 **/
	public static boolean IsNum(String str) {
		// Needs at least one ASCII digit, so an empty string is false, and signs or decimal points
		// make it false.
		return str != null && str.matches("[0-9]+");
	}

	/** 是否为手机号 **/
	public static boolean isPhoneNum(String str) {
		// Eleven digits starting with 1 and then 3 to 9, e.g. 13800000000 passes and 12000000000
		// fails.
		return str != null && str.matches("1[3-9][0-9]{9}");
	}

	/** 把 text 中的 target 换成 replacement **/
	public static String replace(String text, String target, String replacement) {
		// Replaces every literal occurrence, with no regex meaning; a null text throws.
		return text.replace(target, replacement);
	}

	/** 本机的 IPv4 地址，取不到时返回"127.0.0.1" **/
	public static String getLocalIpAddress2() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// Returns the first non-loopback IPv4 address in the order the system lists
			// interfaces; IPv6 addresses are skipped.
			while (en != null && en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> addrs = intf.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * 距截止时间还剩多久
	 * 
	 * @param time
	 *            截止时间，秒数
	 */
	public static String getDay_Minute_secs(String time) {
		long end;
		try {
			// The input is in seconds since the epoch; a null or non-numeric time is caught here
			// and gives an empty string.
			end = Long.parseLong(time.trim()) * 1000L;
		} catch (Exception e) {
			return "";
		}
		long left = (end - System.currentTimeMillis()) / 1000L;
		// A deadline now or already past gives the ended text instead of a countdown.
		if (left <= 0) {
			return "已结束";
		}
		// e.g. 90061 seconds left gives 1 day, 1 hour, 1 minute and 1 second.
		long day = left / (24 * 3600);
		long hour = left % (24 * 3600) / 3600;
		long minute = left % 3600 / 60;
		long second = left % 60;
		return "剩余" + day + "天" + hour + "小时" + minute + "分" + second + "秒";
	}

	/** 下载网络图片 **/
	public static Bitmap getImageStream(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 gives null, while network errors reach the caller as
			// exceptions.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	/** 图片存为 jpg 文件 **/
	public static void saveFile(Bitmap bitmap, String dir, String fileName) throws Exception {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// An existing file with this name is overwritten; quality 100 is the highest JPEG setting,
		// and JPEG keeps no alpha.
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
