/*
 * Walks the login page of the train tab. It checks that the captcha image is loaded, follows the
 * help link and fetches the page its web view loaded, and follows the register link to register a
 * new account with the register test's fill helper. Then a wrong password keeps the same page with
 * a new captcha, and the right password swaps the page for the search hub with the user's name
 * shown. Each login reads the current captcha from the stub site just before submitting.
 */
package cn.jalvetix.matrix.train.fragment;

import static cn.jalvetix.matrix.train.RailwayTestSupport.loginPage;
import static cn.jalvetix.matrix.train.RailwayTestSupport.submit;
import static cn.jalvetix.matrix.train.TrainTestSupport.backHome;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.shown;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.activity.TFHelpActivity;
import cn.jalvetix.matrix.train.activity.TFRegisterActivity;
import cn.jalvetix.matrix.train.activity.TFRegisterActivityTest;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RailwaySite;

/** The railway login page in the train tab: its help and register links, then a login of the account registered there. */
@RunWith(RobolectricTestRunner.class)
public class TFLoginFragmentTest {

	@Test
	public void helpAndRegisterLinksThenTheNewAccountLogsInOnThePage() throws Exception {
		HomeActivity home = trainTab();
		TFLoginFragment page = loginPage(home);
		// The captcha image has already been fetched by the time the page is shown.
		assertNotNull(((ImageView) home.findViewById(R.id.imageView_verify_code)).getDrawable());

		home.findViewById(R.id.train_login_look_at_help).performClick();
		TFHelpActivity help = next(home, TFHelpActivity.class);
		String url = shadowOf((WebView) help.findViewById(R.id.browse)).getLastLoadedUrl();
		// The "\\A" delimiter makes the Scanner return the whole stream as one token, so html
		// holds the full page.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The page is passed as the failure message, so a mismatch shows what was actually served.
		assertTrue(html, html.contains("<title>帮助</title>") && html.contains("如何登录12306账号？"));

		home.findViewById(R.id.train_login_register).performClick();
		TFRegisterActivity register = next(home, TFRegisterActivity.class);
		// Registering is only possible once the button is enabled, so the test waits for that
		// before filling the form.
		waitFor(() -> register.findViewById(R.id.register).isEnabled());
		TFRegisterActivityTest.fill(register, "lisi2024");
		register.findViewById(R.id.register).performClick();
		// Waits for the confirmation dialog to be created and shown; pressing its positive button
		// is what closes the register screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(register::isFinishing);
		backHome();

		// a wrong password: the site's message and a new captcha, the page stays
		String first = RailwaySite.captcha("login");
		submit(home, "lisi2024", "wrong99", first);
		waitFor(() -> "密码输入错误。如果输错次数超过4次，用户将被锁定。".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !first.equals(RailwaySite.captcha("login"))
				&& home.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		// Same instance: the failure neither replaced nor rebuilt the login fragment.
		assertSame(page, shown(home));

		submit(home, "lisi2024", "pass1234", RailwaySite.captcha("login"));
		// A successful login is seen as the tab switching to the search hub.
		waitFor(() -> shown(home) instanceof TFSearchMainFragment);
		assertEquals("lisi2024", ((TextView) home.findViewById(R.id.front_login_content)).getText().toString());
	}
}
