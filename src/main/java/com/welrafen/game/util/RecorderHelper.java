/*
 * Stores small values for the game in one private SharedPreferences file. Each typed put opens the
 * file and calls commit, which writes before returning. Each get returns the given default when
 * the key is absent. The four update keys are read and written together through getUpdateInfo and
 * putUpdateInfo, and UpdateLogManager uses the counter keys.
 */
package com.welrafen.game.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RecorderHelper {
	/**
	 * Every helper reads and writes this one file, so keys must be distinct across all stored
	 * settings.
	 */
	private static final String PREFERENCE_NAME = "com_welrafen_game.airstrike";
	
	/** Launch and purchase counter keys */
	public static final String START_TAG = "key000";
	/**
	 * PURCHASE_TAG and PURCHASE_SUCC_TAG are prefixes that UpdateLogManager joins to a price key,
	 * so priceKey "p1" gives the counters "keyp1" and "key0p1".
	 */
	public static final String PURCHASE_TAG = "key";
	public static final String PURCHASE_SUCC_TAG = "key0";
	
	public static final String LOGIN_PWD = "key010";
	
	/** Stored update info keys */
	private static final String NEW_VER_URL = "key_000";
	private static final String NEW_VER_INFO = "key_001";
	private static final String NEW_VER = "key_002";
	private static final String NEW_VER_FORCE = "key_003";
	
	
	public static void putBoolean(Context context, String key, boolean val) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit blocks until the value is written, and UpdateLogManager calls these helpers from
		// its worker threads.
		preferences.edit().putBoolean(key, val).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defVal) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defVal);
	}

	public static void putInt(Context context, String key, int val) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt(key, val).commit();
	}

	public static int getInt(Context context, String key, int defVal) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, defVal);
	}

	public static void putString(Context context, String key, String val) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(key, val).commit();
	}

	public static String getString(Context context, String key, String defVal) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, defVal);
	}

	public static void putLong(Context context, String key, long val) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putLong(key, val).commit();
	}

	public static long getLong(Context context, String key, long defVal) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(key, defVal);
	}
	
	/*****************************************************************************************************/
	
	public static UpdateInfo getUpdateInfo(Context context) {
		// Returns null unless both the URL and the description are non-empty. When they are, a
		// missing force flag reads as true and a missing version reads as 1.
		UpdateInfo updateInfo = null;
		String url = getString(context, NEW_VER_URL, null);
		if (url != null && url.length() >= 1) {
			String info = getString(context, NEW_VER_INFO, null);
			if(info != null && info.length() >= 1) {
				boolean force =  getBoolean(context, NEW_VER_FORCE, true);
				int ver = getInt(context, NEW_VER, 1);
				updateInfo = new UpdateInfo();
				updateInfo.force = force;
				updateInfo.info = info;
				updateInfo.url = url;
				updateInfo.ver = ver;
			}
		}
		return updateInfo;
	}
	
	public static void putUpdateInfo(Context context, UpdateInfo updateInfo) {
		// A null argument writes empty strings and default values instead of removing the keys,
		// and getUpdateInfo then treats those empty strings as no update.
		if(updateInfo == null) {
			putInt(context, NEW_VER, 1);
			putBoolean(context, NEW_VER_FORCE, true);
			putString(context, NEW_VER_INFO, "");
			putString(context, NEW_VER_URL, "");
		} else {
			putInt(context, NEW_VER, updateInfo.ver);
			putBoolean(context, NEW_VER_FORCE, updateInfo.force);
			putString(context, NEW_VER_INFO, updateInfo.info);
			putString(context, NEW_VER_URL, updateInfo.url);
		}
	}
	/*****************************************************************************************************/
}
