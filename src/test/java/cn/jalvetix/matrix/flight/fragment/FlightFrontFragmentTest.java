/*
 * Drives the home screen's flight tab end to end under Robolectric. A session with two cities and
 * one booked order is set up, the home activity is built, and the test switches from the hotel tab
 * to the flight tab. It then swaps the cities, picks a date twice through the date picker and
 * submits, checking the Intent that starts FlightListActivity. The main looper is idled after the
 * tab switch and after each dialog confirm so the work those clicks posted has run, and waitFor
 * polls for counters that arrive later.
 */
package cn.jalvetix.matrix.flight.fragment;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.book;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.day;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.flight.activity.FlightListActivity;
import cn.jalvetix.matrix.model.item.LocationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The flight tab with its cities swapped, a date chosen and the count of pending orders. */
@RunWith(RobolectricTestRunner.class)
public class FlightFrontFragmentTest {

	/**
	 * Reads a TextView's text as a String; a ClassCastException here means the id now names some
	 * other kind of view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void swappedCitiesAndAChosenDateOpenTheList() throws Exception {
		// The cities are given in departure-then-arrival order, so after the swap below departure
		// must read 上海 and arrival 北京.
		MatrixApplication app = session(city("110100", "北京"), city("310100", "上海"), 1);
		// This single booking is what the flight tab later shows as "(1)" in its second counter.
		book(app, "Y", false, "张三", "110101199003070038");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View hotel = home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout).getView();
		// the hotel tab's order and favourite counts come back after it is gone if we leave at once
		waitFor(() -> "0".equals(text(hotel, R.id.mx_front_view_1_extra_text)) && "0".equals(text(hotel, R.id.mx_front_view_2_extra_text)));
		home.findViewById(R.id.main_title_flight_button).performClick();
		// Idling the main looper runs what the tab click posted, so the lookup on the next line
		// finds the flight fragment in main_detail_layout rather than the hotel one.
		shadowOf(Looper.getMainLooper()).idle();
		View page = home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout).getView();
		// The pending-order count is filled in later, so it is polled rather than asserted at
		// once.
		waitFor(() -> "(1)".equals(text(page, R.id.mx_front_view_2_extra_text)));

		page.findViewById(R.id.flight_exchange_image).performClick();
		assertEquals("上海", text(page, R.id.flight_depart_city));
		assertEquals("北京", text(page, R.id.flight_arrive_city));

		page.findViewById(R.id.flight_depart_date_view).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Yesterday is picked first to check that a past date is not kept: the field must then
		// show day(1), tomorrow, instead.
		Calendar yesterday = day(-1), chosen = day(5);
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only a yyyy/MM/dd prefix is compared, so any text after the date in the label does not
		// matter; %tm and %td pad to two digits, so a 7 March date formats as year/03/07.
		assertTrue(text(page, R.id.flight_depart_date).startsWith(String.format("%tY/%<tm/%<td", day(1))));
		page.findViewById(R.id.flight_depart_date_view).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A date five days ahead is accepted as picked, unlike the past one above.
		assertTrue(text(page, R.id.flight_depart_date).startsWith(String.format("%tY/%<tm/%<td", chosen)));

		page.findViewById(R.id.mx_front_flight_submit_button).performClick();
		Intent list = started(home, FlightListActivity.class);
		// The origin is the swapped departure 310100, not the 110100 the session began with.
		assertEquals("310100", ((LocationItem) list.getSerializableExtra(FlightListActivity.EXTRA_FROM_PLACE)).getId());
		assertEquals("110100", ((LocationItem) list.getSerializableExtra(FlightListActivity.EXTRA_TO_PLACE)).getId());
		Calendar date = (Calendar) list.getSerializableExtra(FlightListActivity.EXTRA_DEPART_DATE);
		// Only DAY_OF_YEAR is compared, so the time of day carried in the Calendar extra does not
		// affect the check.
		assertEquals(chosen.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
	}
}
