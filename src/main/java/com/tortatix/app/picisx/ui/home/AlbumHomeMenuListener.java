package com.tortatix.app.picisx.ui.home;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Starts the fragment's back icon animation each time onClose() is invoked on this listener.
 */
final class AlbumHomeMenuListener implements SlidingMenu.OnCloseListener {
  private final AlbumHomeFragment fragment;

  private AlbumHomeMenuListener(AlbumHomeFragment fragment) {
    this.fragment = fragment;
  }

  public static SlidingMenu.OnCloseListener create(AlbumHomeFragment fragment) {
    return new AlbumHomeMenuListener(fragment);
  }

  @Override public void onClose() {
    fragment.startBackIconAnimation();
  }
}
