/*
 * Drives the hotel booking flow under Robolectric, with all shared state kept on the
 * MatrixApplication singleton. session() starts the server and sets a fresh uid and stay dates.
 * pickRoom() queries the room list for those dates and stores the matching room, so both must run
 * before a form is built. Activities are never really launched, so started() waits for a recorded
 * start, removes it and returns its intent for the caller to build the next screen. prepay()
 * chains these steps up to the payment screen, and payByCard() makes the same round trip through
 * the card SDK and feeds its result back.
 */
package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.hotel.service.HotelRoomService;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.param.hotel.MTHotelRoomParams;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.widget.SpinnerButton;

import com.umpay.creditcard.android.UmpayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubserver.StubServer;

/** A session with dates and a room picked as the hotel detail screen does, and the order form filled. */
final class HotelOrderTestSupport {

	/**
	 * Seeded from the clock and increased by one per session, so every session in a run gets a uid
	 * not used before it, and that user starts with no orders.
	 */
	private static int sUser = (int) (System.nanoTime() % 100000);

	private HotelOrderTestSupport() {
	}

	/**
	 * Starts the stand-in server and a session of a fresh user staying from today + in for nights.
	 */
	static MatrixApplication session(int in, int nights) {
		StubServer.start();
		MatrixApplication app = (MatrixApplication) RuntimeEnvironment.getApplication();
		app.setUid("ho" + (sUser++));
		// The dates go onto the application, and pickRoom() reads them back from there for the
		// room query.
		HotelSearchTestSupport.stay(app, in, nights);
		return app;
	}

	/** The room list of the hotel for the session's dates (price.xml); picks the room with the rate, as a tap does. */
	static void pickRoom(MatrixApplication app, String hotelId, String roomId, String rateId) {
		HotelItem hotel = new HotelItem();
		hotel.setId(hotelId);
		hotel.setName("酒店" + hotelId);
		// Only the id and name are filled in on the selected hotel.
		app.setSelectedHotelItem(hotel);
		// The cast fails at once if the factory answers with a service of another type for this
		// argument.
		final HotelRoomService service = (HotelRoomService) ServiceFactory.instance().createService(2);
		// The one-element array lets the callback lambda hand its reply out; waitFor polls until
		// the reply is set.
		final String[] result = new String[1];
		service.getDataFromService(new MTHotelRoomParams(app.getUid(), hotelId, day(app.getCheckIn()), day(app.getCheckOut())),
				(id, r) -> result[0] = r, null);
		waitFor(() -> result[0] != null);
		// Only the first downloaded group is searched. A row matches only when both its room id
		// and its rate id match, so the same room with another rate is skipped.
		for (HotelRoomItem room : service.getDownloadAdapterData().get(0).getList()) {
			if (room.getRoom().getId().equals(roomId) && room.getRate().getId().equals(rateId)) {
				app.setSelectedHotelRoom(room);
				return;
			}
		}
		// The raw reply is included so that a missing room/rate pair can be told apart from a
		// failed request.
		throw new AssertionError("no room " + roomId + "/" + rateId + " (" + result[0] + ")");
	}

	private static String day(Calendar c) {
		// %tF renders the Calendar as a zero-padded year-month-day with dashes, which is the form
		// the room query is sent with.
		return String.format("%tF", c);
	}

	/** Picks an entry of a SpinnerButton through its drop-down list. */
	static void pick(SpinnerButton button, int position) {
		button.performClick();
		// The click opens the drop-down as a PopupWindow, and the latest one Robolectric recorded
		// is taken to be it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.spinner_button_dropdown_listview);
		// A row view is built by the adapter for the position so the click has a view to pass; the
		// id argument is the position too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The order form, filled with a guest, submitted. */
	static HotelOrderSubmitActivity submit() {
		HotelOrderSubmitActivity form = Robolectric.buildActivity(HotelOrderSubmitActivity.class).setup().get();
		((EditText) form.findViewById(R.id.real_name_text)).setText("张三");
		((EditText) form.findViewById(R.id.phone_num_text)).setText("13800138000");
		// The click only submits; callers find the screen it opens through started().
		form.findViewById(R.id.submit_button).performClick();
		return form;
	}

	/** A prepaid room of a fresh session booked, on the payment screen the order form opens. */
	static HotelPaymentActivity prepay(int in) {
		// One night, with room 1001-1 at rate 2, which is the pair whose submit opens the payment
		// screen.
		pickRoom(session(in, 1), "1001", "1001-1", "2");
		Intent intent = started(submit(), HotelPaymentActivity.class);
		return Robolectric.buildActivity(HotelPaymentActivity.class, intent).setup().get();
	}

	/** Pays by card (UmPay) on the payment screen: the stand-in answers as the test set it. */
	static void payByCard(HotelPaymentActivity pay) {
		pay.findViewById(R.id.umpay_payment_layout).performClick();
		// The card activity is built from the very intent the payment screen sent. Its result code
		// and data are then handed back through receiveResult, as onActivityResult would receive
		// them.
		Intent umpay = started(pay, UmpayActivity.class);
		Activity sdk = Robolectric.buildActivity(UmpayActivity.class, umpay).setup().get();
		shadowOf(pay).receiveResult(umpay, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
	}

	/** The order list of the screen, once loaded. */
	static ListView orders(HotelOrderListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.order_list);
		// The adapter is set only once the orders have loaded, so a non-null adapter marks the end
		// of loading.
		waitFor(() -> view.getAdapter() != null);
		return view;
	}

	/**
	 * Waits for the screen to start an activity of the class and answers its intent, taken off the
	 * started ones (the latest first), so the next wait sees only what starts later.
	 */
	static Intent started(Activity from, Class<?> next) {
		// peek leaves the queue unchanged, so an intent is taken only once one for the wanted
		// class is at the head. If a start of another class sits there, this keeps waiting.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& next.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(from).getNextStartedActivity();
	}
}
