/*
 * Prepares storage at startup, then holds state for the whole process that screens read and write
 * through plain getters and setters. onCreate may point the paths in Const at internal storage,
 * creates the image folders, and copies two bundled SQLite databases out of assets when they are
 * missing. Because Android runs Application.onCreate before any activity, these paths and files
 * are in place before screens use them.
 */
package com.melriNor.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.mapapi.BMapManager;
import com.melriNor.manager.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 程序的 Application：页面之间共享的刷新标志、版本信息和图片
 */
public class JiupingApp extends Application {

	/** 百度地图，由用到地图的页面创建 **/
	public static BMapManager mBMapMan = null;

	/** 是否有新版本 **/
	public boolean isVerNew = false;
	private String ver;
	private String version;
	private String urlstr;
	private String description;
	/** 没有正在下载的安装包 **/
	private boolean updataend = true;

	/** 各页面的刷新标志，首次进入时需要加载的为 true **/
	private boolean personalFresh = true;
	private boolean gouwuFresh = true;
	private boolean shopCommetnListFresh = false;
	private boolean writeShopCommetnFresh = false;
	private boolean guideGalleryTag = false;

	/** 扫码页之间传递的图片和入口 **/
	private Bitmap bitmap;
	private String saomaResource;

	/** 写酒评的图片 **/
	private List<Bitmap> img_list_bitmap = new ArrayList<Bitmap>();
	private int writeTestnote_imgNum = -1;
	/** 酒款详情页的酒评 **/
	private List<Map<String, String>> list_jiuping;

	@Override
	public void onCreate() {
		super.onCreate();
		// Without mounted external storage, images move to the internal cache dir and the
		// databases to the internal files dir; otherwise the defaults already in Const are kept.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Const.IMGFILE = getCacheDir() + "/";
			// Not in the cache folder: the more tab's clear cache empties it, and these hold drafts and wine data.
			Const.DBFILE1 = getFilesDir() + "/GrandCru1.sqlite";
			Const.DBFILE2 = getFilesDir() + "/GrandCru2.sqlite";
		}
		// Runs on every launch, and mkdirs does nothing for folders that already exist; the
		// "cache/" folder is the one ImageLoader writes to when storage is mounted.
		new File(Const.IMGFILE + "big/").mkdirs();
		new File(Const.IMGFILE + "cache/").mkdirs();
		new File(Const.IMGFILE + "sound/").mkdirs();
		// The copies run on the main thread during startup, but they only do work on the first
		// launch or after a database file has been removed.
		copyDb("GrandCru1.sqlite", Const.DBFILE1);
		copyDb("GrandCru2.sqlite", Const.DBFILE2);
	}

	/** 预置的数据库不存在时从 assets 复制过去 **/
	private void copyDb(String asset, String path) {
		// An existing file is never overwritten, so a newer bundled database does not replace one
		// that was copied earlier.
		File file = new File(path);
		if (file.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getAssets().open(asset);
			// Opening the output creates the target file, or truncates it if it exists.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy deletes the partial file, so the next launch copies again instead of
			// finding a truncated database.
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void setVerNew(boolean isVerNew) {
		this.isVerNew = isVerNew;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrlstr() {
		return urlstr;
	}

	public void setUrlstr(String urlstr) {
		this.urlstr = urlstr;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUpdataend() {
		return updataend;
	}

	public void setUpdataend(boolean updataend) {
		this.updataend = updataend;
	}

	public boolean getIsPersonalFresh() {
		return personalFresh;
	}

	public void setPersonalFresh(boolean personalFresh) {
		this.personalFresh = personalFresh;
	}

	public boolean isGouwuFresh() {
		return gouwuFresh;
	}

	public void setGouwuFresh(boolean gouwuFresh) {
		this.gouwuFresh = gouwuFresh;
	}

	public boolean isShopCommetnListFresh() {
		return shopCommetnListFresh;
	}

	public void setShopCommetnListFresh(boolean shopCommetnListFresh) {
		this.shopCommetnListFresh = shopCommetnListFresh;
	}

	public boolean isWriteShopCommetnFresh() {
		return writeShopCommetnFresh;
	}

	public void setWriteShopCommetnFresh(boolean writeShopCommetnFresh) {
		this.writeShopCommetnFresh = writeShopCommetnFresh;
	}

	public void setGuideGalleryTag(boolean guideGalleryTag) {
		this.guideGalleryTag = guideGalleryTag;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Stores the reference itself, so the bitmap stays reachable for as long as the Application
	 * holds it, until it is replaced or set to null.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getSaomaResource() {
		return saomaResource;
	}

	public void setSaomaResource(String saomaResource) {
		this.saomaResource = saomaResource;
	}

	/**
	 * Returns the live list, so adding or removing items changes the shared state every screen
	 * sees.
	 */
	public List<Bitmap> getImg_list_bitmap() {
		return img_list_bitmap;
	}

	/**
	 * Replaces the whole list reference; passing null makes later getImg_list_bitmap calls return
	 * null.
	 */
	public void setImg_list_bitmap(List<Bitmap> img_list_bitmap) {
		this.img_list_bitmap = img_list_bitmap;
	}

	public int getWriteTestnote_imgNum() {
		return writeTestnote_imgNum;
	}

	public void setWriteTestnote_imgNum(int writeTestnote_imgNum) {
		this.writeTestnote_imgNum = writeTestnote_imgNum;
	}

	/**
	 * Null until setList_jiuping has been called.
	 */
	public List<Map<String, String>> getList_jiuping() {
		return list_jiuping;
	}

	public void setList_jiuping(List<Map<String, String>> list_jiuping) {
		this.list_jiuping = list_jiuping;
	}
}
