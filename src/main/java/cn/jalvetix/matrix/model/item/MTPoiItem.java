/*
 * Base for service points of interest that keep coordinates as strings and measure the distance to
 * a destination given as a map GeoPoint or in decimal degrees. Each distance method parses the
 * stored coordinates, calls distanceBetween, and falls back to Double.MAX_VALUE when the
 * coordinates are empty or unparsable. It then stores its result in distanceStr or distanceDouble,
 * so getDistance and getDistanceDouble return whatever the last matching call produced.
 * getGeoPoint and isHaveValidGeoPoint convert and check the same strings for map use.
 */
package cn.jalvetix.matrix.model.item;

import android.location.Location;

import cn.jalvetix.matrix.common.util.StringUtils;

import com.amap.mapapi.core.GeoPoint;

/**
 * 商旅服务POI基础bean
 * 
 */
public abstract class MTPoiItem extends Item {

	private static final long serialVersionUID = 1L;

	/**
	 * Coordinates are in decimal degrees, stored as text; every reader treats a null or empty
	 * value as missing.
	 */
	String latitude;
	String longitude;
	String address;
	/**
	 * These cache the last result of getDistance2Dest (kilometres as text) and of
	 * getDistance2DestAsDouble (metres).
	 */
	String distanceStr;
	double distanceDouble;
	String type;

	protected String mCityId;

	protected String mCityName;

	public void setCityId(String cityId) {

		this.mCityId = cityId;
	}

	public String getCityId() {

		return mCityId;
	}

	public void setCityName(String cityName) {
		this.mCityName = cityName;
	}

	public String getCityName() {

		return mCityName;
	}

	public double getDistanceDouble() {
		return distanceDouble;
	}

	public void setDistanceDouble(double distanceDouble) {
		this.distanceDouble = distanceDouble;
	}

	public String getDistance() {
		return distanceStr;
	}

