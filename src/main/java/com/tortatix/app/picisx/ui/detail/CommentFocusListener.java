/*
 * Relays focus changes of the comment EditText to the panel, which puts the default hint back when
 * the field loses focus and does nothing when it gains focus.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

//评论EditText焦点改变监听器
final class CommentFocusListener implements View.OnFocusChangeListener {
  private final CommentPanel panel;

  private CommentFocusListener(CommentPanel panel) {
    this.panel = panel;
  }

  public static View.OnFocusChangeListener forPanel(CommentPanel commentPanel) {
    return new CommentFocusListener(commentPanel);
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    CommentPanel.dispatchFocusChange(panel, view, hasFocus);}
}
