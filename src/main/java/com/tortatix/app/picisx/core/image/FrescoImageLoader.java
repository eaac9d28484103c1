/*
 * Sets up Fresco once with an OkHttp-backed pipeline and two size-capped disk caches, then offers
 * helpers that bind images to drawee views, check caches and prefetch. init builds the single
 * instance, whose constructor must assign cacheDirectory before Fresco.initialize, because both
 * disk caches find their base directory through CacheDirectorySupplier, which calls getCacheFile.
 * Display helpers get requests from ImageRequestFactory and hierarchies from
 * createHierarchyBuilder. Cache checks try the bitmap memory cache synchronously, then fall back
 * to an asynchronous disk check that reports on the UI thread through LoadCallback.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.logging.FLog;
import com.facebook.datasource.BaseBooleanSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.customview.util.Logger;
import com.tortatix.customview.util.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载工具类
 * <br>实现项目中的图片加载操作
 */

public class FrescoImageLoader {
    /**
     * Used as the log tag and also as the caller context passed with disk prefetches in
     * preloadImage.
     */
    private static final String TAG = "Fresco";

    /**
     * Set by the constructor before Fresco.initialize runs; getCacheFile reads it, so it stays
     * null until init has been called.
     */
    public static String cacheDirectory;
    
    private static final String GIF_CACHE_NAME = "gif_image_cache";
    private static final String IMAGE_CACHE_NAME = "image_cache";
    
    private static final int DISK_CACHE_VERSION = 1;
    /**
     * 209,715,200 bytes, the cap for the main disk cache, which holds DEFAULT-type requests such
     * as animated images.
     */
    private static final int GIF_CACHE_SIZE = 200 * 1024 * 1024;     /** 200M GIF缓存空间 */
    /**
     * 52,428,800 bytes, the cap for the small-image disk cache used by SMALL-type requests.
     */
    private static final int IMAGE_CACHE_SIZE = 50 * 1024 * 1024;
    /** 50M 图片缓存空间 */
    /** 初始化Fresco */
    public static void init(Context context, @LogLevel int logLevel) {
        // Only the first call builds the loader; later calls are ignored, including their
        // logLevel.
        if (instance == null) {
            instance = new FrescoImageLoader(context, logLevel);
        }
    }
    
    /**
     * Returns null until init has been called.
     */
    public static FrescoImageLoader getInstance() {
        return instance;
    }
    
    /**
     * 加载头像
     *
     * @param view    Fresco的view
     * @param url     图片地址
     */
    public void displayAvatar(Context context, SimpleDraweeView view, String url) {
        // With roundAsCircle enabled the image is clipped to a circle, and the logged-out avatar
        // drawable serves as both the placeholder and the failure image.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0F);
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = createHierarchyBuilder(context)
                .setPlaceholderImage(ResourceHelper.getDrawable(context, R.drawable.avatar_un_login))
                .setFailureImage(ResourceHelper.getDrawable(context, R.drawable.avatar_un_login))
                .setRoundingParams(roundingParams)
                .build();
        // A width and height of 0 fail the size test in buildController, so no resize is
        // requested.
        SimpleDraweeControllerBuilder builder = buildController(url, 0, 0);
        // Passing the current controller lets Fresco reuse it for this view instead of allocating
        // a new one.
        if (view.getController() != null) {
            builder.setOldController(view.getController());
        }
        view.setHierarchy(hierarchy);
        view.setController(builder.build());
    }

