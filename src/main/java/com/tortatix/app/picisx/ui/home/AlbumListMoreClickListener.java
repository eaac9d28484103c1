/*
 * Passes each click, with its view, to AlbumListFragment$8.callLoadNextPage for the owner given to
 * create, the only way to build one.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class AlbumListMoreClickListener implements View.OnClickListener {
  private final AlbumListFragment$8 owner;

  private AlbumListMoreClickListener(AlbumListFragment$8 owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(AlbumListFragment$8 owner) {
    return new AlbumListMoreClickListener(owner);
  }

  @Override public void onClick(android.view.View view) {
    AlbumListFragment$8.callLoadNextPage(owner, view);
  }
}
