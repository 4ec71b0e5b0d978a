/*
 * Registers a railway-site account on the stub server. The register button becomes enabled once
 * the form has loaded, and the cert type defaults to the second-generation ID card. A name the
 * site already holds is refused with a toast, after which the site issues a fresh captcha. A new
 * name with that fresh captcha succeeds, and confirming the success dialog finishes the screen.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RailwaySite;
import stubserver.StubServer;

/** A railway-site account registered (options, captcha, token from the site); a taken name refused. */
@RunWith(RobolectricTestRunner.class)
public class TFRegisterActivityTest {

	/**
	 * Each form field is a compound view; the text goes into its inner view with the input id.
	 */
	private static void type(TFRegisterActivity a, int id, String text) {
		((EditText) a.findViewById(id).findViewById(R.id.input)).setText(text);
	}

	/** Fills the form for a new account of the name (password pass1234), with the site's captcha. */
	public static void fill(TFRegisterActivity a, String name) {
		// Each call reads the site's current captcha, so a refill after a refusal picks up the new
		// code.
		type(a, R.id.user_name, name);
		// Both passwords and both confirmations get the same value, so the confirm checks pass.
		for (int id : new int[] { R.id.user_pwd, R.id.user_pwd_confirm, R.id.voice_search_pwd, R.id.voice_search_pwd_confirm }) {
			type(a, id, "pass1234");
		}
		type(a, R.id.person_name, "王五");
		type(a, R.id.cert_number, "440304198801010015");
		type(a, R.id.mobile_number, "13700137000");
		type(a, R.id.e_mail, "wangwu@example.com");
		type(a, R.id.verify_code, RailwaySite.captcha("regist"));
	}

	@Test
	public void registerWithTheSiteCaptchaAndRefuseATakenName() {
		// The stub server must run before the activity is built, because the form loads from it at
		// once.
		StubServer.start();
		TFRegisterActivity register = Robolectric.buildActivity(TFRegisterActivity.class).setup().get();
		// The button stays disabled until the form has loaded, so typing earlier could be lost.
		waitFor(() -> register.findViewById(R.id.register).isEnabled());
		assertEquals("二代身份证", ((TextView) register.findViewById(R.id.cert_type).findViewById(R.id.selector)).getText().toString());

		fill(register, "zhangsan");
		// The captcha is saved before the click so the test can tell when the site has replaced
		// it.
		String used = RailwaySite.captcha("regist");
		register.findViewById(R.id.register).performClick();
		waitFor(() -> "该用户名已经占用，请重新选择用户名！".equals(ShadowToast.getTextOfLatestToast()));
		// a refused form gets a new token and captcha
		waitFor(() -> !used.equals(RailwaySite.captcha("regist")));
		fill(register, "wangwu2024");
		register.findViewById(R.id.register).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) done.findViewById(R.id.dialog_msg_text)).getText().toString().startsWith("恭喜您，注册成功"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Finishing is checked after idling, since the positive button's work may run after the
		// click returns.
		assertTrue(register.isFinishing());
	}
}
