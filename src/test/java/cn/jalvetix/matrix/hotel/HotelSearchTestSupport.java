package cn.jalvetix.matrix.hotel;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.model.item.LocationItem;

import com.amap.mapapi.core.GeoPoint;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubserver.StubServer;

/** A session that has chosen a city (its centre as destination) and dates, as the hotel tab does. */
final class HotelSearchTestSupport {

	private HotelSearchTestSupport() {
	}

	static final String BEIJING = "110100";

	/** Starts the stand-in server; the app searches Beijing (city_list.xml) from today + in for nights. */
	static MatrixApplication beijing(int in, int nights) {
		StubServer.start();
		MatrixApplication app = (MatrixApplication) RuntimeEnvironment.getApplication();
		LocationItem city = new LocationItem();
		city.setId(BEIJING);
		city.setName("北京");
		city.setLat("39.904200");
		city.setLon("116.407396");
		app.setmSelectedCity(city);
		app.setmSelectedDestPoint(new GeoPoint(39904200, 116407396));
		Calendar checkIn = Calendar.getInstance();
		checkIn.add(Calendar.DAY_OF_MONTH, in);
		Calendar checkOut = (Calendar) checkIn.clone();
		checkOut.add(Calendar.DAY_OF_MONTH, nights);
		app.setCheckIn(checkIn);
		app.setCheckOut(checkOut);
		return app;
	}
}
