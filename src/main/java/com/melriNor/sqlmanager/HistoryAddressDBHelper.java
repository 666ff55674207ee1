/*
 * Creates historyAddress.db at version 1 with two tables: AddressInfo for saved places with text
 * coordinates and a time, and KeyInfo for search keys with a time.
 */
package com.melriNor.sqlmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryAddressDBHelper extends SQLiteOpenHelper {

	public HistoryAddressDBHelper(Context context) {
		super(context, "historyAddress.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Coordinates are stored as varchar, so callers pass them in and read them back as
		// strings.
		db.execSQL(
				"create table AddressInfo(_id integer primary key autoincrement,location varchar(255),"
						+ "address varchar(255), time varchar(50),lng varchar(20),lat varchar(20))");

		db.execSQL(
				"create table KeyInfo(_id integer primary key autoincrement,keyStr varchar(255),"
						+ "time varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
