/*
 * Receives the value that CommentPanel.loadCommentsDelayed emits after its delay and passes it,
 * cast to Boolean, to the panel's first-page request.
 */
package com.tortatix.app.picisx.ui.detail;

//加载评论模块
final class CommentLoadAction implements rx.functions.Action1<Object> {
  private final CommentPanel panel;

  private CommentLoadAction(CommentPanel panel) {
    this.panel = panel;
  }

  public static rx.functions.Action1<Object> forPanel(CommentPanel commentPanel) {
    return new CommentLoadAction(commentPanel);
  }

  @Override
  public void call(Object paused) {
    CommentPanel.dispatchRequestComments(panel,
        (Boolean) paused);}
}
