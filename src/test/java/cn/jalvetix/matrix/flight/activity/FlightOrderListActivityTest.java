/*
 * Checks how the order list groups orders. Three orders are booked for one fresh user: one is left
 * waiting, one is marked issued, and one is cancelled through the server client. The list must
 * show the unfinished ones (cancelled, then waiting in red), then a history divider, then the
 * issued order. A tap on the waiting row must open that order's detail.
 */
package cn.jalvetix.matrix.flight.activity;

import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.book;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.city;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.session;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.started;
import static cn.jalvetix.matrix.flight.activity.FlightTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.jalvetix.flight.request.CancelFlightOrder;
import com.jalvetix.flight.response.BookFlightResponse;
import com.jalvetix.product.matrix.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's orders, unfinished first, then the divider and the issued ones. */
@RunWith(RobolectricTestRunner.class)
public class FlightOrderListActivityTest {

	@Test
	public void unfinishedOrdersBeforeTheIssuedOnes() throws Exception {
		MatrixApplication app = session(city("120100", "天津"), city("500100", "重庆"), 2);
		BookFlightResponse.Data waiting = book(app, "Y", false, "张三", "110101199003070038");
		BookFlightResponse.Data issued = book(app, "Y", false, "李四", "11010519491231002X");
		// Unlike the other two, this order uses cabin F; it is cancelled below through
		// cancelOrder, with the session's uid as the orderer.
		BookFlightResponse.Data cancelled = book(app, "F", false, "王五", "440104198511020046");
		ClientService client = new ClientService(FlightController.HOST);
		client.setOrderState(issued.id, app.getUid());
		CancelFlightOrder.SmeRequestParameter cancel = new CancelFlightOrder.SmeRequestParameter();
		cancel.orderId = cancelled.id;
		cancel.ordererId = app.getUid();
		client.cancelOrder(cancel);

		FlightOrderListActivity list = Robolectric.buildActivity(FlightOrderListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.order_list);
		// Four rows means the three orders plus the divider row; the poll waits for both the
		// visible list and the full count.
		waitFor(() -> view.getVisibility() == View.VISIBLE && view.getAdapter().getCount() == 4);
		ListAdapter rows = view.getAdapter();
		assertEquals("已取消", state(rows, 0, view));
		assertEquals("待支付", state(rows, 1, view));
		TextView waitingState = (TextView) rows.getView(1, null, view).findViewById(R.id.flight_order_state_text);
		// Resources.getColor returns the packed ARGB value, which is the same form
		// getCurrentTextColor reports.
		assertEquals(list.getResources().getColor(R.color.red_common_color), waitingState.getCurrentTextColor());
		// Row 2 is identified by its root view's id rather than by its text.
		assertEquals(R.id.order_list_item_history_divider_root, rows.getView(2, null, view).getId());
		assertEquals("已出票", state(rows, 3, view));

		// Position 1 is the waiting order, so its id must appear in the detail intent.
		shadowOf(view).performItemClick(1);
		assertEquals(waiting.id, started(list, FlightOrderDetailActivity.class).getStringExtra(FlightOrderDetailActivity.GET_ORDERID));
	}

	/**
	 * Builds the row's view fresh, with no recycled view, and reads its state label.
	 */
	private static String state(ListAdapter rows, int row, ListView parent) {
		return ((TextView) rows.getView(row, null, parent).findViewById(R.id.flight_order_state_text)).getText().toString();
	}
}
