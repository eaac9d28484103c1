/*
 * Holds one process-wide in-memory LRU cache of bitmaps keyed by string, weighed in bytes and
 * sized to a tenth of the app's memory class. It is created lazily on the first getCache call and
 * emptied asynchronously by clearCache.
 */
package com.syvetro.util.imgdownloader;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.tortatix.customview.util.Logger;

public class BitmapCache {

    private static LruCache<String, Bitmap> cache = null;

    public static LruCache<String, Bitmap> getCache(Context context) {
        // Double-checked creation: only the first caller builds the cache, and later calls return
        // the same instance and ignore their context.
        if (cache == null) {
            synchronized (LruCache.class) {
                if (cache == null) {
                    ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // getMemoryClass is in MB, so a memory class of 64 gives 64 × 1048576 / 10 =
                    // 6710886 bytes of capacity.
                    final int size = 1024 * 1024 * activityManager.getMemoryClass() / 10;

                    Logger.debug("BitmapCache", "LruCache.init, size=" + size + ", app Total Size="
                            + activityManager.getMemoryClass());
                    cache = new LruCache<String, Bitmap>(size) {

                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            // Entries are weighed in bytes to match the byte capacity above.
                            return bitmapSize(key, value);
                        }

                        @SuppressLint("NewApi")
						protected int bitmapSize(String key, Bitmap value) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                return value.getByteCount();
                            } else {
                                // On older platforms without getByteCount, bytes per row times
                                // rows gives the same figure.
                                return value.getRowBytes() * value.getHeight();
                            }
                        }

                    };
                }
            }
        }
        return cache;
    }

    public static void clearCache() {
        if (cache != null) {
            // Eviction runs on a new thread, so the cache may still hold entries when this method
            // returns.
            new Thread(new Runnable() {

                public void run() {
                    cache.evictAll();
                }
            }).start();
        }
    }

}
