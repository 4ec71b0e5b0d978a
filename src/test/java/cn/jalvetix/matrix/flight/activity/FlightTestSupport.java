/*
 * Shared steps for the flight activity tests. session() starts the StubServer, gives the
 * application a new uid, route and date, and clears MatrixCache, so it must be called first.
 * list(), form(), passenger() and pick() then drive screens the way a user would, while book()
 * creates orders directly through ClientService. Every asynchronous answer is awaited with
 * waitFor, and started() takes the next intent a screen launched so the test can build that screen
 * itself.
 */
package cn.jalvetix.matrix.flight.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.AccountTestSupport;
import cn.jalvetix.matrix.flight.control.FlightController;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.widget.SpinnerButton;

import com.jalvetix.common.domain.Passenger;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.request.BookFlightRequest;
import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.product.matrix.ClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A flight session (stand-in server, fresh user, route and date) and the steps the flight tests share. */
public final class FlightTestSupport {

	/**
	 * Seeded from the clock and incremented per session, so each session in a run gets a new uid
	 * and separate runs are unlikely to reuse one. For example, a seed of 4321 gives fl4321, then
	 * fl4322.
	 */
	private static int sUser = (int) (System.nanoTime() % 100000);

	private FlightTestSupport() {
	}

	/**
	 * All polling goes through AccountTestSupport.waitFor, so the flight and account tests wait in
	 * the same way.
	 */
	public static void waitFor(BooleanSupplier condition) {
		AccountTestSupport.waitFor(condition);
	}

	public static LocationItem city(String id, String name) {
		LocationItem city = new LocationItem();
		city.setId(id);
		city.setName(name);
		return city;
	}

	/** A fresh user flying from one city to another daysAhead days from today, as the front page leaves it. */
	public static MatrixApplication session(LocationItem from, LocationItem to, int daysAhead) {
		StubServer.start();
		MatrixApplication app = (MatrixApplication) RuntimeEnvironment.getApplication();
		app.setUid("fl" + (sUser++));
		app.setFlightDepartureCity(from);
		app.setFlightArriveCity(to);
		app.setFlightDepartureDateCalendar(day(daysAhead));
		// Clearing the cached flight result and passenger list keeps one test's search or
		// passengers from reaching the next test's screens.
		MatrixCache.setFlightResult(null);
		MatrixCache.setPassengerList(null);
		return app;
	}

	public static Calendar day(int daysAhead) {
		Calendar c = Calendar.getInstance();
		// add rolls over months and years, so 31 January plus 1 gives 1 February; the time of day
		// stays the current one.
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		return c;
	}

