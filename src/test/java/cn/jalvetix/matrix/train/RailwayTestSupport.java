/*
 * Logs a railway-site account in through the app's own screens and reaches a booking form from
 * there. loggedIn opens the train tab, reaches the login page through the user row and the first
 * option of the dialog, then fills the name, password and the captcha that RailwaySite reports. It
 * then waits until the tab shows the search page again. loginScreen reaches the same form as a
 * separate activity opened from the order list. Both paths wait for the captcha loader to hide,
 * and submit serves either screen because they share the same view ids.
 */
package cn.jalvetix.matrix.train;

import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.activity.TFIkaOrderListActivity;
import cn.jalvetix.matrix.train.activity.TFTicketDetailActivity;
import cn.jalvetix.matrix.train.activity.TFTicketListActivity;
import cn.jalvetix.matrix.train.activity.TFUserLoginActivity;
import cn.jalvetix.matrix.train.fragment.TFLoginFragment;
import cn.jalvetix.matrix.train.fragment.TFSearchMainFragment;

import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RailwaySite;

/**
 * The train tab with a railway-site (12306) account logged in, as a person does it: the hub's user
 * row, "12306账号登录" (the login page in the tab), name, password and the captcha the site shows
 * (read from the stand-in, as a person reads the image).
 */
public final class RailwayTestSupport {

	/** An account of stubs/server/data/railway/users.txt. */
	public static final String USER = "zhangsan";
	public static final String PASSWORD = "abc123";
	public static final String REAL_NAME = "张三";

	private RailwayTestSupport() {
	}

	/** From the start to the train tab with USER logged in; the tab shown again, under USER_12306. */
	public static HomeActivity loggedIn() {
		return loggedIn(USER, PASSWORD);
	}

	/** From the start to the train tab with the account logged in on its login page; the hub shown again. */
	public static HomeActivity loggedIn(String user, String password) {
		HomeActivity home = TrainTestSupport.trainTab();
		loginPage(home);
		// The captcha for the login scene comes from RailwaySite, so the typed value is the one
		// the site will check.
		submit(home, user, password, RailwaySite.captcha("login"));
		// Only the tab switching back to the search fragment marks the login as done; a refused
		// login leaves this wait unmet.
		waitFor(() -> TrainTestSupport.shown(home) instanceof TFSearchMainFragment);
		return home;
	}

	/** The hub's user row, then the login option of its dialog: the login page in the tab, its captcha shown. */
	public static TFLoginFragment loginPage(HomeActivity home) {
		loginOption(home, R.id.user_layout);
		// Waiting for the captcha loader to hide means the page has fetched its image before the
		// form gets filled.
		waitFor(() -> TrainTestSupport.shown(home) instanceof TFLoginFragment
				&& home.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		return (TFLoginFragment) TrainTestSupport.shown(home);
	}

	/**
	 * The login screen as the order list's login prompt opens it for a user without orders (its
	 * 12306 option): the screen, its captcha shown.
	 */
	public static TFUserLoginActivity loginScreen(HomeActivity home) {
		home.findViewById(R.id.mx_front_bottom_view_1).performClick();
		// Without orders, the list shows its login prompt, and this path depends on that prompt.
		TFIkaOrderListActivity orders = next(home, TFIkaOrderListActivity.class);
		waitFor(() -> orders.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
		loginOption(orders, R.id.login_button);
		TFUserLoginActivity login = next(orders, TFUserLoginActivity.class);
		waitFor(() -> login.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		return login;
	}

	/** Taps the screen's login control and the 12306 option of the dialog it shows. */
	private static void loginOption(Activity screen, int control) {
		screen.findViewById(control).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// On both screens that call this, item 0 of the dialog is the railway-site login option.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Fills the login form the screen shows (the login screen's, or the tab's login page) and taps login. */
	public static void submit(Activity login, String user, String password, String captcha) {
		((EditText) login.findViewById(R.id.username_text)).setText(user);
		((EditText) login.findViewById(R.id.password_text)).setText(password);
		((EditText) login.findViewById(R.id.verify_text)).setText(captcha);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Searches Beijing to Shanghai from the hub and taps the train: its order form, loaded from the site. */
	public static TFTicketDetailActivity bookingForm(HomeActivity home, String train, int days) {
		// Sets the stations with their codes and a date that is days ahead directly on the
		// application, which bypasses the hub's pickers.
		TrainTestSupport.route((MatrixApplication) home.getApplication(), "北京", "BJP", "上海", "SHH", days);
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketListActivity tickets = next(home, TFTicketListActivity.class);
		ListView lv = (ListView) tickets.findViewById(R.id.ticket_list);
		TrainTestSupport.clickRow(lv, TrainTestSupport.row(lv, train));
		TFTicketDetailActivity detail = next(tickets, TFTicketDetailActivity.class);
		LinearLayout forms = (LinearLayout) detail.findViewById(R.id.ticket_detail_passenger_forms_parent_layout);
		// The form counts as ready for passenger and submit once it has exactly one passenger form
		// and the captcha loader has hidden.
		waitFor(() -> forms.getChildCount() == 1 && detail.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		return detail;
	}

	public static boolean isLoggedIn(HomeActivity home) {
		// Reads the application's login flag rather than any screen, so the result follows the
		// session the app holds.
		return ((MatrixApplication) home.getApplication()).isTrainFinderLogined();
	}
}
