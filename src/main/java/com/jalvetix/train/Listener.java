/*
 * Groups the three callback interfaces that ActionHelper implements: parse result, download
 * completion and loading display.
 */
package com.jalvetix.train;

import java.io.InputStream;

public class Listener {

	public interface OnDataParseListener {

		public static final String CANCEL = "cancel";
		public static final String ERROR_NONE = "Success";

		/**
		 * Returns a status string; ActionHelper returns ERROR_NONE.
		 */
		public abstract String onDataParse(int id, InputStream is);
	}

	/**
	 * These constants are the flag values for onHttpDownLoadDone; ActionHelper ends loading on
	 * ERROR_NO_CONNECT.
	 */
	public interface OnHttpDownloadListener {
		public static final String NETWORK_ERROR = "network_error";
		public static final String UNKNOWN_ERROR = "unknown_error";

		public static final String ERROR_NO_CONNECT = "error_no_connect";
		public static final String ERROR_NONE = "Success";
		public static final String CANCEL = "cancel";

		public abstract void onHttpDownLoadDone(int id, String flag) throws Exception;
	}

	public interface OnLoadListener {
		public abstract void endLoading();

		public abstract void showLoading();

		public abstract void showLoading(int resId);

		public abstract void showLoading(String message);
	}
}
