/*
 * Holds the retry row. It finds common_retry_layout1 in the row view, then finds the text and
 * image inside that layout, and sends taps on the whole layout to the listener passed in.
 */
package com.tortatix.app.picisx.ui.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

/**
 * Title:刷新布局
 */
public class RetryViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout retryLayout;
    public ImageView retryImage;
    public TextView retryText;

    public RetryViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        retryLayout = (LinearLayout) itemView.findViewById(R.id.common_retry_layout1);
        // The text and image are searched for only under retryLayout, so the layout must keep them
        // as its descendants.
        retryText = (TextView) retryLayout.findViewById(R.id.common_retry_tv);
        retryImage = (ImageView) retryLayout.findViewById(R.id.retry_img);
        retryLayout.setOnClickListener(clickListener);
    }
}
