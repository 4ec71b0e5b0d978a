package com.jalvetix.train.util;

/**
 * Hands on to cn.jalvetix.matrix.common.util.LogUtils.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		cn.jalvetix.matrix.common.util.LogUtils.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		cn.jalvetix.matrix.common.util.LogUtils.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		cn.jalvetix.matrix.common.util.LogUtils.i(tag, msg);
	}
}
