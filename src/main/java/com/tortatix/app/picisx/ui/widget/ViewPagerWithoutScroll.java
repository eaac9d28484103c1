/*
 * A ViewPager whose touch paging can be turned off with setScroll: both touch handlers defer to
 * ViewPager only while the flag is true. Both constructors start with paging enabled.
 * setCurrentItem does not check the flag, so code can still change pages while swiping is
 * disabled.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：ViewPager禁止滚动
 */
public class ViewPagerWithoutScroll extends ViewPager {
    private boolean scrollEnabled;

    public ViewPagerWithoutScroll(Context context) {
        super(context);
        scrollEnabled = true;
    }

    public ViewPagerWithoutScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
    }

    /**
     * Read on each touch event, so the change applies from the next event on.
     */
    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While scrollEnabled is false, touches are neither consumed nor intercepted here, so they
        // go to children or parents.
        return scrollEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the pager never takes a drag away from its children while
        // disabled.
        return scrollEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
