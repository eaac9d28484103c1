/*
 * Overrides nothing from SimpleOnGestureListener, so every callback keeps that class's default of
 * returning false and no gesture is consumed here.
 */
package com.tortatix.app.picisx.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;

/**
 * The gesture listener ItemClickTouchListener feeds with the list's touches. The swipe menu itself
 * is moved by ItemClickTouchListener, so no gesture needs handling here.
 */
public class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final RecyclerView recyclerView;

    public RecyclerGestureListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
