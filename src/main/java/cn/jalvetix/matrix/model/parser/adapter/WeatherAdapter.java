/*
 * Adds the location ids and the request date, set as strings, to the list of daily weather items.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.WeatherItem;

/**
 * Weather of one location for the days after the request date.
 */
public class WeatherAdapter extends BasicAdapter<WeatherItem> {

	private static final long serialVersionUID = 1L;

	private String locationId;

	private String weatherLocationId;

	/**
	 * Kept as the text received; no date parsing happens here.
	 */
	private String requestDate;

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setWeatherLocationId(String weatherLocationId) {
		this.weatherLocationId = weatherLocationId;
	}

	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}
}
