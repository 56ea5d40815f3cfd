package com.cmcc.billing;

import android.content.Context;

/**
 * Stand-in for China Mobile's (CMCC) billing SDK (not to be had here): it answers every purchase
 * unpaid. Only a test's own call to setPaid may make it answer paid.
 */
public class CmccBilling {
	public interface OnPurchaseListener {
		void onResult(String purchaseCode, boolean paid);
	}

	private static boolean paid = false;

	public static void setPaid(boolean paid) {
		CmccBilling.paid = paid;
	}

	public static void purchase(Context context, String purchaseCode, OnPurchaseListener listener) {
		listener.onResult(purchaseCode, paid);
	}
}
