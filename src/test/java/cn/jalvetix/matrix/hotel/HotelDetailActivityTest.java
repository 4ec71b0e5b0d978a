/*
 * Follows a hotel from the search list into its detail screen and checks each page and menu action
 * there. The list is polled until more than 20 rows have loaded, the row whose HotelItem id is
 * 1009 is clicked, and the Intent that click started is used to build HotelDetailActivity. The
 * pager's pages for rooms, information and reviews are each reached through page; the options menu
 * then adds the hotel to the favourites and the share action's listener is called directly.
 * Content that loads later is always awaited with waitFor before asserting.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.beijing;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.listMap;
import static cn.jalvetix.matrix.hotel.HotelSearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.hotel.fragment.HotelMemberRoomListFragment;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.dao.HotelFavoriteDao;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A hotel picked from the search list, its rooms, information and reviews, kept as a favourite, shared. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailActivityTest {

	/**
	 * Moves the pager to position i and asks its adapter for the fragment there, so the test gets
	 * that page's fragment without waiting for the pager to lay out.
	 */
	private static Fragment page(HotelDetailActivity d, int i) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.my_finder_pager);
		pager.setCurrentItem(i);
		return (Fragment) pager.getAdapter().instantiateItem(pager, i);
	}

	@Test
	public void aMemberHotelFromTheListShowsRoomsInfoReviewsAndIsKeptAndShared() {
		beijing(3, 1);
		HotelListMapActivity a = listMap(Robolectric.buildActivity(HotelMapListManagerActivity.class).setup().get());
		ListView rows = (ListView) a.findViewById(R.id.poi_list);
		waitFor(() -> !a.isLoading() && rows.getAdapter().getCount() > 20);
		int at = 0;
		// Rows are scanned from the top, skipping items that are not HotelItem; if no row had id
		// 1009 the index would run past the end and getItem would throw.
		while (!(rows.getAdapter().getItem(at) instanceof HotelItem) || !"1009".equals(((HotelItem) rows.getAdapter().getItem(at)).getId())) {
			at++;
		}
		rows.performItemClick(null, at, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The Intent the list started is replayed into a real HotelDetailActivity, carrying
		// whatever extras the list put in it.
		HotelDetailActivity d = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();

		// a member hotel: the member room page, its title first; bookable rooms first, the member rate among them
		assertTrue(page(d, 0) instanceof HotelMemberRoomListFragment);
		LinearLayout titles = (LinearLayout) d.findViewById(R.id.pager_title_layout);
		assertEquals(d.getString(R.string.detail_room_price), ((TextView) titles.getChildAt(0)).getText().toString());
		ListView rooms = (ListView) page(d, 0).getView().findViewById(R.id.price_list);
		waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 1);
		// Index 0 is skipped here and in the loop below, so the first room row checked is at 1.
		assertEquals("0", ((HotelRoomItem) rooms.getAdapter().getItem(1)).getRoomAvail());
		boolean member = false;
		for (int i = 1; i < rooms.getAdapter().getCount(); i++) {
			// The |= keeps the flag true once any row's rate is named 会员价, so the row order of the
			// member rate does not matter.
			member |= "会员价".equals(((HotelRoomItem) rooms.getAdapter().getItem(i)).getRate().getName());
		}
		assertTrue(member);

		// the information page's own window (HotelInfoActivity) inside the page
		TextView info = (TextView) ((ViewGroup) page(d, 1).getView()).getChildAt(0).findViewById(R.id.info);
		waitFor(() -> "时尚经济型酒店，会员专享优惠房价。".equals(info.getText().toString()));
		ListView reviews = (ListView) page(d, 2).getView().findViewById(R.id.comment_list);
		waitFor(() -> reviews.getAdapter().getCount() == 1);

		MenuBuilder menu = optionsMenu(d);
		// The press waits until the activity's private mIsFavoriteProcessing flag, read by
		// reflection, is false, so it acts on a settled favourite state.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(d, "mIsFavoriteProcessing"));
		menu.performItemAction(menu.getItem(0), 0);
		waitFor(() -> d.getString(R.string.favorite_success_message).equals(ShadowToast.getTextOfLatestToast()));
		// Beyond the toast, the favourite must really be stored, so it is looked up by id through
		// HotelFavoriteDao.
		assertNotNull(((HotelFavoriteDao) DataBaseHelper.getInstance().getDao(HotelFavoriteDao.class)).findItemById("1009"));

		ShareActionProvider share = (ShareActionProvider) menu.getItem(1).getActionProvider();
		// The share provider's private listener is taken by reflection and invoked with a bare
		// ACTION_SEND Intent in place of a user choosing a target; the activity then starts an
		// Intent whose EXTRA_TEXT is compared below.
		ShareActionProvider.OnShareTargetSelectedListener target = ReflectionHelpers.getField(share, "mOnShareTargetSelectedListener");
		target.onShareTargetSelected(share, new Intent(Intent.ACTION_SEND));
		assertEquals("我发现了一家不错的酒店：布丁酒店(北京东四店)，地址：东城区东四北大街108号",
				shadowOf(d).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
