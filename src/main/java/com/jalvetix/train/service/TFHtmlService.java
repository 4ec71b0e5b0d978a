package com.jalvetix.train.service;

import cn.jalvetix.matrix.model.param.MTHttpParams;

import com.jalvetix.train.DownloadTask;
import com.jalvetix.train.Listener;
import com.jalvetix.train.TFNetworkManager;

import java.io.InputStream;

/**
 * Synchronous page service of the com.jalvetix.train facade: each call downloads on the calling
 * thread through the shared TFNetworkManager and returns the reply body.
 */
public class TFHtmlService {

	public InputStream getDataFromService(MTHttpParams params, Listener.OnHttpDownloadListener httpListener,
			Listener.OnDataParseListener parseListener) throws Exception {
		return TFNetworkManager.instance().download(new DownloadTask(params, httpListener, parseListener));
	}

	/**
	 * Drops the cookies of the railway, pay and bank sites, as a logout does.
	 */
	public void clearCookieStore() {
		TFNetworkManager.instance().clearCookies();
	}
}
