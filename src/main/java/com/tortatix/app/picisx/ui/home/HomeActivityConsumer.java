package com.tortatix.app.picisx.ui.home;

/**
 * Passes each emitted value, unconverted, to the activity's event dispatcher.
 */
final class HomeActivityConsumer implements rx.functions.Action1 {
  private final HomeActivity activity;

  private HomeActivityConsumer(HomeActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Action1 create(
      HomeActivity activity) {
    return new HomeActivityConsumer(activity);
  }

  @Override public void call(Object o) {
    HomeActivity.callDispatchEvent(activity, o);
  }
}
