/*
 * Fills the flight order form end to end and checks the request handed to the confirm screen. A
 * first booking makes one passenger frequent. The form then gets two typed passengers, one with an
 * ID card and one with a passport, adds the frequent one from the chooser, and asks for a paper
 * itinerary by courier. The test checks the total on the submit button and each passenger's
 * certificate, gender and birthday in the BookFlightRequest parameters.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.book;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.form;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.list;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.passenger;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.pick;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.widget.SpinnerButton;

import com.jalvetix.flight.domain.FlightCabinPrice;
import com.jalvetix.flight.request.BookFlightRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The order form with passengers typed (an ID card fills gender and birthday) and frequent, and delivery. */
@RunWith(RobolectricTestRunner.class)
public class FlightCreateOrderActivityTest {

	@Test
	public void threePassengersAndDeliveryGoToTheConfirmScreen() throws Exception {
		MatrixApplication app = session(city("330100", "杭州"), city("610100", "西安"), 3);
		book(app, "Y", false, "王五", "440104198511020046"); // a frequent passenger now
		FlightCreateOrderActivity form = form(list(app), 0);

		// Type 0 with an ID card: gender and birthday come from the number, giving M and
		// 1990-03-07 below.
		passenger(form, "张三", 0, "110101199003070038", null);
		// Type 1 with a passport number. The birthday is given here and comes out as 1985-01-02.
		passenger(form, "李四", 1, "E12345678", new int[] { 1985, 1, 2 });
		form.findViewById(R.id.flight_frequently_passenger).performClick();
		// The latest dialog is the frequent-passenger chooser. Checking row 0 and tapping OK adds
		// the frequent passenger as the third one.
		Dialog frequent = ShadowDialog.getLatestDialog();
		((ListView) frequent.findViewById(R.id.choice_list)).setItemChecked(0, true);
		frequent.findViewById(R.id.flight_ticket_detail_dialog_ok).performClick();
		TextView first = (TextView) ((android.view.ViewGroup) form.findViewById(R.id.flight_passenger_list)).getChildAt(0)
				.findViewById(R.id.flight_passenger_type);
		// The first row, the ID-card passenger, shows 男 taken from the card.
		assertEquals("男", first.getText().toString());
		((EditText) form.findViewById(R.id.flight_contact_parson_name)).setText("张三");
		((EditText) form.findViewById(R.id.flight_contact_parson_phone)).setText("13800138000");
		((CheckBox) form.findViewById(R.id.select_need_itinerary)).setChecked(true);
		// Ticking the itinerary box shows the delivery fields.
		assertEquals(View.VISIBLE, form.findViewById(R.id.flight_itinerary_info).getVisibility());
		((EditText) form.findViewById(R.id.itinerary_addressee_name)).setText("张三");
		((EditText) form.findViewById(R.id.itinerary_addressee_parson_phone)).setText("13800138000");
		// Province is picked before city. billDeliveryAddress later joins the two with the detail
		// line.
		pick((SpinnerButton) form.findViewById(R.id.flight_itinerary_province), "广东省");
		pick((SpinnerButton) form.findViewById(R.id.flight_itinerary_city), "广州市");
		((EditText) form.findViewById(R.id.itinerary_addressee_detail_address)).setText("天河路1号");
		((EditText) form.findViewById(R.id.flight_itinerary_post_code)).setText("510000");

		// three fares of the first cabin, insurance 20 each and 快递 (code 2) 10
		FlightCabinPrice fare = ((com.jalvetix.flight.domain.Flight) form.getIntent()
				.getSerializableExtra(FlightCreateOrderActivity.EXTRA_FLIGHT)).cabins.get(0).getAdultCabinPrice();
		// Worked example: ticket 800, airport fee 50 and fuel 120 give 3 × 970 + 60 + 10 = 2980.
		// Math.round makes the sum a whole number, as the button shows it.
		long total = Math.round(3 * (fare.getTicketPrice() + fare.getAirportConstructionFee() + fare.getFuelSurcharge()) + 60 + 10);
		Intent confirm;
		View submit = form.findViewById(R.id.flight_create_order_right_button);
		// There are three spaces between the amount and 确认.
		assertEquals("共￥" + total + "   确认", ((TextView) submit).getText().toString());
		submit.performClick();
		confirm = started(form, FlightOrderComfirmActivity.class);

		// The confirm screen receives the whole request as a serializable extra.
		BookFlightRequest.MatrixRequestParameter p = (BookFlightRequest.MatrixRequestParameter) confirm
				.getSerializableExtra(FlightOrderComfirmActivity.GET_PARARMS);
		assertEquals(3, p.passengers.size());
		// Passengers stay in the order they were added: the two typed ones first, then the
		// frequent one.
		assertEquals("IDENTITY_CARD", p.passengers.get(0).certificateType);
		assertEquals("M", p.passengers.get(0).gender);
		assertEquals("1990-03-07", p.passengers.get(0).passengerBirthday);
		assertEquals("PASSPORT", p.passengers.get(1).certificateType);
		assertEquals("1985-01-02", p.passengers.get(1).passengerBirthday);
		assertEquals("王五", p.passengers.get(2).name);
		// The frequent passenger's ID card gives F and 1985-11-02.
		assertEquals("F", p.passengers.get(2).gender);
		assertEquals("1985-11-02", p.passengers.get(2).passengerBirthday);
		assertEquals("2", p.billDeliveryType);
		assertEquals("10", p.billDeliveryPrice);
		assertEquals("广东省广州市天河路1号", p.billDeliveryAddress);
	}
}
