/*
 * Gives RecyclerView items a press-down scale effect: on touch down it finds the child under the
 * finger and hands it to the shared SpringScaler, and on up or cancel it releases the spring.
 */
package com.tortatix.app.picisx.core.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.tortatix.app.picisx.core.util.SpringScaler;

public class ScaleTouchListener implements View.OnTouchListener {

    private SpringScaler scaler;

    public ScaleTouchListener() {
        scaler = SpringScaler.getInstance();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The cast means this listener must be set on a RecyclerView; on any other view it
                // throws ClassCastException.
                RecyclerView recyclerView = (RecyclerView) v;
                View itemView = recyclerView.findChildViewUnder(x, y);
                // A touch on empty space between items finds no child, so nothing is pressed.
                if (itemView != null) {
                    scaler.press(itemView);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaler.release();
                break;
        }
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
        // delivers clicks.
        return false;
    }
}
