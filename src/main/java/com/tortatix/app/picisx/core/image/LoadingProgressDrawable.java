/*
 * Progress drawable for Fresco that draws an optional loading icon above a horizontal bar, both
 * centred in its bounds. onLevelChange keeps the level and invalidates, and draw then passes that
 * level to the bar drawable, which renders the fill. When the icon is shown, drawIcon lays out the
 * icon, gap and bar as one centred block and returns the bar's top. Otherwise drawBar centres the
 * bar on its own.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.util.ResourceHelper;

public class LoadingProgressDrawable extends ProgressBarDrawable {
    /**
     * Drawable's full level; draw treats reaching it as finished and paints nothing.
     */
    private static final int MAX_LEVEL = 10000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable barDrawable;
    private Drawable iconDrawable;

    private int level = 0;
    /**
     * These defaults are replaced in the constructor by resource sizes and dp conversions.
     */
    private int barWidth = 20;
    private int barHeight = 5;
    private int iconWidth = 200;
    private int iconHeight = 200;
    private int iconPadding = 7;
    private boolean hideWhenZero = false;
    private boolean showIcon = true;

    public LoadingProgressDrawable(Context context) {
        this(context, true);
    }

    public LoadingProgressDrawable(Context context, boolean showIcon) {
        barDrawable = ResourceHelper.getDrawable(context, R.drawable.progress_drawable);
        iconDrawable = ResourceHelper.getDrawable(context, R.drawable.icon_loading);
        barWidth = DimenUtils.dpToPx(context, 140.0F);
        barHeight = DimenUtils.toPx(context, 4);
        iconWidth = iconDrawable.getIntrinsicWidth();
        iconHeight = iconDrawable.getIntrinsicHeight();
        this.showIcon = showIcon;
        // The gap is only used by drawIcon and computeBarTop, so it is zero when no icon is drawn.
        iconPadding = DimenUtils.dpToPx(context, showIcon ? 7.0F : 0.0F);
        level = 0;
    }

    /**
     * Only clears iconPadding and never restores it, and it does not invalidate, so the change
     * shows at the next redraw.
     */
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        if (!this.showIcon) iconPadding = 0;
    }

    @Override
    public void setBarWidth(int barWidth) {
        if (this.barWidth != barWidth) {
            this.barWidth = barWidth;
            invalidateSelf();
        }
    }

    @Override
    public void setHideWhenZero(boolean enabled) {
        hideWhenZero = enabled;
    }

    @Override
    public boolean getHideWhenZero() {
        return hideWhenZero;
    }

    /**
     * Returning true tells Drawable that the level changed how it looks.
     */
    @Override
    protected boolean onLevelChange(int level) {
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return DrawableUtils.getOpacityFromColor(paint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        // Skipped while hideWhenZero is set at level 0, or at full level.
        if ((hideWhenZero && level == 0) || level == MAX_LEVEL) {
            return;
        }
        // A barTop of 0 tells drawBar to centre the bar on its own.
        int barTop = showIcon ? drawIcon(canvas) : 0;
        drawBar(canvas, level, barTop);
    }

    private int drawIcon(Canvas canvas) {
        Rect bounds = getBounds();
        int iconLeft = centerOffset(bounds.left, bounds.right, iconWidth);
        // Despite its name, computeBarTop gives the top of the icon by centring the block of icon,
        // gap and bar. For example, bounds 0..600 with icon 100, gap 14 and bar 8 give 239, and
        // drawIcon returns 353 as the bar's top.
        int iconTop = computeBarTop();
        iconDrawable.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        iconDrawable.draw(canvas);
        return iconTop + iconHeight + iconPadding;
    }

    private int computeBarTop() {
        Rect bounds = getBounds();
        return centerOffset(bounds.top, bounds.bottom,
                iconHeight + iconPadding + barHeight);
    }

    private void drawBar(Canvas canvas, int level, int barTop) {
        Rect bounds = getBounds();
        int barLeft = centerOffset(bounds.left, bounds.right, barWidth);
        if (barTop == 0) {
            barTop = centerOffset(bounds.top, bounds.bottom, barHeight);
        }
        barDrawable.setBounds(barLeft, barTop, barLeft + barWidth, barTop + barHeight);
        barDrawable.setLevel(level);
        barDrawable.draw(canvas);
    }

    /**
     * Centres needSize between offset and bounds with integer division: left 0, right 1080 and
     * width 420 give 330. A size larger than the span yields a start before offset.
     */
    private int centerOffset(int offset, int bounds, int needSize) {
        return (offset + bounds - needSize) / 2;
    }
}
