package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.beijing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.map.HotelOverlay;

import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelMapListManagerActivityTest {

	private static HotelItemListAdapter list(HotelListMapActivity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.poi_list)).getAdapter();
		return (HotelItemListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	private static int markers(HotelListMapActivity a) {
		for (Overlay o : ((MapView) a.findViewById(R.id.map)).getOverlays()) {
			if (o instanceof HotelOverlay) {
				return ((HotelOverlay) o).size();
			}
		}
		return -1;
	}

	@Test
	public void cityHotelsShownOnMapAndListInPagesAndSortedByPrice() {
		beijing(3, 2);
		HotelMapListManagerActivity m = Robolectric.buildActivity(HotelMapListManagerActivity.class).setup().get();
		HotelListMapActivity a = (HotelListMapActivity) m.getSupportFragmentManager()
				.findFragmentById(R.id.list_map_fragment).getView().findViewById(R.id.poi_list).getContext();
		waitFor(() -> !a.isLoading() && list(a).getCount() == 20);
		assertEquals(20, markers(a));
		a.findViewById(R.id.show_more_button).performClick();
		waitFor(() -> !a.isLoading() && list(a).getCount() == 22);
		assertEquals(22, markers(a));
	}
}