	/** The flight list as the front page opens it, once its flights are shown. */
	public static FlightListActivity list(MatrixApplication app) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class);
		intent.putExtra(FlightListActivity.EXTRA_FROM_PLACE, app.getFlightDepartureCity());
		intent.putExtra(FlightListActivity.EXTRA_TO_PLACE, app.getFlightArriveCity());
		intent.putExtra(FlightListActivity.EXTRA_DEPART_DATE, app.getFlightDepartureDateCalendar());
		FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, intent).setup().get();
		// The list view turns visible only once flights are shown, so this returns after the first
		// answer.
		waitFor(() -> rows(list).getVisibility() == View.VISIBLE);
		return list;
	}

	public static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.flight_info_listview);
	}

	/** The order form of the list's row, once its three start-up requests have answered. */
	public static FlightCreateOrderActivity form(FlightListActivity list, int row) {
		shadowOf(rows(list)).performItemClick(row);
		FlightCreateOrderActivity form = Robolectric
				.buildActivity(FlightCreateOrderActivity.class, started(list, FlightCreateOrderActivity.class)).setup().get();
		// The loading view hides once the start-up requests have answered.
		waitFor(() -> form.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		return form;
	}

	/** Fills the open passenger form and saves it; an ID card fills gender and birthday by itself. */
	public static void passenger(FlightCreateOrderActivity form, String name, int certType, String number,
			int[] birthday) {
		ViewGroup top = (ViewGroup) form.findViewById(R.id.flight_passengers_form_view);
		// If the first child has no name field, it is the add-passenger row, and clicking it puts
		// a new form at index 0.
		if (top.getChildAt(0).findViewById(R.id.flight_passenger_name) == null) {
			top.getChildAt(0).performClick(); // the add-passenger row opens a new form
		}
		View p = top.getChildAt(0);
		((TextView) p.findViewById(R.id.flight_passenger_name)).setText(name);
		pick((SpinnerButton) p.findViewById(R.id.flight_certificate_type), certType);
		TextView cert = (TextView) p.findViewById(R.id.flight_passenger_certificate_num);
		cert.setText(number);
		// setText does not move focus, so the focus-loss listener is called by hand. This runs the
		// certificate handling and, for an ID card, fills in gender and birthday.
		cert.getOnFocusChangeListener().onFocusChange(cert, false);
		if (birthday != null) {
			p.findViewById(R.id.passenger_birthday_view).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// birthday holds the year, a one-based month and the day, while DatePickerDialog wants
			// a zero-based month: {1985, 1, 2} becomes updateDate(1985, 0, 2).
			d.updateDate(birthday[0], birthday[1] - 1, birthday[2]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // dialog buttons answer through a message
		}
		p.findViewById(1).performClick(); // the save button, whose id the form sets to ADD_PASSENGER
	}

	/** Picks an entry of a SpinnerButton's drop-down, as a tap on it does. */
	public static void pick(SpinnerButton spinner, int position) {
		// The position also serves as the item id passed to performItemClick.
		dropdown(spinner).performItemClick(null, position, position);
	}

	/** Picks the drop-down entry of that text. */
	public static void pick(SpinnerButton spinner, String entry) {
		ListView dropdown = dropdown(spinner);
		// Every entry equal to the text is clicked; if none matches, no click is made.
		for (int i = 0; i < dropdown.getCount(); i++) {
			if (entry.equals(dropdown.getItemAtPosition(i))) {
				dropdown.performItemClick(null, i, i);
			}
		}
	}

	private static ListView dropdown(SpinnerButton spinner) {
		spinner.performClick();
		// The spinner shows its list in a PopupWindow, taken here as the latest one the
		// application shadow recorded.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return (ListView) content.findViewById(R.id.spinner_button_dropdown_listview);
	}

	/** Waits for the screen to start an activity of the class and answers its intent. */
	public static Intent started(Activity from, Class<?> next) {
		// peek does not consume the intent, so the poll can run repeatedly. getNextStartedActivity
		// then takes it, and an intent for a different class fails the assertion.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Books the first flight of the session's search for the passengers (name, ID card number), insured. */
	public static BookFlightResponse.Data book(MatrixApplication app, String cabinCode, boolean delivery,
			String... passengers) throws Exception {
		ClientService client = new ClientService(FlightController.HOST);
		GetFlightResponse.Data result = client.getFlights(app.getFlightDepartureCity().getId(),
				app.getFlightArriveCity().getId(), app.getFlightDepartureDateCalendar(), app.getUid()).getData();
		Flight flight = result.flights.get(0);
		BookFlightRequest.MatrixRequestParameter p = new BookFlightRequest.MatrixRequestParameter();
		p.flightsId = result.id;
		p.flightId = flight.id;
		p.cabinCode = cabinCode;
		p.uid = app.getUid();
		p.needInsurances = "Y";
		p.linkmanName = "张三";
		p.linkmanPhone = "13800138000";
		// Delivery adds bill delivery type 2 together with a contact and an address.
		if (delivery) {
			p.billDeliveryType = "2";
			p.billDeliveryLinkmanName = "张三";
			p.billDeliveryLinkmanMobile = "13800138000";
			p.billDeliveryAddress = "北京市北京市东城区1号";
			p.billDeliveryZipCode = "100000";
		}
		List<Passenger> list = new ArrayList<Passenger>();
		// passengers holds names and ID card numbers in pairs: (A, 1, B, 2) makes two passengers.
		// An odd count makes passengers[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < passengers.length; i += 2) {
			Passenger one = new Passenger();
			one.name = passengers[i];
			one.certificateType = "IDENTITY_CARD";
			one.certificateCode = passengers[i + 1];
			one.passengerNeedAddToContacts = "Y";
			one.types = "ADULT";
			list.add(one);
		}
		p.passengers = list;
		BookFlightResponse reply = client.bookFlight(p);
		// A non-zero reply code fails the test, with the server's message as the failure text.
		assertEquals(reply.getMessage(), 0, reply.getCode());
		return reply.getData();
	}
}
