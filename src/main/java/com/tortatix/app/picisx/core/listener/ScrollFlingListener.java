/*
 * Watches RecyclerView scroll callbacks to flag a fling. The first onScrolled of each gesture
 * stores a baseline dy and time, and later callbacks compare their dy against that baseline. Going
 * idle clears the flag and re-arms the baseline for the next gesture.
 */
package com.tortatix.app.picisx.core.listener;

import android.support.v7.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

public class ScrollFlingListener extends RecyclerView.OnScrollListener {

    /**
     * Starts true so the very first onScrolled records a baseline.
     */
    private boolean firstScroll = true;
    private boolean isFlinging;
    private int lastScrollY;
    private long lastScrollTime;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) { // fling与SCROLL_STATE_IDLE是一组的
            isFlinging = false;
            firstScroll = true;
        } else if (isFlinging && newState == RecyclerView.SCROLL_STATE_SETTLING){
            // fling与SCROLL_STATE_SETTLING是一组的
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (firstScroll) {
            // The baseline is the first per-callback delta, not a position, so later checks
            // compare deltas.
            lastScrollY = dy;
            lastScrollTime = System.nanoTime();
            firstScroll = false;
        }
        long timeSpan = System.nanoTime() - lastScrollTime;
        // Example: a baseline dy of 10 and a current dy of 1210 give 1200, which passes the size
        // test.
        int scrollY = Math.abs(dy - lastScrollY);
        // a large, fast change after more than 100 ms counts as a fling
        if (TimeUnit.NANOSECONDS.toMillis(timeSpan) > 100L
                && scrollY > 1000
                && (float)scrollY / TimeUnit.NANOSECONDS.toMillis(timeSpan) > 0.05f) {
            isFlinging = true;
        }
    }
}
