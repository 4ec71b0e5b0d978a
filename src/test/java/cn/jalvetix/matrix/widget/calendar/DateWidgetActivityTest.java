/*
 * Picks a check-in and a check-out day by touching calendar cells at computed positions, then
 * confirms through the first options-menu item and reads both dates from the activity's result.
 * The tap position comes from today's weekday, the view's padding and width, and the cell height
 * resource.
 */
package cn.jalvetix.matrix.widget.calendar;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.jalvetix.matrix.R;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateWidgetActivityTest {

	/** Taps the cell of the day that lies the given number of days after today. */
	private static void tapDay(CalendarView view, int daysFromToday) {
		Calendar today = Calendar.getInstance(Locale.CHINA);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 maps Monday to 0 and Sunday to
		// 6; on a Wednesday (4) there are 2 cells before today.
		int leading = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7; // cells before today in its week (Monday first)
		int index = leading + daysFromToday;
		int pad = view.getPadding();
		// The usable width is the view's width without padding on both sides and one more pixel.
		int width = view.getWidth() - 2 * pad - 1;
		int cell = view.getResources().getDimensionPixelSize(R.dimen.date_widget_cell_height) + 1;
		// Column index%7 has its center at (2c+1)/14 of the width; for example, index 9 gives
		// column 2, at 5/14.
		float x = pad + width * (index % 7 * 2 + 1) / 14f;
		// Rows count from the first row of the grid, with the tap at the middle of the row.
		float y = pad + cell * (index / 7) + cell / 2f;
		// Only an ACTION_UP is sent, which is enough to select the cell.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void picksCheckInAndCheckOut() {
		DateWidgetActivity a = Robolectric.buildActivity(DateWidgetActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CalendarView calendar = (CalendarView) a.findViewById(R.id.calendar_view);
		tapDay(calendar, 1);
		tapDay(calendar, 3);

		MenuBuilder menu = optionsMenu(a);
		// The first menu item confirms the choice and sets the result.
		menu.performItemAction(menu.getItem(0), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		Calendar in = (Calendar) result.getSerializableExtra("extra_check_in_date");
		Calendar out = (Calendar) result.getSerializableExtra("extra_check_out_date");
		Calendar expected = Calendar.getInstance(Locale.CHINA);
		expected.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), in.get(Calendar.DAY_OF_YEAR));
		// Adding 2 more gives today plus 3, the second tap.
		expected.add(Calendar.DAY_OF_YEAR, 2);
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), out.get(Calendar.DAY_OF_YEAR));
	}
}
