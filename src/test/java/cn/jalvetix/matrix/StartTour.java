package cn.jalvetix.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.matrix.common.activity.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command of the README: starts the stand-in server, launches MatrixActivity, follows it
 * to HomeActivity and through its six tabs, prints each screen's visible texts and saves a PNG of
 * it under target/screens/ (or -Dscreens.dir). Its name matches no test pattern, so `mvn -B test`
 * leaves it out; run it with `mvn -B test -Dtest=StartTour`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

	@Test
	public void tour() throws Exception {
		StubServer.start();
		MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
		show("01-start", start);
		AccountTestSupport.waitFor(start::isFinishing);
		// the device's position fix (Shanghai), as a phone's GPS would give it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) start.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Intent next = shadowOf(start).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		int[] tabs = { R.id.main_title_hotel_button, R.id.main_title_flight_button, R.id.main_title_car_button,
				R.id.main_title_train_button, R.id.main_title_activation_button, R.id.main_title_info_button };
		String[] names = { "hotel", "flight", "car", "train", "promotion", "about" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			// let the tab's first requests answer
			for (int j = 0; j < 20; j++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			show(String.format("%02d-home-%s", i + 2, names[i]), home);
		}
	}

	private static void show(String name, Activity activity) throws IOException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = activity.getWindow().getDecorView();
		clearDisappearing(root);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getPath());
	}

	/**
	 * A fragment view replaced with the tab's fade stays a disappearing child of its container
	 * until a rendered frame ends the fade; no renderer runs here, so they are let go at once.
	 */
	private static void clearDisappearing(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				clearDisappearing(group.getChildAt(i));
			}
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.append("\n   ").append(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
