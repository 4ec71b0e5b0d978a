/*
 * Checks the agent's order list end to end: two orders are booked for the current user, and one is
 * marked paid on the stub agent, before the list is opened from the home screen. The test then
 * cancels the unpaid order from its detail screen and checks the stub's status. It then refunds
 * the issued ticket through a captcha dialog, first with a wrong code and then with the right one.
 * The test and the stub share the user id and the two order numbers, so each step can be checked
 * against the stub's state.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.bookEarlier;
import static cn.jalvetix.matrix.train.TrainTestSupport.clickRow;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.TrainAgentApi;

/** Agent orders: the list, cancelling an unpaid order, refunding an issued ticket through its captcha. */
@RunWith(RobolectricTestRunner.class)
public class TFIkaOrderListActivityTest {

	@Test
	public void ordersAreListedCancelledAndRefunded() throws Exception {
		// The uid comes from the application after the train tab is up, so both bookings are made
		// under the account the list will load.
		HomeActivity home = trainTab();
		String uid = ((MatrixApplication) home.getApplication()).getUid();
		String unpaid = bookEarlier(uid, "G7503", "上海虹桥", "杭州东", 6, "[{\"name\":\"赵六\",\"cert_type\":\"1\","
				+ "\"cert_number\":\"110101199003071233\",\"passenger_type\":\"1\",\"seat_code\":\"O\"}]");
		String issued = bookEarlier(uid, "D2281", "上海", "南京", 6, "[{\"name\":\"钱七\",\"cert_type\":\"1\","
				+ "\"cert_number\":\"310104198511204567\",\"passenger_type\":\"1\",\"seat_code\":\"O\"}]");
		// Only the second order is marked paid, which leaves one unpaid order to cancel and one
		// issued ticket to refund.
		TrainAgentApi.paid(issued, "2013000002");

		home.findViewById(R.id.mx_front_bottom_view_1).performClick();
		TFIkaOrderListActivity orders = next(home, TFIkaOrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		// The adapter is filled asynchronously, so the test waits for it to hold exactly the two
		// booked orders before it reads any row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 holds the unpaid G7503 order, so the issued D2281 order sits at position 0,
		// as the later row click relies on.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("G7503", ((TextView) row.findViewById(R.id.train_number_text)).getText().toString());
		assertEquals("待支付", ((TextView) row.findViewById(R.id.order_status_text)).getText().toString());

		// the unpaid order is cancelled from its detail
		clickRow(list, 1);
		TFUncompleteOrderDetailActivity unpaidDetail = next(orders, TFUncompleteOrderDetailActivity.class);
		unpaidDetail.findViewById(R.id.order_handle_button).performClick();
		// The detail screen finishes only once the cancel has gone through, so the stub's status
		// is read after that.
		waitFor(unpaidDetail::isFinishing);
		assertEquals("CN", TrainAgentApi.orderStatus(unpaid));

		// the issued ticket: refund behind a captcha, a wrong code first
		clickRow(list, 0);
		TFCompleteOrderDetailActivity issuedDetail = next(orders, TFCompleteOrderDetailActivity.class);
		View ticket = ((LinearLayout) issuedDetail.findViewById(R.id.order_layout)).getChildAt(0);
		ticket.findViewById(R.id.tf_order_complete_buttons_omit).performClick();
		ticket.findViewById(R.id.tf_order_passenger_cancel).performClick();
		Dialog captcha = ShadowDialog.getLatestDialog();
		// The captcha image appears only after it has loaded, so the code is typed after that.
		waitFor(() -> captcha.findViewById(R.id.imageView_verify_code).getVisibility() == View.VISIBLE);
		// Whatever code the stub holds, the first entry is chosen to differ from it: if the real
		// code is "0000" the test types "1111", otherwise "0000".
		String code = TrainAgentApi.refundCaptchaCode(issued);
		((EditText) captcha.findViewById(R.id.verify_text)).setText(code.equals("0000") ? "1111" : "0000");
		captcha.findViewById(R.id.confirm_refund_verify_code_button).performClick();
		waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) captcha.findViewById(R.id.verify_text)).setText(code);
		captcha.findViewById(R.id.confirm_refund_verify_code_button).performClick();
		// The refund screen starts only after the right code is accepted, so the test waits for a
		// started activity before it takes the next one.
		waitFor(() -> shadowOf(issuedDetail).peekNextStartedActivity() != null);

		TFRefundConfirmActivity refund = next(issuedDetail, TFRefundConfirmActivity.class);
		// The refund fee reaches the refund screen as a double extra; its default of 0 would fail
		// the 6.5 check if the extra were missing.
		assertEquals(6.5, refund.getIntent().getDoubleExtra("refund_fee", 0), 0.001);
		assertEquals("￥126.0", ((TextView) refund.findViewById(R.id.tf_refund_price_text)).getText().toString());
		refund.findViewById(R.id.refund_confirm_ticket_sure).performClick();
		waitFor(refund::isFinishing);
		// Confirming the refund returns to the order list, and only then is the stub's status
		// checked.
		next(refund, TFIkaOrderListActivity.class);
		assertEquals("TR", TrainAgentApi.orderStatus(issued));
	}
}
