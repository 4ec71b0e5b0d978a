/*
 * Holds the request parameters, parse and download callbacks, an id and a debug file path for a
 * single HTTP download. The debug path can only be set after setDebug has stored a nonzero value.
 */
package com.jalvetix.train;

import cn.jalvetix.matrix.model.param.MTHttpParams;

public class DownloadTask {
	int mId;
	MTHttpParams mParams;
	private Listener.OnHttpDownloadListener mHttpListener;
	private Listener.OnDataParseListener mParseListener;

	private String file;

	private int debug;

	/**
	 * The id is not set here and stays 0 until setmId is called.
	 */
	public DownloadTask(MTHttpParams mParams,
			Listener.OnHttpDownloadListener mHttpListener,
			Listener.OnDataParseListener mParseListener) {
		super();
		this.mParams = mParams;
		this.mHttpListener = mHttpListener;
		this.mParseListener = mParseListener;

		debug = 0;
	}

	public int getDebug() {
		return 0;
	}

	public String getDebugFile() {
		return file;
	}

	public Listener.OnHttpDownloadListener getmHttpListener() {
		return mHttpListener;
	}

	public int getmId() {
		return mId;
	}

	public MTHttpParams getmParams() {
		return mParams;
	}

	public Listener.OnDataParseListener getmParseListener() {
		return mParseListener;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}

	/**
	 * The constructor sets debug to 0, so this throws unless setDebug was first given a nonzero
	 * value.
	 */
	public void setDebugFile(String file) {
		if (debug == 0) {
			throw new RuntimeException(
					"Now,Loader is not in debug status,can't setFile()");
		}
		this.file = file;
	}

	public void setmHttpListener(Listener.OnHttpDownloadListener mHttpListener) {
		this.mHttpListener = mHttpListener;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public void setmParams(MTHttpParams mParams) {
		this.mParams = mParams;
	}

	public void setmParseListener(Listener.OnDataParseListener mParseListener) {
		this.mParseListener = mParseListener;
	}

}
