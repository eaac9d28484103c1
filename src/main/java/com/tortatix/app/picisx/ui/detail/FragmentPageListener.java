/*
 * Bridges ImagePagerAdapter's primary-item callback: each change passes the page position and its
 * Fragment to the static AlbumDetailContainerFragment.callOnPageSelected together with the
 * fragment given to create.
 */
package com.tortatix.app.picisx.ui.detail;

import android.support.v4.app.Fragment;

final class FragmentPageListener implements ImagePagerAdapter.PrimaryItemListener {
  private final AlbumDetailContainerFragment fragment;

  private FragmentPageListener(AlbumDetailContainerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onPrimaryItemChanged(int position, Fragment primaryFragment) {
    AlbumDetailContainerFragment.callOnPageSelected(fragment, position, primaryFragment);
  }

  public static ImagePagerAdapter.PrimaryItemListener create(AlbumDetailContainerFragment fragment) {
    return new FragmentPageListener(fragment);
  }
}
