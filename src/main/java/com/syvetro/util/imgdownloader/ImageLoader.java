/*
 * Shows images from URLs in ImageViews. It looks first in a shared memory cache, then in a disk
 * cache, and then decodes from the URL. On a miss, a placeholder AsyncDrawable that points to its
 * LoadTask goes onto the view. The task loads in the background through loadBitmap and then sets
 * the image only if the view still shows that task's placeholder. This lets a reused view drop a
 * stale request.
 */
package com.syvetro.util.imgdownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syvetro.os.PriorityAsyncTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 推荐图片大小为230*300
 */
public class ImageLoader {

    /**
     * Decides per URL whether a bitmap may be decoded when the disk cache has none; with no
     * filter, every URL is allowed.
     */
    public static interface LoadFilter {

        public boolean accept(String url);

    }

    private static ImageLoader instance = null;

    /**
     * 604800000 ms, which fits in an int.
     */
    private static final int ONE_WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7; // 缓存文件一周

    private ImageDiskCache diskCache;
    private LruCache<String, Bitmap> memCache;

    private LoadFilter filter;

    private static final int THUMB_WIDTH = 230;

    private static final int THUMB_HEIGHT = 300;

    public void setFilter(LoadFilter filter) {
        this.filter = filter;
    }

    /**
     * The first call's cacheName and context fix the instance. Later arguments are ignored until
     * clearCache resets it.
     */
    public synchronized static ImageLoader getInstance(Context context, String cacheName) {
        if (instance == null) {
            instance = new ImageLoader(cacheName, context.getPackageName(), context);
        }
        return instance;
    }

    private ImageLoader(String cacheName, String packageName, final Context context) {
        diskCache = ImageDiskCache.create(cacheName, packageName);
        diskCache.setSize(THUMB_WIDTH, THUMB_HEIGHT);
        // The memory cache is the process-wide one from BitmapCache, so every loader instance
        // shares it.
        if (memCache == null) {
            memCache = BitmapCache.getCache(context);
        }
    }

    public static void clearCache() {
        BitmapCache.clearCache();
        // The next getInstance builds a new loader and disk cache. The memory LruCache itself is
        // kept and only emptied.
        instance = null;
    }

    public void display(String url, Drawable defaultDrawable, ImageView target, Drawable errorDrawable) {
        this.display(url, defaultDrawable, target, errorDrawable, null, false);
    }

    public void display(String url, Drawable defaultDrawable, ImageView target, Drawable errorDrawable,
            LoadListener listener) {
        this.display(url, defaultDrawable, target, errorDrawable, listener, false);
    }

    public void display(String url, Drawable defaultDrawable, ImageView target, Drawable errorDrawable,
            LoadListener listener, boolean isStay) {
        // A null or empty URL shows the error drawable and starts no load.
        if (null != url && !url.equals("")) {
            Bitmap bitmap = memCache.get(url);
            if (bitmap == null) {
                // Stay requests get an unlimited age so their disk copy never expires; others
                // expire after a week.
                startLoad(url, defaultDrawable, target, errorDrawable, listener,
                        isStay ? Long.MAX_VALUE : ONE_WEEK_MILLIS);
            } else {
                // Called for its side effect: a pending task for another URL on this view is
                // cancelled before the cached bitmap replaces its placeholder.
                shouldLoad(url, target);
                target.setImageBitmap(bitmap);
            }
        } else {
            target.setImageDrawable(errorDrawable);
        }
    }

    public boolean removeFromDisk(Context context, String url, boolean isStay) {
        return diskCache.remove(context, url, isStay);
    }

    private void startLoad(String url, Drawable defaultDrawable, ImageView target,
            Drawable errorDrawable, LoadListener listener, long maxAge) {
        // Returns false when the view already waits for the same URL, so no duplicate task starts.
        if (shouldLoad(url, target)) {
            final LoadTask task = new LoadTask(target, errorDrawable, listener, maxAge);
            // defaultDrawable must be a BitmapDrawable, because AsyncDrawable casts it.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(defaultDrawable, task);
            target.setImageDrawable(asyncDrawable);
            task.execute(url);
        }
    }

