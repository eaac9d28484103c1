/*
 * Sends clicks on a card's favor view to the holder's onFavorClick; it is built only through
 * create with that holder.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class CardFavorClickListener implements View.OnClickListener {
  private final AlbumCardViewHolder holder;

  private CardFavorClickListener(AlbumCardViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(AlbumCardViewHolder holder) {
    return new CardFavorClickListener(holder);
  }

  @Override public void onClick(android.view.View view) {
    holder.onFavorClick(view);
  }
}
