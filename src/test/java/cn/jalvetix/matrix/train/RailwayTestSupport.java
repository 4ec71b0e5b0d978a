package cn.jalvetix.matrix.train;

import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.activity.TFUserLoginActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RailwaySite;

/**
 * The train tab with a railway-site (12306) account logged in through its login screen, as a
 * person does it: the hub's user row, "12306账号登录", name, password and the captcha the site
 * shows (read from the stand-in, as a person reads the image).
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
		HomeActivity home = TrainTestSupport.trainTab();
		TFUserLoginActivity login = loginScreen(home);
		submit(login, USER, PASSWORD, RailwaySite.captcha("login"));
		waitFor(login::isFinishing);
		TrainTestSupport.backHome();
		return home;
	}

	/** The hub's user row, then the login option of its dialog: the login screen, its captcha shown. */
	public static TFUserLoginActivity loginScreen(HomeActivity home) {
		home.findViewById(R.id.user_layout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TFUserLoginActivity login = next(home, TFUserLoginActivity.class);
		waitFor(() -> login.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		return login;
	}

	/** Fills the form and taps login. */
	public static void submit(TFUserLoginActivity login, String user, String password, String captcha) {
		((EditText) login.findViewById(R.id.username_text)).setText(user);
		((EditText) login.findViewById(R.id.password_text)).setText(password);
		((EditText) login.findViewById(R.id.verify_text)).setText(captcha);
		login.findViewById(R.id.login_button).performClick();
	}

	public static boolean isLoggedIn(HomeActivity home) {
		return ((MatrixApplication) home.getApplication()).isTrainFinderLogined();
	}
}
