/*
 * Exercises the city picker in its hotel, flight and train modes. Each mode is tested twice: once
 * by dragging along the alphabet bar, once by typing pinyin into the action bar search. Each pick
 * is read back from the result the activity sets before finishing, which is a LocationItem whose
 * name the tests compare. open waits for the list adapter to hold rows, because the cities arrive
 * after setup.
 */
package cn.jalvetix.matrix.common.activity;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.CityListAdapter;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.item.LocationItem;

import com.actionbarsherlock.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

	private ChooseCityActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class)
				.putExtra("EXTRA_CITY_TYPE", type);
		ChooseCityActivity a = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.city_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return a;
	}

	private static void touch(View v, int action, float y) {
		// Down time and meta state are both 0. x is the view's horizontal middle, since only y
		// selects a letter.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0));
	}

	/** Touches the bar on the letter, checks the list moved to its header, picks the first city under it. */
	private static String chooseByBar(ChooseCityActivity a, String letter) {
		View bar = a.findViewById(R.id.fast_scroller);
		ListView list = (ListView) a.findViewById(R.id.city_list_view);
		waitFor(() -> bar.getHeight() > 0);
		// The bar is cut into 26 equal bands, A to Z, and y is the middle of the letter's band.
		// For example, K has index 10, so a 520 px bar gives 10.5 × 20 = 210.
		float y = (letter.charAt(0) - 'A' + 0.5f) * bar.getHeight() / 26;
		touch(bar, MotionEvent.ACTION_DOWN, 0.5f * bar.getHeight() / 26); // A: no city, the list stays
		touch(bar, MotionEvent.ACTION_MOVE, y);
		// The letter bubble must already show the letter while the finger is still down.
		assertEquals(letter, ((TextView) a.findViewById(R.id.fast_position)).getText().toString());
		touch(bar, MotionEvent.ACTION_UP, y);
		shadowOf(Looper.getMainLooper()).idle();
		// When the list has header views, ListView wraps the adapter, so it is unwrapped first.
		CityListAdapter adapter = (CityListAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
		// The adapter gives the section header's own position; adding the header views' count
		// turns it into a list position.
		int header = adapter.getPositionByIndex(letter) + list.getHeaderViewsCount();
		// Either the selected row or the first visible row counts as the list having moved to the
		// header.
		assertEquals(header, list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition());
		// header + 1 is the first city under the letter.
		list.performItemClick(null, header + 1, header + 1);
		return chosen(a);
	}

	/** Types the query into the action bar search and picks the first match. */
	private static String chooseBySearch(ChooseCityActivity a, String query) {
		// The search view is the action view of the first menu item. Passing false filters the
		// list without submitting the query.
		SearchView search = (SearchView) optionsMenu(a).getItem(0).getActionView();
		search.setQuery(query, false);
		ListView list = (ListView) a.findViewById(R.id.city_list_view);
		// The alphabet bar is hidden while a query is shown.
		assertEquals(View.GONE, a.findViewById(R.id.fast_scroller).getVisibility());
		// The first row after any header views is the first match.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return chosen(a);
	}

	private static String chosen(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return ((LocationItem) shadowOf(a).getResultIntent().getSerializableExtra("EXTRA_CITY_CHOSEN")).getName();
	}

	@Test
	public void hotelCityByAlphabetBarAndByPinyin() {
		assertEquals("昆明", chooseByBar(open(CityDao.HOTEL_CITY_MASK), "K"));
		assertEquals("成都", chooseBySearch(open(CityDao.HOTEL_CITY_MASK), "cd"));
	}

	@Test
	public void flightCityByAlphabetBarAndByPinyin() {
		assertEquals("天津", chooseByBar(open(CityDao.FLIGHT_CITY_MASK), "T"));
		assertEquals("哈尔滨", chooseBySearch(open(CityDao.FLIGHT_CITY_MASK), "haerbin"));
	}

	@Test
	public void trainStationByAlphabetBarAndByPinyin() {
		MatrixApplication app = (MatrixApplication) RuntimeEnvironment.getApplication();
		// Train stations come from this list on the application. With these three, S holds only
		// 上海虹桥, and bjn matches the initials of bei jing nan.
		app.setStationList(Arrays.asList(station("北京南", "bei jing nan"), station("上海虹桥", "shang hai hong qiao"),
				station("西安北", "xi an bei")));
		assertEquals("上海虹桥", chooseByBar(open(CityDao.TRAIN_CITY_MASK), "S"));
		assertEquals("北京南", chooseBySearch(open(CityDao.TRAIN_CITY_MASK), "bjn"));
	}

	private static LocationItem station(String name, String pinyin) {
		LocationItem item = new LocationItem();
		item.setName(name);
		item.setNamePinyin(pinyin);
		// The train mask, as a string, marks each station for train use.
		item.setSupportSubSys(String.valueOf(CityDao.TRAIN_CITY_MASK));
		return item;
	}
}
