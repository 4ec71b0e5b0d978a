package com.jalvetix.util;

import android.util.Log;

/**
 * The helpers' logger: one fixed tag, message only. com.jalvetix.utils.Logger and
 * com.jalvetix.train.util.Logger hand on to this class.
 */
public class Logger {

	private static final String TAG = "jalvetix";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
