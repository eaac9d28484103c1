/*
 * Measures a linear RecyclerView so that it wraps its items, except in any dimension whose spec is
 * EXACTLY. Each item is measured through the Recycler. Sizes add up along the orientation, and the
 * first item alone sets the cross size. onMeasure runs the loop, and measureChild writes each
 * item's size with margins into the shared childSize array, recycling views that are not attached.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = AutoMeasureLinearLayoutManager.class.getSimpleName();
    /**
     * Reused by every measureChild call: [0] is the width plus left and right margins, [1] the
     * height plus top and bottom margins.
     */
    private int[] childSize = new int[2];

    public AutoMeasureLinearLayoutManager(Context context) {
        super(context);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AutoMeasureLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        for (int i = 0; i < getItemCount(); i++) {
            //测量每个item的w和h
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            // Example, vertical, with heights 40, 60 and 50 and widths 200, 300 and 250: height =
            // 150, and width = 200, taken from item 0 only.
            if (getOrientation() == HORIZONTAL) {
                width += childSize[0];
                height = i==0?childSize[1]:height;
            } else {
                height += childSize[1];
                width = i==0?childSize[0]:width;
            }
        }
        // Only EXACTLY replaces the computed size; the other modes keep the value summed from the
        // items.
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
     * Gets the view, measures it within the padding and its LayoutParams, stores its size plus
     * margins, and recycles it if it is detached. An IndexOutOfBoundsException from the Recycler
     * leaves measuredDimension unchanged.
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
