/*
 * CommentPanel gives this to the detail adapter with the comment list; a click makes the panel
 * reload the first comment page with no delay.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

//评论点击重试监听器
final class RetryClickListener implements View.OnClickListener {
  private final CommentPanel panel;

  private RetryClickListener(CommentPanel panel) {
    this.panel = panel;
  }

  public static View.OnClickListener forPanel(CommentPanel commentPanel) {
    return new RetryClickListener(commentPanel);
  }

  @Override
  public void onClick(View view) {
    CommentPanel.dispatchRetryClick(panel, view);}
}
