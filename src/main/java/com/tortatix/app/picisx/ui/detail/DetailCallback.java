/*
 * Forwards each album card item click, with its position and view, to handleCardAction on the
 * AlbumDetailFragment given to create.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

import com.tortatix.app.picisx.ui.home.OnMenuItemClickListener;

final class DetailCallback implements OnMenuItemClickListener {
  private final AlbumDetailFragment fragment;

  private DetailCallback(AlbumDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onItemClick(int position, View view) {
    fragment.handleCardAction(position, view);
  }

  public static OnMenuItemClickListener create(AlbumDetailFragment fragment) {
    return new DetailCallback(fragment);
  }
}
