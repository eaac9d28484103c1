/*
 * Carries the outcome of one bitmap load: the bitmap, its key, and whether it is a long-kept
 * entry, an ordinary cached entry, not found or failed. ImageLoader uses it to decide what enters
 * memory and which listener callback fires.
 */
package com.syvetro.util.imgdownloader;

import android.graphics.Bitmap;

public class BitmapResult {

    /**
     * Bitmaps at or above this many bytes stay out of the memory cache.
     */
    private static final long SMALL_BITMAP_BYTES = 800000L;

    static BitmapResult notFound() {
        // Not-found and error results carry no bitmap and an empty key.
        return new BitmapResult(null, "", Status.NOT_FOUND);
    }

    static BitmapResult error() {
        return new BitmapResult(null, "", Status.ERROR);
    }

    private final Bitmap bitmap;
    private final String key;
    private final Status status;

    BitmapResult(Bitmap bitmap, String key, boolean isStay) {
        this.bitmap = bitmap;
        this.key = key;
        // isStay selects STAY; otherwise CACHE.
        this.status = isStay ? Status.STAY : Status.CACHE;
    }

    BitmapResult(Bitmap bitmap, String key, Status status) {
        this.bitmap = bitmap;
        this.key = key;
        this.status = status;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    public String getKey() {
        return key;
    }

    boolean isStay() {
        return status == Status.STAY;
    }

    boolean isCacheable() {
        if (bitmap != null) {
            // For example, a 230×300 bitmap at 4 bytes per pixel is 920 × 300 = 276000 bytes,
            // under the limit, so it is cacheable. Errors and null bitmaps never are.
            final long bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
            return status != Status.ERROR && bitmapSize < SMALL_BITMAP_BYTES;
        } else {
            return false;
        }
    }

    boolean isNotFound() {
        return status == Status.NOT_FOUND;
    }

    private enum Status {
        CACHE, STAY, NOT_FOUND, ERROR
    }
}
