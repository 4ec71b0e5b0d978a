/*
 * Exercises the order confirmation screen with an intent built the way the order form would build
 * it. confirm() fetches the route's flights directly through ClientService, stores them in
 * MatrixCache, and fills a booking request for two passengers in the flight's third cabin. The
 * test submits that intent twice. The first submission must open payment with the displayed total.
 * The second, for the same cabin, must show the server's sold-out message and lead back to the
 * flight list.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.jalvetix.common.domain.Passenger;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.domain.FlightCabinPrice;
import com.jalvetix.flight.request.BookFlightRequest;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.pay.Payinfo;
import com.jalvetix.product.matrix.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Confirm and book; a sold-out cabin shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class FlightOrderComfirmActivityTest {

	/** The confirm screen's intent as the order form sends it: two insured passengers in the flight's third (discount) cabin. */
	private static Intent confirm(MatrixApplication app) throws Exception {
		// The search uses the session's cities, date and uid, so it matches what the flight list
		// would fetch for this user.
		GetFlightResponse.Data result = new ClientService(FlightController.HOST).getFlights(app.getFlightDepartureCity().getId(),
				app.getFlightArriveCity().getId(), app.getFlightDepartureDateCalendar(), app.getUid()).getData();
		// The cache gets this same result, so the cached search and the request's flightsId come
		// from one search.
		MatrixCache.setFlightResult(result);
		Flight flight = result.flights.get(0);
		// Index 2 is the third cabin; GET_CABINNUM below is also 2, so the screen reads the same
		// cabin.
		FlightCabinPrice fare = flight.cabins.get(2).getAdultCabinPrice();
		BookFlightRequest.MatrixRequestParameter p = new BookFlightRequest.MatrixRequestParameter();
		p.flightsId = result.id;
		p.flightId = flight.id;
		p.cabinCode = flight.cabins.get(2).getCode();
		// Totals are twice the per-person fare, truncated to whole units by the long cast. A fare
		// of 450.5 gives 901.0 and "901"; a fare of 450.75 gives 901.5 and also "901".
		p.totalTicketPrice = String.valueOf((long) (2 * fare.getTicketPrice()));
		p.totalAirportConstructionFee = String.valueOf((long) (2 * fare.getAirportConstructionFee()));
		p.totalFuelSurcharge = String.valueOf((long) (2 * fare.getFuelSurcharge()));
		p.uid = app.getUid();
		p.needInsurances = "Y";
		p.linkmanName = "张三";
		p.linkmanPhone = "13800138000";
		List<Passenger> passengers = new ArrayList<Passenger>();
		for (String name : new String[] { "张三", "李四" }) {
			Passenger one = new Passenger();
			one.name = name;
			one.certificateType = "PASSPORT";
			// The certificate number comes from the name's hash, so the two passengers differ; a
			// negative hash just adds a minus sign.
			one.certificateCode = "E" + name.hashCode();
			one.passengerBirthday = "1985-01-02";
			one.passengerNeedAddToContacts = "N";
			one.types = "ADULT";
			one.gender = "M";
			passengers.add(one);
		}
		p.passengers = passengers;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightOrderComfirmActivity.class);
		intent.putExtra(FlightOrderComfirmActivity.GET_CABINNUM, 2);
		intent.putExtra(FlightOrderComfirmActivity.GET_FLIGHT, flight);
		intent.putExtra(FlightOrderComfirmActivity.GET_PARARMS, p);
		return intent;
	}

	@Test
	public void bookedThenTheCabinIsSoldOut() throws Exception {
		MatrixApplication app = session(city("320100", "南京"), city("530100", "昆明"), 2);
		Intent intent = confirm(app);
		// setup() runs create, start and resume, so the total is already on screen when it is
		// read.
		FlightOrderComfirmActivity first = Robolectric.buildActivity(FlightOrderComfirmActivity.class, intent).setup().get();
		String total = ((TextView) first.findViewById(R.id.flight_pay_for_total)).getText().toString();
		first.findViewById(R.id.submit_flight_order_right_button).performClick();
		Payinfo order = (Payinfo) started(first, FlightPaymentActivity.class).getSerializableExtra("extra_order_item");
		// The Payinfo handed to payment must carry the screen's total as its prepay price, along
		// with a non-empty order code.
		assertEquals(total, order.getPrepayPrice());
		assertTrue(order.getCode().length() > 0);

		// the cabin's two seats are taken now
		FlightOrderComfirmActivity second = Robolectric.buildActivity(FlightOrderComfirmActivity.class, intent).setup().get();
		// A fresh screen submits the identical request. The server refuses it, and the refusal
		// appears in the flight_confirm view instead of payment opening.
		second.findViewById(R.id.submit_flight_order_right_button).performClick();
		waitFor(() -> second.findViewById(R.id.flight_confirm).getVisibility() == View.VISIBLE);
		assertEquals("该舱位余票不足，请选择其他舱位或航班",
				((TextView) second.findViewById(R.id.flight_confirm_text)).getText().toString());
		second.findViewById(R.id.flight_confirm_button).performClick();
		Intent back = started(second, FlightListActivity.class);
		// The confirm button sends the user back to the flight list with FROM_ACTIVITY set to 1;
		// the default of 0 makes a missing extra fail.
		assertEquals(1, back.getIntExtra(FlightOrderComfirmActivity.FROM_ACTIVITY, 0));
	}
}
