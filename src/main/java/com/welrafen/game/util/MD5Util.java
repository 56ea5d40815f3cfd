package com.welrafen.game.util;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * Lower-case hex MD5 of origin's bytes in charsetName; null when either is not available.
	 */
	public static String MD5Encode(String origin, String charsetName) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetName));
			StringBuffer buffer = new StringBuffer();
			for (byte b : digest) {
				buffer.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
