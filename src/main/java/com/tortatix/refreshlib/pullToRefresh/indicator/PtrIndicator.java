/*
 * Holds how far the header is pulled and the header's height, both set by the caller, and derives
 * from them how much of the header shows.
 */
package com.tortatix.refreshlib.pullToRefresh.indicator;

/**
 * How far the header is pulled out.
 */
public class PtrIndicator {
    private int currentPos;
    private int headerHeight;

    /** The pulled distance as a share of the header height: 1 means the whole header shows. */
    public float getCurrentPercent() {
        // A height of 0, as before the header is measured, gives 0 instead of a division by zero;
        // for example, pos 60 over height 120 gives 0.5.
        return headerHeight == 0 ? 0 : currentPos * 1f / headerHeight;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }
}
