/*
 * Callbacks through which a load-more container reports its loading, finished, waiting and error
 * states to a view.
 */
package com.tortatix.refreshlib.loadmore;

public interface LoadMoreUIHandler {
    /**
     * 加载中
     */
    public void onLoading(LoadMoreContainer container);
    /**
     * 加载完成
     */
    public void onLoadFinished(LoadMoreContainer container, boolean isEmpty, boolean hasMore);

    /**
     * 等待状态
     */
    public void onWaitToLoad(LoadMoreContainer container);

    /**
     * 加载错误
     */
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
