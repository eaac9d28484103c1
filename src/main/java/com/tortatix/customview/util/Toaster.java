/*
 * A thin wrapper that forwards show and cancel to the ToastManager for the context.
 */
package com.tortatix.customview.util;

import android.content.Context;

/**
 * The app's toast under the name the base screens use; it hands every call on to the one
 * {@link ToastManager}.
 */
public class Toaster {
    private final ToastManager manager;

    private Toaster(ToastManager manager) {
        this.manager = manager;
    }

    public static Toaster getInstance(Context context) {
        // Each call returns a new wrapper, and cancel maps to the manager's dismiss.
        return new Toaster(ToastManager.getInstance(context));
    }

    public void show(String message) {
        manager.show(message);
    }

    public void cancel() {
        manager.dismiss();
    }
}
