/*
 * Saves one favourite hotel directly through HotelFavoriteDao, then reaches the favourites list
 * from the home screen's hotel tab and opens that hotel. Each screen is built by hand from the
 * Intent its predecessor started, because Robolectric only records started activities. On the
 * detail screen the favourite menu item asks before removing; confirming deletes the row from the
 * dao, and after pausing and resuming the list it must show its empty layout.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.beijing;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.dao.HotelFavoriteDao;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourites by city, from the hotel tab; one opened and, asked first, removed. */
@RunWith(RobolectricTestRunner.class)
public class HotelFavoriteActivityTest {

	@Test
	public void favouritesByCityOpenTheHotelWhichAsksBeforeRemoving() {
		beijing(2, 1);
		HotelFavoriteDao favourites = (HotelFavoriteDao) DataBaseHelper.getInstance().getDao(HotelFavoriteDao.class);
		// Only the fields set here are stored; with city 北京 the list is expected to show a 北京 row
		// above this hotel, two rows in all.
		HotelItem kept = new HotelItem(); // as the detail screen keeps it
		kept.setId("1002");
		kept.setName("北京天安门国际酒店");
		kept.setStar("4");
		kept.setCityId("110100");
		kept.setCityName("北京");
		favourites.saveItem(kept);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout).getView()
				.findViewById(R.id.mx_front_bottom_view_2).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// A non-null ResolveInfo means the Intent matches an activity declared in the manifest.
		assertNotNull(home.getPackageManager().resolveActivity(intent, 0)); // declared, so a device starts it
		ActivityController<HotelFavoriteActivity> controller = Robolectric.buildActivity(HotelFavoriteActivity.class, intent).setup();
		HotelFavoriteActivity list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.fav_list);
		waitFor(() -> rows.getAdapter().getCount() == 2); // 北京, then its hotel
		// Position 1 is the hotel; position 0 is its city row.
		rows.performItemClick(null, 1, 0);

		Intent open = shadowOf(list).getNextStartedActivity();
		// The extra marks the detail screen as opened from the favourites list.
		assertTrue(open.getBooleanExtra("extra_is_from_favorite", false));
		HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, open).setup().get();
		assertEquals("北京天安门国际酒店", detail.getSupportActionBar().getTitle());
		// The press is made only once the first item's icon was created from mx_unfav_normal, the
		// state in which pressing it asks before removing.
		waitFor(() -> optionsMenu(detail).getItem(0).getIcon() != null && shadowOf(optionsMenu(detail).getItem(0).getIcon())
				.getCreatedFromResId() == R.drawable.mx_unfav_normal);
		MenuBuilder menu = optionsMenu(detail);
		menu.performItemAction(menu.getItem(0), 0);
		// The latest alert dialog is the confirmation the press just opened.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.getString(R.string.cancel_favorite_success_message).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(favourites.findItemById("1002"));
		// Pausing and resuming gives the list a chance to refresh; with no favourite left, its
		// empty layout must become visible.
		controller.pause().resume();
		waitFor(() -> list.findViewById(R.id.fav_no_record_layout).getVisibility() == View.VISIBLE);
	}
}
