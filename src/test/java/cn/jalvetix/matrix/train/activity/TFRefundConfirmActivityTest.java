/*
 * Refunds a child ticket from a railway-site account's completed orders. The test opens the refund
 * screen through the passenger's refund button and a confirm dialog. It checks the fee and the
 * amount returned, confirms, and dismisses the success dialog. Back on the completed list, the
 * ticket must show as refunded and its action buttons must be hidden.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.RailwayOrdersTestSupport.completedOrders;
import static cn.jalvetix.matrix.train.RailwayOrdersTestSupport.passengerRow;
import static cn.jalvetix.matrix.train.RailwayOrdersTestSupport.press;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A railway-site ticket refunded from the completed orders, its fee taken. */
@RunWith(RobolectricTestRunner.class)
public class TFRefundConfirmActivityTest {

	@Test
	public void childTicketIsRefundedLessItsFee() {
		TFOrderListActivity orders = completedOrders("lisi", "lisi888");
		press(passengerRow(orders, "李小红"), R.id.tf_order_passenger_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TFRefundConfirmActivity refund = next(orders, TFRefundConfirmActivity.class);
		// G7503 上海虹桥-杭州东 second class: 70 yuan, a child 35; 5% to the half yuan, at least 2
		assertEquals("￥2退票费", ((TextView) refund.findViewById(R.id.tf_deduct_price_text)).getText().toString());
		// The amount returned is 35 − 2 = 33, shown with one decimal place.
		assertEquals("￥33.0", ((TextView) refund.findViewById(R.id.tf_refund_price_text)).getText().toString());

		refund.findViewById(R.id.refund_confirm_ticket_sure).performClick();
		// An earlier dialog may still be the latest one, so the wait also needs the dialog to be
		// showing and its message to report success.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& dialogMessage().contains("退票成功"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(refund::isFinishing);
		// the completed list again: the ticket is refunded and offers nothing more
		TFOrderListActivity again = next(refund, TFOrderListActivity.class);
		// The completed list reloads, so its content is awaited before the row is looked up.
		waitFor(() -> again.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
		View row = passengerRow(again, "李小红");
		assertEquals("已退票", ((TextView) row.findViewById(R.id.ticket_status)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tf_order_complete_buttons).getVisibility());
	}

	/**
	 * Returns an empty string when the latest dialog has no standard message view, so the
	 * `contains` check in the wait does not throw while another dialog is on top.
	 */
	private static String dialogMessage() {
		TextView m = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		return m == null ? "" : m.getText().toString();
	}
}
