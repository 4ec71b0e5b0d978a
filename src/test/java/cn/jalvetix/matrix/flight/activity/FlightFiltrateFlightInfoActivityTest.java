/*
 * Drives the flight list and its filter screen under Robolectric, using a session built by
 * FlightTestSupport. One test sorts the list by price, excludes two airlines in the filter screen,
 * hands the filter's result back to the list by hand, and then moves to a day with no flights. The
 * other sets a departure-hour range, recreates the filter screen and checks that the hours come
 * back in its result. The list never launches the filter screen here: the screen is built from the
 * intent the list tried to start, so its result must be delivered with receiveResult.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.list;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.rows;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.widget.DoubleEndSeekBar;

import com.jalvetix.flight.domain.Flight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Sort by price, filter by airline; the filter kept on a day without flights; the hours kept on rotation. */
@RunWith(RobolectricTestRunner.class)
public class FlightFiltrateFlightInfoActivityTest {

	@Test
	public void sortByPriceThenFilterOutTwoAirlines() {
		// 三亚 is served on Monday, Wednesday, Friday and Sunday: from one of the first three the
		// next day has no flights.
		int ahead = 1;
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and adding '0' turns it
		// into its digit's char code. The loop therefore stops on Monday (2), Wednesday (4) or
		// Friday (6). For a search date on Tuesday (3) the index is -1, so ahead grows by one.
		while ("246".indexOf(FlightTestSupport.day(ahead).get(Calendar.DAY_OF_WEEK) + '0') < 0) {
			ahead++;
		}
		FlightListActivity list = list(session(city("110100", "北京"), city("460200", "三亚"), ahead));
		shadowOf(list).clickMenuItem(R.id.flight_sort_list_accord_price);
		ListAdapter rows = rows(list).getAdapter();
		// Each row is compared with the one before it, so prices must never fall; an empty or
		// one-row list passes without any comparison.
		for (int i = 1; i < rows.getCount(); i++) {
			assertTrue(price(rows, i - 1) <= price(rows, i));
		}

		shadowOf(list).clickMenuItem(R.id.flight_list_menu_fliter);
		// The list's filter intent carries the list's state; the filter screen is built here by
		// hand from that intent rather than started by the list.
		Intent toFilter = started(list, FlightFiltrateFlightInfoActivity.class);
		FlightFiltrateFlightInfoActivity filter = Robolectric.buildActivity(FlightFiltrateFlightInfoActivity.class, toFilter)
				.setup().get();
		filter.findViewById(R.id.flight_filte_aircompany).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView airlines = (ListView) dialog.findViewById(R.id.choice_list);
		// The two airline names are read before the clicks, so the remaining rows can be checked
		// against them; items 0 and 3 are the ones excluded.
		String off1 = (String) airlines.getAdapter().getItem(0), off2 = (String) airlines.getAdapter().getItem(3);
		airlines.getAdapter().getView(0, null, airlines).performClick();
		airlines.getAdapter().getView(3, null, airlines).performClick();
		dialog.findViewById(R.id.flight_ticket_detail_dialog_ok).performClick();
		assertEquals("已选2家航空公司", ((TextView) filter.findViewById(R.id.flight_filte_aircompany)).getText().toString());
		filter.findViewById(R.id.flight_confirm_filtrate_condition).performClick();
		// The list did not start the filter screen itself, so the filter's result code and intent
		// are fed back to the list the way onActivityResult would receive them.
		shadowOf(list).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

		// This reads the adapter captured before filtering, so these counts hold only while the
		// list keeps updating that same adapter.
		assertEquals(2, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			String airline = ((Flight) rows.getItem(i)).airlineCompany.getName();
			assertFalse(airline.equals(off1) || airline.equals(off2));
		}
		// the next day has no flights: none of this day's stay listed
		list.findViewById(R.id.flight_after_date).performClick();
		// The day change is answered asynchronously; the empty-list view turning visible signals
		// that the next day's empty answer has arrived.
		waitFor(() -> list.findViewById(R.id.no_flight_list_view).getVisibility() == View.VISIBLE);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void hourRangeKeptWhenScreenIsRecreated() {
		FlightListActivity list = list(session(city("440100", "广州"), city("510100", "成都"), 1));
		shadowOf(list).clickMenuItem(R.id.flight_list_menu_fliter);
		ActivityController<FlightFiltrateFlightInfoActivity> controller = Robolectric
				.buildActivity(FlightFiltrateFlightInfoActivity.class, started(list, FlightFiltrateFlightInfoActivity.class))
				.setup();
		controller.get().findViewById(R.id.flight_departure_peroid_time).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DoubleEndSeekBar hours = (DoubleEndSeekBar) dialog.findViewById(R.id.range_option_bar);
		// The hours 8 and 12 must come back unchanged as MINTIME and MAXTIME after the screen is
		// rebuilt.
		hours.setLowValue(8);
		hours.setHighValue(12);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are handled through a posted message, so the main looper is drained
		// before the recreation.
		shadowOf(Looper.getMainLooper()).idle();
		// rotation: the chosen hours survive
		controller.recreate();
		FlightFiltrateFlightInfoActivity filter = controller.get();
		filter.findViewById(R.id.flight_confirm_filtrate_condition).performClick();
		Intent result = shadowOf(filter).getResultIntent();
		// -1 is the default for a missing extra, so a lost range fails here instead of matching a
		// real hour.
		assertEquals(8, result.getIntExtra("MINTIME", -1));
		assertEquals(12, result.getIntExtra("MAXTIME", -1));
	}

	/**
	 * Reads the ticket price of the lowest adult cabin of the flight in row i.
	 */
	private static double price(ListAdapter rows, int i) {
		return ((Flight) rows.getItem(i)).lowestAdultCabinPrice.getTicketPrice();
	}
}
