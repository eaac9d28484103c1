/*
 * Forwards every click, with the clicked view, to onRetryClick on the AlbumDetailFragment given to
 * create.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {
  private final AlbumDetailFragment fragment;

  private DetailClickListener(AlbumDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View view) {
    fragment.onRetryClick(view);
  }

  public static View.OnClickListener create(AlbumDetailFragment fragment) {
    return new DetailClickListener(fragment);
  }
}
