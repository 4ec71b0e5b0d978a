// Stand-in for the GifView widget (com.ant.liao), written from the app's callers: shows the first
// frame of the GIF bytes or the resource it is given (decoded by BitmapFactory), at the size set
// by setShowDimension.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	private int mShowWidth = -1;
	private int mShowHeight = -1;
	/**
	 * Set by showCover and showAnimation but never read, so no frames are cycled, unlike the
	 * GifView library, which plays the GIF's frames.
	 */
	private boolean mAnimating;

	public GifView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Shows the first frame of the image data; data that does not decode leaves the view empty.
	 */
	public void setGifImage(byte[] gif) {
		Bitmap frame = gif == null ? null : BitmapFactory.decodeByteArray(gif, 0, gif.length);
		setImageBitmap(frame);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	/**
	 * Fixes the size the image is shown at, in pixels.
	 */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			mShowWidth = width;
			mShowHeight = height;
			requestLayout();
		}
	}

	/** Shows the first frame and stops. */
	public void showCover() {
		mAnimating = false;
		invalidate();
	}

	/** Plays the image; the stand-in has only the first frame to play. */
	public void showAnimation() {
		mAnimating = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mShowWidth > 0) {
			setMeasuredDimension(resolveSize(mShowWidth, widthMeasureSpec), resolveSize(mShowHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
