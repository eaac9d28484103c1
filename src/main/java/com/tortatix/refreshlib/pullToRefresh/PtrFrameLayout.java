/*
 * Moves the header and all other children by one vertical offset, kept in the PtrIndicator
 * together with the measured header height. onLayout, the touch code and the settle animation all
 * read and change that offset, and every change goes through moveTo. A status byte cycles INIT,
 * PREPARE, LOADING, COMPLETE, then back to INIT when the header returns to the top. Every change
 * is reported to the PtrUIHandlers in the order they were added. Touches are watched in
 * dispatchTouchEvent, and releases and refreshComplete hand off to settleTo, which animates with a
 * Scroller one frame at a time.
 */
package com.tortatix.refreshlib.pullToRefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tortatix.refreshlib.pullToRefresh.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down-to-refresh layout. In XML it holds the content (one child, or the header and then the
 * content); a header can also be set with {@link #setHeaderView(View)}. Pulling the content down
 * while the {@link PtrHandler} allows it brings the header out above it; releasing once the whole
 * header shows starts the refresh, and {@link #refreshComplete()} puts the header away again.
 * Every child other than the header moves with the content.
 */
public class PtrFrameLayout extends FrameLayout {
    /**
     * INIT means the header is hidden and idle; PREPARE means the header is out but no refresh has
     * started; LOADING means a refresh is running; COMPLETE means the refresh is done and the
     * header is on its way back.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /** The header moves this many times slower than the finger. */
    private static final float RESISTANCE = 1.7f;
    /**
     * Animation lengths in milliseconds: this one runs to the full header height, and
     * DURATION_TO_CLOSE runs back to the top.
     */
    private static final int DURATION_TO_HEADER = 200;
    private static final int DURATION_TO_CLOSE = 300;

    /**
     * Told the direction of the user's vertical drags: up means the finger moves up the screen.
     * Each direction is reported once per gesture, when it starts.
     */
    public interface OnScrollVerticalListener {
        void onScrollUp();

        void onScrollDown();
    }

    /**
     * Holds the current offset, meaning how many header pixels show, along with the header height.
     * It is the only record of position, and onLayout reapplies it.
     */
    private final PtrIndicator indicator = new PtrIndicator();
    /**
     * Each handler is added once, null is skipped, and handlers are called in the order they were
     * added.
     */
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;

    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private OnScrollVerticalListener scrollVerticalListener;

    private byte status = PTR_STATUS_INIT;
    private boolean enabledNextPtrAtOnce;
    private boolean autoRefresh;
    /**
     * Set when autoRefresh runs before the header has been measured; onLayout then starts the
     * scroll once a height is known.
     */
    private boolean pendingScrollToHeader;

    private boolean underTouch;
    private boolean pulling;
    /**
     * True once the children have been sent ACTION_CANCEL for the current pull.
     */
    private boolean childrenCancelled;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * reportY is the point the last reported direction was measured from. lastDirection is 1 for
     * down, -1 for up, and 0 before any move.
     */
    private float reportY;
    private int lastDirection;
    /**
     * Kept as a float so moves smaller than the resistance still add up. For example, three 1 px
     * moves give 3 / 1.7 = 1.76 px, where int steps would give 0.
     */
    private float pullPos;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Each frame moves to the scroller's current value and posts itself again. The last
            // step goes to the final value, so the header ends exactly on target, and a move to 0
            // resets the status through moveTo.
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrY());
                ViewCompat.postOnAnimation(PtrFrameLayout.this, this);
            } else {
                moveTo(scroller.getFinalY());
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // From XML, a single child is the content; with more children, the first is the header and
        // the second the content.
        if (getChildCount() == 1) {
            contentView = getChildAt(0);
        } else if (getChildCount() > 1) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setOnScrollVerticalListener(OnScrollVerticalListener listener) {
        this.scrollVerticalListener = listener;
    }

    /**
     * False: after a refresh the header must be back at the top before the next pull can refresh.
     * True: a pull that catches the header on its way back can refresh again.
     */
    public void setEnabledNextPtrAtOnce(boolean enable) {
        this.enabledNextPtrAtOnce = enable;
    }

    public View getHeaderView() {
        return headerView;
    }

    /** Replaces the header; one without layout params gets the full width and its own height. */
    public void setHeaderView(View header) {
        // A different old header is removed, while setting the same view again keeps it in place.
        if (headerView != null && headerView != header) {
            removeView(headerView);
        }
        headerView = header;
        // A header that already has a parent, such as one inflated as the first child, is only
        // recorded here.
        if (header.getParent() == null) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Index 0 makes the header the first child, which FrameLayout draws first, so it sits
            // under the content.
            addView(header, 0, params);
        }
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /** True from {@link #autoRefresh()} until the header is back at the top. */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /** Shows the header and starts a refresh as if the user had pulled; only while idle. */
    public void autoRefresh() {
        // This only works from INIT; a pull, refresh or return already in progress makes the call
        // do nothing.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        autoRefresh = true;
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        // The refresh starts before the header moves. If the height is still 0 because no measure
        // has run yet, the scroll waits for onLayout.
        startRefresh();
        if (indicator.getHeaderHeight() > 0) {
            settleTo(indicator.getHeaderHeight(), DURATION_TO_HEADER);
        } else {
            pendingScrollToHeader = true;
        }
    }

    /** Ends a running refresh: the header goes back up. Does nothing when no refresh runs. */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        // COMPLETE lets the next return to the top reset the status. Clearing
        // pendingScrollToHeader stops a deferred open after the refresh has already ended.
        status = PTR_STATUS_COMPLETE;
        pendingScrollToHeader = false;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshComplete(this);
        }
        // While a finger is down the header stays where it is, and the release then sends it up
        // through onRelease.
        if (!underTouch) {
            settleTo(0, DURATION_TO_CLOSE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is re-read on every measure pass, so the refresh threshold follows the
        // header's current height.
        indicator.setHeaderHeight(headerView == null ? 0 : headerView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int pos = indicator.getCurrentPos();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                // super.onLayout puts every child at rest. The header is then placed its own
                // height above the top, plus the offset, and every other child is shifted by the
                // offset, so a re-layout mid-pull keeps positions. Example: with a header 120
                // tall, offset 50 and no padding, the header spans -70 to 50 and the content
                // starts at 50.
                int headerTop = getPaddingTop() - child.getMeasuredHeight() + pos;
                child.layout(child.getLeft(), headerTop, child.getRight(), headerTop + child.getMeasuredHeight());
            } else {
                child.offsetTopAndBottom(pos);
            }
        }
        if (pendingScrollToHeader && indicator.getHeaderHeight() > 0) {
            pendingScrollToHeader = false;
            // Posted so the scroll starts after this layout pass; the status check skips it if the
            // refresh ended in between.
            post(new Runnable() {
                @Override
                public void run() {
                    if (status == PTR_STATUS_LOADING) {
                        settleTo(indicator.getHeaderHeight(), DURATION_TO_HEADER);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued animation frame so nothing runs against a detached view.
        stopScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (contentView == null) {
            // Built in code: the first child that is not the header is the content.
            for (int i = 0; i < getChildCount() && contentView == null; i++) {
                // The header is skipped. If only a header exists, this stays null and touches go
                // straight to the children.
                contentView = getChildAt(i) == headerView ? null : getChildAt(i);
            }
        }
        if (!isEnabled() || contentView == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Every per-gesture field is reset on down, and any running animation is stopped
                // so the finger picks up the header where it is.
                downY = lastY = reportY = event.getY();
                lastDirection = 0;
                underTouch = true;
                pulling = false;
                childrenCancelled = false;
                stopScroll();
                pullPos = indicator.getCurrentPos();
                // This needs enabledNextPtrAtOnce set and the header still partly out. UI handlers
                // are reset, then told that a new pull is preparing.
                if (status == PTR_STATUS_COMPLETE && enabledNextPtrAtOnce && pullPos > 0) {
                    // The header is caught on its way back: this pull may refresh again.
                    status = PTR_STATUS_PREPARE;
                    for (PtrUIHandler handler : uiHandlers) {
                        handler.onUIReset(this);
                        handler.onUIRefreshPrepare(this);
                    }
                }
                // Children always see the down, and returning true makes the rest of the gesture
                // come here even if no child takes it.
                super.dispatchTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                return onMove(event) || super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                boolean wasPulling = pulling;
                pulling = false;
                // Release runs while the header shows, and also in COMPLETE at offset 0. In that
                // case settleTo(0) finds nothing to animate and resets the status at once.
                if (indicator.getCurrentPos() > 0 || status == PTR_STATUS_COMPLETE) {
                    onRelease();
                }
                // The children already got a cancel for this pull, so the up is kept from them.
                if (wasPulling && childrenCancelled) {
                    return true;
                }
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    /** Returns true when the move went to the header instead of the children. */
    private boolean onMove(MotionEvent event) {
        float y = event.getY();
        float dy = y - lastY;
        lastY = y;
        reportDirection(y);
        if (!pulling) {
            float totalDy = y - downY;
            // The drag is not a pull yet while the total stays within the slop or is more sideways
            // than vertical. For example, 10 px down with 15 px across goes to the children.
            if (Math.abs(totalDy) <= touchSlop || Math.abs(totalDy) < Math.abs(event.getX() - downX)) {
                return false;
            }
            // With the header hidden, only a downward drag that the handler allows can start a
            // pull. Once the header shows, a drag either way moves it.
            if (indicator.getCurrentPos() == 0 && (totalDy < 0 || !canStartPull())) {
                return false;
            }
            pulling = true;
            // The pull starts from the current offset, so a header caught mid-animation does not
            // jump.
            pullPos = indicator.getCurrentPos();
        }
        if (!childrenCancelled) {
            // The children lose this gesture, so a pull never ends in a click or a list scroll.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            childrenCancelled = true;
        }
        // The finger's move is divided by RESISTANCE and the offset is clamped at 0, so 17 px down
        // adds 10 px.
        pullPos = Math.max(0, pullPos + dy / RESISTANCE);
        moveTo((int) pullPos);
        if (pullPos == 0 && dy < 0) {
            // Back at the top and still going up: the rest of the gesture scrolls the content.
            pulling = false;
            childrenCancelled = false;
            downY = y;
            MotionEvent down = MotionEvent.obtain(event);
            down.setAction(MotionEvent.ACTION_DOWN);
            // A synthetic down lets the children start a fresh gesture from this point.
            super.dispatchTouchEvent(down);
            down.recycle();
        }
        return true;
    }

    private boolean canStartPull() {
        if (ptrHandler == null || headerView == null) {
            return false;
        }
        // After a refresh, the header must reach the top and reset to INIT before a new pull can
        // start, unless enabledNextPtrAtOnce is set.
        if (status == PTR_STATUS_COMPLETE && !enabledNextPtrAtOnce) {
            return false;
        }
        return ptrHandler.checkCanDoRefresh(this, contentView, headerView);
    }

    private void reportDirection(float y) {
        // A direction counts only after moving more than the slop from reportY, and it is reported
        // only when it changes. With slop 8 and reportY 100, a move to 110 reports down, while
        // going back to 105 is within 8 of 110 and reports nothing.
        if (scrollVerticalListener == null || Math.abs(y - reportY) <= touchSlop) {
            return;
        }
        int direction = y > reportY ? 1 : -1;
        reportY = y;
        if (direction != lastDirection) {
            lastDirection = direction;
            if (direction > 0) {
                scrollVerticalListener.onScrollDown();
            } else {
                scrollVerticalListener.onScrollUp();
            }
        }
    }

    private void onRelease() {
        int pos = indicator.getCurrentPos();
        int headerHeight = indicator.getHeaderHeight();
        // Example with a 120 px header: in PREPARE, a release at 130 starts the refresh and
        // settles at 120, while a release at 90 closes to 0. A refresh that is already running
        // always settles at the full header.
        if (status == PTR_STATUS_PREPARE && headerHeight > 0 && pos >= headerHeight) {
            startRefresh();
            settleTo(headerHeight, DURATION_TO_HEADER);
        } else if (status == PTR_STATUS_LOADING) {
            settleTo(headerHeight, DURATION_TO_HEADER);
        } else {
            settleTo(0, DURATION_TO_CLOSE);
        }
    }

    private void startRefresh() {
        status = PTR_STATUS_LOADING;
        // UI handlers hear of the refresh before the PtrHandler starts loading.
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void settleTo(int to, int duration) {
        stopScroll();
        int from = indicator.getCurrentPos();
        // When already in place there is no animation. A settle at 0 still resets the status here,
        // because moveTo would not run.
        if (from == to) {
            if (to == 0) {
                onBackAtTop();
            }
            return;
        }
        // Only the Scroller's y is used, as the offset, with a change of to minus from.
        scroller.startScroll(0, from, 0, to - from, duration);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    private void stopScroll() {
        removeCallbacks(scrollStep);
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    /** Moves the header and the content so that the header shows `to` pixels. */
    private void moveTo(int to) {
        // Offsets below 0 are clamped, so the content never moves above its rest position.
        to = Math.max(0, to);
        int current = indicator.getCurrentPos();
        if (to == current) {
            return;
        }
        // The first move away from the top while idle enters PREPARE.
        if (current == 0 && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : uiHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        indicator.setCurrentPos(to);
        for (int i = 0; i < getChildCount(); i++) {
            // Children are shifted by the change rather than placed absolutely, which matches what
            // onLayout applies for the same offset.
            getChildAt(i).offsetTopAndBottom(to - current);
        }
        invalidate();
        for (PtrUIHandler handler : uiHandlers) {
            // After every change, handlers get whether a finger is down, the status and the
            // indicator.
            handler.onUIPositionChange(this, underTouch, status, indicator);
        }
        if (to == 0) {
            onBackAtTop();
        }
    }

    private void onBackAtTop() {
        // LOADING is left alone, so pushing the header up during a refresh does not end it. INIT
        // is already reset and is not reported again.
        if (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE) {
            status = PTR_STATUS_INIT;
            autoRefresh = false;
            for (PtrUIHandler handler : uiHandlers) {
                handler.onUIReset(this);
            }
        }
    }
}
