// Stand-in for the AMap map SDK's OverlayItem (com.amap.mapapi.core), written from the app's
// callers: a point on the map with a title and a snippet.
package com.amap.mapapi.core;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
