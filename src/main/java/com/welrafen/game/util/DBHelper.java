/*
 * Defines the SQLite database "game_db" at version 1 with one table, TABLE_STORE_SCORE. The table
 * has an integer key, order and product id text, an integer size, and count and date text columns.
 * The column-name constants are public so other code can build queries against them.
 */
package com.welrafen.game.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 1;
	private static final String DB_NAME = "game_db";
	public static final String TABLE_STORE_SCORE = "TABLE_STORE_SCORE";
	public static final String ID = "id";
	public static final String OID = "_o_id";
	public static final String PID = "_p_id";
	public static final String SIZE = "_size";
	public static final String COUNT = "_count";
	public static final String DATE = "_date";
	private static final String CREATE_TABLE_INFO = "CREATE TABLE IF NOT EXISTS TABLE_STORE_SCORE ("
			+ ID
			+ " integer primary key, "
			+ OID
			+ " text, "
			+ PID
			+ " text, "
			+ SIZE
			+ " integer, "
			+ COUNT
			+ " text, "
			+ DATE + " text)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The create statement uses IF NOT EXISTS, so an upgrade keeps the existing table, its
		// rows and its columns unchanged.
		onCreate(db);
	}
}
