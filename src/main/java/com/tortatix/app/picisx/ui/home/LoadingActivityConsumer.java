package com.tortatix.app.picisx.ui.home;

/**
 * Assumes each emitted value is a Boolean; any other type throws ClassCastException.
 */
final class LoadingActivityConsumer implements rx.c.c {
  private final LoadingActivity activity;

  private LoadingActivityConsumer(LoadingActivity activity) {
    this.activity = activity;
  }

  public static rx.c.c create(
      LoadingActivity activity) {
    return new LoadingActivityConsumer(activity);
  }

  @Override public void a(Object o) {
    activity.onSignatureChecked(((Boolean) o));
  }
}
