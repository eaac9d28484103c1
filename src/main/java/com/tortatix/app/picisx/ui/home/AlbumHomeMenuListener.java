package com.tortatix.app.picisx.ui.home;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Starts the fragment's back icon animation each time a() is invoked on this listener.
 */
final class AlbumHomeMenuListener implements SlidingMenu.b {
  private final AlbumHomeFragment fragment;

  private AlbumHomeMenuListener(AlbumHomeFragment fragment) {
    this.fragment = fragment;
  }

  public static SlidingMenu.b create(AlbumHomeFragment fragment) {
    return new AlbumHomeMenuListener(fragment);
  }

  @Override public void a() {
    fragment.startBackIconAnimation();
  }
}
