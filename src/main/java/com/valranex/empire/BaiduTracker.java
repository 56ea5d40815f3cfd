/*
 * Static wrappers that forward analytics events and page views to Baidu's StatService, each
 * reporting under the Context it is given. Empire's handler calls eventTracker, viewStartTracker
 * and viewEndTracker. Those three also write their arguments to the Android log, using the
 * method's name as the tag. The duration, start and end variants pass their arguments straight
 * through without logging.
 */
package com.valranex.empire;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

public class BaiduTracker
{
	public static final void eventTracker(Context context, String eventId, String eventLabel) 
	{
		Log.i("eventTracker", "id:"+eventId+",label:"+eventLabel);
		StatService.onEvent(context, eventId, eventLabel);
	}
	public static final void eventDurationTracker(Context context, String eventId, String eventLabel, long duration) {
		StatService.onEventDuration(context, eventId, eventLabel, duration);
	}
	public static final void eventStartTracker(Context context, String eventId, String eventLabel) 
	{
		StatService.onEventStart(context, eventId,eventLabel);
	}
	public static final void eventEndTracker(Context context, String eventId,String eventLabel) 
	{
		StatService.onEventEnd(context, eventId,eventLabel);
	}
	public static final void viewStartTracker(Context context, String viewName) {
		Log.i("viewStartTracker", "viewName:"+viewName);
		StatService.onPageStart(context, viewName);
	}
	public static final void viewEndTracker(Context context, String viewName) {
		Log.i("viewEndTracker", "viewName:"+viewName);
		StatService.onPageEnd(context, viewName);
	}

}
