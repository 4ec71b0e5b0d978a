/*
 * Holds two optional listeners set by the screen; each WebView callback calls its listener if one
 * is set and otherwise keeps the base WebChromeClient behaviour.
 */
package cn.jalvetix.matrix.train.widget;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the railway pay pages: passes the load progress and new-window requests on to
 * the screen's listeners.
 */
public class WebChromeClient12306 extends WebChromeClient {

	public interface ProgressChnageListener {
		void onProgressChange(int progress);
	}

	public interface CreateNewWindowListener {
		boolean onCreateNewWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg);
	}

	private ProgressChnageListener mProgressChnageListener;
	private CreateNewWindowListener mCreateNewWindowListener;

	public void setProgressChnageListener(ProgressChnageListener listener) {
		mProgressChnageListener = listener;
	}

	public void setCreateNewWindowListener(CreateNewWindowListener listener) {
		mCreateNewWindowListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mProgressChnageListener != null) {
			mProgressChnageListener.onProgressChange(newProgress);
		}
		// The base method still runs after the listener, so passing progress to the screen does
		// not replace the default handling.
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * Without a listener the new window is refused, as WebChromeClient does by default.
	 */
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if (mCreateNewWindowListener != null) {
			// The listener's return value goes straight back to WebView; by the WebView contract,
			// returning true obliges the listener to place a new WebView in resultMsg and send it.
			return mCreateNewWindowListener.onCreateNewWindow(view, isDialog, isUserGesture, resultMsg);
		}
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}
}
