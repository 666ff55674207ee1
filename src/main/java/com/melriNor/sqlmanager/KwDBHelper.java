/*
 * Creates kwforysd.db at version 1 with a single keywordInfo table holding an auto-numbered id and
 * a keyword string.
 */
package com.melriNor.sqlmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KwDBHelper extends SQLiteOpenHelper {

	public KwDBHelper(Context context) {
		super(context, "kwforysd.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table keywordInfo(_id integer primary key autoincrement,keyword varchar(255))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