	public void setDistance(String distance) {
		distanceStr = distance;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance2Dest(GeoPoint destPoint) {
		// GeoPoint stores microdegrees, so 39904200 becomes 39.9042 degrees. destPoint is read
		// before the try block, so it must not be null.
		double destLatitude = destPoint.getLatitudeE6() / 1000000.0;
		double destLongitude = destPoint.getLongitudeE6() / 1000000.0;
		double distance;
		try {
			if (latitude == null || longitude == null || "".equals(latitude)
					|| "".equals(longitude)) {
				distance = Double.MAX_VALUE;
			} else {
				distance = distanceBetween(destLatitude, destLongitude,
						Double.parseDouble(this.latitude.trim()),
						Double.parseDouble(this.longitude.trim()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			distance = Double.MAX_VALUE;
		}

		// 保留两位小数单位千米
		String distanceStr = String
				.valueOf(((int) (distance) / 10 * 10) / 1000.0);
		setDistance(distanceStr);

		return distanceStr;
	}

	public double getDistance2DestAsDouble(GeoPoint destPoint) {
		double destLatitude = destPoint.getLatitudeE6() / 1000000.0;
		double destLongitude = destPoint.getLongitudeE6() / 1000000.0;

		double distance;
		try {
			if (latitude == null || longitude == null || "".equals(latitude)
					|| "".equals(longitude)) {
				distance = Double.MAX_VALUE;
			} else {
				// 去掉字符串两端的空格
				double tmpLatitude = Double.parseDouble(StringUtils
						.getTrimedText(this.latitude));
				double tmpLongitude = Double.parseDouble(StringUtils
						.getTrimedText(this.longitude));

				// 经纬度问题导致距离为0,默认最大
				if (tmpLatitude == 0 || tmpLongitude == 0) {
					return Double.MAX_VALUE;
				}

				distance = distanceBetween(destLatitude, destLongitude,
						tmpLatitude, tmpLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
			distance = Double.MAX_VALUE;
		}

		setDistanceDouble(distance);

		return distance;
	}

	/**
	 * Works the same way as the GeoPoint overload, but takes the destination directly in decimal
	 * degrees.
	 */
	public String getDistance2Dest(double destLatitude, double destLongitude) {
		double distance;
		try {
			if (latitude == null || longitude == null || "".equals(latitude)
					|| "".equals(longitude)) {
				distance = Double.MAX_VALUE;
			} else {
				distance = distanceBetween(destLatitude, destLongitude,
						Double.parseDouble(this.latitude.trim()),
						Double.parseDouble(this.longitude.trim()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			distance = Double.MAX_VALUE;
		}

		// 保留两位小数单位千米
		String distanceStr = String
				.valueOf(((int) (distance) / 10 * 10) / 1000.0);
		setDistance(distanceStr);

		return distanceStr;
	}

	/**
	 * Uses the same zero check and fallback as the GeoPoint overload, with the destination given
	 * in decimal degrees.
	 */
	public double getDistance2DestAsDouble(double destLatitude,
			double destLongitude) {
		double distance;
		try {
			if (latitude == null || longitude == null || "".equals(latitude)
					|| "".equals(longitude)) {
				distance = Double.MAX_VALUE;
			} else {
				// 去掉字符串两端的空格
				double tmpLatitude = Double.parseDouble(StringUtils
						.getTrimedText(this.latitude));
				double tmpLongitude = Double.parseDouble(StringUtils
						.getTrimedText(this.longitude));

				// 经纬度问题导致距离为0,默认最大
				if (tmpLatitude == 0 || tmpLongitude == 0) {
					return Double.MAX_VALUE;
				}

				distance = distanceBetween(destLatitude, destLongitude,
						tmpLatitude, tmpLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
			distance = Double.MAX_VALUE;
		}

		setDistanceDouble(distance);

		return distance;
	}

	/**
	 * Android's Location.distanceBetween writes the distance in metres into the first slot of the
	 * array, and the float is widened to double on return.
	 */
	public double distanceBetween(double lat1, double lng1,
			double lat2, double lng2) {
		float[] dis = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, dis);
		return dis[0];
	}

	/**
	 * A null or empty string gives 0; other unparsable text throws NumberFormatException to the
	 * caller.
	 */
	public double getLatAsDouble() {
		String latStr = this.getLatitude();
		if (latStr != null && !"".equals(latStr))
			return Double.valueOf(this.getLatitude());

		return 0;
	}

	public double getLonAsDouble() {
		String lontStr = this.getLongitude();
		if (lontStr != null && !"".equals(lontStr))
			return Double.valueOf(this.getLongitude());

		return 0;
	}

	/**
	 * Returns null when either coordinate is null or unparsable, because the exception is
	 * swallowed.
	 */
	public GeoPoint getGeoPoint() {
		GeoPoint geoPoint = null;
		try {
			double mlatitude = Double.valueOf(this.getLongitude());
			double mlongitude = Double.valueOf(this.getLatitude());
			// The two locals hold each other's values, so the first argument comes from
			// getLatitude and the second from getLongitude. Each is scaled to microdegrees and
			// truncated toward zero.
			geoPoint = new GeoPoint((int) (mlongitude * 1E6),
					(int) (mlatitude * 1E6));
		} catch (Exception e) {

		}

		return geoPoint;
	}

	public boolean isHaveValidGeoPoint() {
		boolean result = false;

		String strLat = this.getLatitude();
		if (StringUtils.isTextEmpty(strLat)) {
			return result;
		}

		String strLon = this.getLongitude();
		if (StringUtils.isTextEmpty(strLon)) {
			return result;
		}

		try {
			// Both parsed values must be non-zero; a parse failure also leaves the result false.
			double lonD = Double.parseDouble(strLat);
			double latD = Double.parseDouble(strLon);

			if (lonD != 0 && latD != 0) {
				result = true;
			}

		} catch (Exception e) {
		}

		return result;

	}
}
