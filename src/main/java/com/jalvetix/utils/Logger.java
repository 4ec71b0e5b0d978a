package com.jalvetix.utils;

/**
 * Hands on to com.jalvetix.util.Logger.
 */
public class Logger {

	public static void e(String msg) {
		com.jalvetix.util.Logger.e(msg);
	}
}
