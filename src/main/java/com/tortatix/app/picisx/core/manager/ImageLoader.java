/*
 * Loads images into views through Glide, exposed as the single enum constant GLIDE. Most public
 * methods first turn a null or empty url into a placeholder image or a failed album state. The
 * others build a request through getGlideBuild, which picks a RequestManager from a Context or
 * Fragment and returns null when the owner can't be used. It then adds placeholder, error and
 * fallback drawables, a logging listener and, optionally, a progress-reporting model loader. The
 * caller adds its scaling or shape step and sends the request to a view or target. Album and GIF
 * loads also push download percentages into a CompositeAlbumView through AlbumProgressListener.
 */
package com.tortatix.app.picisx.core.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.ViewTarget;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.glide.CircleCropTransformation;
import com.tortatix.app.picisx.glide.integration.net.ProgressListener;
import com.tortatix.app.picisx.glide.integration.net.ProgressModelLoader;
import com.tortatix.app.picisx.ui.widget.AlbumViewTarget;
import com.tortatix.app.picisx.ui.widget.CompositeAlbumView;
import com.tortatix.customview.util.LogUtil;

public enum ImageLoader {
    /**
     * The only instance, so callers reach every loader as ImageLoader.GLIDE.
     */
    GLIDE;

    private static final String TAG = "Glide";

    /**
     * Logs the download progress every 15 percent and forwards it to the album view.
     */
    private class AlbumProgressListener implements ProgressListener {

        /**
         * Can be null; progress is then only logged, not shown.
         */
        private CompositeAlbumView albumView;

        /**
         * The threshold for the next debug log. It starts at 10 and rises by 15 after each log,
         * but only once per callback. Readings of 12, 90 and 95 log twice and leave it at 40.
         */
        int nextReportPercent = 10;
        /**
         * At 0, every callback passes the byte check in onProgress.
         */
        long minReportBytes = 0;

        public AlbumProgressListener(CompositeAlbumView albumView) {
            this.albumView = albumView;
        }

        @Override
        public void onProgress(String url, long bytesRead, long totalBytes) {
            if (bytesRead >= minReportBytes) {
                // The percentage is computed in float, so 512 of 2048 bytes gives 25. A totalBytes
                // of 0 gives Infinity, which the cast turns into Integer.MAX_VALUE, or NaN when
                // bytesRead is also 0, which casts to 0.
                int currentPer = (int) ((float) bytesRead / totalBytes * 100.0f);
                if (currentPer >= nextReportPercent) {
                    LogUtil.debug(TAG, "load [" + url + "], current = " + bytesRead + ", total = " + totalBytes + ",per =" + currentPer + "%.");
                    nextReportPercent += 15;
                }

                if(albumView != null) {
                    // The view gets every reading, not only the ones that were logged.
                    albumView.setProgress(currentPer);
                }
            }
        }
    }

    /**
     * 加载头像
     */
    public void loadAvatar(Context context, String url, ImageView imageView) {
        // An empty url shows the placeholder drawable and starts no request.
        if (handleEmptyUrl(url, imageView)) {
            return;
        }
        LogUtil.debug(TAG, "load [" + url + "] begin");
        // The same avatar drawable serves as placeholder, error and fallback.
        DrawableRequestBuilder drawable = getGlideBuild(context, url, R.drawable.avatar_un_login, R.drawable.avatar_un_login, null);
        if (drawable != null) {
            // A null builder means the context was null, so nothing is loaded and the view is left
            // as it was.
            drawable.bitmapTransform(new Transformation[]{new CircleCropTransformation(context)}).crossFade().into(imageView);
        }
    }

    /**
     * 加载头像
     */
    public void loadAvatar(Fragment fragment, String url, ImageView imageView) {
        if (handleEmptyUrl(url, imageView)) {
            return;
        }
        LogUtil.debug(TAG, "load [" + url + "] begin");
        DrawableRequestBuilder drawable = getGlideBuild(fragment, url, R.drawable.avatar_un_login, R.drawable.avatar_un_login, null);
        if (drawable != null) {
            // This line is reached only when getGlideBuild found the fragment added, so its
            // activity is used to build the circle crop.
            drawable.bitmapTransform(new Transformation[]{new CircleCropTransformation(fragment.getActivity())}).crossFade().into(imageView);
        }
    }


