// Stand-in for SlidingMenu's CustomViewAbove (jfeinstein10 SlidingMenu, not served): the sliding layer that holds the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class CustomViewAbove extends FrameLayout {
    public interface OnPageChangeListener {
        /** position 0 is the menu, 1 the content; offsetPixels is how far the content has moved aside. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    public CustomViewAbove(Context context) {
        super(context);
    }
}
