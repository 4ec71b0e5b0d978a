/*
 * Loads bitmaps for views from a URL through three tiers: an in-memory LRU cache sized from the
 * app's memory class, a 30-entry access-ordered map of soft references that receives bitmaps
 * leaving the LRU, and image files in a folder on external storage named by the URL's last path
 * segment. Callers get one shared instance from getInstance and call an imageLoader overload.
 * Misses are fetched over HTTP in an AsyncTask, decoded as RGB_565, cached, written to storage as
 * JPEG and handed to the caller's OnImageCallBackListener. A shared counter limits how many tasks
 * are started: it rises after execute and falls in onPostExecute.
 */
package cn.jalvetix.matrix.model;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ImageLoader {

    /**
     * Created by the first getInstance call and never reset here, so it keeps the first Context it
     * was given.
     */
    private static ImageLoader instance;

    /**
     * Each saved file is named by the text after the last slash of its URL, so two URLs ending in
     * the same name share one file.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/matrix";

    /**
     * Static, so every caller shares it, but initLurcache builds a new one each time an instance
     * is constructed.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    private static final int SOFTREFERENCE_CAPACITY = 30;
    /**
     * The third constructor argument true makes iteration follow access order, so
     * removeEldestEntry drops the least recently used soft reference once a put brings the size to
     * 31.
     */
    private static final LinkedHashMap<String, SoftReference<Bitmap>> mSofeReferenceCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFTREFERENCE_CAPACITY, 0.75f,
            true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
            return size() > SOFTREFERENCE_CAPACITY;
        }

        @Override
        public synchronized SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
            return super.put(key, value);
        }
    };

    private static final int MAX_ASYNCTASK = 50;
    private LinkedList<String> urlList = new LinkedList<String>();

    /**
     * Plain map read by imageLoadFromCache and exposed by getImageCache; the loading paths in this
     * class never add to it.
     */
    private HashMap<String, Bitmap> mImageCache = null;
    private boolean mSDCardState;

    private Context mContext;

    /**
     * Number of started tasks, compared with MAX_ASYNCTASK; it is incremented on the calling
     * thread after execute and decremented in onPostExecute.
     */
    private int taskNum = 0;

    private File externalStorageDir;

    /**
     * Empties only the soft reference tier; bitmaps in the LRU cache and files on storage stay.
     */
    public static void clearSoftReferenceBitmap() {
        if (mSofeReferenceCache != null) {
            synchronized (mSofeReferenceCache) {
                mSofeReferenceCache.clear();
            }
        }
    }

    private ImageLoader(Context context) {
        mContext = context;
        mImageCache = new HashMap<String, Bitmap>();
        setSDCardState();
        initLurcache();
    }

    /**
     * Creates the instance lazily on the first call; later calls ignore their context argument.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public HashMap<String, Bitmap> getImageCache() {
        return mImageCache;
    }

    private void initLurcache() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        int memClass = am.getMemoryClass();

        // The budget is one eighth of the memory class in bytes: a 64 MB class gives
        // 1024*1024*64/8 = 8,388,608 bytes.
        int size = 1024 * 1024 * memClass / 8;
        mMemoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry size is row stride times height, so the budget counts pixel memory rather
                // than entries.
                return value.getRowBytes() * value.getHeight();
            }

            // Entries leaving the memory cache move to the soft reference cache
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Held only softly, the bitmap may be reclaimed by the garbage collector, and
                // getBitmapFromCache then sees a null referent and treats it as a miss.
                mSofeReferenceCache.put(key, new SoftReference<Bitmap>(oldValue));
            };
        };
    }

    /**
     * Puts only when the key is absent, so an existing bitmap for the URL is kept, not replaced; a
     * null url or bitmap is ignored.
     */
    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            if (mMemoryCache != null) {
                if (mMemoryCache.get(url) == null) {
                    mMemoryCache.put(url, bitmap);
                }
            }
        }
    }

    /**
     * Checks the LRU first, then the soft map under its lock; returns null on a miss in both, on a
     * cleared soft reference, or when the LRU was never built. A soft hit is not moved back into
     * the LRU.
     */
    private Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = null;
        if (mMemoryCache != null) {
            bitmap = mMemoryCache.get(url);
            if (bitmap == null) {
                SoftReference<Bitmap> bitmapSoftReference;
                synchronized (mSofeReferenceCache) {
                    bitmapSoftReference = mSofeReferenceCache.get(url);
                }
                if (bitmapSoftReference != null) {
                    bitmap = bitmapSoftReference.get();
                }
            }
        }
        return bitmap;
    }

    // Returns a cached image directly if present, otherwise downloads it in an AsyncTask
    public void imageLoader(String imageUrl, View imageView, final OnImageCallBackListener imageCallBackListener) {
        // Once more than 50 tasks are counted, requests are dropped silently and the listener is
        // never called.
        if (taskNum > MAX_ASYNCTASK) {
            return;
        }
        if (imageUrl == null) {
            return;
        }
        // Lookup order: memory cache, soft reference cache, SD card
        Bitmap bitmap = getBitmapFromCache(imageUrl);
        if (bitmap == null) {
            // A storage hit is also put into the LRU by imageLoadFromSD.
            bitmap = imageLoadFromSD(imageUrl);
            if (bitmap == null) {
                PosterAsyncTask mPosterAsyncTask = new PosterAsyncTask(imageUrl, imageView, imageCallBackListener);
                if (taskNum <= MAX_ASYNCTASK) {
                    // The download runs off the UI thread; onPostExecute then calls the listener
                    // on the UI thread.
                    mPosterAsyncTask.execute(imageUrl);
                    taskNum++;
                }
            } else {
                // Cache and storage hits call the listener synchronously on the caller's thread,
                // before imageLoader returns.
                imageCallBackListener.setImage(imageUrl, imageView, bitmap);
            }
        } else {
            imageCallBackListener.setImage(imageUrl, imageView, bitmap);
        }
    }

    /**
     * Passes force as false, so a scaled image keeps its aspect ratio.
     */
    public void imageLoader(String imageUrl, View imageView, int expectWidth, int expectHeight, final OnImageCallBackListener callBackListener) {
        this.imageLoader(imageUrl, imageView, expectWidth, expectHeight, callBackListener, false);
    }

    /**
     * Unlike the three-argument overload, every lookup, cache hits included, happens inside
     * LoadImageTask, so the listener is only called from onPostExecute, never synchronously.
     */
    public void imageLoader(String imageUrl, View imageView, int expectWidth, int expectHeight, final OnImageCallBackListener callBackListener, boolean force) {
        if (taskNum > MAX_ASYNCTASK) {
            return;
        }
        if (imageUrl == null) {
            return;
        }
        LoadImageTask task = new LoadImageTask(imageUrl, expectWidth, expectHeight, callBackListener, imageView, force);
        if (taskNum <= MAX_ASYNCTASK) {
            // If execute throws, the error is logged and taskNum is not incremented.
            try {
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            taskNum++;
        }
    }

    /**
     * Implemented by callers to place a loaded bitmap; the URL and view given to imageLoader come
     * back unchanged beside it.
     */
    public interface OnImageCallBackListener {
        void setImage(String url, View imageView, Bitmap bmp);
    }

    public OnImageCallBackListener mImageCallBackListener;

    /**
     * Reads only mImageCache, not the LRU, soft or storage tiers, and returns null both for absent
     * keys and for keys mapped to null.
     */
    public Bitmap imageLoadFromCache(String imageURL) {
        Bitmap cacheBitmap = null;
        if (mImageCache.containsKey(imageURL)) {
            Bitmap bitmap = mImageCache.get(imageURL);
            if (bitmap != null) {
                cacheBitmap = bitmap;
            }
        }
        return cacheBitmap;
    }

    public boolean getSDCardState() {
        return mSDCardState;
    }

    /**
     * Reads the mount state once and stores it; imageLoadFromSD and the save paths use the stored
     * flag, so it changes only when this is called again.
     */
    public void setSDCardState() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            externalStorageDir = new File(FILE_PATH);
            mSDCardState = true;
        } else {
            externalStorageDir = null;
            mSDCardState = false;
        }
    }

    public Bitmap imageLoadFromSD(String imageURL) {
        Bitmap bitmap = null;


        if (getSDCardState()) {
            String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
            String filePath = FILE_PATH + "/" + bitmapName;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 takes two bytes per pixel instead of four, which halves the size counted by
            // sizeOf but drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            try {
                // Yields null when the file is missing or cannot be decoded; an OutOfMemoryError
                // is caught and also leaves null.
                bitmap = BitmapFactory.decodeFile(filePath, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
            if (bitmap != null) {
                addBitmapToCache(imageURL, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 向sd卡中存储文件
     *
     * @param imageUrl
     * @param bitmap
     */
    private void imageSaveToSD(String imageUrl, Bitmap bitmap) {


        // Creates the folder on the first save; externalStorageDir is null when storage was not
        // mounted, which is why callers check getSDCardState first.
        if (!externalStorageDir.exists()) {
            externalStorageDir.mkdirs();
        }
        String bitmapName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        File file = new File(FILE_PATH + "/" + bitmapName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The file holds the decoded pixels re-encoded as JPEG at quality 100, not the bytes
            // that were downloaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap downloadImage(String imageUrl) throws SocketTimeoutException {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);

            HttpURLConnection conn;
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int length = -1;
            // Reads the whole body into memory in 4096-byte chunks before decoding, so the encoded
            // bytes and the decoded bitmap exist together for a moment.
            while ((length = is.read(b, 0, b.length)) != -1) {
                baos.write(b, 0, length);
                baos.flush();
            }
            byte[] array = baos.toByteArray();
            is.close();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeByteArray returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, opts);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        // Malformed URLs, I/O failures and out-of-memory errors are logged and end in a null
        // return.
        return bitmap;
    }

    /**
     * Download-only task used by the three-argument imageLoader, which has already checked the
     * caches and storage itself.
     */
    private class PosterAsyncTask extends AsyncTask<String, Void, Bitmap> {

        String imageURL;
        View imageView;
        OnImageCallBackListener imageCallBackListener;

        public PosterAsyncTask(String imageURL, View imageView, OnImageCallBackListener imageListener) {
            super();
            this.imageURL = imageURL;
            this.imageView = imageView;
            this.imageCallBackListener = imageListener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            try {
                bmp = downloadImage(params[0]);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (SocketTimeoutException e) {
                taskNum--;
                e.printStackTrace();
            }

            return bmp;
        };

        @Override
        protected void onPostExecute(Bitmap result) {
            // Matches the increment made in imageLoader and frees a slot under MAX_ASYNCTASK.
            taskNum--;
            if (result != null) {
                // Caches before calling the listener and saves afterwards, so the caller gets the
                // image before the file write, which runs here on the UI thread.
                addBitmapToCache(imageURL, result);

                imageCallBackListener.setImage(imageURL, imageView, result);
                if (getSDCardState()) {
                    imageSaveToSD(imageURL, result);
                }
            }
        };

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Full lookup task for the sized overloads: cache, then storage, then network, with optional
     * scaling of the result.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private String mImageUrl;
        private int mExpectWidth;
        private int mExpectHeight;
        private OnImageCallBackListener mImageCallBackListener;
        private boolean mIsNeedToAdjust;
        private View mImageView;
        private boolean mForce;


        private LoadImageTask(String imageUrl, OnImageCallBackListener imageCallBackListener) {
            mImageUrl = imageUrl;
            mImageCallBackListener = imageCallBackListener;
            mIsNeedToAdjust = false;
        }

        private LoadImageTask(String imageUrl, int expectWidth, int expectHeight, OnImageCallBackListener callBackListener, View imageView, boolean force) {
            mImageUrl = imageUrl;
            mExpectWidth = expectWidth;
            mExpectHeight = expectHeight;
            // Scaling applies only when both sizes are positive; zero or negative values return
            // the bitmap at its stored size.
            if (expectWidth > 0 && expectHeight > 0) {
                mIsNeedToAdjust = true;
            } else {
                mIsNeedToAdjust = false;
            }
            mImageCallBackListener = callBackListener;
            mImageView = imageView;
            mForce = force;
        }

        @Override
        protected Bitmap doInBackground(Void... nouse) {
            Bitmap resultBitmap = null;
            // Here the cache and storage reads run on the worker thread, unlike in the
            // three-argument overload.
            Bitmap bitmap = getBitmapFromCache(mImageUrl);
            if (bitmap == null) {
                // Get from sdcard
                bitmap = imageLoadFromSD(mImageUrl);
                if (bitmap == null) {
                    try {
                        bitmap = downloadImage(mImageUrl);
                        if (bitmap != null) {
                            // The unscaled bitmap is cached and saved, so later requests with
                            // other sizes scale from the full image.
                            addBitmapToCache(mImageUrl, bitmap);
                            if (getSDCardState()) {
                                imageSaveToSD(mImageUrl, bitmap);
                            }
                            if (mIsNeedToAdjust) {
                                resultBitmap = getAdjustedBitmap(bitmap, mExpectWidth, mExpectHeight, mForce);
                            } else {
                                resultBitmap = bitmap;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                    } catch (SocketTimeoutException e) {
                        taskNum--;
                        e.printStackTrace();
                    }
                } else {
                    // imageLoadFromSD has already put it into the LRU, so this call normally finds
                    // the key and adds nothing.
                    addBitmapToCache(mImageUrl, bitmap);
                    if (mIsNeedToAdjust) {
                        resultBitmap = getAdjustedBitmap(bitmap, mExpectWidth, mExpectHeight, mForce);
                    } else {
                        resultBitmap = bitmap;
                    }
                }
            } else {
                if (mIsNeedToAdjust) {
                    resultBitmap = getAdjustedBitmap(bitmap, mExpectWidth, mExpectHeight, mForce);
                } else {
                    resultBitmap = bitmap;
                }
            }
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            taskNum--;
            if (result != null) {
                mImageCallBackListener.setImage(mImageUrl, mImageView, result);
            }
        }
    }

    /**
     * With force, output is exactly expectWidth by expectHeight whatever the aspect. Otherwise
     * both sides are divided by the larger ratio so the image fits the box: 800x600 into 400x400
     * gives ratios 2.0 and 1.5, so 400x300. A smaller image is enlarged the same way: 200x100
     * gives ratios 0.5 and 0.25, so 400x200.
     */
    private Bitmap getAdjustedBitmap(Bitmap bitmap, int expectWidth, int expectHeight, boolean force) {
        if (bitmap == null) {
            return null;
        }
        int width, height;
        if (force) {
            width = expectWidth;
            height = expectHeight;
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            float widthRatio = (float) width / (float) expectWidth;
            float heightRatio = (float) height / (float) expectHeight;
            float max;
            if (widthRatio > heightRatio) {
                max = widthRatio;
            } else {
                max = heightRatio;
            }
            width = (int) (width / max);
            height = (int) (height / max);
        }
        // Filter false picks the nearest pixel instead of blending neighbours.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
