/*
 * Converts between dp and pixels with the display density read from the context's resources. It
 * also scales heights to keep an image's aspect ratio, reads the screen size and sets view
 * heights.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * dp/px conversion and screen metrics.
 */
public class DimenUtils {

    /** dp to whole pixels for the screen's density, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel. For
        // example, 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Same as {@link #dpToPx(Context, float)}. */
    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as {@link #dpToPx(Context, float)}. */
    public static int toPx(Context context, int dp) {
        // The int dp is widened to float, so results match dpToPx.
        return dpToPx(context, dp);
    }

    /** Pixels to dp for the screen's density, rounded. */
    public static int px2dip(Context context, float px) {
        // Example: 5 px at density 1.5 is 3.33, which plus 0.5 truncates to 3 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The height that keeps the ratio of a width x height image shown viewWidth wide. An image
     * of unknown width is shown square.
     */
    public static int getScaledHeight(int width, int height, int viewWidth) {
        // Multiplying as long keeps viewWidth * height from overflowing int before the division,
        // and the result is then truncated. For example, an 800 x 600 image at 1080 wide gives
        // 1080 * 600 / 800 = 810.
        return width <= 0 ? viewWidth : (int) ((long) viewWidth * height / width);
    }

    public static int getScreenWidth(Context context) {
        // Both screen sizes are raw pixels from the display metrics, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Sets the height of the view's layout params, which must already exist. */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        // Setting the params again makes the view request a new layout, which writing
        // params.height alone would not do.
        view.setLayoutParams(params);
    }
}
