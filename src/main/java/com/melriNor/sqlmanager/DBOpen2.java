/*
 * Opens a SQLite file through one synchronized static method and keeps it in a shared static field
 * that close() later closes. With external storage mounted, the file sits in a fixed folder there;
 * otherwise it is at Const.DBFILE2.
 */
package com.melriNor.sqlmanager;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melriNor.manager.Const;

import java.io.File;

public class DBOpen2 {
	static SQLiteDatabase database;

	public synchronized static SQLiteDatabase opendb() {
		try {
			boolean write = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if (write) {
				database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().toString()
						+ "/come.eswine/PublicWine/GrandCru2.sqlite", null);
			} else {
				database = SQLiteDatabase.openOrCreateDatabase(Const.DBFILE2, null);
			}
		} catch (Exception e) {
			if (new File(Const.DBFILE2).exists()) {
				new File(Const.DBFILE2).delete();
				new File(Const.DBFILE2);
			} else {
				new File(Const.DBFILE2);
			}

		}
		// If opening threw, this returns whatever the field held before, which is null if no open
		// has ever succeeded.
		return database;
	}

	public static void close() {
		database.close();
	}

}
