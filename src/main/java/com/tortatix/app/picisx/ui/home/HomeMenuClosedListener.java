/*
 * Adapts SlidingMenu's closed callback to HomeMenuController.notifyClosed, which calls every close
 * listener the controller has collected.
 */
package com.tortatix.app.picisx.ui.home;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class HomeMenuClosedListener implements SlidingMenu.OnClosedListener {
  private final HomeMenuController controller;

  private HomeMenuClosedListener(HomeMenuController controller) {
    this.controller = controller;
  }

  public static SlidingMenu.OnClosedListener create(HomeMenuController controller) {
    return new HomeMenuClosedListener(controller);
  }

  @Override public void onClosed() {
    controller.notifyClosed();
  }
}
