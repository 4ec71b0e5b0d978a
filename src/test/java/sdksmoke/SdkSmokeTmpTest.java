package sdksmoke;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.alipay.msp.SecurePayService;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.MapView;
import com.jalvetix.pay.alipay.MobileSecurePayer;
import com.jalvetix.pay.alipay.ResultChecker;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.umpay.creditcard.android.UmpayActivity;
import com.unionpay.upomp.yidatec.controller.ActivityController;
import com.unionpay.upomp.yidatec.controller.UPOMP;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkSmokeTmpTest {
	@Test
	public void map() {
		MapView v = new MapView(ApplicationProvider.getApplicationContext());
		v.getController().setCenter(new GeoPoint(39900000, 116400000));
		v.getController().setZoom(12);
		Point p = v.getProjection().toPixels(new GeoPoint(39910000, 116410000), null);
		GeoPoint g = v.getProjection().fromPixels(p.x, p.y);
		assertTrue(Math.abs(g.getLatitudeE6() - 39910000) < 2000);
		assertTrue(Math.abs(g.getLongitudeE6() - 116410000) < 2000);
		assertEquals("北京市", new Geocoder(null).getFromLocation(39.95, 116.3, 1).get(0).getLocality());
		assertEquals("广州市", new Geocoder(null).getFromLocation(23.0, 113.3, 1).get(0).getLocality());
	}

	@Test
	public void poi() throws Exception {
		PoiSearch s = new PoiSearch(null, new PoiSearch.Query("北京", ""));
		s.setBound(new PoiSearch.SearchBound(new LatLonPoint(39.9, 116.4), 100000));
		s.setPageSize(2);
		PoiPagedResult r = s.searchPOI();
		assertEquals(2, r.getPageCount());
		assertEquals("北京南站", r.getPage(1).get(0).getTitle());
		assertEquals(1, r.getPage(2).size());
	}

	@Test
	public void umpayAndUpomp() {
		Intent i = new Intent().putExtra("tradNo", "T1");
		Activity a = Robolectric.buildActivity(UmpayActivity.class, i).setup().get();
		assertEquals(1, shadowOf(a).getResultCode());
		UmpayActivity.setNextPaymentPaid(true);
		a = Robolectric.buildActivity(UmpayActivity.class, i).setup().get();
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals("0000", shadowOf(a).getResultIntent().getStringExtra("resultCode"));

		Intent s = new Intent().putExtra("xml", "<upomp><merchantOrderId>T9</merchantOrderId><merchantOrderAmt>12345</merchantOrderAmt></upomp>").putExtra("sign", "x");
		Robolectric.buildActivity(SplashActivity.class, s).setup();
		assertTrue(UPOMP.getPayResult().contains("9001"));
		UPOMP.setNextPaymentPaid(true);
		Robolectric.buildActivity(SplashActivity.class, s).setup();
		assertTrue(UPOMP.getPayResult().contains("<respCode>0000</respCode>"));
		assertTrue(UPOMP.getPayResult().contains("9001"));
		Robolectric.buildActivity(ActivityController.class).setup().get();
	}

	@Test
	public void alipay() throws Exception {
		final String[] got = new String[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) { got[0] = (String) m.obj; }
		};
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SecurePayService.setNextPaymentPaid(true);
		assertTrue(new MobileSecurePayer().pay("out_trade_no=\"T1\"&total_fee=\"1\"", h, 1, a));
		for (int n = 0; n < 100 && got[0] == null; n++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
		assertTrue(got[0].startsWith("resultStatus={9000};memo={};result={"));
		assertEquals("true", new ResultChecker(got[0]).getSuccess());
		assertEquals("false", new ResultChecker(SecurePayService.pay("out_trade_no=\"T\"")).getSuccess());
	}

	@Test
	public void image() throws Exception {
		stubserver.StubServer.start();
		ImageManager m = new ImageManager(ApplicationProvider.getApplicationContext());
		ImageView v = new ImageView(ApplicationProvider.getApplicationContext());
		ImageTagFactory f = ImageTagFactory.newInstance(40, 40, android.R.drawable.ic_menu_add);
		f.setSaveThumbnail(true);
		v.setTag(f.build("http://matrix.example/hotel/h1.png", null));
		m.getLoader().load(v);
		ImageTag t = (ImageTag) v.getTag();
		for (int n = 0; n < 200 && !t.isLoadSuccess(); n++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
		assertTrue(t.isLoadSuccess());
	}
}
