/*
 * Exercises the railway-site login screen against the stub site. A wrong password, a wrong captcha
 * and an unknown user each keep the screen open and show the site's own message. A correct login
 * closes the screen, shows the user on the hub and loads the unpaid order count, and the user
 * area's dialog then logs out. Each submit uses up the site's login captcha, so the tests read it
 * again from the stub before every submit. The last test resets both network managers' static task
 * counters so that a site reply can share its number with the rules download.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.RailwayTestSupport.PASSWORD;
import static cn.jalvetix.matrix.train.RailwayTestSupport.USER;
import static cn.jalvetix.matrix.train.RailwayTestSupport.loginScreen;
import static cn.jalvetix.matrix.train.RailwayTestSupport.submit;
import static cn.jalvetix.matrix.train.TrainTestSupport.backHome;
import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.TFNetworkManager;
import cn.jalvetix.matrix.train.RailwayOrdersTestSupport;
import cn.jalvetix.matrix.train.RailwayTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RailwaySite;

/** The railway-site login (captcha, a wrong password refused, the session kept after a rules update), the hub's logout. */
@RunWith(RobolectricTestRunner.class)
public class TFUserLoginActivityTest {

	@Test
	public void wrongPasswordIsRefusedThenLoginAndLogoutFromTheHub() {
		HomeActivity home = trainTab();
		TFUserLoginActivity login = loginScreen(home);
		// Kept so that the captcha issued after the failure can be told apart from this one.
		String first = RailwaySite.captcha("login");
		submit(login, USER, "wrong99", first);
		waitFor(() -> "密码输入错误。如果输错次数超过4次，用户将被锁定。".equals(ShadowToast.getTextOfLatestToast()));
		// the used captcha is replaced by a new one
		waitFor(() -> !first.equals(RailwaySite.captcha("login"))
				&& login.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		// After a refused login the screen stays open for another try.
		assertFalse(login.isFinishing());

		// Reads the captcha again, because the one used above was replaced.
		submit(login, USER, PASSWORD, RailwaySite.captcha("login"));
		waitFor(login::isFinishing);
		// Brings the home screen back to the front, which is when it shows the refreshed user and
		// counts.
		backHome();
		TextView user = (TextView) home.findViewById(R.id.front_login_content);
		assertEquals(USER, user.getText().toString());
		// the count of unfinished orders now comes from the railway site
		TextView orders = (TextView) home.findViewById(R.id.mx_front_view_1_extra_text);
		// Matches any single-digit count in parentheses, such as "(2)", since the site's number of
		// orders is not fixed here.
		waitFor(() -> orders.getText().toString().matches("\\(\\d\\)"));

		home.findViewById(R.id.user_layout).performClick();
		AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
		logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so that the logout has taken effect before the checks.
		idle();
		assertFalse(((MatrixApplication) home.getApplication()).isTrainFinderLogined());
		assertEquals(home.getString(R.string.mx_main_title_login),
				((TextView) home.findViewById(R.id.front_login_content)).getText().toString());
	}

	@Test
	public void aWrongCaptchaAndAnUnknownUserGetTheirOwnMessages() {
		TFUserLoginActivity login = loginScreen(trainTab());
		// The prefix "x" makes only the captcha wrong while the user and password are right, so
		// the captcha message is the only one that can appear.
		submit(login, USER, PASSWORD, "x" + RailwaySite.captcha("login"));
		waitFor(() -> "验证码输入有误".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh captcha is needed because the failed submit used up the previous one.
		submit(login, "nobody1", PASSWORD, RailwaySite.captcha("login"));
		waitFor(() -> "登录名不存在。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginFromTheOrderListAfterARulesUpdateKeepsTheSiteSession() {
		// as in a new process, both network managers number their tasks from 0, so a site reply
		// can carry the number of the rules download
		ReflectionHelpers.setStaticField(NetworkManager.class, "mDownLoadID", 0);
		// Both counters must start at 0; if only one were reset, the two numbers would not
		// collide.
		ReflectionHelpers.setStaticField(TFNetworkManager.class, "mDownLoadID", 0);
		HomeActivity home = trainTab();
		TFUserLoginActivity login = loginScreen(home); // the rules host publishes a newer version
		submit(login, "lisi", "lisi888", RailwaySite.captcha("login"));
		waitFor(login::isFinishing);
		backHome();
		RailwayOrdersTestSupport.unpaidCancelled(home);
		backHome();
		// the form loads the site's passengers with its session
		TFTicketDetailActivity detail = RailwayTestSupport.bookingForm(home, "D311", 3);
		// The selected ticket on the application confirms that the form was reached for D311.
		assertEquals("D311", ((MatrixApplication) detail.getApplication()).getSelectedTicket().station_train_code);
	}
}
