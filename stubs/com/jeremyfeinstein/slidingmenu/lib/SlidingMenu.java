// Stand-in for SlidingMenu (jfeinstein10, with the app's page-change hook; not served): a left side menu behind the activity's content, opened by dragging or by code.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * There are no setters for OnOpenListener or OnCloseListener here, so neither is ever called;
     * the library's SlidingMenu has setOnOpenListener and setOnCloseListener.
     */
    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final CustomViewAbove above;
    private final ViewDragHelper dragHelper;
    private int behindWidth;
    private int aboveLeft;
    private boolean open;
    private boolean dragged;
    private boolean fadeEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private CustomViewAbove.OnPageChangeListener pageChangeListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SlidingMenu.this, this);
            }
        }
    };

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new CustomViewAbove(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Puts this menu where the activity's content (SLIDING_CONTENT) or whole window (SLIDING_WINDOW) was. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Any style other than SLIDING_WINDOW is taken as SLIDING_CONTENT, and a menu that already
        // has a parent is attached again; the library throws IllegalArgumentException for a bad
        // style and IllegalStateException when the menu is already attached.
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, 0);
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundResource(a.getResourceId(0, 0));
            a.recycle();
        }
        setContent(content);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public View getMenu() {
        return behind.getChildAt(0);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        behind.setAlpha(1f);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void showMenu(boolean animate) {
        slideTo(menuWidth(), animate);
    }

    public void showContent(boolean animate) {
        slideTo(0, animate);
    }

    private int menuWidth() {
        return behindWidth > 0 ? behindWidth : getWidth() * 3 / 4;
    }

    private void slideTo(int left, boolean animate) {
        if (animate && getWidth() > 0 && dragHelper.smoothSlideViewTo(above, left, 0)) {
            ViewCompat.postOnAnimation(this, settleStep);
        } else {
            dragHelper.abort();
            above.offsetLeftAndRight(left - above.getLeft());
            moved(left);
            settled();
        }
    }

    private void moved(int left) {
        aboveLeft = left;
        int width = menuWidth();
        float fraction = width > 0 ? (float) left / width : 0f;
        if (fadeEnabled) {
            // The menu fades through view alpha, from 0.3 when closed to 1 when fully open (half
            // open gives 0.3 + 0.7 × 0.5 = 0.65); the library instead draws a black overlay over
            // the menu.
            behind.setAlpha(0.3f + 0.7f * fraction);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(left > 0 ? 0 : 1, fraction, left);
        }
    }

    private void settled() {
        boolean nowOpen = aboveLeft > 0;
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(open ? 0 : 1);
        }
        if (open && openedListener != null) {
            openedListener.onOpened();
        } else if (!open && closedListener != null) {
            closedListener.onClosed();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        above.offsetLeftAndRight(aboveLeft - above.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchModeAbove == TOUCHMODE_NONE && !open) {
            return false;
        }
        // while open, a touch on the visible edge of the content belongs to the menu: a tap closes it
        return dragHelper.shouldInterceptTouchEvent(event) || (open && event.getX() >= above.getLeft());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child == behind && open && touchModeBehind == TOUCHMODE_FULLSCREEN) {
                dragHelper.captureChildView(above, pointerId);
            }
            return child == above && (open || touchModeAbove == TOUCHMODE_FULLSCREEN);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (!open && touchModeAbove == TOUCHMODE_MARGIN) {
                dragHelper.captureChildView(above, pointerId);
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            dragged = false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return menuWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, menuWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dragged = true;
            moved(left);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean toMenu = dragged && (xvel > 0 || (xvel == 0 && aboveLeft > menuWidth() / 2));
            if (dragHelper.settleCapturedViewAt(toMenu ? menuWidth() : 0, 0)) {
                ViewCompat.postOnAnimation(SlidingMenu.this, settleStep);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                settled();
            }
        }
    }
}
