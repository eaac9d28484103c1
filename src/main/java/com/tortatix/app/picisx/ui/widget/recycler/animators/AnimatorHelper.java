package com.tortatix.app.picisx.ui.widget.recycler.animators;

import android.annotation.TargetApi;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Animator helper class.
 *
 */
public final class AnimatorHelper {

  /**
   * Restores every property the item animators change, so a reused view does not keep a half-run
   * fade, scale or offset.
   */
  @TargetApi(11) public static void resetViewState(View view) {
    ViewCompat.setAlpha(view, 1);
    ViewCompat.setScaleX(view, 1);
    ViewCompat.setScaleY(view, 1);
    ViewCompat.setTranslationX(view, 0);
    ViewCompat.setTranslationY(view, 0);
    ViewCompat.setRotation(view, 0);
    ViewCompat.setRotationX(view, 0);
    ViewCompat.setRotationY(view, 0);
    // Puts the pivot back at the centre using integer division; for example, a width of 101 gives
    // 50.
    ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
    view.setPivotY(view.getMeasuredHeight() / 2);
    ViewCompat.animate(view).setInterpolator(null);
  }

  /**
   * Turns the view back to no rotation in a short animation, from wherever it was left.
   */
  public static void rotate(View view) {
    ViewCompat.animate(view).rotation(0).setDuration(200);
  }
}
