/*
 * Forwards every click to the static AlbumDetailContainerFragment.callOnBackClick, passing the
 * fragment given to create and the clicked view.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {
  private final AlbumDetailContainerFragment fragment;

  private FragmentClickListener(AlbumDetailContainerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View view) {
    AlbumDetailContainerFragment.callOnBackClick(fragment, view);
  }

  public static View.OnClickListener create(AlbumDetailContainerFragment fragment) {
    return new FragmentClickListener(fragment);
  }
}
