/*
 * Adapts SlidingMenu's opened callback to HomeMenuController.notifyOpened, which calls every open
 * listener the controller has collected.
 */
package com.tortatix.app.picisx.ui.home;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class HomeMenuOpenListener implements SlidingMenu.OnOpenedListener {
  private final HomeMenuController controller;

  private HomeMenuOpenListener(HomeMenuController controller) {
    this.controller = controller;
  }

  public static SlidingMenu.OnOpenedListener create(HomeMenuController controller) {
    return new HomeMenuOpenListener(controller);
  }

  @Override public void onOpened() {
    controller.notifyOpened();
  }
}
