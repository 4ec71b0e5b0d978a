/*
 * Runs one payment at a time per instance: pay sets mPaying under the instance lock, calls the
 * blocking SecurePayService.pay on a new thread, clears the flag, and then posts the result to the
 * handler.
 */
package com.jalvetix.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.msp.SecurePayService;

/**
 * Hands an Alipay order to the secure payment service off the main thread; its answer comes back
 * to the handler as message what with the result string as obj.
 */
public class MobileSecurePayer {
	private boolean mPaying = false;

	/**
	 * @return false when this payer is still busy with an order, else true
	 */
	public boolean pay(final String orderInfo, final Handler handler, final int what, Activity activity) {
		synchronized (this) {
			if (mPaying) {
				return false;
			}
			mPaying = true;
		}
		new Thread() {
			@Override
			public void run() {
				String result = SecurePayService.pay(orderInfo);
				synchronized (MobileSecurePayer.this) {
					// The flag is cleared before the result is posted, so the handler may start
					// the next payment on this same payer.
					mPaying = false;
				}
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
