package com.melriNor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.DBOpen2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公用工具方法
 */
public class Tools {

	/** 全局唯一的进度框 **/
	private static ProgressDialog progressDialog;
	/** 上一次点击的时间 **/
	private static long lastClickTime;

	public static void setToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络状态
	 * 
	 * @return 0 无网络，1 wifi，2 手机网络
	 */
	public static int IsNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/** 显示进度框 **/
	public static void setDialog(Context context) {
		setDialog(context, "加载中...");
	}

	public static void setDialog(Context context, String msg) {
		showProgressDialog(context, msg, false);
	}

	/** 显示可用返回键隐藏的进度框 **/
	public static void setDialogh(Context context) {
		showProgressDialog(context, "加载中...", true);
	}

	private static void showProgressDialog(Context context, String msg, boolean cancelable) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属页面已经关闭
			}
			progressDialog = null;
		}
	}

	/** 两次点击间隔不足 0.8 秒时返回 true **/
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long between = time - lastClickTime;
		if (between < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 友好的时间显示
	 * 
	 * @param millis
	 *            毫秒数
	 */
	public static String friendly_time(String millis) {
		long time;
		try {
			time = Long.parseLong(millis.trim());
		} catch (Exception e) {
			return millis;
		}
		return friendlyTime(time);
	}

	private static String friendlyTime(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long days = (today.getTimeInMillis() - time) / (24 * 60 * 60 * 1000L) + 1;
		if (days <= 1) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		}
		if (days <= 3) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 与当前时间的距离
	 * 
	 * @param time
	 *            秒数、毫秒数或"yyyy-MM-dd HH:mm:ss"
	 */
	public static String distanceBetweenCurren(String time) {
		long millis = parseTime(time);
		if (millis < 0) {
			return time;
		}
		return friendlyTime(millis);
	}

	/** 秒数或日期文字转成毫秒，无法识别时返回 -1 **/
	private static long parseTime(String time) {
		if (time == null) {
			return -1;
		}
		String t = time.trim();
		try {
			long value = Long.parseLong(t);
			return t.length() <= 10 ? value * 1000L : value;
		} catch (NumberFormatException e) {
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(t).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/** 秒数转成"yyyy-MM-dd HH:mm" **/
	public static String gettimeBychu(String time) {
		long millis = parseTime(time);
		if (millis < 0) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** 距离截止时间还剩多久 **/
	public static String friendly_time2(String time) {
		long millis = parseTime(time);
		if (millis < 0) {
			return time;
		}
		long left = millis - System.currentTimeMillis();
		if (left <= 0) {
			return "已过期";
		}
		if (left >= 24 * 60 * 60 * 1000L) {
			return left / (24 * 60 * 60 * 1000L) + "天";
		}
		if (left >= 60 * 60 * 1000L) {
			return left / (60 * 60 * 1000L) + "小时";
		}
		return Math.max(1, left / (60 * 1000L)) + "分钟";
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss **/
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 当前时间 yyyyMMddHHmmss，订单接口的时间戳 **/
	public static String getCurrentTime2() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/** 存储卡是否可用 **/
	public static boolean Issdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 删除目录下的所有文件，目录本身保留 **/
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/** 删除 IMGFILE 下的一个文件 **/
	public static void delOneFile(String name) {
		File f = new File(Const.IMGFILE + name);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 文件或目录的大小
	 * 
	 * @return 以 M 为单位的"0.00"格式，读取失败时返回"false"
	 */
	public static String getFileSize(File file) {
		if (!file.exists()) {
			return "false";
		}
		long size = getSize(file);
		return new DecimalFormat("0.00").format(size / 1024.0 / 1024.0);
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/** 读取本地图片，失败返回 null **/
	public static Bitmap getImg(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 读取本地图片原样解码 **/
	public static Bitmap getImg1(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 读取图片以得到尺寸
	 * 
	 * @param path
	 *            content:// 或 file:// 地址，或文件路径
	 */
	public static Bitmap getBitSize(String path, Context context) {
		if (path.startsWith("content:") || path.startsWith("file:")) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(Uri.parse(path));
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 图片存为 jpg 文件 **/
	public static void saveMyBitmap(String path, Bitmap bitmap) {
		saveMyBitmap2(path, bitmap);
	}

	/** 图片存为 jpg 文件，返回文件路径，失败返回 null **/
	public static String saveMyBitmap2(String path, Bitmap bitmap) {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 图片转成 Base64 文字用于上传 **/
	public static String bitmaptoString(Bitmap bitmap) {
		return android.util.Base64.encodeToString(getimgbyte(bitmap), android.util.Base64.NO_WRAP);
	}

	/** 图片转成 jpg 字节 **/
	public static byte[] getimgbyte(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** 音频文件转成 Base64 文字用于上传，读取失败返回"" **/
	public static String getAudio(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 手机端接口签名，同时记下签名时间 Const.API_TIME **/
	public static String getSign(String apiFlag) {
		Const.API_TIME = String.valueOf(System.currentTimeMillis() / 1000);
		return MD5_Tool.md5(apiFlag + Const.API_TIME + "YOUR_API_SECRET");
	}

	/** 设备标识 **/
	public static String android_userid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 当前版本名 **/
	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/** 从底部滑出显示面板 **/
	public static void open(View view) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	/** 长按文字弹出复制 **/
	public static void longclickDialog(final Activity activity, final String text) {
		new AlertDialog.Builder(activity).setItems(new String[] { "复制" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", text));
				setToast(activity, "已复制");
			}
		}).show();
	}

	/** 某一级别（含其下一级）的酒庄，按级别顺序 **/
	public static List<JiuZhuangDetailInfo> getMingzhuangChildList(Context context, int id) {
		List<JiuZhuangDetailInfo> lists = new ArrayList<JiuZhuangDetailInfo>();
		SQLiteDatabase database = DBOpen2.opendb();
		if (database == null) {
			return lists;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT w.*, l.name FROM winery w, join_level_winery j, level l"
					+ " WHERE w.id = j.winery_id AND j.level_id = l.id AND (l.id = ? OR l.pid = ?)"
					+ " GROUP BY w.id ORDER BY l.queue ASC",
					new String[] { String.valueOf(id), String.valueOf(id) });
			while (cursor.moveToNext()) {
				JiuZhuangDetailInfo info = new JiuZhuangDetailInfo();
				info.setId(cursor.getInt(0));
				info.setFname(cursor.getString(1));
				info.setCname(cursor.getString(2));
				info.setTel(cursor.getString(3));
				info.setUrl(cursor.getString(4));
				info.setAddress(cursor.getString(5));
				info.setAcreage(cursor.getString(6));
				info.setPlant_age(cursor.getString(7));
				info.setDescription(cursor.getString(8));
				info.setContent(cursor.getString(9));
				info.setImg(cursor.getString(10));
				info.setParentNmae(cursor.getString(cursor.getColumnCount() - 1));
				lists.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return lists;
	}
}
