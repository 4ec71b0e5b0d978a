/*
 * Supplies search suggestions as places found by an AMap POI search around a shared destination
 * point. query builds a cursor with id, display text, query text, latitude and longitude columns,
 * and fills it from the first result page.
 */
package cn.jalvetix.matrix.hotel;

import android.app.SearchManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.BaseColumns;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class HotelSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	public List<PoiItem> mSuggestionItems;
	public final static String AUTHORITY = "cn.jalvetix.matrix.hotel.HotelSearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	/**
	 * Static and shared by all instances; query returns an empty cursor while it is null.
	 */
	public static GeoPoint mDestPoint;

	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LON = "lon";

	public HotelSearchSuggestionProvider() {
		mSuggestionItems = new ArrayList<PoiItem>();
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		String query = selectionArgs[0];

		MatrixCursor cursor = null;

		// An empty query returns null, while a null query goes on to the search.
		if (query != null && query.length() == 0) {

			return null;

		} else {

			cursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
					SearchManager.SUGGEST_COLUMN_QUERY, COLUMN_LAT, COLUMN_LON });

			PoiSearch.Query citysearchquery = new PoiSearch.Query(query, "");
			PoiSearch citysearch = new PoiSearch(getContext(), citysearchquery);

			LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Without a destination point there is nothing to search around.
			if (mDestPoint == null) {
				return cursor;
			}
			// GeoPoint holds coordinates as integer millionths of a degree, so 39904200 becomes
			// 39.9042. The search is then bounded to a radius of 100000 around this point.
			LatLonPoint searchLatlonPoint = new LatLonPoint(mDestPoint.getLatitudeE6() / 1E6, mDestPoint.getLongitudeE6() / 1E6);
			PoiSearch.SearchBound bound = new PoiSearch.SearchBound(searchLatlonPoint, 100000);

			citysearch.setBound(bound);

			// Only the first page, holding at most 10 results, is read below.
			citysearch.setPageSize(10);

			PoiPagedResult poiResult = null;

			try {

				poiResult = citysearch.searchPOI();

				if (poiResult.getPageCount() > 0) {

					List<PoiItem> poiItems = poiResult.getPage(1);
					int id = 0;

					for (final PoiItem poiItem : poiItems) {

						LatLonPoint p = poiItem.getPoint();
						// -1 marks a result that has no point.
						double lat = -1;
						double lon = -1;
						if (p != null) {

							lat = p.getLatitude();
							lon = p.getLongitude();
						}

						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append(lat).append("+").append(lon);
						// Ids count up from 0 within this cursor. The title serves both as the
						// shown text and as the query text used when the suggestion is picked.
						cursor.addRow(new String[] { String.valueOf(id++), poiItem.getTitle(), poiItem.getTitle(), Double.toString(lat),
								Double.toString(lon) });
					}
				}

			} catch (AMapException e) {

				// On a search error the cursor is returned with whatever rows it already has,
				// possibly none.
				e.printStackTrace();
			}
		}

		return cursor;
	}

}
