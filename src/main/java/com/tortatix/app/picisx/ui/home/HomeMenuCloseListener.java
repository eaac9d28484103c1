/*
 * Forwards each sliding-menu close event to HomeActivity.callResetSlidingMenuScale, together with
 * the activity and view captured when create built this listener.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class HomeMenuCloseListener implements SlidingMenu.OnCloseListener {
  private final HomeActivity activity;
  private final View view;

  private HomeMenuCloseListener(HomeActivity activity, View view) {
    this.activity = activity;
    this.view = view;
  }

  public static SlidingMenu.OnCloseListener create(HomeActivity activity, View view) {
    return new HomeMenuCloseListener(activity, view);
  }

  @Override public void onClose() {
    HomeActivity.callResetSlidingMenuScale(activity, view);
  }
}
