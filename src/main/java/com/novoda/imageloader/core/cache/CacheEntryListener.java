package com.novoda.imageloader.core.cache;

import android.graphics.Bitmap;

/**
 * Notifies on events happening on cache entries
 *
 */
public interface CacheEntryListener {

    /**
     * This method is invoked when an entry is removed from the cache.
     * 
     * @param evicted whether the entry was evicted
     * @param key cached entry key
     * @param oldValue old value
     * @param newValue new value
     */
    void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);

}
