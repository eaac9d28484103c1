/*
 * Casts each emitted value to Boolean and passes it to LoadingActivity.callOnSignatureChecked; a
 * value that is not a Boolean throws ClassCastException.
 */
package com.tortatix.app.picisx.ui.home;

final class LoadingActivityConsumer implements rx.functions.Action1 {
  private final LoadingActivity activity;

  private LoadingActivityConsumer(LoadingActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Action1 create(
      LoadingActivity activity) {
    return new LoadingActivityConsumer(activity);
  }

  @Override public void call(Object o) {
    LoadingActivity.callOnSignatureChecked(activity, ((Boolean) o));
  }
}
