/*
 * Checks that the order list screen puts current orders first, then a divider row, then past
 * orders. It uses a fixed uid whose orders the server already holds. It also checks that the
 * divider's view is inflated from its own layout and does not come from a recycled row of another
 * kind.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.orders;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderListActivityTest {

	@Test
	public void currentOrdersComeBeforeTheDividerAndThePastOnes() {
		// session() sets a fresh uid, which is replaced here so that the list loads the orders the
		// server keeps for this uid.
		session(0, 1).setUid("20000");
		HotelOrderListActivity list = Robolectric.buildActivity(HotelOrderListActivity.class).setup().get();
		ListAdapter rows = orders(list).getAdapter();
		// Four rows are expected: one current order, the divider and two past orders.
		assertEquals(4, rows.getCount());
		assertEquals("N", ((HotelOrderItem) rows.getItem(0)).getStatus());
		// The divider row carries no item, so the adapter answers null for it.
		assertNull(rows.getItem(1));
		// past orders, the later check-in first
		assertEquals("C", ((HotelOrderItem) rows.getItem(2)).getStatus());
		assertEquals("A", ((HotelOrderItem) rows.getItem(3)).getStatus());
		// a recycled no-record row is not reused as the divider
		View noRecord = LayoutInflater.from(list).inflate(R.layout.order_list_no_record_item, null);
		// The divider's view must be inflated from its own layout, because the no-record view
		// passed in has a different root id.
		assertEquals(R.id.order_list_item_history_divider_root, rows.getView(1, noRecord, null).getId());
	}
}
