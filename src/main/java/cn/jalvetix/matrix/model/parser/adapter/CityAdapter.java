/*
 * Adds the group's id and name, both null until set, to the version, count and city list inherited
 * from ItemAdapter.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.LocationItem;

/**
 * Cities of one location group: the group's id and name, then its cities.
 */
public class CityAdapter extends ItemAdapter<LocationItem> {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
