/*
 * Header and footer positions, as the adapter reports them, get the span given to the constructor,
 * and every other position gets 1. For example, a span of 3 makes the footer fill a three-column
 * grid.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.support.v7.widget.GridLayoutManager;

public class HeaderFooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private EndlessRecyclerAdapter adapter;
    private int spanSize = 1;

    public HeaderFooterSpanSizeLookup(EndlessRecyclerAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.spanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean header = adapter.isHeader(position);
        boolean footer = adapter.isFooter(position);
        return header || footer ? spanSize : 1;
    }
}
