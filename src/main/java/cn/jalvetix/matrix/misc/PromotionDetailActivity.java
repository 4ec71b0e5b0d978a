/*
 * Shows the promotion chosen on the list screen, read from MatrixApplication rather than from the
 * launch intent. It is shown either as a web page or as a local frame with body text, link and
 * banner image. onCreate runs initView, which loads the item, before changFrameWeb picks the frame
 * from the item's isWebView flag. The action bar share item builds a chooser intent from the same
 * item.
 */
package cn.jalvetix.matrix.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.model.item.PromotionItem;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class PromotionDetailActivity extends BaseActivity {

	private MatrixApplication mApp;
	private PromotionItem mPromotionItem;

	private WebView mWebView;
	private ViewGroup mNoneWebView;

	/**
	 * Carries no extras; the caller must store the item with setSelectedPromotionDetail first.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, PromotionDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_promotion_detail_activity);

		initView();
		// Must follow initView, which assigns mPromotionItem and the two frames that this call
		// toggles.
		changFrameWeb(mPromotionItem.getIsWebView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.promotion_detail_action_bar,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;

		if (item.getItemId() == R.id.promotion_detail_menu_share) {
			// Sharing is refused only when both shareText and body are null; otherwise
			// createShareIntent picks whichever is available.
			if (mPromotionItem.shareText == null
					&& mPromotionItem.body == null) {
				Toast.makeText(this,
						R.string.tips_main_promotion_detail_can_not_share,
						Toast.LENGTH_SHORT).show();
			} else {
				startActivity(createShareIntent());
			}

			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	protected String getActionBarTitle() {
		// Reads the application directly instead of relying on initData having set mApp already.
		mApp = (MatrixApplication) getApplication();
		return mApp.getSelectedPromotionDetail().title;
	}

	private void initData() {
		mApp = (MatrixApplication) getApplication();
		mPromotionItem = mApp.getSelectedPromotionDetail();
	}

	private void initView() {

		initData();

		mWebView = (WebView) findViewById(R.id.webView_promotion);
		mNoneWebView = (ViewGroup) findViewById(R.id.none_webview_frame);

		if (mPromotionItem != null) {

			TextView body = (TextView) findViewById(R.id.textView_promotion_body);
			body.setText(mPromotionItem.body);

			TextView link = (TextView) findViewById(R.id.textView_promotion_link);
			link.setText(mPromotionItem.link);

			ImageView img = (ImageView) findViewById(R.id.imageView_promotion_banner);
			DisplayUtils.showNetPicture(img, mPromotionItem.banner, this,
					false, null, null);
		}

	}

	private void changFrameWeb(boolean isWebView) {
		if (isWebView) {
			mWebView.setVisibility(View.VISIBLE);
			mNoneWebView.setVisibility(View.GONE);

			// Tracking parameters are appended after "?": for example, link L and uid 7 give
			// L?uid=7&client_agent=Android&client_version=..., followed by market and app_id=5.
			mWebView.loadUrl(mPromotionItem.link + "?uid=" + mApp.getUid()
					+ "&client_agent=Android&client_version="
					+ MatrixApplication.VERSION_NAME + "&market="
					+ getString(R.string.channel_id) + "&app_id=5");

		} else {
			mWebView.setVisibility(View.GONE);
			mNoneWebView.setVisibility(View.VISIBLE);
		}
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// When shareText is present, the text sent is shareText, a newline and shareLink;
		// otherwise the body alone is shared.
		if (mPromotionItem.shareText != null) {
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					mPromotionItem.shareText + "\n"
							+ mPromotionItem.shareLink);
		} else {
			shareIntent.putExtra(Intent.EXTRA_TEXT, mPromotionItem.body);
		}

		// The promotion title becomes the chooser's heading.
		return Intent.createChooser(shareIntent, mPromotionItem.title);
	}
}
