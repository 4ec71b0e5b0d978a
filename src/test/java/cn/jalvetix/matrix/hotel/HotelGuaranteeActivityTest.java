/*
 * Drives the hotel guarantee screen under Robolectric through a card guarantee and checks what the
 * stub server stored for the resulting order. A room is picked and the order submitted through the
 * shared test helpers. The guarantee activity is then built from the intent that was started for
 * it. Card fields, identity fields and an expiry date are filled in, and submitting must open the
 * success screen, whose order number finds the stored order.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pick;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pickRoom;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.widget.SpinnerButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelGuaranteeActivityTest {

	@Test
	public void cardGuaranteeSendsTheChosenBankAndIdType() {
		pickRoom(session(22, 1), "1001", "1001-1", "1");
		Intent intent = started(submit(), HotelGuaranteeActivity.class);
		HotelGuaranteeActivity g = Robolectric.buildActivity(HotelGuaranteeActivity.class, intent).setup().get();
		SpinnerButton bank = (SpinnerButton) g.findViewById(R.id.bank_name_text);
		// The pick on the next line happens only after the bank button shows text, so it waits for
		// the button to be filled first.
		waitFor(() -> bank.getText().length() > 0);
		pick(bank, 1);
		pick((SpinnerButton) g.findViewById(R.id.identity_type), 1);
		((EditText) g.findViewById(R.id.card_number_edit)).setText("4367420012345678");
		((EditText) g.findViewById(R.id.card_back_number_text)).setText("123");
		((EditText) g.findViewById(R.id.card_holder_edit)).setText("张三");
		((EditText) g.findViewById(R.id.identity_number)).setText("G12345678");
		g.findViewById(R.id.effect_time_text).performClick();
		DatePickerDialog expire = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 11 sets December 2030.
		expire.updateDate(2030, 11, 1);
		expire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so that the date callback and the dialog dismissal
		// finish before submit reads the form.
		shadowOf(Looper.getMainLooper()).idle();
		g.findViewById(R.id.submit_button).performClick();
		Intent ok = started(g, HotelOrderSuccessActivity.class);
		// The success screen gets the order as a serialized HotelOrderItem under
		// "extra_order_item". Its number is the key for reading back what the stub server
		// recorded.
		Map<String, String> order = HotelOrderApi.order(((HotelOrderItem) ok.getSerializableExtra("extra_order_item")).getNum());
		assertEquals("N", order.get("status"));
		// Index 1 in each spinner is expected to be sent as bank_id "2" and certificate_type "1".
		assertEquals("2", order.get("bank_id"));
		assertEquals("1", order.get("certificate_type"));
	}
}
