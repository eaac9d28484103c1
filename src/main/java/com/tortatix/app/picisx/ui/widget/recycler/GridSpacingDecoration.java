/*
 * Gives every item the same offsets regardless of position, so the grid's outer edges also get
 * half a gap.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between grid items: every item gets half the gap on each side, so two neighbours are
 * hSpacing apart across and vSpacing apart down.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int hSpacing;
    private final int vSpacing;

    public GridSpacingDecoration(Context context, int hSpacingPx, int vSpacingPx) {
        this.hSpacing = hSpacingPx;
        this.vSpacing = vSpacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With an odd gap such as 9, the left side gets 4 and the right gets 5, so neighbours end
        // up 5 + 4 = 9 apart; the second term handles the odd remainder.
        outRect.set(hSpacing / 2, vSpacing / 2, hSpacing - hSpacing / 2, vSpacing - vSpacing / 2);
    }
}
