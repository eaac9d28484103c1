package com.tortatix.app.picisx.util;

import android.support.v7.widget.RecyclerView;

/**
 * Smooth-scrolls the held RecyclerView to each Integer it receives.
 */
final class ScrollAction implements rx.c.c {

    private final RecyclerView recyclerView;

    private ScrollAction(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static rx.c.c create(RecyclerView recyclerView) {
        return new ScrollAction(recyclerView);
    }

    private static rx.c.c createInstance(RecyclerView recyclerView) {
        return new ScrollAction(recyclerView);
    }

    @Override
    public void a(Object integer) {
        // The argument must be an Integer, otherwise the cast throws ClassCastException.
        CommonUtils.smoothScrollToItem(recyclerView, (Integer) integer);
    }
}
