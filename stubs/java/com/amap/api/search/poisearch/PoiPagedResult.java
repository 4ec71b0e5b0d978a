// Stand-in for the AMap search SDK's PoiPagedResult (com.amap.api.search.poisearch), written from
// the app's callers: the places a PoiSearch found, in pages numbered from 1.
package com.amap.api.search.poisearch;

import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {
	private final List<PoiItem> mItems;
	private final int mPageSize;

	PoiPagedResult(List<PoiItem> items, int pageSize) {
		mItems = items;
		mPageSize = pageSize;
	}

	public int getPageCount() {
		return (mItems.size() + mPageSize - 1) / mPageSize;
	}

	/**
	 * @param page from 1 to getPageCount(); other numbers give an empty list
	 */
	public List<PoiItem> getPage(int page) {
		if (page < 1 || page > getPageCount()) {
			return new ArrayList<PoiItem>();
		}
		int from = (page - 1) * mPageSize;
		return new ArrayList<PoiItem>(mItems.subList(from, Math.min(from + mPageSize, mItems.size())));
	}
}
