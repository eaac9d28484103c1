/*
 * Sends clicks on a card's like view to the holder's onLikeClick; it is built only through create
 * with that holder.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class CardLikeClickListener implements View.OnClickListener {
  private final AlbumCardViewHolder holder;

  private CardLikeClickListener(AlbumCardViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(AlbumCardViewHolder holder) {
    return new CardLikeClickListener(holder);
  }

  @Override public void onClick(android.view.View view) {
    holder.onLikeClick(view);
  }
}
