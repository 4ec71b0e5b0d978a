// Stand-in for the novoda image loader's ImageTag (com.novoda.imageloader.core.model), written from
// the app's callers: set as an ImageView's tag, it says which URL to load, at what size, what to
// show meanwhile and on failure, and whether the load succeeded.
package com.novoda.imageloader.core.model;

public class ImageTag {
	private final String mUrl;
	private final int mWidth;
	private final int mHeight;
	private final int mDefaultResourceId;
	private final int mErrorResourceId;
	private final boolean mSaveThumbnail;
	private volatile boolean mLoadSuccess;

	ImageTag(String url, int width, int height, int defaultResourceId, int errorResourceId,
			boolean saveThumbnail) {
		mUrl = url;
		mWidth = width;
		mHeight = height;
		mDefaultResourceId = defaultResourceId;
		mErrorResourceId = errorResourceId;
		mSaveThumbnail = saveThumbnail;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getDefaultResourceId() {
		return mDefaultResourceId;
	}

	public int getErrorResourceId() {
		return mErrorResourceId;
	}

	public boolean isSaveThumbnail() {
		return mSaveThumbnail;
	}

	public boolean isLoadSuccess() {
		return mLoadSuccess;
	}

	public void setLoadSuccess(boolean loadSuccess) {
		mLoadSuccess = loadSuccess;
	}
}
