/*
 * Converts dp and sp to pixels, shows the shared loading dialog, and loads network pictures into
 * ImageViews. Pictures live in a process-wide cache keyed by url. A url is fetched at most once at
 * a time, on its own thread, and the result is set on the main thread through a main-looper
 * Handler. The cache and the set of pending urls are both guarded by the sNetPictures lock.
 * clearNetPicRequestHistory empties both, so later calls fetch again.
 */
package cn.jalvetix.matrix.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalvetix.matrix.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Screen unit conversion, the shared loading dialog and pictures loaded from the network.
 */
public class DisplayUtils {

	private static final String TAG = "DisplayUtils";

	/** Pictures loaded so far, by url. */
	private static final Map<String, Bitmap> sNetPictures = new HashMap<String, Bitmap>();

	/** Urls asked for; each is asked once until clearNetPicRequestHistory(). */
	private static final Set<String> sNetPicRequests = new HashSet<String>();

	/**
	 * Bound to the main looper, so runnables posted from loader threads touch views on the UI
	 * thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static int dp2pix(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
		// density 1.5 is 4.5, plus 0.5 gives 5 pixels instead of 4.
		return (int) (dp * density + 0.5f);
	}

	public static int sp2pix(Context context, float sp) {
		// scaledDensity also carries the user's font size setting, so sp sizes follow it.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}

	/**
	 * Shows a dialog with a spinner and the text view R.id.loading_text, which callers fill.
	 */
	public static Dialog showLoadingDialog(Context context, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mx_loading_dialog);
		dialog.setCancelable(cancelable);
		// Outside touches never dismiss the dialog; when cancelable is true, the back key still
		// does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Forgets which pictures were asked for and the pictures loaded, so they are loaded again.
	 */
	public static void clearNetPicRequestHistory() {
		synchronized (sNetPictures) {
			sNetPictures.clear();
			sNetPicRequests.clear();
		}
	}

	/**
	 * Shows the picture at url in imageView. A picture loaded before is set at once, with the
	 * view's tag (tag, or the url when tag is null), so callers can tell that the view holds a
	 * picture. Otherwise the view's tag is cleared and the picture is loaded on a background
	 * thread; when it arrives it is set the same way on the main thread and the adapter (when
	 * there is one) is told, so list rows ask again and get it at once.
	 * asBackground sets the picture as the view's background instead of its image.
	 */
	public static void showNetPicture(final ImageView imageView, final String url, Context context,
			final boolean asBackground, final Object tag, final BaseAdapter adapter) {
		if (imageView == null || url == null || url.trim().length() == 0) {
			return;
		}
		Bitmap bitmap;
		synchronized (sNetPictures) {
			bitmap = sNetPictures.get(url);
			if (bitmap == null) {
				imageView.setTag(null);
				// add answers false when a load for this url is already pending. This call then
				// returns with only the tag cleared, and the view gets the picture when the
				// adapter refresh makes it ask again.
				if (!sNetPicRequests.add(url)) {
					return;
				}
			}
		}
		if (bitmap != null) {
			setPicture(imageView, bitmap, asBackground, tag != null ? tag : url);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadPicture(url);
				// A failed load removes the url from the requested set, so the next call for it
				// tries again.
				if (loaded == null) {
					synchronized (sNetPictures) {
						sNetPicRequests.remove(url);
					}
					return;
				}
				synchronized (sNetPictures) {
					// The put happens before the post, so by the time notifyDataSetChanged runs,
					// the cache already holds the picture.
					sNetPictures.put(url, loaded);
				}
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						setPicture(imageView, loaded, asBackground, tag != null ? tag : url);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * setBackgroundDrawable is deprecated; the annotation silences that warning for this method
	 * only.
	 */
	@SuppressWarnings("deprecation")
	private static void setPicture(ImageView imageView, Bitmap bitmap, boolean asBackground,
			Object tag) {
		if (asBackground) {
			imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
		imageView.setTag(tag);
	}

	/**
	 * Returns null on any failure: a non-200 answer, an exception (logged), or data that
	 * BitmapFactory cannot decode. Connect and read each time out after 15 seconds, and the
	 * finally block disconnects whenever a connection was opened.
	 */
	private static Bitmap loadPicture(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.w(TAG, "loadPicture() -- " + url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, "loadPicture() -- " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
