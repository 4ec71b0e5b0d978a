/*
 * Tests the train tab's search hub on the home screen. It checks the counts and login label, an
 * unpaid order showing up after returning home, a station picked in the city chooser and passed
 * back as an activity result, a date picked four days ahead and remembered in preferences, and the
 * high-speed filter with the from/to swap before a search. Values on the hub change only when the
 * home screen comes back to the front, which is why backHome follows each outside change.
 */
package cn.jalvetix.matrix.train.fragment;

import static cn.jalvetix.matrix.train.TrainTestSupport.backHome;
import static cn.jalvetix.matrix.train.TrainTestSupport.bookEarlier;
import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.shown;
import static cn.jalvetix.matrix.train.TrainTestSupport.started;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.CityListAdapter;
import cn.jalvetix.matrix.common.activity.ChooseCityActivity;
import cn.jalvetix.matrix.model.dao.CityDao;


import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The hub in the train tab: stations, date, D/G filter and swap. */
@RunWith(RobolectricTestRunner.class)
public class TFSearchMainFragmentTest {

	/**
	 * Reads a TextView's text from the activity by id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void trainTabShowsTheHubWithOrderCountFavouritesAndLogin() throws Exception {
		HomeActivity home = trainTab();
		assertTrue(shown(home) instanceof TFSearchMainFragment);
		// The unfinished-order count is loaded after the tab shows, so the test waits for it; the
		// second count is then read at once.
		waitFor(() -> "(0)".equals(text(home, R.id.mx_front_view_1_extra_text)));
		assertEquals("(0)", text(home, R.id.mx_front_view_2_extra_text));
		assertEquals(home.getString(R.string.mx_main_title_login), text(home, R.id.front_login_content));

		// an order left unpaid on an earlier visit counts once the home screen shows again
		String uid = ((MatrixApplication) home.getApplication()).getUid();
		// The order is tied to this application's uid, so it is counted as this user's order when
		// the home screen returns.
		bookEarlier(uid, "G101", "北京", "上海", 3, "[{\"name\":\"张三\",\"cert_type\":\"1\",\"cert_number\":\"110101199001011237\","
				+ "\"passenger_type\":\"1\",\"seat_code\":\"O\"}]");
		backHome();
		waitFor(() -> "(1)".equals(text(home, R.id.mx_front_view_1_extra_text)));
	}

	@Test
	public void stationsComeFromTheChooserDateFromThePickerAndSwap() {
		HomeActivity home = trainTab();
		home.findViewById(R.id.station_from_layout).performClick();
		Intent choose = started(home, ChooseCityActivity.class);
		// The chooser is asked for train stations through CityDao.TRAIN_CITY_MASK; 0 would show
		// that the extra was missing.
		assertEquals(CityDao.TRAIN_CITY_MASK, choose.getIntExtra("EXTRA_CITY_TYPE", 0));

		// the chooser lists the stations (train_station.xml) by letter; pick one
		ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.city_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Scans the adapter from the top until the first item whose text matches the station.
		int position = 0;
		while (!"上海虹桥".equals(((CityListAdapter.CityListItem) list.getAdapter().getItem(position)).getText())) {
			position++;
		}
		// No row view is needed; position and id are both the found index.
		list.performItemClick(null, position, position);
		assertTrue(chooser.isFinishing());
		// the hub takes the result, then shows it when the home screen comes back to the front
		shadowOf(home).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		backHome();
		assertEquals("上海虹桥", text(home, R.id.city_from));

		// date: four days ahead through the picker; the offset is remembered for the next start
		home.findViewById(R.id.ticket_date_parent).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// The target day is today plus 4; for example, the 28th of a 30-day month becomes the 2nd
		// of the next month.
		day.add(Calendar.DAY_OF_MONTH, 4);
		// Calendar months are zero-based and the picker takes the same numbering, so the value
		// passes through unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		MatrixApplication app = (MatrixApplication) home.getApplication();
		// Only the day of the year is compared, since times of day may differ.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), app.getTicketDate().get(Calendar.DAY_OF_YEAR));
		assertEquals(app.getTicketDateStringMatrixFormat(), text(home, R.id.ticket_date));
		// The preferences file and its key share the same name; the stored value is the offset 4,
		// not a date.
		assertEquals(4, home.getSharedPreferences("sp_ticket_buy_days", 0).getInt("sp_ticket_buy_days", -1));

		// high-speed only, then swap: the departure becomes the arrival
		home.findViewById(R.id.search_main_on_d_g_btn).performClick();
		home.findViewById(R.id.button_exchange_from_to_station).performClick();
		assertEquals("上海虹桥", text(home, R.id.city_to));
		// Before the swap only the departure was set, so after it the departure shows the
		// not-selected label.
		assertEquals(home.getString(R.string.trainfinder2_title_not_select_station), text(home, R.id.city_from));
		// A departure is set directly on the application so that the search can start.
		app.setCityFrom(cn.jalvetix.matrix.train.TrainTestSupport.station("北京", "BJP"));
		home.findViewById(R.id.search_ticket_button).performClick();
		// The flag was turned on by the high-speed button clicked above.
		assertTrue(app.getOnlyDGtrain());
		started(home, cn.jalvetix.matrix.train.activity.TFTicketListActivity.class);
	}
}
