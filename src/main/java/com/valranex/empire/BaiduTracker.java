package com.valranex.empire;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

/**
 * Static wrappers over StatService. Only eventTracker and the two view trackers also write their
 * arguments to logcat before forwarding.
 */
public class BaiduTracker
{
	public static final void eventTracker(Context content, String eventId, String eventLabel) 
	{
		Log.i("eventTracker", "id:"+eventId+",label:"+eventLabel);
		StatService.onEvent(content, eventId, eventLabel);
	}
	/**
	 * duration is handed to StatService unchanged; no unit conversion happens here.
	 */
	public static final void eventDurationTracker(Context content, String eventId, String eventLabel, long duration) {
		StatService.onEventDuration(content, eventId, eventLabel, duration);
	}
	public static final void eventStartTracker(Context content, String eventId, String eventLabel) 
	{
		StatService.onEventStart(content, eventId,eventLabel);
	}
	public static final void eventEndTracker(Context content, String eventId,String eventLabel) 
	{
		StatService.onEventEnd(content, eventId,eventLabel);
	}
	public static final void viewStartTracker(Context content, String viewName) {
		Log.i("viewStartTracker", "viewName:"+viewName);
		StatService.onPageStart(content, viewName);
	}
	public static final void viewEndTracker(Context content, String viewName) {
		Log.i("viewEndTracker", "viewName:"+viewName);
		StatService.onPageEnd(content, viewName);
	}

}
