// Stand-in for the AMap search SDK's LatLonPoint (com.amap.api.search.core), written from the
// app's callers: a point in degrees.
package com.amap.api.search.core;

public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
