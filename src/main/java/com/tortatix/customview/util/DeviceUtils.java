/*
 * Answers platform checks by comparing Build.VERSION.SDK_INT with fixed API levels, and judges a
 * device low-end from the VM's heap limit.
 */
package com.tortatix.customview.util;

import android.os.Build;

/**
 * Platform version and device class checks.
 */
public class DeviceUtils {
    /** Heaps up to this size mark a low-end device. */
    private static final long LOW_END_MAX_HEAP = 64L * 1024 * 1024;

    /** View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN needs API 16. */
    public static boolean isLayoutFullscreenSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** API 19 or later. */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** API 21 or later. */
    public static boolean isLollipop() {
        // Delegates so that both names share one check.
        return isLollipopOrLater();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** True when the app may use no more than 64 MB of heap. */
    public static boolean isLowEndDevice() {
        // maxMemory is the most heap this VM will try to use. 64L * 1024 * 1024 is 67,108,864
        // bytes, and a limit of exactly that still counts as low-end.
        return Runtime.getRuntime().maxMemory() <= LOW_END_MAX_HEAP;
    }
}
