/*
 * Records each postUrl call on a WebView instead of loading anything, so a test can read back
 * where the last POST went and what it carried; every new call overwrites the previous one.
 */
package cn.jalvetix.matrix.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.WebView;

/**
 * Host part, not the app's: Robolectric's WebView loads nothing and keeps no record of
 * postUrl, so this keeps the URL and form body of the last POST (as the page would receive them).
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

	private String mPostUrl;
	private byte[] mPostData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		mPostUrl = url;
		mPostData = postData;
	}

	public String getLastPostUrl() {
		return mPostUrl;
	}

	public String getLastPostData() {
		// The body is decoded as UTF-8, and the result is null when nothing was posted or the post
		// carried a null body.
		return mPostData == null ? null : new String(mPostData, java.nio.charset.StandardCharsets.UTF_8);
	}
}