    public void loadCommonImage(Context context, String url, ImageView imageView) {
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");
        // The one color resource is used for loading, error and fallback alike.
        DrawableRequestBuilder drawable = getGlideBuild(context, url, R.color.transparent, R.color.transparent, null);
        if (drawable != null) {
            drawable.fitCenter().crossFade().into(imageView);
        }
    }

    /**
     * Returns true when url is null or empty. In that case it has already put the placeholder
     * drawable in the view, so the caller must stop there.
     */
    private boolean handleEmptyUrl(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.placeholder);
            return true;
        }
        return false;
    }

    public void loadCommonImage(Fragment fragment, String url, ImageView imageView) {
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");
        DrawableRequestBuilder drawable = getGlideBuild(fragment, url, R.color.transparent, R.color.transparent, null);
        if (drawable != null) {
            drawable.fitCenter().crossFade().into(imageView);
        }
    }


    public void loadWebImage(Context context, String url, ImageView imageView) {
        if (handleEmptyUrl(url, imageView)) return;
        // The empty check comes first, so Glide.get is never called for a blank url.
        Glide glide = Glide.get(context);
        // The CenterCrop is built on Glide's shared bitmap pool and is the default transformation
        // for the four-argument overload.
        com.bumptech.glide.load.resource.bitmap.CenterCrop transformation = new com.bumptech.glide.load.resource.bitmap.CenterCrop(glide.getBitmapPool());
        loadWebImage(context, url, imageView, transformation);
    }

    public void loadWebImage(Context context, String url, ImageView imageView, com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation) {
        // The check is repeated so that direct callers of this overload are covered as well.
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");

        GlideUrl dataModel = new GlideUrl(url);
        // Shows placeholder while loading and network_error on failure or on a null model.
        DrawableRequestBuilder drawable = getGlideBuild(context, dataModel, R.drawable.placeholder, R.drawable.network_error, null);
        if (drawable != null) {
            // Unlike the other loads here, this one has no cross-fade.
            drawable.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{transformation}).into(imageView);
        }
    }

    public void loadProgressWebImage(Context context, String url, ImageView imageView, ProgressListener listener) {
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");

        GlideUrl dataModel = new GlideUrl(url);
        // Each call wraps the caller's listener in a new ProgressModelLoader, and
        // getModelDrawableRequestBuilder installs it with using().
        ProgressModelLoader modelLoader = new ProgressModelLoader(listener);
        DrawableRequestBuilder drawable = getGlideBuild(context, dataModel, R.drawable.placeholder, R.drawable.network_error, modelLoader);
        if (drawable != null) {
            drawable.fitCenter().crossFade().into(imageView);
        }
    }


    public void loadAlbumImage(Context context, String url, CompositeAlbumView imageView, AlbumViewTarget target) {
        // This overload has no empty-url check, unlike the Fragment overload below.
        LogUtil.debug(TAG, "load [" + url + "] begin");

        GlideUrl dataModel = new GlideUrl(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(new AlbumProgressListener(imageView));
        DrawableRequestBuilder drawable = getGlideBuild(context, dataModel, R.color.transparent, R.color.transparent, modelLoader);
        if (drawable != null) {
            // The image goes to the caller's target. The album view itself only receives progress
            // from AlbumProgressListener.
            drawable.fitCenter().into(target);
        }
    }


    public void loadAlbumImage(Fragment fragment, String url, CompositeAlbumView compositeAlbumView, AlbumViewTarget target) {
        // An empty url only sets the album view to STATUS_FAIL, and the target receives nothing.
        if (TextUtils.isEmpty(url)) {
            compositeAlbumView.setStatue(CompositeAlbumView.STATUS_FAIL);
            return;
        }

        LogUtil.debug(TAG, "load [" + url + "] begin");

        GlideUrl dataModel = new GlideUrl(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(new AlbumProgressListener(compositeAlbumView));
        DrawableRequestBuilder drawable = getGlideBuild(fragment, dataModel, R.color.transparent, R.color.transparent, modelLoader);
        if (drawable != null) {
            drawable.fitCenter().into(target);
        }
    }

    public void loadGif(Fragment fragment, String url, CompositeAlbumView imageView, ViewTarget<CompositeAlbumView, com.bumptech.glide.load.resource.gif.GifDrawable> target) {
        LogUtil.debug(TAG, "load [" + url + "] begin");

        GlideUrl dataModel = new GlideUrl(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(new AlbumProgressListener(imageView));
        // This request skips getGlideBuild, so it has no fragment check, placeholder, error
        // drawable or log listener. It decodes as a GIF and keeps the downloaded source data in
        // the disk cache.
        Glide.with(fragment).using(modelLoader).load(dataModel).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
    }



    private <Model> DrawableRequestBuilder<Model> getGlideBuild(Context context, Model model, @DrawableRes int ph, @DrawableRes int er, com.bumptech.glide.load.model.stream.StreamModelLoader<Model> modelLoader) {
        // A finishing activity comes back as its application context, and only null stops the
        // load.
        Context validContext = isContextValid(context);
        if (validContext == null) {
            return null;
        }
        RequestManager requestManager = Glide.with(validContext);
        return getModelDrawableRequestBuilder(model, ph, er, modelLoader, requestManager);
    }

    private <Model> DrawableRequestBuilder<Model> getGlideBuild(Fragment fragment, Model model, @DrawableRes int ph, @DrawableRes int er, com.bumptech.glide.load.model.stream.StreamModelLoader<Model> modelLoader) {
        // A null fragment, or one not added, gives null, and callers then skip the load.
        if (!isFragmentValid(fragment)) return null;
        RequestManager requestManager = Glide.with(fragment);
        return getModelDrawableRequestBuilder(model, ph, er, modelLoader, requestManager);
    }

    private <Model> DrawableRequestBuilder<Model> getModelDrawableRequestBuilder(Model model, @DrawableRes int ph, @DrawableRes int er, com.bumptech.glide.load.model.stream.StreamModelLoader<Model> modelLoader, RequestManager requestManager) {
        DrawableRequestBuilder<Model> drawable;
        if (modelLoader != null) {
            // With a loader, the model is fetched through it, which is how progress listeners get
            // their callbacks. Without one, Glide's registered loader for the model type is used.
            drawable = requestManager.using(modelLoader).load(model);
        } else {
            drawable = requestManager.load(model);
        }
        // Every request gets a RequestLogListener keyed by its model, and the error id er goes to
        // both error and fallback.
        return drawable.placeholder(ph).listener(new RequestLogListener(model)).error(er).fallback(er);
    }

    /**
     * Returns null for a null context and the application context for a finishing activity.
     *
     * @return context
     */
    private Context isContextValid(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide then ties the request to the application's lifecycle instead of an activity
            // that is ending.
            if (activity.isFinishing()) {
                return context.getApplicationContext();
            }
        }
        return context;
    }

    /**
     * A fragment can start a load while it is added to its activity.
     */
    private boolean isFragmentValid(Fragment fragment) {
        // A fragment not yet attached, or already removed or detached, has no activity to load for.
        return (fragment != null && fragment.isAdded());
    }

    /**
     * Logs the outcome of each request tagged with the model it was built for. It changes nothing
     * about what Glide does.
     */
    private static class RequestLogListener<Model, Type> implements com.bumptech.glide.request.RequestListener<Model, Type> {

        Model url;

        public RequestLogListener(Model url) {
            this.url = url;
        }

        @Override
        public boolean onException(Exception e, Model model, com.bumptech.glide.request.target.Target<Type> target, boolean isFirstResource) {
            LogUtil.error(TAG, "request url [" + url + "] fail.");
            LogUtil.error(TAG, e);
            // Returning false lets Glide go on to show the error drawable.
            return false;
        }

        @Override
        public boolean onResourceReady(Type resource, Model model, com.bumptech.glide.request.target.Target<Type> target, boolean isFromMemoryCache, boolean isFirstResource) {
            LogUtil.debug(TAG, "request url [" + url + "] success, isFromMem = " + isFromMemoryCache + ", isFirstResource = " + isFirstResource + ".");
            // Returning false lets Glide still hand the resource to the target.
            return false;
        }
    }
}
