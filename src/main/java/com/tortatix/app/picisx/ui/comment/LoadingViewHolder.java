/*
 * Holds a row that shows a loading indicator by looking up common_loading_layout in the row view;
 * it binds no listeners and keeps no other state.
 */
package com.tortatix.app.picisx.ui.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.tortatix.app.picisx.R;

/**
 * Title:加载布局
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout loadingLayout;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        loadingLayout = (LinearLayout) itemView.findViewById(R.id.common_loading_layout);
    }
}
