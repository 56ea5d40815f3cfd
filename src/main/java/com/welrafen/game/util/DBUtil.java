package com.welrafen.game.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Shared access to DBHelper's database. The main thread and PayInfoManager's checking thread both
 * open and close it, so it stays open while any caller still holds it.
 */
public class DBUtil {
	private static DBUtil instance = null;
	private DBHelper helper;
	private SQLiteDatabase database;
	private int openCount = 0;

	private DBUtil() {
	}

	public static synchronized DBUtil getInstance() {
		if (instance == null) {
			instance = new DBUtil();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		helper = new DBHelper(context);
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCount == 0) {
			database = helper.getWritableDatabase();
		}
		openCount++;
		return database;
	}

	public synchronized void closeDatabase() {
		openCount--;
		if (openCount == 0) {
			database.close();
		}
	}
}
