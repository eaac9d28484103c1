/*
 * Routes a long press on a comment item through the panel's static dispatch entry to its private
 * long-click handler, which opens the copy popup for that position.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

import com.tortatix.app.picisx.ui.comment.ItemLongClickListener;

//评论长按监听器
final class CommentLongClickListener implements ItemLongClickListener {
  private final CommentPanel panel;

  private CommentLongClickListener(CommentPanel panel) {
    this.panel = panel;
  }

  public static ItemLongClickListener forPanel(CommentPanel commentPanel) {
    return new CommentLongClickListener(commentPanel);
  }

  @Override
  public void onItemLongClick(View view, int position) {
    CommentPanel.dispatchCommentLongClick(panel, view, position);}
}
