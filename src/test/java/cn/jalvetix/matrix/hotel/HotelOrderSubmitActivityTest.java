/*
 * Robolectric tests of hotel order submission, from a room picked through helpers to the success
 * screen and the order record the server keeps. order reads the HotelOrderItem carried by the
 * success Intent and looks up that order's fields by its number. One test checks a pay-at-hotel
 * order and its message. Another checks that the form keeps its choices across a recreate. A third
 * checks that six rooms can be booked with only four guest name fields filled.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pick;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pickRoom;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.submit;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.widget.SpinnerButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderSubmitActivityTest {

	/**
	 * The success Intent carries the order under "extra_order_item"; its number is the key to the
	 * record map.
	 */
	private static Map<String, String> order(Intent success) {
		return HotelOrderApi.order(((HotelOrderItem) success.getSerializableExtra("extra_order_item")).getNum());
	}

	@Test
	public void payAtHotelOrderIsConfirmedOnTheSuccessScreen() {
		MatrixApplication app = session(20, 2);
		pickRoom(app, "1001", "1001-2", "1");
		Intent intent = started(submit(), HotelOrderSuccessActivity.class);
		HotelOrderSuccessActivity ok = Robolectric.buildActivity(HotelOrderSuccessActivity.class, intent).setup().get();
		String no = ((TextView) ok.findViewById(R.id.order_number_text)).getText().toString();
		// The number shown on the success screen must match a stored order whose status is "N".
		assertEquals("N", HotelOrderApi.order(no).get("status"));
		assertEquals(app.getString(R.string.mx_order_success_message_with_refund),
				((TextView) ok.findViewById(R.id.extra_message)).getText().toString());
	}

	@Test
	public void formRestoredAfterARestartBooksTheRoomsChosen() {
		MatrixApplication app = session(21, 2);
		pickRoom(app, "1001", "1001-2", "1");
		// Built with no Intent, so the form takes the hotel and room picked into the application.
		ActivityController<HotelOrderSubmitActivity> c = Robolectric.buildActivity(HotelOrderSubmitActivity.class).setup();
		// Spinner index 1 books 2 rooms, as the assertion below checks; the index counts from
		// zero.
		pick((SpinnerButton) c.get().findViewById(R.id.room_num_spinner), 1);
		((EditText) c.get().findViewById(R.id.real_name_text)).setText("张三");
		((EditText) c.get().findViewById(R.id.phone_num_text)).setText("13800138000");
		((EditText) c.get().findViewById(R.id.guest_name1_text)).setText("李四");
		// recreate tears down the activity and rebuilds it from its saved state, so the room count
		// and the typed names must survive it.
		c.recreate();
		c.get().findViewById(R.id.submit_button).performClick();
		Map<String, String> order = order(started(c.get(), HotelOrderSuccessActivity.class));
		assertEquals("2", order.get("rooms"));
	}

	@Test
	public void sixBedsAreBookedWithTheFourGuestNamesTheFormHas() {
		MatrixApplication app = session(22, 1);
		pickRoom(app, "1003", "1003-2", "1");
		HotelOrderSubmitActivity form = Robolectric.buildActivity(HotelOrderSubmitActivity.class).setup().get();
		// Index 5 gives 6 rooms, as asserted below.
		pick((SpinnerButton) form.findViewById(R.id.room_num_spinner), 5);
		((EditText) form.findViewById(R.id.real_name_text)).setText("张三");
		((EditText) form.findViewById(R.id.phone_num_text)).setText("13800138000");
		// The form has four guest name fields, so six rooms are booked with four names.
		int[] guests = { R.id.guest_name1_text, R.id.guest_name2_text, R.id.guest_name3_text, R.id.guest_name4_text };
		for (int guest : guests) {
			((EditText) form.findViewById(guest)).setText("李四");
		}
		form.findViewById(R.id.submit_button).performClick();
		assertEquals("6", order(started(form, HotelOrderSuccessActivity.class)).get("rooms"));
	}
}
