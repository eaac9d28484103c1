/*
 * Callback receiving the clicked item's holder together with its adapter position.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * Told which list item was clicked.
 */
public interface OnItemClickListener<VH extends RecyclerView.ViewHolder> {
    void onItemClick(VH holder, int position);
}
