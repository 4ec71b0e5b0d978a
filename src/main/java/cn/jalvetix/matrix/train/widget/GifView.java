/*
 * Plays a GIF decoded with android.graphics.Movie from the stream handed to readResource, picking
 * the frame from elapsed uptime and redrawing itself continuously so the animation advances.
 */
package cn.jalvetix.matrix.train.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.jalvetix.util.Logger;

import java.io.InputStream;

public class GifView extends View {
	private Movie mMovie;
	/**
	 * Uptime in ms of the first onDraw, with 0 meaning unset; it is set even when no movie is
	 * loaded, so playback time counts from the first draw.
	 */
	private long movieStart;
	private InputStream mResourceStream;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context) {
		super(context);
	}

	public void readResource(InputStream is) {
		Logger.e("readResource() -- start");
		mResourceStream = is;
		// decodeStream returns null when the data cannot be decoded, and onDraw then draws
		// nothing.
		mMovie = Movie.decodeStream(mResourceStream);
		Logger.e("readResource() -- mMovie is " + mMovie);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = android.os.SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		if (mMovie != null) {
			Logger.e("onDraw() -- mMoview is not null");
			int duration = mMovie.duration();
			Logger.e("onDraw() -- duration is " + duration);
			// 单帧GIF的时长为0，此时固定显示第一帧
			int relTime = duration > 0 ? (int) ((now - movieStart) % duration) : 0;
			// Example: duration 1000 ms and 2500 ms since movieStart give 2500 % 1000 = 500, the
			// middle of the loop.
			mMovie.setTime(relTime);
			mMovie.draw(canvas, 0, 0);
			// Invalidating from inside onDraw schedules the next frame, so the view keeps
			// redrawing while a movie is loaded.
			invalidate();
		}
		super.onDraw(canvas);
	}

}
