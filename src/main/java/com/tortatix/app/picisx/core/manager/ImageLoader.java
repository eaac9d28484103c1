package com.tortatix.app.picisx.core.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.f_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.d;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.bumptech.glide.o;
import com.bumptech.glide.request.b.n;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.glide.integration.net.ProgressListener;
import com.tortatix.app.picisx.glide.integration.net.ProgressModelLoader;
import com.tortatix.app.picisx.ui.widget.AlbumViewTarget;
import com.tortatix.app.picisx.ui.widget.CompositeAlbumView;
import com.tortatix.customview.util.LogUtil;

public enum ImageLoader {
    GLIDE;

    private static final String TAG = "Glide";

    /**
     * Logs the download progress every 15 percent and forwards it to the album view.
     */
    private class AlbumProgressListener implements ProgressListener {

        private CompositeAlbumView albumView;

        /**
         * Log thresholds start at 10 and rise by 15: 10, 25, 40 and so on up to 100. Only one
         * threshold is passed per call, so a jump from 5% to 60% logs once and leaves 25 as the
         * next threshold.
         */
        int nextReportPercent = 10;
        /**
         * Zero lets every callback through, including one with bytesRead of 0.
         */
        long minReportBytes = 0;

        public AlbumProgressListener(CompositeAlbumView albumView) {
            this.albumView = albumView;
        }

        @Override
        public void onProgress(String url, long bytesRead, long totalBytes) {
            if (bytesRead >= minReportBytes) {
                // Percent of totalBytes, truncated: 333 of 1000 gives 33. A totalBytes of 0 gives
                // NaN or infinity in float, which the cast turns into 0 or Integer.MAX_VALUE.
                int currentPer = (int) ((float) bytesRead / totalBytes * 100.0f);
                if (currentPer >= nextReportPercent) {
                    LogUtil.debug(TAG, "load [" + url + "], current = " + bytesRead + ", total = " + totalBytes + ",per =" + currentPer + "%.");
                    nextReportPercent += 15;
                }

                // The view gets every update, not only the logged ones. A null view just skips
                // this step.
                if(albumView != null) {
                    albumView.setProgress(currentPer);
                }
            }
        }
    }

