/*
 * Passes each click, with its view, to AlbumHomeFragment.callOnTopBarDoubleTap for the fragment
 * given to create, the only way to build one.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class AlbumHomeClickListener implements View.OnClickListener {
  private final AlbumHomeFragment fragment;

  private AlbumHomeClickListener(AlbumHomeFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(AlbumHomeFragment fragment) {
    return new AlbumHomeClickListener(fragment);
  }

  @Override public void onClick(android.view.View view) {
    AlbumHomeFragment.callOnTopBarDoubleTap(fragment, view);
  }
}
