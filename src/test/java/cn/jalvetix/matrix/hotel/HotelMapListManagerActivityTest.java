/*
 * Covers the hotel search screen, which hosts a HotelListMapActivity holding both a map and a
 * list. The helpers reach into that child: list unwraps the ListView's HeaderViewListAdapter to
 * the HotelItemListAdapter, markers counts the HotelOverlay's items, and loaded waits until
 * loading has stopped with an exact row count. The tests page through results, sort by price and
 * by stars, apply a brand or price filter, move the destination by a place search or a hot-place
 * pick, and check the manifest entries and suggestion provider behind the search box.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.beijing;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.listMap;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.map.HotelOverlay;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HotelMapListManagerActivityTest {

	/**
	 * Positions passed to the unwrapped adapter ignore any header or footer rows the ListView
	 * adds.
	 */
	private static HotelItemListAdapter list(HotelListMapActivity a) {
		return (HotelItemListAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.poi_list)).getAdapter())
				.getWrappedAdapter();
	}

	/**
	 * Returns the size of the first HotelOverlay on the map, or -1 when there is none, so a
	 * missing overlay never equals a real count.
	 */
	private static int markers(HotelListMapActivity a) {
		for (Overlay o : ((MapView) a.findViewById(R.id.map)).getOverlays()) {
			if (o instanceof HotelOverlay) {
				return ((HotelOverlay) o).size();
			}
		}
		return -1;
	}

	/**
	 * Requires both that loading has stopped and that exactly shown rows are present, so
	 * assertions never run on a half-loaded page.
	 */
	private static HotelListMapActivity loaded(HotelMapListManagerActivity m, int shown) {
		HotelListMapActivity a = listMap(m);
		waitFor(() -> !a.isLoading() && list(a).getCount() == shown);
		return a;
	}

	private static HotelMapListManagerActivity search() {
		return Robolectric.buildActivity(HotelMapListManagerActivity.class).setup().get();
	}

	@Test
	public void cityHotelsOnMapAndListInPagesSortedByPriceAndStars() {
		beijing(3, 2);
		HotelMapListManagerActivity m = search();
		HotelListMapActivity a = loaded(m, 20);
		assertEquals(20, markers(a));
		// The first page holds 20 of the 22 hotels; show more must bring the rest, and the map's
		// markers must follow to 22.
		a.findViewById(R.id.show_more_button).performClick();
		waitFor(() -> !a.isLoading() && list(a).getCount() == 22);
		assertEquals(22, markers(a));
		MenuBuilder menu = optionsMenu(m);
		menu.performItemAction(menu.getItem(2), 0); // list mode
		assertTrue(a.findViewById(R.id.list_mode).isShown());
		a.findViewById(R.id.segment_second).performClick();
		// The wait only checks the first against the last row; the loop then checks every adjacent
		// pair for ascending price.
		waitFor(() -> price(list(a).getItem(0)) <= price(list(a).getItem(21)));
		for (int i = 1; i < 22; i++) {
			assertTrue(price(list(a).getItem(i - 1)) <= price(list(a).getItem(i)));
		}
		a.findViewById(R.id.segment_third).performClick();
		// The star sort is descending: five stars at the top, two stars at row 21.
		waitFor(() -> "5".equals(list(a).getItem(0).getStar()) && "2".equals(list(a).getItem(21).getStar()));
	}

	/**
	 * Throws NumberFormatException if a row's price is empty or not a number.
	 */
	private static double price(cn.jalvetix.matrix.model.item.hotel.HotelItem h) {
		return Double.parseDouble(h.getPrice());
	}

	@Test
	public void filterFromTheListKeepsTheChosenBrand() {
		beijing(4, 1);
		HotelMapListManagerActivity m = search();
		HotelListMapActivity a = loaded(m, 20);
		MenuBuilder menu = optionsMenu(m);
		menu.performItemAction(menu.getItem(1), 0);
		IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
		HotelAdvanceSearchActivity filter = Robolectric.buildActivity(HotelAdvanceSearchActivity.class, asked.intent).setup().get();
		((CheckBox) filter.findViewById(R.id.brand_rujia_checkbox)).performClick();
		filter.findViewById(R.id.submit_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		// Robolectric does not deliver the result by itself, so RESULT_OK is handed to m under the
		// original request code; with null data, the chosen brand must reach m by some route other
		// than the result Intent.
		shadowOf(m).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, null);
		waitFor(() -> !a.isLoading() && list(a).getCount() == 2);
		assertTrue(list(a).getItem(0).getName().contains("如家") && list(a).getItem(1).getName().contains("如家"));
	}

	@Test
	public void aPriceFilterEndsLoadingEvenWhenTheExtraPricesFail() {
		MatrixApplication app = beijing(5, 1);
		app.setCheckOut(app.getCheckIn()); // extra/list.xml refuses these dates
		cn.jalvetix.matrix.common.util.HotelFilter f = new cn.jalvetix.matrix.common.util.HotelFilter();
		f.setPriceRange(310, 3000); // from ¥310 inclusive, no upper limit: 12 of the 22 list prices
		app.setmHotelFilter(f);
		// Although the dates are refused, loading must end with 12 rows and 12 markers.
		HotelListMapActivity a = loaded(search(), 12);
		assertEquals(12, markers(a));
	}

	@Test
	public void aPlaceSearchWithOneResultMovesTheDestination() {
		beijing(6, 1);
		HotelMapListManagerActivity m = search();
		HotelListMapActivity a = loaded(m, 20);
		MenuBuilder menu = optionsMenu(m);
		((SearchView) menu.getItem(0).getActionView()).setQuery("天安门广场", true);
		// Submitting the query must move the static destination to 39903700 microdegrees, 39.9037°
		// latitude, and the list must finish reloading.
		waitFor(() -> HotelSearchSuggestionProvider.mDestPoint.getLatitudeE6() == 39903700 && !a.isLoading());
		assertEquals("北京天安门国际酒店", list(a).getItem(0).getName());
	}

	@Test
	public void theSearchBoxAsksTheProviderForPlacesAroundTheDestination() throws Exception {
		beijing(6, 1);
		HotelMapListManagerActivity m = search();
		loaded(m, 20);
		PackageManager pm = m.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(m.getComponentName(), PackageManager.GET_META_DATA);
		// The manifest's searchable meta-data must point to R.xml.searchable.
		assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
		// singleTop makes a new search Intent reach the running activity through onNewIntent
		// instead of stacking a second instance.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		// The first activity in the package that handles ACTION_SEARCH must be this one.
		assertEquals(info.name, pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(m.getPackageName()), 0)
				.get(0).activityInfo.name);
		SearchableInfo searchable = ((SearchManager) m.getSystemService(Context.SEARCH_SERVICE))
				.getSearchableInfo(m.getComponentName());
		assertNotNull(((SearchView) optionsMenu(m).getItem(0).getActionView()).getSuggestionsAdapter());

		// as the search box asks: the searchable's authority, the suggest path, its selection, the typed text
		Robolectric.setupContentProvider(HotelSearchSuggestionProvider.class, HotelSearchSuggestionProvider.AUTHORITY);
		Uri uri = new Uri.Builder().scheme("content").authority(searchable.getSuggestAuthority())
				.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath("北京").build();
		Cursor c = m.getContentResolver().query(uri, null, searchable.getSuggestSelection(), new String[] { "北京" }, null);
		assertEquals(2, c.getCount()); // 北京南站, 北京西站; 北京路步行街 is in Guangzhou, too far
		c.moveToFirst();
		assertTrue(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)).startsWith("北京"));
	}

	@Test
	public void hotPlacesPickAPlaceTwoLevelsDownAndMoveTheDestination() {
		beijing(7, 1);
		HotelMapListManagerActivity m = search();
		HotelListMapActivity a = loaded(m, 20);
		MenuBuilder menu = optionsMenu(m);
		// Expanding the search view is what makes item 3, the hot places entry, visible, so the
		// press waits for it.
		menu.getItem(0).expandActionView();
		waitFor(() -> menu.getItem(3).isVisible());
		menu.performItemAction(menu.getItem(3), 0);
		IntentForResult top = shadowOf(m).getNextStartedActivityForResult();
		RegionListActivity groups = Robolectric.buildActivity(RegionListActivity.class, top.intent).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.region_list);
		assertEquals(3, list.getAdapter().getCount()); // 商圈 (holding 东城区), 景点, 机场车站
		// Row 0 opens a second RegionListActivity for a result; its first row, 三里屯, is the place
		// picked.
		list.performItemClick(null, 0, 0);
		Intent sub = shadowOf(groups).getNextStartedActivityForResult().intent;
		RegionListActivity places = Robolectric.buildActivity(RegionListActivity.class, sub).setup().get();
		ListView placeList = (ListView) places.findViewById(R.id.region_list);
		placeList.performItemClick(null, 0, 0);
		// Only the inner list's result Intent carries selected_region; it is passed on to m as if
		// the top list had returned it.
		Intent picked = shadowOf(places).getResultIntent();
		assertEquals("三里屯", ((LocationItem) picked.getSerializableExtra("selected_region")).getName());
		// by request code: the sub-list's intent differs from this one only in extras
		shadowOf(m).callOnActivityResult(top.requestCode, Activity.RESULT_OK, picked);
		// 39933600 microdegrees is 39.9336° latitude, the picked place; the nearest hotel then
		// comes first.
		waitFor(() -> HotelSearchSuggestionProvider.mDestPoint.getLatitudeE6() == 39933600 && !a.isLoading());
		assertEquals("如家快捷酒店(北京三里屯店)", list(a).getItem(0).getName());
	}
}
