/*
 * Shows an Image through Fresco, sized to the view width, and decides from the network state
 * whether to fetch it at once, wait behind a tap-to-show placeholder, or only try the cache. bind
 * must run before load or loadImage, since it sets the image, mode, position, layout size,
 * controller builder and handler they all use. Progress is tracked twice, in statue and in
 * image.statue, and both guard against starting the same request again. While attached the view
 * listens on RxBus for tags 24, 25 and 26, and it posts tag 27 when a final image arrives.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.open.utils.HttpUtils;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.customview.util.DeviceUtils;
import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.util.Logger;
import com.tortatix.customview.util.NetworkUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import rx.subscriptions.CompositeSubscription;

public class PicIsXDraweeView extends SimpleDraweeView {
    /**
     * statue holds one STATE value at a time. Checks of the form statue > STATE_REQUESTED pick
     * LOADING, CLICK_PENDING, ERROR or CACHED.
     */
    public static final int STATE_LOADED = 1 << 0;
    public static final int STATE_REQUESTED = 1 << 1;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_PAGER = 1 << 1;
    public static final int STATE_LOADING = 1 << 2;
    public static final int STATE_CLICK_PENDING = 1 << 3;
    public static final int STATE_ERROR = 1 << 4;
    public static final int STATE_CACHED = 1 << 5;
    private static final String TAG = PicIsXDraweeView.class.getSimpleName();
    private Image image;
    private LoadingProgressDrawable progressDrawable;
    private GenericDraweeHierarchy hierarchy;
    private GenericDraweeHierarchyBuilder hierarchyBuilder;
    private PipelineDraweeControllerBuilder controllerBuilder;
    private WeakReference<Context> contextRef;
    /**
     * URL of the last request started by loadImage; together with statue it stops a repeated load
     * of the same image.
     */
    private String loadedUrl;
    private Handler handler;
    private CompositeSubscription subscriptions;
    /**
     * Set by bind; matched against the selected position in tag 26 and sent with tag 27.
     */
    private int position = -1;
    @StatueDef
    private int statue;
    @ModeDef
    private int mode;
    /**
     * Shared by every controller this view builds. It sets both statue and image.statue: LOADED on
     * a final image, NO_LOAD on failure, where LOADING is set when a request starts.
     */
    private ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            // A missing ImageInfo leaves both status values as they were.
            if (imageInfo == null) {
                return;
            }
            statue = STATE_LOADED;
            image.statue = Image.LOADED;
            RxBus.getInstance().post(new TaggedPair<>(
                    27, position, image.getUrl()
            ));
            QualityInfo qualityInfo = imageInfo.getQualityInfo();
            Logger.logFormatted(TAG, "Final image received! " +
                    "Size %d x %d, " +
                    "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    qualityInfo.getQuality(), qualityInfo.isOfGoodEnoughQuality(), qualityInfo.isOfFullQuality());
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // ERROR is above STATE_REQUESTED, so a later load call or tag 25 event can retry the
            // same URL.
            statue = STATE_ERROR;
            image.statue = Image.NO_LOAD;
            Logger.error(this.getClass(), throwable, "Error loading %s", id);
        }
    };

    public PicIsXDraweeView(Context context) {
        super(context);
        initHelpers(context);
    }

    public PicIsXDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelpers(context);
    }

    public PicIsXDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelpers(context);
    }

    public PicIsXDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initHelpers(context);
    }

    public PicIsXDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initHelpers(context);
    }

    private void initHelpers(Context context) {
        contextRef = new WeakReference<>(context);
        // Only the builder is made here; the hierarchy itself is built on the first
        // updateHierarchy call.
        hierarchyBuilder = FrescoImageLoader.getInstance().createErrorHierarchyBuilder(context);
    }

    public void bind(Image image, int viewWidth, @ModeDef int mode, Looper looper, int position) {
        statue = STATE_LOADING;
        this.mode = mode;
        this.image = image;
        this.position = position;
        int viewHeight = DimenUtils.getScaledHeight(image.width, image.height, viewWidth);
        // The view needs layout params already set, for example by a parent layout, since they are
        // changed in place.
        ViewGroup.LayoutParams lps = getLayoutParams();
        lps.width = viewWidth;
        lps.height = viewHeight;
        setLayoutParams(lps);
        ImageRequestBuilder requestBuilder = ImageRequestFactory.createRequest(image)
                .setResizeOptions(new ResizeOptions(viewWidth, viewHeight));
        // Progressive rendering is used only for images scaled taller than the screen, and not on
        // low-end devices.
        if (!DeviceUtils.isLowEndDevice() && viewHeight > DimenUtils.getScreenHeight(contextRef.get())) {
            requestBuilder.setProgressiveRenderingEnabled(true);
        }
        controllerBuilder = FrescoImageLoader.getInstance()
                .createControllerBuilder(requestBuilder.build(), mode == MODE_PAGER)
                .setControllerListener(controllerListener);
        // A new handler on the caller's looper is made on each bind, and it holds this view only
        // weakly.
        handler = new NetworkErrorHandler(looper, this);
    }

    public void load() {
        if (!CommonUtils.isReferenceEmpty(contextRef)) {
            Context context = contextRef.get();
            // Right after bind statue is LOADING, which passes. Once loadImage has set REQUESTED
            // for this URL, or the image is LOADED, the call does nothing.
            if (statue > STATE_REQUESTED || !image.getUrl().equals(loadedUrl)) {
                // 还没开始加载
                image.statue = Image.LOADING;
                Logger.debug(TAG, "load is not begin, now begin");
                // Mobile data goes through the prefetch check, any other connection loads at once,
                // and no connection only checks the cache.
                if (NetworkUtils.getInstance(context).isMobileConnected()) {
                    loadWithPrefetch();
                } else if (NetworkUtils.getInstance(context).isConnected()) {
                    loadImage();
                } else {
                    queryCache();
                }
            }
        }
    }

    private void loadWithPrefetch() {
        if (!CommonUtils.isReferenceEmpty(contextRef)) {
            Context context = contextRef.get();
            // Otherwise FrescoImageLoader reports whether the image is cached, and only an
            // uncached image waits for a tap.
            if (mode == MODE_SINGLE || FeatureSwitches.getInstance(context).isGifEnabled()) {
                loadImage();
            } else {
                FrescoImageLoader.getInstance().loadImage(image,
                        isInCache -> showClickPlaceholder(context, isInCache));
            }
        }
    }

    /**
     * forceLoad is the cache result. CLICK_PENDING is above STATE_REQUESTED, so a later load or
     * loadImage call still starts the request.
     */
    void showClickPlaceholder(Context context, boolean forceLoad) {
        if (!forceLoad) {
            statue = STATE_CLICK_PENDING;
            image.statue = Image.NO_LOAD;
            getHierarchy().setControllerOverlay(new TextPlaceholderDrawable(context,
                    R.drawable.icon_to_click, R.string.click_to_show
            ));
        } else {
            loadImage();
        }
    }

    public void loadImage() {
        Logger.debug(TAG, "load image [" + getUrl() + "] begin");
        // Same guard as load. When it passes, the hierarchy gets a fresh progress drawable and a
        // cleared overlay, which removes the tap placeholder, before the new controller is set.
        if (statue > STATE_REQUESTED || !image.getUrl().equals(loadedUrl)) {
            // 还没开始加载
            updateHierarchy();
            loadedUrl = image.getUrl();
            statue = STATE_REQUESTED;
            image.statue = Image.LOADING;
            // Lets the builder reuse the current controller where it can.
            if (getController() != null) {
                controllerBuilder.setOldController(getController());
            }
            setController(controllerBuilder.build());
        }
    }

    public String getUrl() {
        // Empty string before bind.
        return image == null ? "" : image.getUrl();
    }

    /**
     * Offline path: only asks whether the image is already cached.
     */
    private void queryCache() {
        FrescoImageLoader.getInstance().loadImage(
                image, isInCache -> onCacheChecked(isInCache));
    }

    void onCacheChecked(boolean isInCache) {
        Logger.debug(TAG, "isInCache = " + isInCache);
        // When the image is not cached, dispatchMessage runs the handler at once on this thread
        // with what set to mode. The hierarchy then gets a failure image in single mode or a retry
        // image in pager mode, and a controller is still set for the request.
        if (!isInCache) {
            updateHierarchy();
            handler.dispatchMessage(Message.obtain(handler, mode));
            // CACHED is above STATE_REQUESTED, so a later load call or tag 25 event starts the
            // real request.
            statue = STATE_CACHED;
            image.statue = Image.NO_LOAD;
            if (getController() != null) {
                controllerBuilder.setOldController(getController());
            }
            setController(controllerBuilder.build());
        } else {
            loadImage();
        }
    }

    private void updateHierarchy() {
        if (!CommonUtils.isReferenceEmpty(contextRef)) {
            Context context = contextRef.get();
            // The old progress drawable is reset to level 0 before being replaced, and the new one
            // shows its icon only in pager mode. If the context is gone, the old drawable is kept.
            if (progressDrawable != null) {
                progressDrawable.setLevel(0);
            }
            progressDrawable = new LoadingProgressDrawable(context, mode == MODE_PAGER);
        }
        // The first call builds and installs the hierarchy. Later calls swap the progress image,
        // clear any overlay such as the tap placeholder, and reset it.
        if (hierarchy == null) {
            hierarchyBuilder.setProgressBarImage(progressDrawable);
            hierarchy = hierarchyBuilder.build();
            hierarchy.setControllerOverlay(null);
            setHierarchy(hierarchy);
        } else {
            hierarchy.setControllerOverlay(null);
            hierarchy.setProgressBarImage(progressDrawable);
            hierarchy.reset();
        }
    }

    public void unsubscribe() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh CompositeSubscription is made on every attach, because an RxJava
        // CompositeSubscription cannot be reused once it is unsubscribed.
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().asObservable()
                .subscribe(o -> handleEvent(o))
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        // Temporary detach drops the bus subscription, and onFinishTemporaryDetach builds a new
        // one the same way as onAttachedToWindow.
        unsubscribe();
    }

    @Override
    public void onFinishTemporaryDetach() {
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().asObservable()
                .subscribe(o -> handleEvent(o))
        );
    }

    void handleEvent(Object o) {
        // Every bus object is cast to TaggedPair, so any other type posted on the bus throws here.
        TaggedPair<Object> taggedPair = (TaggedPair<Object>) o;
        switch (taggedPair.getTag()) {
            case 24:
                handleImageEvent(taggedPair);
                break;
            case 25:
                // Tag 25 retries only views past STATE_REQUESTED: LOADING, CLICK_PENDING, ERROR or
                // CACHED.
                if (statue > STATE_REQUESTED) {
                    updateHierarchy();
                    loadImage();
                }
                break;
            case 26:
                Logger.debug(TAG, "received the pager position notify");
                int selectedPosition = (Integer) taggedPair.getFirst();
                // Only the pager view at the selected position starts loading.
                if (mode == MODE_PAGER && selectedPosition == position) {
                    Logger.debug(TAG, "now this position is selected : " + position);
                    load();
                }
                break;
        }
    }

    public int getStatue() {
        return statue;
    }

    private void handleImageEvent(TaggedPair<Object> taggedPair) {
        // A first value of 0 with a second value of -1 reruns the prefetch check. A first value of
        // 1 loads unless statue is still LOADING from bind.
        switch ((Integer) taggedPair.getFirst()) {
            case 0:
                if ((Integer) taggedPair.getSecond() == -1) {
                    loadWithPrefetch();
                }
                break;
            case 1:
                if (statue != STATE_LOADING) {
                    loadImage();
                }
                break;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatueDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }

    /**
     * Static with a weak view reference, so queued messages do not keep the view alive.
     */
    private static class NetworkErrorHandler extends Handler {
        private WeakReference<SimpleDraweeView> viewRef;

        public NetworkErrorHandler(Looper looper, SimpleDraweeView view) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!CommonUtils.isReferenceEmpty(viewRef)) {
                // msg.what carries the mode: single mode shows a failure image and pager mode a
                // retry image, both for an unavailable network.
                if (msg.what == MODE_SINGLE) {
                    viewRef.get().getHierarchy().setFailure(
                            new HttpUtils.NetworkUnavailableException("net is unavailable")
                    );
                } else if (msg.what == MODE_PAGER) {
                    viewRef.get().getHierarchy().setRetry(
                            new HttpUtils.NetworkUnavailableException("net is unavailable")
                    );
                }
            }
        }
    }
}
