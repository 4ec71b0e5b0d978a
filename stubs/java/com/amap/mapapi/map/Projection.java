// Stand-in for the AMap map SDK's Projection (com.amap.mapapi.map), written from the app's
// callers: turns map points into view pixels and back.
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public interface Projection {
	/**
	 * @param out filled and returned when not null, else a new Point is returned
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
