package com.welrafen.game.util;

/**
 * One order in TABLE_STORE_SCORE: oId is the order id, pId the item id, size the type handed to the
 * game, count the checks left.
 */
public class PayInfo {
	private int id;
	private String oId;
	private String pId;
	private int size;
	private int count;
	private String dateStr;

	public void setId(int id) {
		this.id = id;
	}

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
}
