/*
 * Sends clicks on a card's share view to the holder's onShareClick; it is built only through
 * create with that holder.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class CardShareClickListener implements View.OnClickListener {
  private final AlbumCardViewHolder holder;

  private CardShareClickListener(AlbumCardViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(AlbumCardViewHolder holder) {
    return new CardShareClickListener(holder);
  }

  @Override public void onClick(android.view.View view) {
    holder.onShareClick(view);
  }
}
