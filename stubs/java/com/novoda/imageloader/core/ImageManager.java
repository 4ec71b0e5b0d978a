// Stand-in for the novoda image loader's ImageManager (com.novoda.imageloader.core), written from
// the app's callers: one per application, holding the loader and its bitmap memory cache.
package com.novoda.imageloader.core;

import android.content.Context;

import com.novoda.imageloader.core.cache.CacheManager;
import com.novoda.imageloader.core.loader.Loader;

public class ImageManager {
	private final CacheManager mCacheManager;
	private final Loader mLoader;

	public ImageManager(Context context) {
		mCacheManager = new CacheManager();
		mLoader = new Loader(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				mCacheManager);
	}

	public Loader getLoader() {
		return mLoader;
	}

	public CacheManager getCacheManager() {
		return mCacheManager;
	}
}
