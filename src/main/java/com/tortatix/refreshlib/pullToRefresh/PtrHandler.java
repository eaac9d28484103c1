package com.tortatix.refreshlib.pullToRefresh;

import android.view.View;

/**
 * Decides whether a pull may start and runs the refresh.
 */
public interface PtrHandler {

    /**
     * Asked when the user pulls down; true lets the header come out. Usually true only when the
     * content is scrolled to its top.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * The pull was released far enough: load the data, then call {@link PtrFrameLayout#refreshComplete()}.
     */
    void onRefreshBegin(PtrFrameLayout frame);
}
