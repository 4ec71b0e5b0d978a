// Stand-in for the novoda image loader's memory cache (com.novoda.imageloader.core.cache),
// written from the app's callers: a bitmap LRU cache (an eighth of the heap) that tells its
// CacheEntryListener (in the tree) when an entry leaves.
package com.novoda.imageloader.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class CacheManager {
	private CacheEntryListener mEntryListener;
	private final LruCache<String, Bitmap> mCache;

	public CacheManager() {
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight());
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				CacheEntryListener listener = mEntryListener;
				if (listener != null) {
					listener.entryRemoved(evicted, key, oldValue, newValue);
				}
			}
		};
	}

	public void setEntryListener(CacheEntryListener listener) {
		mEntryListener = listener;
	}

	public Bitmap get(String key) {
		Bitmap bitmap = mCache.get(key);
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	public void put(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}
}
