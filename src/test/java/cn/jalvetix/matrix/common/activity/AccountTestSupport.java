/*
 * Shared helpers for the Robolectric account tests. waitFor is the base the others rely on: it
 * polls a condition while idling the main looper, so replies from background threads get delivered
 * while the test waits. On top of it, the helpers wait for the home screen's background work to go
 * quiet before switching tabs, hand out unused phone numbers, log in through the real login
 * screen, and build an ABS options menu that is wired back to the activity.
 */
package cn.jalvetix.matrix.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.hotel.HotelFrontFragment;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Waiting for replies of the stand-in server, a logged-in session and the action bar menu of
 * the ABS screens, for the account and misc tests.
 */
public final class AccountTestSupport {

	/**
	 * Counter behind newPhone. It is seeded from the clock so that separate runs start at
	 * different numbers, and it goes up by one per call.
	 */
	private static int sPhone = (int) (System.nanoTime() % 1000000);

	private AccountTestSupport() {
	}

	/** Idles the main looper until the condition holds (at most about 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		// 200 rounds of 50 ms give the 10 s limit. Idling the looper each round runs whatever
		// background threads have posted to the main thread.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A last idle and check, so a condition met in the final round still passes; otherwise the
		// test fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Switches the home screen to the tab of the button once the shown tab has settled: its
	 * requests answered and, on the hotel front, the favourites counted (a thread). A tab left
	 * earlier would get those answers after it was detached.
	 */
	public static void openTab(HomeActivity home, int button) {
		waitFor(() -> settled(home));
		home.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean settled(HomeActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Off the hotel front this part is always true. On the hotel front, a non-empty extra text
		// means the favourites count has finished.
		boolean counted = !(home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout) instanceof HotelFrontFragment)
				|| ((TextView) home.findViewById(R.id.mx_front_view_2_extra_text)).length() > 0;
		// Only the AsyncTask pool is watched: no active task, no queued task, and an idle main
		// looper.
		return counted && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** A phone number no other test uses. */
	public static synchronized String newPhone() {
		// %08d pads the counter to eight digits, so 42 gives 13900000042. The method is
		// synchronized so two callers can never share a number.
		return String.format("139%08d", sPhone++);
	}

	/** Logs in through the login screen (auto-login left on, as the screen starts). */
	public static void login(String phone, String pwd) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.mobile_edit)).setText(phone);
		((EditText) a.findViewById(R.id.password_edit)).setText(pwd);
		a.findViewById(R.id.login_button).performClick();
		// A successful login finishes the screen; a failed one ends in waitFor's timeout
		// assertion.
		waitFor(a::isFinishing);
	}

	/**
	 * The screen's ABS options menu as ABS builds it; a selected item goes to its click listener,
	 * else to the screen's onOptionsItemSelected, as ABS dispatches it.
	 */
	public static MenuBuilder optionsMenu(final Activity a) {
		MenuBuilder menu = new MenuBuilder(a);
		// The callback is set before the screen fills the menu, so performIdentifierAction on the
		// returned builder reaches the screen's onOptionsItemSelected.
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				return a instanceof SherlockActivity ? ((SherlockActivity) a).onOptionsItemSelected(item)
						: ((SherlockFragmentActivity) a).onOptionsItemSelected(item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		// An activity that is neither of the two ABS base classes fails here with
		// ClassCastException.
		if (a instanceof SherlockActivity) {
			((SherlockActivity) a).onCreateOptionsMenu(menu);
		} else {
			((SherlockFragmentActivity) a).onCreateOptionsMenu(menu);
		}
		return menu;
	}
}
