/*
 * An ImageView that spins its drawable about its centre without end, one full turn per second,
 * while it is visible. Being attached to a window, a visibility change of itself or an ancestor, a
 * setVisibility call and a size change each start the rotation when the view is VISIBLE and clear
 * it otherwise. startRotation builds the RotateAnimation once and reuses it on every later start.
 */
package com.tortatix.customview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LoadingView extends ImageView {
	private RotateAnimation rotateAnimation;
	/**
	 * Milliseconds per full 360-degree turn.
	 */
	private static final int ANIMATION_DURATION = 1000;

	/**
	 * @see ImageView#ImageView(Context, AttributeSet, int).
	 */
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @see ImageView#ImageView(Context,
	 *      AttributeSet).
	 */
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @see ImageView#ImageView(Context).
	 */
	public LoadingView(Context context) {
		super(context);
	}

	/**
	 * @see ImageView#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRotation();
	}

	/**
	 * @see ImageView#onVisibilityChanged(android.view.View,
	 *      int)
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// visibility belongs to changedView, which may be an ancestor; startRotation still checks
		// this view's own visibility before starting.
		if (visibility == GONE || visibility == INVISIBLE) {
			stopRotation();
		} else {
			startRotation();
		}
	}

	/**
	 * @see ImageView#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility) {
		// Repeat calls with the current value are skipped, so the rotation does not restart from 0
		// degrees.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility == GONE || visibility == INVISIBLE) {
				stopRotation();
			} else {
				startRotation();
			}
		}
	}

	/**
	 * @see ImageView#onSizeChanged(int,
	 *      int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		// The rotation is restarted on every size change while the view is visible, without
		// calling super.
		if (getVisibility() == GONE || getVisibility() == INVISIBLE) {
			stopRotation();
		} else {
			startRotation();
		}
	}

	private void startRotation() {
		// Nothing starts unless this view is VISIBLE. The pivots at 0.5 of the view's own width
		// and height place the centre of rotation in the middle. A linear interpolator with
		// INFINITE RESTART keeps the speed constant, with no easing at each turn.
		if (getVisibility() == VISIBLE) {
			if (rotateAnimation == null) {
				rotateAnimation = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(ANIMATION_DURATION);
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setRepeatMode(Animation.RESTART);
				rotateAnimation.setInterpolator(new LinearInterpolator());
			}
			startAnimation(rotateAnimation);
		}
	}

	private void stopRotation() {
		// Only the running animation is cancelled; rotateAnimation is kept so startRotation can
		// reuse it.
		clearAnimation();
	}
}
