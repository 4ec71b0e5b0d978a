// Stand-in for the AMap map SDK's Geocoder (com.amap.mapapi.geocoder), written from the app's
// callers: reverse look-up of a point to the nearest cities of a small table of city centres.
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	/** 城市|省|纬度|经度 */
	private static final String[] CITIES = {
		"北京市|北京市|39.904200|116.407400",
		"上海市|上海市|31.230400|121.473700",
		"天津市|天津市|39.343400|117.361600",
		"广州市|广东省|23.129100|113.264400",
		"深圳市|广东省|22.543100|114.057900",
		"杭州市|浙江省|30.274100|120.155100",
		"南京市|江苏省|32.060300|118.796900",
		"武汉市|湖北省|30.592800|114.305500",
		"成都市|四川省|30.572800|104.066800",
		"西安市|陕西省|34.341600|108.939800",
	};

	/**
	 * The body is empty, so nothing is taken from the context and no look-up leaves the device,
	 * whereas the SDK's Geocoder asks AMap's servers.
	 */
	public Geocoder(Context context) {
	}

	/**
	 * @return up to maxResults addresses of the table's cities, nearest first
	 */
	public List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String city : CITIES) {
			rows.add(city.split("\\|"));
		}
		Collections.sort(rows, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
			}
		});
		List<Address> result = new ArrayList<Address>();
		for (int i = 0; i < rows.size() && i < maxResults; i++) {
			String[] row = rows.get(i);
			Address address = new Address(Locale.CHINA);
			address.setCountryCode("CN");
			address.setCountryName("中国");
			address.setAdminArea(row[1]);
			address.setLocality(row[0]);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			result.add(address);
		}
		return result;
	}

	/** Squared distance in degrees, longitude shrunk by the latitude's cosine. */
	private static double distance(String[] row, double lat, double lon) {
		double dLat = Double.parseDouble(row[2]) - lat;
		double dLon = (Double.parseDouble(row[3]) - lon) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLon * dLon;
	}
}
