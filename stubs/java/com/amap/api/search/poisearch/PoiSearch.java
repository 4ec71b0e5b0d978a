// Stand-in for the AMap search SDK's PoiSearch (com.amap.api.search.poisearch), written from the
// app's callers: a real search over a small table of places in a few Chinese cities (the keyword
// in the name, of the query's category, within the bound's radius, nearest first), paged.
package com.amap.api.search.poisearch;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	/** 名称|类别|纬度|经度 */
	private static final String[] PLACES = {
		"王府井大街|购物|39.914500|116.411700",
		"天安门广场|风景名胜|39.903700|116.397800",
		"故宫博物院|风景名胜|39.916300|116.397100",
		"三里屯|购物|39.933600|116.454700",
		"国贸|商务住宅|39.908600|116.460500",
		"中关村|商务住宅|39.983900|116.316200",
		"北京南站|交通设施|39.865000|116.378900",
		"北京西站|交通设施|39.894900|116.321300",
		"首都国际机场|交通设施|40.080100|116.584600",
		"颐和园|风景名胜|39.999900|116.275500",
		"人民广场|风景名胜|31.231700|121.475000",
		"外滩|风景名胜|31.240000|121.490600",
		"陆家嘴|商务住宅|31.239600|121.499700",
		"南京路步行街|购物|31.236900|121.480600",
		"上海虹桥站|交通设施|31.194200|121.320000",
		"浦东国际机场|交通设施|31.144300|121.808300",
		"徐家汇|购物|31.195600|121.437000",
		"天河城|购物|23.132600|113.322800",
		"北京路步行街|购物|23.125300|113.269900",
		"广州塔|风景名胜|23.106500|113.324500",
		"广州南站|交通设施|22.988400|113.269600",
		"华强北|购物|22.544200|114.085900",
		"深圳北站|交通设施|22.609700|114.029200",
		"世界之窗|风景名胜|22.536300|113.973800",
		"西湖|风景名胜|30.242900|120.148800",
		"杭州东站|交通设施|30.290800|120.212600",
		"新街口|购物|32.041600|118.784300",
		"春熙路|购物|30.657500|104.080700",
	};

	private final Query mQuery;
	private SearchBound mBound;
	private int mPageSize = 10;

	/**
	 * The context is ignored and no request leaves the device, whereas the SDK's PoiSearch queries
	 * AMap's servers.
	 */
	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void setPageSize(int pageSize) {
		mPageSize = Math.max(1, pageSize);
	}

	public PoiPagedResult searchPOI() throws AMapException {
		String keyword = mQuery.mKeyword == null ? "" : mQuery.mKeyword.trim();
		if (keyword.length() == 0) {
			throw new AMapException("无效的参数");
		}
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (String place : PLACES) {
			String[] row = place.split("\\|");
			LatLonPoint point = new LatLonPoint(Double.parseDouble(row[2]), Double.parseDouble(row[3]));
			if (row[0].contains(keyword)
					&& (mQuery.mCategory == null || mQuery.mCategory.length() == 0 || row[1].equals(mQuery.mCategory))
					&& (mBound == null || meters(mBound.mCenter, point) <= mBound.mRadius)) {
				found.add(new PoiItem(row[0], point));
			}
		}
		if (mBound != null) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Double.compare(meters(mBound.mCenter, a.getPoint()), meters(mBound.mCenter, b.getPoint()));
				}
			});
		}
		return new PoiPagedResult(found, mPageSize);
	}

	/** Great-circle distance in metres. */
	static double meters(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static class Query {
		final String mKeyword;
		final String mCategory;

		/**
		 * @param category a category of the place table, or "" for any
		 */
		public Query(String keyword, String category) {
			mKeyword = keyword;
			mCategory = category;
		}
	}

	public static class SearchBound {
		final LatLonPoint mCenter;
		final int mRadius;

		/**
		 * @param radius in metres
		 */
		public SearchBound(LatLonPoint center, int radius) {
			mCenter = center;
			mRadius = radius;
		}
	}
}
