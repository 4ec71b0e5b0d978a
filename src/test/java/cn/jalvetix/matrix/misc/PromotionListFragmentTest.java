/*
 * Covers the promotions list, shown both as a home tab and as its own screen, with three
 * promotions from the server. badge() reads which status drawable a row shows. One test opens a
 * plain promotion and checks its title, body, share text and that its new badge goes away. Another
 * opens a web promotion and checks the URL with the client parameters appended. The last checks
 * that the list screen's rows open the detail screen too.
 */
package cn.jalvetix.matrix.misc;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.openTab;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.optionsMenu;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.PromotionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionListFragmentTest {

	/**
	 * Builds a fresh view for the row on each call so it reflects the adapter's current state. It
	 * answers the resource id the status image was made from, or 0 when that image is not visible.
	 */
	private static int badge(ListView list, int position) {
		ImageView status = (ImageView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.imageView_promotion_status_ended);
		return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void promotionsTabShowsBannersWithBadgesAndOpensTheDetail() {
		StubServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		openTab(home, R.id.main_title_activation_button);
		ListView list = (ListView) home.findViewById(R.id.listView_promotion_list);
		// The adapter appears only after the list reply arrives; the server has three promotions.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Badges show once a banner has arrived: new (never opened) and ended.
		waitFor(() -> badge(list, 0) == R.drawable.promotion_new && badge(list, 2) == R.drawable.promotion_ended);

		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PromotionDetailActivity.class.getName(), next.getComponent().getClassName());
		// Opening row 0 marks it seen, so a fresh view of that row shows no badge.
		assertEquals(0, badge(list, 0));

		PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class, next).setup().get();
		assertEquals("酒店预订返现", detail.getSupportActionBar().getTitle().toString());
		assertTrue(((TextView) detail.findViewById(R.id.textView_promotion_body)).getText().toString().contains("返现"));
		// The share menu item is fired by id, as a tap on it would be.
		optionsMenu(detail).performIdentifierAction(R.id.promotion_detail_menu_share, 0);
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我在用手机订酒店，入住还能拿返现！\nhttp://matrix.example/promotion/cashback.html",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void webPromotionOpensItsPageWithTheClientParameters() {
		StubServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		openTab(home, R.id.main_title_activation_button);
		ListView list = (ListView) home.findViewById(R.id.listView_promotion_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		MatrixApplication app = (MatrixApplication) home.getApplication();
		// The click stores the picked promotion on the application, and its link is used below to
		// build the expected URL.
		PromotionItem item = app.getSelectedPromotionDetail();

		PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.webView_promotion);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Parameters are expected in this fixed order: uid, client_agent, client_version, market
		// from the channel_id resource, and app_id=5.
		assertEquals(item.link + "?uid=" + app.getUid() + "&client_agent=Android&client_version="
				+ MatrixApplication.VERSION_NAME + "&market=" + detail.getString(R.string.channel_id) + "&app_id=5",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theListScreenShowsThePromotionsToo() {
		StubServer.start();
		PromotionListActivity a = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView_promotion_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Row 2 is the one the first test finds badged as ended, and it still opens the detail
		// screen.
		list.performItemClick(null, 2, 2);
		assertEquals(PromotionDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
