/*
 * Defines the Fresh table, which records the last time data was loaded for each activity name and
 * mode page. The helper creates it in fresh_db.db the first time it opens that database.
 */
package com.melriNor.sqlmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 创建数据库表 */
public class DatabasesHelper extends SQLiteOpenHelper {

	/** 数据库和数据库表常量 */
	public static final String DB_NAME = "fresh_db.db";// 数据库名
	public static final String TABLE_FRESH = "Fresh";// 要操作的表
	public static final String _ID = "_ID";// 表的id（主键且自增）
	public static final String CLASS = "class";// 表的class列（所属activity）
	public static final String MODE_PAGE = "mode_page";//表的mode_page（当前模式或菜单项）
	public static final String LAST_TIME = "last_time";// 表的last_time列（最后一次加载数据的时间）
	public static final String REMAIN = "REMAIN";

	/**
	 * Android compares this with the version stored in the file; a higher number makes it call
	 * onUpgrade with the old and new numbers.
	 */
	public static final int VERSION = 1;// 数据库版本

	/**
	 * Every column except the key is VARCHAR, so times are stored and compared as text.
	 */
	private final String CREATE_TABLE_FRESH = "CREATE TABLE " + TABLE_FRESH + "("
			+ _ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, "
			+ CLASS + " VARCHAR,"
			+ MODE_PAGE + " VARCHAR, "
			+ LAST_TIME + " VARCHAR)";

	/** 构造器 */
	public DatabasesHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/** 创建表 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_FRESH);
	}

	/** 更新表 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
