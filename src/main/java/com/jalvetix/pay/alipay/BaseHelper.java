/*
 * Static helpers with no shared state: one reads a stream fully into a String, and the others open
 * a progress dialog or an alert with a single confirm button.
 */
package com.jalvetix.pay.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers of the Alipay glue, also used by the network managers to read replies.
 */
public class BaseHelper {

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Reading in 8192-byte chunks and decoding only once at the end keeps multi-byte UTF-8
			// characters whole, even when a chunk boundary splits one.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		return showProgress(context, title, message, indeterminate, cancelable, null);
	}

	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener listener) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, listener);
	}

	public static void showDialog(Activity context, String title, String message, int icon) {
		// The confirm button has a null listener, so tapping it only dismisses the dialog; call
		// this on the UI thread.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
