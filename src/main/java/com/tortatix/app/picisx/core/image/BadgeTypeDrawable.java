/*
 * Draws one type badge in the top-right corner of its bounds. The constructor picks the icon from
 * the type and fixes its size at 60 x 26 dp with a 5 dp inset. draw places that icon from the
 * current bounds each time, and alpha, color filter and opacity all pass through to the icon.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.util.ResourceHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BadgeTypeDrawable extends Drawable {

    public static final int TYPE_PICS = 1;
    public static final int TYPE_GIF = 1 << 1;
    public static final int TYPE_TRANSPARENT = 3;

    private int width;
    private int height;
    private Drawable typeIcon;
    private int padding;

    /**
     * A type other than the three constants leaves typeIcon null, so draw paints nothing and
     * getOpacity reports UNKNOWN.
     */
    public BadgeTypeDrawable(Context context, @BadgeTypeDef int type) {
        switch (type) {
            case TYPE_PICS:
                typeIcon = ResourceHelper.getDrawable(context, R.drawable.icon_pics);
                break;
            case TYPE_GIF:
                typeIcon = ResourceHelper.getDrawable(context, R.drawable.icon_gif);
                break;
            case TYPE_TRANSPARENT:
                typeIcon = ResourceHelper.getDrawable(context, R.color.transparent);
                break;
        }
        width = DimenUtils.dpToPx(context, 60.0F);
        height = DimenUtils.dpToPx(context, 26.0F);
        padding = DimenUtils.dpToPx(context, 5.0F);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int top = bounds.top + padding;
        int right = bounds.right - padding;
        if (typeIcon != null) {
            // The icon is anchored to the right edge: with bounds (0,0,400,300), padding 10, width
            // 120 and height 52 px, it gets (270,10,390,62).
            typeIcon.setBounds(right - width, top, right, top + height);
            typeIcon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (typeIcon != null) {
            typeIcon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (typeIcon != null) {
            typeIcon.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return typeIcon != null ? typeIcon.getOpacity() : PixelFormat.UNKNOWN;
    }

    /**
     * Source retention only, so nothing checks the int passed to the constructor at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BadgeTypeDef {
    }
}
