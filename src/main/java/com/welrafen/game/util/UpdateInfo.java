package com.welrafen.game.util;

/**
 * Plain public-field holder for the newest version the server offers.
 */
public class UpdateInfo {
	public boolean force;
	public String info;
	public String url;
	public int ver;

}
