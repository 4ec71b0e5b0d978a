/*
 * Robolectric tests of the hotel tab shown in HomeActivity and of the filter screen it opens. page
 * finds whatever fragment currently fills main_detail_layout and takes its view; text reads a
 * TextView on it. The tests check the tab's fields and order counters and the start of the search
 * screen. They also check that an order answer held back until the tab is gone does not crash. The
 * filter tests build HotelAdvanceSearchActivity from the Intent the tab started for a result, and
 * read what it stored on the application.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.beijing;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.widget.DoubleEndSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.HotelOrderApi;

/** The hotel tab and the filter chosen from it. */
@RunWith(RobolectricTestRunner.class)
public class HotelFrontFragmentTest {

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Looked up afresh on each call, so after a tab switch it returns the new tab's view; the
	 * second test therefore keeps the view taken before the switch.
	 */
	private static View page(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout).getView();
	}

	@Test
	public void cityDatesLoginAndCurrentOrdersThenTheSearch() {
		MatrixApplication app = beijing(2, 3);
		app.setUid("20000"); // stand-in orders: one ahead, one cancelled, one past
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View page = page(home);
		// Both counters are awaited because their text arrives after setup; the second one must
		// also be visible while it reads 0.
		waitFor(() -> "1".equals(text(page, R.id.mx_front_view_1_extra_text)));
		waitFor(() -> "0".equals(text(page, R.id.mx_front_view_2_extra_text)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.mx_front_view_2_extra_text).getVisibility());
		assertEquals("北京", text(page, R.id.city_text));
		// %< reuses the previous argument, so one Calendar gives year/month/day; startsWith lets
		// the field carry more text after the date.
		assertTrue(text(page, R.id.check_in_time_text).startsWith(String.format("%tY/%<tm/%<td", app.getCheckIn())));
		assertTrue(text(page, R.id.check_out_time_text).startsWith(String.format("%tY/%<tm/%<td", app.getCheckOut())));
		assertEquals(home.getString(R.string.mx_main_title_login), text(page, R.id.front_login_content));
		assertEquals("", text(page, R.id.filter_text));
		page.findViewById(R.id.search_button).performClick();
		assertEquals(HotelMapListManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ordersCountedAfterTheTabWasLeftAreNoCrash() {
		beijing(2, 1).setUid("20000");
		HomeActivity home;
		View page;
		// While this block holds the lock on the HotelOrderApi class object, any static
		// synchronized method of that class has to wait.
		synchronized (HotelOrderApi.class) { // a slow network: the order list answers once the tab is gone
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			page = page(home);
			home.findViewById(R.id.main_title_flight_button).performClick();
			// Advancing the main looper by one second runs the delayed work of the switch while
			// the order answer is still held back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab fades out
		}
		// The counter is read on the view kept from before the switch; the test passes once it
		// reaches 1 and nothing has thrown.
		waitFor(() -> "1".equals(text(page, R.id.mx_front_view_1_extra_text)));
	}

	@Test
	public void keywordStarsAndPriceChosenInTheFilterAreCountedOnTheTab() {
		MatrixApplication app = beijing(2, 1);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		page(home).findViewById(R.id.filter_layout).performClick();
		// Robolectric records the started Intent but does not start the activity, so the filter
		// screen is built from that Intent by hand.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		HotelAdvanceSearchActivity filter = Robolectric.buildActivity(HotelAdvanceSearchActivity.class, intent).setup().get();
		((EditText) filter.findViewById(R.id.hotel_key_word_edit)).setText("如家");
		((CheckBox) filter.findViewById(R.id.rating_five)).performClick();
		DoubleEndSeekBar price = (DoubleEndSeekBar) filter.findViewById(R.id.price_range_option_bar);
		price.setLowValue(250);
		price.setHighValue(800);
		filter.findViewById(R.id.submit_button).performClick();
		assertTrue(filter.isFinishing());
		// The low value of 250 comes out as 200, while 800 already lies on a step and stays 800.
		assertEquals(200, app.getmHotelFilter().getmMinPrice()); // the bar's steps of ¥100
		assertEquals(800, app.getmHotelFilter().getmMaxPrice());
		// The filter screen handed no result back, so the tab's text is checked only after a pause
		// and resume of the home screen.
		controller.pause().resume();
		// Three choices were made here — a keyword, a star class and a price range — and the
		// format is given 3.
		assertEquals(home.getString(R.string.mx_advanced_text_format, 3), text(page(home), R.id.filter_text));
	}

	@Test
	public void aFastDragOfThePriceBarPastItsEndMeansNoUpperLimit() {
		MatrixApplication app = beijing(2, 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		page(home).findViewById(R.id.filter_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		HotelAdvanceSearchActivity filter = Robolectric.buildActivity(HotelAdvanceSearchActivity.class, intent).setup().get();
		DoubleEndSeekBar price = (DoubleEndSeekBar) filter.findViewById(R.id.price_range_option_bar);
		// the high thumb (centre 18px in) starts at the right end: a little left, then flung far past it
		float x = price.getWidth() - 18, y = 18;
		drag(price, MotionEvent.ACTION_DOWN, x, y);
		drag(price, MotionEvent.ACTION_MOVE, x - 40, y);
		drag(price, MotionEvent.ACTION_MOVE, x + 500, y);
		drag(price, MotionEvent.ACTION_UP, x + 500, y);
		assertEquals(filter.getString(R.string.infinite_info), ((TextView) filter.findViewById(R.id.price_max_text)).getText().toString());
		filter.findViewById(R.id.submit_button).performClick();
		// 3000 is the maximum stored when the bar shows the infinite text.
		assertEquals(3000, app.getmHotelFilter().getmMaxPrice());
	}

	private static void drag(View bar, int action, float x, float y) {
		// Every event gets time 0 for both down and event time, so the drag takes no time at all;
		// recycle hands the event back to the pool after dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		bar.dispatchTouchEvent(event);
		event.recycle();
	}
}
