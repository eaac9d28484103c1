/*
 * Static helpers build Fresco url strings, controller builders and requests. The singleton's
 * display sets a fresh hierarchy with the given scale type and a controller whose request is
 * resized, while loadImage leaves avatars to FrescoImageLoader. Every request here starts from
 * ImageRequestFactory.createRequestFromUrl, so its defaults apply everywhere.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The Fresco calls of the feedback, preview and account screens, handed on to FrescoImageLoader
 * and ImageRequestFactory.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * A local file path as an image url.
     */
    public static String fileUri(String path) {
        // No encoding is done: the path is appended as it is, so a space in it stays a space.
        return "file://" + path;
    }

    /**
     * The url itself, or the drawable resource resId when the url is empty.
     */
    public static String getImageUrl(String url, int resId) {
        return TextUtils.isEmpty(url) ? "res:///" + resId : url;
    }

    public static PipelineDraweeControllerBuilder getController() {
        return Fresco.newDraweeControllerBuilder();
    }

    public static ImageRequest createRequest(String url) {
        return ImageRequestFactory.createRequestFromUrl(url).build();
    }

    /**
     * Shows the image scaled by scaleType, decoded at most width x height.
     */
    public void display(Context context, SimpleDraweeView view, ScalingUtils.ScaleType scaleType,
                        String url, int width, int height) {
        // Builds a new hierarchy each call from FrescoImageLoader's defaults, so only the scale
        // type differs between callers.
        view.setHierarchy(FrescoImageLoader.getInstance().createHierarchyBuilder(context)
                .setActualImageScaleType(scaleType)
                .build());
        view.setController(getController()
                .setImageRequest(ImageRequestFactory.createRequestFromUrl(url)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build())
                .setOldController(view.getController())
                .build());
    }

    /**
     * Loads an avatar.
     */
    public void loadImage(Context context, SimpleDraweeView view, String url) {
        FrescoImageLoader.getInstance().displayAvatar(context, view, url);
    }
}
