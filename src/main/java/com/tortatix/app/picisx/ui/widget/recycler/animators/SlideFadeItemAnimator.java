/*
 * Removes items by sliding them left while fading them out. Adds items by running the same path in
 * reverse, from that offset back to rest. Both use BaseItemAnimator's hooks, durations and default
 * listeners.
 */
package com.tortatix.app.picisx.ui.widget.recycler.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public class SlideFadeItemAnimator extends BaseItemAnimator {
  @Override
  protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
    // The offset is a quarter of the root view's width, to the left: a root 1080 px wide gives
    // -270 px.
    ViewCompat.animate(holder.itemView)
        .translationX(-holder.itemView.getRootView().getWidth() * 0.25f)
        .alpha(0)
        .setDuration(getRemoveDuration())
        .setListener(new DefaultRemoveVpaListener(holder))
        .start();
  }

  @Override
  protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
      ViewCompat.setTranslationX(holder.itemView, -holder.itemView.getRootView().getWidth() * 0.25f);
      ViewCompat.setAlpha(holder.itemView, 0);
  }

  @Override
  protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
    ViewCompat.animate(holder.itemView)
        .translationX(0)
        .alpha(1)
        .setDuration(getAddDuration())
        .setListener(new DefaultAddVpaListener(holder))
        .start();
  }
}
