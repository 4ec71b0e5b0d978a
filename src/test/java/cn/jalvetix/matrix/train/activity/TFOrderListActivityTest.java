/*
 * Checks the railway-site order screen reached from the home screen's first bottom button. The
 * first test sees the unpaid order, opens payment, cancels the order after a confirm dialog, and
 * then switches to completed orders. The second test starts from a user whose unpaid order is
 * already cancelled. It shows that pay and cancel then start nothing and leave the empty-state
 * layout showing.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.started;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.RailwayOrdersTestSupport;
import cn.jalvetix.matrix.train.RailwayTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The railway-site orders of the hub: the unpaid one, continue paying, cancel, the completed ones. */
@RunWith(RobolectricTestRunner.class)
public class TFOrderListActivityTest {

	@Test
	public void unpaidOrderIsPaidOnOrCancelledThenCompletedOnesAreListed() {
		HomeActivity home = RailwayTestSupport.loggedIn();
		home.findViewById(R.id.mx_front_bottom_view_1).performClick();
		TFOrderListActivity orders = next(home, TFOrderListActivity.class);
		View content = orders.findViewById(R.id.content_scroll);
		// The content view becomes visible only after the orders have loaded, so the train number
		// is read after that.
		waitFor(() -> content.getVisibility() == View.VISIBLE);
		assertEquals("G101", ((TextView) orders.findViewById(R.id.tf_order_train_no)).getText().toString());

		orders.findViewById(R.id.order_list_pay_order).performClick();
		// Paying only starts the bank list screen; the test checks that it started and then stays
		// on the order screen to cancel.
		started(orders, TFBankListActivity.class);

		orders.findViewById(R.id.order_list_cancel_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the only unpaid order is cancelled, the tab shows its empty or error layout.
		waitFor(() -> orders.findViewById(R.id.no_content_or_errors_layout).getVisibility() == View.VISIBLE);

		orders.findViewById(R.id.complete_order).performClick();
		// The content view is awaited again because switching tabs reloads it.
		waitFor(() -> content.getVisibility() == View.VISIBLE);
		assertEquals("D311", ((TextView) orders.findViewById(R.id.tf_order_train_no)).getText().toString());
	}

	@Test
	public void payAndCancelOnAnEmptyUnpaidTabDoNothing() {
		// no unpaid order: the pay and cancel buttons stay on the tab
		TFOrderListActivity orders = RailwayOrdersTestSupport.unpaidCancelled(RailwayTestSupport.loggedIn("lisi", "lisi888"));
		orders.findViewById(R.id.order_list_pay_order).performClick();
		orders.findViewById(R.id.order_list_cancel_order).performClick();
		// A dialog still appears on cancel, but confirming it must change nothing, as the two
		// checks below show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, orders.findViewById(R.id.no_content_or_errors_layout).getVisibility());
		// A null next activity shows that the pay click started no bank screen.
		assertNull(shadowOf(orders).getNextStartedActivity());
	}
}
