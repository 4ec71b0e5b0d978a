/*
 * Robolectric tests of the About tab, opened on a new HomeActivity by openAbout. The first test
 * publishes a newer release, taps the update check, accepts the dialog and checks the install
 * Intent. That Intent must view the downloaded package in the app's files directory. The second
 * taps each row in turn and checks the share text, the screens started and the hotline link. It
 * then accepts the train banner's offer and compares the downloaded bytes with the server's file.
 * tearDown clears the published releases so a release from one test does not show up in the next.
 */
package cn.jalvetix.matrix.misc;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.openTab;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MatrixApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

	@After
	public void tearDown() {
		MatrixApi.resetReleases();
	}

	private static HomeActivity openAbout() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		openTab(home, R.id.main_title_info_button);
		return home;
	}

	@Test
	public void aNewerReleaseIsOfferedAndDownloaded() {
		StubServer.start();
		MatrixApi.publish("1.1.0", false, "新增租车");
		HomeActivity home = openAbout();
		home.findViewById(R.id.textView_test_update).performClick();
		// getLatestAlertDialog is null until a dialog has been built, so null is tested first; the
		// title tells the update dialog from any other.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "有新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install Intent is read only after the home screen is finishing, which ends the
		// download path.
		waitFor(home::isFinishing);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(home.getFilesDir(), "mt_ika.apk"), apk);
		assertTrue(apk.length() > 0);
	}

	@Test
	public void rowsShareOpenTheirScreensAndOfferTheRecommendedApp() throws Exception {
		StubServer.start();
		HomeActivity home = openAbout();
		home.findViewById(R.id.textView_share).performClick();
		// The share row starts a chooser, and the chooser keeps the real share Intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.main_about_share_content), share.getStringExtra(Intent.EXTRA_TEXT));
		// rows and screens are parallel: tapping rows[i] must start screens[i].
		int[] rows = { R.id.textView_feedback, R.id.textView_contact_us, R.id.textView_more_apps };
		Class<?>[] screens = { FeedbackActivity.class, ContactUsActivity.class, MoreAppActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.textView_hot_line_title).performClick();
		assertEquals("http://www.vendor.example", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.train_recommend_banner).performClick();
		assertEquals(home.getString(R.string.mx_about_download_train),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
		AboutFragment about = (AboutFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout);
		// apkUrl is also the failure message, so a failing run shows the address that was used.
		assertTrue(about.apkUrl, about.apkUrl.startsWith("https://")); // the package to install comes over TLS
		File apk = new File(shadowOf(home).getNextStartedActivity().getData().getPath());
		// The downloaded file must equal the server's file byte for byte, not only be non-empty.
		assertArrayEquals(Files.readAllBytes(StubServer.data("files/apk/TrainFinder-app.apk")), Files.readAllBytes(apk.toPath()));
	}
}
