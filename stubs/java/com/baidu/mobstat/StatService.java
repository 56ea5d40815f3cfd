/*
 * Each method only writes its arguments to the Android log under the tag StatService, where tests
 * read them back.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's analytics SDK (not served): each call writes what it received to the
 * Android log under the tag StatService.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent id:" + eventId + ",label:" + label);
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
		Log.i(TAG, "onEventDuration id:" + eventId + ",label:" + label + ",duration:" + duration);
	}

	public static void onEventStart(Context context, String eventId, String label) {
		Log.i(TAG, "onEventStart id:" + eventId + ",label:" + label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Log.i(TAG, "onEventEnd id:" + eventId + ",label:" + label);
	}

	public static void onPageStart(Context context, String pageName) {
		Log.i(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.i(TAG, "onPageEnd " + pageName);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
