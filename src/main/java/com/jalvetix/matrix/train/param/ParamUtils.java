/*
 * Starts every agent form with a fresh PairSet; a null or empty uid is left out entirely rather
 * than sent blank.
 */
package com.jalvetix.matrix.train.param;

import com.jalvetix.core.PairSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Parameters every agent form starts with. The partner and client parameters already ride on each
 * URL (Request's basic params), so the form starts empty, with the user id when one is given.
 */
public class ParamUtils {

	public static PairSet getCommonParams(String uid) {
		PairSet params = new PairSet();
		if (StringUtils.isNotEmpty(uid)) {
			params.put("uid", uid);
		}
		return params;
	}
}
