/*
 * Checks the update flow at startup. A newer release published on the stub server makes the start
 * screen offer an update. Accepting the offer downloads the APK to external storage and starts the
 * package installer for it.
 */
package cn.jalvetix.matrix.common.util;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import cn.jalvetix.matrix.MatrixActivity;
import cn.jalvetix.matrix.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.MatrixApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

	@After
	public void tearDown() {
		// Clears the published release so later tests see no update.
		MatrixApi.resetReleases();
	}

	@Test
	public void startUpdateDownloadsTheApkToTheCardAndInstallsIt() throws Exception {
		StubServer.start();
		MatrixApi.publish("1.1.0", false, "新增租车");
		// The APK is written to mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
		// The dialog appears once the version check has answered.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		Intent install = shadowOf(start).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK file is named after the app_name string.
		File apk = new File(Environment.getExternalStorageDirectory(), start.getString(R.string.app_name) + ".apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The downloaded file must match the stub server's data byte for byte.
		assertArrayEquals(Files.readAllBytes(StubServer.data("start/matrix.apk")), Files.readAllBytes(apk.toPath()));
	}
}
