/*
 * Passes each click, with its view, to AlbumListFragment.callHandleClick for the fragment given to
 * create, the only way to build one.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class AlbumListFragmentClickListener implements View.OnClickListener {
  private final AlbumListFragment fragment;

  private AlbumListFragmentClickListener(AlbumListFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(AlbumListFragment fragment) {
    return new AlbumListFragmentClickListener(fragment);
  }

  @Override public void onClick(android.view.View view) {
    AlbumListFragment.callHandleClick(fragment, view);
  }
}
