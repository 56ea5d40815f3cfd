/*
 * Reports app starts and purchases to a log server and fetches update details; each call does its
 * network work on a new thread and returns at once. Both log methods build a content= body of
 * pipe-separated app and device fields and end it with a counter kept in RecorderHelper. onUpdate
 * succeeds only when the reply is exactly "0", and that success resets the counter. Any other
 * reply or error stores the incremented value instead. onCheckAppUpdate stores the server's JSON
 * answer through RecorderHelper.putUpdateInfo for a later getUpdateInfo.
 */
package com.welrafen.game.util;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * comment: Uploads start and purchase logs and checks for app updates. <br>
 * Method List: <br>
 * 1. onAppStart <br>
 * 2. onPurchase <br>
 * 3. onCheckAppUpdate <br>
 * 
 */
public class UpdateLogManager {
	/**
	 * onUpdate posts both kinds of log to LOG_URL, and onCheckAppUpdate posts to VER_URL.
	 */
	private static String LOG_URL = "http://log.example:8080/DK/game/UploadLog";
	private static String VER_URL = "http://log.example:8080/DK/game/CheckVersion";

	private UpdateLogManager() {
	}

	public static final void onAppStart(final Context context, final AppInfo appInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean res = false;

				StringBuffer buffer = new StringBuffer();
				buffer.append("content=");
				buffer.append(appInfo.appName);
				buffer.append("|");
				buffer.append(appInfo.channel);
				buffer.append("|");
				buffer.append(appInfo.imei);
				buffer.append("|");
				buffer.append(appInfo.model);
				buffer.append("|");
				buffer.append(appInfo.sysVer);
				buffer.append("|");
				buffer.append(appInfo.screenSize);
				buffer.append("|");
				buffer.append(appInfo.appVer);
				buffer.append("|");
				// Counts starts not yet reported. After two failed uploads it holds 2, the third
				// start sends 3, and a success resets it to 0.
				int count = RecorderHelper.getInt(context, RecorderHelper.START_TAG, 0);
				count += 1;
				buffer.append(count);
				String content = buffer.toString();
				buffer.delete(0, buffer.length());

				try {
					res = onUpdate(content);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (res) {
					RecorderHelper.putInt(context, RecorderHelper.START_TAG, 0);
				} else {
					RecorderHelper.putInt(context, RecorderHelper.START_TAG, count);
				}
			}
		}).start();
	}

	public static final void onPurchase(final Context context, final AppInfo appInfo, final String priceKey, final String price,
			final boolean isSuccess) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean res = false;

				StringBuffer buffer = new StringBuffer();
				buffer.append("content=");
				buffer.append(appInfo.appName);
				buffer.append("|");
				buffer.append(appInfo.channel);
				buffer.append("|");
				buffer.append(appInfo.imei);
				buffer.append("|");
				buffer.append(appInfo.model);
				buffer.append("|");
				buffer.append(appInfo.sysVer);
				buffer.append("|");
				buffer.append(appInfo.screenSize);
				buffer.append("|");
				buffer.append(appInfo.appVer);
				buffer.append("|");

				// Each price key has its own counter for successful purchases and another for all
				// other purchases, named by the prefix plus priceKey.
				String key = isSuccess ? RecorderHelper.PURCHASE_SUCC_TAG : RecorderHelper.PURCHASE_TAG;
				key += priceKey;

				int count = RecorderHelper.getInt(context, key, 0);
				count += 1;
				String buyInfo = priceKey + ":" + count + "次";
				try {
					// Only this tail is URL-encoded, since it carries a non-ASCII suffix. An
					// encoding error skips the upload and leaves res false, so the incremented
					// count is still saved.
					buffer.append(URLEncoder.encode(buyInfo, "utf-8"));
					String content = buffer.toString();
					buffer.delete(0, buffer.length());

					try {
						res = onUpdate(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (res) {
					RecorderHelper.putInt(context, key, 0);
				} else {
					RecorderHelper.putInt(context, key, count);
				}
			}
		}).start();
	}

	
	public static final void onCheckAppUpdate(final Context context, final String appName, final String channelId, final int currVer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer();
				buffer.append("version=");
				buffer.append(currVer);
				buffer.append("&channel_id=");
				buffer.append(channelId);
				buffer.append("&app_name=");
				buffer.append(appName);

				try {
					String content = buffer.toString();
					buffer.delete(0, buffer.length());
					String res = HttpHelper.getInst().httpPost(VER_URL, content.getBytes("utf-8"));

					if (res != null && res.length() > 0) {
						JSONObject json = new JSONObject(res);

						UpdateInfo updateInfo = new UpdateInfo();
						// getInt and getString throw when a field is missing or of the wrong type,
						// so the outer catch skips a partial reply and nothing is stored.
						updateInfo.force = json.getInt("force") == 1;
						updateInfo.url = json.getString("download_url");
						updateInfo.info = json.getString("update_content");
						try {
							// The version text is parsed first. If that fails, getInt is tried,
							// and its exception also reaches the outer catch.
							updateInfo.ver = Integer.parseInt(json.getString("new_version"));
						} catch (Exception e) {
							updateInfo.ver = json.getInt("new_version");
						}
						
						RecorderHelper.putUpdateInfo(context, updateInfo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Posts content to LOG_URL. A null reply counts as failure, and network errors pass up to the
	 * caller.
	 */
	public static final boolean onUpdate(String content) throws Exception {
		boolean res = false;
		String resCode = HttpHelper.getInst().httpPost(LOG_URL, content.getBytes("utf-8"));
		if (resCode != null && resCode.equals("0")) {
			res = true;
		}
		return res;
	}
	

}
