/*
 * Tests the order detail screen against orders booked directly through FlightTestSupport.book. One
 * test opens a waiting order, checks its fields, sends it to payment and then cancels it. It then
 * marks a second order issued on the server and checks that the refund button leads to a phone
 * call. The other test changes an order's state on the server while its screen is open, so the
 * screen's cancel meets an already issued order.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.book;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.pay.Payinfo;
import com.jalvetix.product.matrix.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An order's detail, paid or cancelled while waiting for payment; an issued one refunded by phone. */
@RunWith(RobolectricTestRunner.class)
public class FlightOrderDetailActivityTest {

	/**
	 * Opens the detail screen for the order id and polls until the order id text is filled, which
	 * signals that the detail request has answered.
	 */
	private static FlightOrderDetailActivity detail(MatrixApplication app, String orderId) {
		FlightOrderDetailActivity a = Robolectric.buildActivity(FlightOrderDetailActivity.class,
				new Intent(app, FlightOrderDetailActivity.class).putExtra(FlightOrderDetailActivity.GET_ORDERID, orderId))
				.setup().get();
		waitFor(() -> text(a, R.id.flight_order_id).length() > 0);
		return a;
	}

	private static String text(FlightOrderDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void waitingOrderCancelledIssuedOrderRefundedByPhone() throws Exception {
		MatrixApplication app = session(city("430100", "长沙"), city("230100", "哈尔滨"), 2);
		// Booked with delivery set to true, so the order carries an itinerary fee shown as 10. Its
		// single insured passenger gives one insurance share.
		BookFlightResponse.Data waiting = book(app, "Y", true, "张三", "110101199003070038");
		FlightOrderDetailActivity a = detail(app, waiting.id);
		assertEquals("待支付", text(a, R.id.flight_order_detail_state));
		assertEquals(waiting.totalPayPrice, text(a, R.id.flight_pay_for_total));
		assertEquals("10", text(a, R.id.flight_itinerary_price));
		assertEquals("￥20元/份x1份", text(a, R.id.flight_insurance_info));
		assertEquals(View.GONE, a.findViewById(R.id.order_change_upgrade_rule_button).getVisibility());
		// The pay button's label is polled separately, because it begins with the pay prefix only
		// once the screen has set it.
		waitFor(() -> text(a, R.id.submit_flight_order_right_button).startsWith("支付("));
		a.findViewById(R.id.submit_flight_order_right_button).performClick();
		Payinfo pay = (Payinfo) started(a, FlightPaymentActivity.class).getSerializableExtra("extra_order_item");
		assertEquals(waiting.code, pay.getCode());
		assertEquals(waiting.totalPayPrice, pay.getPrepayPrice());
		// For a waiting order, the left button cancels it and closes the screen. The server status
		// is then read directly to prove the cancel reached the server.
		a.findViewById(R.id.submit_flight_order_left_button).performClick();
		waitFor(a::isFinishing);
		ClientService client = new ClientService(FlightController.HOST);
		assertEquals("已取消", client.getFlightOrderDetail(waiting.id).getData().getStatusName());

		BookFlightResponse.Data issued = book(app, "Y", false, "李四", "11010519491231002X");
		// setOrderState moves the order to issued on the server without any payment, so the screen
		// opens an issued order.
		client.setOrderState(issued.id, app.getUid());
		FlightOrderDetailActivity b = detail(app, issued.id);
		assertEquals("退票", text(b, R.id.submit_flight_order_left_button));
		b.findViewById(R.id.submit_flight_order_left_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refund dialog's positive button answers through a posted message, so the looper is
		// drained before looking for the started call.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(b).getNextStartedActivity();
		// A refund is handled by a phone call: the screen starts ACTION_CALL with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008-800-800", call.getDataString());
	}

	@Test
	public void cancelRefusedOnceTheOrderIsPaid() throws Exception {
		MatrixApplication app = session(city("430100", "长沙"), city("230100", "哈尔滨"), 2);
		BookFlightResponse.Data booked = book(app, "Y", false, "张三", "110101199003070038");
		FlightOrderDetailActivity a = detail(app, booked.id);
		ClientService client = new ClientService(FlightController.HOST);
		// The order is still waiting when the screen loads, so its left button is the cancel
		// button; only the server-side state changes.
		client.setOrderState(booked.id, app.getUid()); // paid while the screen is open
		a.findViewById(R.id.submit_flight_order_left_button).performClick();
		waitFor(a::isFinishing);
		// The cancel is refused with a toast and the screen finishes, while the server still
		// reports the order as issued.
		assertEquals("订单已出票，不能操作", ShadowToast.getTextOfLatestToast());
		assertEquals("已出票", client.getFlightOrderDetail(booked.id).getData().getStatusName());
	}
}
