/*
 * Builds a DragRevealLayout in code, drags right starting from a point on its clickable content,
 * and checks that the content has moved.
 */
package com.tortatix.app.picisx.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The layout that reveals its menu when its content is dragged right. */
@RunWith(RobolectricTestRunner.class)
public class DragRevealLayoutTest {

    /** A drag that starts on a clickable child of the content still moves the content. */
    @Test
    public void dragFromAClickableChildMovesTheContent() {
        Context context = RuntimeEnvironment.getApplication();
        DragRevealLayout layout = new DragRevealLayout(context);
        Button content = new Button(context);
        // The click listener makes the Button clickable, so it would take the touch for itself
        // unless the layout intercepts the drag.
        content.setOnClickListener(v -> { });
        // The first child is 200 wide, and the second is the 400-wide content that fills the
        // layout.
        layout.addView(new View(context), new FrameLayout.LayoutParams(200, 600));
        layout.addView(content, new FrameLayout.LayoutParams(400, 600));
        // Called by hand because the children were added in code rather than inflated.
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 600);

        long t = SystemClock.uptimeMillis();
        // The down event lands at (50, 50), inside the content.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Ten moves at x = 60, 70 and so on to 150, 100 pixels right in all, each timed x
        // milliseconds after the down.
        for (int x = 60; x <= 150; x += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        // A left edge past 0 means the content slid right.
        assertTrue(content.getLeft() > 0);
    }
}
