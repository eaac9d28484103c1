package com.tortatix.app.picisx.ui.home;

/**
 * Passes each emitted value, unconverted, to the activity's permission result handler.
 */
final class HomeActivityConsumer implements rx.c.c {
  private final HomeActivity activity;

  private HomeActivityConsumer(HomeActivity activity) {
    this.activity = activity;
  }

  public static rx.c.c create(
      HomeActivity activity) {
    return new HomeActivityConsumer(activity);
  }

  @Override public void a(Object o) {
    activity.onPhotoViewRxPermissionsResult(o);
  }
}
