package com.tortatix.refreshlib.pullToRefresh;

import com.tortatix.refreshlib.pullToRefresh.indicator.PtrIndicator;

/**
 * Follows the stages of a pull, usually the header view.
 */
public interface PtrUIHandler {

    /** The content is back at the top and the layout is idle again. */
    void onUIReset(PtrFrameLayout frame);

    /** The header starts to come out. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** The refresh starts. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** The refresh finished; the header goes back. */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * The header moved. status is one of the PtrFrameLayout.PTR_STATUS_* values.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
