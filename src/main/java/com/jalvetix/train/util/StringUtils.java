package com.jalvetix.train.util;

import java.io.InputStream;

/**
 * Hands on to cn.jalvetix.matrix.common.util.StringUtils.
 */
public class StringUtils {

	public static int compareVersion(String version1, String version2) {
		return cn.jalvetix.matrix.common.util.StringUtils.compareVersion(version1, version2);
	}

	public static boolean isTextEmpty(String text) {
		return cn.jalvetix.matrix.common.util.StringUtils.isTextEmpty(text);
	}

	public static String server_encrypt(String text) {
		return cn.jalvetix.matrix.common.util.StringUtils.server_encrypt(text);
	}

	public static String streamToString(InputStream in) {
		return cn.jalvetix.matrix.common.util.StringUtils.streamToString(in);
	}

	public static byte[] streamToByteArray(InputStream in) {
		return cn.jalvetix.matrix.common.util.StringUtils.streamToByteArray(in);
	}
}
