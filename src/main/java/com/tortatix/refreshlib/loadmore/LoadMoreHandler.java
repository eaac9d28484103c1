/*
 * Callback receiving the container whose next page should be loaded.
 */
package com.tortatix.refreshlib.loadmore;

public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
