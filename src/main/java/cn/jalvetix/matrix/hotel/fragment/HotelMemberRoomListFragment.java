/*
 * Adds only a factory; every list behaviour is inherited from HotelRoomListFragment.
 */
package cn.jalvetix.matrix.hotel.fragment;

import android.os.Bundle;

import cn.jalvetix.matrix.hotel.HotelRoomListFragment;

/**
 * Room page of a member hotel (type "2"). It lists the rate plans like HotelRoomListFragment,
 * member rates among them.
 */
public class HotelMemberRoomListFragment extends HotelRoomListFragment {

	/**
	 * The index is kept in the arguments bundle, as HotelRoomListFragment does.
	 */
	public static HotelMemberRoomListFragment newInstance(int index) {
		HotelMemberRoomListFragment f = new HotelMemberRoomListFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		// The system keeps arguments set before attach across recreation, so the index survives a
		// rotation.
		f.setArguments(args);

		return f;
	}
}
