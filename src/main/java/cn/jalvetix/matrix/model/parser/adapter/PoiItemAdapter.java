/*
 * Adds a city id, an id look-up and a list-copying clone to the item list adapter.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import java.util.ArrayList;

import cn.jalvetix.matrix.model.item.MTPoiItem;

/**
 * Places of one city (hotels and other POIs), with look-up by id. clone() copies the list, so
 * sorting or filtering the copy leaves this adapter as it is.
 */
public class PoiItemAdapter<E extends MTPoiItem> extends ItemAdapter<E> implements Cloneable {

	private static final long serialVersionUID = 1L;

	private String cityId;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * The first item with the id, or null.
	 */
	public E getItem(String id) {
		// A null id matches nothing. The scan is linear and returns the earliest match when ids
		// repeat.
		if (id == null) {
			return null;
		}
		for (E item : mList) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
		PoiItemAdapter<E> copy = (PoiItemAdapter<E>) super.clone();
		// Object.clone would share mList, so the copy gets its own list of the same items.
		// Changing an item is still seen by both.
		copy.mList = new ArrayList<E>(mList);
		return copy;
	}
}
