/*
 * Passes each click, with its view, to AlbumListFragment.callTabClick for the fragment given to
 * create, the only way to build one.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class AlbumListTabClickListener implements View.OnClickListener {
  private final AlbumListFragment fragment;

  private AlbumListTabClickListener(AlbumListFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(AlbumListFragment fragment) {
    return new AlbumListTabClickListener(fragment);
  }

  @Override public void onClick(android.view.View view) {
    AlbumListFragment.callTabClick(fragment, view);
  }
}
