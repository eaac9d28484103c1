/*
 * Item decoration that reserves a gap after each item and paints a divider drawable into it: below
 * items for VERTICAL, to the right of items for HORIZONTAL. The constructors resolve the drawable,
 * from theme attributes or a resource id with the app's recycler_divider as fallback, and its
 * thickness. getItemOffsets creates the space, and onDraw fills it using each child's bounds,
 * margins and translation. In the horizontal pass, a transparent drawable takes the final child's
 * slot.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.ResourceHelper;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Indices 0, 1 and 2 into this array are the indices the first constructor passes to the
     * TypedArray getters.
     */
    private static final int[] ATTRS = {
            R.attr.dividerDrawable, R.attr.dividerHeight, R.attr.dividerWidth
    };

    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    private Drawable divider;

    /**
     * Transparent drawable painted where the last child's divider would go, so that slot shows
     * nothing.
     */
    private Drawable lastDivider;

    private int orientation;

    /**
     * Thickness in pixels: dividerHeight is the gap under items in VERTICAL mode, and dividerWidth
     * is the gap to the right of items in HORIZONTAL mode.
     */
    private int dividerHeight;
    private int dividerWidth;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the theme values for ATTRS. If no drawable is set, the bundled recycler_divider is
        // used, and missing sizes default to the drawable's intrinsic height and width.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        if (divider == null) {
            divider = ResourceHelper.getDrawable(context, R.drawable.recycler_divider);
        }
        dividerHeight = typedArray.getDimensionPixelSize(1, divider.getIntrinsicHeight());
        dividerWidth = typedArray.getDimensionPixelSize(2, divider.getIntrinsicWidth());
        // Recycled only after all three values have been read from it.
        typedArray.recycle();
        setOrientation(orientation);
        lastDivider = ResourceHelper.getDrawable(context, android.R.color.transparent);
    }

    /**
     * Thickness comes from the drawable's intrinsic size; setDividerWidth or setDividerHeight can
     * override it afterwards.
     */
    public DividerItemDecoration(Context context, int orientation, @DrawableRes int resId) {
        divider = ResourceHelper.getDrawable(context, resId);
        if (divider == null) {
            divider = ResourceHelper.getDrawable(context, R.drawable.recycler_divider);
        }
        dividerHeight = divider.getIntrinsicHeight();
        dividerWidth = divider.getIntrinsicWidth();
        setOrientation(orientation);
        lastDivider = ResourceHelper.getDrawable(context, android.R.color.transparent);
    }

    /**
     * Rejects anything but HORIZONTAL or VERTICAL with IllegalArgumentException, so onDraw and
     * getItemOffsets only ever see these two values.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * Spans the parent's width inside its padding. Each divider starts at the child's bottom plus
     * its bottom margin plus rounded translationY, so it follows items that are moving, and is
     * dividerHeight tall. Example: bottom 200, margin 8 and translationY 2.4 give top 210. The
     * loop stops one short of the last child, so that child gets no divider.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;
            if (i == childCount - 1) {
                lastDivider.setBounds(left, top, right, bottom);
                lastDivider.draw(c);
            }else{
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }

    /**
     * Spans the parent's height inside its padding. Each divider starts at the child's right edge
     * plus its right margin plus rounded translationX and is dividerWidth wide. Every child is
     * visited, and the last one gets the transparent lastDivider.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount ; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerWidth;
            if (i == childCount - 1) {
                lastDivider.setBounds(left, top, right, bottom);
                lastDivider.draw(c);
            }else{
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Every item gets the same offset, including the last, so the gap exists even where nothing
     * visible is drawn.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerWidth, 0);
        }
    }

    /**
     * Returns this so calls can be chained; the new size applies from the next offset and draw
     * passes.
     */
    public DividerItemDecoration setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        return this;
    }

    public DividerItemDecoration setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

}
