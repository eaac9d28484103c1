/*
 * Forwards each card click's position and view to AlbumListFragment.callHandleCardClick for the
 * fragment given to create, the only way to build one.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class AlbumListItemCallback implements AlbumItemListener {
  private final AlbumListFragment fragment;

  private AlbumListItemCallback(AlbumListFragment fragment) {
    this.fragment = fragment;
  }

  public static AlbumItemListener create(AlbumListFragment fragment) {
    return new AlbumListItemCallback(fragment);
  }

  @Override public void onItemClick(int position, android.view.View view) {
    AlbumListFragment.callHandleCardClick(fragment, position, view);
  }
}
