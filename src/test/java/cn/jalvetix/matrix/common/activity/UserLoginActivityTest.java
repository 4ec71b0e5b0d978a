/*
 * Tests logging in against the stub server. A good login stores the session and its credentials,
 * so a later start screen logs in by itself. A wrong password leaves the user on the login screen
 * with the server's message.
 */
package cn.jalvetix.matrix.common.activity;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.login;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.newPhone;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.jalvetix.matrix.MatrixActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;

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
public class UserLoginActivityTest {

	private MatrixApplication mApp;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = (MatrixApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginStoresTheSessionAndTheNextStartLogsInByItself() {
		String phone = newPhone();
		// createUser returns the server's user id, which is later compared with the app's uid.
		String id = UserApi.createUser(phone, "pw1234", "李四");
		login(phone, "pw1234");
		assertEquals(mApp.getString(R.string.mx_tip_login_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(mApp.getLoginState());
		assertEquals(id, mApp.getUid());
		assertEquals("李四", mApp.getLoginUserItem().getName());

		// The next start: the session is gone, the saved credentials stay.
		mApp.setLoginState(false);
		mApp.setLoginUserItem(null);
		// Building MatrixActivity must then log in again without the login screen, within
		// waitFor's 10 s.
		Robolectric.buildActivity(MatrixActivity.class).setup();
		waitFor(() -> mApp.getLoginState());
		assertEquals(id, mApp.getUid());
		assertEquals(phone, mApp.getLoginUserItem().getTelephone());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		String phone = newPhone();
		UserApi.createUser(phone, "right1", "王五");
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.mobile_edit)).setText(phone);
		((EditText) a.findViewById(R.id.password_edit)).setText("wrong1");
		a.findViewById(R.id.login_button).performClick();
		// The toast text comes from the server's reply, so the test waits for it instead of
		// checking a string resource.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(mApp.getLoginState());
	}
}
