/*
 * Runs one shared Rebound spring that shrinks a pressed view and springs it back on release.
 * press() takes a view only when none is held; the spring listener maps the spring value to the
 * view's scale on each frame. The view is let go once the spring value is back to 0, either at
 * release or when the spring comes to rest.
 */
package com.tortatix.app.picisx.core.util;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class SpringScaler {

    private static SpringScaler instance;

    private Spring spring;
    private SpringSystem springSystem;
    private View scaledView;

    private SpringScaler() {
        springSystem = SpringSystem.create();
        initSpring();
    }

    /**
     * Created lazily on first call, with no locking.
     */
    public static SpringScaler getInstance() {
        if (instance == null) {
            instance = new SpringScaler();
        }
        return instance;
    }

    private void initSpring() {
        spring = springSystem.createSpring();
        // Rebound's SpringConfig takes tension then friction: 90 and 12.
        spring.setSpringConfig(new SpringConfig(90, 12));
        spring.addListener(new ScaleListener());
    }

    public void press(View view) {
        if (scaledView == null) {  // 单点排他
            scaledView = view;
            // An end value of 1 drives the scale toward 0.9.
            spring.setEndValue(1);
        }
    }

    public void release() {
        // Heads back to scale 1.0; the listener keeps scaling the held view until then.
        spring.setEndValue(0);
        resetView();
    }

    private void resetView() {
        // Cleared once spring.getCurrentValue() is 0, at release time or when the spring comes to rest;
        // while scaledView stays set, press() ignores new views.
        if (scaledView != null && spring.getCurrentValue() == 0) {
            scaledView = null;
        }
    }

    private class ScaleListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // spring value 0..1 maps to scale 1.0..0.9
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1f, 0.9);
            // Example: a spring value of 0.5 maps to a scale of 0.95.
            if (scaledView != null) {
                scaledView.setScaleX(mappedValue);
                scaledView.setScaleY(mappedValue);
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            resetView();
        }
    }
}
