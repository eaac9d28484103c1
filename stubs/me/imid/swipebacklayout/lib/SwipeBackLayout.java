// Stand-in for SwipeBackLayout 1.0 (me.imid.swipebacklayout, not served): wraps the activity's content; a drag from the left edge slides it away and finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Slides the content off from the left edge as the library does, but lacks the library's setters
 * for scroll threshold, edge size, shadow and scrim, and its swipe listeners, so the finish point
 * stays at FINISH_FRACTION.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /** Released past this part of the width, the content slides away instead of back. */
    private static final float FINISH_FRACTION = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private int contentLeft;
    private boolean enabled = true;
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Moves the decor view's content into this layout, which takes its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this, 0);
    }

    public void scrollToFinishActivity() {
        if (content == null || getWidth() == 0) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        if (dragHelper.smoothSlideViewTo(content, getWidth(), 0)) {
            ViewCompat.postOnAnimation(this, settleStep);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled && content != null && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || content == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null && contentLeft != 0) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only the scrim is drawn here; the library also paints a shadow drawable along the
        // content's left edge.
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        if (child == content && contentLeft > 0 && getWidth() > 0) {
            // dim what shows to the left of the sliding content, fading as it leaves
            int alpha = (int) (0x99 * (1f - (float) contentLeft / getWidth()));
            canvas.save();
            canvas.clipRect(0, 0, contentLeft, getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return drawn;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (enabled && content != null) {
                Utils.convertActivityToTranslucent(activity);
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            contentLeft = left;
            invalidate();
            if (left >= child.getWidth() && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            boolean away = xvel > 0 || (xvel == 0 && contentLeft > child.getWidth() * FINISH_FRACTION);
            // Both this settle and the one in scrollToFinishActivity stop at exactly the width,
            // whereas the library slides on past its shadow and an overscroll margin.
            if (dragHelper.settleCapturedViewAt(away ? child.getWidth() : 0, 0)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, settleStep);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && contentLeft == 0 && activity != null) {
                Utils.convertActivityFromTranslucent(activity);
            }
        }
    }
}
