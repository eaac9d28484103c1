/*
 * Draws a placeholder card: background over the full bounds, one line of text, and the icon above
 * it. draw runs these in order, because drawText returns the text top and drawIcon stacks the icon
 * above that value. The text's width is estimated rather than measured, as one glyph width times
 * the text length.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.facebook.drawee.drawable.DrawableUtils;
import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.DimenUtils;
import com.tortatix.customview.util.ResourceHelper;

/**
 * Fills the bounds, then centres the text. When showIcon is set, the icon sits above the text with
 * an iconPadding gap.
 */
public class TextPlaceholderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private String text;
    private int width = 200;
    private int height = 200;
    private int textSizePx;
    private int backgroundColor;
    private int textColor;

    /**
     * Default replaced in the constructor by 7 dp.
     */
    private int iconPadding = 7; //px
    private boolean showIcon;

    public TextPlaceholderDrawable(Context context, @DrawableRes int resId, @StringRes int textRes) {
        this(context, resId, textRes, true);
    }

    public TextPlaceholderDrawable(Context context, @DrawableRes int resId, @StringRes int textRes, boolean showIcon) {
        icon = ResourceHelper.getDrawable(context, resId);
        text = context.getString(textRes);
        // The icon's intrinsic size is both its drawn size and the height used for layout.
        width = icon.getIntrinsicWidth();
        height = icon.getIntrinsicHeight();
        this.showIcon = showIcon;
        textSizePx = DimenUtils.toPx(context, 13);
        textColor = context.getResources().getColor(R.color.second_text);
        iconPadding = DimenUtils.dpToPx(context, 7.0F);
        backgroundColor = context.getResources().getColor(R.color.album_load_bg);
    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas);
        int textTop = drawText(canvas);
        drawIcon(canvas, textTop);
    }

    private void drawBackground(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawRect(getBounds(), paint);
    }

    private int drawText(Canvas canvas) {
        final Rect bounds = getBounds();
        paint.setTextSize(textSizePx);
        paint.setColor(textColor);
        // Width of one full-width CJK character, rounded. It serves both as the text height and as
        // the width of each character, so wider or narrower characters shift the centring.
        int glyphSize = (int) (paint.measureText("无") + 0.5f);
        int textTop = computeTextTop(glyphSize);
        int textleft = centerOffset(bounds.left, bounds.right, glyphSize * text.length());
        // The baseline sits half a glyph below textTop.
        canvas.drawText(text, textleft, textTop + glyphSize / 2, paint);
        return textTop;
    }

    private void drawIcon(Canvas canvas, int textTop) {
        if (showIcon) {
            Rect bounds = getBounds();
            int iconLeft = centerOffset(bounds.left, bounds.right, width);
            // The icon's bottom sits iconPadding above textTop.
            int iconTop = textTop - height - iconPadding;
            icon.setBounds(iconLeft, iconTop, iconLeft + width, iconTop + height);
            icon.draw(canvas);
        }
    }

    /**
     * With the icon shown, the block of icon, gap and text is centred, and the text starts below
     * the icon and gap. For example, bounds 0..600 with icon 100, gap 14 and glyph 26 give 230 +
     * 114 = 344, and the icon top is 230.
     */
    private int computeTextTop(int textHeight) {
        Rect bounds = getBounds();
        return showIcon ? height + iconPadding
                + centerOffset(bounds.top, bounds.bottom, textHeight + iconPadding + height) :
                centerOffset(bounds.top, bounds.bottom, textHeight);
    }

    private int centerOffset(int offset, int bounds, int needSize) {
        return (offset + bounds - needSize) / 2;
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
        // Reads the paint's last color, which after a draw is textColor.
        return DrawableUtils.getOpacityFromColor(paint.getColor());
    }
}
