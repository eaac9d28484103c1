/*
 * Callback for a long press on a list row; CommentViewHolder passes the position with its offset
 * already subtracted.
 */
package com.tortatix.app.picisx.ui.comment;

import android.view.View;

/**
 * Item长按监听
 */
public interface ItemLongClickListener {

    void onItemLongClick(View view, int position);
}
