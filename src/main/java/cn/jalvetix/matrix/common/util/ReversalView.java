/*
 * Flips a container between two child views with a 3D rotation in two halves. applyRotation turns
 * the container from start to end; when that animation ends, DisplayNextView posts SwapViews,
 * which swaps the views' visibility and runs the second half starting from 90 degrees. The pivot
 * is kept in the centerX and centerY fields, so both halves turn about the same point.
 */
package cn.jalvetix.matrix.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ReversalView {

	public ViewGroup mContainer;
	public View mFirstView;
	public View mSecondView;

	public ReversalView(ViewGroup container, View firstView, View secondView) {
		mContainer = container;
		mFirstView = firstView;
		mSecondView = secondView;
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 效果是反转角度翻转
	 * 起始90°---->反转180°
	 *
	 * @param position a value greater than -1 shows the second view, otherwise
	 *                 the first view is shown
	 * @param start    the start angle at which the rotation must begin
	 * @param end      the end angle of the rotation
	 */
	public void applyRotation(int position, float start, float end) {
		// Find the center of the container
		centerX = mContainer.getWidth() / 2.0f;
		// Reads the laid-out size. Before layout both sizes are 0, so the pivot is 0,0.
		centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
				new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	public float centerX;
	public float centerY;

	private final class DisplayNextView implements Animation.AnimationListener {

		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted to the container's queue, so the swap runs after this callback has returned.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {

			final Rotate3dAnimation rotation;

			// A position above -1 ends on the second view, turning 90 to 180 degrees; otherwise it
			// ends on the first view, turning 90 back to 0. So applyRotation(0, 0, 90) followed by
			// this gives a half-turn onto the second view.
			if (mPosition > -1) {
				mFirstView.setVisibility(View.GONE);
				mSecondView.setVisibility(View.VISIBLE);
				mSecondView.requestFocus();

				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 0.0f, false);
			} else {
				mSecondView.setVisibility(View.GONE);
				mFirstView.setVisibility(View.VISIBLE);
				mFirstView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

}
