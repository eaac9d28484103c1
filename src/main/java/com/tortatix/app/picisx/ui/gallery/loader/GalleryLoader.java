/*
 * Before each load, drops the source from Fresco's caches so that the prefetch decodes the file
 * again into the bitmap cache.
 */
package com.tortatix.app.picisx.ui.gallery.loader;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tortatix.app.picisx.core.image.ImageLoader;

/**
 * Loads a picked photo afresh: a file written again under the same path (the camera's fixed
 * avatar file) would otherwise show the copy still in Fresco's caches.
 */
public class GalleryLoader {

    public static void load(String source) {
        // Must come before the prefetch, or the prefetch would find the old cached bitmap and stop
        // there.
        Fresco.getImagePipeline().evictFromCache(Uri.parse(source));
        Fresco.getImagePipeline().prefetchToBitmapCache(ImageLoader.createRequest(source), null);
    }
}
