/*
 * A ViewPager that also reports horizontal swipe direction to an optional listener. It watches
 * gestures in onInterceptTouchEvent without changing the pager's own interception decision. A down
 * event records the start point and arms detection. The first move, up or cancel event whose
 * horizontal travel beyond the paging touch slop outweighs vertical travel fires one callback and
 * disarms detection. So each gesture fires at most one callback.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class OverScrollViewPager extends ViewPager{
    public OverScrollViewPager(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public OverScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private OverScrollListener listener;

    /**
     * Start point of the current gesture, in this view's coordinates.
     */
    float downX = 0;
    float downY = 0;
    /**
     * True from a down event until the first reported swipe of that gesture.
     */
    boolean swipeArmed = true;
    private int touchSlop;

    private void initTouchSlop(Context context){
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Paging slop scaled to screen density; horizontal travel must exceed it before a swipe is
        // reported.
        touchSlop = vc.getScaledPagingTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipeArmed = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float ux = ev.getX();
                float uy = ev.getY();

                float deltaX = ux - downX;
                float deltaY = uy - downY;

                // Example with touchSlop 16: down at x=100, move to x=80 with 5 px vertical travel
                // gives deltaX -20, below -16 and larger than 5, so the leftward finger movement
                // fires onOverScrollLeft.
                if(swipeArmed && deltaX < -touchSlop && Math.abs(deltaX) > Math.abs(deltaY)){
                    swipeArmed = false;
                    if(listener != null){
                        listener.onOverScrollLeft();
                    }
                }

                if(swipeArmed && deltaX > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)){
                    swipeArmed = false;
                    if(listener != null){
                        listener.onOverScrollRight();
                    }
                }
                break;
        }

        // Paging behaviour is left to ViewPager; once it intercepts, later events of the gesture
        // go to onTouchEvent and are no longer seen here.
        return super.onInterceptTouchEvent(ev);
    }

    public void setOverScrollListener(OverScrollListener listener){
        this.listener = listener;
    }

    public interface OverScrollListener{
        void onOverScrollRight();
        void onOverScrollLeft();
    }
}
