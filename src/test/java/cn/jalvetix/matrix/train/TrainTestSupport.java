/*
 * Shared steps for train tests. They start the app from its launcher into the train tab, follow
 * activity starts from screen to screen, tap list rows without a real layout pass, fill passenger
 * forms, and place an order over HTTP before the UI is touched. trainTab keeps the HomeActivity
 * controller in a static field, so backHome can later pause and resume that same instance. started
 * consumes the start queue of the screen it is given, so each start can be picked up only once.
 */
package cn.jalvetix.matrix.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.AccountTestSupport;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;
import cn.jalvetix.matrix.train.activity.TFConfirmSubmitIkaOrderActivity;
import cn.jalvetix.matrix.train.activity.TFTicketDetailActivity;
import cn.jalvetix.matrix.train.activity.TFTicketListActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The train tab reached from the start, screens opened from others, orders booked beforehand. */
public final class TrainTestSupport {

	private TrainTestSupport() {
	}

	public static void waitFor(BooleanSupplier condition) {
		// Delegates polling to AccountTestSupport, so train tests and account tests wait in the
		// same way.
		AccountTestSupport.waitFor(condition);
	}

	public static void idle() {
		// Runs every main-looper message that is due now, while delayed messages stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the app (MatrixActivity to HomeActivity) and opens the train tab. The rules file
	 * carries the agent-list switch and the hot stations; they are staged here as it sets them.
	 */
	public static HomeActivity trainTab() {
		// The stub server is started before any activity is built.
		StubServer.start();
		MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
		// The launcher finishes once it has handed over, and its next started intent is then used
		// to build HomeActivity.
		waitFor(start::isFinishing);
		sHome = Robolectric.buildActivity(HomeActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		HomeActivity home = sHome.get();
		MatrixApplication app = (MatrixApplication) home.getApplication();
		// A uid that is not null on the application marks start-up as done.
		waitFor(() -> app.getUid() != null);
		// a first start: no favourite trains yet (the favourites database outlives a test)
		home.getContentResolver().delete(FavoritesTrainsProvider.URI_TICKET, null, null);
		home.getContentResolver().delete(FavoritesTrainsProvider.URI_TICKET_STATION, null, null);
		// These two keys hold the agent-list switch and the hot stations, and they are written
		// before the tab opens so that the tab reads them.
		MatrixApplication.mConfigStorage.putConfigItem("ticket_list_use_ika_interface", "Y");
		MatrixApplication.mConfigStorage.putConfigItem("station_list_hot_city_code", "BJP,SHH,GZQ");
		AccountTestSupport.openTab(home, R.id.main_title_train_button);
		return home;
	}

	private static ActivityController<HomeActivity> sHome;

	/** Back on the home screen from a screen the tab opened: it pauses and resumes. */
	public static void backHome() {
		// Works only after trainTab has set sHome. It replays the pause and resume of the home
		// screen and then runs the queued messages.
		sHome.pause().resume();
		idle();
	}

	public static Fragment shown(HomeActivity home) {
		// Returns the fragment held in main_detail_layout, or null when none is attached.
		return home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout);
	}

	/** Sets the stations and a date some days ahead, as the hub's pickers do. */
	public static void route(MatrixApplication app, String from, String fromCode, String to, String toCode, int days) {
		app.setCityFrom(station(from, fromCode));
		app.setCityTo(station(to, toCode));
		// The date is today plus days in the default time zone, so days equal to 0 means today.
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

	/** Waits for the given screen to start one of the class, skipping other starts: its intent. */
	public static Intent started(Activity from, Class<? extends Activity> cls) {
		// A one-slot array lets the lambda hand the found intent out to the caller.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Drains the start queue until a match turns up. Starts of other classes, and intents
			// without a component, are dropped, so a later call can no longer find them.
			while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The screen the given one started, built with the intent it was started with. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// The activity goes through create, start and resume with the captured intent, so the
		// extras the caller put in reach it.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	public static void clickRow(ListView list, int position) {
		// Measures and lays out the list at 480 px wide and up to 4000 px tall, then builds the
		// row from the adapter. The click goes straight to the listener with the position also
		// used as the id, and no touch handling is involved.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemClickListener().onItemClick(list, row, position, position);
	}

	/**
	 * Taps a ticket row as a user without an account: the agent answers that booking is open, the
	 * options dialog offers booking without an account, which opens the order form.
	 */
	public static TFTicketDetailActivity gateToDetail(TFTicketListActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		// Waits until the adapter holds more than position rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
		clickRow(lv, position);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Item 2 of the options dialog is booking without an account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		return next(list, TFTicketDetailActivity.class);
	}

	/** Waits for the ticket list: the row of the train. */
	public static int row(ListView lv, String train) {
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		int position = 0;
		// There is no bound check, so the train must appear somewhere in the list.
		while (!train.equals(((TFTicketItem) lv.getAdapter().getItem(position)).station_train_code)) {
			position++;
		}
		return position;
	}

	/** Fills the passenger form at index with a name and ID card number, in second class. */
	public static void passenger(TFTicketDetailActivity detail, int index, String name, String idNo) {
		LinearLayout forms = (LinearLayout) detail.findViewById(R.id.ticket_detail_passenger_forms_parent_layout);
		// Each call adds at most one form, so index may be larger than the current count by one at
		// most.
		if (forms.getChildCount() <= index) {
			detail.findViewById(R.id.tf_ticket_add_one).performClick();
		}
		View form = forms.getChildAt(index);
		((EditText) form.findViewById(R.id.train_detail_passenger_info_name)).setText(name);
		((EditText) form.findViewById(R.id.train_detail_passenger_info_card_number)).setText(idNo);
		// The seat button carries id 0 inside the form, and tapping it opens a single-choice
		// dialog.
		form.findViewById(0).performClick(); // the seat button: its choices come from the agent's seats
		ListView seats = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_list);
		for (int i = 0; i < seats.getAdapter().getCount(); i++) {
			// Each item is a String array whose element 1 is the seat label, and every label that
			// starts with the second-class text is clicked.
			if (((String[]) seats.getAdapter().getItem(i))[1].startsWith("二等座")) {
				seats.performItemClick(null, i, i);
			}
		}
	}

	/** From the train tab to the order confirmation of one passenger on a train of the Beijing-Shanghai list. */
	public static TFConfirmSubmitIkaOrderActivity toConfirm(int days, String train) {
		HomeActivity home = trainTab();
		route((MatrixApplication) home.getApplication(), "北京", "BJP", "上海", "SHH", days);
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketListActivity list = next(home, TFTicketListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.ticket_list);
		TFTicketDetailActivity detail = gateToDetail(list, row(lv, train));
		passenger(detail, 0, "王五", "440304198801010015");
		((EditText) detail.findViewById(R.id.contact_phone_edit)).setText("13800138000");
		detail.findViewById(R.id.submit_ticket_detail).performClick();
		// Waits for any start from the form, and next then picks the confirmation screen out of
		// the queue.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return next(detail, TFConfirmSubmitIkaOrderActivity.class);
	}

	/** Books an order on the agent for a user, as an earlier visit would have: its sequence number. */
	public static String bookEarlier(String uid, String train, String from, String to, int days, String passengerJson)
			throws Exception {
		// The order date is today plus days, formatted by %tF as yyyy-MM-dd.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, days);
		// uid, station names and passenger JSON are URL-encoded, while the train number is sent as
		// it stands.
		String form = "uid=" + enc(uid) + "&train_number=" + train + "&from_station_name=" + enc(from)
				+ "&to_station_name=" + enc(to) + "&date=" + String.format("%tF", date) + "&is_free=N&user_mobile=13800138000"
				+ "&passengers=" + enc(passengerJson);
		HttpURLConnection c = (HttpURLConnection) new URL("http://agent.example/pur/order/submit.json?partner_id=00001")
				.openConnection();
		// setDoOutput turns the request into a POST with a form body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes the Scanner return the whole reply as a single token.
		String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// Because the leading .* is greedy, the last seqNo value in the reply is kept, and a reply
		// without any seqNo comes back whole.
		return reply.replaceAll(".*\"seqNo\":\"([^\"]+)\".*", "$1");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
