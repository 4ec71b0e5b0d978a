/*
 * Holds a hotel's rate plans as a list of room items plus one extra code, and can hand out a copy
 * whose list is separate from its own.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

import java.util.ArrayList;

/**
 * The rate plans of a hotel (price.xml). extraCode is the code of an extra element; a non-empty
 * one means the prices could not be had. clone() copies the list, so the room list screen can
 * sort its copy while this adapter is cleared or refilled.
 */
public class HotelRoomItemAdapter extends ItemAdapter<HotelRoomItem> implements Cloneable {

	private static final long serialVersionUID = 1L;

	private String extraCode;

	public String getExtraCode() {
		return extraCode;
	}

	public void setExtraCode(String extraCode) {
		this.extraCode = extraCode;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		HotelRoomItemAdapter copy = (HotelRoomItemAdapter) super.clone();
		// super.clone() copies only the mList reference, so without a new list both adapters would
		// sort and clear the same list; the room items themselves stay shared.
		copy.mList = new ArrayList<HotelRoomItem>(mList);
		return copy;
	}
}
