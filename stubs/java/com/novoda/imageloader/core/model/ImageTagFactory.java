// Stand-in for the novoda image loader's ImageTagFactory (com.novoda.imageloader.core.model),
// written from the app's callers: builds ImageTags of one size and placeholder.
package com.novoda.imageloader.core.model;

import android.content.Context;

public class ImageTagFactory {
	private final int mWidth;
	private final int mHeight;
	private final int mDefaultResourceId;
	private int mErrorResourceId;
	private boolean mSaveThumbnail;

	private ImageTagFactory(int width, int height, int defaultResourceId) {
		mWidth = width;
		mHeight = height;
		mDefaultResourceId = defaultResourceId;
		mErrorResourceId = defaultResourceId;
	}

	public static ImageTagFactory newInstance(int width, int height, int defaultResourceId) {
		return new ImageTagFactory(width, height, defaultResourceId);
	}

	public void setErrorImageId(int errorResourceId) {
		mErrorResourceId = errorResourceId;
	}

	/**
	 * @param saveThumbnail keep the image scaled down to the tag's size, also on disk
	 */
	public void setSaveThumbnail(boolean saveThumbnail) {
		mSaveThumbnail = saveThumbnail;
	}

	public ImageTag build(String url, Context context) {
		return new ImageTag(url, mWidth, mHeight, mDefaultResourceId, mErrorResourceId, mSaveThumbnail);
	}
}
