/*
 * Turns local paths into file sources and binds them to drawee views, cropping to fill the view.
 */
package com.tortatix.app.picisx.ui.gallery.util;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoRequest;

/**
 * Shows local photos in drawee views.
 */
public class GalleryUtils {

    /**
     * A local file path as an image source ("file://" + path).
     */
    public static String toImageSource(String path) {
        return ImageLoader.fileUri(path);
    }

    /**
     * Shows the photo cropped to the view, decoded at most at the view's size (the screen's when
     * the layout gives none); the request's source when one is given, else the photo's file.
     */
    public static void bindPhoto(SimpleDraweeView view, PhotoInfo photo, PhotoRequest request) {
        // A request's source takes precedence, and the photo is read only when there is no
        // request.
        String source = request != null ? request.source : toImageSource(photo.getPhotoPath());
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A layout size of zero or below (match_parent, wrap_content or unset) falls back to the
        // screen. For example, a width of 300 with a match_parent height decodes at 300 by the
        // screen height.
        int width = params != null && params.width > 0 ? params.width : screen.widthPixels;
        int height = params != null && params.height > 0 ? params.height : screen.heightPixels;
        ImageLoader.getInstance().display(view.getContext(), view, ScalingUtils.ScaleType.CENTER_CROP,
                source, width, height);
    }
}
