/*
 * Reads and writes the AddressInfo and KeyInfo tables of HistoryAddressDBHelper. Each method opens
 * its own connection and closes it before returning, so the class keeps no state besides the
 * helper. Inserts never check for duplicates. Deletes match on time, location or key text and
 * remove every matching row. Both find methods turn each row into a map of strings and reverse the
 * list before returning it.
 */
package com.melriNor.sqlmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAddressDao {
	private HistoryAddressDBHelper helper;

	public HistoryAddressDao(Context context) {

		helper = new HistoryAddressDBHelper(context);
	}

	/**
	 * Inserts a new row even if an identical one exists, since nothing here checks first.
	 */
	public void add(String location, String address, String time, String lng, String lat) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("location", location);
		values.put("address", address);
		values.put("time", time);
		values.put("lng", lng);
		values.put("lat", lat);
		db.insert("AddressInfo", null, values);

		db.close();
	}

	public List<Map<String, String>> findAll() {
		SQLiteDatabase db = helper.getReadableDatabase();

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// No ORDER BY is given, so the list starts in whatever order the query returns and is then
		// reversed.
		Cursor cursor = db.query("AddressInfo", new String[] { "location", "address", "time", "lng", "lat" }, null,
				null, null, null, null);

		// moveToNext 如果下一个有值，则返回为true，如果没有值，则返回false
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			String location = cursor.getString(0);
			String address = cursor.getString(1);
			String time = cursor.getString(2);
			String lng = cursor.getString(3);
			String lat = cursor.getString(4);
			map.put("location", location);
			map.put("address", address);
			map.put("time", time);
			map.put("lng", lng);
			map.put("lat", lat);
			list.add(map);

		}
		cursor.close();

		db.close();
		// Reversing puts the last row read first; rows read as A, B, C reach the caller as C, B,
		// A.
		Collections.reverse(list);
		return list;
	}

	/**
	 * Removes every address row whose time equals the argument, not just one.
	 */
	public void delete(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("AddressInfo", "time=?", new String[] { time });

		db.close();
	}

	public void deleteByLocation(String txt_location) {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("AddressInfo", "location=?", new String[] { txt_location });

		db.close();

	}

	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("AddressInfo", null, null);

		db.close();
	}

	public void addKyeInfo(String keyStr, String time) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("keyStr", keyStr);
		values.put("time", time);
		db.insert("KeyInfo", null, values);

		db.close();
	}

	public List<Map<String, String>> findAllKeyInfo() {
		SQLiteDatabase db = helper.getReadableDatabase();

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Cursor cursor = db.query("KeyInfo", new String[] { "keyStr", "time" }, null, null, null, null, null);

		// moveToNext 如果下一个有值，则返回为true，如果没有值，则返回false
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			String time = cursor.getString(1);
			String keyStr = cursor.getString(0);

			// The key text is stored under the map key "key", not the column name keyStr.
			map.put("key", keyStr);
			map.put("time", time);
			list.add(map);

		}
		cursor.close();

		db.close();
		Collections.reverse(list);
		return list;
	}

	public void deleteKeyStr(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("KeyInfo", "time=?", new String[] { time });

		db.close();
	}

	/**
	 * Removes every KeyInfo row with this exact text, which also clears duplicates added by
	 * addKyeInfo.
	 */
	public void deleteKeyStrBykey(String keyStr) {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("KeyInfo", "keyStr=?", new String[] { keyStr });

		db.close();
	}

	public void deleteAllKeyStr() {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete("KeyInfo", null, null);

		db.close();
	}

}
