/*
 * Keeps a list of keyword strings in the keywordInfo table of KwDBHelper; each method opens its
 * own connection and closes it before returning. add inserts without checking for duplicates,
 * deleteAll empties the table, and findAll returns the keywords in reverse of the order they were
 * read.
 */
package com.melriNor.sqlmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KwDao {
	private KwDBHelper helper;
	
	public KwDao(Context context) {
		super();
		this.helper = new KwDBHelper(context);
	}
	
	public void add(String keyword){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("keyword", keyword);
		
		db.insert("keywordInfo", null, values);

		db.close();
		
	}
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("keywordInfo", null, null);
		db.close();
		
	}
	public List<String> findAll(){
		SQLiteDatabase db = helper.getReadableDatabase();
		
		List<String> list = new ArrayList<String>();
		
		Cursor cursor = db.query("keywordInfo", new String[]{"keyword"}, null, null, null, null, null);
		
		//moveToNext 如果下一个有值，则返回为true，如果没有值，则返回false
		while(cursor.moveToNext()){
			
			String keyword = cursor.getString(0);
		
			list.add(keyword);
			
		}
		cursor.close();
		
		db.close();
		// Keywords read as a, b, c are returned as c, b, a.
		Collections.reverse(list);
		return list;
	}

}
