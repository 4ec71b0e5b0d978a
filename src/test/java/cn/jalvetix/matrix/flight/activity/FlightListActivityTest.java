/*
 * Robolectric tests of the flight list screen, driven through its next-day, previous-day and
 * date-picker controls and through a save and restore of its state. Each test builds an
 * application session with a helper and opens the list on it. showsDay is the shared check: the
 * list is visible, has rows, and starts on the expected day. After a click that check goes to
 * waitFor rather than being asserted at once. The second test clears the application's cities and
 * date after saving state, so the rebuilt activity can get them only from the saved Bundle.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.day;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.list;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.rows;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;

import com.jalvetix.flight.domain.Flight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The flights of the day, then of the next and the previous day, then of another date. */
@RunWith(RobolectricTestRunner.class)
public class FlightListActivityTest {

	/**
	 * True only when the list is visible with at least one row and its first row departs on the
	 * given day; only that row is looked at, and only by day of year.
	 */
	private static boolean showsDay(FlightListActivity list, Calendar day) {
		ListAdapter rows = rows(list).getAdapter();
		if (rows(list).getVisibility() != View.VISIBLE || rows.getCount() == 0) {
			return false;
		}
		Calendar dep = Calendar.getInstance();
		dep.setTime(((Flight) rows.getItem(0)).depDateTime);
		return dep.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	@Test
	public void flightsOfTheDayThenOfTheNextThePreviousAndAnotherDay() {
		FlightListActivity list = list(session(city("440100", "广州"), city("510100", "成都"), 1));
		assertTrue(showsDay(list, day(1)));
		ListAdapter rows = rows(list).getAdapter();
		assertEquals(4, rows.getCount());
		// Each flight must depart no earlier than the one above it, so equal times pass and the
		// rows are in non-decreasing departure order.
		for (int i = 1; i < rows.getCount(); i++) {
			assertFalse(((Flight) rows.getItem(i)).depDateTime.before(((Flight) rows.getItem(i - 1)).depDateTime));
		}
		// The %tm and %td conversions give a two-digit month and day, so the header must show a
		// leading zero below ten, followed by 月 and 日.
		assertEquals(String.format("%tm月%td日", day(1), day(1)),
				((TextView) list.findViewById(R.id.flight_query_date_text)).getText().toString());

		list.findViewById(R.id.flight_after_date).performClick();
		waitFor(() -> showsDay(list, day(2)));
		assertEquals(String.format("%tm月%td日", day(2), day(2)),
				((TextView) list.findViewById(R.id.flight_query_date_text)).getText().toString());

		list.findViewById(R.id.flight_before_date).performClick();
		waitFor(() -> showsDay(list, day(1)));

		list.findViewById(R.id.flight_query_date_view).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH counts from zero, as DatePickerDialog.updateDate expects, so it is passed
		// on unchanged.
		picker.updateDate(day(4).get(Calendar.YEAR), day(4).get(Calendar.MONTH), day(4).get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> showsDay(list, day(4)));
	}

	@Test
	public void theDayAndCitiesComeBackAfterTheProcessWasKilled() {
		MatrixApplication app = session(city("440100", "广州"), city("510100", "成都"), 1);
		FlightListActivity list = list(app);
		Bundle saved = new Bundle();
		// The state is written into saved before the application fields are cleared, so the Bundle
		// still holds the chosen day and cities.
		new Instrumentation().callActivityOnSaveInstanceState(list, saved);
		// a new process: the application's fields are empty
		app.setFlightDepartureCity(null);
		app.setFlightArriveCity(null);
		app.setFlightDepartureDateCalendar(null);
		FlightListActivity again = Robolectric.buildActivity(FlightListActivity.class, list.getIntent()).setup(saved).get();
		waitFor(() -> showsDay(again, day(1)));
		// The restored city must be back in the application, not only shown on the screen.
		assertEquals("广州", app.getFlightDepartureCity().getName());
	}
}
