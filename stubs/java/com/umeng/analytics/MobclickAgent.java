// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), written from the
// app's callers: records page sessions, events and crashes in memory (and the debug log) and sends
// nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final int MAX_RECORDS = 200;
	private static final LinkedList<String> sRecords = new LinkedList<String>();
	private static final Map<String, Long> sEventStarts = new HashMap<String, Long>();
	private static boolean sErrorHandlerSet;

	private static synchronized void record(Context context, String what) {
		String line = (context == null ? "" : context.getClass().getSimpleName() + " ") + what;
		Log.d(TAG, line);
		sRecords.add(line);
		if (sRecords.size() > MAX_RECORDS) {
			sRecords.removeFirst();
		}
	}

	public static void onResume(Context context) {
		record(context, "resume");
	}

	public static void onPause(Context context) {
		record(context, "pause");
	}

	public static void onEvent(Context context, String eventId) {
		record(context, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record(context, "event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> labels) {
		record(context, "event " + eventId + " " + labels);
	}

	public static synchronized void onEventBegin(Context context, String eventId) {
		sEventStarts.put(eventId, System.currentTimeMillis());
		record(context, "begin " + eventId);
	}

	public static synchronized void onEventEnd(Context context, String eventId) {
		Long start = sEventStarts.remove(eventId);
		record(context, "end " + eventId + (start == null ? "" : " " + (System.currentTimeMillis() - start) + "ms"));
	}

	/**
	 * Records uncaught exceptions (once per process), then hands them on to the previous handler.
	 */
	public static synchronized void onError(Context context) {
		if (sErrorHandlerSet) {
			return;
		}
		sErrorHandlerSet = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				record(null, "error " + ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
