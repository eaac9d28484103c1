/*
 * Override onLoadNextPage to load more. onScrollStateChanged acts only when scrolling settles to
 * idle: it finds the highest visible position through findLastVisiblePosition and compares it with
 * the last position that is not a footer.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Calls {@link #onLoadNextPage(View)} when the list stops scrolling with its last item in view.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Checking only at idle fires once per settled scroll rather than on every frame; a layout
        // with no children returns early.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null
                || layoutManager.getChildCount() == 0) {
            return;
        }
        // A footer in its Normal state is 0 px high, so the last real item marks the bottom.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Footers are counted only when the adapter is an EndlessRecyclerAdapter; any other
        // adapter counts as having none.
        int footers = adapter instanceof EndlessRecyclerAdapter ? ((EndlessRecyclerAdapter) adapter).getFooterCount() : 0;
        // With 20 items of which 1 is a footer, the threshold is 20 - 1 - 1 = 18, so seeing
        // position 18, the last real item, is enough.
        if (findLastVisiblePosition(layoutManager) >= layoutManager.getItemCount() - 1 - footers) {
            onLoadNextPage(recyclerView);
        }
    }

    private static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            // A staggered grid reports one last position per span, and the largest is taken; null
            // asks the layout manager for a new array.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Other layout managers give NO_POSITION (-1), so they trigger a load only when the
        // threshold itself is -1, that is when every item is a footer.
        return RecyclerView.NO_POSITION;
    }

    /**
     * The bottom of the list was reached; view is the RecyclerView. Does nothing by default.
     */
    public void onLoadNextPage(View view) {
    }
}
