/*
 * Drives the hub's order list for a logged-in railway account. It opens the list from the hub's
 * bottom bar, cancels any leftover unpaid order so the list starts empty, switches to the
 * completed tab, and finds and acts on one passenger's row. completedOrders builds on
 * unpaidCancelled, and passengerRow and press expect a list that is already on the completed tab.
 * Each step waits on view visibility rather than on elapsed time.
 */
package cn.jalvetix.matrix.train;

import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.activity.TFOrderListActivity;

import org.robolectric.shadows.ShadowAlertDialog;

/** The railway-site order list of the hub, for an account of stubs/server/data/railway/users.txt. */
public final class RailwayOrdersTestSupport {

	private RailwayOrdersTestSupport() {
	}

	/**
	 * Logs the account in from the start and opens the hub's order list on its completed tab, after
	 * cancelling an unpaid order that an earlier visit left.
	 */
	public static TFOrderListActivity completedOrders(String user, String password) {
		TFOrderListActivity orders = unpaidCancelled(RailwayTestSupport.loggedIn(user, password));
		orders.findViewById(R.id.complete_order).performClick();
		View content = orders.findViewById(R.id.content_scroll);
		// The wait ends once the tapped tab's content area becomes visible.
		waitFor(() -> content.getVisibility() == View.VISIBLE);
		return orders;
	}

	/** The hub's order list of the logged-in account, after cancelling an unpaid order that an earlier visit left. */
	public static TFOrderListActivity unpaidCancelled(HomeActivity home) {
		home.findViewById(R.id.mx_front_bottom_view_1).performClick();
		TFOrderListActivity orders = next(home, TFOrderListActivity.class);
		View content = orders.findViewById(R.id.content_scroll);
		View empty = orders.findViewById(R.id.no_content_or_errors_layout);
		// The wait ends when either the content or the empty layout is visible, and which one
		// shows decides whether there is an order to cancel.
		waitFor(() -> content.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
		if (content.getVisibility() == View.VISIBLE) {
			// an unpaid order of an earlier visit: the site takes no change of date while one is open
			orders.findViewById(R.id.order_list_cancel_order).performClick();
			// Confirms the cancel dialog through its positive button, after which the list is
			// expected to fall back to its empty layout.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
		}
		return orders;
	}

	/** The completed list's row of a passenger; its buttons opened as a tap on the row's "more" does. */
	public static View passengerRow(TFOrderListActivity orders, String name) {
		// find returns null when no row carries the name, so the next line then throws a
		// NullPointerException.
		View row = find(orders.findViewById(R.id.order_info_parent), name);
		// Tapping the row's "more" control reveals the row buttons that press later targets.
		row.findViewById(R.id.tf_order_complete_buttons_omit).performClick();
		return row;
	}

	/** A press on a row button (refund, change of date), which these buttons answer on touch down. */
	public static void press(View row, int buttonId) {
		// These buttons react on ACTION_DOWN, so a single down event at (1,1), with both down time
		// and event time set to now, counts as a full tap.
		long now = SystemClock.uptimeMillis();
		row.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Searches depth first for the passenger container, then compares each child row's name view
	 * against the exact text and returns the first match. A container with no match returns null
	 * without searching any deeper.
	 */
	private static View find(View v, String name) {
		if (v.getId() == R.id.tf_order_passenger_parent) {
			ViewGroup rows = (ViewGroup) v;
			for (int i = 0; i < rows.getChildCount(); i++) {
				// Every child of the container must have a name view, because a child without one
				// would throw here.
				TextView n = (TextView) rows.getChildAt(i).findViewById(R.id.tf_order_passenger_name);
				if (name.equals(n.getText().toString())) {
					return rows.getChildAt(i);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View row = find(((ViewGroup) v).getChildAt(i), name);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}
}
