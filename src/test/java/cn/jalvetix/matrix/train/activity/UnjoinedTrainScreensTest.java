/*
 * Starts screens directly with Robolectric, giving them the extras and application state their
 * code reads, and checks that each one comes up. It then drives the phone dialer and the redial
 * service. The service is built first and its binder registered, so the dialer's bind reaches it.
 * The tests then switch the shadow telephony call state and count the ACTION_CALL intents the
 * service starts. The call state is set to off-hook before each start command, so the next idle
 * state counts as an ended call.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.train.service.AutoRedialService;

import com.jalvetix.matrix.train.domain.PassengerItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The screens no code opens run when started with the extras their code reads; the redial service. */
@RunWith(RobolectricTestRunner.class)
public class UnjoinedTrainScreensTest {

	@Test
	public void unjoinedScreensStart() {
		// Started before any screen is built, so the screens below that send requests on creation
		// have a server to answer them.
		StubServer.start();
		MatrixApplication app = (MatrixApplication) RuntimeEnvironment.getApplication();
		TFTicketItem ticket = new TFTicketItem();
		ticket.station_train_code = "G101";
		ticket.train_start_time = "07:00";
		ticket.arrive_time = "12:18";
		ticket.lishi = "05:18";
		// The success screen takes its train number and times from the application's selected
		// ticket rather than from its intent, so the ticket is set before the screen is built.
		app.setSelectedTicket(ticket);
		// An empty passenger list is the extra the screen reads.
		Intent submitted = new Intent(app, TFSubmitSuccessActivity.class).putExtra("extra_passengers",
				new ArrayList<PassengerItem>());
		TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, submitted).setup().get();
		assertEquals("G101", ((TextView) success.findViewById(R.id.ticket_detail_train_no)).getText().toString());
		// Waits for the screen's loading to end so that its request is done before the next screen
		// starts.
		waitFor(() -> !success.isLoadingShowing());

		// With no cached order info, the pay screen later reports that it found no order.
		MatrixCache.setUncompleteOrderTicketsInfoForIkaPay(null);
		TFPayIkaBankActivity pay = Robolectric.buildActivity(TFPayIkaBankActivity.class).setup().get();
		assertEquals("已赠送乘意险，查看保险说明", ((TextView) pay.findViewById(R.id.alipay_insurance_desc)).getText().toString());
		// its account page read, it finds no order to pay (TFPayIkaBankActivityTest pays one)
		waitFor(() -> "未取得订单信息".equals(ShadowToast.getTextOfLatestToast()));

		// The refund confirmation screen starts without any extras and does not close itself.
		assertFalse(Robolectric.buildActivity(RefundConfirmActivity.class).setup().get().isFinishing());

		IkaOrderSuccessActivity ordered = Robolectric.buildActivity(IkaOrderSuccessActivity.class).setup().get();
		// Going back from the order-success screen starts HomeActivity.
		ordered.onBackPressed();
		assertEquals(HomeActivity.class.getName(), shadowOf(ordered).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dialerStartsTheRedialServiceWhichRedialsOnEachIdleState() {
		// The phone is set up before the service is built.
		TelephonyManager tm = phone();
		ServiceController<AutoRedialService> redial = boundRedialService();

		TFPhoneDialerActivity dialer = Robolectric.buildActivity(TFPhoneDialerActivity.class).setup().get();
		((EditText) dialer.findViewById(R.id.retry_count).findViewById(R.id.input)).setText("0");
		dialer.findViewById(R.id.submit_call).performClick();
		// Runs the click's queued work so that the start and the bind are recorded.
		idle();
		Intent start = shadowOf(dialer).getNextStartedService();
		assertEquals("95105105", start.getStringExtra("PhoneNumber"));
		// The default of -1 would show up if the extra were missing.
		assertEquals(0, start.getIntExtra("RetryCount", -1));
		// While the service runs, the same button reads as a stop button.
		assertEquals(dialer.getString(R.string.trainfinder2_title_dialer_stop),
				((TextView) dialer.findViewById(R.id.submit_call)).getText().toString());

		// a call is going on when the service starts (Robolectric reports the state at once, not
		// after onStart as a phone does); when it ends the service dials
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Delivers the dialer's own start intent with flags 0 and start id 1, while the call state
		// is already off-hook.
		AutoRedialService service = redial.withIntent(start).startCommand(0, 1).get();
		// Nothing is dialed while the call is still going on.
		assertNull(shadowOf(service).getNextStartedActivity());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent call = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95105105", call.getData().toString());
		// not answered, and the retry count is reached: no more calls
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// A second ended call after the only allowed call starts nothing.
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	@Test
	public void dialerStartedStoppedAndStartedDialsOncePerIdleStateThenStopsTheService() {
		TelephonyManager tm = phone();
		ServiceController<AutoRedialService> redial = boundRedialService();

		// one retry; start, stop, start
		TFPhoneDialerActivity dialer = Robolectric.buildActivity(TFPhoneDialerActivity.class).setup().get();
		((EditText) dialer.findViewById(R.id.retry_count).findViewById(R.id.input)).setText("1");
		// Three clicks on the same button: start, stop, then start again.
		for (int i = 0; i < 3; i++) {
			dialer.findViewById(R.id.submit_call).performClick();
			idle();
		}
		// the two starts (each followed by the bind)
		Intent first = shadowOf(dialer).getNextStartedService();
		// Skips the intent recorded between the two starts.
		shadowOf(dialer).getNextStartedService();
		Intent second = shadowOf(dialer).getNextStartedService();
		// The second start carries the retry count of 1 typed above.
		assertEquals(1, second.getIntExtra("RetryCount", -1));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Both starts reach the one service with start ids 1 and 2, so it has seen the
		// stop-and-restart sequence.
		AutoRedialService service = redial.withIntent(first).startCommand(0, 1).withIntent(second).startCommand(0, 2).get();
		// each ended call: one call, then the retry, then none and the service stops
		for (int call = 0; call < 2; call++) {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
			assertEquals("tel:95105105", shadowOf(service).getNextStartedActivity().getData().toString());
			assertNull(shadowOf(service).getNextStartedActivity());
		}
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(service).getNextStartedActivity());
		// With the retry used up, a third ended call dials nothing and the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** A GSM phone with its SIM ready. */
	private static TelephonyManager phone() {
		// The shadow state is set on the application's telephony manager, the same instance the
		// tests later drive with setCallState.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		return tm;
	}

	/** Robolectric connects a bind to no service by itself: the dialer's bind reaches this one's binder. */
	private static ServiceController<AutoRedialService> boundRedialService() {
		Application context = RuntimeEnvironment.getApplication();
		// Only created, not started: the tests deliver start commands later with the intents the
		// dialer actually sent.
		ServiceController<AutoRedialService> redial = Robolectric.buildService(AutoRedialService.class).create();
		// Maps the intent that names the service to this instance's binder, so the dialer's
		// bindService connects to it.
		shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, AutoRedialService.class),
				new ComponentName(context, AutoRedialService.class), redial.get().onBind(null));
		return redial;
	}
}
