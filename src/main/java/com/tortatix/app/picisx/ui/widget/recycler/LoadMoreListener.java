package com.tortatix.app.picisx.ui.widget.recycler;

/**
 * Listener used to get called when scrolling at bottom of list; onLoadMore() will be called to allow
 * more content to be loaded and listed at the bottom.
 */
public interface LoadMoreListener {
    /**
     * Called from onScrollStateChanged when scrolling goes idle near or at the bottom.
     */
    void onLoadMore();

}
