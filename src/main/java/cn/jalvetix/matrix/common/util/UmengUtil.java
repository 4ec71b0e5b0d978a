/*
 * Thin static wrappers that pass page sessions and events straight to MobclickAgent, so screens
 * call only this class. Call onResume and onPause from the matching lifecycle methods of each
 * screen. Pair onEventBegin with onEventEnd, using the same event id, to time an event.
 */
package cn.jalvetix.matrix.common.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The app's one door to Umeng analytics: page sessions and events go on to MobclickAgent.
 */
public class UmengUtil {

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> labels) {
		MobclickAgent.onEvent(context, eventId, labels);
	}

	public static void onEventBegin(Context context, String eventId) {
		MobclickAgent.onEventBegin(context, eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		MobclickAgent.onEventEnd(context, eventId);
	}
}
