/*
 * Staggered grid layout manager that, before each measure pass, sets full span on every item its
 * lookup gives a span over 1, so those rows cross all columns. The lookup is borrowed from
 * GridLayoutManager, which lets the same span rules serve both kinds of grid.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class FullSpanStaggeredLayoutManager extends StaggeredGridLayoutManager{
    private final String className = getClass().getSimpleName();
    /**
     * Must be set before the first measure, because onMeasure calls it with no null check.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public FullSpanStaggeredLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        // Items spanning more than one column are laid out across the full width
        for(int i = 0; i< getItemCount(); i ++ ){
        if(spanSizeLookup.getSpanSize(i)>1) {

            View footer = null;

            try {
                // Fetches the view for this position so that its layout params can be changed
                // before super lays it out; an exception is printed and that item is skipped.
                footer = recycler.getViewForPosition(i);
                if(footer != null){
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams();
                    p.setFullSpan(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
        // Runs after the flags are set, so the measure sees the full-span items.
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }
}
