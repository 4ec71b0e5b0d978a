package com.jalvetix.train.util;

/**
 * Hands on to com.jalvetix.util.Logger.
 */
public class Logger {

	public static void w(String msg) {
		com.jalvetix.util.Logger.w(msg);
	}

	public static void e(String msg) {
		com.jalvetix.util.Logger.e(msg);
	}
}
