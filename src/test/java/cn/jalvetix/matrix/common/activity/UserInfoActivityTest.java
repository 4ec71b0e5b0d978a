/*
 * Checks the account screen for a user who is created on the stub server and logged in through the
 * login screen before each test. One test reads the profile rows, then logs out through the ABS
 * menu and checks that the application drops the session. The other follows the cash-back row to
 * the refund web page and then to the rules screen.
 */
package cn.jalvetix.matrix.common.activity;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.login;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.newPhone;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.UserApi;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private MatrixApplication mApp;
	private String mPhone;

	@Before
	public void setUp() {
		// Started in every setUp, before any user is created or any request is sent.
		StubServer.start();
		mApp = (MatrixApplication) RuntimeEnvironment.getApplication();
		mPhone = newPhone();
		UserApi.createUser(mPhone, "pw5678", "钱七");
		login(mPhone, "pw5678");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileAndLogsOut() {
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(mPhone, text(a, R.id.mobile_text));
		assertEquals("钱七", text(a, R.id.username_text));
		// A new user has no cash-back, which shows as 0元.
		assertEquals("0元", text(a, R.id.refund_content_text));

		// The item goes through the menu callback to the screen's onOptionsItemSelected, just as a
		// tap would.
		optionsMenu(a).performIdentifierAction(R.id.userinfo_menu_logout, 0);
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.tip_logout), ShadowToast.getTextOfLatestToast());
		assertFalse(mApp.getLoginState());
		assertNull(mApp.getLoginUserItem());
		assertNull(mApp.getUserLoginPwd());
		// Once logged out, the uid is the temporary one again.
		assertEquals(mApp.getTempUid(), mApp.getUid());
	}

	@Test
	public void refundRowOpensTheUsersRefundPage() throws Exception {
		login("13800138000", "abc123"); // a user of data/users/users.txt with cash-back
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		a.findViewById(R.id.refund_layout).performClick();
		// The intent the click started is taken from the shadow and then built into a real
		// activity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RefundActivity.class.getName(), next.getComponent().getClassName());

		RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, next).setup().get();
		WebView web = (WebView) refund.findViewById(R.id.refund_webview);
		// The page address carries the logged-in phone as user_name.
		assertEquals("http://apps.travel-service.example/hotelfinder/web/user/refund.php?user_name=13800138000",
				shadowOf(web).getLastLoadedUrl());
		// the page (a WebView here loads nothing): the cash-back the account screen shows
		assertEquals("120元", text(a, R.id.refund_content_text));
		// The page is fetched directly from the loaded URL. The \A delimiter makes the whole
		// stream a single token.
		String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("返现：120元"));

		// The title opens the rules screen, whose text must be the refund_description_content
		// string.
		a.findViewById(R.id.refund_title).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(RefundDescriptionActivity.class.getName(), next.getComponent().getClassName());
		RefundDescriptionActivity rules = Robolectric.buildActivity(RefundDescriptionActivity.class, next).setup().get();
		assertEquals(a.getString(R.string.refund_description_content), text(rules, R.id.refund_description_text));
	}
}
