/*
 * Builds the POST for weather by location name through the app's own server.
 */
package cn.jalvetix.matrix.model.param;

public class MTWeatherParams extends MTHttpParams {
	public MTWeatherParams(String cityName) {
		mParams.put("uri", "/matrix/weather.xml");
		mParams.put("location_name", cityName);
	}
}
