// Stand-in for the AMap search SDK's PoiItem (com.amap.api.search.poisearch), written from the
// app's callers: one place found by PoiSearch.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.LatLonPoint;

public class PoiItem {
	private final String mTitle;
	private final LatLonPoint mPoint;

	PoiItem(String title, LatLonPoint point) {
		mTitle = title;
		mPoint = point;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLonPoint getPoint() {
		return mPoint;
	}
}
