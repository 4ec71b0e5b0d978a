package com.jalvetix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the helpers keep between runs (such as the train station data version), in the
 * app's shared preferences. MatrixApplication calls init() once at start.
 */
public class Preference {

	private static final String PREF_NAME = "jalvetix_pref";

	private static SharedPreferences sPreferences;

	public static void init(Context context) {
		sPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/** The stored number, 0 when none was stored. */
	public static int getInt(String key) {
		return sPreferences.getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		sPreferences.edit().putInt(key, value).commit();
	}
}
