/*
 * Tracks album images by pager position and preloads them one page at a time after an image on a
 * page starts loading. putAlbum and putAlbums register each album's image list under its position.
 * startImageLoad marks every matching image, advances the page's offset and schedules
 * onLoadTimeout 100 ms later through PreloadTimeoutAction. onLoadTimeout picks the same page or,
 * once the offset has reached the list size, the next one, and preloadGroup passes each of that
 * page's images whose statue is 0 to the Fresco loader. One shared instance holds the application
 * context weakly.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.Context;
import android.util.SparseArray;

import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.customview.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Preloads album images page by page.
 */
public class AlbumImagePreloader {

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static AlbumImagePreloader instance;

    private SparseArray<ImageListHolder> imageGroups = new SparseArray<>();

    private WeakReference<Context> appContext;

    private int pageCount;

    private AlbumImagePreloader(Context context) {
        this.appContext = new WeakReference<>(context.getApplicationContext());
    }

    public static AlbumImagePreloader getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumImagePreloader(context);
        }
        return instance;
    }

    public void putAlbums(int position, List<Album> albums) {
        for (Album album : albums) {
            putAlbum(position, album);
            position++;
        }
    }

    /**
     * Albums with no images are skipped, yet putAlbums still advances position for them, so
     * positions stay aligned with the caller's list.
     */
    public void putAlbum(int position, Album album) {
        if (CommonUtils.isCollectionEmpty(album.images)) {
            return;
        }
        pageCount++;
        imageGroups.put(position, new ImageListHolder(album.images));
    }

    public void startImageLoad(int position, String imageUrl) {
        ImageListHolder holder = imageGroups.get(position);
        if (holder == null) {
            return;
        }
        List<Image> images = holder.images;
        if (CommonUtils.isCollectionEmpty(images)) {
            return;
        }
        int totalSize = images.size();
        for (Image image : images) {
            // Each matching image whose statue is not 0 is set to 2, advances offset and schedules
            // its own delayed callback.
            if (image.getUrl().equals(imageUrl) && image.statue != 0) {
                image.statue = 2;
                holder.offset++;
                Observable.just(true).delay(100, TimeUnit.MILLISECONDS).subscribe(PreloadTimeoutAction.create(this, holder, totalSize, position));
            }
        }
    }

    final void onLoadTimeout(ImageListHolder holder, int totalSize, int position, Boolean unused) {
        // Once every image has been counted, preloading moves on: with 4 images, the fourth
        // counted image preloads position + 1 instead of the same position.
        if ((holder.offset == totalSize)) {
            position += 1;
        }
        preloadGroup(position);
    }

    private void preloadGroup(int position) {
        if (!canPreload()) {
            return;
        }

        // preload 1 group every time
        ImageListHolder holder = imageGroups.get(position);
        if (holder == null) {
            return;
        }
        List<Image> images = holder.images;
        if (CommonUtils.isCollectionEmpty(images)) {
            return;
        }
        for (Image image : images) {
            if (image.statue == 0) {
                FrescoImageLoader.getInstance().preloadImage(image);
            }
        }
    }

    private boolean canPreload() {
        if (CommonUtils.isReferenceEmpty(appContext)) {
            return false;
        }
        NetworkUtils networkUtils = NetworkUtils.getInstance(appContext.get());
        // && binds tighter than ||, so Wi-Fi alone is enough, while mobile data also needs the
        // load-more switch.
        return networkUtils.isWifi() || networkUtils.isMobile() && FeatureSwitches.getInstance(appContext.get()).isLoadMoreEnabled();
    }

    /**
     * Clears all the data.
     */
    public void clear() {
        pageCount = 0;
        imageGroups.clear();
    }
}
