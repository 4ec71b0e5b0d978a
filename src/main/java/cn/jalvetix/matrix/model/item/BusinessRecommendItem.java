/*
 * Item holding the data of a business-travel recommendation: a target sub-system, origin and
 * destination location ids, a position, and a consumption time window. All values are unparsed
 * strings with plain accessors, and toString also prints the inherited id, name and description.
 */
package cn.jalvetix.matrix.model.item;

/**
 * 商旅推荐对象
 */
public class BusinessRecommendItem extends Item {

	private String targetSubSystem;
	private String locationIdFrom;
	private String locationIdTo;
	/**
	 * Latitude and longitude are kept as text, and nothing in this class parses or checks them.
	 */
	private String lat;
	private String lon;
	/**
	 * The window's begin and end are raw text, and no format or ordering between them is enforced
	 * here.
	 */
	private String beginConsumeDatetime;
	private String endConsumeDatetime;
	
	public String getTargetSubSystem() {
		return targetSubSystem;
	}
	public void setTargetSubSystem(String targetSubSystem) {
		this.targetSubSystem = targetSubSystem;
	}
	public String getLocationIdFrom() {
		return locationIdFrom;
	}
	public void setLocationIdFrom(String locationIdFrom) {
		this.locationIdFrom = locationIdFrom;
	}
	public String getLocationIdTo() {
		return locationIdTo;
	}
	public void setLocationIdTo(String locationIdTo) {
		this.locationIdTo = locationIdTo;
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
	public String getBeginConsumeDatetime() {
		return beginConsumeDatetime;
	}
	public void setBeginConsumeDatetime(String beginConsumeDatetime) {
		this.beginConsumeDatetime = beginConsumeDatetime;
	}
	public String getEndConsumeDatetime() {
		return endConsumeDatetime;
	}
	public void setEndConsumeDatetime(String endConsumeDatetime) {
		this.endConsumeDatetime = endConsumeDatetime;
	}
	@Override
	public String toString() {
		return "BusinessRecommendItem [targetSubSystem=" + targetSubSystem
				+ ", locationIdFrom=" + locationIdFrom + ", locationIdTo="
				+ locationIdTo + ", lat=" + lat + ", lon=" + lon
				+ ", beginConsumeDatetime=" + beginConsumeDatetime
				+ ", endConsumeDatetime=" + endConsumeDatetime + ", id=" + id
				+ ", name=" + name + ", description=" + description + "]";
	}

}
