/*
 * Checks the agent API's ticket list: one day's trains and a reload for another date with
 * high-speed trains only, a train's stops from the long-press menu, a favourite train that narrows
 * the next search, and booking after filtering and sorting. The `search`, `trains` and `longPress`
 * helpers share one route and read the list through its adapter. Each assertion then names the
 * trains in the order the adapter shows them.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.backHome;
import static cn.jalvetix.matrix.train.TrainTestSupport.gateToDetail;
import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.route;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;

import com.jalvetix.matrix.train.domain.AvailableTrainInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tickets from the agent API, stops, a favourite train added and used. */
@RunWith(RobolectricTestRunner.class)
public class TFTicketListActivityTest {

	/**
	 * Sets a Beijing to Shanghai route the given number of days ahead and searches, returning the
	 * list screen that the search starts.
	 */
	private static TFTicketListActivity search(HomeActivity home, int days) {
		route((MatrixApplication) home.getApplication(), "北京", "BJP", "上海", "SHH", days);
		home.findViewById(R.id.search_ticket_button).performClick();
		return next(home, TFTicketListActivity.class);
	}

	/**
	 * Waits until the adapter holds exactly `count` items, then returns their train codes in
	 * display order. A different count keeps the wait going rather than giving a short list.
	 */
	private static List<String> trains(TFTicketListActivity list, int count) {
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			numbers.add(((TFTicketItem) lv.getAdapter().getItem(i)).station_train_code);
		}
		return numbers;
	}

	/** A finger held a second on the shown row, which opens its menu, then lifted: the menu. */
	private static Dialog longPress(TFTicketListActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// `getFirstVisiblePosition`.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = row.getWidth() / 2f;
		// The touch point is the vertical middle of the row's visible part. For example, top 400,
		// bottom 600 and a list height of 480 give y = (400 + 480) / 2 = 440.
		float y = (row.getTop() + Math.min(row.getBottom(), lv.getHeight())) / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper for a second lets the long-press timeout fire while the finger is
		// still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The menu is taken before the finger lifts, so the check in the test can show that the
		// lift opened nothing new.
		Dialog menu = ShadowDialog.getLatestDialog();
		// The lift reuses the down time, so the two events form one gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return menu;
	}

	@Test
	public void listShowsTheTrainsOfTheDayAndReloadsForAnotherDate() {
		TFTicketListActivity list = search(trainTab(), 3);
		// Four trains are shown, G101 first with its departure time, station and seat state.
		assertEquals(List.of("G101", "G103", "D311", "T109"), trains(list, 4));
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		TFTicketItem g101 = (TFTicketItem) lv.getAdapter().getItem(0);
		assertEquals("07:00", g101.train_start_time);
		assertEquals("北京南", g101.from_station_name);
		assertEquals("有票", g101.secondClassSeat);
		assertTrue(g101.isFirstStation && g101.isLastStation);

		// another date from the action bar, with high-speed trains only
		((MatrixApplication) list.getApplication()).setOnlyDGtrain(true);
		list.getSupportActionBar().getCustomView().findViewById(R.id.tf_train_actionbar_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 5);
		// `Calendar.MONTH` is zero-based, and `updateDate` takes it in the same form.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("G101", "G103", "D311"), trains(list, 3));
	}

	@Test
	public void stopsOfATrainFromTheLongPressMenu() {
		TFTicketListActivity list = search(trainTab(), 2);
		trains(list, 4);
		Dialog menu = longPress(list, 0);
		assertSame(menu, ShadowDialog.getLatestDialog()); // lifting the finger booked nothing behind the menu
		menu.findViewById(R.id.more_station).performClick();
		TFTicketStops stops = next(list, TFTicketStops.class);
		LinearLayout rows = (LinearLayout) stops.findViewById(R.id.tf_stops_parent);
		// Five stops are expected once the stops load; the row at index 2 is Nanjing South, with a
		// two-minute stay and a 10:52 departure.
		waitFor(() -> rows.getChildCount() == 5);
		String[] names = { "北京南", "天津", "南京南", "苏州", "上海虹桥" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tf_ticket_station_name)).getText().toString());
		}
		// The minute unit is stripped from the stay text so only the number is compared.
		assertEquals("2", ((TextView) rows.getChildAt(2).findViewById(R.id.tf_stops_stay)).getText().toString().replace("分", ""));
		assertEquals("10:52", ((TextView) rows.getChildAt(2).findViewById(R.id.tf_stops_leave)).getText().toString());
	}

	@Test
	public void aFavouriteTrainIsSavedCountedAndNarrowsTheNextSearch() {
		HomeActivity home = trainTab();
		TFTicketListActivity list = search(home, 3);
		trains(list, 4);
		// Row 2 is D311, so the saved favourite is that train.
		longPress(list, 2).findViewById(R.id.save_train).performClick();
		backHome();
		// The home screen's counter shows the single saved favourite.
		assertEquals("(1)", ((TextView) home.findViewById(R.id.mx_front_view_2_extra_text)).getText().toString());

		home.findViewById(R.id.mx_front_bottom_view_2).performClick();
		TFFavoritesTrainsActivity favourites = next(home, TFFavoritesTrainsActivity.class);
		ExpandableListView groups = (ExpandableListView) favourites.findViewById(R.id.train_list);
		assertEquals("北京", ((cn.jalvetix.matrix.model.item.train.TFFromToCityItem) groups.getExpandableListAdapter().getGroup(0)).fromCityName);
		groups.expandGroup(0);
		// After group 0 is expanded, flat position 0 is its header and 1 is its first child, the
		// saved train.
		groups.performItemClick(null, 1, 0);
		assertTrue(favourites.isFinishing());

		backHome();
		View chosen = home.findViewById(R.id.autoCompleteTextView_train_number_parent);
		assertEquals(View.VISIBLE, chosen.getVisibility());
		assertEquals("D311", ((TextView) home.findViewById(R.id.autoCompleteTextView_train_number)).getText().toString());
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketListActivity favourite = next(home, TFTicketListActivity.class);
		// The chosen train number limits the new search to that one train.
		assertEquals(List.of("D311"), trains(favourite, 1));
		assertEquals("D311", booked(favourite, 0));
	}

	/**
	 * Passes the gate for the row and returns the train number the detail screen received.
	 */
	private static String booked(TFTicketListActivity list, int row) {
		return ((AvailableTrainInfo) gateToDetail(list, row).getIntent().getSerializableExtra("select_train")).getNumber();
	}

	@Test
	public void bookingTakesTheTrainOnTheRowOfAFilteredAndSortedList() {
		HomeActivity home = trainTab();
		route((MatrixApplication) home.getApplication(), "北京", "BJP", "南京", "NJH", 3);
		home.findViewById(R.id.search_main_on_d_g_btn).performClick();
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketListActivity list = next(home, TFTicketListActivity.class);
		// The high-speed switch on the home screen leaves three trains and drops T109.
		assertEquals(List.of("G101", "G103", "D311"), trains(list, 3)); // not T109
		list.findViewById(R.id.ticket_list_sort_total_whole).performClick(); // by duration
		// Sorting by duration moves G103 ahead of G101.
		assertEquals(List.of("G103", "G101", "D311"), trains(list, 3));
		// Booking row 0 must give G103, the train now shown there, not G101, which was at that
		// position before sorting.
		assertEquals("G103", booked(list, 0));
	}
}
