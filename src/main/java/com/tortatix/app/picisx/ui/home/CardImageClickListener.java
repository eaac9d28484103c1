/*
 * Sends clicks on a card's cover image to the holder's onImageClick; it is built only through
 * create with that holder.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class CardImageClickListener implements View.OnClickListener {
  private final AlbumCardViewHolder holder;

  private CardImageClickListener(AlbumCardViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(AlbumCardViewHolder holder) {
    return new CardImageClickListener(holder);
  }

  @Override public void onClick(android.view.View view) {
    holder.onImageClick(view);
  }
}
