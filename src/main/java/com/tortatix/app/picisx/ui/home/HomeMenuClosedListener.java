package com.tortatix.app.picisx.ui.home;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Registered as the menu's closed listener; relays each close event to the controller, which calls
 * every added closed listener.
 */
final class HomeMenuClosedListener implements SlidingMenu.c {
  private final HomeMenuController controller;

  private HomeMenuClosedListener(HomeMenuController controller) {
    this.controller = controller;
  }

  public static SlidingMenu.c create(HomeMenuController controller) {
    return new HomeMenuClosedListener(controller);
  }

  @Override public void a() {
    controller.notifyClosed();
  }
}
