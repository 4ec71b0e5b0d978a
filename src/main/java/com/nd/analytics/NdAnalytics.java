/*
 * Static entry point to an analytics engine. initialize checks its arguments and starts one shared
 * AnalyticsEngine, and the recording calls pass their data to that engine. Event ids and labels
 * are trimmed and length-checked, and the session gap is clamped, before they are passed on. The
 * engine field is the only shared state, so onEvent, onStartSession, onStopSession and
 * setContinuousSessionMillis throw NullPointerException until initialize has run. getChannel calls
 * the engine class directly and does not need initialization.
 */
package com.nd.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import comndanalytics.AnalyticsEngine;

/**
 * 统计分析接口
 */
public class NdAnalytics {

	private static final String version = "V1.1";

	/**
	 * The one engine used by all static methods. It is null until initialize runs, and each later
	 * initialize replaces it rather than adding a second one.
	 */
	private static AnalyticsEngine analyticsEngine = null;

	/**
	 * 默认会话持续时间，10秒
	 */
	public static final long DEFAULT_CONTINUOUS_SESSION_MILLIS = 10 * 1000;

	/**
	 * 最小会话持续时间，5秒
	 */
	public static final long MIN_CONTINUOUS_SESSION_MILLIS = 5 * 1000;

	/**
	 * 最大会话持续时间，30秒
	 */
	public static final long MAX_CONTINUOUS_SESSION_MILLIS = 30 * 1000;

	private NdAnalytics() {
	}

	/**
	 * Both arguments are checked before the old engine is touched, so a null context or settings
	 * throws and leaves any running engine as it was. The engine gets the application context so
	 * it does not keep the caller's Activity alive.
	 */
	private static void startAnalytics(Context context,
			NdAnalyticsSettings settings, NdAnalyticsDelegate delegate) {

		Log.d("91Analytics", "Build at 2012-09-25");

		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}

		if (settings == null) {
			throw new NullPointerException("91Analytics : Null settings");
		}

		// Shuts down the previous engine before the new one starts, so repeated initialize calls
		// end the old engine first.
		if (analyticsEngine != null) {
			analyticsEngine.shutdown();
		}

		analyticsEngine = new AnalyticsEngine();
		analyticsEngine.start(context.getApplicationContext(), settings, delegate);
	}

	/**
	 * 根据Context获取该应用的Channel
	 * 
	 * @param context
	 *            应用上下文
	 * @return Channel
	 */
	public static String getChannel(Context context) {

		// This is a static call on the engine class, so it works before initialize.
		return AnalyticsEngine.getChannel(context);
	}

	/**
	 * 初始化分析服务
	 * 
	 * @param context
	 *            Android Context
	 * @param settings
	 *            统计设置
	 */
	public static void initialize(Context context, NdAnalyticsSettings settings) {

		// This path never passes a delegate to the engine.
		startAnalytics(context, settings, null);
	}

	/**
	 * 统计服务是否已经初始化
	 * 
	 * @return true：已经初始化，false：还没有初始化
	 */
	public static boolean isInitialized() {
		// Nothing in this class sets the engine back to null, and release is empty, so this stays
		// true once initialize has run.
		return (analyticsEngine != null);
	}

	/**
	 * 记录自定义事件
	 * 
	 * @param context
	 *            Android Context
	 * @param eventId
	 *            自定义事件Id，长度限制为50字符.
	 */
	public static void onEvent(Context context, String eventId) {

		// Passes an empty label, which the three-argument form trims and sends as an empty string.
		onEvent(context, eventId, "");
	}

	/**
	 * 记录自定义事件
	 * 
	 * @param context
	 *            Android Context
	 * @param eventId
	 *            自定义事件Id，长度限制为50字符.
	 * @param label
	 *            自定义事件标签，长度限制为50字符.
	 */
	public static void onEvent(Context context, String eventId, String label) {

		// The checks run in this order, so an uninitialized call fails with NullPointerException
		// even when the event id is also bad.
		if (analyticsEngine == null) {
			throw new NullPointerException(
					"91Analytics : hasn't been initialized.");
		}
		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}

		if (TextUtils.isEmpty(eventId)) {
			throw new IllegalArgumentException(
					"91Analytics : Event Id is invalid.");
		}

		eventId = eventId.trim();

		// Length is measured after trimming, so a 48-character id with spaces around it passes. An
		// id that is too long is rejected, while a long label below is cut instead.
		if (eventId.length() > 50) {
			throw new IllegalArgumentException(
					"91Analytics : Event id length is too long.");
		}

		if (label == null) {
			label = "";
		}
		label = label.trim();

		// For example, a 70-character label keeps only its first 50 characters.
		if (label.length() > 50) {
			label = label.substring(0, 50);
		}

		analyticsEngine.onEvent(context, eventId, label);
	}

	/**
	 * 记录会话的开始
	 * 
	 * @param context
	 *            Android Context
	 */
	public static void onStartSession(Context context) {

		if (analyticsEngine == null) {
			throw new NullPointerException(
					"91Analytics : hasn't been initialized.");
		}
		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}

		// Passes the caller's context as given, whereas initialize hands the engine the
		// application context.
		analyticsEngine.onStartSession(context);
	}

	/**
	 * 记录会话的结束
	 * 
	 * @param context
	 *            Android Context
	 */
	public static void onStopSession(Context context) {

		if (analyticsEngine == null) {
			throw new NullPointerException(
					"91Analytics : hasn't been initialized.");
		}
		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}

		analyticsEngine.onStopSession(context);
	}

	/**
	 * 释放服务（空实现）
	 */
	public static void release() {
	}

	/**
	 * 设置两次相邻session间隔时间。<br/>
	 * 可选值：MIN_CONTINUOUS_SESSION_MILLIS~MAX_CONTINUOUS_SESSION_MILLIS，超出范围时取边界值。
	 * 
	 * @param millis
	 *            毫秒
	 */
	public static void setContinuousSessionMillis(long millis) {

		if (analyticsEngine == null) {
			throw new NullPointerException(
					"91Analytics : hasn't been initialized.");
		}

		// Clamps the value into the range 5000 to 30000 ms. For example, 2000 becomes 5000, 45000
		// becomes 30000 and 12000 passes unchanged. Only the clamped cases are logged.
		if (millis < MIN_CONTINUOUS_SESSION_MILLIS) {
			Log.d("91Analytics", "Session continue millis too short.");
			millis = MIN_CONTINUOUS_SESSION_MILLIS;
		} else if (millis > MAX_CONTINUOUS_SESSION_MILLIS) {
			Log.d("91Analytics", "Session continue millis too long.");
			millis = MAX_CONTINUOUS_SESSION_MILLIS;
		}

		analyticsEngine.setContinuousSessionMillis(millis);
	}

	public String getVersion() {
		return version;
	}

}
