/*
 * Passes each comment item click, with its view and list position unchanged, to
 * CommentPanel.onCommentClick; instances are created only through forPanel.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

import com.tortatix.app.picisx.ui.comment.ItemClickListener;

//评论点击监听器
final class CommentClickListener implements ItemClickListener {
  private final CommentPanel panel;

  private CommentClickListener(CommentPanel panel) {
    this.panel = panel;
  }

  public static ItemClickListener forPanel(CommentPanel commentPanel) {
    return new CommentClickListener(commentPanel);
  }

  @Override
  public void onItemClick(View view, int position) {
    panel.onCommentClick(view, position);}
}
