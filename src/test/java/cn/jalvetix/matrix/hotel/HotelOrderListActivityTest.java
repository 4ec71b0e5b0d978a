package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.pickRoom;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.session;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderListActivityTest {

	private static ListView orders(HotelOrderListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.order_list);
		waitFor(() -> view.getAdapter() != null);
		return view;
	}

	@Test
	public void currentOrdersComeBeforeTheDividerAndThePastOnes() {
		session(0, 1).setUid("20000");
		HotelOrderListActivity list = Robolectric.buildActivity(HotelOrderListActivity.class).setup().get();
		ListAdapter rows = orders(list).getAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("N", ((HotelOrderItem) rows.getItem(0)).getStatus());
		assertNull(rows.getItem(1));
		// past orders, the later check-in first
		assertEquals("C", ((HotelOrderItem) rows.getItem(2)).getStatus());
		assertEquals("A", ((HotelOrderItem) rows.getItem(3)).getStatus());
		// a recycled no-record row is not reused as the divider
		View noRecord = LayoutInflater.from(list).inflate(R.layout.order_list_no_record_item, null);
		assertEquals(R.id.order_list_item_history_divider_root, rows.getView(1, noRecord, null).getId());
	}

	@Test
	public void orderCancelledFromTheDetailScreen() {
		MatrixApplication app = session(30, 1);
		pickRoom(app, "1003", "1003-1", "1");
		started(submit(), HotelOrderSuccessActivity.class);
		HotelOrderListActivity list = Robolectric.buildActivity(HotelOrderListActivity.class).setup().get();
		shadowOf(orders(list)).performItemClick(0);
		HotelOrderDetailActivity detail = Robolectric
				.buildActivity(HotelOrderDetailActivity.class, started(list, HotelOrderDetailActivity.class)).setup().get();
		String no = ((HotelOrderItem) detail.getIntent().getSerializableExtra("hotel_order_item")).getNum();
		detail.findViewById(R.id.order_handle_button).performClick();
		waitFor(detail::isFinishing);
		assertEquals("C", HotelOrderApi.order(no).get("status"));
	}
}
