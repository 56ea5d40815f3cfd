/*
 * Receives the product id and size of each order the payment server confirms.
 */
package com.welrafen.game.util;

public interface PayResultListener {
	public void onPayResult(final String pId, final int size);
}
