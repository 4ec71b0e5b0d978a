package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pickRoom;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.widget.SpinnerButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderSubmitActivityTest {

	/** Picks an entry of a SpinnerButton through its drop-down list. */
	static void pick(SpinnerButton button, int position) {
		button.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.spinner_button_dropdown_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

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
		assertEquals("N", HotelOrderApi.order(no).get("status"));
		assertEquals(app.getString(R.string.mx_order_success_message_with_refund),
				((TextView) ok.findViewById(R.id.extra_message)).getText().toString());
	}

	@Test
	public void formRestoredAfterARestartBooksTheRoomsChosen() {
		MatrixApplication app = session(21, 2);
		pickRoom(app, "1001", "1001-2", "1");
		ActivityController<HotelOrderSubmitActivity> c = Robolectric.buildActivity(HotelOrderSubmitActivity.class).setup();
		pick((SpinnerButton) c.get().findViewById(R.id.room_num_spinner), 1);
		((EditText) c.get().findViewById(R.id.real_name_text)).setText("张三");
		((EditText) c.get().findViewById(R.id.phone_num_text)).setText("13800138000");
		((EditText) c.get().findViewById(R.id.guest_name1_text)).setText("李四");
		c.recreate();
		c.get().findViewById(R.id.submit_button).performClick();
		Map<String, String> order = order(started(c.get(), HotelOrderSuccessActivity.class));
		assertEquals("2", order.get("rooms"));
	}

	@Test
	public void guaranteeOrderSendsTheChosenBankAndIdType() {
		MatrixApplication app = session(22, 1);
		pickRoom(app, "1001", "1001-1", "1");
		Intent intent = started(submit(), HotelGuaranteeActivity.class);
		HotelGuaranteeActivity g = Robolectric.buildActivity(HotelGuaranteeActivity.class, intent).setup().get();
		SpinnerButton bank = (SpinnerButton) g.findViewById(R.id.bank_name_text);
		waitFor(() -> bank.getText().length() > 0);
		pick(bank, 1);
		pick((SpinnerButton) g.findViewById(R.id.identity_type), 1);
		((EditText) g.findViewById(R.id.card_number_edit)).setText("4367420012345678");
		((EditText) g.findViewById(R.id.card_back_number_text)).setText("123");
		((EditText) g.findViewById(R.id.card_holder_edit)).setText("张三");
		((EditText) g.findViewById(R.id.identity_number)).setText("G12345678");
		g.findViewById(R.id.effect_time_text).performClick();
		DatePickerDialog expire = (DatePickerDialog) ShadowDialog.getLatestDialog();
		expire.updateDate(2030, 11, 1);
		expire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		g.findViewById(R.id.submit_button).performClick();
		Map<String, String> order = order(started(g, HotelOrderSuccessActivity.class));
		assertEquals("N", order.get("status"));
		assertEquals("2", order.get("bank_id"));
		assertEquals("1", order.get("certificate_type"));
	}
}
