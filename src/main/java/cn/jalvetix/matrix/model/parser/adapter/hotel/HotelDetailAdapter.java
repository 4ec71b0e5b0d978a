/*
 * Holds one hotel's detail as plain string fields plus an image list, each set separately, beside
 * the inherited code and message.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.ImageItem;
import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

import java.util.List;

/**
 * The detail of one hotel (detail.xml): ids and type, name, address, logo, position, star rating,
 * directions, description and its pictures.
 */
public class HotelDetailAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * The hotel id as text; compare it with equals, as with the other ids here.
	 */
	private String id;
	/**
	 * Kept as the reply's text rather than a boolean; compare it as a string.
	 */
	private String recommend;
	private String type;
	private String name;
	private String address;
	private String logo;
	/**
	 * Latitude and longitude stay strings. Parse them before any map or distance use, and expect
	 * null if they were never set.
	 */
	private String lat;
	private String lon;
	/**
	 * The rating is text, not a number, so "4" and "4.0" are different values here.
	 */
	private String starRating;
	private String directions;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getStarRating() {
		return starRating;
	}

	public void setStarRating(String starRating) {
		this.starRating = starRating;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Stored by reference, so later changes to the caller's list show here. It stays null until
	 * setImages is called.
	 */
	private List<ImageItem> images;

	public List<ImageItem> getImages() {
		return images;
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}
}
