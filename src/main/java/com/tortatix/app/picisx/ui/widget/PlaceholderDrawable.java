/*
 * Reports a fixed 24 dp square while drawing nothing. Alpha and color filter are no-ops because
 * nothing is painted.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.tortatix.customview.util.DimenUtils;

/**
 * An empty leading icon for input fields that have none, so their text lines up with the fields
 * that do. It draws nothing and takes a 24 dp square.
 */
public class PlaceholderDrawable extends Drawable {
    private final int size;

    public PlaceholderDrawable(Context context) {
        // Converted once, so a later change in display density is not picked up.
        size = DimenUtils.dpToPx(context, 24.0F);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // TRANSPARENT tells the framework that nothing opaque is drawn.
        return PixelFormat.TRANSPARENT;
    }
}
