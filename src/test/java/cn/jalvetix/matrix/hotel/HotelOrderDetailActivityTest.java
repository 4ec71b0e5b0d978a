/*
 * Places a hotel order in one of three ways and then acts on it from the order detail screen.
 * firstOrder opens HotelOrderListActivity, clicks its first row and builds
 * HotelOrderDetailActivity from the started Intent, and no reads the order number back from that
 * Intent so HotelOrderApi can be asked for the stored order. One test cancels a confirmed order,
 * one calls for a phone-guaranteed order, and one pays a pending order by card, feeding the
 * payment result back by hand.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.orders;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.payByCard;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pick;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pickRoom;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.prepay;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.widget.SpinnerButton;

import com.umpay.creditcard.android.UmpayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderDetailActivityTest {

	/** The detail screen of the first order of the list. */
	private static HotelOrderDetailActivity firstOrder() {
		HotelOrderListActivity list = Robolectric.buildActivity(HotelOrderListActivity.class).setup().get();
		shadowOf(orders(list)).performItemClick(0);
		Intent intent = started(list, HotelOrderDetailActivity.class);
		return Robolectric.buildActivity(HotelOrderDetailActivity.class, intent).setup().get();
	}

	private static String no(Activity detail) {
		// The number read here is the key HotelOrderApi.order looks the stored order up by.
		return ((HotelOrderItem) detail.getIntent().getSerializableExtra("hotel_order_item")).getNum();
	}

	@Test
	public void confirmedOrderCancelled() {
		pickRoom(session(30, 1), "1003", "1003-1", "1");
		started(submit(), HotelOrderSuccessActivity.class);
		HotelOrderDetailActivity detail = firstOrder();
		detail.findViewById(R.id.order_handle_button).performClick();
		// On a confirmed order the handle button cancels it and the screen closes; finishing is
		// polled, then the stored status must be C.
		waitFor(detail::isFinishing);
		assertEquals("C", HotelOrderApi.order(no(detail)).get("status"));
	}

	@Test
	public void phoneGuaranteedOrderCalls() {
		pickRoom(session(32, 1), "1004", "1004-1", "1");
		HotelOrderSubmitActivity form = Robolectric.buildActivity(HotelOrderSubmitActivity.class).setup().get();
		// Index 2 of the arrival-time spinner is chosen; the order is then expected to carry
		// channel 102 and offer the phone-guarantee button.
		pick((SpinnerButton) form.findViewById(R.id.arrive_time_spinner), 2);
		((EditText) form.findViewById(R.id.real_name_text)).setText("张三");
		((EditText) form.findViewById(R.id.phone_num_text)).setText("13800138000");
		form.findViewById(R.id.submit_button).performClick();
		started(form, HotelOrderSuccessActivity.class);
		HotelOrderDetailActivity detail = firstOrder();
		detail.findViewById(R.id.order_phone_guanrantee_button).performClick();
		// The button must start an ACTION_CALL Intent rather than another screen.
		assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
		assertEquals("102", HotelOrderApi.order(no(detail)).get("channel"));
	}

	@Test
	public void pendingOrderPaid() {
		prepay(31);
		HotelOrderDetailActivity detail = firstOrder();
		detail.findViewById(R.id.order_pay_continue_button).performClick();
		Intent payIntent = started(detail, HotelPaymentActivity.class);
		HotelPaymentActivity pay = Robolectric.buildActivity(HotelPaymentActivity.class, payIntent).setup().get();
		// Set before payByCard so the card payment comes back as paid.
		UmpayActivity.setNextPaymentPaid(true);
		payByCard(pay);
		assertTrue(pay.isFinishing());
		// receiveResult hands pay's result code to detail under the Intent that started pay, as if
		// the payment screen had returned; the data is null.
		shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
		assertEquals(detail.getString(R.string.hotel_order_status_paid),
				((TextView) detail.findViewById(R.id.order_status_text)).getText().toString());
		// After payment the continue button is hidden and the status label reads paid.
		assertEquals(View.GONE, detail.findViewById(R.id.order_pay_continue_button).getVisibility());
		assertFalse(HotelOrderApi.order(no(detail)).get("trade_no").isEmpty());
		// UmPay told the payment system of the trade
		waitFor(() -> "L".equals(HotelOrderApi.order(no(detail)).get("status")));
	}
}
