package com.tortatix.customview.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;

import com.syvetro.io.StreamUtils;

import java.io.InputStream;

/**
 * 资源帮助类
 */
public class ResourceHelper {
    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * 从 raw 目录读取文件内容
     *
     * @param resourceId raw 资源 Id
     * @return raw 资源内容
     */
    public static String readRawResource(Context context, @RawRes int resourceId) {
        String content = "";
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resourceId);
            // The whole resource is read as UTF-8 text.
            content = StreamUtils.readString(is, ENCODING_UTF8);
        } catch (Exception e) {
            // Any failure is logged and "" is returned, so a missing resource looks the same as an
            // empty one.
            Logger.error("getFromRaw", e);
        } finally {
            // The stream is closed in every case, even if opening it failed and it is still null.
            StreamUtils.closeQuietly(is);
        }

        return content;
    }

    /**
     * 从 assets 读取内容
     *
     * @param name asset 资源名称
     * @return asset 资源内容
     */
    public static String readAssetFile(Context context, String name) {
        String content = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(name);
            // As with raw resources, a missing asset or read error yields "" rather than an
            // exception.
            content = StreamUtils.readString(is, ENCODING_UTF8);
        } catch (Exception e) {
            Logger.error("getFromAssets", e);
        } finally {
            StreamUtils.closeQuietly(is);
        }

        return content;
    }

    /** Same as {@link #readAssetFile(Context, String)}. */
    public static String readAsset(Context context, String name) {
        return readAssetFile(context, name);
    }

    /** Same as {@link #getDrawableCompat(Context, int)}. */
    public static Drawable getDrawable(Context context, @DrawableRes int resId) {
        return getDrawableCompat(context, resId);
    }

    /**
     * Gets the drawable for the given id.
     * <p>
     * On API 21 and above the drawable is taken from {@link Context#getDrawable(int)},
     * otherwise from {@link android.content.res.Resources#getDrawable(int)}.
     *
     * @param context {@link Context}
     * @param resId   the resource id.
     * @return {@link Drawable}
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawableCompat(Context context, @DrawableRes int resId) {
        // @TargetApi only silences lint. The runtime check keeps Context.getDrawable from being
        // called below API 21.
        return DeviceUtils.isLollipopOrLater() ? context.getDrawable(resId) : context.getResources().getDrawable(resId);
    }
}
