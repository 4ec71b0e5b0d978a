/*
 * Holds the context, file name and URL given to its constructor; its private dialog method only
 * obtains a layout inflater from that context.
 */
package cn.jalvetix.matrix.model;

import android.content.Context;
import android.view.LayoutInflater;

public class UpdateAndDownloadApp {
	private Context mContext;

	private String mFileName;

	private String mUrl;

	public UpdateAndDownloadApp(Context context, String fileName, String url) {
		mContext = context;
		mFileName = fileName;
		mUrl = url;
	}

	private void showDownloadDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);

	}
}
