/*
 * Holds a wifi-based position fix together with the access token and address parts the lookup
 * returned. toString dumps these one per line. convertToAddress copies only the coordinates, city,
 * country and country code into an Address.
 */
package cn.jalvetix.matrix.model.map;

import android.location.Address;
import android.location.Location;

import java.util.Locale;

public class WifiLocation extends Location {
	public WifiLocation() {
		super(PROVIDER);
	}
	
	public String mAccessToken;
	public String mRegion;
	public String mCountryCode;
	public String mCountry;
	public String mCity;
	public String mStreet;
	public String mStreetNumber;
	/**
	 * This is a compile-time constant, so the constructor can pass it to super even though it is
	 * declared later.
	 */
	private static final String PROVIDER = "WIFI";

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Access_token:" + mAccessToken + "\n");
		buffer.append("Region:" + mRegion + "\n");
		buffer.append("Accuracy:" + getAccuracy() + "\n");
		buffer.append("Latitude:" + getLatitude() + "\n");
		buffer.append("Longitude:" + getLongitude() + "\n");
		buffer.append("Country_code:" + mCountryCode + "\n");
		buffer.append("Country:" + mCountry + "\n");
		buffer.append("City:" + mCity + "\n");
		buffer.append("Street:" + mStreet + "\n");
		buffer.append("Street_number:" + mStreetNumber + "\n");
		return buffer.toString();
	}
	
	public Address convertToAddress() {
		Address ret = new Address(Locale.CHINA);
		ret.setLatitude(this.getLatitude());
		ret.setLongitude(this.getLongitude());
		ret.setLocality(this.mCity);
		ret.setCountryName(this.mCountry);
		ret.setCountryCode(this.mCountryCode);
		return ret;
	}
}
