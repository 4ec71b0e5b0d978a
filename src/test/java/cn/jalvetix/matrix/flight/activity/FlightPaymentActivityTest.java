/*
 * Pays a booked order through the payment screen twice. The first payment is left unfinished,
 * which must show an alert and leave the order waiting. The second is marked paid beforehand,
 * which must issue the order and open the success screen. Order status is always checked on the
 * server through status(), not on screen.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.book;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.alipay.msp.SecurePayService;
import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.pay.Payinfo;
import com.jalvetix.product.matrix.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Paying a booked order, unpaid then paid, and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class FlightPaymentActivityTest {

	private static String status(String orderId) throws Exception {
		return new ClientService(FlightController.HOST).getFlightOrderDetail(orderId).getData().getStatusName();
	}

	@Test
	public void unpaidStaysWaitingThenPaidIsIssued() throws Exception {
		MatrixApplication app = session(city("420100", "武汉"), city("350200", "厦门"), 2);
		BookFlightResponse.Data booked = book(app, "Y", false, "张三", "110101199003070038");
		// The Payinfo is filled by hand from the booking reply, with the id, code and price that
		// payment needs.
		Payinfo info = new Payinfo();
		info.setId(booked.id);
		info.setCode(booked.code);
		info.setPrepayPrice(booked.totalPayPrice);
		info.setLimitTime("30分");
		FlightPaymentActivity pay = Robolectric.buildActivity(FlightPaymentActivity.class,
				new Intent(app, FlightPaymentActivity.class).putExtra("extra_order_item", info)).setup().get();
		assertEquals("总价￥" + booked.totalPayPrice, ((TextView) pay.findViewById(R.id.order_pay_money)).getText().toString());

		pay.findViewById(R.id.alipay_payment_layout).performClick();
		// The unfinished payment is reported through an alert whose message starts with the
		// not-completed text, and the order stays waiting on the server.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("支付未完成"));
		assertEquals("待支付", status(booked.id));

		// Only the next payment is set to succeed, so this call must come right before the second
		// click.
		SecurePayService.setNextPaymentPaid(true);
		pay.findViewById(R.id.alipay_payment_layout).performClick();
		Intent done = started(pay, FlightOrderSuccessfulActivity.class);
		assertEquals("已出票", status(booked.id));
		FlightOrderSuccessfulActivity success = Robolectric.buildActivity(FlightOrderSuccessfulActivity.class, done).setup().get();
		assertEquals(booked.code, ((TextView) success.findViewById(R.id.order_number_text)).getText().toString());
		success.onBackPressed();
		// Pressing back on the success screen opens the home activity and sets
		// MatrixApplication.COME_FROM to 1.
		started(success, HomeActivity.class);
		assertEquals(1, MatrixApplication.COME_FROM);
	}
}
