/*
 * Thin adapter: each getInstance call wraps the ToastManager for the context in a new ToastHelper,
 * and show forwards only the message and the long flag.
 */
package com.syvetro.widget;

import android.content.Context;

import com.tortatix.customview.util.ToastManager;

/**
 * The app's toast under the name the settings screen uses; it hands every call on to the one
 * {@link ToastManager}.
 */
public class ToastHelper {
    private final ToastManager manager;

    private ToastHelper(ToastManager manager) {
        this.manager = manager;
    }

    /**
     * Builds a new wrapper on every call; the wrapper holds no state beyond its ToastManager.
     */
    public static ToastHelper getInstance(Context context) {
        return new ToastHelper(ToastManager.getInstance(context));
    }

    /**
     * The last flag has no counterpart in ToastManager (its callers always pass false), so only
     * the message and its length are used.
     */
    public void show(String message, boolean isLong, boolean flag) {
        manager.show(message, isLong);
    }
}
