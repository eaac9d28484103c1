/*
 * Forwards touches on the comment EditText to the panel and returns its answer, so the panel
 * decides whether each event is consumed, as it does for logged-out users.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.MotionEvent;
import android.view.View;

//评论EditText触摸监听器
final class CommentTouchListener implements View.OnTouchListener {
  private final CommentPanel panel;

  private CommentTouchListener(CommentPanel panel) {
    this.panel = panel;
  }

  public static View.OnTouchListener forPanel(CommentPanel commentPanel) {
    return new CommentTouchListener(commentPanel);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return CommentPanel.dispatchInputTouch(panel, view, event);}
}
