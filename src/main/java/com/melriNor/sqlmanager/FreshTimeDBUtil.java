/*
 * Stores and reads the last time data was loaded for each activity name and mode page, using the
 * Fresh table from DatabasesHelper. The public addRecord and findLastTime each open the database
 * into the shared db field, do their work and close it again. The private helpers assume db is
 * already open. addRecord acts as an upsert keyed on the pair of class and mode_page.
 */
package com.melriNor.sqlmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FreshTimeDBUtil {

	private DatabasesHelper helper;
	/**
	 * Set by the open methods and closed by closeDatabase; calling closeDatabase before any open
	 * throws a NullPointerException, because db is still null.
	 */
	private SQLiteDatabase db;

	/** 构造器 */
	public FreshTimeDBUtil(Context ctx) {
		helper = new DatabasesHelper(ctx);
	}

	/** 以只写方式打开数据库 */
	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	/** 以只读方式打开数据库 */
	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	/** 关闭数据库 */
	public void closeDatabase() {
		db.close();
	}
	
	/**
	 * 增加一个新记录
	 * 若已经存在，则仅仅更新其最后加载数据时间
	 * @param clas 当前所处Activity
	 * @param mode_page 当前所处模式
	 * @param lastTime 最后加载数据时间
	 */
	public void addRecord(String clas,String mode_page,String lastTime) {
		openWritableDatabase();
		// Checking first means a repeated call updates the time instead of inserting a second row
		// for the same pair.
		if(!isExitRecord(clas,mode_page)){
		ContentValues values = new ContentValues();
		values.put(DatabasesHelper.CLASS, clas);
		values.put(DatabasesHelper.MODE_PAGE, mode_page);
		values.put(DatabasesHelper.LAST_TIME, lastTime);
		db.insert(DatabasesHelper.TABLE_FRESH, null, values);
		}else{
			updateLastTime(clas, mode_page, lastTime);
		}
		closeDatabase();
	}
	
	/**
	 * 根据activity名，模式页码更新刷新时间
	 * @param clas 所属activity
	 * @param mode_page 当前活跃模式页码
	 * @param newTime 新的更新时间
	 */
	private void updateLastTime(String clas,String mode_page,String newTime){
		ContentValues values = new ContentValues();
		values.put(DatabasesHelper.LAST_TIME, newTime);
		String whereClause = DatabasesHelper.CLASS + "=?" + " and "
				+ DatabasesHelper.MODE_PAGE + "=?";
		String[] whereArgs = { clas,mode_page };
		// Updates every row that matches both values, so any duplicate rows all get the new time.
		db.update(DatabasesHelper.TABLE_FRESH, values, whereClause, whereArgs);
	}
	
	/**
	 * 判断一条记录是否已存在,以class和mode_page为唯一依据
	 * @param clas
	 * @param mode_page
	 * @return
	 */
	private boolean isExitRecord(String clas,String mode_page){
		boolean isExit = false;
		String selection = DatabasesHelper.CLASS + "=?" + " and "
				+ DatabasesHelper.MODE_PAGE + "=?";
		String[] selectionArgs = { clas,mode_page };
		Cursor cursor = db.query(DatabasesHelper.TABLE_FRESH, null, selection, selectionArgs,
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			isExit=true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExit;
	}
	
	/**
	 * 根据activity名和模式页码查询上次加载数据时间
	 * @param clas
	 * @param mode_page
	 * @return
	 */
	public String findLastTime(String clas,String mode_page){
		openWritableDatabase();
		String last_time ="";
		String selection = DatabasesHelper.CLASS + "=?" + " and "
				+ DatabasesHelper.MODE_PAGE + "=?";
		String[] selectionArgs = { clas,mode_page };
		Cursor cursor = db.query(DatabasesHelper.TABLE_FRESH, null, selection, selectionArgs,
				null, null, null);
		// Defaults to the current time in milliseconds as text, so a pair with no row reads as
		// just loaded; a first lookup therefore returns "now".
		last_time = String.valueOf(System.currentTimeMillis());
		 if (cursor != null && cursor.moveToFirst()) {  
			 // Only the first matching row is read.
			 last_time = cursor.getString(cursor.getColumnIndex(DatabasesHelper.LAST_TIME));
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		 closeDatabase();
		return last_time;
	}

}
