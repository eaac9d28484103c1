package com.tortatix.app.picisx.ui.home;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Registered as the menu's opened listener; relays each open event to the controller, which calls
 * every added opened listener.
 */
final class HomeMenuOpenListener implements SlidingMenu.e {
  private final HomeMenuController controller;

  private HomeMenuOpenListener(HomeMenuController controller) {
    this.controller = controller;
  }

  public static SlidingMenu.e create(HomeMenuController controller) {
    return new HomeMenuOpenListener(controller);
  }

  @Override public void a() {
    controller.notifyOpened();
  }
}
