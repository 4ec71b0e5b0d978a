package cn.jalvetix.matrix.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.AccountTestSupport;
import cn.jalvetix.matrix.model.item.LocationItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The train tab reached from the start, screens opened from others, orders booked beforehand. */
public final class TrainTestSupport {

	private TrainTestSupport() {
	}

	public static void waitFor(BooleanSupplier condition) {
		AccountTestSupport.waitFor(condition);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the app (MatrixActivity to HomeActivity) and opens the train tab. The rules file
	 * carries the agent-list switch and the hot stations; they are staged here as it sets them.
	 */
	public static HomeActivity trainTab() {
		StubServer.start();
		MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
		waitFor(start::isFinishing);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		MatrixApplication app = (MatrixApplication) home.getApplication();
		waitFor(() -> app.getUid() != null);
		MatrixApplication.mConfigStorage.putConfigItem("ticket_list_use_ika_interface", "Y");
		MatrixApplication.mConfigStorage.putConfigItem("station_list_hot_city_code", "BJP,SHH,GZQ");
		home.findViewById(R.id.main_title_train_button).performClick();
		idle();
		return home;
	}

	public static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout);
	}

	/** Sets the stations and a date some days ahead, as the hub's pickers do. */
	public static void route(MatrixApplication app, String from, String fromCode, String to, String toCode, int days) {
		app.setCityFrom(station(from, fromCode));
		app.setCityTo(station(to, toCode));
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, days);
		app.setTicketDate(date);
	}

	public static LocationItem station(String name, String code) {
		LocationItem item = new LocationItem();
		item.setName(name);
		item.setCode(code);
		return item;
	}

	/** The screen the given one started, built with the intent it was started with. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void clickRow(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		View row = list.getAdapter().getView(position, null, list);
		((AdapterView.OnItemClickListener) list.getOnItemClickListener()).onItemClick(list, row, position, position);
	}

	/** Books an order on the agent for a user, as an earlier visit would have: its sequence number. */
	public static String bookEarlier(String uid, String train, String from, String to, int days, String passengerJson)
			throws Exception {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, days);
		String form = "uid=" + enc(uid) + "&train_number=" + train + "&from_station_name=" + enc(from)
				+ "&to_station_name=" + enc(to) + "&date=" + String.format("%tF", date) + "&is_free=N&user_mobile=13800138000"
				+ "&passengers=" + enc(passengerJson);
		HttpURLConnection c = (HttpURLConnection) new URL("http://agent.example/pur/order/submit.json?partner_id=00001")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		return reply.replaceAll(".*\"seqNo\":\"([^\"]+)\".*", "$1");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
