/*
 * Tests the edit-profile screen, which edits one field per opened intent, for a user made on the
 * stub server and logged in. submit taps the button, waits for the screen to finish and expects
 * the success toast. Each edit is then checked in the application's cached user and, through a
 * fresh server login, on the server as well. Changing the mobile number also needs the SMS code
 * the stub server recorded.
 */
package cn.jalvetix.matrix.common.activity;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.login;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.newPhone;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
public class UserInfoModifyActivityTest {

	private MatrixApplication mApp;
	private String mPhone;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = (MatrixApplication) RuntimeEnvironment.getApplication();
		mPhone = newPhone();
		UserApi.createUser(mPhone, "pw0001", "孙八");
		login(mPhone, "pw0001");
	}

	private UserInfoModifyActivity open(int type) {
		// The "type" extra picks which field the screen edits.
		Intent intent = new Intent(mApp, UserInfoModifyActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(UserInfoModifyActivity.class, intent).setup().get();
	}

	private static void type(UserInfoModifyActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void submit(UserInfoModifyActivity a) {
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.modify_info_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nameAndEmailEdits() {
		UserInfoModifyActivity a = open(UserInfoModifyActivity.PROFILE);
		type(a, R.id.main_type_edit, "孙小八");
		submit(a);
		a = open(UserInfoModifyActivity.EMAIL);
		type(a, R.id.main_type_edit, "sun8@example.com");
		submit(a);
		assertEquals("孙小八", mApp.getLoginUserItem().getName());
		assertEquals("sun8@example.com", mApp.getLoginUserItem().getEmail());
		// A new server login shows what the server stored, not the app's own copy.
		String reply = UserApi.login(mPhone, "pw0001");
		assertTrue(reply, reply.contains("<name>孙小八</name>") && reply.contains("<email>sun8@example.com</email>"));
	}

	private String changeMobile() {
		String newPhone = newPhone();
		UserInfoModifyActivity a = open(UserInfoModifyActivity.MOBILE);
		type(a, R.id.main_type_edit, newPhone);
		a.findViewById(R.id.sms_button).performClick();
		// The code is sent in the background, so the test waits until the stub server has recorded
		// one for the new number.
		waitFor(() -> UserApi.lastVerifyCode(newPhone) != null);
		type(a, R.id.old_pwd_edit, "pw0001");
		type(a, R.id.vertify_code_edit, UserApi.lastVerifyCode(newPhone));
		submit(a);
		// The cached user must carry the new number right after submit.
		assertEquals(newPhone, mApp.getLoginUserItem().getTelephone());
		return newPhone;
	}

	@Test
	public void mobileAndPasswordEditsKeepTheAutoLoginWorking() {
		String newPhone = changeMobile();

		UserInfoModifyActivity a = open(UserInfoModifyActivity.PASSWORD);
		type(a, R.id.old_pwd_edit, "pw0001");
		type(a, R.id.new_pwd_edit, "pw0002");
		type(a, R.id.new_pwd_confirm_edit, "pw0002");
		submit(a);
		assertTrue(UserApi.login(newPhone, "pw0002").contains("<user id="));

		// The next start logs in with the saved (now changed) credentials.
		mApp.setLoginState(false);
		// Only the in-memory session is dropped; the stored credentials stay for the start screen
		// to use.
		mApp.setLoginUserItem(null);
		Robolectric.buildActivity(MatrixActivity.class).setup();
		// A stale number or password in the stored credentials would leave the login state false,
		// and this wait would time out.
		waitFor(() -> mApp.getLoginState());
		assertEquals(newPhone, mApp.getLoginUserItem().getTelephone());
	}

	@Test
	public void mobileEditWithAutoLoginOffSavesNoLoginName() {
		// With auto-login off, the mobile change must leave the stored login name as it was.
		mApp.setAutoLoginFlag(false);
		String saved = mApp.getUserLoginName();
		changeMobile();
		assertEquals(saved, mApp.getUserLoginName());
	}
}
