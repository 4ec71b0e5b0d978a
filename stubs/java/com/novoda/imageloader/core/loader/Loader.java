// Stand-in for the novoda image loader's Loader (com.novoda.imageloader.core.loader), written from
// the app's callers: load(view) reads the view's ImageTag, shows the cached bitmap at once, else
// the default image while the URL is fetched over HTTP off the main thread; the bitmap (or the
// error image on failure) then goes into the view if the view still carries that tag.
package com.novoda.imageloader.core.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.novoda.imageloader.core.cache.CacheManager;
import com.novoda.imageloader.core.model.ImageTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Loader {
	private static final int TIMEOUT = 20000;
	private final CacheManager mCache;
	private final File mThumbnailDir;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});

	public Loader(Context context, CacheManager cache) {
		mCache = cache;
		mThumbnailDir = new File(context.getCacheDir(), "images");
	}

	public void load(final ImageView view) {
		if (!(view.getTag() instanceof ImageTag)) {
			return;
		}
		final ImageTag tag = (ImageTag) view.getTag();
		tag.setLoadSuccess(false);
		final String url = tag.getUrl();
		if (url == null || url.trim().length() == 0) {
			view.setImageResource(tag.getErrorResourceId());
			return;
		}
		final String key = key(tag);
		// The memory cache is keyed by URL, the key its entry listener is told; thumbnail files by size too.
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			tag.setLoadSuccess(true);
			return;
		}
		view.setImageResource(tag.getDefaultResourceId());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(tag, key);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							mCache.put(url, bitmap);
						}
						if (view.getTag() != tag) {
							return;
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
							tag.setLoadSuccess(true);
						} else {
							view.setImageResource(tag.getErrorResourceId());
						}
					}
				});
			}
		});
	}

	private static String key(ImageTag tag) {
		return tag.isSaveThumbnail() ? tag.getUrl() + "#" + tag.getWidth() + "x" + tag.getHeight() : tag.getUrl();
	}

	/** Thumbnails come from the disk when saved before; the rest from the network. */
	private Bitmap fetch(ImageTag tag, String key) {
		File file = new File(mThumbnailDir, Integer.toHexString(key.hashCode()) + ".png");
		if (tag.isSaveThumbnail() && file.exists()) {
			Bitmap saved = BitmapFactory.decodeFile(file.getPath());
			if (saved != null) {
				return saved;
			}
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(tag.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			if (!tag.isSaveThumbnail()) {
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			Bitmap bitmap = decodeScaled(data, tag.getWidth(), tag.getHeight());
			if (bitmap != null) {
				mThumbnailDir.mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Decodes at the largest power-of-two reduction that still covers width x height. */
	private static Bitmap decodeScaled(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
