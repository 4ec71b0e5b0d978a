/*
 * Sets every instance up the same way whichever constructor the layout uses, then reports a
 * lasting focus so the marquee starts at once.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose too long text scrolls (marquee) without needing the focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end instead of stopping after a few passes.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee only runs on a focused view, so this view always says it has the focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
