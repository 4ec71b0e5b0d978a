/*
 * Prepares hotel search tests. beijing() starts the server, turns off a platform flag check and
 * puts a fixed city, destination and stay dates on the application. The order helpers reuse stay()
 * on its own. listMap() reaches the list activity embedded in the search screen's fragment.
 * waitFor() adds a step that moves the main looper's clock forward to the shared polling helper,
 * so delayed messages get delivered while it waits.
 */
package cn.jalvetix.matrix.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.AccountTestSupport;
import cn.jalvetix.matrix.model.item.LocationItem;

import com.amap.mapapi.core.GeoPoint;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A session that has chosen a city (its centre as destination) and dates, as the hotel tab does. */
final class HotelSearchTestSupport {

	private HotelSearchTestSupport() {
	}

	/**
	 * Host set-up: LocalActivityManager (the list screen, the info page) starts activities through
	 * ActivityThread, whose SDK-sandbox check Robolectric's package manager cannot answer; the
	 * check is behind a flag, turned off here.
	 */
	static void localActivities() {
		// The fake wraps the default flag values, so only the one flag set below changes.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake is put into the static field that Flags reads from.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * AccountTestSupport.waitFor with the main looper's clock running: the list screen holds its
	 * "loaded" message back 2 s (ListMapActivity.submitFilter, a further page), and Robolectric's
	 * clock stands still unless moved.
	 */
	static void waitFor(BooleanSupplier condition) {
		AccountTestSupport.waitFor(() -> {
			// Each poll moves the clock 100 ms, so a message held back 2 s is delivered after
			// about 20 polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The list screen the search screen hosts (its fragment's view holds the embedded window). */
	static HotelListMapActivity listMap(HotelMapListManagerActivity m) {
		// The first child of the fragment's view holds the embedded window. poi_list inside it was
		// created with the list activity as its context, which is how that activity is reached.
		ViewGroup frame = (ViewGroup) m.getSupportFragmentManager().findFragmentById(R.id.list_map_fragment).getView();
		return (HotelListMapActivity) frame.getChildAt(0).findViewById(R.id.poi_list).getContext();
	}

	/**
	 * Used as the city id on the selected LocationItem.
	 */
	static final String BEIJING = "110100";

	/** Starts the stand-in server; the app searches Beijing (city_list.xml) from today + in for nights. */
	static MatrixApplication beijing(int in, int nights) {
		StubServer.start();
		localActivities();
		MatrixApplication app = (MatrixApplication) RuntimeEnvironment.getApplication();
		LocationItem city = new LocationItem();
		city.setId(BEIJING);
		city.setName("北京");
		city.setLat("39.904200");
		city.setLon("116.407396");
		app.setmSelectedCity(city);
		// GeoPoint takes millionths of a degree: 39.904200 × 1,000,000 = 39904200, and likewise
		// for the longitude, so the point matches the city's lat/lon strings.
		app.setmSelectedDestPoint(new GeoPoint(39904200, 116407396));
		stay(app, in, nights);
		return app;
	}

	/** The stay the app searches and books: from today + in for nights. */
	static void stay(MatrixApplication app, int in, int nights) {
		// The current time of day is kept; add() carries over into the month and year, so an
		// offset past the end of a month lands in the next one.
		Calendar checkIn = Calendar.getInstance();
		checkIn.add(Calendar.DAY_OF_MONTH, in);
		// The clone keeps check-in from moving when the nights are added to check-out.
		Calendar checkOut = (Calendar) checkIn.clone();
		checkOut.add(Calendar.DAY_OF_MONTH, nights);
		app.setCheckIn(checkIn);
		app.setCheckOut(checkOut);
	}
}
