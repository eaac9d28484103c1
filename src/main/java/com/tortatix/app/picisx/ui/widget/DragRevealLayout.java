/*
 * A two-child layout in which dragging the front child rightward reveals the back child. The
 * content is child index 1 and the menu is child index 0. ViewDragHelper handles touch capture,
 * position clamping and the settle animation. Touch events reach the helper through
 * onInterceptTouchEvent and onTouchEvent. On release both children snap open or closed, and
 * computeScroll drives the frames until settling ends. The menu's measured width serves as the
 * drag range and as the open position.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragRevealLayout extends FrameLayout {

    private ViewDragHelper dragHelper;
    private View menuView;
    private View contentView;
    private int menuWidth;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be grabbed; the menu moves only through the settle calls in
            // onViewReleased.
            return child == contentView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Stops the content at its resting left edge; there is no upper bound here, so during
            // a drag it can pass menuWidth until release snaps it back.
            if (left < 0) {
                return 0;
            }

            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Above 0 for the content, so the helper checks the touch slop and can take the
            // gesture from a clickable child.
            return child == contentView ? menuWidth : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical position is pinned, so drags move along the horizontal axis only.
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // snap closed unless the content was dragged past 35% of the menu width. The helper
            // settles one view, the last one given, so the content comes last.
            if (contentView.getLeft() < menuWidth * 0.35) {
                dragHelper.smoothSlideViewTo(menuView, -menuWidth, 0);
                dragHelper.smoothSlideViewTo(contentView, 0, 0);
            } else {
                dragHelper.smoothSlideViewTo(menuView, 0, 0);
                dragHelper.smoothSlideViewTo(contentView, menuWidth, 0);
            }
            // Starts the animation loop that computeScroll keeps going.
            ViewCompat.postInvalidateOnAnimation(DragRevealLayout.this);
        }
    };

    public DragRevealLayout(Context context) {
        super(context);
        setupDragHelper();
    }

    public DragRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDragHelper();
    }

    public DragRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDragHelper();
    }

    private void setupDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects exactly this child order in the layout: menu first, content second.
        menuView = getChildAt(0);
        contentView = getChildAt(1);

        menuView.setLeft(-menuWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Taken from the menu's measured width each time this layout's size changes; drag range
        // and snap targets read it from here.
        menuWidth = menuView.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper takes the gesture from a child once a drag on the content passes the touch
        // slop.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the remaining events of the gesture coming here, even when no child
        // handled the down event.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle by one frame; frames keep being posted until it reports
        // that the settle is finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


}
