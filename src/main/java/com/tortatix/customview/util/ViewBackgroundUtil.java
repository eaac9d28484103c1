/*
 * Sets backgrounds through ViewCompat, which picks the framework call that suits the running API
 * level.
 */
package com.tortatix.customview.util;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Sets a view's background on every API level.
 */
public class ViewBackgroundUtil {

    /** A null drawable removes the background. */
    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
