/*
 * Follows prepaid orders from the payment screen onward. For the card path, UmpayActivity is told
 * beforehand whether to report the payment as paid; payByCard() then runs it, and the test checks
 * whether the success screen opens or the screen stays put with a toast. In the UPOMP path, the
 * SDK's SplashActivity is built, and the payment screen is paused and resumed to return from it.
 * The test then waits for the server to mark the order L and reads the status text on the first
 * row of the order list.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.orders;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.payByCard;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pickRoom;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.prepay;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.submit;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;

import com.umpay.creditcard.android.UmpayActivity;
import com.unionpay.upomp.yidatec.controller.UPOMP;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelPaymentActivityTest {

	@Test
	public void paidPrepayOrderOpensTheSuccessScreen() {
		HotelPaymentActivity pay = prepay(23);
		// This must be set before payByCard() builds the card activity, because that activity
		// answers with the result set here.
		UmpayActivity.setNextPaymentPaid(true);
		payByCard(pay);
		Intent intent = started(pay, HotelOrderSuccessActivity.class);
		HotelOrderSuccessActivity ok = Robolectric.buildActivity(HotelOrderSuccessActivity.class, intent).setup().get();
		assertEquals(ok.getString(R.string.mx_order_success_message_with_refund_from_prepay),
				((TextView) ok.findViewById(R.id.extra_message)).getText().toString());
	}

	@Test
	public void unpaidPrepayOrderStaysWaiting() {
		HotelPaymentActivity pay = prepay(24);
		// Without setNextPaymentPaid(true), the card activity's answer is expected to be a failed
		// trade.
		payByCard(pay);
		assertEquals(pay.getString(R.string.mx_trade_fail), ShadowToast.getTextOfLatestToast());
		// After a failure no next screen is queued and the payment screen stays open.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		String no = ((HotelOrderItem) pay.getIntent().getSerializableExtra("extra_order_item")).getNum();
		// The order number comes from the payment screen's own intent, and the server still holds
		// that order at W.
		assertEquals("W", HotelOrderApi.order(no).get("status"));
	}

	@Test
	public void orderPaidThroughUnionPayIsListedPaid() {
		pickRoom(session(25, 1), "1001", "1001-1", "2");
		ActivityController<HotelPaymentActivity> pay = Robolectric.buildActivity(HotelPaymentActivity.class,
				started(submit(), HotelPaymentActivity.class)).setup();
		// UPOMP is told to report the next payment as paid before the payment row is clicked.
		UPOMP.setNextPaymentPaid(true);
		pay.get().findViewById(R.id.yidatec_payment_layout).performClick();
		// The SDK screen is only created from the started intent; nothing is read back from it.
		Robolectric.buildActivity(SplashActivity.class, started(pay.get(), SplashActivity.class)).setup();
		// Pausing and resuming stands in the way a return from the SDK screen would; the success
		// screen is expected only after this.
		pay.pause().resume();
		started(pay.get(), HotelOrderSuccessActivity.class);

		// UnionPay told the payment system of the trade: the order list shows the order paid
		String no = ((HotelOrderItem) pay.get().getIntent().getSerializableExtra("extra_order_item")).getNum();
		// The status change reaches the server apart from the screen flow, so it is polled instead
		// of read once.
		waitFor(() -> "L".equals(HotelOrderApi.order(no).get("status")));
		HotelOrderListActivity list = Robolectric.buildActivity(HotelOrderListActivity.class).setup().get();
		ListView rows = orders(list);
		// The fresh uid from session() has this as its only order, so row 0 must be it.
		assertEquals(list.getString(R.string.hotel_order_status_paid), ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.order_status_text)).getText().toString());
	}
}
