package cn.jalvetix.matrix.train.rules;

import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.train.activity.TFUserLoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.RailwaySite;
import stubserver.StubServer;

/** The start loads the bundled rules and says so; the failed version check leaves them and the screen goes on. */
@RunWith(RobolectricTestRunner.class)
public class BundledRulesTest {

	@Test
	public void bundledRulesServeWhenTheRulesDownloadFails() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> MatrixApplication.ACTION_FINISH_INIT_RULE.equals(i.getAction())));
		List<ActionItem> login = MatrixApplication.mRules.mActionListMap.get("list_action_login");
		assertEquals("action_verify_code", login.get(0).actionKey);
		assertEquals("1.0", ((MatrixApplication) app).getTFActionAdapter().getVersion());

		// the login screen asks for a newer rules version (fixed https address), fails, and goes on
		TFUserLoginActivity screen = Robolectric.buildActivity(TFUserLoginActivity.class).setup().get();
		waitFor(() -> screen.findViewById(R.id.login_verify_code_loading).getVisibility() == View.GONE);
		assertNotNull(RailwaySite.captcha("login"));
		assertSame(login, MatrixApplication.mRules.mActionListMap.get("list_action_login"));
	}
}
