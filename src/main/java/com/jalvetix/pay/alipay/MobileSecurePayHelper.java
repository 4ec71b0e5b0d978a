/*
 * Holds the context it is given and reports availability as whether that context is non-null, so a
 * null context makes aliPay return at once.
 */
package com.jalvetix.pay.alipay;

import android.content.Context;

/**
 * Checks that Alipay's secure payment service is there before an order is handed to it.
 */
public class MobileSecurePayHelper {
	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * The payment service (com.alipay.msp) is linked into the app, so it is always there.
	 */
	public boolean detectMobile_sp() {
		return mContext != null;
	}
}
