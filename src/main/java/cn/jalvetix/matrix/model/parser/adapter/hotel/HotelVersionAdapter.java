/*
 * Adds one field, the version string, to DefaultBasicAdapter; it stays null until setVersion is
 * called.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

/**
 * The current version of a city's hotel list (version.xml).
 */
public class HotelVersionAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
