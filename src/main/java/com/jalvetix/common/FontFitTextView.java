/*
 * Remembers the layout's text size as a ceiling and, whenever the text or the width changes,
 * measures the text and steps the size down until it fits.
 */
package com.jalvetix.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that makes its text smaller until it fits the view's width; it never grows
 * beyond the size set in the layout.
 */
public class FontFitTextView extends TextView {

	private float mMaxTextSize;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	private void refitText(String text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		// A copy of the view's paint, so trial sizes never change what is drawn.
		Paint paint = new Paint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		// Steps down one pixel at a time and never goes below 1; sizes are in pixels because
		// getTextSize returns pixels, hence COMPLEX_UNIT_PX below.
		while (size > 1 && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
