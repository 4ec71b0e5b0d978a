package cn.jalvetix.matrix;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.jalvetix.matrix.common.activity.AccountTestSupport;
import cn.jalvetix.matrix.flight.fragment.FlightFrontFragment;
import cn.jalvetix.matrix.hotel.HotelFrontFragment;
import cn.jalvetix.matrix.misc.AboutFragment;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.misc.PromotionListFragment;
import cn.jalvetix.matrix.train.fragment.TFSearchMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MatrixApi;
import stubserver.StubServer;

/** Start, offline notice, update dialog and home tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MatrixActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** Starts MatrixActivity and follows it to HomeActivity, as the launcher does. */
	static HomeActivity startToHome() {
		MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
		waitFor(start::isFinishing);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	@Test
	public void startReachesHotelTabWithTemporaryUid() {
		HomeActivity home = startToHome();
		MatrixApplication app = (MatrixApplication) home.getApplication();
		waitFor(() -> app.getUid() != null);
		assertTrue(MatrixApi.isTempUid(app.getUid()));
		assertEquals(app.getUid(), app.getTempUid());
		assertTrue(home.findViewById(R.id.main_title_hotel_button).isSelected());
		assertTrue(shown(home) instanceof HotelFrontFragment);
	}

	@Test
	public void newerCityListIsFetchedAtStart() {
		MatrixApi.addCity("9901", "桂林", "gui lin", "25.27", "110.29", "97");
		try {
			startToHome();
			CityDao cities = (CityDao) DataBaseHelper.getInstance().getDao(CityDao.class);
			waitFor(() -> cities.findAllItems().stream().anyMatch(c -> "桂林".equals(c.getName())));
		} finally {
			MatrixApi.resetCities();
		}
	}

	@Test
	public void noNetworkShowsNotice() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<MatrixActivity> controller = Robolectric.buildActivity(MatrixActivity.class).setup();
		MatrixActivity start = controller.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView content = (TextView) dialog.findViewById(R.id.error_msg_content);
		assertEquals(start.getString(R.string.common_no_open_wifi_error), content.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
		// back from the settings with a network: the start goes on to the home screen
		shadowOf(connectivity).setActiveNetworkInfo(online);
		controller.pause().resume();
		waitFor(start::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateSaysSo() {
		MatrixApi.publish("1.1.0", true, "修复支付问题");
		try {
			Robolectric.buildActivity(MatrixActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			String text = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notice_content)).getText().toString();
			assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.common_force_update_notice)));
		} finally {
			MatrixApi.resetReleases();
		}
	}

	@Test
	public void newerVersionShowsUpdateDialog() {
		MatrixApi.publish("1.1.0", false, "新增租车");
		try {
			MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String text = ((TextView) dialog.findViewById(R.id.notice_content)).getText().toString();
			assertTrue(text, text.contains("1.1.0") && text.contains("新增租车"));
			// back does not close it: the start waits for a choice
			dialog.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isShowing());
			// not forced: cancel goes on to the home screen
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(start::isFinishing);
			assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		} finally {
			MatrixApi.resetReleases();
		}
	}

	@Test
	public void eachTabOpensItsFragment() {
		HomeActivity home = startToHome();
		int[] buttons = { R.id.main_title_flight_button, R.id.main_title_car_button, R.id.main_title_train_button,
				R.id.main_title_activation_button, R.id.main_title_info_button, R.id.main_title_hotel_button };
		Class<?>[] fragments = { FlightFrontFragment.class, CarFrontFragment.class, TFSearchMainFragment.class,
				PromotionListFragment.class, AboutFragment.class, HotelFrontFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			AccountTestSupport.openTab(home, buttons[i]);
			assertTrue(home.findViewById(buttons[i]).isSelected());
			assertNotNull(shown(home));
			assertEquals(fragments[i], shown(home).getClass());
		}
	}

	@Test
	public void backTwiceQuits() {
		HomeActivity home = startToHome();
		home.onBackPressed();
		assertEquals(home.getString(R.string.common_confirm_quit_app), ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.main_detail_layout);
	}
}
