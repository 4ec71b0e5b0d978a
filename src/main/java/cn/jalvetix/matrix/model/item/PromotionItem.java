/*
 * Promotion entry with public text fields for display and sharing, plus two flags parsed from "Y"
 * strings.
 */
package cn.jalvetix.matrix.model.item;

public class PromotionItem extends Item {
	/**
	 * This field hides the inherited id, so code written against Item reads a separate value.
	 */
	public String id;
	public String title;
	public String link;
	public String banner;
	public String body;
	public String shareText;
	public String shareLink;
	private boolean mIsWebView;
	private boolean mEnded;

	public boolean getIsWebView() {
		return mIsWebView;
	}

	public void setIsWebView(String string) {
		// Only the exact string "Y" sets the flag; null, "y" and "N" all clear it.
		if (string != null && string.equals("Y")) {
			mIsWebView = true;
		} else {
			mIsWebView = false;
		}
	}

	public boolean getEnded() {
		return mEnded;
	}

	/**
	 * Follows the same rule as setIsWebView: only an exact "Y" marks the promotion as ended.
	 */
	public void setEnded(String string) {
		if (string != null && string.equals("Y")) {
			mEnded = true;
		} else {
			mEnded = false;
		}
	}

}
