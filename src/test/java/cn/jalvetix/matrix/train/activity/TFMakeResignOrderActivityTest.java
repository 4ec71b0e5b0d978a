/*
 * Changes a completed railway-site ticket to a date six days ahead on the same train. The test
 * picks the passenger's change button in the completed orders, confirms the dialog, picks the new
 * date, searches, and chooses G7503 from the results. On the change form it types the site's
 * captcha and submits. Success is judged by the train number on the final screen.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.RailwayOrdersTestSupport.completedOrders;
import static cn.jalvetix.matrix.train.RailwayOrdersTestSupport.passengerRow;
import static cn.jalvetix.matrix.train.RailwayOrdersTestSupport.press;
import static cn.jalvetix.matrix.train.TrainTestSupport.clickRow;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.row;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RailwaySite;

/** A railway-site ticket changed to another day of the same train, the same fare: confirmed without paying. */
@RunWith(RobolectricTestRunner.class)
public class TFMakeResignOrderActivityTest {

	@Test
	public void ticketIsChangedToAnotherDay() {
		TFOrderListActivity orders = completedOrders("lisi", "lisi888");
		press(passengerRow(orders, "李四"), R.id.tf_order_passenger_resign);
		// Pressing the change button opens a confirm dialog; the date screen starts only after its
		// positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TFResignToUpdateDateActivity date = next(orders, TFResignToUpdateDateActivity.class);

		date.findViewById(R.id.start_date_text).performClick();
		Calendar day = Calendar.getInstance();
		// The date is six days from today, so it always falls in the future, whatever day the test
		// runs.
		day.add(Calendar.DAY_OF_MONTH, 6);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// `Calendar.MONTH` is zero-based, and `updateDate` takes it in the same form, so the value
		// passes through unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		date.findViewById(R.id.resign_button).performClick();

		TFTicketListActivity list = next(date, TFTicketListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		// The row is found by train number, not by a fixed position, so the test does not depend
		// on the list's order.
		clickRow(lv, row(lv, "G7503"));

		TFMakeResignOrderActivity make = next(list, TFMakeResignOrderActivity.class);
		make.findViewById(R.id.seat_type_button).performClick(); // before the seat types came: nothing
		// The captcha can be typed only after its loading indicator is gone, and the value read
		// from the stub site is then the one the form expects.
		waitFor(() -> make.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		((EditText) make.findViewById(R.id.verify_code)).setText(RailwaySite.captcha("passenger"));
		make.findViewById(R.id.submit_ticket_detail).performClick();

		TFResignSuccessActivity success = next(make, TFResignSuccessActivity.class);
		assertEquals("G7503", ((TextView) success.findViewById(R.id.train_number)).getText().toString());
	}
}
