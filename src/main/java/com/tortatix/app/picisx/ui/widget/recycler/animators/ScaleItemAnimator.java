/*
 * Animates RecyclerView item removal and addition by scaling the item view on both axes, through
 * BaseItemAnimator's pre-animate and animate hooks. The pre hooks set the starting pivot and
 * scale. The animate hooks then run a ViewCompat animation, timed by the base class durations and
 * finished through its default listeners.
 */
package com.tortatix.app.picisx.ui.widget.recycler.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public class ScaleItemAnimator extends BaseItemAnimator {
  @Override
  protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    // Putting the pivot at the bottom edge makes the item collapse toward its lower edge.
    holder.itemView.setPivotY(holder.itemView.getHeight());
  }

  @Override
  protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
    ViewCompat.animate(holder.itemView)
        .scaleX(0)
        .scaleY(0)
        .setDuration(getRemoveDuration())
        .setListener(new DefaultRemoveVpaListener(holder))
        .start();
  }

  @Override
  protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    holder.itemView.setPivotY(holder.itemView.getHeight());
    // Zero is the starting scale that animateAddImpl grows back to 1.
    ViewCompat.setScaleX(holder.itemView, 0);
    ViewCompat.setScaleY(holder.itemView, 0);
  }

  @Override
  protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
    ViewCompat.animate(holder.itemView)
        .scaleX(1)
        .scaleY(1)
        .setDuration(getAddDuration())
        .setListener(new DefaultAddVpaListener(holder))
        .start();
  }
}
