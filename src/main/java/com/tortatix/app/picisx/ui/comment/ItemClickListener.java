/*
 * Callback for a tap on a list row; CommentViewHolder passes the position with its offset already
 * subtracted.
 */
package com.tortatix.app.picisx.ui.comment;

import android.view.View;

/**
 * Item点击监听
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
