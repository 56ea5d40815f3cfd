/*
 * Links the game to Empire in two directions. Its private static methods wrap each request in a
 * Message for the handler stored by init, and its native methods carry results back. init must run
 * before any posting method, because mHandler stays null until then and obtainMessage would throw
 * NullPointerException. Each payload travels in Message.obj as a String, a DialogMessage or a
 * PayInfo, matching the cast in Empire's handler.
 */
package com.valranex.empire;

import android.os.Handler;
import android.os.Message;

import com.welrafen.game.util.PayInfo;

public class JNIHelper
{
	/**
	 * Shared by every posting method; obtainMessage sets this handler as the target, so
	 * sendToTarget delivers to Empire.
	 */
	private static Handler mHandler;
	public static void init(Handler aHandler)
	{
		mHandler = aHandler;
	}
	private static void showTipDialog(String title, String msg)
	{
		Message message = mHandler.obtainMessage();
		message.what=Empire.SHOW_DIALOG;
		DialogMessage dmsg = new DialogMessage();
		dmsg.title=title;
		dmsg.msg=msg;
		message.obj = dmsg;
		message.sendToTarget();
	}
	
	private static void checkAlipayResult(String o_id, String item_id, String type)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = Empire.CHECK_ALIPAY_RESULT;
		PayInfo paymsg = new PayInfo();
		paymsg.setoId(o_id);
		paymsg.setpId(item_id);
		// type must be a decimal integer; "3" gives size 3, and anything else throws
		// NumberFormatException before a message is posted.
		paymsg.setSize(Integer.parseInt(type));
		msg.obj = paymsg;
		msg.sendToTarget();
	}
	
	public static native void onGameExit();
	public static native void setAlipayResult(String size);
	public static native void setCMCCPurchaseResult(String purchaseCode);
	

	private static void purchaseCoin(String storeUrl)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = PURCHASE_COIN;
		msg.obj = storeUrl;
		msg.sendToTarget();
	}
	private static final int PURCHASE_COIN = 4;
	private static void cmccPurchase(String purchaseCode)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = Empire.CMCC_PURCHASE;
		msg.obj = purchaseCode;
		msg.sendToTarget();
	}
	/**
	 * Only opens Empire's confirmation dialog; the game exits only if the user confirms.
	 */
	private static void cmccGameExit()
	{
		Message msg = mHandler.obtainMessage();
		msg.what = Empire.CMCC_EXIT;
		msg.sendToTarget();
	}
	private static final int EVENT_TRACKER = 20;
	private static void eventTracker(String eventInfo) {
		Message msg = mHandler.obtainMessage();
		msg.what = EVENT_TRACKER;
		msg.obj=eventInfo;
		msg.sendToTarget();
	}
	private static final int VIEW_ENTRY_TRACKER = 21;
	private static void viewStartTracker(String viewName)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = VIEW_ENTRY_TRACKER;
		msg.obj = viewName;
		msg.sendToTarget();
	}
	private static final int VIEW_EXIT_TRACKER = 22;
	private static void viewEndTracker(String viewName)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = VIEW_EXIT_TRACKER;
		msg.obj = viewName;
		msg.sendToTarget();
	}
}
