/*
 * Builds a GET for the current weather from a fixed external site.
 */
package cn.jalvetix.matrix.model.param;

/**
 * 获取当前城市天气情况
 */
public class MTWeatherCurrentParams extends MTHttpParams {

	public MTWeatherCurrentParams(String weatherLocId) {
		// Because this is a GET, getHttpUriRequest appends the uri path to this host and moves the
		// common client fields into the query string.
		super("http://www.weather.com.cn",false);
	//http://www.weather.com.cn/data/sk/101010100.html
		mParams.put("uri", "/data/sk/" + weatherLocId + ".html");
	}

}
