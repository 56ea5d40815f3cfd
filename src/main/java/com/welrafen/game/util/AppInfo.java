/*
 * Holds plain public fields describing the app build and its device.
 */
package com.welrafen.game.util;

public class AppInfo {
	public String channel;
	public String appName;
	public String appVer;
	public int appVerCode;
	public String imei;
	public String sysVer;
	public String model;
	public String screenSize;

}
