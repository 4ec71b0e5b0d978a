/*
 * Checks the rules that drive the railway-site steps. A start loads the bundled rules, version
 * 1.0, and broadcasts that it has finished. Opening the login screen asks the rules host for its
 * version: if the host's version is the same or older, the loaded lists stay and no cache file is
 * written; if it is newer, the rules are downloaded, parsed into new lists and written to the
 * cache file.
 */
package cn.jalvetix.matrix.train.rules;

import static cn.jalvetix.matrix.train.RailwayTestSupport.loginScreen;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.train.activity.TFUserLoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RailwaySite;
import stubserver.RulesHost;

/** The start loads the bundled rules and says so; the login screen downloads newer rules from the rules host. */
@RunWith(RobolectricTestRunner.class)
public class BundledRulesTest {

	/**
	 * The action list for the login step, read from the application's static rules.
	 */
	private static List<ActionItem> loginRules() {
		return MatrixApplication.mRules.mActionListMap.get("list_action_login");
	}

	@Test
	public void bundledRulesStayWhenTheHostHasNoNewerOnes() {
		HomeActivity home = trainTab();
		MatrixApplication app = (MatrixApplication) home.getApplication();
		// The application broadcast that the rules were loaded.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> MatrixApplication.ACTION_FINISH_INIT_RULE.equals(i.getAction())));
		List<ActionItem> login = loginRules();
		assertEquals("action_verify_code", login.get(0).actionKey);
		assertEquals("1.0", app.getTFActionAdapter().getVersion());

		// the host's version is the same, then older: nothing is downloaded and the screen goes on
		try {
			// The same version and then an older one; neither may trigger a download.
			for (String version : new String[] { "1.0", "0.9" }) {
				RulesHost.setVersion(version);
				loginScreen(home);
				assertNotNull(RailwaySite.captcha("login"));
				// The same list instance shows that the rules were not parsed again.
				assertSame(login, loginRules());
				// The cache file exists only after a download.
				assertFalse(new File(app.getCacheDir(), "cacheruleika").exists());
			}
		} finally {
			// Restores the host's default version so that other tests see newer rules again.
			RulesHost.setVersion(null);
		}
	}

	@Test
	public void newerRulesAreDownloadedParsedAndCached() throws Exception {
		HomeActivity home = trainTab();
		List<ActionItem> bundled = loginRules();
		TFUserLoginActivity login = loginScreen(home);
		// A different instance shows that the downloaded rules replaced the bundled ones, while
		// the first action stays the same.
		assertNotSame(bundled, loginRules());
		assertEquals("action_verify_code", loginRules().get(0).actionKey);
		String cached = new String(Files.readAllBytes(new File(login.getCacheDir(), "cacheruleika").toPath()),
				StandardCharsets.UTF_8);
		// the host's version of data/rules/version.txt, which the next start reads as its own
		assertTrue(cached.contains("<rules version=\"1.1\">"));
	}
}
