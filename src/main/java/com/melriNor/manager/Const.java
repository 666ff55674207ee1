/*
 * Global constants plus mutable static state shared across pages: API token parts, the exit
 * broadcast action, local file paths, screen size, location results, panel and share flags, and
 * push message fields. All of these are plain public statics that any class can reassign at any
 * time.
 */
package com.melriNor.manager;

import android.os.Environment;

import com.melriNor.ui.testnote.add.feel.BtnListener;

/**
 * 全局常量与运行时共享的静态数据
 */
public class Const {

	/** 接口授权参数 **/
	public static String access_token = "YOUR_ACCESS_TOKEN";
	public static String token_secret = "YOUR_TOKEN_SECRET";
	public static String API_TIME = "";
	/** 拼在方法名后面的授权参数串 **/
	public static String token = "&access_token=" + access_token + "&token_secret=" + token_secret;

	/** 退出程序的广播，BaseActivity 收到后关闭自己 **/
	public static String ACTION = "com.eswine.EXIT_APP";

	/** 本地文件目录（以"/"结尾），及两个预置数据库的路径；没有存储卡时 JiupingApp 改到缓存目录 **/
	public static String IMGFILE = Environment.getExternalStorageDirectory().toString() + "/come.eswine/PublicWine/";
	/**
	 * These are also fixed at class load from IMGFILE, so reassigning IMGFILE later leaves both
	 * paths pointing at the old directory.
	 */
	public static String DBFILE1 = IMGFILE + "GrandCru1.sqlite";
	public static String DBFILE2 = IMGFILE + "GrandCru2.sqlite";

	/** 屏幕宽高 **/
	public static int SCREEN_WEITH = 0;
	/**
	 * Both values stay 0 until assigned, so any size-based layout math must run after they are
	 * set.
	 */
	public static int SCREEN_HEIGHT = 0;

	/** 定位结果 **/
	public static double latitude = 0;
	public static double longitude = 0;
	public static String locate_city = "";
	public static String locate_province = "";
	public static boolean isFirstToNearBy = true;
	/** 附近页的距离和排序选项，-1 表示还没选过 **/
	public static int distance_choice = -1;
	public static int sort_choice = 0;

	/** 拍照来源：1 写酒评，2 评论 **/
	public static int FALG_IMG = 1;
	public static int falg = 0;
	/** 评论页是否在为新酒评写内容 **/
	public static boolean falg_new = false;
	/** 表情和感觉面板的回调 **/
	public static BtnListener btnlister = null;
	/** 表情代码，下标即表情编号 **/
	public static String[] imgs = new String[105];
	static {
		// The codes are numbered from 1: imgs[0] is "[表情1]" and imgs[104] is "[表情105]".
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = "[表情" + (i + 1) + "]";
		}
	}

	public static boolean isTestnote_refresh = false;
	public static boolean isLogin = false;
	/** 扫码记录所属的用户 **/
	public static String uid = "";

	/** 分享内容 **/
	public static String SHARE_TYPE = "";
	public static String SHATR_TID = "";
	public static String SHATR_WINE_TEXT = "";
	/** 微信分享：1 好友，2 朋友圈 **/
	public static int wx_type = 0;

	/** 推送消息 **/
	public static String ACTION_Intent = "";
	public static String EXTRA_MESSAGE = "";
	public static String RESPONSE_METHOD = "";
	public static int RESPONSE_ERRCODE = 0;
	public static String RESPONSE_CONTENT = "";
	public static String title = "";
	public static String content = "";
}
