/*
 * Adapts LoadMoreBase to a ListView that must be this container's first child. getListView casts
 * child 0 and caches it in listView. addFooter and removeFooter work only after that, since before
 * it the field is null.
 */
package com.tortatix.refreshlib.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewLoadMoreContainer extends LoadMoreBase {

    private ListView listView;

    public ListViewLoadMoreContainer(Context context) {
        super(context);
    }

    public ListViewLoadMoreContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooter(View loadMoreView) {
        listView.addFooterView(loadMoreView);
    }

    @Override
    protected void removeFooter(View loadMoreView) {
        listView.removeFooterView(loadMoreView);
    }

    @Override
    protected AbsListView getListView() {
        // Throws ClassCastException if the first child is not a ListView.
        listView = (ListView)getChildAt(0);
        return listView;
    }
}
