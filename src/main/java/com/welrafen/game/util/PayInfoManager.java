/*
 * Keeps a queue of purchase orders in a SQLite table and polls a payment server until each order
 * is confirmed or its checks run out. A caller registers a PayResultListener, then calls
 * checkPayResult(orderId, pId, size) after each purchase. That stores a row with five remaining
 * checks and schedules doCheck on the handler. doCheck runs one pass on a background thread: it
 * posts each order, reads the XML reply, and calls updateInfo to lower the row's count or delete
 * it. The pass then reschedules itself every 60 seconds until onExit removes the pending message.
 * The running flag and the infos list are shared between the handler thread and the worker.
 */
package com.welrafen.game.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class PayInfoManager {
	private static final String URL_PURCHASE_RESULT = "http://pay.example:8080/PaySdk/api/QueryOrderResult";
	private static final String CONTRACTOR_ID = "YOUR_CONTRACTOR_ID";
	private static final String SIGNED_KEY = "YOUR_SIGNED_KEY";

	/**
	 * Poll interval in milliseconds. The first check after setResultListener waits CHECK_TIME / 20
	 * = 3000 ms, and the first after a new order waits CHECK_TIME / 300 = 200 ms.
	 */
	private static final int CHECK_TIME = 60000;
	private static final int MSG_CHECK_RESULT = 10;
	private static final int MSG_PAY_RESULT = 11;
	private static final int MSG_START_CHECK = 12;

	/**
	 * Checks granted to each new order. updateInfo lowers the count by one per check and deletes
	 * the row when it would reach 0, so an unconfirmed order goes 5→4→3→2→1 and is then deleted.
	 */
	private static final int MAX_CHECK_COUNT = 5;

	private static PayInfoManager instance = null;
	private PayResultListener resultListener;
	private ArrayList<PayInfo> infos;
	/**
	 * True while a doCheck worker runs. doCheck starts nothing while it is set, and the worker
	 * leaves its loop once it is cleared.
	 */
	private boolean running = false;
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that first calls
	 * getInstance, and onPayResult runs on that thread rather than on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_RESULT:
				doCheck();
				break;
			case MSG_PAY_RESULT:
				PayInfo payInfo = (PayInfo) msg.obj;
				resultListener.onPayResult(payInfo.getpId(), payInfo.getSize());
				break;
			}
		}
	};

	private PayInfoManager() {
	}

	public static PayInfoManager getInstance() {
		if (instance == null) {
			instance = new PayInfoManager();
		}
		return instance;
	}

	/**
	 * Starts the polling loop 3000 ms after registration, so rows left in the table from an
	 * earlier run are checked again.
	 */
	public void setResultListener(PayResultListener resultListener) {
		this.resultListener = resultListener;
		handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, CHECK_TIME / 20);
	}

	public void checkPayResult(String orderId, String pId, int size) {
		// Clearing running makes a worker already in its loop stop after its current order.
		// Removing the queued check keeps only the 200 ms check below pending.
		running = false;
		if (handler.hasMessages(MSG_CHECK_RESULT)) {
			handler.removeMessages(MSG_CHECK_RESULT);
		}
		PayInfo info = new PayInfo();
		info.setoId(orderId);
		info.setCount(MAX_CHECK_COUNT);
		info.setpId(pId);
		info.setSize(size);
		info.setDateStr(getCurrDateText());
		insertPayInfo(info);

		handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT,CHECK_TIME / 300);
	}

	public void onExit() {
		running = false;
		if (handler.hasMessages(MSG_CHECK_RESULT)) {
			handler.removeMessages(MSG_CHECK_RESULT);
		}
	}

	/**
	 * Each call runs one pass over all stored orders on a new thread. While a pass is running the
	 * call does nothing, since that worker schedules the next check itself.
	 */
	private void doCheck() {
		if (!running) {
			running = true;
			new Thread() {
				public void run() {
					infos = queryInfos();

					/** If there are purchase orders, check their results */
					if (infos != null && infos.size() > 0) {
						for (PayInfo payInfo : infos) {
							try {
								checkPayResult(payInfo);
							} catch (Exception e) {
							}
							// updateInfo reloads infos after each order, so the loop stops once
							// the table is empty or running has been cleared. The for-each keeps
							// iterating the list it started with.
							if ((infos == null || infos.size() < 1) || !running) {
								break;
							}
						}
					}
					
					running = false;
					// Rescheduling after every pass keeps the 60-second polling going, even when
					// the table was empty.
					handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, CHECK_TIME);
				}
			}.start();
		}
	}

	/**
	 * Posts orderId, bargainorId and sign as a form body. The order counts as paid only when the
	 * first attribute of the first result element and the second attribute of the first order
	 * element both equal "0".
	 */
	private void checkPayResult(PayInfo payInfo) {
		String tmpsign = payInfo.getoId() + CONTRACTOR_ID + SIGNED_KEY;
		String sign = MD5Util.MD5Encode(tmpsign, "utf-8");
		StringBuffer buffer = new StringBuffer();
		buffer.append("orderId=");
		buffer.append(payInfo.getoId());
		buffer.append("&");
		buffer.append("bargainorId=");
		buffer.append(CONTRACTOR_ID);
		buffer.append("&");
		buffer.append("sign=");
		buffer.append(sign);
		String params = buffer.toString();

		try {
			String result = HttpHelper.getInst().httpPost(URL_PURCHASE_RESULT, params.getBytes("utf-8"));

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// Reject DTDs so the response cannot pull in external entities
			try {
				dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			dbfactory.setExpandEntityReferences(false);
			DocumentBuilder db = dbfactory.newDocumentBuilder();
			Document dom = db.parse(new ByteArrayInputStream(result.getBytes("utf-8")));
			Element root = dom.getDocumentElement();
			NamedNodeMap resultAttributes = root.getElementsByTagName("result").item(0).getAttributes();
			String resultCode = resultAttributes.item(0).getNodeValue();
			NamedNodeMap orderAttributes = root.getElementsByTagName("order").item(0).getAttributes();
			String orderCode = orderAttributes.item(1).getNodeValue();

			if (resultCode.equals("0") && orderCode.equals("0")) {
				// A count of 0 makes updateInfo compute -1 and delete the row, so a confirmed
				// order is reported only once.
				payInfo.setCount(0);

				Message msg = new Message();
				msg.what = MSG_PAY_RESULT;
				msg.obj = payInfo;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateInfo(payInfo);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	private int insertPayInfo(PayInfo payInfo) {
		SQLiteDatabase db = DBUtil.getInstance().openDatabase();
		Long rowId = db.insert(DBHelper.TABLE_STORE_SCORE, DBHelper.ID, createValues(payInfo));
		DBUtil.getInstance().closeDatabase();
		return rowId.intValue();
	}

	private void updateInfo(PayInfo payInfo) {
		// queryPayInfoByoId searches infos, so the list is reloaded here when it is empty.
		if (infos == null || infos.size() < 1) {
			infos = queryInfos();
		}
		
		PayInfo storedPayInfo = queryPayInfoByoId(payInfo.getoId());
		if (storedPayInfo == null) {
			insertPayInfo(payInfo);
		} else {
			SQLiteDatabase db = DBUtil.getInstance().openDatabase();
			// The decrement uses the count carried by the passed object, not the count in the
			// stored row.
			int count = payInfo.getCount() - 1;

			String[] whereArgs = { payInfo.getoId() };
			String whereClause = "_o_id=?";

			if (count <= 0) {
				db.delete(DBHelper.TABLE_STORE_SCORE, whereClause, whereArgs);
			} else {
				payInfo.setCount(count);
				ContentValues cv = new ContentValues();
				cv.put(DBHelper.COUNT, count);
				db.update(DBHelper.TABLE_STORE_SCORE, cv, whereClause, whereArgs);
			}

			DBUtil.getInstance().closeDatabase();
		}
		infos = queryInfos();
	}

	/**
	 * Linear search of infos by order id; returns null when no entry matches.
	 */
	private PayInfo queryPayInfoByoId(String oId) {
		PayInfo payInfo = null;
		for (PayInfo payinfo : infos) {
			try {
				if (oId.equals(payinfo.getoId())) {
					payInfo = payinfo;
					break;
				}
			} catch (Exception e) {
			}
		}
		return payInfo;
	}

	/**
	 * Loads rows ordered by id. Returns null rather than an empty list when the table is empty,
	 * and stops at the first row whose order-id column is null.
	 */
	private ArrayList<PayInfo> queryInfos() {
		ArrayList<PayInfo> infos = null;
		SQLiteDatabase db = DBUtil.getInstance().openDatabase();
		Cursor cursor;

		cursor = db.query(DBHelper.TABLE_STORE_SCORE, null, null, null, null, null, "id ASC");

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				infos = new ArrayList<PayInfo>();
				while (!cursor.isAfterLast() && cursor.getString(1) != null) {
					infos.add(createPayInfo(cursor));
					cursor.moveToNext();
				}
			}

			cursor.close();
			DBUtil.getInstance().closeDatabase();
		}

		return infos;
	}

	private ContentValues createValues(PayInfo c) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.OID, c.getoId());
		values.put(DBHelper.PID, c.getpId());
		values.put(DBHelper.SIZE, c.getSize());
		values.put(DBHelper.COUNT, c.getCount());
		values.put(DBHelper.DATE, c.getDateStr());
		return values;
	}

	/**
	 * Columns 0 to 5 are read as id, order id, product id, size, count and date, so they must
	 * follow the table's column order. A null order id yields null.
	 */
	private PayInfo createPayInfo(Cursor cursor) {
		PayInfo info = null;
		if (cursor != null && !cursor.isNull(1)) {
			info = new PayInfo();
			info.setId(cursor.getInt(0));
			info.setoId(cursor.getString(1));
			info.setpId(cursor.getString(2));
			info.setSize(cursor.getInt(3));
			info.setCount(cursor.getInt(4));
			info.setDateStr(cursor.getString(5));
		}
		return info;
	}

	/**
	 * The timestamp uses GMT+08:00. hh is the 12-hour field, so a clock time of 15:04:05 ends the
	 * text with 03-04-05.
	 */
	private String getCurrDateText() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
		TimeZone zone = TimeZone.getTimeZone("GMT+08:00");
		df.setTimeZone(zone);
		return df.format(Calendar.getInstance().getTime());
	}
}