    private boolean shouldLoad(String url, ImageView target) {

        final LoadTask oldTask = getBitmapTask(target);

        if (oldTask != null) {
            String oldUrl = oldTask.url;
            // A task's url is set only when doInBackground starts, so a task still queued reads
            // null here and is cancelled and replaced.
            if (oldUrl == null || !oldUrl.equals(url)) {
                oldTask.cancel(true);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private static LoadTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    BitmapResult loadBitmap(Context context, String url, long maxAge) {
        // Runs on the background thread. A non-null disk result is returned as is; null leads to
        // decoding from the URL.
        BitmapResult result = diskCache.get(context, url, maxAge);
        if (result == null) {
            if (isAllowed(url)) {
                // Decoding gets the URL, its disk cache file and the 230×300 size. A null bitmap
                // leaves result null.
                final Bitmap bitmap = BitmapDecoder.decode(url, diskCache.getFile(url), THUMB_WIDTH,
                        THUMB_HEIGHT);
                if (bitmap != null) {
                    // Freshly decoded bitmaps enter memory whatever their size, while disk hits
                    // enter only when isCacheable.
                    memCache.put(url, bitmap);
                    // A maxAge of Long.MAX_VALUE marks the result as a stay entry.
                    result = new BitmapResult(bitmap, url, maxAge == Long.MAX_VALUE);
                    diskCache.put(context, url, result);
                }
            }
        } else {
            if (result.isCacheable()) {
                memCache.put(url, result.getBitmap());
            }
        }
        return result;
    }

    private boolean isAllowed(String url) {
        return filter == null || filter.accept(url);
    }

    private void putInMemory(String url, Bitmap bitmap) {
        // An existing entry is kept, not replaced.
        if (memCache.get(url) == null) {
            memCache.put(url, bitmap);
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the placeholder does not keep its task alive.
         */
        private final WeakReference<LoadTask> taskRef;

        public AsyncDrawable(Drawable drawable, LoadTask task) {
            super(((BitmapDrawable) drawable).getBitmap());
            taskRef = new WeakReference<LoadTask>(task);
        }

        public LoadTask getTask() {
            return taskRef.get();
        }
    }

    class LoadTask extends PriorityAsyncTask<String, Void, BitmapResult> {

        /**
         * Held weakly so a pending load does not keep a discarded view alive. If the view is gone,
         * nothing is loaded.
         */
        private final WeakReference<ImageView> viewRef;
        private final Drawable errorDrawable;
        private final LoadListener listener;
        private final long maxAge;
        private String url;

        public LoadTask(ImageView target, Drawable errorDrawable, LoadListener listener, long maxAge) {
            this.viewRef = new WeakReference<ImageView>(target);
            this.errorDrawable = errorDrawable;
            this.listener = listener;
            this.maxAge = maxAge;
        }

        @Override
        protected BitmapResult doInBackground(String... urls) {
            ImageView view = viewRef.get();
            // Recorded here so shouldLoad can compare URLs.
            url = urls[0];
            if (view != null) {
                return loadBitmap(view.getContext().getApplicationContext(), url, maxAge);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BitmapResult result) {

            Bitmap bitmap = null;
            // A cancelled task keeps bitmap null.
            if (!isCancelled() && result != null) {
                bitmap = result.getBitmap();
            }

            if (result != null && result.isCacheable()) {
                putInMemory(url, bitmap);
            }

            if (viewRef != null) {
                ImageView view = viewRef.get();
                // getBitmapTask returns null for a collected view, so this check also skips views
                // that are gone. A view now showing another task or a cached bitmap is left alone.
                if (this == getBitmapTask(view)) {
                    // With no error drawable, a null bitmap still clears the image.
                    if (bitmap == null && errorDrawable != null) {
                        view.setImageDrawable(errorDrawable);
                    } else {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
            // The listener runs even when the view was reused. A null result, from a filtered URL,
            // a failed decode or a vanished view, notifies nothing.
            if (listener != null && result != null) {
                if (result.isNotFound()) {
                    listener.onNotFound();
                } else {
                    listener.onLoadComplete(result.getKey(), bitmap);
                }
            }
        }

    }

    static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            // Keeps skipping until n bytes are passed. When the wrapped stream skips none, reading
            // one byte forces progress, and end of stream stops early, so the return can be less
            // than n.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int byte_ = read();
                    if (byte_ < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * onNotFound fires for a not-found result; otherwise onLoadComplete gets the result's key and
     * the bitmap, which may be null.
     */
    public static interface LoadListener {

        public void onNotFound();

        public void onLoadComplete(String url, Bitmap bitmap);
    }

}
