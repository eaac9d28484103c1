/*
 * Measures a grid RecyclerView so that it wraps its items, except in any dimension whose spec is
 * EXACTLY. Every item is measured through the Recycler. The first item of each row (or column)
 * adds to the length along the scroll axis, and the first spanCount items add to the cross size.
 * onMeasure drives the loop, and measureChild fills the shared childSize array, which is read
 * before the next item overwrites it. Measured views that are not attached to a parent are given
 * back to the recycler.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoMeasureGridLayoutManager extends GridLayoutManager {

    private static final String TAG = AutoMeasureGridLayoutManager.class.getSimpleName();
    /**
     * Scratch output of measureChild: [0] is the width plus left and right margins, [1] the height
     * plus top and bottom margins, of the last item measured. It keeps the previous item's values
     * when no view can be obtained.
     */
    private int[] childSize = new int[2];
    /**
     * Kept locally so the measure loop can group items into rows. The XML constructor reads it
     * from the parent once the super constructor has parsed the attributes.
     */
    private int spanCount;

    public AutoMeasureGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.spanCount=spanCount;
    }

    public AutoMeasureGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.spanCount=spanCount;
    }

    public AutoMeasureGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.spanCount=getSpanCount();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Example, vertical, spanCount 3, seven items each 100x50: rows start at items 0, 3 and 6,
        // so height = 3*50 = 150, and items 0 to 2 give width = 3*100 = 300.
        for (int i = 0; i < getItemCount(); i++) {
            //测量每个item的w和h
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            // A horizontal grid scrolls sideways, so each column of spanCount items adds its first
            // item's width, and the first column's heights add up to the height.
            if (getOrientation() == HORIZONTAL) {
                if(i%spanCount==0) {
                    width += childSize[0];
                }
                if(i<spanCount){
                    height+=childSize[1];
                }
            } else {
                if(i%spanCount==0) {
                    height += childSize[1];
                }
                if(i<spanCount){
                    width+=childSize[0];
                }
            }
        }
        // Only an EXACTLY spec replaces the summed size; AT_MOST and UNSPECIFIED keep the sum even
        // when it exceeds the given size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Gets the view for the position and measures it against the given specs, less the layout
     * manager's padding and within its own LayoutParams. It then writes the size with margins into
     * measuredDimension. If the Recycler throws IndexOutOfBoundsException, the array is left as it
     * was and the method returns.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = null;
        try {
            view = recycler.getViewForPosition(position);//动态添加时可能抛出IndexOutOfBoundsException
        } catch (IndexOutOfBoundsException e) {
        }
        if (view == null) {
            return;
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

        int widthUsed = getPaddingLeft() + getPaddingRight();
        int heightUsed = getPaddingTop() + getPaddingBottom();

        // getChildMeasureSpec combines the parent spec, the padding already used and the child's
        // requested size (exact, MATCH_PARENT or WRAP_CONTENT) into the spec passed to measure.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, widthUsed, lp.width);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, heightUsed, lp.height);

        //measured
        view.measure(childWidthSpec, childHeightSpec);

        measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

        //recycle
        if (view.getParent() == null) {
            recycler.recycleView(view);
        }
    }
}
