package com.tortatix.app.picisx.util;

import android.support.v7.widget.RecyclerView;

/**
 * Adapts a RecyclerView into an RxJava Action1 that smooth-scrolls it to each emitted position.
 * CommonUtils subscribes one to a delayed Observable, so the smooth scroll starts after an
 * immediate jump.
 */
final class ScrollAction implements rx.functions.Action1<Object> {

    private final RecyclerView recyclerView;

    private ScrollAction(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static rx.functions.Action1<Object> create(RecyclerView recyclerView) {
        return new ScrollAction(recyclerView);
    }

    private static rx.functions.Action1<Object> createInstance(RecyclerView recyclerView) {
        return new ScrollAction(recyclerView);
    }

    @Override
    public void call(Object position) {
        CommonUtils.smoothScrollToItem(recyclerView, (Integer) position);
    }
}