    /**
     * 加载圆角图片
     *
     * @param view    Fresco的view
     * @param url     图片地址
     */
    public void displayRoundedImage(Context context, SimpleDraweeView view, String url) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0F);
        // Keeps the base placeholder and center-crop scaling from createHierarchyBuilder and only
        // adds 5-pixel corner rounding.
        GenericDraweeHierarchy hierarchy = createHierarchyBuilder(context)
                .setRoundingParams(roundingParams)
                .build();
        SimpleDraweeControllerBuilder builder = buildController(url, 0, 0);
        if (view.getController() != null) {
            builder.setOldController(view.getController());
        }
        view.setController(builder.build());
        view.setHierarchy(hierarchy);
    }

    private SimpleDraweeControllerBuilder buildController(@NonNull String url, int width, int height) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestFactory.createRequestFromUrl(url);
        // Resizing happens only when both sides exceed 10; for example, 300x200 is resized, while
        // 0x0 or 8x400 loads at full size.
        if (width > 10 && height > 10) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }
        return Fresco.newDraweeControllerBuilder().setImageRequest(imageRequestBuilder.build());
    }

    /**
     * 构造PipelineDraweeControllerBuilder
     * @param imageRequest
     * @param autoPlay 如果是性能有限制，可以控制GIF是否自动播放
     * @return PipelineDraweeControllerBuilder
     */
    public PipelineDraweeControllerBuilder createControllerBuilder(
            ImageRequest imageRequest, boolean autoPlay) {
        // Tap-to-retry makes the hierarchy show its retry image after a failure and refetch on
        // tap, which pairs with createErrorHierarchyBuilder.
        return Fresco.newDraweeControllerBuilder()
                .setTapToRetryEnabled(true)
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(autoPlay);
    }
    
    /**
     * 构造GenericDraweeHierarchyBuilder
     * @param context
     * @return GenericDraweeHierarchyBuilder
     */
    public GenericDraweeHierarchyBuilder createHierarchyBuilder(Context context) {
        // Base hierarchy shared by the other builders: center crop, a 300 ms fade-in and the album
        // placeholder color. Callers can override any of these before build.
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(300)
                .setPlaceholderImage(ResourceHelper.getDrawable(context, R.color.album_placeholder));
    }
    
    /**
     * 构造GenericDraweeHierarchyBuilder
     * @param context
     * @return GenericDraweeHierarchyBuilder
     */
    public GenericDraweeHierarchyBuilder createErrorHierarchyBuilder(Context context) {
        // Extends the base builder with a failure image, an icon-and-text retry drawable and a
        // background color. The retry image only appears with a controller that enables
        // tap-to-retry.
        return createHierarchyBuilder(context)
                .setPlaceholderImage(ResourceHelper.getDrawable(context, R.color.album_placeholder))
                .setFailureImage(ResourceHelper.getDrawable(context, R.color.album_placeholder))
                .setRetryImage(new TextPlaceholderDrawable(context,
                        R.drawable.icon_retry, R.string.load_fail_to_retry, true))
                .setBackground(ResourceHelper.getDrawable(context, R.color.album_load_bg));
    }

    /**
     * 校验图片是否在本地缓存
     * @param image 图片对象
     */
    public void loadImage(Image image, LoadCallback callback) {
        // A null image becomes an empty URL, which ends in onResult(false) without querying the
        // pipeline.
        String url = image == null ? "" : image.getUrl();
        loadImageUrl(url, callback);
    }

    /**
     * 校验图片是否在本地缓存
     * @param imageUrl 图片地址
     */
    public void loadImageUrl(String imageUrl, LoadCallback callback) {
        // Memory hits answer synchronously on the calling thread; misses go to the asynchronous
        // disk check, so the callback may run now or later.
        if (isCached(imageUrl)) {
            callback.onResult(true);
        } else {
            checkInDiskCache(imageUrl, callback);
        }
    }

    /**
     * 预加载图片
     *
     * @param image Image对象
     */
    public void preloadImage(final Image image) {
        Logger.log(TAG, "pre load :" + image);
        // Requires a non-null image, since createRequest reads its URL. The factory's priority is
        // lowered to LOW whatever the URL or animation flag.
        ImageRequest imageRequest = ImageRequestFactory.createRequest(image)
                .setRequestPriority(Priority.LOW)
                .build();
        // Fetches into the disk cache only, without decoding into the bitmap memory cache, so
        // isCached stays false for this image until it is displayed.
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, TAG);
    }

    /**
     * 判断是否缓存过
     * @param imageUrl 图片地址
     * @return true - 缓存过
     */
    public boolean isCached(String imageUrl) {
        // Only the decoded bitmap memory cache is checked, synchronously; an empty or null URL
        // always counts as not cached.
        return TextUtils.isEmpty(imageUrl) ? false :
                Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(imageUrl));
    }

    /**
     * 检测disk cache中是否存在，异步检测
     * @param imageUrl
     * @param callback 检测结果
     */
    public void checkInDiskCache(String imageUrl, final LoadCallback callback) {
        // Empty URLs report false at once, before Uri.parse is reached.
        if (TextUtils.isEmpty(imageUrl)) {
            callback.onResult(false);
            return;
        }

        DataSource<Boolean> diskCacheResult =
                Fresco.getImagePipeline().isInDiskCache(Uri.parse(imageUrl));

        // Results are delivered through UiThreadImmediateExecutorService, so callbacks run on the
        // main thread, and immediately if the result arrives there.
        diskCacheResult.subscribe(new BaseBooleanSubscriber() {
            @Override
            protected void onNewResultImpl(boolean result) {
                callback.onResult(result);
            }

            // Failure and cancellation both report false, so callers cannot tell them apart from a
            // plain cache miss.
            @Override
            protected void onFailureImpl(DataSource<Boolean> dataSource) {
                callback.onResult(false);
            }

            @Override
            public void onCancellation(DataSource<Boolean> dataSource) {
                super.onCancellation(dataSource);
                callback.onResult(false);
            }

        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Shuts Fresco down, but the static instance is kept, so a later init will not reinitialize
     * Fresco.
     */
    public void shutdown() {
        Fresco.shutDown();
    }
    
    private static FrescoImageLoader instance;


    /**
     * SOURCE retention: the annotation is dropped at compile time, and logLevel values are not
     * checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface LogLevel {
    }

    private FrescoImageLoader(Context context, @LogLevel int logLevel) {
        // External storage is used when mounted, giving <external>/cache/<package name>; otherwise
        // the same layout is built under the data directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDirectory = Environment.getExternalStorageDirectory() + File.separator
                    + "cache" + File.separator + context.getPackageName();
        } else {
            cacheDirectory = Environment.getDataDirectory() + File.separator
                    + "cache" + File.separator + context.getPackageName();
        }

        FLog.setMinimumLoggingLevel(logLevel);

        // Must come after the cacheDirectory assignment, because the disk cache configs built here
        // resolve their directory through CacheDirectorySupplier, which reads cacheDirectory.
        Fresco.initialize(context,
                createPipelineConfig(context));
    }
    
    //创建Okhttp的client
    private OkHttpClient createOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Reads that stall for more than 20 seconds fail the fetch.
        okHttpClient.setReadTimeout(20L, TimeUnit.SECONDS);
        Dispatcher dispatcher = new Dispatcher();
        // A fresh Dispatcher caps concurrent calls at 2 per host; any further calls wait in its
        // queue.
        dispatcher.setMaxRequestsPerHost(2);
        okHttpClient.setDispatcher(dispatcher);
        // Added as an application interceptor, so every request through this client is rewritten
        // by rewriteCacheControl.
        okHttpClient.interceptors().add(OfflineCacheInterceptor.getInstance());
        return okHttpClient;
    }

    /**
     * 为请求设置缓存控制
     */
    static Response rewriteCacheControl(Interceptor.Chain chain) throws IOException {
        // Rebuilds the outgoing request with a no-store Cache-Control header, so OkHttp's HTTP
        // cache does not keep responses and caching is left to Fresco's disk caches.
        return chain.proceed(chain.request()
            .newBuilder()
            .cacheControl(new CacheControl.Builder().noStore().build())
            .build());
    }

    /**
     * 创建缓存配置
     * @param context

     * @return ImagePipelineConfig 缓存配置参数
     */
    private ImagePipelineConfig createPipelineConfig(Context context) {
        // RequestLoggingListener writes request timing through FLog, so its output depends on the
        // log level set in the constructor.
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        return OkHttpImagePipelineConfigFactory.newBuilder(context, createOkHttpClient())
                .setRequestListeners(listeners)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setMainDiskCacheConfig(createDiskCacheConfig(context, GIF_CACHE_NAME, GIF_CACHE_SIZE))
                .setSmallImageDiskCacheConfig(createDiskCacheConfig(context, IMAGE_CACHE_NAME, IMAGE_CACHE_SIZE))
                .setExecutorSupplier(new DefaultExecutorSupplier(3))
                .build();
    }
    
    /**
     * When free disk space runs low, each cache's cap drops to 10M, and to 2M when space is very
     * low.
     */
    private static DiskCacheConfig createDiskCacheConfig(Context context, String cacheName, int cacheSize) {
        // Both caches share the same base directory and are kept apart only by cacheName.
        return DiskCacheConfig.newBuilder(context)
                //缓存放到指定目录后，手机可以在应用安装后操作SDcard访问到缓存目录
                .setBaseDirectoryPathSupplier(CacheDirectorySupplier.getInstance())
                .setBaseDirectoryName(cacheName)
                .setMaxCacheSize(cacheSize)
                .setMaxCacheSizeOnLowDiskSpace(10L * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(2L * 1024 * 1024)
                .setVersion(DISK_CACHE_VERSION)
                .build();
    }

    /**
     * Called by CacheDirectorySupplier when Fresco needs a disk cache directory. Before init,
     * cacheDirectory is null and the File constructor throws NullPointerException.
     */
    static File getCacheFile() {
        return new File(cacheDirectory);
    }
}
