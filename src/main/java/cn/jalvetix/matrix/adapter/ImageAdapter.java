/*
 * Supplies fixed-size ImageViews for a list of image items and loads each item's URL through the
 * given ImageManager, using tags from one ImageTagFactory. It keeps one ImageView per position
 * and, per URL, every ImageView showing it. When the application's image cache evicts a bitmap,
 * entryRemoved uses that URL map to blank and reload those views before recycling the bitmap.
 * Sizes come from height: -1 gives 120dp by 100dp, otherwise width is 1.2 times height. A nested
 * AsyncTask can download each URL into private files named "img" plus index, and exit stops it and
 * deletes those files.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.item.ImageItem;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.cache.CacheEntryListener;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter implements CacheEntryListener {

	private Context mContext;
	private List<ImageItem> images;
	/**
	 * -1 means no explicit height, so getView and the constructor fall back to 120dp by 100dp.
	 */
	private int height = -1;
	int mGalleryItemBackground;
	private boolean isLoading = false;
	/**
	 * Shared by every adapter instance; bitmap recycling is posted through it so views are cleared
	 * in the same posted step as the recycle.
	 */
	private static final Handler mRecycleHandler = new Handler();

	public ImageAdapter(Context c, List<ImageItem> images, ImageManager imageManager) {
		mContext = c;
		this.images = images;
		mContext.getResources();
		new PicLoadTask();
		mViewMap = new HashMap<Integer, ImageView>();
		// Checked by PicLoadTask between downloads; exit and onPostExecute set it back to false.
		isLoading = true;
		mImageManager = imageManager;

		int itemWidth;
		// The tag factory keeps the size computed here, so setHeight called later changes only the
		// layout params built in getView. Example: height 200 gives 240 by 200.
		if (height == -1) {
			itemWidth = DisplayUtils.dp2pix(mContext, 120);
		} else {
			itemWidth = (int) (height * 1.2);
		}

		int h = height == -1 ? DisplayUtils.dp2pix(mContext, 100) : height;

		mTagFactory = ImageTagFactory.newInstance(itemWidth, h, R.drawable.app_default_icon);
		mTagFactory.setErrorImageId(R.drawable.app_default_icon);
		mTagFactory.setSaveThumbnail(true);

		// Evictions come from the application-wide loader's cache, while loading in getView goes
		// through mImageManager.
		MatrixApplication.getImageLoader().getCacheManager().setEntryListener(this);
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCount() {
		return images != null ? images.size() : 0;
	}

	public ImageItem getItem(int position) {
		return images != null ? images.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	private Map<Integer, ImageView> mViewMap;
	private ImageTagFactory mTagFactory;
	private ImageManager mImageManager;

	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused by position from mViewMap, not from convertView, so each position keeps
		// its own ImageView until clear.
		ImageView i = mViewMap.get(position);

		int width, h;
		if (height == -1) {
			width = DisplayUtils.dp2pix(mContext, 120);
		} else {
			width = (int) (height * 1.2);
		}
		h = height == -1 ? DisplayUtils.dp2pix(mContext, 100) : height;

		if (null == i) {
			i = new ImageView(mContext);
		}
		i.setScaleType(ImageView.ScaleType.FIT_XY);

		i.setLayoutParams(new Gallery.LayoutParams(width, h));
		i.setPadding(0, 0, 0, 0);
		mViewMap.put(position, i);

		// Records the view under its URL so entryRemoved can find every view that may be drawing
		// an evicted bitmap; the contains check keeps a view from being listed twice.
		String url = getItem(position).getUrl();
		List<ImageView> iconViews = mIconViewMap.get(url);
		if (iconViews == null) {
			iconViews = new ArrayList<ImageView>();
			mIconViewMap.put(url, iconViews);
		}
		if (!iconViews.contains(i)) {
			iconViews.add(i);
		}
		i.setTag(mTagFactory
				.build(url, mContext));
		// The loader reads the tag set just above, so the tag must be set before load.
		mImageManager.getLoader().load(i);

		return i;
	}

	class PicLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			if (images != null)
				for (int i = 0; i < images.size(); i++) {
					try {
						// Checked before each item, so exit stops the loop between downloads
						// rather than during one.
						if (!isLoading) {
							return null;
						}
						URL url = new URL(images.get(i).getUrl());
						URLConnection conn = url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						// The "img" plus index name must match the names exit deletes.
						FileOutputStream fos = mContext.openFileOutput("img"
								+ i, Context.MODE_PRIVATE);
						byte[] buffer = new byte[1024 * 8];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();
						// Posted to cwjHandler so notifyDataSetChanged runs on the thread that
						// built the adapter, once per downloaded file.
						cwjHandler.post(mUpdateResults);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.d("lg", e + "");
					}
				}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
		}
	}

	/**
	 * Created with the adapter, so it is bound to the constructing thread's looper.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {

		public void run() {
			notifyDataSetChanged();
		}

	};
	
	public void exit() {
		isLoading = false;
		if (images == null)
			return;
		for (int i = 0; i < images.size(); i++) {
			File file = mContext.getFileStreamPath("img" + i);
			if (file.exists())
				file.delete();
		}

	}

	/**
	 * Only an evicted, non-null, not yet recycled bitmap is handled; replacement without eviction
	 * leaves the bitmap alone.
	 */
	@Override
	public void entryRemoved(boolean evicted, String key, final Bitmap oldValue, Bitmap newValue) {
		//回收Bitmap
		if (evicted && oldValue != null && !oldValue.isRecycled()) {
			//清除所有指向 即将被回收的Bitmap的ImageView
			final List<ImageView> iconViews = mIconViewMap.get(key);
			if (iconViews != null) {
				mRecycleHandler.post(new Runnable() {
					@Override
					public void run() {
						// Each view tied to the key loses its bitmap and gets a fresh tag and load
						// before the bitmap is recycled, so no listed view still points at the
						// recycled bitmap.
						for (ImageView iconView : iconViews) {
							iconView.setImageBitmap(null);
							iconView.setTag(mTagFactory.build("", mContext));
							mImageManager.getLoader().load(iconView);
						}
						oldValue.recycle();
					}
				});
			} else {
				mRecycleHandler.post(new Runnable() {
					@Override
					public void run() {
						oldValue.recycle();
					}
				});
			}
		}

	}

	private Map<String, List<ImageView>> mIconViewMap = new HashMap<String, List<ImageView>>();

	/**
	 * Emptying mViewMap makes the next getView for any position build a new ImageView; the URL
	 * lists in mIconViewMap are kept.
	 */
	public void clear() {
		Collection<ImageView> imageViews = mViewMap.values();
		for (ImageView imageView : imageViews) {
			ImageTag tag = (ImageTag) imageView.getTag();
			if (tag != null && tag.isLoadSuccess()) {
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				if (drawable != null) {
					Bitmap bitmap = drawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
					}
				}
			}
		}
		mViewMap.clear();
	}
}
