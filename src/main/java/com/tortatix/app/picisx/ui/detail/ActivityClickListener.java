/*
 * Forwards each click to the static AlbumDetailContainerActivity.callOnBackClicked, passing the
 * activity given to create and the clicked view.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
  private final AlbumDetailContainerActivity activity;

  private ActivityClickListener(AlbumDetailContainerActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    AlbumDetailContainerActivity.callOnBackClicked(activity, view);
  }

  public static View.OnClickListener create(AlbumDetailContainerActivity activity) {
    return new ActivityClickListener(activity);
  }
}
