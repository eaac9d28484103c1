/*
 * Contract for a list wrapper that loads further pages: callers set handlers, views and auto-load
 * options, then report each page's outcome through loadMoreFinished or onLoadMoreError.
 */
package com.tortatix.refreshlib.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

    public void setAutoLoadMore(boolean autoLoadMore);

    public void setShowLoadingForFirstPage(boolean showLoading);

    public void setLoadMoreView(View view);

    public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler);

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler);
    
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener);

    public void loadMoreFinished(boolean isEmpty, boolean hasMore);

    public void onLoadMoreError(int errorCode, String errorMessage);
}