    /**
     * 加载头像
     */
    public void loadAvatar(Context context, String url, ImageView imageView) {
        // A null or empty url shows the placeholder and starts no request.
        if (handleEmptyUrl(url, imageView)) {
            return;
        }
        LogUtil.debug(TAG, "load [" + url + "] begin");
        f_2 drawable = getGlideBuild(context, url, R.drawable.avatar_un_login, R.drawable.avatar_un_login, null);
        // This is null when the context is null, and then the view is left as it is.
        if (drawable != null) {
            drawable.a(new f[]{new jp.wasabeef.glide.transformations.d(context)}).f().a(imageView);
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
        f_2 drawable = getGlideBuild(fragment, url, R.drawable.avatar_un_login, R.drawable.avatar_un_login, null);
        if (drawable != null) {
            // The transformation gets the fragment's activity as its context.
            drawable.a(new f[]{new jp.wasabeef.glide.transformations.d(fragment.getActivity())}).f().a(imageView);
        }
    }


    public void loadCommonImage(Context context, String url, ImageView imageView) {
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");
        f_2 drawable = getGlideBuild(context, url, R.color.transparent, R.color.transparent, null);
        if (drawable != null) {
            drawable.d().f().a(imageView);
        }
    }

    /**
     * Sets R.drawable.placeholder and returns true when url is null or empty, and callers must
     * stop then. imageView must not be null.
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
        f_2 drawable = getGlideBuild(fragment, url, R.color.transparent, R.color.transparent, null);
        if (drawable != null) {
            drawable.d().f().a(imageView);
        }
    }


    public void loadWebImage(Context context, String url, ImageView imageView) {
        if (handleEmptyUrl(url, imageView)) return;
        // The empty check comes first, so l.b is never called for a blank url.
        l glide = l.b(context);
        com.bumptech.glide.load.resource.bitmap.f transformation = new com.bumptech.glide.load.resource.bitmap.f(glide.c());
        loadWebImage(context, url, imageView, transformation);
    }

    public void loadWebImage(Context context, String url, ImageView imageView, com.bumptech.glide.load.resource.bitmap.e transformation) {
        // Checked again because this overload is public and can be called directly.
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");

        d dataModel = new d(url);
        f_2 drawable = getGlideBuild(context, dataModel, R.drawable.placeholder, R.drawable.network_error, null);
        if (drawable != null) {
            drawable.a(new com.bumptech.glide.load.resource.bitmap.e[]{transformation}).a(imageView);
        }
    }

    public void loadProgressWebImage(Context context, String url, ImageView imageView, ProgressListener listener) {
        if (handleEmptyUrl(url, imageView)) return;
        LogUtil.debug(TAG, "load [" + url + "] begin");

        d dataModel = new d(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(listener);
        f_2 drawable = getGlideBuild(context, dataModel, R.drawable.placeholder, R.drawable.network_error, modelLoader);
        if (drawable != null) {
            drawable.d().f().a(imageView);
        }
    }


    /**
     * Unlike the Fragment overload, a null or empty url is not intercepted here and the album
     * status is not set.
     */
    public void loadAlbumImage(Context context, String url, CompositeAlbumView imageView, AlbumViewTarget target) {
        LogUtil.debug(TAG, "load [" + url + "] begin");

        d dataModel = new d(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(new AlbumProgressListener(imageView));
        f_2 drawable = getGlideBuild(context, dataModel, R.color.transparent, R.color.transparent, modelLoader);
        if (drawable != null) {
            drawable.d().b(target);
        }
    }


    public void loadAlbumImage(Fragment fragment, String url, CompositeAlbumView compositeAlbumView, AlbumViewTarget target) {
        // An empty url only resets the album view status to 0, and the target receives nothing.
        if (TextUtils.isEmpty(url)) {
            compositeAlbumView.setStatue(0);
            return;
        }

        LogUtil.debug(TAG, "load [" + url + "] begin");

        d dataModel = new d(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(new AlbumProgressListener(compositeAlbumView));
        f_2 drawable = getGlideBuild(fragment, dataModel, R.color.transparent, R.color.transparent, modelLoader);
        if (drawable != null) {
            drawable.d().b(target);
        }
    }

    public void loadGif(Fragment fragment, String url, CompositeAlbumView imageView, n<CompositeAlbumView, com.bumptech.glide.load.resource.d.b> target) {
        LogUtil.debug(TAG, "load [" + url + "] begin");

        d dataModel = new d(url);
        ProgressModelLoader modelLoader = new ProgressModelLoader(new AlbumProgressListener(imageView));
        // This skips getGlideBuild, so there is no fragment check, no placeholder or error id, and
        // no RequestLogListener.
        l.a(fragment).a(modelLoader).a(dataModel).p().a(DiskCacheStrategy.SOURCE).b(target);
    }



    private <Model> f_2<Model> getGlideBuild(Context context, Model model, @DrawableRes int ph, @DrawableRes int er, com.bumptech.glide.load.b.b.f<Model> modelLoader) {
        // A finishing activity is swapped for its application context, so the load still runs.
        Context validContext = isContextValid(context);
        if (validContext == null) {
            return null;
        }
        o requestManager = l.c(validContext);
        return getModelDrawableRequestBuilder(model, ph, er, modelLoader, requestManager);
    }

    private <Model> f_2<Model> getGlideBuild(Fragment fragment, Model model, @DrawableRes int ph, @DrawableRes int er, com.bumptech.glide.load.b.b.f<Model> modelLoader) {
        // A null or detached fragment gives null, and callers then skip the load.
        if (!isFragmentValid(fragment)) return null;
        o requestManager = l.a(fragment);
        return getModelDrawableRequestBuilder(model, ph, er, modelLoader, requestManager);
    }

    private <Model> f_2<Model> getModelDrawableRequestBuilder(Model model, @DrawableRes int ph, @DrawableRes int er, com.bumptech.glide.load.b.b.f<Model> modelLoader, o requestManager) {
        f_2<Model> drawable;
        // A non-null modelLoader applies to this request only. Otherwise the model is passed on
        // directly.
        if (modelLoader != null) {
            drawable = requestManager.a(modelLoader).a(model);
        } else {
            drawable = requestManager.a(model);
        }
        // Every request gets a RequestLogListener keyed by its model, and the error id er goes to
        // both j and i.
        return drawable.d(ph).a(new RequestLogListener(model)).j(er).i(er);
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
        // Non-activity contexts and activities that are not finishing are returned unchanged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return context.getApplicationContext();
            }
        }
        return context;
    }

    /**
     * A fragment can start a load while it is not detached.
     */
    private boolean isFragmentValid(Fragment fragment) {
        // Only isDetached is checked, so a non-null fragment that is not detached passes.
        return (fragment != null && !fragment.isDetached());
    }

    /**
     * Logs the outcome of each request together with the model it was built for.
     */
    private static class RequestLogListener<Model, Type> implements com.bumptech.glide.request.e<Model, Type> {

        Model url;

        public RequestLogListener(Model url) {
            this.url = url;
        }

        @Override
        public boolean a(Exception e, Model model, com.bumptech.glide.request.b.m<Type> target, boolean isFirstResource) {
            LogUtil.error(TAG, "request url [" + url + "] fail.");
            LogUtil.error(TAG, e);
            // Both callbacks return false, so logging does not consume the result.
            return false;
        }

        @Override
        public boolean a(Type resource, Model model, com.bumptech.glide.request.b.m<Type> target, boolean isFromMemoryCache, boolean isFirstResource) {
            LogUtil.debug(TAG, "request url [" + url + "] success, isFromMem = " + isFromMemoryCache + ", isFirstResource = " + isFirstResource + ".");
            return false;
        }
    }
}
