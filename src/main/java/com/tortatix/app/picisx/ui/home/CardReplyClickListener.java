/*
 * Sends clicks on a card's reply view to the holder's onReplyClick; it is built only through
 * create with that holder.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

final class CardReplyClickListener implements View.OnClickListener {
  private final AlbumCardViewHolder holder;

  private CardReplyClickListener(AlbumCardViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(AlbumCardViewHolder holder) {
    return new CardReplyClickListener(holder);
  }

  @Override public void onClick(android.view.View view) {
    holder.onReplyClick(view);
  }
}
