/*
 * Drives a ticket search from the home screen through the ticket list to the stops screen,
 * checking that the rows shown come from the stub railway site's answers. A logged-in home screen
 * gets a route set on the application, and the search button opens the list. A long press on the
 * first row opens a dialog whose more-stations button opens the stops screen. Both screens fill in
 * after their replies arrive, so each check first waits for the expected row count.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.route;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.train.RailwayTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tickets and stops from the railway site (rules), for a railway-site user. */
@RunWith(RobolectricTestRunner.class)
public class TFTicketListRailwayTest {

	@Test
	public void ticketsAndStopsComeFromTheRailwaySite() {
		HomeActivity home = RailwayTestSupport.loggedIn();
		route((MatrixApplication) home.getApplication(), "北京", "BJP", "上海", "SHH", 3);
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketListActivity list = next(home, TFTicketListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		// Waits for both the adapter and all four rows, because reading an item before the reply
		// is in would fail; row 0 is G101 and row 3 is T109.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		TFTicketItem g101 = (TFTicketItem) lv.getAdapter().getItem(0);
		assertEquals("G101", g101.station_train_code);
		assertEquals("北京南", g101.from_station_name);
		assertEquals("有", g101.secondClassSeat);
		assertEquals("--", g101.hardSeat);
		// Both flags hold for G101, so the train starts at the queried station and ends at the
		// destination station.
		assertTrue(g101.isFirstStation && g101.isLastStation);
		assertEquals("T109", ((TFTicketItem) lv.getAdapter().getItem(3)).station_train_code);

		AdapterView.OnItemLongClickListener press = lv.getOnItemLongClickListener();
		// Calls the listener directly with a freshly built row view, since the list is never laid
		// out; position 0 is G101 and the id is unused here.
		press.onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.more_station).performClick();
		TFTicketStops stops = next(list, TFTicketStops.class);
		LinearLayout rows = (LinearLayout) stops.findViewById(R.id.tf_stops_parent);
		// Five stop rows are expected, and index 2 is the third stop, which leaves at 10:52.
		waitFor(() -> rows.getChildCount() == 5);
		assertEquals("南京南", ((TextView) rows.getChildAt(2).findViewById(R.id.tf_ticket_station_name)).getText().toString());
		assertEquals("10:52", ((TextView) rows.getChildAt(2).findViewById(R.id.tf_stops_leave)).getText().toString());
	}
}
